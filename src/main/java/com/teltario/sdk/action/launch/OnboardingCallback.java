/*
 * Signals that one onboarding step is done so the next can start.
 */
package com.teltario.sdk.action.launch;

public interface OnboardingCallback {
    void onFinished();
}
