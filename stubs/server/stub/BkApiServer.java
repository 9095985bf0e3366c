// Stand-in for the school's BK REST API (base path /api/) and for the push endpoint (/fcm/send):
// an in-memory server on the JDK's com.sun.net.httpserver, used by the tests and the start command.
// It really logs in, checks Bearer tokens, stores, updates, deletes, searches and computes scores;
// reset() puts the seed data back. JSON field names are those of the app's model classes (Gson).
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Runs an in-memory JSON API over HTTP on localhost with the JDK HttpServer; handle wraps route
 * and turns any RuntimeException into a 500. route answers /fcm/send by recording the posted JSON
 * object, turns numeric path segments into {id} to match ROUTES, and decodes the query and the
 * form-encoded body. Then, holding the instance lock that guards every map, the tokens, settings
 * and recorded pushes, it either logs in or looks up the Bearer token before dispatching on method
 * plus pattern. Users at level "orang_tua" see only students whose parentId is theirs. A score is
 * setting 0 (floored at 0) minus pelanggaran points, plus reward points unless setting 1 is "0".
 */
public final class BkApiServer {

    /** The demo password of every seeded account. */
    public static final String PASSWORD = "rahasia";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> ROUTES = Set.of("login", "logout", "update_password", "home", "siswa",
            "kejadian", "kejadian/cari", "kejadian/{id}", "kejadian_siswa", "kejadian_siswa/cari",
            "kejadian_siswa/{id}", "siswa_kejadian_dropdown", "show_pengaturan", "getreceiverid",
            "skor_siswa", "skor_siswa/cari", "skor_siswa/{id}/detail");

    private record User(int id, String username, String name, String email, String level,
                        String nomor_telepon, String alamat, int isguruwali) {}
    private record Kelas(int id, String nama, int waliId) {}
    private record Siswa(int id, String nama, int kelasId, int parentId) {}
    private record Kejadian(int id, String nama, int poin, String tipe) {}
    private record KejadianSiswa(int id, int siswaId, int kejadianId, String tanggaljam) {}
    private record Resp(int code, Object body) {}

    private final HttpServer server;
    private final ExecutorService pool;

    // All state below is guarded by "this".
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Kelas> kelas = new TreeMap<>();
    private final Map<Integer, Siswa> siswa = new TreeMap<>();
    private final Map<Integer, Kejadian> kejadian = new TreeMap<>();
    private final Map<Integer, KejadianSiswa> kejadianSiswa = new TreeMap<>();
    private final List<String> settings = new ArrayList<>();
    private final List<JsonObject> pushes = new ArrayList<>();
    private int nextKejadianId, nextKejadianSiswaId;

    private BkApiServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bk-api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- public surface

