/*
 * Holds one student's score row: an id, a name and four point totals (starting, violation, reward
 * and final), each read and written through a plain get/set pair. SkorSiswaRepository publishes
 * lists of these rows after taking them out of a SkorSiswaWrapper response.
 */
package com.valdario.bkandroid.model;

public class SkorSiswa {

    private Integer id_siswa;
    private String nama_siswa;
    /**
     * Point values are boxed Integer rather than int, so a value that was never set stays null
     * instead of defaulting to 0.
     */
    private Integer poin_awal;
    private Integer poin_pelanggaran;
    private Integer poin_reward;
    private Integer poin_akhir;

    public Integer getId_siswa() {
        return id_siswa;
    }
    public void setId_siswa(Integer id_siswa) {
        this.id_siswa = id_siswa;
    }

    public String getNama_siswa() {
        return nama_siswa;
    }
    public void setNama_siswa(String nama_siswa) {
        this.nama_siswa = nama_siswa;
    }

    public Integer getPoin_awal() {
        return poin_awal;
    }
    public void setPoin_awal(Integer poin_awal) {
        this.poin_awal = poin_awal;
    }

    public Integer getPoin_pelanggaran() {
        return poin_pelanggaran;
    }
    public void setPoin_pelanggaran(Integer poin_pelanggaran) {
        this.poin_pelanggaran = poin_pelanggaran;
    }

    public Integer getPoin_reward() {
        return poin_reward;
    }
    public void setPoin_reward(Integer poin_reward) {
        this.poin_reward = poin_reward;
    }

    public Integer getPoin_akhir() {
        return poin_akhir;
    }
    public void setPoin_akhir(Integer poin_akhir) {
        this.poin_akhir = poin_akhir;
    }
}
