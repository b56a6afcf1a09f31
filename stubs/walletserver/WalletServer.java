// The small working replacement of the wallet app's server, which cannot be had; used by the
// start and the tests. It answers each request of the protocol the app's callers use: accounts,
// sessions, SMS codes, balances and transactions live in memory, seeded from accounts.json.
package walletserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WalletServer {

    /** One account; read from the seed file by Gson. The balance is kept as a plain decimal string. */
    static class Account {
        String email, name, pass, phone, wallet, balance;
        transient List<JsonObject> history = new ArrayList<>(); // oldest first
    }

    /** One SMS code "sent"; email is set for the find-password flow. */
    record Sms(String code, String phone, String email) {}

    private static final Gson GSON = new Gson();
    private static final String PHONE = "^\\+[0-9]+$";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by email
    private final Map<String, String> sessions = new HashMap<>();        // logintoken -> email
    private final Map<String, Sms> smsById = new HashMap<>();
    private final Map<String, String> lastCodeByPhone = new HashMap<>();
    private final String requiredVersion;
    private final Path dataDir;
    private int nextIdx = 1;
    private HttpServer http;
    private ExecutorService executor;

    private WalletServer(String requiredVersion, Path dataDir) {
        this.requiredVersion = requiredVersion;
        this.dataDir = dataDir;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh copy of the seed accounts. */
    public static WalletServer start(int port, String requiredVersion) throws IOException {
        Path dir = Path.of(System.getProperty("walletserver.data", "stubs/walletserver"));
        WalletServer s = new WalletServer(requiredVersion, dir);
        Account[] seed = GSON.fromJson(Files.readString(dir.resolve("accounts.json")), Account[].class);
        for (Account a : seed) {
            a.history = new ArrayList<>();
            s.accounts.put(a.email, a);
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String p : new String[] {"/ver.php", "/register.php", "/userinfo.php", "/coin.php"}) {
            s.http.createContext(p, s::handlePost);
        }
        for (String p : new String[] {"/terms_register.html", "/terms_withdraw.html"}) {
            s.http.createContext(p, s::handlePage);
        }
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last code "sent" to that phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastCodeByPhone.get(phone);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("walletserver.port", "8080"));
        WalletServer s = start(port, System.getProperty("walletserver.version", "1.0"));
        System.out.println("Wallet server on http://127.0.0.1:" + s.port() + "/");
        // The HttpServer's own threads keep the JVM running until it is killed.
    }

    // ---- HTTP ----

    private void handlePost(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!path.equals(ex.getHttpContext().getPath())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            JsonObject req;
            try {
                JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw new JsonParseException("not an object");
                req = e.getAsJsonObject();
            } catch (JsonParseException e) {
                ex.sendResponseHeaders(400, -1);
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(dispatch(path, req)));
        }
    }

    private void handlePage(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (!path.equals(ex.getHttpContext().getPath())) {
                ex.sendResponseHeaders(404, -1);
            } else if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
            } else {
                send(ex, 200, "text/html; charset=utf-8", Files.readString(dataDir.resolve(path.substring(1))));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- Protocol ----

    private synchronized JsonObject dispatch(String path, JsonObject req) {
        String g = str(req, "gubun");
        switch (path + " " + g) {
            case "/ver.php ver": return ver(req);
            case "/register.php smsRequest": return smsRequest(g, req);
            case "/register.php smsVerify": return smsVerify(g, req);
            case "/register.php register": return register(g, req);
            case "/register.php findpw_smsRequest": return findpwSmsRequest(g, req);
            case "/register.php findpw_smsVerify": return findpwSmsVerify(g, req);
            case "/register.php findpw_changepw": return findpwChangepw(g, req);
            case "/userinfo.php login": return login(g, req);
            case "/userinfo.php userinfo":
            case "/userinfo.php logout":
            case "/userinfo.php withdraw":
            case "/coin.php history_page":
            case "/coin.php sendcoin": {
                Account a = sessionAccount(req);
                if (a == null) return reply("error_session");
                switch (g) {
                    case "userinfo": return reply(g, "result", "ok", "coin", a.balance,
                            "wallet", a.wallet, "name", a.name, "phone", a.phone);
                    case "logout":
                        sessions.remove(str(req, "logintoken"));
                        return reply(g, "result", "ok");
                    case "withdraw":
                        accounts.remove(a.email);
                        sessions.values().removeIf(a.email::equals);
                        return reply(g, "result", "ok");
                    case "history_page": return historyPage(g, req, a);
                    default: return sendcoin(g, req, a);
                }
            }
            default: return reply(g, "result", "error");
        }
    }

    private JsonObject ver(JsonObject req) {
        return reply("ver", "ver", requiredVersion, "session", sessionAccount(req) != null ? "y" : "n");
    }

    private JsonObject smsRequest(String g, JsonObject req) {
        String phone = str(req, "phone");
        if (!phone.matches(PHONE)) return reply(g, "result", "error");
        return reply(g, "result", sendSms(phone, null));
    }

    private JsonObject smsVerify(String g, JsonObject req) {
        Sms sms = smsById.get(str(req, "smsId"));
        boolean ok = sms != null && sms.code().equals(str(req, "authNumber"));
        return reply(g, "result", ok ? "ok" : "fail");
    }

    private JsonObject register(String g, JsonObject req) {
        String email = str(req, "email"), name = str(req, "name"), pass = str(req, "pass"), phone = str(req, "phone");
        if (email.isEmpty() || name.isEmpty() || pass.isEmpty() || phone.isEmpty()) return reply(g, "result", "error");
        if (accounts.containsKey(email)) return reply(g, "result", "error_email");
        Account a = new Account();
        a.email = email;
        a.name = name;
        a.pass = pass;
        a.phone = phone;
        a.wallet = newWallet();
        a.balance = "0";
        accounts.put(email, a);
        return reply(g, "result", "ok");
    }

    private JsonObject findpwSmsRequest(String g, JsonObject req) {
        String phone = str(req, "phonenumber"), email = str(req, "email");
        if (!phone.matches(PHONE)) return reply(g, "result", "error");
        if (!accounts.containsKey(email)) return reply(g, "result", "noid");
        return reply(g, "result", sendSms(phone, email));
    }

    private JsonObject findpwSmsVerify(String g, JsonObject req) {
        Sms sms = smsById.get(str(req, "smsId"));
        boolean ok = sms != null && sms.email() != null && sms.email().equals(str(req, "email"))
                && sms.code().equals(str(req, "authNumber"));
        return reply(g, "result", ok ? "ok" : "fail");
    }

    private JsonObject findpwChangepw(String g, JsonObject req) {
        Account a = accounts.get(str(req, "email"));
        if (a == null) return reply(g, "result", "error");
        a.pass = str(req, "pass");
        return reply(g, "result", "ok");
    }

    private JsonObject login(String g, JsonObject req) {
        Account a = accounts.get(str(req, "email"));
        if (a == null || !a.pass.equals(str(req, "pass"))) return reply(g, "result", "fail");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.email);
        return reply(g, "result", "ok", "logintoken", token);
    }

    private JsonObject historyPage(String g, JsonObject req, Account a) {
        long page = parseInt(str(req, "page"), 0);
        long count = parseInt(str(req, "count"), 10);
        if (count < 1) count = 10;
        int n = a.history.size();
        JsonArray rows = new JsonArray();
        for (long i = page * count; page >= 0 && i < n && i < (page + 1) * count; i++) {
            rows.add(a.history.get(n - 1 - (int) i)); // newest first
        }
        JsonObject r = reply(g, "maxpage", String.valueOf(n == 0 ? 0 : (n - 1) / count), "cnt", String.valueOf(rows.size()));
        r.add("history", rows);
        return r;
    }

    private JsonObject sendcoin(String g, JsonObject req, Account from) {
        if (!from.pass.equals(str(req, "pass"))) return reply(g, "result", "PASSWORD_INCORRECT");
        String toAddress = str(req, "toAddress");
        Account to = accounts.containsKey(toAddress) ? accounts.get(toAddress) : byWallet(toAddress);
        if (to == null || to == from) return reply(g, "result", "FAIL");
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(req, "amount").trim());
        } catch (NumberFormatException e) {
            return reply(g, "result", "FAIL");
        }
        if (amount.signum() <= 0) return reply(g, "result", "FAIL");
        BigDecimal fromBalance = new BigDecimal(from.balance);
        if (amount.compareTo(fromBalance) > 0) return reply(g, "result", "SEND_ERROR");
        from.balance = plain(fromBalance.subtract(amount));
        to.balance = plain(new BigDecimal(to.balance).add(amount));
        String txid = hex(64), date = LocalDateTime.now().format(DATE);
        from.history.add(row("send", amount, txid, date, to.wallet));
        to.history.add(row("receive", amount, txid, date, from.wallet));
        return reply(g, "result", "SUCCESS");
    }

    // ---- Helpers ----

    /** The account of a live email+logintoken session, or null. */
    private Account sessionAccount(JsonObject req) {
        String email = str(req, "email");
        return email.equals(sessions.get(str(req, "logintoken"))) ? accounts.get(email) : null;
    }

    /** "Sends" a new 6-digit code to the phone by printing it; returns the new SMS id. */
    private String sendSms(String phone, String email) {
        String id = hex(10), code = String.format("%06d", random.nextInt(1_000_000));
        smsById.put(id, new Sms(code, phone, email));
        lastCodeByPhone.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return id;
    }

    private String newWallet() {
        String w;
        do {
            w = "S" + hex(33);
        } while (byWallet(w) != null);
        return w;
    }

    private Account byWallet(String w) {
        for (Account a : accounts.values()) {
            if (a.wallet.equals(w)) return a;
        }
        return null;
    }

    private JsonObject row(String category, BigDecimal amount, String txid, String date, String txout) {
        return reply(null, "idx", String.valueOf(nextIdx++), "category", category, "tran_amount", plain(amount),
                "tran_txid", txid, "tran_date", date, "tran_fee", "0", "tran_txout", txout);
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    private static String plain(BigDecimal d) {
        return d.stripTrailingZeros().toPlainString();
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A request value as a string; "" when absent or not a plain value. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** A reply object: gubun (when not null) then key/value pairs, all strings. */
    private static JsonObject reply(String gubun, String... kv) {
        JsonObject o = new JsonObject();
        if (gubun != null) o.addProperty("gubun", gubun);
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }
}
