// Replacement of the app's own PHP server (which cannot be had), written for the tests and the start command:
// an in-memory store behind the same paths; form-encoded POST (or query string) in, JSON out.
package mdgserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * The app's server contract (see server-contract.md): every path the app calls, served at the root,
 * e.g. http://127.0.0.1:PORT/mdg_user_getuser.php. Tables hold rows under the reply key names, keyed
 * by uid; approval, rejection and barring are done by editing the tables directly.
 */
public final class MdgServer {

    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> gtitles = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> rules = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> drinks = new LinkedHashMap<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();

    /** Columns the app parses as numbers: "0" when a row is created without them. */
    private static final Set<String> NUMERIC = Set.of(
            "users_coins", "users_usertype", "users_userlvl", "users_maxxp", "users_currentxp",
            "users_lastlogin", "users_xpmulti", "users_creditmulti", "users_maxdifficulty",
            "users_mydifficulty", "users_adremove", "ruleno", "medtype", "isofficial",
            "rules_medtype", "rules_frequency", "rules_official", "drinks_medtype", "drinks_official",
            "drinks_date");

    private static final String OK = "{\"success\":1}";
    private static final String FAIL = "{\"success\":0}";

    private final Map<String, Function<Map<String, String>, String>> handlers = new HashMap<>();
    private final HttpServer http;

    private MdgServer(HttpServer http) {
        this.http = http;

        // ---- users ----
        handlers.put("mdg_user_adduser.php", p -> {
            String uid = p.get("user_uidname");
            if (uid == null || uid.isEmpty() || users.containsKey(uid) || userByName(p.get("user_name")) != null) {
                return FAIL;
            }
            Map<String, String> row = copy(new LinkedHashMap<>(), p,
                    "users_uid", "user_uidname", "users_name", "user_name", "users_password", "user_pass",
                    "users_hint", "user_hint", "users_email", "user_email", "users_coins", "user_coins",
                    "users_usertype", "user_type", "users_userlvl", "user_userlvl", "users_maxxp", "user_maxxp",
                    "users_currentxp", "user_currentxp", "users_lastlogin", "user_login");
            for (String k : List.of("users_xpmulti", "users_creditmulti", "users_maxdifficulty",
                    "users_mydifficulty", "users_adremove")) {
                row.put(k, "0");
            }
            users.put(uid, row);
            return OK;
        });
        handlers.put("mdg_user_getuser.php", p -> {
            Map<String, String> u = userByName(p.get("user_name"));
            return u == null ? FAIL : list(List.of(u));
        });
        handlers.put("mdg_users_getuserlist.php", p -> list(users.values().stream()
                .map(u -> Collections.singletonMap("users_name", u.get("users_name"))).collect(Collectors.toList())));
        handlers.put("mdg_user_updateuser.php", p -> update(users.get(p.get("user_uidname")), p,
                "users_password", "user_password", "users_name", "user_name", "users_hint", "user_hint",
                "users_email", "user_email", "users_coins", "user_coins", "users_usertype", "user_type",
                "users_userlvl", "user_userlvl", "users_maxxp", "user_maxxp", "users_currentxp", "user_currentxp",
                "users_lastlogin", "user_login"));
        handlers.put("mdg_user_updatestats.php", p -> update(users.get(p.get("user_uidname")), p,
                "users_xpmulti", "user_xpm", "users_creditmulti", "user_creditm",
                "users_maxdifficulty", "user_maxdiff", "users_mydifficulty", "user_mydiff",
                "users_adremove", "user_myadremove", "users_userlvl", "user_userlvl",
                "users_maxxp", "user_maxxp", "users_currentxp", "user_currentxp"));
        handlers.put("mdg_users_updateuserinfo.php", p -> update(userByName(p.get("user_name")), p,
                "users_password", "user_pass"));

        // ---- game titles ----
        handlers.put("mdg_add_gtitle.php", p -> add(gtitles, "gtitle_uidname", p,
                "gtitle_uid", "gtitle_uidname", "gtitle_name", "gtitle_name", "username", "gtitle_username",
                "ruleno", "gtitle_ruleno", "medtype", "gtitle_medtype", "isofficial", "gtitle_isofficial",
                "mixable", "gtitle_mixable"));
        handlers.put("mdg_gtitle_getgtitlesbymed.php", p -> {
            Integer lo = toInt(p.get("gtitle_startnum"));
            Integer hi = toInt(p.get("gtitle_endnum"));
            return list(gtitles.values().stream().filter(t -> {
                Integer m = toInt(t.get("medtype"));
                return m != null && (lo == null || m >= lo) && (hi == null || m <= hi);
            }).collect(Collectors.toList()));
        });
        Function<Map<String, String>, String> getTitle = p -> {
            Map<String, String> t = gtitles.get(p.get("gtitle_id"));
            return t == null ? FAIL : list(List.of(t));
        };
        handlers.put("mdg_gettitle.php", getTitle);
        handlers.put("mdg_gtitle_getagtitle.php", getTitle);
        handlers.put("mdg_gtitle_update.php", p -> update(gtitles.get(p.get("gtitle_uidname")), p,
                "gtitle_name", "gtitle_name", "ruleno", "gtitle_ruleno", "medtype", "gtitle_medtype",
                "isofficial", "gtitle_official"));
        handlers.put("mdg_gtitle_updatewmix.php", p -> update(gtitles.get(p.get("gtitle_uidname")), p,
                "gtitle_name", "gtitle_name", "username", "gtitle_user", "ruleno", "gtitle_ruleno",
                "medtype", "gtitle_medtype", "isofficial", "gtitle_official", "mixable", "gtitle_mixable"));
        handlers.put("mdg_gtitle_deletetitle.php", p -> {
            String id = p.get("gtitle_uidname");
            boolean removed = gtitles.remove(id) != null;
            removed |= rules.values().removeIf(r -> Objects.equals(r.get("rules_refid"), id));
            return removed ? OK : FAIL;
        });

        // ---- rules ----
        handlers.put("mdg_rules_getrules.php", p -> list(rules.values().stream()
                .filter(r -> Objects.equals(r.get("rules_refid"), p.get("rule_refid"))).collect(Collectors.toList())));
        Function<Map<String, String>, String> addRule = p -> add(rules, "rule_uidname", p,
                "rules_uid", "rule_uidname", "rules_name", "rule_name", "rules_detail", "rule_detail",
                "rules_refid", "rule_refid", "rules_user", "rule_user", "rules_medtype", "rule_medtype",
                "rules_frequency", "rule_frequency", "rules_official", "rule_isofficial");
        handlers.put("mdg_rules_addrule.php", addRule);
        handlers.put("mdg_rules_addrulewithemail.php", addRule);
        handlers.put("mdg_rule_updaterule.php", p -> update(rules.get(p.get("rule_uidname")), p,
                "rules_name", "rule_name", "rules_detail", "rule_detail", "rules_medtype", "rule_medtype",
                "rules_frequency", "rule_frequency", "rules_official", "rule_isofficial"));
        handlers.put("mdg_rule_deleterule.php", p -> rules.remove(p.get("rule_uidname")) != null ? OK : FAIL);

        // ---- drinks ----
        handlers.put("mdg_drinks_getdrinks.php", p -> list(drinks.values().stream()
                .filter(d -> Objects.equals(d.get("drinks_medtype"), p.get("ddrinknum"))).collect(Collectors.toList())));
        handlers.put("mdg_drinks_adddrink.php", p -> add(drinks, "drink_uid", p,
                "drinks_uid", "drink_uid", "drinks_name", "drink_name", "drinks_detail", "drink_detail",
                "drinks_medtype", "drink_medtype", "drinks_official", "drink_official", "drinks_user", "drink_user",
                "drinks_date", "drink_date"));

        // ---- feedback ----
        handlers.put("mdg_feedback.php", p -> {
            Map<String, String> row = copy(new LinkedHashMap<>(), p, "feedbacktype", "mdg_feedbacktype",
                    "feedinfo", "mdg_feedinfo", "email", "mdg_email");
            row.put("created", String.valueOf(System.currentTimeMillis()));
            feedback.add(row);
            return OK;
        });
    }

