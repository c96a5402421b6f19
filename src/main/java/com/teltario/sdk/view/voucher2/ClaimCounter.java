/*
 * Atomic counter: next() returns 1, 2, 3 and so on, and reset() starts it again at 1.
 */
package com.teltario.sdk.view.voucher2;

import java.util.concurrent.atomic.AtomicInteger;

public class ClaimCounter {
    private final AtomicInteger count = new AtomicInteger(0);

    public int next() {
        return count.incrementAndGet();
    }

    public void reset() {
        count.set(0);
    }
}
