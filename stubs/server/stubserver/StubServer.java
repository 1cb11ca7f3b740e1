/*
 * Backend replacement written for this project: the app's own server can't be had, so this small server
 * answers its requests, doing the work from each request on state held in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend replacement of the app: a small HTTP server holding its state in
 * memory, loaded from stubs/server/data.json (system property hpzs.data overrides the path). Every path is answered
 * as the app writes it, whatever the host: "/api/Ctrl/action", with or without "/api/", and "/seckill/getList.html".
 * Answers are the envelope {code, msg, time, data}: code 1 success, 0 failure.
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern RELATIVE_TIME = Pattern.compile("now([+-]\\d+)d");
    private static final String[] HOUSE_PICS = {"attachment", "attachment_replacement", "attachment_demolition",
            "residence_pic_url", "company_pic_url", "insurance_pic_url", "other_pic_url"};
    private static final long SMS_LIFETIME = 600;

    private final JsonObject db;
    private final Path seedFiles;
    private final Path uploads;
    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    /** A refused request: answered with code 0, the message and data null. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    /** A successful answer: its message and data. */
    private record Ok(String msg, JsonElement data) {
    }

    private StubServer(int port) throws IOException {
        Path dataFile = Paths.get(System.getProperty("hpzs.data", "stubs/server/data.json")).toAbsolutePath();
        db = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        resolveTimes(db, now());
        for (String name : new String[]{"hashes", "sms", "suggestions", "article_reads"}) {
            if (!db.has(name)) {
                db.add(name, new JsonArray());
            }
        }
        db.add("sessions", new JsonObject());
        seedFiles = dataFile.getParent().resolve("xuploads");
        uploads = Files.createTempDirectory("hpzs-uploads");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    // ------------------------------------------------------------------ Java API

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with a fresh copy of the seed data. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e.getMessage(), e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code generated for that mobile and purpose ("register" or "reset"), null if none. */
    public String smsCode(String mobile, String codeType) {
        synchronized (db) {
            String code = null;
            for (JsonObject o : rows("sms")) {
                if (s(o, "mobile").equals(mobile) && s(o, "code_type").equals(codeType)) {
                    code = s(o, "code");
                }
            }
            return code;
        }
    }

    /** The live in-memory state (users, houses, applications, guestbook, suggestions, sessions, hashes...). */
    public JsonObject db() {
        return db;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("[stubserver] listening on " + server.url());
        System.out.println("[stubserver] users: 13800000001 / abc123, 13800000002 / xyz789");
        try {
            new CountDownLatch(1).await();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = Req.read(ex);
            if (r.method.equals("GET") && r.path.startsWith("/xuploads/")) {
                serveFile(ex, r.path.substring("/xuploads/".length()));
                return;
            }
            String key = r.path.toLowerCase(Locale.ROOT);
            if (key.endsWith(".html")) {
                key = key.substring(0, key.length() - 5);
            }
            if (key.startsWith("/api/")) {
                key = key.substring(4);
            }
            int status = 200;
            JsonObject out;
            try {
                Ok ok;
                synchronized (db) {
                    ok = route(key, r);
                }
                if (ok == null) {
                    status = 404;
                    out = envelope(0, "接口不存在：" + r.path, JsonNull.INSTANCE);
                } else {
                    out = envelope(1, ok.msg(), ok.data());
                }
            } catch (Fail f) {
                out = envelope(0, f.getMessage(), JsonNull.INSTANCE);
            }
            System.out.println("[stubserver] " + r.method + " " + r.path + " -> " + out.get("code") + " "
                    + out.get("msg").getAsString());
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject out = envelope(0, "服务器内部错误：" + e, JsonNull.INSTANCE);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("time", now());
        o.add("data", data);
        return o;
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        for (Path root : new Path[]{uploads, seedFiles}) {
            Path p = root.resolve(rel).normalize();
            if (p.startsWith(root) && Files.isRegularFile(p)) {
                String type = Files.probeContentType(p);
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private Ok route(String key, Req r) {
        return switch (key) {
            case "/login/login" -> login(r);
            case "/captcha/getcaptcha" -> sendSms(r);
            case "/login/register" -> register(r);
            case "/login/reset" -> reset(r);
            case "/user/changepassword" -> changePassword(r);
            case "/config/getcopyright" -> new Ok("获取成功", new JsonPrimitive(s(db.getAsJsonObject("config"), "copyright")));
            case "/config/getagreement" -> new Ok("获取成功", new JsonPrimitive(s(db.getAsJsonObject("config"), "agreement")));
            case "/jisheng/getcategoryinfo" -> new Ok("获取成功", byId("categories", r.get("id"), "内容不存在"));
            case "/manage.article/getlist" -> articleList(r);
            case "/manage.article/getdetail" -> articleDetail(r, "articles", "manage");
            case "/education.article/getlist" -> educationArticleList(r);
            case "/education.article/getdetail" -> articleDetail(r, "education_articles", "education");
            case "/education.article/geteducationlist", "/education.policy/geteducationlist" -> districts(r);
            case "/help/getlist" -> new Ok("获取成功", page(r, views(rows("helps"), null)));
            case "/help/getinfo" -> helpDetail(r);
            case "/message/getlist" -> messages(r);
            case "/hash/gethash" -> getHash(r);
            case "/guestbook/xadd" -> guestbookAdd(r);
            case "/guestbook/getlist" -> guestbookList(r);
            case "/upload/upload" -> upload(r, false);
            case "/uploader/upload" -> upload(r, true);
            case "/manage.policy/getlist" -> policyList(r, false);
            case "/education.policy/getlist" -> policyList(r, true);
            case "/manage.policy/getdetail" -> policyDetail(r, false);
            case "/education.policy/getdetail" -> policyDetail(r, true);
            case "/school/getlist" -> schoolList(r);
            case "/school/getdetail" -> schoolDetail(r);
            case "/manage.plan/getlist" -> planList(r);
            case "/manage.plan/getdetail" -> planDetail(r);
            case "/child/getlist" -> childList(r);
            case "/family/getlist" -> familyList(r);
            case "/house/getlist" -> houseList(r);
            case "/house/xsave" -> houseSave(r);
            case "/apply/xsave" -> applySave(r);
            case "/apply/getlist" -> applyList(r);
            case "/apply/getinfo" -> applyInfo(r);
            case "/progress/getlist" -> progressList(r);
            case "/seckill/getlist" -> seckillList(r);
            case "/seckill/scramble" -> scramble(r);
            default -> null;
        };
    }

    // ------------------------------------------------------------------ account

    private Ok login(Req r) {
        String mobile = r.get("mobile").trim();
        if (mobile.isEmpty() || r.get("password").isEmpty()) {
            throw new Fail("请输入手机号和密码");
        }
        JsonObject u = find("users", "mobile", mobile);
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        if (!s(u, "password").equals(r.get("password"))) {
            throw new Fail("手机号或密码错误");
        }
        String token = randomHex(16);
        db.getAsJsonObject("sessions").addProperty(token, s(u, "userid"));
        JsonObject data = new JsonObject();
        data.addProperty("userid", s(u, "userid"));
        data.addProperty("mobile", s(u, "mobile"));
        data.addProperty("token", token);
        data.addProperty("passWord", secret(u));
        data.addProperty("is_replenish", i(u, "is_replenish"));
        data.addProperty("replenish_adcode", s(u, "replenish_adcode"));
        return new Ok("登录成功", data);
    }

    private Ok sendSms(Req r) {
        String mobile = r.get("mobile").trim();
        String type = r.get("code_type");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        JsonObject u = find("users", "mobile", mobile);
        if (type.equals("register")) {
            if (u != null) {
                throw new Fail("该手机号已注册");
            }
        } else if (type.equals("reset")) {
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
        } else {
            throw new Fail("验证码类型不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject o = new JsonObject();
        o.addProperty("mobile", mobile);
        o.addProperty("code_type", type);
        o.addProperty("code", code);
        o.addProperty("create_time", now());
        o.addProperty("used", false);
        db.getAsJsonArray("sms").add(o);
        System.out.println("[stubserver] SMS code for " + mobile + " (" + type + "): " + code);
        return new Ok("验证码已发送", new JsonPrimitive(""));
    }

    /** Consumes the last unexpired, unused code of that mobile and purpose if it equals the one sent. */
    private void checkSms(String mobile, String type, String code) {
        JsonObject last = null;
        for (JsonObject o : rows("sms")) {
            if (s(o, "mobile").equals(mobile) && s(o, "code_type").equals(type)) {
                last = o;
            }
        }
        if (last == null || last.get("used").getAsBoolean() || now() - l(last, "create_time") > SMS_LIFETIME
                || !s(last, "code").equalsIgnoreCase(code.trim())) {
            throw new Fail("验证码错误或已失效");
        }
        last.addProperty("used", true);
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail("密码长度应为6-20位");
        }
    }

    private Ok register(Req r) {
        String mobile = r.get("mobile").trim();
        String password = r.get("password").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        if (find("users", "mobile", mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        checkPassword(password);
        checkSms(mobile, "register", r.get("code"));
        long userid = 10001;
        for (JsonObject o : rows("users")) {
            userid = Math.max(userid, l(o, "userid") + 1);
        }
        JsonObject u = new JsonObject();
        u.addProperty("userid", String.valueOf(userid));
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("is_replenish", 0);
        u.addProperty("replenish_adcode", "");
        u.addProperty("create_time", String.valueOf(now()));
        db.getAsJsonArray("users").add(u);
        return new Ok("注册成功", new JsonPrimitive(""));
    }

    private Ok reset(Req r) {
        String mobile = r.get("mobile").trim();
        String password = r.get("password").trim();
        JsonObject u = find("users", "mobile", mobile);
        if (u == null) {
            throw new Fail("该手机号未注册");
        }
        checkPassword(password);
        checkSms(mobile, "reset", r.get("code"));
        setPassword(u, password);
        return new Ok("密码重置成功", new JsonPrimitive(""));
    }

    private Ok changePassword(Req r) {
        JsonObject u = user(r);
        if (!s(u, "password").equals(r.get("old_password").trim())) {
            throw new Fail("原密码错误");
        }
        String password = r.get("new_password").trim();
        checkPassword(password);
        setPassword(u, password);
        return new Ok("密码修改成功", new JsonPrimitive(""));
    }

    /** Sets the password and ends the user's sessions. */
    private void setPassword(JsonObject u, String password) {
        u.addProperty("password", password);
        JsonObject sessions = db.getAsJsonObject("sessions");
        for (String token : new ArrayList<>(sessions.keySet())) {
            if (sessions.get(token).getAsString().equals(s(u, "userid"))) {
                sessions.remove(token);
            }
        }
    }

    /** The secret EncryptUtil signs with (UserInfo.passWord): derived from the userid and the password. */
    private static String secret(JsonObject u) {
        return md5("hpzs:" + s(u, "userid") + ":" + s(u, "password"));
    }

    /**
     * The requesting user. With openid: openid = hex(utf8(time + ":" + userid)) and
     * token = md5(openid + time + passWord + userid). Without: the session token from login.
     */
    private JsonObject user(Req r) {
        String openid = r.get("openid");
        if (!openid.isEmpty()) {
            String plain;
            try {
                plain = new String(HexFormat.of().parseHex(openid), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new Fail("签名无效，请重新登录");
            }
            int colon = plain.lastIndexOf(':');
            JsonObject u = colon > 0 ? find("users", "userid", plain.substring(colon + 1)) : null;
            if (u == null) {
                throw new Fail("签名无效，请重新登录");
            }
            String time = plain.substring(0, colon);
            if (!md5(openid + time + secret(u) + s(u, "userid")).equalsIgnoreCase(r.get("token"))) {
                throw new Fail("签名校验失败，请重新登录");
            }
            return u;
        }
        JsonElement userid = db.getAsJsonObject("sessions").get(r.get("token"));
        JsonObject u = userid == null ? null : find("users", "userid", userid.getAsString());
        if (u == null) {
            throw new Fail("登录已失效，请重新登录");
        }
        return u;
    }

    private Ok getHash(Req r) {
        JsonObject u = user(r);
        if (r.get("page_hash").isEmpty()) {
            throw new Fail("缺少页面标识");
        }
        String hash = randomHex(16);
        JsonObject o = new JsonObject();
        o.addProperty("hash", hash);
        o.addProperty("userid", s(u, "userid"));
        o.addProperty("page_hash", r.get("page_hash"));
        o.addProperty("create_time", now());
        o.addProperty("used", false);
        db.getAsJsonArray("hashes").add(o);
        return new Ok("获取成功", new JsonPrimitive(hash));
    }

    /** Marks the request's one-time hash used; refuses a missing, foreign or used one. */
    private void consumeHash(Req r, JsonObject u) {
        JsonObject h = find("hashes", "hash", r.get("hash"));
        if (r.get("hash").isEmpty() || h == null || !s(h, "userid").equals(s(u, "userid"))) {
            throw new Fail("表单已失效，请重新提交");
        }
        if (h.get("used").getAsBoolean()) {
            throw new Fail("请勿重复提交");
        }
        h.addProperty("used", true);
    }

    // ------------------------------------------------------------------ articles, help, messages

    private Ok articleList(Req r) {
        JsonObject u = user(r);
        boolean android = r.get("is_android").equals("1");
        List<JsonObject> list = filter(rows("articles"), a -> !android || i(a, "is_android") == 1);
        return new Ok("获取成功", page(r, views(newestFirst(list), a ->
                a.addProperty("is_read", isRead(u, "manage", s(a, "id")) ? 1 : 0))));
    }

    private Ok educationArticleList(Req r) {
        JsonObject u = user(r);
        String educationId = r.get("education_id");
        if (educationId.isEmpty()) {
            throw new Fail("该区县暂无教育局");
        }
        List<JsonObject> list = filter(rows("education_articles"), a -> s(a, "education_id").equals(educationId));
        return new Ok("获取成功", page(r, views(newestFirst(list), a ->
                a.addProperty("is_read", isRead(u, "education", s(a, "id")) ? 1 : 0))));
    }

    private Ok articleDetail(Req r, String collection, String kind) {
        JsonObject u = user(r);
        JsonObject a = byId(collection, r.get("id"), "文章不存在");
        if (!isRead(u, kind, s(a, "id"))) {
            JsonObject read = new JsonObject();
            read.addProperty("userid", s(u, "userid"));
            read.addProperty("kind", kind);
            read.addProperty("article_id", s(a, "id"));
            read.addProperty("create_time", now());
            db.getAsJsonArray("article_reads").add(read);
        }
        a.addProperty("is_read", 1);
        return new Ok("获取成功", a);
    }

    private boolean isRead(JsonObject u, String kind, String id) {
        for (JsonObject o : rows("article_reads")) {
            if (s(o, "userid").equals(s(u, "userid")) && s(o, "kind").equals(kind) && s(o, "article_id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Districts with their bureau and the user's count of unread bureau articles. */
    private Ok districts(Req r) {
        JsonObject u = user(r);
        JsonArray out = new JsonArray();
        for (JsonObject d : rows("districts")) {
            JsonObject o = d.deepCopy();
            String educationId = s(d, "education_id");
            int unread = 0;
            for (JsonObject a : rows("education_articles")) {
                if (!educationId.isEmpty() && s(a, "education_id").equals(educationId)
                        && !isRead(u, "education", s(a, "id"))) {
                    unread++;
                }
            }
            o.addProperty("not_read_total", unread);
            out.add(o);
        }
        return new Ok("获取成功", out);
    }

    private Ok helpDetail(Req r) {
        user(r);
        return new Ok("获取成功", byId("helps", r.get("id"), "内容不存在"));
    }

    private Ok messages(Req r) {
        JsonObject u = user(r);
        return new Ok("获取成功", toArray(views(newestFirst(mine("messages", u)), null)));
    }

    // ------------------------------------------------------------------ guestbook, feedback, uploads

    private Ok guestbookAdd(Req r) {
        JsonObject u = user(r);
        boolean feedback = !r.get("openid").isEmpty();
        if (r.get("content").trim().isEmpty()) {
            throw new Fail("请输入内容");
        }
        if (!feedback && r.get("title").trim().isEmpty()) {
            throw new Fail("请输入标题");
        }
        if (!feedback) {
            consumeHash(r, u);
        }
        String collection = feedback ? "suggestions" : "guestbook";
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(collection));
        o.addProperty("userid", s(u, "userid"));
        o.addProperty("title", feedback ? "意见反馈" : r.get("title"));
        o.addProperty("content", r.get("content"));
        o.addProperty("attachment", joinPaths(feedback ? r.get("pic_urls") : r.get("attachment"), ","));
        o.addProperty("is_reply", 0);
        o.addProperty("reply", "");
        o.addProperty("create_time", String.valueOf(now()));
        db.getAsJsonArray(collection).add(o);
        return new Ok("提交成功", new JsonPrimitive(String.valueOf(l(o, "id"))));
    }

    private Ok guestbookList(Req r) {
        JsonObject u = user(r);
        return new Ok("获取成功", page(r, views(newestFirst(mine("guestbook", u)), null)));
    }

    /** Stores the file under the upload folder; answers its path (Upload/upload) or {url: path} (Uploader). */
    private Ok upload(Req r, boolean asObject) {
        user(r);
        String field = !r.get("field").isEmpty() ? r.get("field") : r.get("upload_type");
        field = field.replaceAll("[^A-Za-z0-9_]", "");
        Req.Part part = r.files.containsKey("file") ? r.files.get("file") : r.files.get(field);
        if (part == null && !r.files.isEmpty()) {
            part = r.files.values().iterator().next();
        }
        if (part == null || part.bytes().length == 0) {
            throw new Fail("请选择要上传的文件");
        }
        String ext = "jpg";
        int dot = part.filename().lastIndexOf('.');
        if (dot >= 0 && part.filename().substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = part.filename().substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        String rel = (field.isEmpty() ? "file" : field) + "/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
                + "/" + randomHex(8) + "." + ext;
        try {
            Path target = uploads.resolve(rel);
            Files.createDirectories(target.getParent());
            Files.write(target, part.bytes());
        } catch (IOException e) {
            throw new Fail("文件保存失败");
        }
        String path = "/xuploads/" + rel;
        if (asObject) {
            JsonObject data = new JsonObject();
            data.addProperty("url", path);
            return new Ok("上传成功", data);
        }
        return new Ok("上传成功", new JsonPrimitive(path));
    }

    // ------------------------------------------------------------------ policies, schools, plans

    private Ok policyList(Req r, boolean education) {
        user(r);
        String educationId = education ? r.get("education_id") : "";
        List<JsonObject> list = education && educationId.isEmpty() ? List.of()
                : filter(rows("policies"), p -> s(p, "education_id").equals(educationId));
        return new Ok("获取成功", toArray(views(newestFirst(list), null)));
    }

    private Ok policyDetail(Req r, boolean education) {
        user(r);
        JsonObject p = byId("policies", r.get("id"), "政策不存在");
        if (s(p, "education_id").isEmpty() == education) {
            throw new Fail("政策不存在");
        }
        return new Ok("获取成功", p);
    }

    private Ok schoolList(Req r) {
        user(r);
        List<JsonObject> list = filter(rows("schools"), sc ->
                (r.get("school_type").isEmpty() || s(sc, "school_type").equals(r.get("school_type")))
                        && (r.get("school_attr").isEmpty() || s(sc, "school_attr").equals(r.get("school_attr")))
                        && (r.get("adcode").isEmpty() || s(sc, "adcode").equals(r.get("adcode"))));
        List<JsonObject> out = views(list, null);
        return new Ok("获取成功", r.get("openid").isEmpty() ? page(r, out) : toArray(out));
    }

    private Ok schoolDetail(Req r) {
        user(r);
        return new Ok("获取成功", byId("schools", r.get("id"), "学校不存在"));
    }

    private Ok planList(Req r) {
        user(r);
        return new Ok("获取成功", toArray(views(rows("plans"), null)));
    }

    private Ok planDetail(Req r) {
        user(r);
        return new Ok("获取成功", byId("plans", r.get("id"), "招生计划不存在"));
    }

    // ------------------------------------------------------------------ children, family, houses

    private Ok childList(Req r) {
        JsonObject u = user(r);
        return new Ok("获取成功", page(r, views(mine("children", u), null)));
    }

    private Ok familyList(Req r) {
        JsonObject u = user(r);
        List<JsonObject> out = views(mine("families", u), null);
        return new Ok("获取成功", r.get("openid").isEmpty() ? page(r, out) : toArray(out));
    }

    private Ok houseList(Req r) {
        JsonObject u = user(r);
        String familyId = r.get("family_id");
        List<JsonObject> list = filter(mine("houses", u), h -> familyId.isEmpty() || s(h, "family_id").equals(familyId));
        return new Ok("获取成功", toArray(views(list, null)));
    }

    private Ok houseSave(Req r) {
        JsonObject u = user(r);
        JsonObject owner = mineById("families", u, r.get("family_id"));
        if (owner == null) {
            throw new Fail("请选择房产所有人");
        }
        String type = r.get("house_type");
        if (!type.matches("[1-5]")) {
            throw new Fail("房产类型不正确");
        }
        String codeType = r.get("code_type");
        if (type.equals("1") || type.equals("5")) {
            if (!codeType.matches("[1-4]")) {
                throw new Fail("请选择证件类型");
            }
            if ((codeType.equals("1") || codeType.equals("2")) && r.get("code").trim().isEmpty()) {
                throw new Fail("请输入房产证号");
            }
            if (joinPaths(r.get("attachment"), "|").isEmpty()) {
                throw new Fail("请上传房产证件照片");
            }
        }
        if (r.get("address").trim().isEmpty()) {
            throw new Fail("请输入房产地址");
        }
        consumeHash(r, u);
        JsonObject h = new JsonObject();
        h.addProperty("id", nextId("houses"));
        h.addProperty("userid", s(u, "userid"));
        h.addProperty("family_id", s(owner, "id"));
        h.addProperty("house_type", type);
        h.addProperty("code_type", codeType);
        h.addProperty("code", r.get("code").trim());
        h.addProperty("address", r.get("address").trim());
        for (String pic : HOUSE_PICS) {
            h.addProperty(pic, joinPaths(r.get(pic), "|"));
        }
        h.addProperty("residence_code", r.get("residence_code").trim());
        h.addProperty("company_code", r.get("company_code").trim());
        for (String sub : new String[]{"company_id", "insurance_id", "residence_id"}) {
            long id = 0;
            if (type.equals("2")) {
                for (JsonObject o : rows("houses")) {
                    id = Math.max(id, l(o, sub));
                }
                id++;
            }
            h.addProperty(sub, String.valueOf(id));
        }
        h.addProperty("create_time", String.valueOf(now()));
        db.getAsJsonArray("houses").add(h);
        return new Ok("保存成功", view(h));
    }

    // ------------------------------------------------------------------ applications

    private Ok applySave(Req r) {
        JsonObject u = user(r);
        JsonObject plan = find("plans", "id", r.get("plan_id"));
        if (plan == null) {
            throw new Fail("招生计划不存在");
        }
        int attr = r.get("school_attr").equals("2") ? 2 : r.get("school_attr").equals("1") ? 1 : 0;
        if (attr == 0) {
            throw new Fail("请选择公办或民办");
        }
        long now = now();
        boolean replenish = i(u, "is_replenish") != 0;
        String window = attr == 1 ? "public" : "private";
        long start = l(plan, window + "_start_time");
        long end = l(plan, window + "_end_time");
        if (!(attr == 1 && replenish) && (now < start || now > end)) {
            throw new Fail("不在" + (attr == 1 ? "公办" : "民办") + "报名时间内");
        }
        JsonObject child = mineById("children", u, r.get("child_id"));
        if (child == null) {
            throw new Fail("请选择学生");
        }
        JsonObject family = mineById("families", u, r.get("family_id"));
        if (family == null) {
            throw new Fail("请选择家庭成员");
        }
        JsonObject house = mineById("houses", u, r.get("house_id"));
        if (house == null || !s(house, "family_id").equals(s(family, "id"))) {
            throw new Fail("请选择" + s(family, "name") + "名下的房产");
        }
        String adcode = r.get("adcode");
        JsonObject school = null;
        if (attr == 2) {
            school = find("schools", "id", r.get("apply_school_id"));
            if (school == null || i(school, "school_attr") != 2 || i(school, "school_type") != i(plan, "school_type")) {
                throw new Fail("请选择学校");
            }
            adcode = s(school, "adcode");
        } else if (replenish && !adcode.equals(s(u, "replenish_adcode"))) {
            throw new Fail("请选择指定区县");
        }
        JsonObject district = find("districts", "adcode", adcode);
        if (district == null) {
            throw new Fail("请选择区县");
        }
        for (JsonObject a : mine("applications", u)) {
            if (s(a, "child_id").equals(s(child, "id")) && s(a, "plan_id").equals(s(plan, "id")) && i(a, "is_void") == 0) {
                throw new Fail(s(child, "name") + "已提交过该计划的申请");
            }
        }
        consumeHash(r, u);
        JsonObject a = new JsonObject();
        a.addProperty("id", nextId("applications"));
        a.addProperty("userid", s(u, "userid"));
        a.addProperty("plan_id", s(plan, "id"));
        a.addProperty("plan_name", s(plan, "name"));
        a.addProperty("apply_time", now);
        a.addProperty("child_id", s(child, "id"));
        a.addProperty("name", s(child, "name"));
        a.addProperty("idcard", s(child, "idcard"));
        a.addProperty("family_id", s(family, "id"));
        a.addProperty("house_id", s(house, "id"));
        a.addProperty("adcode", adcode);
        a.addProperty("adcode_name", s(district, "adcode_name"));
        a.addProperty("school_type", i(plan, "school_type"));
        a.addProperty("school_attr", attr);
        a.addProperty("apply_school_id", school == null ? "" : s(school, "id"));
        a.addProperty("apply_school_name", school == null ? "" : s(school, "name"));
        boolean rented = s(house, "house_type").equals("2");
        for (String sub : new String[]{"company_id", "insurance_id", "residence_id"}) {
            String v = r.get(sub);
            a.addProperty(sub, rented ? (v.isEmpty() || v.equals("0") ? s(house, sub) : v) : "0");
        }
        a.addProperty("phoneType", r.get("phoneType"));
        a.addProperty("is_single_family", r.get("is_single_family"));
        a.addProperty("other_name", r.get("other_name"));
        a.addProperty("other_membercard", r.get("other_membercard"));
        a.addProperty("is_audit", 0);
        a.addProperty("is_void", 0);
        a.addProperty("is_prepare", 0);
        db.getAsJsonArray("applications").add(a);
        log(a, s(child, "name") + "的入学申请已提交，等待审核。", "申请已提交");
        return new Ok("提交成功，请耐心等待审核结果", applyView(a));
    }

    /** Adds a progress entry of the application and the matching message to its user. */
    private void log(JsonObject application, String text, String title) {
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId("progress"));
        p.addProperty("user_apply_id", i(application, "id"));
        p.addProperty("apply_message", text);
        p.addProperty("create_time", String.valueOf(now()));
        db.getAsJsonArray("progress").add(p);
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("messages"));
        m.addProperty("userid", s(application, "userid"));
        m.addProperty("title", title);
        m.addProperty("apply_message", text);
        m.addProperty("create_time", String.valueOf(now()));
        m.addProperty("is_read", 0);
        db.getAsJsonArray("messages").add(m);
    }

    /** The ApplyInfo of an application. */
    private JsonObject applyView(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(a, "id"));
        for (String k : new String[]{"plan_id", "plan_name", "child_id", "name", "idcard", "adcode_name",
                "adcode", "apply_school_id", "apply_school_name"}) {
            o.addProperty(k, s(a, k));
        }
        o.addProperty("apply_time", l(a, "apply_time"));
        for (String k : new String[]{"school_type", "school_attr", "is_audit", "is_void", "is_prepare"}) {
            o.addProperty(k, i(a, k));
        }
        return o;
    }

    private Ok applyList(Req r) {
        JsonObject u = user(r);
        List<JsonObject> list = mine("applications", u);
        list.sort(Comparator.comparingLong((JsonObject a) -> l(a, "id")).reversed());
        JsonArray out = new JsonArray();
        list.forEach(a -> out.add(applyView(a)));
        return new Ok("获取成功", out);
    }

    private JsonObject myApplication(Req r, JsonObject u) {
        JsonObject a = mineById("applications", u, r.get("apply_id"));
        if (a == null) {
            throw new Fail("申请不存在");
        }
        return a;
    }

    private Ok applyInfo(Req r) {
        JsonObject u = user(r);
        JsonObject a = myApplication(r, u);
        JsonObject child = find("children", "id", s(a, "child_id"));
        JsonObject family = find("families", "id", s(a, "family_id"));
        JsonObject house = find("houses", "id", s(a, "house_id"));
        JsonObject o = new JsonObject();
        o.addProperty("school_attr", i(a, "school_attr"));
        o.addProperty("apply_school_name", s(a, "apply_school_name"));
        o.addProperty("adcode_name", s(a, "adcode_name"));
        o.addProperty("child_name", child == null ? s(a, "name") : s(child, "name"));
        o.addProperty("child_idcard", child == null ? s(a, "idcard") : s(child, "idcard"));
        o.addProperty("plan_name", s(a, "plan_name"));
        o.addProperty("family_name", family == null ? "" : s(family, "name"));
        o.addProperty("family_idcard", family == null ? "" : s(family, "idcard"));
        int relation = family == null ? 0 : i(family, "relation");
        o.addProperty("family_relation", relation);
        o.addProperty("house_address", house == null ? "" : s(house, "address"));
        o.addProperty("house_type", house == null ? 0 : i(house, "house_type"));
        // 三代同堂: the applicant is a grandparent; the ancestor block holds the grandparent (father_*, the app's
        // 祖辈 row) and the child's other parent (mother_*, its 另一方家长 row).
        JsonObject ancestor = new JsonObject();
        String fatherName = "", fatherIdcard = "", motherName = "", motherIdcard = "";
        if (relation > 2) {
            fatherName = s(family, "name");
            fatherIdcard = s(family, "idcard");
            if (!s(a, "other_name").isEmpty()) {
                motherName = s(a, "other_name");
                motherIdcard = s(a, "other_membercard");
            } else if (!s(a, "is_single_family").equals("1")) {
                JsonObject mother = firstOf(mine("families", u), f -> s(f, "relation").equals("2"));
                if (mother != null) {
                    motherName = s(mother, "name");
                    motherIdcard = s(mother, "idcard");
                }
            }
        }
        ancestor.addProperty("father_name", fatherName);
        ancestor.addProperty("father_idcard", fatherIdcard);
        ancestor.addProperty("mother_name", motherName);
        ancestor.addProperty("mother_idcard", motherIdcard);
        o.add("ancestor", ancestor);
        return new Ok("获取成功", o);
    }

    private Ok progressList(Req r) {
        JsonObject u = user(r);
        String id = s(myApplication(r, u), "id");
        List<JsonObject> list = filter(rows("progress"), p -> s(p, "user_apply_id").equals(id));
        list.sort(Comparator.comparingLong((JsonObject p) -> l(p, "create_time")).thenComparingLong(p -> l(p, "id")));
        return new Ok("获取成功", toArray(views(list, null)));
    }

    // ------------------------------------------------------------------ seckill

    private Ok seckillList(Req r) {
        JsonObject u = user(r);
        JsonObject a = myApplication(r, u);
        JsonObject k = find("seckills", "plan_id", s(a, "plan_id"));
        JsonObject data = new JsonObject();
        JsonArray schools = new JsonArray();
        if (k == null) {
            data.add("seckill", JsonNull.INSTANCE);
        } else {
            JsonObject sk = new JsonObject();
            sk.addProperty("end_time", l(k, "end_time"));
            sk.addProperty("surplus_time", l(k, "start_time") - now());
            data.add("seckill", sk);
            for (JsonElement e : k.getAsJsonArray("schools")) {
                JsonObject school = find("schools", "id", s(e.getAsJsonObject(), "school_id"));
                if (school != null) {
                    JsonObject o = view(school);
                    o.addProperty("quota", i(e.getAsJsonObject(), "quota"));
                    schools.add(o);
                }
            }
        }
        data.add("school", schools);
        return new Ok("获取成功", data);
    }

    private Ok scramble(Req r) {
        JsonObject u = user(r);
        JsonObject a = myApplication(r, u);
        JsonObject k = find("seckills", "plan_id", s(a, "plan_id"));
        if (k == null) {
            throw new Fail("暂无学位调剂活动");
        }
        if (now() < l(k, "start_time")) {
            throw new Fail("活动尚未开始");
        }
        if (now() > l(k, "end_time")) {
            throw new Fail("活动已结束");
        }
        JsonObject entry = null;
        for (JsonElement e : k.getAsJsonArray("schools")) {
            if (s(e.getAsJsonObject(), "school_id").equals(r.get("new_school_id"))) {
                entry = e.getAsJsonObject();
            }
        }
        JsonObject school = find("schools", "id", r.get("new_school_id"));
        if (entry == null || school == null) {
            throw new Fail("请选择本次活动中的学校");
        }
        if (s(a, "apply_school_id").equals(s(school, "id"))) {
            throw new Fail("您已在该学校，无需调剂");
        }
        if (i(entry, "quota") <= 0) {
            throw new Fail("该学校名额已满");
        }
        entry.addProperty("quota", i(entry, "quota") - 1);
        a.addProperty("apply_school_id", s(school, "id"));
        a.addProperty("apply_school_name", s(school, "name"));
        log(a, s(a, "name") + "学位调剂成功，已调整至" + s(school, "name") + "。", "学位调剂");
        JsonObject data = new JsonObject();
        data.addProperty("id", s(a, "id"));
        data.addProperty("apply_school_id", s(school, "id"));
        data.addProperty("apply_school_name", s(school, "name"));
        return new Ok("抢位成功，已调整至" + s(school, "name"), data);
    }

    // ------------------------------------------------------------------ helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Turns the seed's relative times ("now-3d", "now+20d") into epoch-seconds strings. */
    private static void resolveTimes(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    Matcher m = RELATIVE_TIME.matcher(v.getAsString());
                    if (m.matches()) {
                        en.setValue(new JsonPrimitive(String.valueOf(now + Long.parseLong(m.group(1)) * 86400)));
                    }
                } else {
                    resolveTimes(v, now);
                }
            }
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(v -> resolveTimes(v, now));
        }
    }

    /** Paths sent joined with "," or "|" (either), answered joined with sep. */
    private static String joinPaths(String sent, String sep) {
        List<String> parts = new ArrayList<>();
        for (String p : sent.split("[,|]")) {
            if (!p.trim().isEmpty()) {
                parts.add(p.trim());
            }
        }
        return String.join(sep, parts);
    }

    /** The ListInfo page: page and pagesize as sent; no page = everything on one page. */
    private static JsonObject page(Req r, List<JsonObject> rows) {
        int total = rows.size();
        int page = Math.max(1, parseInt(r.get("page"), 1));
        int per = parseInt(r.get("pagesize"), 0);
        if (per <= 0) {
            per = r.get("page").isEmpty() ? Math.max(total, 10) : 10;
        }
        JsonArray data = new JsonArray();
        for (int k = (page - 1) * per; k < Math.min(total, page * per); k++) {
            data.add(rows.get(k));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", total);
        o.addProperty("per_page", per);
        o.addProperty("current_page", page);
        o.addProperty("last_page", Math.max(1, (total + per - 1) / per));
        o.add("data", data);
        return o;
    }

    private static int parseInt(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private List<JsonObject> rows(String collection) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = db.getAsJsonArray(collection);
        if (a != null) {
            a.forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }

    private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            if (keep.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    private static JsonObject firstOf(List<JsonObject> rows, Predicate<JsonObject> keep) {
        List<JsonObject> found = filter(rows, keep);
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject find(String collection, String key, String value) {
        return firstOf(rows(collection), o -> s(o, key).equals(value));
    }

    private List<JsonObject> mine(String collection, JsonObject u) {
        return filter(rows(collection), o -> s(o, "userid").equals(s(u, "userid")));
    }

    private JsonObject mineById(String collection, JsonObject u, String id) {
        return firstOf(mine(collection, u), o -> s(o, "id").equals(id));
    }

    /** A copy of the record found by id, without the owner's userid. */
    private JsonObject byId(String collection, String id, String missing) {
        JsonObject o = find(collection, "id", id);
        if (o == null) {
            throw new Fail(missing);
        }
        return view(o);
    }

    private static JsonObject view(JsonObject record) {
        JsonObject o = record.deepCopy();
        o.remove("userid");
        return o;
    }

    private static List<JsonObject> views(List<JsonObject> rows, Consumer<JsonObject> extra) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            JsonObject o = view(r);
            if (extra != null) {
                extra.accept(o);
            }
            out.add(o);
        }
        return out;
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparingLong((JsonObject o) -> l(o, "create_time"))
                .thenComparingLong(o -> l(o, "id")).reversed());
        return out;
    }

    private long nextId(String collection) {
        long max = 0;
        for (JsonObject o : rows(collection)) {
            max = Math.max(max, l(o, "id"));
        }
        return max + 1;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long l(JsonObject o, String key) {
        try {
            return Long.parseLong(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int i(JsonObject o, String key) {
        return (int) l(o, key);
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
