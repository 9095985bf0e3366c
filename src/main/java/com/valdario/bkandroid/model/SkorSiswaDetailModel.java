package com.valdario.bkandroid.model;

import java.util.List;

/**
 * One student's score detail: the class with its wali kelas, the parent and the student's kejadian.
 */
public class SkorSiswaDetailModel {

    private String nama_siswa;
    private Kelas kelassw;
    private User user;
    private List<Kejadian> kejadian;

    public String getNama_siswa() {
        return nama_siswa;
    }

    public Kelas getKelassw() {
        return kelassw;
    }

    public User getUser() {
        return user;
    }

    public List<Kejadian> getKejadian() {
        return kejadian;
    }

}
