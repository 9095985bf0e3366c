package com.valdario.bkandroid.model;

import java.util.List;

/**
 * One student. On the home screen of a parent it carries the student's kejadian; in the dropdown only id and name.
 */
public class Siswa {

    private Integer id;
    private String nama_siswa;
    private List<Kejadian> kejadian;

    public Integer getId() {
        return id;
    }

    public String getNama_siswa() {
        return nama_siswa;
    }

    public List<Kejadian> getKejadian() {
        return kejadian;
    }

}
