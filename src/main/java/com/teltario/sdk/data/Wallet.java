/*
 * A plain holder of four integer balances (score, coin, voucher and libao) with getters and
 * setters and no further logic.
 */
package com.teltario.sdk.data;

public class Wallet {
    /**
     * Fields have no annotations, so a JSON mapper that goes by field name needs keys that match
     * these names.
     */
    private int score;
    private int coin;
    private int voucher;
    private int libao;

    public int getCoin() {
        return coin;
    }

    public int getLibao() {
        return libao;
    }

    public int getScore() {
        return score;
    }

    public int getVoucher() {
        return voucher;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setLibao(int libao) {
        this.libao = libao;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setVoucher(int voucher) {
        this.voucher = voucher;
    }
}
