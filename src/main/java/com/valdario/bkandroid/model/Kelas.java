package com.valdario.bkandroid.model;

/**
 * A class and its wali kelas.
 */
public class Kelas {

    private String nama_kelas;
    private User user;

    public String getNama_kelas() {
        return nama_kelas;
    }

    public User getUser() {
        return user;
    }

}
