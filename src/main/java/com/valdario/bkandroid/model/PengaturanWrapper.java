package com.valdario.bkandroid.model;

import java.util.List;

/**
 * Response body for the settings list.
 */
public class PengaturanWrapper {

    private List<Pengaturan> pengaturan;

    public List<Pengaturan> getPengaturan() {
        return pengaturan;
    }

}
