package com.valdario.bkandroid.model;

/**
 * One student's kejadian, with the student and the kejadian it joins. tanggaljam_kejadian is "yyyy-MM-dd HH:mm:ss".
 */
public class KejadianSiswa {

    private Integer id;
    private Integer id_siswa;
    private Integer id_kejadian;
    private String tanggaljam_kejadian;
    private Siswa siswa;
    private Kejadian kejadian;

    public Integer getId() {
        return id;
    }

    public Integer getId_siswa() {
        return id_siswa;
    }

    public Integer getId_kejadian() {
        return id_kejadian;
    }

    public String getTanggaljam_kejadian() {
        return tanggaljam_kejadian;
    }

    public Siswa getSiswa() {
        return siswa;
    }

    public Kejadian getKejadian() {
        return kejadian;
    }

}
