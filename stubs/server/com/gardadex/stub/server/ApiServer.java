/*
 * Answers each exchange from either listener through handle, which wraps it in an HttpCall and
 * runs route while holding the instance lock; the maps, lists and id counters are therefore all
 * guarded by that lock, as are the synchronized test hooks such as addAccount, failPart and
 * offerVersion. A Refusal becomes a JSON body with status false, and an uncaught RuntimeException
 * becomes a plain-text 500. Tunnelled CONNECT bytes are pumped to the local HttpsServer, so both
 * listeners share one router. start must come before useAsProxy, and stop clears only the
 * properties that useAsProxy set.
 */
package com.gardadex.stub.server;

/*
 * API server stand-in for the body-fat scale app (stubs/server; a test tool, not part of the app).
 * It replaces the app's server at Constants.HOST, which can't be had here: accounts by phone or
 * e-mail with 6-digit codes (printed to System.out and kept for tests instead of SMS/mail),
 * sessions keyed on the token/sk pair it hands out at /api/init (sent back as the token and sk
 * headers; a missing or unknown pair, or no logged-in user where one is needed, gets 401), family members,
 * measurements and their history, averages and chart, uploads (see Uploads) and the version offer.
 * Everything lives in memory and every answer is computed from what the app sent.
 *
 * It is also the JVM's HTTP proxy: requests arrive with absolute URIs and are served by path,
 * whatever the host; an unknown path gets 404. And its HTTPS proxy: a CONNECT is tunnelled to the
 * same routes behind TLS, with a key made by the JDK's keytool for the host of Constants.HOST;
 * that key store is also the clients' trust store. The API itself answers only over TLS (403 else).
 *
 * In tests:   ApiServer server = ApiServer.start(0); server.useAsProxy(); ... server.stop();
 * On its own: java ... com.gardadex.stub.server.ApiServer <port> [<android version number> <apk file>]
 *             then run the app's JVM with the proxy and trust store properties it prints.
 */

