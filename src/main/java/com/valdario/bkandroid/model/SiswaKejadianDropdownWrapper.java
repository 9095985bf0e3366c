/*
 * Holds the answer that fills the siswa and kejadian dropdowns: a success text, a message, two
 * lists and two counts. KejadianSiswaRepository.getSiswaList reads only the two lists. The counts
 * arrive separately and are not compared with the list sizes.
 */
package com.valdario.bkandroid.model;

import java.util.List;

public class SiswaKejadianDropdownWrapper {

    private String success;
    /**
     * getSiswaList walks these two lists in order to build its parallel id and name lists.
     */
    private List<Siswa> data_siswa;
    private List<Kejadian> data_kejadian;
    /**
     * The counts are boxed Integers and may be null, so callers must check them before unboxing.
     */
    private Integer jumlah_siswa;
    private Integer jumlah_kejadian;
    private String message;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<Siswa> getData_siswa() {
        return data_siswa;
    }

    public void setData_siswa(List<Siswa> data_siswa) {
        this.data_siswa = data_siswa;
    }

    public List<Kejadian> getData_kejadian() {
        return data_kejadian;
    }

    public void setData_kejadian(List<Kejadian> data_kejadian) {
        this.data_kejadian = data_kejadian;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getJumlah_siswa() {
        return jumlah_siswa;
    }

    public void setJumlah_siswa(Integer jumlah_siswa) {
        this.jumlah_siswa = jumlah_siswa;
    }

    public Integer getJumlah_kejadian() {
        return jumlah_kejadian;
    }

    public void setJumlah_kejadian(Integer jumlah_kejadian) {
        this.jumlah_kejadian = jumlah_kejadian;
    }
}
