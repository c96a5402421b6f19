/*
 * A plain holder of three boolean flags (voucher, rebate, libao); each getter and setter reads or
 * writes one flag.
 */
package com.teltario.sdk.data;

public class WelfareRedPoint {
    /**
     * Unset flags default to false, so a flag that is missing from the data reads as off.
     */
    private boolean voucher;
    private boolean rebate;
    private boolean libao;

    public boolean isLibao() {
        return libao;
    }

    public boolean isRebate() {
        return rebate;
    }

    public boolean isVoucher() {
        return voucher;
    }

    public void setLibao(boolean libao) {
        this.libao = libao;
    }

    public void setRebate(boolean rebate) {
        this.rebate = rebate;
    }

    public void setVoucher(boolean voucher) {
        this.voucher = voucher;
    }
}
