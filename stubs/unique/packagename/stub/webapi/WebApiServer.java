/*
 * Stand-in for the provider's servers, which cannot be had here: the web API (https://webapi.example
 * + /*.ashx, /attachment, /voicemail/greeting, /presence), the avatar host (https://avatars.example),
 * the payment endpoints (http://203.0.113.10/osand/android.start|android.finalize|Amazon.finalize),
 * the SOAP online shop (http://203.0.113.52/osand/wsOnlineShop.asmx), the top-up portal
 * (https://portal.example/vup/topup, /bonus), the web-presence history (https://webpresence.example/history)
 * and Google's static maps (/maps/api/staticmap: a plain map tile with the marker at its centre).
 * One small HTTP server (JDK com.sun.net.httpserver) on loopback serves them all under one base URL,
 * keeps accounts, profiles, balances, contacts, groups and attachments in memory and answers in the
 * forms the app parses. Sign-up and login are a plain stand-in (the SMS/callback code and the
 * activation mail go to the outbox, where a test or the start reads them); payments answer as an
 * unpaid store, so only topUp() puts money on an account. Rates, plans, DID offers and top-up amounts
 * come from catalogue.txt beside this file. The app's own Basic credential is redacted in its code,
 * so it is not checked; account calls are checked against the account's login and password.
 */
