package com.valdario.bkandroid.model;

import java.util.List;

/**
 * Response body for the siswa list.
 */
public class SiswaWrapper {

    private List<Siswa> siswa;

    public List<Siswa> getSiswa() {
        return siswa;
    }

}
