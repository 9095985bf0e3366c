package com.valdario.bkandroid.model;

/**
 * One kejadian (incident type). tipe_kejadian is "pelanggaran" or "reward". In a score detail the
 * pivot carries when it happened to the student.
 */
public class Kejadian {

    private Integer id;
    private String nama_kejadian;
    private Integer poin_kejadian;
    private String tipe_kejadian;
    private Pivot pivot;

    public Integer getId() {
        return id;
    }

    public String getNama_kejadian() {
        return nama_kejadian;
    }

    public Integer getPoin_kejadian() {
        return poin_kejadian;
    }

    public String getTipe_kejadian() {
        return tipe_kejadian;
    }

    public Pivot getPivot() {
        return pivot;
    }

    /**
     * The student's kejadian row joining a student to this kejadian; tanggaljam_kejadian is
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static class Pivot {

        private String tanggaljam_kejadian;

        public String getTanggaljam_kejadian() {
            return tanggaljam_kejadian;
        }
    }
}
