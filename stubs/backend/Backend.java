// Stand-in for the app's own backend server (which can't be had): a JDK-only HTTP server on
// 127.0.0.1:8765. It checks HTTP Basic auth (drinkapp / d1nk-pass, the values of the app's strings
// temp10 / nono), keeps in memory what the app posts (per devicetoken / unionid) and computes each
// answer from that and from its data files in stubs/backend/data (found from the working directory):
// shop catalogue and its pictures, client IP, IP-to-city lookup, weather, drink and score posts,
// health centre figures, drink record upload/download, WeChat sign-in stand-in (/sns/*), score and
// rank list, skin test pages and result, product orders (never paid) and the user profile.
// Run by hand: java stubs/backend/Backend.java   (-Dbackend.log=true logs one line per request)
// Tests: Backend.ensureStarted() starts it in-process once per JVM (daemon threads).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every request goes through handle, which runs route while holding this object's lock, so one
 * request at a time reads and changes the in-memory maps. Those maps are loaded from the data
 * files when the object is built and are then changed by posts. Each route method returns a Reply
 * (JSON, HTML, plain text or PNG), and only handle writes it to the exchange.
 */
public class Backend {
    static final int PORT = 8765;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static final String USER = "drinkapp", PASS = "d1nk-pass";
    static final File DATA = new File("stubs/backend/data");
    static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    static final boolean LOG = Boolean.getBoolean("backend.log") || System.getenv("BACKEND_LOG") != null;
    static final String[] ORDER_FIELDS = {"partner", "seller_id", "out_trade_no", "subject", "body", "total_fee",
            "notify_url", "service", "payment_type", "_input_charset", "it_b_pay", "return_url"};

    private static boolean tried;
    private static HttpServer server;