    /** Binds 127.0.0.1 on the given port (0 = a free port) and starts serving. */
    public static MdgServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        MdgServer server = new MdgServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The user row whose users_name equals name exactly, or null. */
    public synchronized Map<String, String> userByName(String name) {
        if (name == null) {
            return null;
        }
        for (Map<String, String> u : users.values()) {
            if (Objects.equals(u.get("users_name"), name)) {
                return u;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            Function<Map<String, String>, String> h = handlers.get(path.startsWith("/") ? path.substring(1) : path);
            int code = 200;
            String reply;
            try {
                synchronized (this) {
                    reply = h == null ? null : h.apply(p);
                }
                if (reply == null) {
                    code = 404;
                    reply = FAIL;
                }
            } catch (RuntimeException e) {
                code = 500;
                reply = FAIL;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /** Adds name=value pairs of a form or query string to p (later ones win). */
    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * For each (reply key, request key) pair: sets the column to the value sent; when nothing was sent,
     * keeps the column, or gives a new row its default ("1" for mixable, "0" for numbers, else "").
     */
    private static Map<String, String> copy(Map<String, String> row, Map<String, String> p, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            String v = p.get(pairs[i + 1]);
            if (v != null) {
                row.put(pairs[i], v);
            } else {
                row.putIfAbsent(pairs[i], pairs[i].equals("mixable") ? "1" : NUMERIC.contains(pairs[i]) ? "0" : "");
            }
        }
        return row;
    }

    /** Inserts a new row (replacing one with the same id); 0 when no id is sent. */
    private static String add(Map<String, Map<String, String>> table, String idKey, Map<String, String> p,
                              String... pairs) {
        String id = p.get(idKey);
        if (id == null || id.isEmpty()) {
            return FAIL;
        }
        table.put(id, copy(new LinkedHashMap<>(), p, pairs));
        return OK;
    }

    /** Sets the columns sent on an existing row; 0 when there is no such row. */
    private static String update(Map<String, String> row, Map<String, String> p, String... pairs) {
        if (row == null) {
            return FAIL;
        }
        copy(row, p, pairs);
        return OK;
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String list(Collection<Map<String, String>> rows) {
        return rows.stream().map(MdgServer::object)
                .collect(Collectors.joining(",", "{\"success\":1,\"products\":[", "]}"));
    }

    private static String object(Map<String, String> row) {
        return row.entrySet().stream().map(e -> quote(e.getKey()) + ":" + quote(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String quote(String s) {
        return JSONObject.quote(s == null ? "" : s);
    }
}
