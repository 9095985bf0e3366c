package com.valdario.bkandroid.model;

/**
 * One setting. The list comes in the server's order; index 1 says whether rewards are used.
 */
public class Pengaturan {

    private String nilai_pengaturan;

    public String getNilai_pengaturan() {
        return nilai_pengaturan;
    }

}
