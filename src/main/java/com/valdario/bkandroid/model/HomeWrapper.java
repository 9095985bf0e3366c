package com.valdario.bkandroid.model;

import java.util.List;

/**
 * Response body of the home call for a parent: the parent's own children with their kejadian.
 */
public class HomeWrapper {

    private List<Siswa> siswa;

    public List<Siswa> getSiswa() {
        return siswa;
    }

}