    /** Starts a server on localhost; port 0 picks a free port. */
    public static BkApiServer start(int port) {
        try {
            return new BkApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the BK API stand-in on port " + port, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String apiUrl() { return "http://localhost:" + port() + "/api/"; }

    public String baseUrl() { return "http://localhost:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Puts back the seed data: users, passwords, classes, students, kejadian, settings; no tokens, no pushes. */
    public synchronized void reset() {
        users.clear(); passwords.clear(); tokens.clear(); kelas.clear(); siswa.clear();
        kejadian.clear(); kejadianSiswa.clear(); settings.clear(); pushes.clear();
        addUser(new User(1, "admin", "Andi Wijaya", "admin@bk.test", "admin", "081200000001", "Jl. Merdeka No. 1", 0));
        addUser(new User(2, "gurubk", "Siti Rahayu", "gurubk@bk.test", "guru_bk", "081200000002", "Jl. Melati No. 2", 0));
        addUser(new User(3, "kepsek", "Hadi Pranoto", "kepsek@bk.test", "kepala_sekolah", "081200000003", "Jl. Kenanga No. 3", 0));
        addUser(new User(4, "wali", "Budi Santoso", "wali@bk.test", "guru", "081200000004", "Jl. Mawar No. 4", 1));
        addUser(new User(5, "guru", "Dewi Lestari", "guru@bk.test", "guru", "081200000005", "Jl. Anggrek No. 5", 0));
        addUser(new User(6, "ortu", "Rina Kusuma", "ortu@bk.test", "orang_tua", "081200000006", "Jl. Cempaka No. 6", 0));
        addUser(new User(7, "ortu2", "Joko Susilo", "ortu2@bk.test", "orang_tua", "081200000007", "Jl. Dahlia No. 7", 0));
        addUser(new User(8, "wali2", "Agus Setiawan", "wali2@bk.test", "guru", "081200000008", "Jl. Flamboyan No. 8", 1));
        kelas.put(1, new Kelas(1, "X IPA 1", 4));
        kelas.put(2, new Kelas(2, "XI IPS 2", 8));
        siswa.put(1, new Siswa(1, "Ahmad Fauzi", 1, 6));
        siswa.put(2, new Siswa(2, "Bunga Citra Kusumawardani", 2, 6));
        siswa.put(3, new Siswa(3, "Candra Susilo", 1, 7));
        kejadian.put(1, new Kejadian(1, "Terlambat masuk sekolah", 5, "pelanggaran"));
        kejadian.put(2, new Kejadian(2, "Tidak mengerjakan PR", 10, "pelanggaran"));
        kejadian.put(3, new Kejadian(3, "Berkelahi", 25, "pelanggaran"));
        kejadian.put(4, new Kejadian(4, "Juara lomba kelas", 15, "reward"));
        String[][] rows = {{"1", "1", "2024-01-08 07:15:00"}, {"1", "2", "2024-01-10 10:00:00"},
                {"1", "4", "2024-01-15 13:30:00"}, {"1", "1", "2024-01-22 07:20:00"},
                {"2", "3", "2024-01-12 09:45:00"}, {"3", "2", "2024-01-18 11:00:00"}};
        for (int i = 0; i < rows.length; i++) {
            kejadianSiswa.put(i + 1, new KejadianSiswa(i + 1, Integer.parseInt(rows[i][0]),
                    Integer.parseInt(rows[i][1]), rows[i][2]));
        }
        nextKejadianId = kejadian.size() + 1;
        nextKejadianSiswaId = kejadianSiswa.size() + 1;
        settings.add("100"); // index 0: starting points
        settings.add("1");   // index 1: rewards used ("1") or not ("0")
    }

    public synchronized void setSetting(int index, String value) { settings.set(index, value); }

    /** The bodies fcm/send received, in order (copies). */
    public synchronized List<JsonObject> pushes() {
        return pushes.stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    public synchronized boolean tokenValid(String token) { return tokens.containsKey(token); }

    /** Issues a live token for a user without going through login (for tests that set up a session). */
    public synchronized String issueToken(int userId) {
        if (!users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
        String token = newToken();
        tokens.put(token, userId);
        return token;
    }

    public synchronized int kejadianCount() { return kejadian.size(); }

    public synchronized int kejadianSiswaCount() { return kejadianSiswa.size(); }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            r = route(ex);
        } catch (RuntimeException e) {
            r = new Resp(500, message("Server Error: " + e));
        }
        byte[] bytes = GSON.toJson(r.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        try {
            ex.sendResponseHeaders(r.code(), bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    private Resp route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (path.equals("/fcm/send")) {
            return method.equals("POST") ? fcmSend(body) : new Resp(405, message("Method Not Allowed"));
        }
        if (!path.startsWith("/api/")) return new Resp(404, message("Not Found"));

        // "kejadian/7" -> pattern "kejadian/{id}" with id 7
        String[] parts = path.substring(5).split("/");
        int id = -1;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].matches("\\d{1,9}")) {
                id = Integer.parseInt(parts[i]);
                parts[i] = "{id}";
            }
        }
        String pattern = String.join("/", parts);
        if (!ROUTES.contains(pattern)) return new Resp(404, message("Not Found"));
        Map<String, String> query, form;
        try {
            query = parseForm(ex.getRequestURI().getRawQuery());
            form = parseForm(body);
        } catch (IllegalArgumentException e) {
            return new Resp(400, message("Malformed form or query encoding."));
        }

        synchronized (this) {
            if (pattern.equals("login")) {
                return method.equals("POST") ? login(form) : new Resp(405, message("Method Not Allowed"));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Integer userId = token == null ? null : tokens.get(token);
            User me = userId == null ? null : users.get(userId);
            if (me == null) return new Resp(401, message("Unauthenticated."));

            String kataKunci = query.getOrDefault("kata_kunci", "");
            switch (method + " " + pattern) {
                case "POST logout": tokens.remove(token); return ok();
                case "POST update_password": return updatePassword(me, form);
                case "GET home": return home(me);
                case "GET siswa": return new Resp(200, Map.of("siswa", visibleSiswa(me).stream()
                        .map(s -> map("id", s.id(), "nama_siswa", s.nama())).collect(Collectors.toList())));
                case "GET kejadian": return kejadianList(x -> true);
                case "GET kejadian/cari": return kejadianList(k -> contains(k.nama(), kataKunci));
                case "POST kejadian": return kejadianWrite(me, -1, form);
                case "PATCH kejadian/{id}": return kejadianWrite(me, id, form);
                case "DELETE kejadian/{id}": return kejadianDelete(me, id);
                case "GET kejadian_siswa": return kejadianSiswaList(me, "");
                case "GET kejadian_siswa/cari": return kejadianSiswaList(me, kataKunci);
                case "POST kejadian_siswa": return kejadianSiswaWrite(me, -1, form);
                case "PATCH kejadian_siswa/{id}": return kejadianSiswaWrite(me, id, form);
                case "DELETE kejadian_siswa/{id}": return kejadianSiswaDelete(me, id);
                case "GET siswa_kejadian_dropdown": return dropdown(me);
                case "GET show_pengaturan": return new Resp(200, Map.of("pengaturan", settings.stream()
                        .map(v -> map("nilai_pengaturan", v)).collect(Collectors.toList())));
                case "POST getreceiverid": return receiverId(me, form.get("idsiswa"));
                case "GET skor_siswa": return skorList(me, "");
                case "GET skor_siswa/cari": return skorList(me, kataKunci);
                case "GET skor_siswa/{id}/detail": return skorDetail(me, id);
                default: return new Resp(405, message("Method Not Allowed"));
            }
        }
    }

    // ---------------------------------------------------------------- auth and users

    private Resp login(Map<String, String> form) {
        String email = form.getOrDefault("email", "").trim();
        String password = form.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) return new Resp(422, message("Email dan password wajib diisi."));
        for (User u : users.values()) {
            boolean sameAccount = u.email().equalsIgnoreCase(email) || u.username().equals(email);
            if (sameAccount && passwords.get(u.id()).equals(password)) {
                String token = newToken();
                tokens.put(token, u.id());
                Map<String, Object> login = userJson(u);
                login.put("token", token);
                return new Resp(200, Map.of("login", login));
            }
        }
        return new Resp(401, message("Email atau password salah."));
    }

    private Resp updatePassword(User me, Map<String, String> form) {
        if (!passwords.get(me.id()).equals(form.get("cur_pass"))) return new Resp(401, message("Password lama salah."));
        String newPass = form.getOrDefault("new_pass", "");
        if (newPass.isEmpty() || !newPass.equals(form.get("new_pass_c"))) {
            return new Resp(422, message("Password baru kosong atau konfirmasi tidak sama."));
        }
        passwords.put(me.id(), newPass);
        return ok();
    }

    private void addUser(User u) {
        users.put(u.id(), u);
        passwords.put(u.id(), PASSWORD);
    }

    private static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static boolean isParent(User u) { return u.level().equals("orang_tua"); }

    private List<Siswa> visibleSiswa(User me) {
        return siswa.values().stream().filter(s -> !isParent(me) || s.parentId() == me.id()).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- home

    private Resp home(User me) {
        if (!isParent(me)) {
            return new Resp(200, map("success", "success", "kejadian_count", kejadian.size(),
                    "kejadian_siswa_count", kejadianSiswa.size()));
        }
        List<Object> list = new ArrayList<>();
        for (Siswa s : visibleSiswa(me)) {
            List<Object> latest = rowsOf(s.id()).stream().limit(3)
                    .map(r -> kejadianJson(kejadian.get(r.kejadianId()))).collect(Collectors.toList());
            list.add(map("id", s.id(), "nama_siswa", s.nama(), "kejadian", latest));
        }
        return new Resp(200, Map.of("siswa", list));
    }

    /** A student's kejadian siswa rows, latest first. */
    private List<KejadianSiswa> rowsOf(int siswaId) {
        return kejadianSiswa.values().stream().filter(r -> r.siswaId() == siswaId)
                .sorted(LATEST_FIRST).collect(Collectors.toList());
    }

    private static final Comparator<KejadianSiswa> LATEST_FIRST =
            Comparator.comparing(KejadianSiswa::tanggaljam).thenComparing(KejadianSiswa::id).reversed();

    // ---------------------------------------------------------------- kejadian

    private Resp kejadianList(Predicate<Kejadian> filter) {
        return new Resp(200, Map.of("kejadian", kejadian.values().stream().filter(filter)
                .map(this::kejadianJson).collect(Collectors.toList())));
    }

    private static boolean mayEditKejadian(User u) {
        return Set.of("guru_bk", "kepala_sekolah", "admin").contains(u.level());
    }

    private Resp kejadianWrite(User me, int id, Map<String, String> form) {
        if (!mayEditKejadian(me)) return new Resp(403, message("Forbidden."));
        if (id != -1 && !kejadian.containsKey(id)) return new Resp(404, message("Kejadian tidak ditemukan."));
        String nama = form.getOrDefault("nama_kejadian", "").trim();
        Integer poin = parseInt(form.get("poin_kejadian"));
        String tipe = form.getOrDefault("tipe_kejadian", "").trim();
        if (nama.isEmpty() || poin == null || poin < 0 || !(tipe.equals("pelanggaran") || tipe.equals("reward"))) {
            return new Resp(422, message("nama_kejadian, poin_kejadian (>= 0) dan tipe_kejadian (pelanggaran/reward) wajib benar."));
        }
        if (id == -1) id = nextKejadianId++;
        kejadian.put(id, new Kejadian(id, nama, poin, tipe));
        return ok();
    }

    private Resp kejadianDelete(User me, int id) {
        if (!mayEditKejadian(me)) return new Resp(403, message("Forbidden."));
        if (kejadian.remove(id) == null) return new Resp(404, message("Kejadian tidak ditemukan."));
        kejadianSiswa.values().removeIf(r -> r.kejadianId() == id);
        return ok();
    }

    // ---------------------------------------------------------------- kejadian siswa

    private Resp kejadianSiswaList(User me, String kataKunci) {
        List<Object> list = new ArrayList<>();
        kejadianSiswa.values().stream().sorted(LATEST_FIRST).forEach(r -> {
            Siswa s = siswa.get(r.siswaId());
            Kejadian k = kejadian.get(r.kejadianId());
            if (isParent(me) && s.parentId() != me.id()) return;
            if (!kataKunci.isEmpty() && !contains(s.nama(), kataKunci) && !contains(k.nama(), kataKunci)) return;
            list.add(map("id", r.id(), "id_siswa", s.id(), "id_kejadian", k.id(), "tanggaljam_kejadian", r.tanggaljam(),
                    "siswa", map("id", s.id(), "nama_siswa", s.nama()), "kejadian", kejadianJson(k)));
        });
        return new Resp(200, Map.of("kejadianSiswa", list));
    }

    private Resp kejadianSiswaWrite(User me, int id, Map<String, String> form) {
        if (isParent(me)) return new Resp(403, message("Forbidden."));
        if (id != -1 && !kejadianSiswa.containsKey(id)) return new Resp(404, message("Kejadian siswa tidak ditemukan."));
        Integer siswaId = parseInt(form.get("id_siswa"));
        Integer kejadianId = parseInt(form.get("id_kejadian"));
        String tanggal = form.getOrDefault("tanggal_kejadian", "").trim();
        String jam = form.getOrDefault("jam_kejadian", "").trim();
        if (siswaId == null || !siswa.containsKey(siswaId) || kejadianId == null || !kejadian.containsKey(kejadianId)
                || !validDate(tanggal) || !validTime(jam)) {
            return new Resp(422, message("id_siswa, id_kejadian, tanggal_kejadian (yyyy-MM-dd) dan jam_kejadian (HH:mm) wajib benar."));
        }
        if (id == -1) id = nextKejadianSiswaId++;
        kejadianSiswa.put(id, new KejadianSiswa(id, siswaId, kejadianId, tanggal + " " + jam + ":00"));
        return ok();
    }

    private Resp kejadianSiswaDelete(User me, int id) {
        if (isParent(me)) return new Resp(403, message("Forbidden."));
        if (kejadianSiswa.remove(id) == null) return new Resp(404, message("Kejadian siswa tidak ditemukan."));
        return ok();
    }

    private Resp dropdown(User me) {
        List<Siswa> ss = visibleSiswa(me);
        return new Resp(200, map("success", "success",
                "data_siswa", ss.stream().map(s -> map("id", s.id(), "nama_siswa", s.nama())).collect(Collectors.toList()),
                "data_kejadian", kejadian.values().stream().map(this::kejadianJson).collect(Collectors.toList()),
                "jumlah_siswa", ss.size(), "jumlah_kejadian", kejadian.size()));
    }

    private Resp receiverId(User me, String idSiswa) {
        Integer sid = parseInt(idSiswa);
        Siswa s = sid == null ? null : siswa.get(sid);
        if (s == null) return new Resp(404, message("Siswa tidak ditemukan."));
        if (!isParent(me)) return new Resp(200, map("idreceiver", s.parentId()));
        if (s.parentId() != me.id()) return new Resp(403, message("Forbidden."));
        return new Resp(200, map("idreceiver", kelas.get(s.kelasId()).waliId()));
    }

    // ---------------------------------------------------------------- scores

    private Resp skorList(User me, String kataKunci) {
        int awal = Math.max(0, parseIntOr(settings.get(0), 0));
        boolean rewards = !"0".equals(settings.get(1).trim());
        List<Object> list = new ArrayList<>();
        for (Siswa s : visibleSiswa(me)) {
            if (!kataKunci.isEmpty() && !contains(s.nama(), kataKunci)) continue;
            int pelanggaran = 0, reward = 0;
            for (KejadianSiswa r : rowsOf(s.id())) {
                Kejadian k = kejadian.get(r.kejadianId());
                if (k.tipe().equals("reward")) reward += k.poin(); else pelanggaran += k.poin();
            }
            list.add(map("id_siswa", s.id(), "nama_siswa", s.nama(), "poin_awal", awal,
                    "poin_pelanggaran", pelanggaran, "poin_reward", rewards ? reward : null,
                    "poin_akhir", awal - pelanggaran + (rewards ? reward : 0)));
        }
        return new Resp(200, Map.of("skorSiswa", list));
    }

    private Resp skorDetail(User me, int id) {
        Siswa s = siswa.get(id);
        if (s == null) return new Resp(404, message("Siswa tidak ditemukan."));
        if (isParent(me) && s.parentId() != me.id()) return new Resp(403, message("Forbidden."));
        Kelas k = kelas.get(s.kelasId());
        List<Object> rows = new ArrayList<>();
        for (KejadianSiswa r : rowsOf(s.id())) {
            Map<String, Object> kj = kejadianJson(kejadian.get(r.kejadianId()));
            kj.put("pivot", map("tanggaljam_kejadian", r.tanggaljam()));
            rows.add(kj);
        }
        return new Resp(200, Map.of("skorSiswaDetailModel", map("nama_siswa", s.nama(),
                "kelassw", map("nama_kelas", k.nama(), "user", map("name", users.get(k.waliId()).name())),
                "user", map("name", users.get(s.parentId()).name()), "kejadian", rows)));
    }

    // ---------------------------------------------------------------- push endpoint

    private Resp fcmSend(String body) {
        JsonElement json;
        try {
            json = GSON.fromJson(body, JsonElement.class);
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null || !json.isJsonObject()) return new Resp(400, map("success", 0));
        JsonObject push = json.getAsJsonObject();
        synchronized (this) {
            pushes.add(push.deepCopy());
        }
        JsonElement to = push.get("to");
        boolean ok = to != null && to.isJsonPrimitive() && to.getAsJsonPrimitive().isString() && !to.getAsString().isEmpty();
        return new Resp(200, map("success", ok ? 1 : 0));
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> userJson(User u) {
        return map("id", u.id(), "username", u.username(), "name", u.name(), "email", u.email(), "level", u.level(),
                "nomor_telepon", u.nomor_telepon(), "alamat", u.alamat(), "isguruwali", u.isguruwali());
    }

    private Map<String, Object> kejadianJson(Kejadian k) {
        return map("id", k.id(), "nama_kejadian", k.nama(), "poin_kejadian", k.poin(), "tipe_kejadian", k.tipe());
    }

    /** An ordered JSON object; null values are left out by Gson. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> message(String text) { return map("message", text); }

    private static Resp ok() { return new Resp(200, map("success", "success")); }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int parseIntOr(String s, int fallback) {
        Integer v = parseInt(s);
        return v == null ? fallback : v;
    }

    private static boolean validDate(String s) {
        try {
            LocalDate.parse(s); // strict ISO yyyy-MM-dd
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean validTime(String s) {
        try {
            return s.matches("\\d{2}:\\d{2}") && LocalTime.parse(s) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> m = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return m;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
