package com.teltario.sdk.data;

/**
 * A game a voucher can be used in.
 */
public class VoucherPlayedGame {
    private String name;

    public String getName() {
        return name;
    }
}