import com.gardadex.bodyfatscale.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    static final String AUTH_FAILED = "身份认证失败，请重新登录";
    private static final int PER_PAGE = 10;
    private static final long WEEK_SECONDS = 7 * 24 * 3600L;
    /** Fields of a measurement, as MainActivity.saveData sends them (History's "bmr" is mapped to BMR). */
    private static final String[] RECORD_FIELDS = {"weight", "bmi", "fatRate", "muscleRate", "BMR", "physicalAge",
            "adc", "proteinRate", "visceralFat", "subcutaneousFat", "boneMass", "moisture", "age", "sex", "height",
            "phoneType", "systemVersion", "appVersion", "factory"};
    /** The figures that are averaged (HistoryAvgInfo.DataBean). */
    private static final String[] AVERAGED = {"weight", "adc", "subcutaneousFat", "visceralFat", "boneMass", "fatRate",
            "physicalAge", "moisture", "BMR", "muscleRate", "proteinRate", "bmi"};
    /** Profile fields EditUserMessageActivity sends. */
    private static final String[] PROFILE_FIELDS = {"name", "sex", "birthday", "height", "weight", "province", "city", "headimg"};
    private static final String STORE_PASSWORD = "stand-in";

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnels;
    private final File keyStore;
    private final ExecutorService executor;
    private final Uploads uploads = new Uploads(this);

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final List<Map<String, String>> records = new ArrayList<>();
    private int nextUid = 1;
    private int nextSubId = 1;
    private int nextHistoryId = 1;
    private String versionNumber = "0";
    private byte[] apk = new byte[0];
    private boolean proxySet;

    static final class Account {
        final String uid;
        final String login;
        String password;
        /** The main user first. */
        final List<Map<String, String>> members = new ArrayList<>();

        Account(String uid, String login, String password) {
            this.uid = uid;
            this.login = login;
            this.password = password;
        }
    }

    static final class Session {
        final String token;
        final String sk;
        Account account;
        String subId;

        Session(String token, String sk) {
            this.token = token;
            this.sk = sk;
        }
    }

    /** An HTTP refusal: status, and the Chinese text saying why. */
    static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A non-JSON answer (stored files, the APK). */
    static final class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        keyStore = keyStore(URI.create(Constants.HOST).getHost());
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tlsContext(keyStore)));
        tlsServer.setExecutor(executor);
        tlsServer.createContext("/", this::handle);
        tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the stand-in on a loopback port (0: any free port); its HTTPS proxy takes another one. */
    public static ApiServer start(int port) throws IOException {
        ApiServer apiServer = new ApiServer(port);
        apiServer.server.start();
        apiServer.tlsServer.start();
        apiServer.executor.execute(apiServer::acceptTunnels);
        return apiServer;
    }

    /** The key and certificate for host, made by keytool once per process (in the temp folder, deleted at exit). */
    private static File keyStore(String host) throws IOException {
        File file = new File(System.getProperty("java.io.tmpdir"),
                "api-server-stand-in-" + host + "-" + ProcessHandle.current().pid() + ".p12");
        if (!file.exists()) {
            file.deleteOnExit();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            try {
                Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                        "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                        "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD)
                        .inheritIO().start();
                if (p.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        return file;
    }

    private static SSLContext tlsContext(File keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The HTTPS proxy: each CONNECT is answered, then its bytes go to and from the TLS side. */
    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                Socket client = tunnels.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return; // stopped
            }
        }
    }

    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            // the CONNECT request's lines, up to the empty one
            for (int c, n = 0; n < 4 && (c = in.read()) != -1; ) {
                n = c == '\r' || c == '\n' ? n + 1 : 0;
            }
            Socket tls = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> pump(tls, client));
            pump(client, tls);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Closeable socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Makes this JVM's HTTP and HTTPS traffic go through the stand-in, and trust its key. */
    public void useAsProxy() {
        for (Map.Entry<String, String> p : proxyProperties().entrySet()) {
            System.setProperty(p.getKey(), p.getValue());
        }
        proxySet = true;
    }

    private Map<String, String> proxyProperties() {
        Map<String, String> p = new LinkedHashMap<>();
        String host = server.getAddress().getAddress().getHostAddress();
        p.put("http.proxyHost", host);
        p.put("http.proxyPort", String.valueOf(getPort()));
        p.put("https.proxyHost", host);
        p.put("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        p.put("javax.net.ssl.trustStore", keyStore.getPath());
        p.put("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        p.put("javax.net.ssl.trustStoreType", "PKCS12");
        return p;
    }

    /** Stops the server, and clears the proxy properties if useAsProxy set them. */
    public void stop() {
        if (proxySet) {
            for (String key : proxyProperties().keySet()) {
                System.clearProperty(key);
            }
        }
        server.stop(0);
        tlsServer.stop(0);
        close(tunnels);
        executor.shutdownNow();
    }

    /** The Android version number versions answers, and the APK served at the URL it answers. */
    public synchronized void offerVersion(int number, byte[] apkBytes) {
        versionNumber = String.valueOf(number);
        apk = apkBytes;
    }

    /** The last code made for this phone number or e-mail (any purpose), or null. */
    public synchronized String lastCode(String account) {
        return lastCodes.get(account);
    }

    /** Creates an account as register would (main user without profile); returns its sub_id. */
    public synchronized String addAccount(String account, String password) {
        return createAccount(account, password).members.get(0).get("sub_id");
    }

    /** Copies of the account's users, the main user first (empty for an unknown account). */
    public synchronized List<Map<String, String>> members(String account) {
        List<Map<String, String>> list = new ArrayList<>();
        Account a = accounts.get(account);
        if (a != null) {
            for (Map<String, String> m : a.members) {
                list.add(new LinkedHashMap<>(m));
            }
        }
        return list;
    }

    /** Copies of the stored measurements of the account's users, newest first. */
    public synchronized List<Map<String, String>> records(String account) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> m : members(account)) {
            for (Map<String, String> r : recordsOf(m.get("sub_id"))) {
                list.add(new LinkedHashMap<>(r));
            }
        }
        list.sort((a, b) -> compareNewestFirst(a, b));
        return list;
    }

    /** The stored files by the URL the stand-in answered for them. */
    public synchronized Map<String, byte[]> files() {
        return uploads.files();
    }

    /** Test hook: the next {@code times} posts of part number {@code part} (any upload) are refused. */
    public synchronized void failPart(int part, int times) {
        uploads.failPart(part, times);
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) {
            apiServer.offerVersion(Integer.parseInt(args[1]), Files.readAllBytes(Paths.get(args[2])));
        }
        StringBuilder run = new StringBuilder("API server stand-in on port " + apiServer.getPort() + ": run the app with");
        for (Map.Entry<String, String> p : apiServer.proxyProperties().entrySet()) {
            run.append(" -D").append(p.getKey()).append('=').append(p.getValue());
        }
        System.out.println(run);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        HttpCall call = new HttpCall(exchange);
        try {
            Object answer;
            synchronized (this) {
                answer = route(call);
            }
            if (answer instanceof Raw) {
                call.send(200, ((Raw) answer).contentType, ((Raw) answer).bytes);
            } else {
                call.send(200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refusal r) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", false);
            body.put("error_code", String.valueOf(r.status));
            body.put("error_msg", r.getMessage());
            call.send(r.status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(HttpCall c) throws IOException, Refusal {
        // The API (passwords, codes, session keys) is served over TLS only.
        if (!(c.exchange instanceof HttpsExchange) && (c.path.equals("/api/init") || c.path.startsWith("/v2_0/api/"))) {
            throw new Refusal(403, "请使用 HTTPS 连接");
        }
        switch (c.method + " " + c.path) {
            case "GET /api/init":
                return init();
            case "GET /v2_0/api/login/code":
                return sendCode(c, c.query("phone"), c.query("type"), "手机号");
            case "POST /v2_0/api/send_email":
                return sendCode(c, c.param("email"), c.param("type"), "邮箱");
            case "POST /v2_0/api/login/register":
                return register(c);
            case "POST /v2_0/api/login/login":
                return login(c);
            case "PUT /v2_0/api/login/password":
                return resetPassword(c);
            case "GET /v2_0/api/login/is_login":
                return isLogin(c);
            case "GET /v2_0/api/login/exit_login":
                return exitLogin(c);
            case "GET /v2_0/api/user/user_info":
                return ok("data", profile(current(user(c))));
            case "PUT /v2_0/api/user/updateuserinfo":
                return updateUserInfo(c);
            case "GET /v2_0/api/user/userlist":
                return userList(c);
            case "POST /v2_0/api/user/user":
                return addUser(c);
            case "PUT /v2_0/api/user/change_user":
                return changeUser(c);
            case "DELETE /v2_0/api/user/deleteuser":
                return deleteUser(c);
            case "POST /v2_0/api/history/weight_history":
                return saveMeasurement(c);
            case "POST /v2_0/api/history/add_history":
                return addHistory(c);
            case "GET /v2_0/api/history/last_history":
                return lastHistory(c);
            case "GET /v2_0/api/history/one":
                return oneHistory(c);
            case "GET /v2_0/api/history/all":
                return allHistory(c);
            case "GET /v2_0/api/history/average_data":
                return averageData(c);
            case "GET /v2_0/api/chart/chart":
                return chart(c);
            case "GET /v2_0/api/versions":
                return versions(c);
            default:
                if (c.method.equals("GET") && c.path.equals(apkPath())) {
                    return new Raw("application/vnd.android.package-archive", apk);
                }
                Object answer = uploads.route(c);
                if (answer == null) {
                    throw new Refusal(404, "接口不存在");
                }
                return answer;
        }
    }

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", true);
        body.put("error_code", "");
        body.put("error_msg", "");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return body;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /** The session of this request's token/sk headers; 401 when the pair is unknown. */
    Session session(HttpCall c) throws Refusal {
        Session s = sessions.get(c.header("token"));
        if (s == null || !s.sk.equals(c.header("sk"))) {
            throw new Refusal(401, AUTH_FAILED);
        }
        return s;
    }

    /** A session with a logged-in user; 401 otherwise. */
    private Session user(HttpCall c) throws Refusal {
        Session s = session(c);
        if (s.account == null) {
            throw new Refusal(401, AUTH_FAILED);
        }
        return s;
    }

    private static Map<String, String> member(Account a, String subId) {
        for (Map<String, String> m : a.members) {
            if (m.get("sub_id").equals(subId)) {
                return m;
            }
        }
        return null;
    }

    /** The session's current user (the main user when the current one was deleted). */
    private static Map<String, String> current(Session s) {
        Map<String, String> m = member(s.account, s.subId);
        return m != null ? m : s.account.members.get(0);
    }

    // ---------------------------------------------------------------- accounts

    private Object init() {
        Session s = new Session(randomHex(16), randomHex(16));
        sessions.put(s.token, s);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", true);
        body.put("token", s.token);
        body.put("sk", s.sk);
        return body;
    }

    private Object sendCode(HttpCall c, String account, String type, String what) throws Refusal {
        session(c);
        if (empty(account)) {
            throw new Refusal(400, what + "不能为空");
        }
        // type=password asks for a reset code; no type asks for a registration code
        String purpose = "password".equals(type) ? "password" : "register";
        if (purpose.equals("register") && accounts.containsKey(account)) {
            throw new Refusal(400, "该账号已注册");
        }
        if (purpose.equals("password") && !accounts.containsKey(account)) {
            throw new Refusal(400, "账号不存在");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(account + "\n" + purpose, code);
        lastCodes.put(account, code);
        System.out.println("[ApiServer] 验证码 " + account + " (" + purpose + "): " + code);
        return ok();
    }

    private void checkCode(String account, String purpose, String code) throws Refusal {
        String expected = codes.get(account + "\n" + purpose);
        if (expected == null || !expected.equals(code)) {
            throw new Refusal(400, "验证码错误");
        }
        codes.remove(account + "\n" + purpose);
    }

    private Account createAccount(String login, String password) {
        Account a = new Account(String.valueOf(nextUid++), login, password);
        Map<String, String> main = newMember(a);
        main.put("is_set_info", "0");
        a.members.add(main);
        accounts.put(login, a);
        return a;
    }

    private Map<String, String> newMember(Account a) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("sub_id", String.valueOf(nextSubId++));
        m.put("uid", a.uid);
        for (String f : PROFILE_FIELDS) {
            m.put(f, "");
        }
        m.put("is_set_info", "1");
        return m;
    }

    private Object register(HttpCall c) throws IOException, Refusal {
        Session s = session(c);
        String login = c.param("phone");
        String password = c.param("password");
        if (empty(login)) {
            throw new Refusal(400, "账号不能为空");
        }
        if (accounts.containsKey(login)) {
            throw new Refusal(400, "该账号已注册");
        }
        if (empty(password)) {
            throw new Refusal(400, "密码不能为空");
        }
        checkCode(login, "register", c.param("code"));
        Account a = createAccount(login, password);
        s.account = a;
        s.subId = a.members.get(0).get("sub_id");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sub_id", s.subId);
        data.put("uid", a.uid);
        return ok("data", data);
    }

    private Object login(HttpCall c) throws IOException, Refusal {
        Session s = session(c);
        Account a = accounts.get(c.param("phone"));
        if (a == null) {
            throw new Refusal(400, "账号不存在");
        }
        if (!a.password.equals(c.param("password"))) {
            throw new Refusal(400, "密码错误");
        }
        s.account = a;
        s.subId = a.members.get(0).get("sub_id");
        return ok("data", profile(a.members.get(0)));
    }

    private Object resetPassword(HttpCall c) throws IOException, Refusal {
        session(c);
        String login = c.param("phone");
        Account a = accounts.get(login);
        if (a == null) {
            throw new Refusal(400, "账号不存在");
        }
        if (empty(c.param("newpassword"))) {
            throw new Refusal(400, "新密码不能为空");
        }
        checkCode(login, "password", c.param("code"));
        a.password = c.param("newpassword");
        return ok();
    }

    private Object isLogin(HttpCall c) throws Refusal {
        Session s = session(c);
        Map<String, Object> userInfo = new LinkedHashMap<>();
        Map<String, String> m = s.account == null ? null : current(s);
        userInfo.put("user_id", m == null ? "" : m.get("sub_id"));
        userInfo.put("name", m == null ? "" : m.get("name"));
        userInfo.put("master", m == null ? "" : m == s.account.members.get(0) ? "1" : "0");
        userInfo.put("headimg", m == null ? "" : m.get("headimg"));
        userInfo.put("is_set_info", m == null ? "" : m.get("is_set_info"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_login", m != null);
        data.put("userInfo", userInfo);
        return ok("data", data);
    }

    private Object exitLogin(HttpCall c) throws Refusal {
        Session s = session(c);
        s.account = null;
        s.subId = null;
        return ok();
    }

    // ---------------------------------------------------------------- users

    private static Map<String, String> profile(Map<String, String> member) {
        return new LinkedHashMap<>(member);
    }

    private Object updateUserInfo(HttpCall c) throws IOException, Refusal {
        Map<String, String> m = current(user(c));
        for (String f : PROFILE_FIELDS) {
            String v = c.param(f);
            if (v != null) {
                m.put(f, v);
            }
        }
        m.put("is_set_info", "1");
        return ok("data", profile(m));
    }

    private Object userList(HttpCall c) throws Refusal {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> m : user(c).account.members) {
            list.add(profile(m));
        }
        return ok("list", list);
    }

    private Object addUser(HttpCall c) throws IOException, Refusal {
        Account a = user(c).account;
        Map<String, String> m = newMember(a);
        for (String f : PROFILE_FIELDS) {
            String v = c.param(f);
            if (v != null) {
                m.put(f, v);
            }
        }
        a.members.add(m);
        return ok("data", profile(m));
    }

    private Object changeUser(HttpCall c) throws IOException, Refusal {
        Session s = user(c);
        Map<String, String> m = member(s.account, c.param("sub_id"));
        if (m == null) {
            throw new Refusal(404, "用户不存在");
        }
        s.subId = m.get("sub_id");
        return ok("data", profile(m));
    }

    private Object deleteUser(HttpCall c) throws Refusal {
        Account a = user(c).account;
        Map<String, String> m = member(a, c.query("sub_id"));
        if (m == null) {
            throw new Refusal(404, "用户不存在");
        }
        if (m == a.members.get(0)) {
            throw new Refusal(400, "主账号不能删除");
        }
        a.members.remove(m);
        records.removeIf(r -> r.get("sub_id").equals(m.get("sub_id")));
        return ok();
    }

    // ---------------------------------------------------------------- measurements

    private Map<String, String> newRecord(String subId, long addTime) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("history_id", String.valueOf(nextHistoryId++));
        r.put("sub_id", subId);
        r.put("add_time", String.valueOf(addTime));
        return r;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Object saveMeasurement(HttpCall c) throws IOException, Refusal {
        Map<String, String> m = current(user(c));
        Map<String, String> r = newRecord(m.get("sub_id"), now());
        for (String f : RECORD_FIELDS) {
            String v = c.param(f);
            if (v != null) {
                r.put(f, v);
            }
        }
        records.add(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("insert_id", r.get("history_id"));
        return ok("data", data);
    }

    /** The JSON list of local History rows MainActivity.syncHistory sends. */
    private Object addHistory(HttpCall c) throws IOException, Refusal {
        Account a = user(c).account;
        JsonArray rows;
        try {
            rows = gson.fromJson(c.param("data"), JsonArray.class);
        } catch (RuntimeException e) {
            rows = null;
        }
        if (rows == null) {
            throw new Refusal(400, "数据格式错误");
        }
        List<Map<String, String>> added = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            String subId = text(row, "sub_id");
            if (member(a, subId) == null) {
                throw new Refusal(400, "用户不存在");
            }
            long addTime = 0;
            try {
                addTime = Long.parseLong(text(row, "add_time"));
            } catch (NumberFormatException ignored) {
            }
            Map<String, String> r = newRecord(subId, addTime > 0 ? addTime : now());
            for (String f : RECORD_FIELDS) {
                String v = text(row, f.equals("BMR") ? "bmr" : f);
                if (v != null) {
                    r.put(f, v);
                }
            }
            added.add(r);
        }
        records.addAll(added);
        return ok();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int compareNewestFirst(Map<String, String> a, Map<String, String> b) {
        int byTime = Long.compare(Long.parseLong(b.get("add_time")), Long.parseLong(a.get("add_time")));
        return byTime != 0 ? byTime : Integer.compare(Integer.parseInt(b.get("history_id")), Integer.parseInt(a.get("history_id")));
    }

    private List<Map<String, String>> recordsOf(String subId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (r.get("sub_id").equals(subId)) {
                list.add(r);
            }
        }
        list.sort(ApiServer::compareNewestFirst);
        return list;
    }

    private List<Map<String, String>> lastWeekOf(String subId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : recordsOf(subId)) {
            if (Long.parseLong(r.get("add_time")) >= now() - WEEK_SECONDS) {
                list.add(r);
            }
        }
        return list;
    }

    private static String format(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(seconds * 1000));
    }

    /** A record with its date, hour and week, and the user's birthday, sex, height, name and head picture. */
    private static Map<String, String> recordData(Map<String, String> r, Map<String, String> m) {
        Map<String, String> data = new LinkedHashMap<>(r);
        long addTime = Long.parseLong(r.get("add_time"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(addTime * 1000);
        data.put("date", format(addTime, "yyyy-MM-dd"));
        data.put("hour", format(addTime, "HH:mm"));
        data.put("weekSerial", String.valueOf(calendar.get(Calendar.WEEK_OF_YEAR)));
        data.put("birthday", m.get("birthday"));
        data.put("sex", m.get("sex"));
        data.put("height", m.get("height"));
        data.put("name", m.get("name"));
        data.put("headimg", m.get("headimg"));
        return data;
    }

    /** Whole years from a yyyy-MM-dd birthday to today, or 0. */
    private static String ageOf(String birthday) {
        try {
            Calendar born = Calendar.getInstance();
            born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(birthday));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return String.valueOf(Math.max(age, 0));
        } catch (Exception e) {
            return "0";
        }
    }

    private Object lastHistory(HttpCall c) throws Refusal {
        Map<String, String> m = current(user(c));
        List<Map<String, String>> list = recordsOf(m.get("sub_id"));
        if (!list.isEmpty()) {
            return ok("data", recordData(list.get(0), m));
        }
        // no measurement yet: zero figures (the app reads a zero weight as "no data") for the user's age
        Map<String, String> data = new LinkedHashMap<>();
        for (String f : AVERAGED) {
            data.put(f, "0");
        }
        data.put("history_id", "");
        data.put("sub_id", m.get("sub_id"));
        data.put("age", ageOf(m.get("birthday")));
        data.put("date", "");
        data.put("hour", "");
        data.put("birthday", m.get("birthday"));
        data.put("sex", m.get("sex"));
        data.put("height", m.get("height"));
        return ok("data", data);
    }

    private Object oneHistory(HttpCall c) throws Refusal {
        Account a = user(c).account;
        String id = c.query("history_id");
        for (Map<String, String> r : records) {
            Map<String, String> m = member(a, r.get("sub_id"));
            if (m != null && r.get("history_id").equals(id)) {
                return ok("data", recordData(r, m));
            }
        }
        throw new Refusal(404, "记录不存在");
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private Object allHistory(HttpCall c) throws Refusal {
        Map<String, String> m = current(user(c));
        List<Map<String, String>> list = recordsOf(m.get("sub_id"));
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(c.query("page")));
        } catch (NumberFormatException ignored) {
        }
        int total = list.size();
        int lastPage = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
        int from = Math.min(total, (page - 1) * PER_PAGE);
        int to = Math.min(total, from + PER_PAGE);
        // one group per date, newest first
        Map<String, List<Map<String, Object>>> byDate = new LinkedHashMap<>();
        for (Map<String, String> r : list.subList(from, to)) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("history_id", r.get("history_id"));
            entry.put("BMI", r.get("bmi"));
            entry.put("muscleRate", r.get("muscleRate"));
            entry.put("visceralFat", number(r.get("visceralFat")));
            entry.put("moisture", r.get("moisture"));
            entry.put("weight", number(r.get("weight")));
            entry.put("fatRate", r.get("fatRate"));
            entry.put("hour", format(Long.parseLong(r.get("add_time")), "HH:mm"));
            entry.put("boneMass", r.get("boneMass"));
            String date = format(Long.parseLong(r.get("add_time")), "yyyy-MM-dd");
            if (!byDate.containsKey(date)) {
                byDate.put(date, new ArrayList<Map<String, Object>>());
            }
            byDate.get(date).add(entry);
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : byDate.entrySet()) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("date", e.getKey());
            group.put("data", e.getValue());
            groups.add(group);
        }
        String url = c.base() + c.path + "?page=";
        Map<String, Object> pageInfo = new LinkedHashMap<>();
        pageInfo.put("current_page", page);
        pageInfo.put("last_page", lastPage);
        pageInfo.put("per_page", PER_PAGE);
        pageInfo.put("total", total);
        pageInfo.put("from", from < to ? from + 1 : 0);
        pageInfo.put("to", from < to ? to : 0);
        pageInfo.put("next_page_url", page < lastPage ? url + (page + 1) : null);
        pageInfo.put("prev_page_url", page > 1 ? url + (page - 1) : null);
        pageInfo.put("data", groups);
        return ok("list", pageInfo);
    }

    private Object averageData(HttpCall c) throws Refusal {
        List<Map<String, String>> week = lastWeekOf(current(user(c)).get("sub_id"));
        if (week.isEmpty()) {
            return ok("data", null);
        }
        Map<String, String> data = new LinkedHashMap<>();
        for (String f : AVERAGED) {
            double sum = 0;
            for (Map<String, String> r : week) {
                sum += number(r.get(f));
            }
            data.put(f, String.format(Locale.ROOT, "%.2f", sum / week.size()));
        }
        return ok("data", data);
    }

    /** An HTML page drawing the current user's weights of the last 7 days as an SVG line. */
    private Object chart(HttpCall c) throws Refusal {
        List<Map<String, String>> week = lastWeekOf(current(user(c)).get("sub_id"));
        Collections.reverse(week);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body style=\"margin:0\">");
        if (week.isEmpty()) {
            html.append("<p style=\"text-align:center;color:#999\">最近7天没有测量数据</p>");
        } else {
            double min = Double.MAX_VALUE;
            double max = -Double.MAX_VALUE;
            for (Map<String, String> r : week) {
                min = Math.min(min, number(r.get("weight")));
                max = Math.max(max, number(r.get("weight")));
            }
            double range = Math.max(max - min, 1);
            int width = 360;
            int height = 200;
            int step = week.size() > 1 ? (width - 60) / (week.size() - 1) : 0;
            StringBuilder points = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < week.size(); i++) {
                double w = number(week.get(i).get("weight"));
                int x = 30 + i * step;
                int y = (int) (160 - (w - min) / range * 120);
                points.append(x).append(',').append(y).append(' ');
                marks.append(String.format(Locale.ROOT,
                        "<circle cx=\"%d\" cy=\"%d\" r=\"3\" fill=\"#17a2e6\"/>"
                                + "<text x=\"%d\" y=\"%d\" font-size=\"10\" text-anchor=\"middle\">%.1f</text>"
                                + "<text x=\"%d\" y=\"190\" font-size=\"9\" text-anchor=\"middle\" fill=\"#999\">%s</text>",
                        x, y, x, y - 8, w, x, format(Long.parseLong(week.get(i).get("add_time")), "MM-dd")));
            }
            html.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100%\" viewBox=\"0 0 ")
                    .append(width).append(' ').append(height).append("\">")
                    .append("<polyline fill=\"none\" stroke=\"#17a2e6\" stroke-width=\"2\" points=\"")
                    .append(points.toString().trim()).append("\"/>").append(marks).append("</svg>");
        }
        html.append("</body></html>");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("str", html.toString());
        return ok("data", data);
    }

    // ---------------------------------------------------------------- versions

    private String apkPath() {
        return "/apk/bodyfatscale-" + versionNumber + ".apk";
    }

    private Object versions(HttpCall c) throws Refusal {
        session(c);
        Map<String, Object> android = new LinkedHashMap<>();
        android.put("number", versionNumber);
        android.put("url", c.base() + apkPath());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("android", android);
        return ok("data", data);
    }
}