    /** Starts the server in this JVM once (daemon threads); if the port is taken, one is assumed running. */
    public static synchronized void ensureStarted() {
        if (tried) return;
        tried = true;
        final Object[] res = new Object[1];
        // The server's dispatcher thread takes the daemon flag of the thread that starts it.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try { res[0] = start(); } catch (Exception e) { res[0] = e; }
            }
        });
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (res[0] instanceof BindException) return;
        if (res[0] instanceof Exception) throw new IllegalStateException("backend stand-in failed to start", (Exception) res[0]);
        server = (HttpServer) res[0];
    }

    public static void main(String[] args) throws Exception {
        start();
        System.err.println("Backend stand-in listening on " + BASE + " (data: " + DATA.getAbsolutePath() + ")");
    }

    static HttpServer start() throws IOException {
        final Backend b = new Backend();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        s.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { b.handle(ex); }
        });
        s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        s.start();
        return s;
    }

    // ---- data files and state ----
    final List<Map<String, String>> catalogue = table("catalogue.tsv"), ipTable = table("iplookup.tsv");
    final List<Map<String, String>> wechatUsers = table("wechat_users.tsv"), skinDims = table("skin_dims.tsv");
    final List<Map<String, String>> skinQuestions = table("skin_questions.tsv");
    final Map<String, Map<String, String>> weather = index(table("weather.tsv"), "cityname");
    final Map<String, Map<String, String>> skinTypes = index(table("skin_types.tsv"), "code");
    final Map<String, Map<String, String>> survey = index(table("survey.tsv"), "code");

    final Map<String, User> users = new LinkedHashMap<String, User>();                  // by unionid
    final Map<String, Map<String, String>> stats = new LinkedHashMap<String, Map<String, String>>(); // by devicetoken
    final Map<String, Map<String, Integer>> drinks = new HashMap<String, Map<String, Integer>>();  // device -> day -> ml
    final Map<String, List<String[]>> surveys = new HashMap<String, List<String[]>>();  // device -> {day, group, result}
    final Map<String, Set<String>> records = new HashMap<String, Set<String>>();        // unionid -> lines
    final Map<String, Map<String, String>> skinResults = new HashMap<String, Map<String, String>>();
    final Map<String, Map<String, String>> profiles = new HashMap<String, Map<String, String>>();
    final List<Order> orders = new ArrayList<Order>();
    final List<Map<String, String>> payNotices = new ArrayList<Map<String, String>>();
    final Map<String, Map<String, String>> tokens = new HashMap<String, Map<String, String>>(); // access_token -> WeChat user
    final Set<String> usedCodes = new HashSet<String>();

    static class User {
        String unionid, nickname, headimgurl, sex, device, os, platform;
        int diamond, star;
    }

    static class Order {
        String orderid, device, prodid, fee, gateway, orderinfo;
        boolean paid;
    }

    static class Reply {
        final int code;
        final String type;
        final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    Backend() throws IOException {
        for (Map<String, String> r : table("rank_seed.tsv")) {
            User u = user(r.get("unionid"));
            u.nickname = r.get("nickname");
            u.sex = r.get("sex");
            u.diamond = Integer.parseInt(r.get("diamond"));
            u.star = Integer.parseInt(r.get("star"));
        }
        String yesterday = LocalDate.now().minusDays(1).toString();
        for (Map<String, String> r : table("devices.tsv")) {
            String dev = r.get("devicetoken");
            Map<String, String> s = new LinkedHashMap<String, String>();
            for (String k : new String[]{"totaldays", "allconsumed", "maxconsumed", "averconsumed"}) s.put(k, r.get(k));
            stats.put(dev, s);
            addDrink(dev, yesterday, Integer.parseInt(r.get("yesterday_ml")));
            addSurvey(dev, yesterday, r.get("surveytype"), r.get("surveyresult"));
        }
    }

    // ---- request handling ----
    void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getRawPath();
            // Open: the app's web_url_* calls (IP lookup; Alipay's notify comes from the gateway), the WeChat
            // stand-in, pictures and the shop pages a browser opens. Everything else needs the credentials.
            boolean open = path.equals("/iplookup") || path.equals("/alipay_notify") || path.startsWith("/sns/")
                    || path.startsWith("/img/") || path.startsWith("/buy/");
            if (!open && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"drinkapp\"");
                r = json(401, obj("status", "error", "msg", "unauthorized"));
            } else {
                byte[] body = readAll(ex.getRequestBody());
                String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
                Map<String, String> f = ctype.startsWith("application/x-www-form-urlencoded")
                        ? parse(new String(body, UTF8)) : new HashMap<String, String>();
                String caller = ex.getRemoteAddress().getAddress().getHostAddress();
                synchronized (this) {
                    r = route(ex.getRequestMethod() + " " + path, q, f, body, ctype, caller);
                }
            }
        } catch (Exception e) {
            r = json(500, obj("status", "error", "msg", String.valueOf(e)));
        }
        if (LOG) System.err.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.code);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(r.body);
        os.close();
    }

    static boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) return false;
        try {
            return new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF8).equals(USER + ":" + PASS);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    Reply route(String call, Map<String, String> q, Map<String, String> f, byte[] body, String ctype, String caller)
            throws Exception {
        if (call.startsWith("GET /img/") && call.endsWith(".png")) return image(call.substring(9, call.length() - 4));
        if (call.startsWith("GET /buy/")) return buyPage(call.substring(9));
        switch (call) {
            case "GET /shopcenter/cupandwater": return cupAndWater();
            case "GET /appconfig": return json(200, obj("CLIENTIP", caller));
            case "GET /iplookup": return ipLookup(q.containsKey("ip") ? q.get("ip") : caller);
            case "GET /weather": return weather(q.get("cityname"));
            case "POST /addconsumedwater": return addConsumedWater(f);
            case "POST /updatescore": return updateScore(f);
            case "POST /updateconsumedwaterdata": return updateConsumedWaterData(f);
            case "POST /healthsurveyresult": return healthSurveyResult(f);
            case "GET /getHealthCenterData": return healthCenter(q.get("devicetoken"));
            case "POST /uploaddrinkrecord": return uploadDrinkRecord(body, ctype);
            case "GET /downloadallrecord": return downloadAllRecord(q.get("userid"));
            case "POST /wechat_userlogin": return wechatUserLogin(f);
            case "GET /getscore": return getScore(q.get("unionid"));
            case "GET /getranklist": return rankList(q.get("unionid"));
            case "GET /sns/oauth2/access_token": return accessToken(q.get("code"));
            case "GET /sns/userinfo": return userInfo(q.get("access_token"), q.get("openid"));
            case "GET /skintest_userresult": return skinResult(q.get("devicetoken"));
            case "GET /skintest": return skinTestPage(q.get("devicetoken"));
            case "POST /skintest_submit": return skinTestSubmit(f);
            case "GET /skinadvice": return skinAdvicePage(q.get("skintype"));
            case "POST /create_product_order": return createOrder(f);
            case "GET /restore_product_order": return restoreOrder(q.get("devicetoken"));
            case "POST /alipay_notify": return alipayNotify(f);
            case "POST /normaluserinfo": return normalUserInfo(f);
            default: return json(404, obj("status", "error", "msg", "not found: " + call));
        }
    }

    // ---- shop ----
    Reply cupAndWater() {
        List<Object> cups = new ArrayList<Object>(), waters = new ArrayList<Object>();
        for (Map<String, String> r : catalogue) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            for (String k : new String[]{"itemname", "itemprice", "itemhilight", "itemsubtitle"}) item.put(k, r.get(k));
            item.put("itempicurl_s", BASE + "/img/" + r.get("id") + "_s.png");
            item.put("itempicurl_l", BASE + "/img/" + r.get("id") + "_l.png");
            for (String k : new String[]{"itemdesc1", "itemdesc2", "itemdesc3"}) item.put(k, r.get(k));
            item.put("itembuyurl", BASE + "/buy/" + r.get("id"));
            ("cup".equals(r.get("section")) ? cups : waters).add(item);
        }
        return json(200, obj("cup", cups, "water", waters));
    }

    Reply buyPage(String id) {
        for (Map<String, String> r : catalogue) {
            if (r.get("id").equals(id)) {
                return html(200, r.get("itemname"), "<p>" + esc(r.get("itemsubtitle")) + "</p><p>￥" + esc(r.get("itemprice"))
                        + "</p><ul><li>" + esc(r.get("itemdesc1")) + "</li><li>" + esc(r.get("itemdesc2")) + "</li><li>"
                        + esc(r.get("itemdesc3")) + "</li></ul>");
            }
        }
        return html(404, "Not found", "<p>No such item: " + esc(id) + "</p>");
    }

    /** A solid PNG whose colour comes from the name; names ending in "_l" are large pictures. */
    static Reply image(String name) throws IOException {
        int h = name.hashCode();
        int rgb = ((64 + (h & 127)) << 16) | ((64 + (h >>> 7 & 127)) << 8) | (64 + (h >>> 14 & 127));
        boolean large = name.endsWith("_l");
        return new Reply(200, "image/png", png(large ? 320 : 120, large ? 240 : 120, rgb));
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(OutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(LATIN1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // ---- location and weather ----
    Reply ipLookup(String ip) {
        String city = null;
        int best = -1;
        for (Map<String, String> r : ipTable) {
            String p = r.get("prefix");
            if (p.equals("*") && best < 0) city = r.get("city");
            else if (ip.startsWith(p) && p.length() > best) { best = p.length(); city = r.get("city"); }
        }
        return json(200, obj("ip", ip, "city", city));
    }

    Reply weather(String city) {
        Map<String, String> w = city == null ? null : weather.get(city.trim());
        if (w == null) return json(404, obj("status", "error", "msg", "unknown city: " + city));
        return json(200, obj("cityname", w.get("cityname"), "temp", w.get("low") + "℃~" + w.get("high") + "℃",
                "weathertype", w.get("weathertype"), "nowtemp", w.get("now") + "℃", "sd", w.get("sd") + "%"));
    }

    // ---- drinking and health centre ----
    Reply addConsumedWater(Map<String, String> f) {
        Reply bad = missing(f, "devicetoken", "consumedwater");
        if (bad != null) return bad;
        addDrink(f.get("devicetoken"), LocalDate.now().toString(), (int) Float.parseFloat(f.get("consumedwater")));
        return ok();
    }

    void addDrink(String dev, String day, int ml) {
        Map<String, Integer> days = drinks.get(dev);
        if (days == null) drinks.put(dev, days = new HashMap<String, Integer>());
        days.put(day, (days.containsKey(day) ? days.get(day) : 0) + ml);
    }

    Reply updateScore(Map<String, String> f) {
        Reply bad = missing(f, "unionid", "diamond", "star");
        if (bad != null) return bad;
        User u = user(f.get("unionid"));
        u.diamond = Integer.parseInt(f.get("diamond"));
        u.star = Integer.parseInt(f.get("star"));
        return ok();
    }

    Reply updateConsumedWaterData(Map<String, String> f) {
        Reply bad = missing(f, "devicetoken");
        if (bad != null) return bad;
        Map<String, String> s = new LinkedHashMap<String, String>();
        for (String k : new String[]{"totaldays", "allconsumed", "maxconsumed", "averconsumed"}) s.put(k, f.get(k));
        stats.put(f.get("devicetoken"), s);
        return ok();
    }

    Reply healthSurveyResult(Map<String, String> f) {
        Reply bad = missing(f, "devicetoken", "surveytype", "surveyresult");
        if (bad != null) return bad;
        if (!survey.containsKey(f.get("surveytype")) || !survey.containsKey(f.get("surveyresult")))
            return json(400, obj("status", "error", "msg", "unknown survey code"));
        addSurvey(f.get("devicetoken"), LocalDate.now().toString(), f.get("surveytype"), f.get("surveyresult"));
        return ok();
    }

    void addSurvey(String dev, String day, String type, String result) {
        if (!surveys.containsKey(dev)) surveys.put(dev, new ArrayList<String[]>());
        surveys.get(dev).add(new String[]{day, survey.get(type).get("group"), result});
    }

    Reply healthCenter(String dev) {
        if (dev == null || dev.isEmpty()) return missing(new HashMap<String, String>(), "devicetoken");
        String yesterday = LocalDate.now().minusDays(1).toString();
        // Share of the other devices whose daily average this device beats.
        double mine = num(stats.get(dev), "averconsumed");
        int others = 0, beaten = 0;
        for (Map.Entry<String, Map<String, String>> e : stats.entrySet()) {
            if (e.getKey().equals(dev)) continue;
            others++;
            if (num(e.getValue(), "averconsumed") < mine) beaten++;
        }
        int total = 0;
        for (Map<String, Integer> days : drinks.values()) if (days.containsKey(yesterday)) total += days.get(yesterday);
        String[] last = lastOn(dev, yesterday);
        Map<String, Object> o = obj("yesterdayrank", percent(beaten, others),
                "yesterdayHealthTarget", last == null ? "-" : groupName(last[1]),
                "yesterdayHealthTargetResult", last == null ? "-" : survey.get(last[2]).get("name"),
                "yesterdaytotalconsumed", String.format("%.2f L", total / 1000f),
                "yesterdayhealthtargetpercent", improvedPercent("health", yesterday),
                "yesterdaywatertrementpercent", improvedPercent("treatment", yesterday));
        o.put("healthtargetdays", String.valueOf(days(dev, "health", null)));
        o.put("healthtargetexcellentdays", String.valueOf(days(dev, "health", "excellent")));
        o.put("watertrementdays", String.valueOf(days(dev, "treatment", null)));
        o.put("watertrementexcellentdays", String.valueOf(days(dev, "treatment", "excellent")));
        o.put("keepfittargetdays", String.valueOf(days(dev, "fitness", null)));
        return json(200, o);
    }

    String[] lastOn(String dev, String day) {
        String[] last = null;
        if (surveys.containsKey(dev)) for (String[] s : surveys.get(dev)) if (s[0].equals(day)) last = s;
        return last;
    }

    String groupName(String group) {
        for (Map<String, String> r : survey.values()) if (r.get("kind").equals("type") && r.get("group").equals(group)) return r.get("name");
        return group;
    }

    /** Of the devices whose last survey of the day was of this group, the share answering "improved". */
    String improvedPercent(String group, String day) {
        int n = 0, improved = 0;
        for (String dev : surveys.keySet()) {
            String[] s = lastOn(dev, day);
            if (s == null || !s[1].equals(group)) continue;
            n++;
            if ("improved".equals(survey.get(s[2]).get("group"))) improved++;
        }
        return percent(improved, n);
    }

    /** Distinct days on which the device answered a survey of the group (with the given result, if any). */
    int days(String dev, String group, String result) {
        Set<String> d = new HashSet<String>();
        if (surveys.containsKey(dev)) {
            for (String[] s : surveys.get(dev)) {
                if (s[1].equals(group) && (result == null || s[2].equals(result))) d.add(s[0]);
            }
        }
        return d.size();
    }

    static String percent(int part, int whole) {
        return (whole == 0 ? 0 : Math.round(part * 100f / whole)) + "%";
    }

    static double num(Map<String, String> m, String k) {
        try {
            return m == null ? 0 : Double.parseDouble(m.get(k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- drink records ----
    Reply uploadDrinkRecord(byte[] body, String ctype) {
        Map<String, String[]> parts = multipart(body, ctype);
        String[] file = parts.get("userfile");
        if (file == null) return json(400, obj("status", "error", "msg", "missing part userfile"));
        String unionid = file[0].split("___", -1)[0];
        if (unionid.isEmpty()) return json(400, obj("status", "error", "msg", "no unionid in file name"));
        if (!records.containsKey(unionid)) records.put(unionid, new LinkedHashSet<String>());
        int added = 0;
        for (String line : file[1].split("\r?\n")) if (!line.trim().isEmpty() && records.get(unionid).add(line.trim())) added++;
        return json(200, obj("status", "success", "added", added));
    }

    static Map<String, String[]> multipart(byte[] body, String ctype) {
        Map<String, String[]> parts = new HashMap<String, String[]>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!bm.find()) return parts;
        String s = new String(body, LATIN1);   // one char per byte, so the parts can be cut as text
        for (String p : s.split(Pattern.quote("--" + bm.group(1)))) {
            int h = p.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = p.substring(0, h), content = p.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher n = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"").matcher(head);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (n.find()) parts.put(n.group(1), new String[]{fn.find() ? fn.group(1) : "", new String(content.getBytes(LATIN1), UTF8)});
        }
        return parts;
    }

    Reply downloadAllRecord(String unionid) {
        StringBuilder sb = new StringBuilder();
        if (unionid != null && records.containsKey(unionid)) for (String l : records.get(unionid)) sb.append(l).append('\n');
        return new Reply(200, "text/plain; charset=utf-8", sb.toString().getBytes(UTF8));
    }

    // ---- users, scores, rank ----
    User user(String unionid) {
        User u = users.get(unionid);
        if (u == null) {
            u = new User();
            u.unionid = unionid;
            u.nickname = "-";
            u.headimgurl = BASE + "/img/avatar_" + unionid + ".png";
            users.put(unionid, u);
        }
        return u;
    }

    Reply wechatUserLogin(Map<String, String> f) {
        Reply bad = missing(f, "unionid", "nickname");
        if (bad != null) return bad;
        boolean known = users.containsKey(f.get("unionid"));
        User u = user(f.get("unionid"));
        u.nickname = f.get("nickname");
        if (f.containsKey("headimgurl") && !f.get("headimgurl").isEmpty()) u.headimgurl = f.get("headimgurl");
        u.sex = f.get("sex");
        u.device = f.get("device");
        u.os = f.get("os");
        u.platform = f.get("platform");
        if (!known) {   // a score already stored on the server stays; a new user brings the posted one
            u.diamond = (int) num(f, "diamond");
            u.star = (int) num(f, "star");
        }
        return ok();
    }

    Reply getScore(String unionid) {
        User u = unionid == null ? null : users.get(unionid);
        return json(200, obj("diamond", u == null ? 0 : u.diamond, "star", u == null ? 0 : u.star));
    }

    Reply rankList(String unionid) {
        List<User> ranked = new ArrayList<User>(users.values());
        Collections.sort(ranked, new Comparator<User>() {
            public int compare(User a, User b) {
                if (a.diamond != b.diamond) return b.diamond - a.diamond;
                if (a.star != b.star) return b.star - a.star;
                return a.unionid.compareTo(b.unionid);
            }
        });
        String self = "-";
        for (int i = 0; i < ranked.size(); i++) if (ranked.get(i).unionid.equals(unionid)) self = String.valueOf(i + 1);
        Map<String, Object> o = obj("self_rank", self, "totaluser", String.valueOf(ranked.size()));
        for (int i = 0; i < 10; i++) {
            User u = i < ranked.size() ? ranked.get(i) : null;
            o.put("nickname" + i, u == null ? "-" : u.nickname);
            o.put("headimageurl" + i, u == null ? BASE + "/img/avatar_empty.png" : u.headimgurl);
            o.put("diamond" + i, String.valueOf(u == null ? 0 : u.diamond));
            o.put("star" + i, String.valueOf(u == null ? 0 : u.star));
        }
        return json(200, o);
    }

    // ---- WeChat sign-in stand-in ----
    Reply accessToken(String code) {
        if (code == null || code.isEmpty()) return json(200, obj("errcode", 40029, "errmsg", "invalid code"));
        if (!usedCodes.add(code)) return json(200, obj("errcode", 40163, "errmsg", "code been used"));
        Map<String, String> wx = wechatUsers.get(Math.abs(code.hashCode() % wechatUsers.size()));
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens stay valid until the process ends, because expires_in is reported but never
        // checked. In WeChat, a token lapses after that many seconds.
        tokens.put(token, wx);
        return json(200, obj("access_token", token, "expires_in", 7200, "openid", wx.get("openid"), "scope", "snsapi_userinfo",
                "unionid", wx.get("unionid")));
    }

    /**
     * WeChat's userinfo reply also carries province, city, country and privilege. This stub
     * returns only these five fields, and its picture URL points at this server.
     */
    Reply userInfo(String token, String openid) {
        Map<String, String> wx = token == null ? null : tokens.get(token);
        if (wx == null || !wx.get("openid").equals(openid)) return json(200, obj("errcode", 40001, "errmsg", "invalid credential"));
        return json(200, obj("openid", openid, "nickname", wx.get("nickname"), "sex", Integer.parseInt(wx.get("sex")),
                "headimgurl", BASE + "/img/avatar_" + wx.get("unionid") + ".png", "unionid", wx.get("unionid")));
    }

    // ---- skin test ----
    Reply skinResult(String dev) {
        Map<String, String> r = dev == null ? null : skinResults.get(dev);
        if (r != null) return json(200, new LinkedHashMap<String, Object>(r));
        Map<String, Object> none = obj("skintypename", "-", "skintype", "-", "totaltypename", "-", "skintypestar", "0",
                "skintypedesc", "-", "skintypeadvice", "-", "totalscore", "0");
        for (Map<String, String> d : skinDims) none.put(d.get("field"), "-");
        return json(200, none);
    }

    Reply skinTestPage(String dev) {
        if (dev == null || dev.isEmpty()) return html(400, "Skin test", "<p>devicetoken missing</p>");
        StringBuilder sb = new StringBuilder("<form method=\"post\" action=\"/skintest_submit\">"
                + "<input type=\"hidden\" name=\"devicetoken\" value=\"" + esc(dev) + "\">");
        int n = 0;
        for (Map<String, String> d : skinDims) {
            sb.append("<h3>").append(esc(d.get("title"))).append("</h3>");
            for (Map<String, String> q : skinQuestions) {
                if (!q.get("dim").equals(d.get("high"))) continue;
                n++;
                sb.append("<p>").append(n).append(". ").append(esc(q.get("question"))).append("<br>");
                for (int a = 1; a <= 3; a++) {
                    sb.append("<label><input type=\"radio\" name=\"q").append(n).append("\" value=\"").append(a)
                            .append("\"").append(a == 1 ? " required" : "").append("> ").append(esc(q.get("a" + a))).append("</label> ");
                }
                sb.append("</p>");
            }
        }
        return html(200, "肤质测试", sb.append("<button type=\"submit\">提交</button></form>").toString());
    }

    Reply skinTestSubmit(Map<String, String> f) {
        String dev = f.get("devicetoken");
        if (dev == null || dev.isEmpty()) return html(400, "Skin test", "<p>devicetoken missing</p>");
        StringBuilder code = new StringBuilder();
        Map<String, String> names = new LinkedHashMap<String, String>();
        int n = 0, sum = 0;
        for (Map<String, String> d : skinDims) {   // questions are numbered in the page's order: by dimension
            int score = 0, count = 0;
            for (Map<String, String> q : skinQuestions) {
                if (!q.get("dim").equals(d.get("high"))) continue;
                n++;
                String a = f.get("q" + n);
                if (a == null || !a.matches("[123]")) return html(400, "Skin test", "<p>Please answer question " + n + ".</p>");
                score += Integer.parseInt(a);
                count++;
            }
            boolean high = score > 2 * count;   // above the middle answer on average
            code.append(d.get(high ? "high" : "low"));
            names.put(d.get("field"), d.get(high ? "highname" : "lowname"));
            sum += 3 * count - score;
        }
        Map<String, String> t = skinTypes.get(code.toString());
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("skintypename", t.get("name"));
        r.put("skintype", t.get("code"));
        r.put("totaltypename", t.get("comment"));
        r.put("skintypestar", t.get("stars"));
        r.put("skintypedesc", t.get("desc"));
        r.put("skintypeadvice", t.get("advice"));
        r.put("totalscore", String.valueOf(Math.round(sum * 100f / (2 * n))));   // 100 = every answer the mildest
        r.putAll(names);
        skinResults.put(dev, r);
        return html(200, "测试完成", "<p>你的肤质：" + esc(t.get("name")) + " (" + t.get("code") + ")</p><p>"
                + esc(t.get("desc")) + "</p><p><a href=\"/skinadvice?skintype=" + t.get("code") + "\">护理建议</a></p>");
    }

    Reply skinAdvicePage(String type) {
        Map<String, String> t = type == null ? null : skinTypes.get(type.toUpperCase());
        if (t == null) return html(404, "Skin advice", "<p>Unknown skin type: " + esc(String.valueOf(type)) + "</p>");
        return html(200, t.get("name"), "<p>" + t.get("code") + " · " + esc(t.get("comment")) + "</p><p>" + esc(t.get("desc"))
                + "</p><h3>护理建议</h3><p>" + esc(t.get("advice")) + "</p>");
    }

    // ---- orders (nothing here ever marks an order paid) ----
    Reply createOrder(Map<String, String> f) throws Exception {
        Reply bad = missing(f, "deviceid", "prodid", "fee", "gateway");
        if (bad != null) return bad;
        Order o = new Order();
        o.orderid = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1);
        o.device = f.get("deviceid");
        o.prodid = f.get("prodid");
        o.fee = f.get("fee");
        o.gateway = f.get("gateway");
        StringBuilder info = new StringBuilder();
        for (String k : ORDER_FIELDS) {
            String v = k.equals("out_trade_no") ? "\"" + o.orderid + "\"" : f.get(k);
            if (v != null) info.append(info.length() == 0 ? "" : "&").append(k).append('=').append(v);
        }
        o.orderinfo = info.toString();
        orders.add(o);
        Map<String, Object> r = obj("orderid", o.orderid, "orderinfo", o.orderinfo,
                "signed", Base64.getEncoder().encodeToString(sha256(o.orderinfo)));
        if ("wechatpay".equals(o.gateway)) {
            Map<String, String> p = new java.util.TreeMap<String, String>();   // signed in key order
            p.put("appid", f.containsKey("appid") ? f.get("appid") : "");
            p.put("partnerid", f.containsKey("partnerid") ? f.get("partnerid") : f.containsKey("partner") ? f.get("partner") : "");
            p.put("prepayid", "wx" + o.orderid);
            p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("package", "Sign=WXPay");
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : p.entrySet()) s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            r.putAll(p);
            r.put("sign", hex(sha256(s.toString())).toUpperCase());
        }
        return json(200, r);
    }

    Reply restoreOrder(String dev) {
        int paid = 0;
        for (Order o : orders) if (o.paid && o.device.equals(dev)) paid++;
        return json(200, obj("order_count", String.valueOf(paid)));
    }

    Reply alipayNotify(Map<String, String> f) {
        payNotices.add(f);   // recorded only; no order is marked paid from here
        return new Reply(200, "text/plain; charset=utf-8", "success".getBytes(UTF8));
    }

    Reply normalUserInfo(Map<String, String> f) {
        Reply bad = missing(f, "devicetoken");
        if (bad != null) return bad;
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (String k : new String[]{"sex", "age", "height", "weight", "objective", "lifestyle"}) p.put(k, f.get(k));
        profiles.put(f.get("devicetoken"), p);
        return ok();
    }

    // ---- helpers ----
    static Reply missing(Map<String, String> f, String... keys) {
        for (String k : keys) {
            if (f.get(k) == null || f.get(k).isEmpty()) return json(400, obj("status", "error", "msg", "missing " + k));
        }
        return null;
    }

    static Reply ok() {
        return json(200, obj("status", "success"));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply json(int code, Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return new Reply(code, "application/json; charset=utf-8", sb.toString().getBytes(UTF8));
    }

    @SuppressWarnings("unchecked")
    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (Object e : (List<Object>) o) {
                if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
                write(sb, e);
            }
            sb.append(']');
        } else if (o instanceof Number) {
            sb.append(o);
        } else if (o == null) {
            sb.append("null");
        } else {   // strings: everything outside printable ASCII as \\uXXXX, so any client charset reads it
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static Reply html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(UTF8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Query or form text (percent-encoded UTF-8) to a map. */
    static Map<String, String> parse(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    static byte[] sha256(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(UTF8));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static List<Map<String, String>> table(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        String[] head = null;
        for (String line : Files.readAllLines(new File(DATA, name).toPath(), UTF8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] c = line.split("\t", -1);
            if (head == null) { head = c; continue; }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < head.length; i++) row.put(head[i], i < c.length ? c[i].trim() : "");
            rows.add(row);
        }
        return rows;
    }

    static Map<String, Map<String, String>> index(List<Map<String, String>> rows, String key) {
        Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, String> r : rows) m.put(r.get(key), r);
        return m;
    }
}
