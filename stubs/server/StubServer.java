/*
 * Stand-in for the app's HTTP API server (the host NetworkSetting names). It answers every endpoint
 * the app calls, under "index.php/api/X" and "sytelio/index.php/api/X", with state kept in memory
 * (users, tokens, films, votes, favourites, recent views, uploads), seeded from seed.json (path in
 * the system property sytelio.seed, default stubs/server/seed.json). It also serves the
 * forgetPassword page and the media it names: sample clips and images are made with ffmpeg at the
 * first start into a shared temp folder, uploads go to a temp folder that stop() removes.
 * It speaks HTTPS only, with a self-signed certificate for 127.0.0.1 that the JDK's keytool makes at
 * each start; a client trusts it through sslContext(). A social login or register is taken only with
 * the token the sign-in stand-in (cn.sharesdk) holds for that id (the sign-in network's own check).
 * In-process: StubServer.start(port), baseUrl(), sslContext(), stop().
 * Standalone: java -cp <classes>:<android-all jar for org.json> server.StubServer [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StubServer implements HttpHandler {

    static final int PAGE_SIZE = 20;
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final File MEDIA = new File(System.getProperty("java.io.tmpdir"), "sytelio-stub-media");

    static class User {
        String name, email, password, region, method, socialId;
        List<Integer> favourites = new ArrayList<Integer>();   // newest first
        List<Integer> recent = new ArrayList<Integer>();       // newest first
        Map<Integer, Integer> votes = new HashMap<Integer, Integer>(); // film id -> 1 like, 0 dislike
    }

    static class Film {
        int id, likes, unlikes, views;
        String name, description, createdAt;
        boolean isPublic;
    }

    static class Category {
        int id;
        String en, tw, cn;
        List<Integer> materials = new ArrayList<Integer>();
    }

    private HttpsServer http;
    private SSLContext ssl;
    private ExecutorService executor;
    private File dir;
    private final Map<String, File> media = new HashMap<String, File>(); // path without "sytelio/" -> file
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<Integer, Film> films = new LinkedHashMap<Integer, Film>();
    private final List<Category> categories = new ArrayList<Category>();
    private final Map<Integer, Category> materialCategory = new LinkedHashMap<Integer, Category>();
    private int tutorialCount;

    public static StubServer start(int port) throws Exception {
        StubServer s = new StubServer();
        s.http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.dir = Files.createTempDirectory("sytelio-stub").toFile();
        s.ssl = tls(new File(s.dir, "stub.p12"));
        s.http.setHttpsConfigurator(new HttpsConfigurator(s.ssl));
        s.load(new String(Files.readAllBytes(new File(System.getProperty("sytelio.seed", "stubs/server/seed.json")).toPath()), UTF8));
        s.http.createContext("/", s);
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public SSLContext sslContext() {
        return ssl;
    }

    /** A key and self-signed certificate for 127.0.0.1 from keytool; the context serves with it and trusts only it. */
    private static SSLContext tls(File store) throws Exception {
        String pass = UUID.randomUUID().toString();
        List<String> cmd = Arrays.asList(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", pass, "-keypass", pass);
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IOException("keytool failed: " + cmd);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", keys.getCertificate("stub"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private void load(String json) throws Exception {
        JSONObject seed = new JSONObject(json);
        JSONArray a = seed.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.name = o.optString("name", "");
            u.email = o.optString("email", "");
            u.password = o.optString("password", null);
            u.region = o.optString("region", "hk");
            u.method = o.optString("method", "email");
            u.socialId = o.optString("social_id", null);
            users.add(u);
        }
        a = seed.getJSONArray("films");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Film f = new Film();
            f.id = i + 1;
            f.name = o.getString("name");
            f.description = o.isNull("description") ? null : o.getString("description");
            f.likes = o.optInt("like_count");
            f.unlikes = o.optInt("unlike_count");
            f.views = o.optInt("view_count");
            f.createdAt = o.optString("created_at", now());
            f.isPublic = o.optBoolean("is_public", true);
            films.put(f.id, f);
            media.put("upload/film/video/" + f.id + ".mp4", video(o.optString("clip", "testsrc"), 3));
            media.put("upload/film/thumbnail/" + f.id + ".png", image(o.optString("color", "gray")));
        }
        a = seed.getJSONArray("categories");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Category c = new Category();
            c.id = i + 1;
            c.en = o.getString("name_en");
            c.tw = o.getString("name_zhtw");
            c.cn = o.getString("name_zhcn");
            categories.add(c);
            media.put("upload/category/" + c.id + ".png", image(o.optString("color", "gray")));
            JSONArray m = o.getJSONArray("materials");
            for (int j = 0; j < m.length(); j++) {
                int id = materialCategory.size() + 1;
                c.materials.add(id);
                materialCategory.put(id, c);
                media.put("upload/material/video/" + id + ".mp4", video(m.getJSONObject(j).optString("clip", "testsrc"), 6));
                media.put("upload/material/thumbnail/" + id + ".png", image(m.getJSONObject(j).optString("color", "gray")));
            }
        }
        a = seed.getJSONArray("tutorial_pages");
        tutorialCount = a.length();
        for (int i = 0; i < a.length(); i++) {
            for (String lang : new String[] {"en", "zhtw", "zhcn"}) {
                media.put("upload/tutorial/" + (i + 1) + "_" + lang + ".png", image(a.getJSONObject(i).getString(lang)));
            }
        }
    }

    /** Films last 3 s; materials 6 s, as the app's material cut takes at least 5 s. */
    private File video(String source, int seconds) throws Exception {
        return make("clip-" + source + "-" + seconds + "s.mp4", "-f", "lavfi", "-i", source + "=size=320x320:rate=30", "-f", "lavfi",
                "-i", "sine=frequency=440", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac",
                "-movflags", "+faststart", "-shortest");
    }

    private File image(String color) throws Exception {
        return make("img-" + color + ".png", "-f", "lavfi", "-i", "color=c=" + color + ":s=320x320", "-frames:v", "1");
    }

    /** Generated media are kept between runs in a shared temp folder; each is made once. */
    private File make(String name, String... args) throws Exception {
        File out = new File(MEDIA, name);
        if (out.exists()) return out;
        MEDIA.mkdirs();
        File tmp = new File(MEDIA, UUID.randomUUID() + "-" + name);
        List<String> cmd = new ArrayList<String>(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(tmp.getPath());
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IOException("ffmpeg failed: " + cmd);
        tmp.renameTo(out);
        return out;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/", "").replaceFirst("^sytelio/", "");
            if (path.startsWith("index.php/api/")) {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, String> p = new HashMap<String, String>();
                Map<String, byte[]> files = new HashMap<String, byte[]>();
                if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, p, files);
                else parseForm(new String(body, UTF8), p);
                JSONObject out;
                synchronized (this) {
                    out = api(path.substring("index.php/api/".length()), p, files);
                }
                ex.getResponseHeaders().set("Cache-Control", "no-store");
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF8));
            } else if (path.matches("index.php/public/forgetPassword(/sc|/tc)?/?")) {
                Map<String, String> p = new HashMap<String, String>();
                parseForm(new String(readAll(ex.getRequestBody()), UTF8), p);
                send(ex, 200, "text/html; charset=utf-8", forgetPassword(path, ex.getRequestMethod(), p.get("email")).getBytes(UTF8));
            } else if (media.containsKey(path)) {
                serveFile(ex, media.get(path));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(UTF8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private JSONObject api(String name, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        if (name.equals("login")) return login(p);
        if (name.equals("register")) return register(p);
        if (name.equals("GetBestFilmList")) {
            List<Film> list = new ArrayList<Film>();
            for (Film f : films.values()) if (f.isPublic && matches(p.get("keyword"), f.name)) list.add(f);
            Collections.sort(list, (x, y) -> y.likes - x.likes); // most liked first; a stable sort keeps id order
            return filmPage(list, p);
        }
        if (name.equals("getTutorialPage")) {
            JSONArray a = new JSONArray();
            for (int i = 1; i <= tutorialCount; i++) {
                String img = baseUrl() + "upload/tutorial/" + i + "_";
                a.put(new JSONObject().put("tutorial_page_id", i).put("image_en", img + "en.png")
                        .put("image_zhtw", img + "zhtw.png").put("image_zhcn", img + "zhcn.png"));
            }
            return ok().put("tutorial_pages", a);
        }
        String token = p.get("token");
        User u = token == null ? null : tokens.get(token);
        // GetFilm and View serve visitors too, who send no token
        boolean optional = name.equals("GetFilm") || name.equals("View");
        if (u == null && (!optional || (token != null && !token.isEmpty()))) return fail("Token expired");
        Film f = films.get(toInt(p.get("film_id"), -1));

        if (name.equals("logout")) {
            tokens.remove(token);
            return ok();
        } else if (name.equals("GetFilm")) {
            return f == null ? fail("Film not found") : ok().put("film", detail(f, u));
        } else if (name.equals("View")) {
            if (f == null) return fail("Film not found");
            f.views++;
            if (u != null) {
                u.recent.remove(Integer.valueOf(f.id));
                u.recent.add(0, f.id);
            }
            return ok();
        } else if (name.equals("Like")) {
            int like = toInt(p.get("is_like"), -1);
            if (f == null) return fail("Film not found");
            if (like < 0 || like > 2) return fail("Invalid is_like");
            Integer old = u.votes.remove(f.id);
            if (old != null && old == 1) f.likes--;
            if (old != null && old == 0) f.unlikes--;
            if (like == 1) f.likes++;
            if (like == 0) f.unlikes++;
            if (like != 2) u.votes.put(f.id, like);
            return ok();
        } else if (name.equals("Favourite")) {
            if (f == null) return fail("Film not found");
            boolean fav = "true".equals(p.get("is_favourite"));
            u.favourites.remove(Integer.valueOf(f.id));
            if (fav) u.favourites.add(0, f.id);
            return ok().put("isFavourite", fav);
        } else if (name.equals("GetFavouriteFilmList") || name.equals("GetRecentViewFilmList")) {
            List<Film> list = new ArrayList<Film>();
            for (int id : name.equals("GetFavouriteFilmList") ? u.favourites : u.recent) {
                if (matches(p.get("keyword"), films.get(id).name)) list.add(films.get(id));
            }
            return filmPage(list, p);
        } else if (name.equals("DeleteRecentView")) {
            return f != null && u.recent.remove(Integer.valueOf(f.id)) ? ok() : fail("Film not in recent views");
        } else if (name.equals("GetSuggestedCategoryList")) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (Category c : categories) {
                if (!matches(p.get("keyword"), c.en, c.tw, c.cn)) continue;
                list.add(new JSONObject().put("category_id", c.id).put("name_en", c.en).put("name_zhtw", c.tw)
                        .put("name_zhcn", c.cn).put("thumbnail", baseUrl() + "upload/category/" + c.id + ".png")
                        .put("material_count", c.materials.size()));
            }
            return page("categories", "total_category_count", list, p);
        } else if (name.equals("GetMaterialList")) {
            int id = toInt(p.get("category_id"), -1);
            if (id < 1 || id > categories.size()) return fail("Category not found");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int m : categories.get(id - 1).materials) {
                list.add(new JSONObject().put("material_id", m)
                        .put("thumbnail", baseUrl() + "sytelio/upload/material/thumbnail/" + m + ".png"));
            }
            return page("materials", "total_material_count", list, p);
        } else if (name.equals("GetMaterial")) {
            int id = toInt(p.get("material_id"), -1);
            if (!materialCategory.containsKey(id)) return fail("Material not found");
            return ok().put("material", new JSONObject().put("material_id", id)
                    .put("video", baseUrl() + "sytelio/upload/material/video/" + id + ".mp4"));
        } else if (name.equals("UploadFilm")) {
            if (files.get("video") == null || files.get("thumbnail") == null || p.get("name") == null || p.get("name").trim().isEmpty()) {
                return fail("Missing name, video or thumbnail");
            }
            Film n = new Film();
            n.id = films.size() + 1;
            n.name = p.get("name");
            n.description = p.get("description");
            n.isPublic = "true".equals(p.get("is_public"));
            n.createdAt = now();
            File video = new File(dir, "film-" + n.id + ".mp4");
            File thumb = new File(dir, "film-" + n.id + ".png");
            Files.write(video.toPath(), files.get("video"));
            Files.write(thumb.toPath(), files.get("thumbnail"));
            media.put("upload/film/video/" + n.id + ".mp4", video);
            media.put("upload/film/thumbnail/" + n.id + ".png", thumb);
            films.put(n.id, n);
            return ok().put("film_id", n.id);
        }
        return fail("Unknown API " + name);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String method = p.get("method");
        for (User u : users) {
            boolean match = "email".equals(method)
                    ? u.password != null && u.password.equals(p.get("password"))
                            && (u.email.equalsIgnoreCase(p.get("email")) || u.name.equals(p.get("email")))
                    : method != null && method.equals(u.method) && u.socialId != null && u.socialId.equals(p.get("social_id"))
                            && socialTokenValid(method, p.get("social_id"), p.get("social_token"));
            if (match) return session(u);
        }
        return fail("email".equals(method) ? "Wrong email or password" : "Account not registered");
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        User n = new User();
        n.method = p.get("method");
        n.region = p.get("region");
        if ("email".equals(n.method)) {
            n.name = p.get("name");
            n.email = p.get("email");
            n.password = p.get("password");
            if (isEmpty(n.name) || isEmpty(n.email) || isEmpty(n.password)) return fail("Missing name, email or password");
            for (User u : users) if (n.email.equalsIgnoreCase(u.email)) return fail("Email already registered");
        } else {
            n.socialId = p.get("social_id");
            if (isEmpty(n.method) || isEmpty(n.socialId)) return fail("Missing method or social_id");
            if (!socialTokenValid(n.method, n.socialId, p.get("social_token"))) return fail("Invalid social token");
            for (User u : users) if (n.method.equals(u.method) && n.socialId.equals(u.socialId)) return fail("Account already registered");
            n.name = n.method + " user " + n.socialId;
            n.email = "";
        }
        users.add(n);
        return session(n);
    }

    /** The sign-in network's check that a token is the one it gave that id: the cn.sharesdk stand-in's properties. */
    private static boolean socialTokenValid(String method, String id, String token) {
        String network = "facebook".equals(method) ? "Facebook" : "sina".equals(method) ? "SinaWeibo" : "Wechat";
        return id != null && id.equals(System.getProperty("sharesdk." + network + ".id"))
                && token != null && token.equals(System.getProperty("sharesdk." + network + ".token"));
    }

    private JSONObject session(User u) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return ok().put("token", token).put("name", u.name).put("email", u.email);
    }

    private JSONObject filmPage(List<Film> chosen, Map<String, String> p) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Film f : chosen) {
            list.add(new JSONObject().put("film_id", f.id).put("name", f.name)
                    .put("thumbnail", baseUrl() + "upload/film/thumbnail/" + f.id + ".png")
                    .put("like_count", f.likes).put("unlike_count", f.unlikes).put("view_count", f.views));
        }
        return page("films", "total_film_count", list, p);
    }

    private JSONObject detail(Film f, User u) throws JSONException {
        Integer vote = u == null ? null : u.votes.get(f.id);
        return new JSONObject().put("film_id", f.id).put("name", f.name)
                .put("description", f.description == null ? JSONObject.NULL : f.description)
                .put("thumbnail", baseUrl() + "upload/film/thumbnail/" + f.id + ".png")
                .put("video", baseUrl() + "upload/film/video/" + f.id + ".mp4")
                .put("like_count", f.likes).put("unlike_count", f.unlikes).put("view_count", f.views)
                .put("created_at", f.createdAt).put("is_like", vote == null ? 2 : vote)
                .put("is_favourite", u != null && u.favourites.contains(f.id));
    }

    /** Page 0 and 1 are both the first page (the app starts some lists at 0). */
    private JSONObject page(String listKey, String countKey, List<JSONObject> all, Map<String, String> p) throws JSONException {
        int page = Math.max(1, toInt(p.get("page"), 1));
        JSONArray a = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) a.put(all.get(i));
        return ok().put(countKey, all.size()).put(listKey, a);
    }

    /** A POST of a well-formed email is confirmed; else the form again. */
    private static String forgetPassword(String path, String method, String email) {
        String[] t = path.contains("/sc") ? new String[] {"忘记密码", "电邮", "发送", "如此电邮已注册，重设密码链接已发送至该电邮。", "请输入有效的电邮地址。"}
                : path.contains("/tc") ? new String[] {"忘記密碼", "電郵", "發送", "如此電郵已登記，重設密碼連結已發送至該電郵。", "請輸入有效的電郵地址。"}
                : new String[] {"Forgot password", "Email", "Send", "If this email is registered, a reset link has been sent to it.", "Please enter a valid email address."};
        boolean post = "POST".equals(method), valid = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        String body = post && valid ? "<p>" + t[3] + "</p>"
                : (post ? "<p>" + t[4] + "</p>" : "") + "<form method=\"post\"><label>" + t[1] + " <input type=\"email\" name=\"email\"></label>"
                        + " <input type=\"submit\" value=\"" + t[2] + "\"></form>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t[0] + "</title></head><body><h1>"
                + t[0] + "</h1>" + body + "</body></html>";
    }

    private void serveFile(HttpExchange ex, File f) throws IOException {
        byte[] b = Files.readAllBytes(f.toPath());
        int from = 0, to = b.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (m.matches() && Integer.parseInt(m.group(1)) < b.length) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, code, f.getName().endsWith(".mp4") ? "video/mp4" : "image/png", Arrays.copyOfRange(b, from, to + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void parseForm(String body, Map<String, String> p) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(UTF8);
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= b.length && b[pos + delim.length] != '-') {
            int head = pos + delim.length + 2;
            int data = indexOf(b, "\r\n\r\n".getBytes(UTF8), head) + 4;
            int next = indexOf(b, delim, data);
            if (data < 4 || next < 0) return;
            String headers = new String(b, head, data - 4 - head, UTF8);
            String name = attr(headers, "name");
            if (attr(headers, "filename") != null) files.put(name, Arrays.copyOfRange(b, data, next));
            else p.put(name, new String(b, data, next - data, UTF8));
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = from; i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) if (b[i + j] != d[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static boolean matches(String keyword, String... names) {
        if (isEmpty(keyword)) return true;
        for (String n : names) if (n.toLowerCase().contains(keyword.trim().toLowerCase())) return true;
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject fail(String errorMsg) throws JSONException {
        return new JSONObject().put("success", false).put("errorMsg", errorMsg);
    }
}