package unique.packagename.stub.webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class WebApiServer {

    /** One account of the provider as the server keeps it. */
    public static final class Account {
        public final int id;
        public final String login;
        public String password, number = "", countryIso = "", udid = "", username = "", idPassword = "";
        public String activation, pushToken = "", statusText = "", vm = "0", vmEmail = "";
        public boolean active = true;
        public double balance;
        public byte[] avatar, greeting;
        public long avatarTime, statusTime, lastActive;
        public final JSONObject profile = put(new JSONObject(), "fn", "", "ln", "", "em", "", "co", "", "ci", "", "sx", "", "tz", 0, "bd", "", "sp", 0);
        public final JSONArray bonuses = new JSONArray();
        public final List<JSONObject> dids = new ArrayList<>();
        public final Set<String> blocked = new LinkedHashSet<>();
        public final Map<Long, JSONObject> contacts = new LinkedHashMap<>();
        /** Plan id to {expiry, seconds left, subscribed 1/0}. */
        public final Map<Integer, long[]> plans = new HashMap<>();
        Account(int id, String login, String password) { this.id = id; this.login = login; this.password = password; }
    }

    static final class Group {
        final int id;
        final String owner;
        final long created = now();
        String subject;
        boolean deleted;
        byte[] avatar;
        final Map<String, JSONObject> members = new LinkedHashMap<>();
        final List<JSONObject> messages = new ArrayList<>();
        Group(int id, String owner, String subject) { this.id = id; this.owner = owner; this.subject = subject; }
    }

    static final class Attachment {
        final String owner, type;
        final Set<String> to;
        final byte[] data, thumb;
        Attachment(String owner, String type, Set<String> to, byte[] data, byte[] thumb) { this.owner = owner; this.type = type; this.to = to; this.data = data; this.thumb = thumb; }
    }

    /** A number waiting for its code: a new account (login null), a login by number, or a change of number. */
    static final class Pending {
        final String udid, iso, code, login;
        final boolean change;
        int tries;
        Pending(String udid, String iso, String code, String login, boolean change) { this.udid = udid; this.iso = iso; this.code = code; this.login = login; this.change = change; }
    }

    static final class Raw {
        final int status;
        final String type;
        final byte[] data;
        Raw(int status, String type, byte[] data) { this.status = status; this.type = type; this.data = data; }
    }

    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status) { this.status = status; }
    }

    private static final String[] PROFILE = {"fn", "ln", "em", "co", "ci", "sx", "tz", "bd", "sp"};
    private static final String NAME = "[A-Za-z][A-Za-z0-9._]{2,31}", MAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Map<Integer, Group> groups = new HashMap<>();
    private final Map<String, Attachment> attachments = new HashMap<>();
    private final Map<String, JSONObject> history = new HashMap<>();
    private final Map<String, String> syncJobs = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();
    private final List<String[]> catalogue = new ArrayList<>();
    private int seq;
    /** The account that last called with its credentials: the portal's pages (posted by a WebView, with none) are its session. */
    private Account session;

    /** What the server sent: {channel "sms"|"call"|"mail"|"sip", from, to, text}. */
    public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());
    /** Told of each outbox entry, e.g. by the SIP stand-in to deliver "sip" entries. */
    public volatile Consumer<String[]> onSend;
    /** Set by a test to leave an upload's body unread (a slow network) until it counts down. */
    public volatile java.util.concurrent.CountDownLatch uploadGate;
    /** SIP servers handed out by /balancing.ashx: {number prefix, host}; turnServer null leaves TURN off. */
    public final List<String[]> sipServers = new ArrayList<>(Collections.singletonList(new String[]{"", "sip.example"}));
    public volatile String turnServer, minVersion = "0", currentVersion = "0", updateNote = "";
    /** Referrals and recommendations the app reported. */
    public final List<String> referrals = Collections.synchronizedList(new ArrayList<String>());
    /** The credentials each path's last account call presented, keyed "form /path" (l, p) or "basic /path". */
    public final Map<String, String[]> credentials = Collections.synchronizedMap(new HashMap<String, String[]>());

    private WebApiServer() throws IOException {
        InputStream data = WebApiServer.class.getResourceAsStream("catalogue.txt");
        if (data == null) throw new IOException("catalogue.txt is not on the class path");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(data, UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) if (!line.isEmpty() && !line.startsWith("#")) catalogue.add(line.split(";", -1));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "webapi-stand-in"); t.setDaemon(true); return t; }));
        http.start();
    }

    /** Starts a server on a free loopback port. */
    public static WebApiServer start() throws IOException { return new WebApiServer(); }

    /** The base URL that takes the place of every provider host, e.g. "http://127.0.0.1:41234". */
    public String baseUrl() { return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    // ---- calls for a test or the start

    /** The code last "sent" by SMS or callback to a number (country code + number), or null. */
    public synchronized String smsCode(String number) {
        Pending pd = pending.get(number);
        return pd == null ? null : pd.code;
    }

    /** The code of the activation link mailed to an account signed up by ID, or null. */
    public synchronized String activationCode(String username) {
        Account a = byName(username);
        return a == null ? null : a.activation;
    }

    public synchronized Account account(String login) { return accounts.get(login); }

    public synchronized Account accountByNumber(String number) { return byNumber(number); }

    /** Registers an account for a number (country code + number) as the sign-up would. */
    public synchronized Account addAccount(String number) {
        Account a = newAccount();
        a.number = number;
        return a;
    }

    /** An attachment another user uploaded for the recipient, as POST /attachment keeps it; returns its RID. */
    public synchronized String upload(String owner, String type, String recipient, byte[] data) {
        String rid = String.valueOf(100000 + ++seq);
        attachments.put(rid, new Attachment(owner, type, split(recipient), data, null));
        return rid;
    }

    /** A group member's new picture for the group (the app has no upload of its own for it). */
    public synchronized void groupAvatar(long id, byte[] image) { groups.get((int) id).avatar = image; }

    /** The only way money reaches an account: the store answers unpaid. */
    public synchronized void topUp(String login, double amount) { accounts.get(login).balance += amount; }

    /** The SIP stand-in reports each 1:1 MESSAGE it carries; ID/CONF/READ tags feed the message history. */
    public synchronized void sipMessage(String from, String to, String body) {
        Matcher m = Pattern.compile("~\\[(ID|CONF|READ):([^\\]]+)\\]").matcher(body);
        while (m.find()) {
            JSONObject h = history.get(m.group(2));
            if (m.group(1).equals("ID")) {
                history.put(m.group(2), obj("from", from, "to", to, "st", iso(now())));
            } else if (h != null && from.equals(h.optString("to"))) {
                put(h, m.group(1).equals("CONF") ? "cf" : "rd", iso(now()));
            }
        }
    }

    // ---- HTTP

    private void exchange(HttpExchange x) throws IOException {
        Raw out;
        try {
            java.util.concurrent.CountDownLatch gate = uploadGate;
            if (gate != null && x.getRequestURI().getPath().equals("/attachment")) gate.await();
            Req q = new Req(x);
            synchronized (this) {
                out = reply(route(q));
            }
        } catch (Fail e) {
            out = new Raw(e.status, "text/plain", new byte[0]);
        } catch (Exception e) {
            out = new Raw(500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
        x.getResponseHeaders().set("Content-Type", out.type);
        x.sendResponseHeaders(out.status, out.data.length == 0 ? -1 : out.data.length);
        if (out.data.length > 0) x.getResponseBody().write(out.data);
        x.close();
    }

    private static Raw reply(Object o) {
        if (o instanceof Raw) return (Raw) o;
        if (o instanceof Integer) return new Raw((Integer) o, "text/plain", new byte[0]);
        String type = o instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8";
        return new Raw(200, type, o.toString().getBytes(UTF_8));
    }

    private Object route(Req q) throws Exception {
        if (q.path.startsWith("/attachment")) return attachment(q);
        if (q.path.equals("/maps/api/staticmap")) return staticMap(q);
        switch (q.path) {
            case "/register.ashx": return register(q, null);
            case "/spn.ashx": return register(q, basicUser(q));
            case "/ds.ashx": return deliveryStatus(q.p("udid"));
            case "/authorize.ashx": return authorize(q);
            case "/aa.ashx": return activate(q.p("ac"));
            case "/nc.ashx": return noCode(q);
            case "/remove.ashx": return remove(formUser(q));
            case "/profile.ashx": return profile(q);
            case "/pd.ashx": return profileDetails(q);
            case "/un.ashx": return username(q);
            case "/scp.ashx": return password(q);
            case "/avatar.ashx": return avatar(q);
            case "/search.ashx": return search(q);
            case "/contacts.ashx": return contacts(q);
            case "/presence": return presence(q);
            case "/history": return messageHistory(q);
            case "/balancing.ashx": return servers();
            case "/pn.ashx": return pushToken(q);
            case "/hello.ashx": return obj("mv", minVersion, "cv", currentVersion, "rn", updateNote);
            case "/reco.ashx": return recommend(q);
            case "/store.ashx": return referral(q);
            case "/balance.ashx": return balance(formUser(q));
            case "/rates.ashx": return rates(q);
            case "/pl.ashx": return plans(q);
            case "/did.ashx": return dids(q);
            case "/vm.ashx": return voicemail(q);
            case "/voicemail/greeting": return greeting(q);
            case "/gch.ashx": return groupChat(q);
            case "/download.ashx": return download(q);
            case "/osand/android.start": return paymentStart();
            case "/osand/android.finalize": return paymentFinalize(q);
            case "/osand/Amazon.finalize": return obj("status", "1", "message", "payment not received");
            case "/osand/wsOnlineShop.asmx": return shop(q);
            case "/vup/topup": return topUpPage(q);
            case "/bonus": return bonusPage();
            default: return 404;
        }
    }

    // ---- accounts

    private Object register(Req q, Account changing) {
        String code = String.valueOf(q.p("code")), pn = q.p("pn"), udid = q.p("udid");
        if (code.equals("-3")) return signUpById(q.p("un"), q.p("up"), q.p("em"));
        if (pn == null || !pn.matches("\\d{6,15}") || udid == null) return "436";
        Account owner = byNumber(pn);
        if (code.startsWith("-")) {
            // -4 logs in by number (427: no account); a sign-up of a number with an account logs in to
            // it once the code is proven; a change to another account's number is refused (441)
            boolean login = code.equals("-4");
            if (login ? owner == null : changing != null && owner != null && owner != changing) return login ? "427" : "441";
            String sent = String.valueOf(1000 + random.nextInt(9000));
            pending.put(pn, new Pending(udid, q.p("cn"), sent, changing != null ? changing.login : owner == null ? null : owner.login, changing != null));
            boolean call = code.equals("-2");
            send(call ? "call" : "sms", "Ocy", pn, "Your Ocy activation code is " + sent); return call ? "202" : "201";
        }
        Pending pd = pending.get(pn);
        if (pd == null || !pd.udid.equals(udid) || pd.change != (changing != null) || changing != null && !changing.login.equals(pd.login)) {
            return "436";
        }
        if (!pd.code.equals(code)) {
            if (++pd.tries >= 5) {
                pending.remove(pn); return "405";
            }
            return "412";
        }
        pending.remove(pn);
        Account a = pd.login == null ? newAccount() : accounts.get(pd.login);
        a.number = pn;
        a.countryIso = String.valueOf(pd.iso);
        a.udid = udid;
        if (changing != null) return "200";
        a.password = String.valueOf(q.p("p"));
        return a.login;
    }

    private Object signUpById(String un, String up, String em) {
        if (un == null || !un.matches(NAME) || up == null || up.isEmpty()) return "400";
        if (em == null || !em.matches(MAIL)) return "410";
        if (byName(un) != null) return "408";
        for (Account o : accounts.values()) if (em.equalsIgnoreCase(o.profile.optString("em"))) return "409";
        Account a = newAccount();
        a.username = un;
        a.idPassword = up;
        a.active = false;
        a.activation = token(16);
        put(a.profile, "em", em);
        send("mail", "Ocy", em, "Activate your account: https://webapi.example/activate?code=" + a.activation);
        return "201";
    }

    private Object deliveryStatus(String udid) {
        for (Pending pd : pending.values()) if (pd.udid.equals(udid)) return obj("s", "sent", "c", "1");
        for (Account a : accounts.values()) if (a.udid.equals(udid)) return obj("s", "registered", "c", "3");
        return obj("s", "unknown", "c", "0");
    }

    private Object authorize(Req q) {
        Account a = byName(q.p("un"));
        if (a == null) return "400";
        if (!a.idPassword.equals(q.p("up"))) return "406";
        return a.active ? obj("l", a.login, "p", a.password) : "445";
    }

    private Object activate(String code) {
        for (Account a : accounts.values()) {
            if (code != null && code.equals(a.activation)) {
                a.active = true; a.activation = null; return "200";
            }
        }
        return "410";
    }

    private Object noCode(Req q) {
        String em = q.p("em");
        if (em == null || !em.matches(MAIL)) return "408";
        send("mail", "Ocy", em, "We received your report that no code reached device " + q.p("udid") + " (" + q.p("d") + ").");
        return "200";
    }

    private Object remove(Account a) {
        accounts.remove(a.login);
        pending.values().removeIf(pd -> a.login.equals(pd.login));
        return "200";
    }

    // ---- profile

    private Object profile(Req q) {
        Account me = formUser(q), a = q.p("cl") == null ? me : accounts.get(q.p("cl"));
        if (a == null) return 404;
        JSONObject o = put(json(a.profile.toString()), "pn", a.number, "un", a.username);
        return URLEncoder.encode(o.toString(), UTF_8);
    }

    private Object profileDetails(Req q) {
        Account a = formUser(q);
        String em = q.p("em");
        if (em != null && !em.equals("NULL")) {
            if (!em.matches(MAIL)) return "410";
            for (Account o : accounts.values()) if (o != a && em.equalsIgnoreCase(o.profile.optString("em"))) return "409";
            if (q.p("fn") == null) send("mail", "Ocy", em, "Please confirm this e-mail address.");
        }
        for (String k : PROFILE) {
            String v = q.p(k);
            if (v != null) {
                v = v.equals("NULL") ? "" : v;
                put(a.profile, k, k.equals("tz") || k.equals("sp") ? (Object) (v.matches("-?\\d+") ? Integer.parseInt(v) : 0) : v);
            }
        }
        return "200";
    }

    private Object username(Req q) {
        Account a = formUser(q), o = byName(q.p("un"));
        if (q.p("un") == null || !q.p("un").matches(NAME)) return "400";
        if (o != null && o != a) return "408";
        a.username = q.p("un");
        return "200";
    }

    private Object password(Req q) {
        Account a = basicUser(q);
        String op = q.p("op"), np = q.p("np");
        if (np == null) return a.idPassword.isEmpty() ? "438" : "437";
        if (op == null ? !a.idPassword.isEmpty() : !op.equals(a.idPassword)) return "439";
        if (np.isEmpty() || np.equals(op)) return np.isEmpty() ? "400" : "440";
        a.idPassword = np;
        return "200";
    }

    private Object avatar(Req q) {
        Account a = formUser(q), o = accounts.get(String.valueOf(q.p("av")));
        switch (String.valueOf(q.p("a"))) {
            case "add":
                if (q.files.get("datafile") == null) return "400";
                a.avatar = q.files.get("datafile"); a.avatarTime = now(); return iso(a.avatarTime);
            case "del":
                a.avatar = null; a.avatarTime = now(); return iso(a.avatarTime);
            case "get":
                return o == null || o.avatar == null ? 404 : new Raw(200, "image/jpeg", image(o.avatar, q));
            case "check":
                if (q.p("av") != null) return o == null ? 404 : avatarInfo(o);
                long since = parse("yyyy-MM-dd'T'HH:mm:ss", q.p("ts")); JSONArray r = new JSONArray();
                for (Account b : buddies(a)) if (b.avatarTime > since) r.put(avatarInfo(b));
                return r;
            default:
                return "400";
        }
    }

    private static JSONObject avatarInfo(Account a) {
        return obj("l", a.login, "fe", a.avatar != null ? "1" : "0", "ts", iso(a.avatarTime));
    }

    private Object search(Req q) {
        JSONArray r = new JSONArray();
        String em = q.p("em"), pn = q.p("pn"), un = q.p("un"), text = String.valueOf(q.p("q")).toLowerCase(Locale.US);
        for (Account a : accounts.values()) {
            JSONObject p = a.profile; String name = (p.optString("fn") + " " + p.optString("ln")).toLowerCase(Locale.US);
            boolean hit = em != null ? em.equalsIgnoreCase(p.optString("em")) : pn != null ? digits(pn).equals(a.number)
                    : un != null ? un.equalsIgnoreCase(a.username)
                    : text.length() >= 3 && (a.username.toLowerCase(Locale.US).contains(text) || name.contains(text));
            if (hit && a.active) {
                r.put(obj("l", a.login, "fn", p.optString("fn"), "ln", p.optString("ln"), "em", p.optString("em"), "un", a.username,
                        "os", "and", "pn", a.number, "co", p.optString("co"), "ci", p.optString("ci"), "ts", iso(a.avatarTime),
                        "fe", a.avatar != null ? "1" : "0"));
            }
        }
        return r;
    }

    // ---- contacts, presence, servers

    private Object contacts(Req q) {
        Account a = formUser(q);
        String method = q.p("method"), cl = q.p("cl");
        if (method != null) {
            JSONArray ps = arr(q.p("params") == null ? "[]" : q.p("params"));
            for (int i = 0; i < ps.length(); i++) {
                if (method.equals("setBlock")) {
                    a.blocked.add(ps.optString(i));
                } else if (method.equals("delBlock")) {
                    a.blocked.remove(ps.optString(i));
                }
            }
            return method.equals("getBlock") ? new JSONArray(a.blocked) : "200";
        }
        switch (String.valueOf(q.p("sm"))) {
            case "check":
                String found = syncJobs.remove(cl); return found == null ? "453" : found;
            case "remove":
                JSONArray ids = arr(cl);
                for (int i = 0; i < ids.length(); i++) a.contacts.remove(ids.optLong(i));
                return "200";
            case "full":
                a.contacts.clear();
                // fall through: a full list is stored like an update of everything
            case "update":
                JSONArray list = arr(cl); List<JSONObject> sent = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    sent.add(list.optJSONObject(i));
                    a.contacts.put(list.optJSONObject(i).optLong("id"), list.optJSONObject(i));
                }
                String job = "job" + (++seq); syncJobs.put(job, matchesReply(sent)); return job;
            default:
                return "400";
        }
    }

    /** The app accounts behind the numbers and user names of uploaded address-book contacts. */
    private String matchesReply(Collection<JSONObject> list) {
        JSONArray phones = new JSONArray(), users = new JSONArray();
        for (JSONObject c : list) {
            for (Map.Entry<String, Account> m : matches(c).entrySet()) {
                boolean user = m.getKey().startsWith("u:");
                (user ? users : phones).put(obj("id", c.optLong("id"), user ? "u" : "n", user ? m.getKey().substring(2) : m.getKey(),
                        "l", m.getValue().login, "os", "and"));
            }
        }
        return phones.length() + users.length() == 0 ? "{}" : obj("add", obj("phones", phones, "users", users)).toString();
    }

    private Map<String, Account> matches(JSONObject contact) {
        Map<String, Account> r = new LinkedHashMap<>();
        JSONArray n = contact.optJSONArray("numbers"), u = contact.optJSONArray("users");
        for (int i = 0; n != null && i < n.length(); i++) {
            String v = n.optJSONObject(i).optString("number"); Account a = byNumber(digits(v));
            if (a != null) r.put(v, a);
        }
        for (int i = 0; u != null && i < u.length(); i++) {
            String v = u.optJSONObject(i).optString("name");
            Account a = accounts.containsKey(v) ? accounts.get(v) : byName(v);
            if (a != null) r.put("u:" + v, a);
        }
        return r;
    }

    /** The account itself and the accounts found in its address book. */
    private List<Account> buddies(Account a) {
        Set<Account> r = new LinkedHashSet<>(Collections.singleton(a));
        for (JSONObject c : a.contacts.values()) r.addAll(matches(c).values());
        return new ArrayList<>(r);
    }

    private Object presence(Req q) {
        Account a = basicUser(q), o;
        JSONObject pm = json(q.p("pm") == null ? "{}" : q.p("pm"));
        switch (String.valueOf(q.p("m"))) {
            case "setLastActive":
                a.lastActive = now(); return "200";
            case "setTextStatus":
                a.statusText = pm.optString("ts"); a.statusTime = now(); return "200";
            case "getLastActive":
                o = accounts.get(pm.optString("l"));
                return o == null ? 404 : obj("s", now() - o.lastActive < 120000 ? "online" : "offline", "ls", o.lastActive == 0 ? "" : iso(o.lastActive));
            case "getBuddyStatus":
                long changed = 0; JSONArray r = new JSONArray();
                for (Account b : buddies(a)) {
                    changed = Math.max(changed, Math.max(b.avatarTime, b.statusTime));
                    r.put(obj("id", b.id, "l", b.login, "av", b.avatar != null ? "1" : "0", "avdt", b.avatarTime == 0 ? "" : iso(b.avatarTime),
                            "ts", b.statusText, "tsdt", b.statusTime == 0 ? "" : iso(b.statusTime)));
                }
                if (changed <= parse("EEE, dd MMM yyyy HH:mm:ss zzz", q.x.getRequestHeaders().getFirst("If-Modified-Since"))) return 304;
                q.x.getResponseHeaders().set("Last-Modified", fmt("EEE, dd MMM yyyy HH:mm:ss zzz").format(new Date(changed)));
                q.x.getResponseHeaders().set("Expires", fmt("EEE, dd MMM yyyy HH:mm:ss zzz").format(new Date(now() + 60000)));
                return r;
            default:
                return "400";
        }
    }

    private Object messageHistory(Req q) {
        Account a = basicUser(q);
        JSONObject pm = json(String.valueOf(q.p("pm"))), h = history.get(pm.optString("mid"));
        if (!"getMessageInfo".equals(q.p("cm")) || h == null
                || !Arrays.asList(h.optString("from"), h.optString("to")).containsAll(Arrays.asList(a.login, pm.optString("rs")))) {
            return 404;
        }
        return obj("st", h.optString("st"), "cf", h.optString("cf"), "rd", h.optString("rd"));
    }

    private Object servers() {
        JSONArray list = new JSONArray();
        for (String[] s : sipServers) list.put(obj("prefix", s[0], "dns", s[1]));
        JSONObject r = obj("servers", list);
        return turnServer == null ? r : put(r, "turn", turnServer);
    }

    private Object pushToken(Req q) {
        formUser(q).pushToken = q.p("dt") == null ? "" : q.p("dt");
        return "200";
    }

    private Object recommend(Req q) {
        referrals.add(basicUser(q).login + " recommends " + q.p);
        return "200";
    }

    private Object referral(Req q) {
        Account a = basicUser(q);
        String body = new String(q.body, UTF_8);
        JSONObject pm = json(body.contains("pm=") ? body.substring(body.indexOf("pm=") + 3) : "{}");
        String by = pm.optString("referralUserName");
        Account referrer = accounts.containsKey(by) ? accounts.get(by) : byName(by);
        if (referrer != null && referrer != a) referrals.add(a.login + " referred by " + referrer.login);
        return new JSONArray().put(referrer != null && referrer != a ? "200" : "404");
    }

    // ---- money: balance, rates, plans, numbers, payments

    private static Object balance(Account a) {
        return obj("bt", String.format(Locale.US, "$%.2f", a.balance), "bv", a.balance, "bc", "USD", "bn", a.bonuses);
    }

    private Object rates(Req q) {
        formUser(q);
        if (q.p("cc") != null) {
            JSONArray cr = new JSONArray(), sr = new JSONArray();
            for (String[] r : rows("rate")) {
                if (r[1].equalsIgnoreCase(q.p("cc"))) {
                    cr.put(obj("d", r[3], "r", r[4])); sr.put(obj("d", r[3], "r", r[5]));
                }
            }
            return obj("cr", cr, "sr", sr);
        }
        String n = digits(String.valueOf(q.p("n")).replaceFirst("^int", ""));
        String[] best = null;
        for (String[] r : rows("rate")) if (n.startsWith(r[2]) && (best == null || r[2].length() > best[2].length())) best = r;
        return best == null ? new JSONObject() : obj("cr", obj("d", best[3], "r", best[4]), "sr", obj("r", best[5]));
    }

    private Object plans(Req q) {
        Account a = basicUser(q);
        String m = String.valueOf(q.p("m"));
        int id = json(q.p("pm") == null ? "{}" : q.p("pm")).optInt("id");
        if (m.equals("getPlans")) {
            JSONArray r = new JSONArray();
            for (String[] p : rows("plan")) {
                long[] s = a.plans.get(Integer.parseInt(p[1]));
                r.put(obj("n", p[2], "ds", p[3], "id", Integer.parseInt(p[1]), "pr", s != null && s[2] == 1, "pn", Integer.parseInt(p[4]),
                        "pc", Double.parseDouble(p[5]), "sc", Double.parseDouble(p[6]), "a", s != null && s[0] > now(),
                        "av", s == null || s[2] == 0, "ex", s == null ? "" : iso(s[0]), "dl", Integer.parseInt(p[7])));
            }
            return r;
        }
        String[] p = row("plan", id);
        if (p == null) return "500";
        long[] s = a.plans.get(id);
        boolean running = s != null && s[0] > now();
        switch (m) {
            case "getPlan":
                JSONArray tp = new JSONArray();
                for (String f : p[8].split("\\|")) tp.put(obj("n", f, "as", running ? s[1] : Long.parseLong(p[5]) * 60, "ut", "ss", "ft", "mm"));
                return obj("tp", tp);
            case "buyPlan":
                if (a.balance < Double.parseDouble(p[6])) return "442";
                a.balance -= Double.parseDouble(p[6]);
                s = new long[]{(running ? s[0] : now()) + Long.parseLong(p[7]) * 86400000L, (running ? s[1] : 0) + Long.parseLong(p[5]) * 60, 1};
                a.plans.put(id, s); return obj("id", id, "av", false, "ex", iso(s[0]));
            case "cancelPlan":
                if (s == null) return "500";
                s[2] = 0; return obj("id", id, "av", true, "ex", iso(s[0]));
            default:
                return "400";
        }
    }

    private Object dids(Req q) {
        Account a = basicUser(q);
        JSONObject pm = json(q.p("pm") == null ? "{}" : q.p("pm"));
        JSONArray r = new JSONArray();
        switch (String.valueOf(q.p("dm"))) {
            case "getDids":
                return new JSONArray(a.dids);
            case "getCountries":
                for (String[] d : rows("did")) {
                    r.put(obj("id", Integer.parseInt(d[1]), "cc", d[2], "co", d[2], "pd", Integer.parseInt(d[4]), "pn", Integer.parseInt(d[5]),
                            "pc", Double.parseDouble(d[6]), "sc", Double.parseDouble(d[7])));
                }
                return r;
            case "getAreas":
                for (String[] d : rows("area")) {
                    if (d[1].equals(pm.optString("id"))) {
                        r.put(obj("an", d[2], "ac", Integer.parseInt(d[3]), "la", Integer.parseInt(d[4]), "vg", Integer.parseInt(d[5])));
                    }
                }
                return r;
            case "buyDid":
                String[] d = row("did", pm.optInt("id"));
                if (d == null) return "500";
                double cost = Double.parseDouble(d[7]) + Double.parseDouble(d[6]) * Integer.parseInt(d[5]);
                if (a.balance < cost) return "442";
                a.balance -= cost;
                JSONObject number = obj("co", d[2], "pn", String.format("%s%s%06d", d[8], pm.optString("ac"), ++seq),
                        "ts", iso(now() + Integer.parseInt(d[5]) * 30 * 86400000L), "ds", "a");
                a.dids.add(number); return number;
            case "cancelDid":
                for (JSONObject n : new ArrayList<>(a.dids)) {
                    if (n.optString("pn").equals(pm.optString("pn"))) {
                        if (pm.optBoolean("cn")) {
                            a.dids.remove(n);
                        } else {
                            put(n, "ds", "c");
                        }
                    }
                }
                return "200";
            default:
                return "400";
        }
    }

    private Object paymentStart() {
        // the app reads the nonce as its numeric transaction id (PurchaseTask)
        String nonce = String.valueOf(1000000000L + random.nextInt(Integer.MAX_VALUE));
        nonces.add(nonce);
        return obj("status", "0", "nonce", nonce);
    }

    /** No purchase can be verified here (the billing stand-in answers unpaid), so none is credited. */
    private Object paymentFinalize(Req q) {
        JSONObject purchase = json(json(new String(q.body, UTF_8)).optString("plainData", "{}"));
        boolean known = nonces.contains(purchase.optString("developerPayload"));
        return new JSONArray().put(obj("status", "1", "notificationId", purchase.optString("purchaseToken"), "orderId", purchase.optString("orderId"),
                "message", known ? "payment not received" : "unknown transaction").toString());
    }

    private Object shop(Req q) {
        if (!new String(q.body, UTF_8).contains("GetAutoChargeAmounts")) return 400;
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><GetAutoChargeAmountsResponse xmlns=\"http://www.vendor.example/\"><GetAutoChargeAmountsResult>");
        for (String[] c : rows("charge")) {
            b.append("<AutoChargeAmount><Amount>").append(c[1]).append("</Amount><Description>").append(c[2]).append("</Description></AutoChargeAmount>");
        }
        b.append("</GetAutoChargeAmountsResult></GetAutoChargeAmountsResponse></soap:Body></soap:Envelope>");
        return new Raw(200, "text/xml; charset=utf-8", b.toString().getBytes(UTF_8));
    }

    private Object topUpPage(Req q) {
        String html = "<html><body lang=\"" + String.valueOf(q.p("l")).replaceAll("[^A-Za-z_-]", "") + "\"><h1>Top up</h1>"
                + "<p>No payment method is available.</p><a href=\"#exit\">Close</a></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    /** The "get more" page: the session account's bonuses. */
    private Object bonusPage() {
        if (session == null) return 401;
        StringBuilder html = new StringBuilder("<html><body><h1>Get more</h1><ul>");
        for (int i = 0; i < session.bonuses.length(); i++) {
            JSONObject b = session.bonuses.optJSONObject(i);
            html.append("<li>").append(b.optString("btp")).append(": ").append(b.optInt("min")).append(" min</li>");
        }
        html.append("</ul></body></html>");
        return new Raw(200, "text/html; charset=utf-8", html.toString().getBytes(UTF_8));
    }

    // ---- voicemail

    private Object voicemail(Req q) {
        Account a = formUser(q);
        String vm = q.p("vm"), em = q.p("em");
        if (vm == null) return obj("vm", a.vm, "em", a.vmEmail.isEmpty() ? "NULL" : a.vmEmail);
        if (!vm.matches("0|-1") || em != null && !em.equals("NULL") && !em.matches(MAIL)) return "400";
        a.vm = vm;
        a.vmEmail = em == null || em.equals("NULL") ? "" : em;
        return "200";
    }

    private Object greeting(Req q) {
        Account a = basicUser(q);
        switch (q.method) {
            case "POST":
                if (q.files.get("datafile") == null) return "400";
                a.greeting = q.files.get("datafile"); return "200";
            case "DELETE":
                boolean had = a.greeting != null; a.greeting = null; return had ? 200 : 404;
            default:
                return a.greeting == null ? 404 : new Raw(200, "audio/wav", a.greeting);
        }
    }

    // ---- group chat

    private Object groupChat(Req q) {
        Account a = basicUser(q);
        String gm = String.valueOf(q.p("gm"));
        JSONObject pm = json(q.p("pm") == null ? "{}" : q.p("pm"));
        if (gm.equals("downloadAvatar")) {
            Group g = groups.get(pm.optInt("id"));
            return g == null || g.deleted || !g.members.containsKey(a.login) || g.avatar == null ? 404 : new Raw(200, "image/jpeg", g.avatar);
        }
        if (gm.equals("addGroup")) {
            Group g = new Group(++seq, a.login, pm.optString("gs")); groups.put(g.id, g);
            g.members.put(a.login, obj("l", a.login, "dn", pm.optString("dn"), "ts", iso(now()), "s", "j", "a", true));
            invite(g, a, pm.optJSONArray("gm")); return obj("id", g.id);
        }
        if (gm.equals("getCommonGroups")) {
            JSONArray r = new JSONArray();
            for (Group g : groups.values()) {
                if (!g.deleted && joined(g, a.login) && joined(g, pm.optString("l"))) {
                    r.put(obj("id", g.id, "gs", g.subject, "gm", new JSONArray(g.members.values()), "ts", iso(g.created),
                            "ae", g.owner, "at", g.members.get(a.login).optString("ts")));
                }
            }
            return r;
        }
        Group g = groups.get(pm.optInt("id"));
        JSONObject me = g == null || g.deleted ? null : g.members.get(a.login);
        if (me == null) return "444";
        boolean admin = me.optBoolean("a");
        List<String> who = logins(pm);
        JSONObject msg = pm.optInt("mid") > 0 && pm.optInt("mid") <= g.messages.size() ? g.messages.get(pm.optInt("mid") - 1) : null;
        switch (gm) {
            case "getGroup":
                return obj("gs", g.subject, "go", g.owner, "ts", iso(g.created), "gm", new JSONArray(g.members.values()));
            case "joinGroup":
            case "leaveGroup":
                boolean join = gm.equals("joinGroup");
                put(me, "s", join ? "j" : "l", "dn", pm.optString("dn", me.optString("dn")), "a", join && admin);
                tell(g, a.login, join ? "JG" : "LG", 0, Collections.singletonList(a.login), ""); return "200";
            case "addMember":
                if (!admin) return "403";
                put(me, "dn", pm.optString("dn", me.optString("dn")));
                return invite(g, a, pm.optJSONArray("gm"));
            case "delMember":
            case "addAdmin":
            case "delAdmin":
                if (!admin) return "403";
                for (String l : who) {
                    if (g.members.containsKey(l)) {
                        put(g.members.get(l), gm.equals("delMember") ? "s" : "a", gm.equals("delMember") ? "d" : (Object) gm.equals("addAdmin"));
                    }
                }
                if (gm.equals("delMember")) tell(g, a.login, "DM", 0, who, "");
                return "200";
            case "setGroupSubject":
                if (!admin) return "403";
                g.subject = pm.optString("gs"); tell(g, a.login, "EG", 0, Collections.<String>emptyList(), g.subject);
                return "200";
            case "delGroup":
                if (!a.login.equals(g.owner)) return "403";
                tell(g, a.login, "DG", 0, Collections.<String>emptyList(), ""); g.deleted = true; return "200";
            case "sendMessage":
                if (!joined(g, a.login)) return "403";
                g.messages.add(obj("from", a.login, "mb", pm.optString("mb"), "cf", new JSONObject(), "rd", new JSONObject()));
                tell(g, a.login, "MG", g.messages.size(), Collections.<String>emptyList(), pm.optString("mb"));
                return obj("mid", g.messages.size());
            case "confMessage":
            case "readMessage":
                if (msg == null) return "444";
                put(msg.optJSONObject(gm.equals("confMessage") ? "cf" : "rd"), a.login, iso(now()));
                send("sip", a.login, msg.optString("from"), String.format("~[GC M:'%s' GID:%d MID:%d]", gm.equals("confMessage") ? "CM" : "RM", g.id, pm.optInt("mid")));
                return "200";
            case "getMessageInfo":
                if (msg == null) return "444";
                JSONArray r = new JSONArray();
                for (String l : g.members.keySet()) {
                    if (!l.equals(msg.optString("from"))) {
                        r.put(obj("l", l, "cf", msg.optJSONObject("cf").optString(l), "rd", msg.optJSONObject("rd").optString(l)));
                    }
                }
                return r;
            default:
                return "400";
        }
    }

    /** Adds app users as waiting members, sends them the invitation and tells the others. */
    private Object invite(Group g, Account by, JSONArray list) {
        List<String> added = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i); String l = m.optString("l");
            if (accounts.containsKey(l) && !joined(g, l)) {
                g.members.put(l, obj("l", l, "dn", m.optString("dn"), "ts", iso(now()), "s", "w", "a", false)); added.add(l);
            }
        }
        for (String l : added) {
            send("sip", by.login, l, String.format("~[GC M:'NG' GID:%d MID:0 MB:['%s']]%s", g.id, String.join("','", added), g.subject));
        }
        List<String> others = new ArrayList<>(g.members.keySet());
        others.removeAll(added);
        if (!added.isEmpty()) tell(g, by.login, "NM", 0, added, "", others);
        return "200";
    }

    private void tell(Group g, String from, String type, int mid, List<String> mb, String text) {
        tell(g, from, type, mid, mb, text, g.members.keySet());
    }

    /** Sends a group notice over SIP to the present members among the given ones (a message to joined ones), the sender aside. */
    private void tell(Group g, String from, String type, int mid, List<String> mb, String text, Collection<String> to) {
        String body = String.format("~[GC M:'%s' GID:%d MID:%d%s]%s", type, g.id, mid, mb.isEmpty() ? "" : " MB:['" + String.join("','", mb) + "']", text);
        for (String l : to) {
            String s = g.members.containsKey(l) ? g.members.get(l).optString("s") : "";
            if (!l.equals(from) && (s.equals("j") || s.equals("w") && !type.equals("MG") || mb.contains(l))) send("sip", from, l, body);
        }
    }

    private static boolean joined(Group g, String login) {
        JSONObject m = g.members.get(login);
        return m != null && m.optString("s").equals("j");
    }

    private static List<String> logins(JSONObject pm) {
        List<String> r = new ArrayList<>();
        JSONArray gm = pm.optJSONArray("gm");
        for (int i = 0; gm != null && i < gm.length(); i++) r.add(gm.optJSONObject(i).optString("l"));
        if (pm.has("l")) r.add(pm.optString("l"));
        return r;
    }

    // ---- attachments

    private Object attachment(Req q) {
        Account a = basicUser(q);
        String[] seg = q.path.split("/");
        if (q.method.equals("POST") && seg.length == 2) {
            byte[] f = q.files.get("datafile");
            if (f == null) return "400";
            String rid = String.valueOf(100000 + ++seq);
            attachments.put(rid, new Attachment(a.login, q.types.get("datafile"), split(q.p("r")), f, q.files.get("thumbnail")));
            return rid;
        }
        Attachment t = attachments.get(seg[seg.length - 1]);
        if (t == null || !readable(t, a.login)) return 404;
        if (q.method.equals("PUT")) {
            t.to.addAll(split(q.p("r"))); return "200";
        }
        if (seg.length == 4) {
            byte[] thumb = t.thumb != null ? t.thumb : t.type.startsWith("image/") ? scale(t.data, 160, 160) : null;
            return thumb == null ? 404 : new Raw(200, "image/jpeg", thumb);
        }
        return new Raw(200, t.type, t.data);
    }

    private Object download(Req q) {
        Attachment t = attachments.get(String.valueOf(q.p("id")));
        return t == null || !readable(t, String.valueOf(q.p("l"))) ? 404 : new Raw(200, t.type, image(t.data, q));
    }

    /** The sender, a named recipient, or a member of a group named as recipient may read an attachment. */
    private boolean readable(Attachment t, String login) {
        if (t.owner.equals(login) || t.to.contains(login)) return true;
        for (String r : t.to) {
            Group g = r.matches("\\d{1,9}") ? groups.get(Integer.parseInt(r)) : null;
            if (g != null && g.members.containsKey(login)) return true;
        }
        return false;
    }

    private static Set<String> split(String recipients) {
        Set<String> r = new LinkedHashSet<>();
        for (String s : String.valueOf(recipients).split(";")) if (!s.trim().isEmpty() && !s.equals("null")) r.add(s.trim());
        return r;
    }

    // ---- helpers

    private Account user(String login, String password) {
        Account a = login == null ? null : accounts.get(login);
        if (a == null || !a.password.equals(password)) throw new Fail(401);
        return session = a;
    }

    private Account basicUser(Req q) {
        String[] c = q.basic();
        credentials.put("basic " + q.path, c);
        return user(c[0], c[1]);
    }

    private Account formUser(Req q) {
        credentials.put("form " + q.path, new String[]{q.p("l"), q.p("p")});
        return user(q.p("l"), q.p("p"));
    }

    private Account newAccount() {
        Account a = new Account(++seq, String.valueOf(7000000 + seq), token(13));
        accounts.put(a.login, a);
        return a;
    }

    private Account byNumber(String number) {
        for (Account a : accounts.values()) if (!a.number.isEmpty() && a.number.equals(number)) return a;
        return null;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) if (!a.username.isEmpty() && a.username.equalsIgnoreCase(name)) return a;
        return null;
    }

    private void send(String channel, String from, String to, String text) {
        String[] m = {channel, from, to, text};
        outbox.add(m);
        Consumer<String[]> c = onSend;
        if (c != null) c.accept(m);
    }

    private List<String[]> rows(String kind) {
        List<String[]> r = new ArrayList<>();
        for (String[] row : catalogue) if (row[0].equals(kind)) r.add(row);
        return r;
    }

    private String[] row(String kind, int id) {
        for (String[] r : rows(kind)) if (r[1].equals(String.valueOf(id))) return r;
        return null;
    }

    private String token(int length) {
        String abc = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(abc.charAt(random.nextInt(abc.length())));
        return b.toString();
    }

    private static String digits(String number) { return number.replaceAll("\\D", "").replaceFirst("^00", ""); }

    /** A plain map tile of the asked size times scale: land colour, the marker as a dot at the centre. */
    private static Raw staticMap(Req q) throws IOException {
        // Only size and scale are read, and neither is limited. Google's service also places the
        // map by centre, zoom and markers, and caps size and scale. Google answers 400 when size
        // is missing, while a missing or malformed size here fails in parseInt and comes back as
        // 500.
        String[] size = String.valueOf(q.p("size")).split("x");
        int k = q.p("scale") == null ? 1 : Integer.parseInt(q.p("scale")), w = Integer.parseInt(size[0]) * k, h = Integer.parseInt(size[1]) * k;
        BufferedImage map = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = map.createGraphics();
        g.setColor(new java.awt.Color(0xE8E4D8)); g.fillRect(0, 0, w, h);
        g.setColor(java.awt.Color.BLUE); g.fillOval(w / 2 - 8, h / 2 - 8, 16, 16); g.dispose();
        // Always PNG, ignoring the format parameter that Google's service honours.
        ByteArrayOutputStream out = new ByteArrayOutputStream(); ImageIO.write(map, "png", out);
        return new Raw(200, "image/png", out.toByteArray());
    }

    /** The image, scaled to fit w x h when the request asks for a size. */
    private static byte[] image(byte[] data, Req q) {
        String w = String.valueOf(q.p("w")), h = String.valueOf(q.p("h"));
        return w.matches("[1-9]\\d*") && h.matches("[1-9]\\d*") ? scale(data, Integer.parseInt(w), Integer.parseInt(h)) : data;
    }

    private static byte[] scale(byte[] data, int w, int h) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) return data;
            double k = Math.min(1.0, Math.min((double) w / src.getWidth(), (double) h / src.getHeight()));
            BufferedImage dst = new BufferedImage(Math.max(1, (int) (src.getWidth() * k)), Math.max(1, (int) (src.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics(); g.drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), null); g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream(); ImageIO.write(dst, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return data;
        }
    }

    static long now() { return System.currentTimeMillis() / 1000 * 1000; }

    private static SimpleDateFormat fmt(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    public static String iso(long time) { return fmt("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time)); }

    /** The time a date names, or Long.MIN_VALUE for none or one that does not parse. */
    private static long parse(String pattern, String date) {
        try {
            return fmt(pattern).parse(date).getTime();
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    static JSONObject obj(Object... kv) { return put(new JSONObject(), kv); }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new Fail(400);
        }
    }

    static JSONArray arr(String s) {
        try {
            return new JSONArray(String.valueOf(s));
        } catch (JSONException e) {
            throw new Fail(400);
        }
    }

    /** One request: its form or multipart fields, files and Basic credentials. */
    static final class Req {
        final HttpExchange x;
        final String method, path;
        final byte[] body;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> types = new HashMap<>();

        Req(HttpExchange x) throws IOException {
            this.x = x; method = x.getRequestMethod(); path = x.getRequestURI().getPath();
            body = x.getRequestBody().readAllBytes();
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/") && b.find()) {
                multipart(b.group(1));
            } else if (type.contains("x-www-form-urlencoded")) {
                form(new String(body, UTF_8));
            }
            if (x.getRequestURI().getRawQuery() != null) form(x.getRequestURI().getRawQuery());
        }

        String p(String key) { return p.get(key); }

        private void form(String s) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        private void multipart(String boundary) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int end = part.indexOf("\r\n\r\n"); Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(part);
                if (end < 0 || !n.find() || n.start() > end) continue;
                String head = part.substring(0, end), v = part.substring(end + 4);
                byte[] data = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
                Matcher t = Pattern.compile("Content-Type:\\s*([^\\s;]+)", Pattern.CASE_INSENSITIVE).matcher(head);
                if (head.contains("filename=")) {
                    files.put(n.group(1), data); types.put(n.group(1), t.find() ? t.group(1) : "application/octet-stream");
                } else {
                    p.put(n.group(1), new String(data, UTF_8));
                }
            }
        }

        String[] basic() {
            String h = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
            String s = h.startsWith("Basic ") ? new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF_8) : "";
            int i = s.indexOf(':');
            return i < 0 ? new String[2] : new String[]{s.substring(0, i), s.substring(i + 1)};
        }
    }
}
