package com.valdario.bkandroid.Notifications;

/**
 * Payload of a chat notification: who sent it, its text and title, who receives it, and the
 * kejadian siswa that the chat belongs to, so a tap can open that chat.
 */
public class Data {

    private String user;
    private int icon;
    private String body;
    private String title;
    private String sented;
    private int id_kejadian_siswa;
    private String nama_siswa;
    private String nama_kejadian;
    private String tanggal_kejadian;
    private String jam_kejadian;
    private String id_siswa;

    public Data(String user, int icon, String body, String title, String sented, int id_kejadian_siswa,
                String nama_siswa, String nama_kejadian, String tanggal_kejadian, String jam_kejadian,
                String id_siswa) {
        this.user = user;
        this.icon = icon;
        this.body = body;
        this.title = title;
        this.sented = sented;
        this.id_kejadian_siswa = id_kejadian_siswa;
        this.nama_siswa = nama_siswa;
        this.nama_kejadian = nama_kejadian;
        this.tanggal_kejadian = tanggal_kejadian;
        this.jam_kejadian = jam_kejadian;
        this.id_siswa = id_siswa;
    }
}
