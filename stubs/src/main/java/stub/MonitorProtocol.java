// Stand-in for the session manager's server: the monitoring requests, answered from the in-memory state.
package stub;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stub.MonitorState.*;

/** Answers every monitoring command. Not thread-safe: the caller holds the lock on the state. */
final class MonitorProtocol {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss"),
            TIME = DateTimeFormatter.ofPattern("HH:mm:ss"), UNTIL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final int FIND_WINDOW = 150;
    static final List<String> FILTERS = List.of("user", "acb", "applid", "brdvar", "group", "lu", "profile", "terminal", "tn3270");
    static final List<String> TARGETS = List.of("applid", "brdvar", "group", "lu", "profile", "user");
    static final List<String> TRACES = List.of("data", "vtam", "miser", "netdata");
    static final List<String> DDNAMES = List.of("APPL", "ASCRIPT", "CLASS", "COMMAND", "GROUP", "HCFORMAT", "HCPROF",
            "HCROUTE", "LINK", "MESSAGE", "PROFILE", "RANGE", "RUSER", "TERMINAL", "TRANSTAB", "USCRIPT", "USER");

    /** A request that cannot be done: answered with this Retcode and Msg. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int rc;
        Fail(int rc, String msg) { super(msg); this.rc = rc; }
    }

    private final MonitorState st;
    private Map<String, String> p;
    private String who;
    private LocalDateTime now;

    MonitorProtocol(MonitorState st) { this.st = st; }

    /** The reply to one request (already past the token check). */
    String handle(String command, Map<String, String> params, MonitorState.Account acc) {
        p = params;
        who = acc.user.toUpperCase(Locale.ROOT);
        now = LocalDateTime.now().withNano(0);
        String c = command.toLowerCase(Locale.ROOT);
        try {
            String right = right(c);
            if (right != null && !acc.may(right)) throw new Fail(8, "ISZ0008E User " + who + " is not authorised for " + right);
            switch (c) {
                case "": return new MonitorXml().doc(0, null);
                case "listnodes": return listnodes();
                case "listusers": return listusers();
                case "listsessions": return listsessions();
                case "message": return "broadcast".equalsIgnoreCase(p.get("type")) ? broadcast() : message();
                case "stopuser": return stopuser();
                case "unlock": return unlock();
                case "trace": return trace();
                case "spin": return spin();
                case "querynode": return querynode();
                case "flash": return flash();
                case "delete": return delete();
                case "dlog": return dlog();
                case "qstore": return qstore();
                case "stats": return stats();
                case "qsysplex": return qsysplex();
                case "splxlog": return splxlog();
                case "switchplx": return switchplx();
                case "delnode": return delnode();
                case "nodedetail": return nodedetail();
                case "acbsummary": return acbsummary();
                case "pupdate": case "update": case "updexit": case "secfresh": case "dump": return nodeCommand(c);
                case "shutdown": return shutdown();
                case "qapplids": return qapplids();
                case "block": return block();
                case "inquire": return inquire();
                case "qlinks": return qlinks();
                case "setlink": return setlink();
                case "query": return query();
                default: throw new Fail(12, "ISZ0001E Unknown command " + command);
            }
        } catch (Fail f) {
            MonitorXml x = new MonitorXml();
            if (c.equals("nodedetail")) // the client needs a Node element even then
                x.e("Node", "Name", p.getOrDefault("node", ""), "Active", "N", "zos", "", "job", "", "Users", 0);
            return x.doc(f.rc, f.getMessage());
        }
    }

    /** The right a command needs, or null (listnodes must always answer with nodes; nodedetail is not checked). */
    private String right(String c) {
        switch (c) {
            case "": case "listnodes": case "nodedetail": return null;
            case "message": return "broadcast".equalsIgnoreCase(p.get("type")) ? "broadcast" : "message";
            case "setlink": return "stop".equalsIgnoreCase(p.get("type")) ? "stoplink" : "startlink";
            default: return c;
        }
    }

    // ---------------------------------------------------------------- helpers

    private String need(String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) throw new Fail(8, "ISZ0002E Parameter " + name + " is missing");
        return v;
    }

    private Node node() {
        String n = need("node");
        Node nd = st.node(n);
        if (nd == null) throw new Fail(8, "ISZ0404E Node " + n + " not found in sysplex " + st.plexName);
        return nd;
    }

    private Node activeNode() {
        Node nd = node();
        if (!nd.active) throw new Fail(8, "ISZ0405E Node " + nd.name + " is not active");
        return nd;
    }

    /** node=* means every active node of the sysplex. */
    private List<Node> scope() {
        if ("*".equals(p.get("node"))) {
            List<Node> r = new ArrayList<>();
            for (Node n : st.nodes) if (n.active) r.add(n);
            if (r.isEmpty()) throw new Fail(8, "ISZ0406E No node of sysplex " + st.plexName + " is active");
            return r;
        }
        return List.of(activeNode());
    }

    private static String names(List<Node> ns) {
        StringJoiner j = new StringJoiner(", ");
        for (Node n : ns) j.add(n.name);
        return j.toString();
    }

    private void audit(Node n, String msg) { st.audit(n, now, msg); }

    private static String yn(boolean b) { return b ? "Y" : "N"; }

    private String ok(String msg) { return new MonitorXml().doc(0, msg); }

    /** Case-insensitive match with * (any run) and ? (one character). */
    static boolean glob(String pattern, String value) {
        StringBuilder re = new StringBuilder("(?is)");
        for (char ch : pattern.toCharArray())
            re.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
        return Pattern.matches(re.toString(), value == null ? "" : value);
    }

    /** One listusers filter (or broadcast target) applied to a user. */
    static boolean matches(User u, String key, String v) {
        switch (key) {
            case "user":
                for (String w : MonitorState.words(v)) if (glob(w, u.name)) return true;
                return false;
            case "profile": return glob(v, u.profile);
            case "group": return glob(v, u.group);
            case "brdvar": return glob(v, u.brdvar);
            case "lu": return u.termType().equals("LU") && glob(v, u.termName());
            case "tn3270": return u.termType().equals("TN3270") && glob(v, u.termName());
            case "terminal": return glob(v, u.termName()) || glob(v, u.term);
            case "applid": case "acb":
                for (Session s : u.sessions) if (glob(v, key.equals("acb") ? s.acb : s.app)) return true;
                return false;
            default: return true;
        }
    }

    private List<User> usersIn(List<Node> ns) {
        List<User> r = new ArrayList<>();
        for (User u : st.users) for (Node n : ns) if (u.node.equalsIgnoreCase(n.name)) r.add(u);
        return r;
    }

    private User user() {
        String name = need("user"), node = need("node");
        User u = st.user(name, p.getOrDefault("qual", ""), node);
        if (u == null) throw new Fail(8, "ISZ0410E User " + name + " not found on node " + node);
        return u;
    }

    private User userAtLu(Node nd, String lu) {
        for (User u : st.usersOf(nd.name)) if (u.termName().equalsIgnoreCase(lu)) return u;
        throw new Fail(8, "ISZ0411E Terminal " + lu + " not found on node " + nd.name);
    }

    private Session session(User u, String num) {
        for (Session s : u.sessions) if (s.num.equals(num)) return s;
        throw new Fail(8, "ISZ0412E Session " + num + " of user " + u.name + " not found on node " + u.node);
    }

    private static String flags(Set<String> t, String type) { return yn(t.contains(type)); }

    // ---------------------------------------------------------------- nodes and sysplex

    private void nodeAttrs(List<Object> a, Node n) {
        a.addAll(List.of("Name", n.name, "Active", yn(n.active), "OLA", yn(n.ola), "zos", n.zos, "job", n.job,
                "Users", st.usersOf(n.name).size()));
        if (n.active) a.addAll(List.of("sbis", n.sbis, "sbfor", n.sbfor, "sbstate", n.sbstate));
    }

    private String listnodes() {
        MonitorXml x = new MonitorXml().o("Plexgroup", "Name", st.plexName);
        for (Node n : st.nodes) {
            List<Object> a = new ArrayList<>();
            nodeAttrs(a, n);
            x.e("Node", a.toArray());
        }
        return x.c("Plexgroup").doc(0, null);
    }

    private String nodedetail() {
        Node n = node();
        List<Object> a = new ArrayList<>();
        nodeAttrs(a, n);
        MonitorXml x = new MonitorXml().e("Node", a.toArray());
        boolean mirrored = n.active && !n.sbis.isEmpty();
        int[] users = new int[3], sess = new int[3], acb = new int[3];
        int prime = 0;
        for (User u : st.usersOf(n.name)) {
            int r = level(u.recovery);
            users[r]++;
            sess[r] += u.sessions.size();
            if (!u.name.startsWith("(")) prime++;
        }
        for (Acb b : st.acbs) if (b.oon.equalsIgnoreCase(n.name)) acb[level(b.ar)]++;
        x.e("Users", "prime", prime, "mirror", mirrored ? users[0] + users[1] : 0, "high", users[0], "inter", users[1],
                "none", users[2], "sbhigh", mirrored ? users[0] : 0, "sbinter", mirrored ? users[1] : 0);
        x.e("ACBs", "high", acb[0], "inter", acb[1], "none", acb[2], "sbhigh", mirrored ? acb[0] : 0, "sbinter", mirrored ? acb[1] : 0);
        x.e("Sessions", "high", sess[0], "inter", sess[1], "none", sess[2], "sbhigh", mirrored ? sess[0] : 0,
                "sbinter", mirrored ? sess[1] : 0);
        return x.doc(0, null);
    }

    private static int level(String recovery) {
        String r = recovery.toLowerCase(Locale.ROOT);
        return r.startsWith("high") ? 0 : r.startsWith("inter") ? 1 : 2;
    }

    private String qsysplex() {
        int active = 0, terms = 0, users = 0;
        for (Node n : st.nodes) {
            if (!n.active) continue;
            active++;
            for (User u : st.usersOf(n.name)) { terms++; if (!u.name.startsWith("(")) users++; }
        }
        Node b = st.firstActive();
        MonitorXml x = new MonitorXml().e("sysplex", "name", st.plexName, "group", st.plexGroup, "nodes", active, "terms", terms,
                "users", users, "bcast", b == null ? "" : b.name).e("Flash", "Text", st.plexFlash);
        broadcasts(x, null);
        return x.doc(0, null);
    }

    /** The broadcasts that have not expired: all of them, or those of one node plus the sysplex-wide ones. */
    private void broadcasts(MonitorXml x, Node n) {
        for (Broadcast b : st.broadcasts)
            if (b.expire.isAfter(now) && (n == null || b.node.equals("*") || b.node.equalsIgnoreCase(n.name)))
                x.e("Broadcast", "Id", b.id, "Node", b.node, "Text", b.text, "Expire", STAMP.format(b.expire), "Urgent",
                        b.urgent ? "y" : "n");
    }

    private String querynode() {
        Node n = activeNode();
        MonitorXml x = new MonitorXml().e("Program", "Name", n.program, "Version", n.version).e("Loaded", "Time", STAMP.format(n.loaded))
                .e("Vtam", "Version", n.vtam).t("Features", n.features).e("Flash", "Text", n.flash);
        broadcasts(x, n);
        return x.doc(0, null);
    }

    private String acbsummary() {
        MonitorXml x = new MonitorXml();
        for (Acb a : st.acbs) {
            int sc = 0;
            for (User u : st.users) for (Session s : u.sessions) if (s.acb.equalsIgnoreCase(a.name)) sc++;
            x.o("ACB", "Name", a.name);
            acbRole(x, "OON", a.oon, a.as, a.ar, String.valueOf(sc));
            acbRole(x, "SBN", a.sbn, a.as, a.ar, "0");
            acbRole(x, "CN", a.cn, "", "", "");
            acbRole(x, "SCN", a.scn, "", "", "");
            x.c("ACB");
        }
        return x.doc(0, null);
    }

    private void acbRole(MonitorXml x, String tag, String node, String as, String ar, String sc) {
        Node n = st.node(node);
        String nt = n == null ? "" : !n.sbis.isEmpty() ? "P" : !n.sbfor.isEmpty() ? "S" : "-";
        String ns = n == null ? "61" : n.active ? n.sbstate : "60";
        x.e(tag, "NN", node, "NT", nt, "NS", ns, "AS", n != null && n.active ? as : "", "AR", ar, "SC", sc);
    }

    private String switchplx() {
        Node n = node();
        Node primary = !n.sbfor.isEmpty() ? st.node(n.sbfor) : !n.sbis.isEmpty() ? n : null;
        if (primary == null || !n.active) throw new Fail(8, "ISZ0420E Node " + n.name + " is not part of an active standby pair");
        Node standby = st.node(primary.sbis);
        if (!standby.active) throw new Fail(8, "ISZ0421E Standby node " + standby.name + " is not active");
        String state = primary.sbstate;
        primary.sbis = ""; primary.sbfor = standby.name; primary.sbstate = standby.sbstate;
        standby.sbfor = ""; standby.sbis = primary.name; standby.sbstate = state;
        for (Acb a : st.acbs) {
            if (a.oon.equalsIgnoreCase(primary.name) && a.sbn.equalsIgnoreCase(standby.name)) { a.oon = standby.name; a.sbn = primary.name; }
            if (a.cn.equalsIgnoreCase(primary.name) && a.scn.equalsIgnoreCase(standby.name)) { a.cn = standby.name; a.scn = primary.name; }
        }
        String msg = "ISZ3500I Node " + standby.name + " is now primary, " + primary.name + " is its standby (by " + who + ")";
        st.addLog(now, standby, "ISZ3500I", msg.substring(9));
        audit(primary, msg);
        audit(standby, msg);
        return ok(msg);
    }

    private String delnode() {
        if ("*".equals(p.get("node"))) throw new Fail(8, "ISZ0430E Select one node to delete");
        Node n = node();
        if (n.active) throw new Fail(8, "ISZ0431E Node " + n.name + " is active and cannot be deleted");
        st.nodes.remove(n);
        st.users.removeIf(u -> u.node.equalsIgnoreCase(n.name));
        st.applids.removeIf(a -> a.node.equalsIgnoreCase(n.name));
        st.links.removeIf(l -> l.node.equalsIgnoreCase(n.name));
        for (Node o : st.nodes) {
            if (o.sbis.equalsIgnoreCase(n.name)) o.sbis = "";
            if (o.sbfor.equalsIgnoreCase(n.name)) o.sbfor = "";
        }
        Node b = st.firstActive();
        String msg = "ISZ3510I Node " + n.name + " deleted from sysplex " + st.plexName + " by " + who;
        if (b != null) st.addLog(now, b, "ISZ3510I", msg.substring(9));
        return ok(msg);
    }

    private String shutdown() {
        if ("*".equals(p.get("node"))) throw new Fail(8, "ISZ0440E Shut down one node at a time, not the whole sysplex");
        Node n = activeNode();
        String type = p.getOrDefault("type", "END").toUpperCase(Locale.ROOT);
        if (!type.equals("END") && !type.equals("FORCE")) throw new Fail(8, "ISZ0441E Shutdown type " + type + " is not END or FORCE");
        int users = st.usersOf(n.name).size();
        st.users.removeIf(u -> u.node.equalsIgnoreCase(n.name));
        n.active = false;
        for (Node o : st.nodes) {
            if (o.sbis.equalsIgnoreCase(n.name)) { o.sbis = ""; }
            if (o.sbfor.equalsIgnoreCase(n.name)) { o.sbfor = ""; o.sbstate = "0"; }
        }
        n.sbis = ""; n.sbfor = "";
        for (Link l : st.links) if (l.node.equalsIgnoreCase(n.name) && !l.status.equals("LOCAL")) l.status = "INACTIVE";
        String msg = "ISZ3520I Node " + n.name + " shut down (" + type + ") by " + who + ", " + users + " user(s) logged off";
        audit(n, msg);
        st.addLog(now, n, "ISZ3520I", msg.substring(9));
        return ok(msg);
    }

    /** pupdate, update, updexit, secfresh, dump: reported and written to each node's audit log. */
    private String nodeCommand(String c) {
        List<Node> ns = scope();
        String what;
        switch (c) {
            case "pupdate": {
                String ddn = need("ddn").toUpperCase(Locale.ROOT), mem = need("mem").toUpperCase(Locale.ROOT);
                if (!DDNAMES.contains(ddn)) throw new Fail(8, "ISZ0450E " + ddn + " is not a parameter library DD name");
                for (Node n : ns)
                    if (!n.ola) throw new Fail(8, "ISZ0451E Node " + n.name + " is not the OLA node; pupdate needs the OLA node");
                what = "ISZ5101I Member " + mem + " of " + ddn + " refreshed";
                break;
            }
            case "update": {
                String cfg = p.get("config"), mem = p.get("member");
                if (cfg != null && !cfg.isEmpty()) what = "ISZ5102I Configuration ISZCFG" + cfg.toUpperCase(Locale.ROOT) + " reloaded";
                else if (mem == null || mem.isEmpty()) throw new Fail(8, "ISZ0452E Give member=ALL, member=name or config=xx");
                else if (mem.equalsIgnoreCase("ALL")) what = "ISZ5102I All configuration members reloaded";
                else what = "ISZ5102I Configuration member " + mem.toUpperCase(Locale.ROOT) + " reloaded";
                if ("Y".equalsIgnoreCase(p.get("print"))) what += ", listing printed";
                break;
            }
            case "updexit": {
                String name = p.get("name"), id = p.get("id");
                if (name != null && !name.isEmpty()) what = "ISZ5103I Exit " + name.toUpperCase(Locale.ROOT) + " reloaded";
                else if (id != null && id.toUpperCase(Locale.ROOT).matches("E\\d\\d")) {
                    String type = p.getOrDefault("type", "E").toUpperCase(Locale.ROOT);
                    what = "ISZ5103I Exit point " + id.toUpperCase(Locale.ROOT) + " reloaded as " + (type.equals("S") ? "system" : "enduser") + " exit";
                } else throw new Fail(8, "ISZ0453E Give name=exit or id=Enn");
                break;
            }
            case "secfresh": what = "ISZ5104I Security profiles refreshed"; break;
            default: {
                StringJoiner j = new StringJoiner(", ");
                for (Node n : ns) j.add(String.format("%s.DUMP.D%04d", n.job, ++n.dumps));
                what = "ISZ5105I Dump taken: " + j;
            }
        }
        for (Node n : ns) audit(n, what + " by " + who);
        return ok(what + " on " + names(ns));
    }

    // ---------------------------------------------------------------- node pages

    private String flash() {
        String text = p.getOrDefault("text", "");
        if (p.containsKey("applid")) {
            List<Applid> as = applids();
            for (Applid a : as) a.flash = text;
            return ok("ISZ5110I Flash text of applid " + as.get(0).name + " on " + as.size() + " node(s) " + (text.isEmpty() ? "cleared" : "set to: " + text));
        }
        if ("*".equals(p.get("node"))) {
            st.plexFlash = text;
            return ok("ISZ5111I Flash text of sysplex " + st.plexName + (text.isEmpty() ? " cleared" : " set to: " + text));
        }
        Node n = activeNode();
        n.flash = text;
        audit(n, "ISZ5112I Flash text set by " + who + ": " + text);
        return ok("ISZ5112I Flash text of node " + n.name + (text.isEmpty() ? " cleared" : " set to: " + text));
    }

    private String delete() {
        String id = need("broadcast"), node = p.getOrDefault("node", "*");
        Broadcast b = st.broadcast(id);
        if (b == null || !(node.equals("*") || b.node.equalsIgnoreCase(node)))
            throw new Fail(8, "ISZ0460E Broadcast " + id + " not found on node " + node);
        st.broadcasts.remove(b);
        Node n = st.node(b.node);
        if (n != null) audit(n, "ISZ5120I Broadcast " + b.id + " deleted by " + who);
        return ok("ISZ5120I Broadcast " + b.id + " (" + b.text + ") deleted");
    }

    private String dlog() {
        Node n = node();
        String since = p.get("since");
        List<Audit> out = n.audit;
        boolean wrapped = false;
        if (since != null) {
            long s = -1, first = n.audit.isEmpty() ? n.auditSeq + 1 : n.audit.get(0).seq;
            try { s = Long.parseLong(since.trim()); } catch (NumberFormatException e) { /* unknown: send all */ }
            if (s < first - 1 || s > n.auditSeq) wrapped = true;
            else out = n.audit.subList((int) (s - first + 1), n.audit.size());
        }
        MonitorXml x = new MonitorXml().o("Log", "Wrapped", yn(wrapped), "Latest", String.format("%06d", n.auditSeq));
        // newest first: the client inserts each reply's items at their index, above the rows it has
        for (int i = out.size() - 1; i >= 0; i--) x.e("Item", "Time", TIME.format(out.get(i).time), "Message", out.get(i).message);
        return x.c("Log").doc(0, null);
    }

    private static long lng(Map<String, String> m, String k) {
        try { return Long.parseLong(m.getOrDefault(k, "0").trim()); } catch (NumberFormatException e) { return 0; }
    }

    private String qstore() {
        Node n = activeNode();
        Map<String, String> s = n.storage;
        long subp = 0;
        for (Map<String, String> pool : n.pools) subp += lng(pool, "Now");
        long other = lng(s, "Other");
        MonitorXml x = new MonitorXml().e("Storage", "Use", subp + other, "Subp", subp, "Other", other, "Max", lng(s, "Max"), "Gfs", lng(s, "Gfs"));
        for (Map<String, String> pool : n.pools)
            x.e("Pool", "Name", pool.get("Name"), "Now", lng(pool, "Now"), "Max", Math.max(lng(pool, "Now"), lng(pool, "Max")),
                    "When", STAMP.format(st.started.minusMinutes(lng(pool, "ago"))));
        x.o("GFS", "maxstor", s.getOrDefault("maxstor", "N"), "maptype", s.getOrDefault("maptype", ""));
        for (String[] area : new String[][] {{"Cushion", "cushion"}, {"Bitmap", "bitmap"}, {"Storage", "gstorage"}}) {
            String[] v = (s.getOrDefault(area[1], "0 0") + " 0").split(" ");
            x.e(area[0], "addr", v[0], "len", v[1]);
        }
        List<Map<String, String>> maps = n.submaps.isEmpty() ? List.of(Map.of("id", "1", "man", "1")) : n.submaps;
        for (Map<String, String> m : maps) // man must be positive and used within it
            x.e("Submap", "id", m.get("id"), "fm", m.getOrDefault("fm", "1"), "to", m.getOrDefault("to", "1"),
                    "man", Math.max(1, lng(m, "man")), "used", Math.min(lng(m, "used"), Math.max(1, lng(m, "man"))), "def", lng(m, "def"));
        for (Map<String, String> m : n.gfsStats)
            x.e("Stats", "fm", m.get("fm"), "to", m.get("to"), "n", lng(m, "n"), "ok", lng(m, "ok"), "full", lng(m, "full"), "sml", lng(m, "sml"));
        return x.c("GFS").doc(0, null);
    }

    private static String[] fig(Node n, String k, int count) {
        String[] v = Arrays.copyOf(n.perf.getOrDefault(k, "").split(","), count);
        for (int i = 0; i < count; i++) v[i] = v[i] == null || v[i].isBlank() ? "0" : v[i].trim();
        return v;
    }

    private String stats() {
        Node n = activeNode();
        String when = STAMP.format(st.started.minusMinutes(Long.parseLong(fig(n, "maxAgo", 1)[0])));
        int terms = st.usersOf(n.name).size(), sessions = 0, acbs = 0;
        for (User u : st.usersOf(n.name)) sessions += u.sessions.size();
        for (Acb a : st.acbs) if (a.oon.equalsIgnoreCase(n.name)) acbs++;
        String rcvs = n.perf.getOrDefault("rcvs", "0").replaceAll("[^0-9,]", "");
        MonitorXml x = new MonitorXml().o("Terminals", "Rcvs", rcvs.isEmpty() ? "0" : rcvs);
        io(x, fig(n, "termIn", 2), fig(n, "termOut", 2));
        x.e("Act", "Now", terms, "Max", Math.max(terms, Integer.parseInt(fig(n, "termMax", 1)[0])), "When", when).c("Terminals");
        x.o("Sessions", "Rcvs", fig(n, "sessRcvs", 1)[0], "Reiss", fig(n, "reiss", 1)[0]);
        io(x, fig(n, "sessIn", 2), fig(n, "sessOut", 2));
        x.e("Act", "Now", sessions, "Max", Math.max(sessions, Integer.parseInt(fig(n, "sessMax", 1)[0])), "When", when).c("Sessions");
        x.e("Acbs", "Now", acbs, "Max", Math.max(acbs, Integer.parseInt(fig(n, "acbMax", 1)[0])), "When", when);
        String[] rpls = fig(n, "rpls", 2);
        x.e("Rpls", "Now", rpls[0], "Max", rpls[1], "When", when).o("Miser");
        for (String[] m : new String[][] {{"In", "miserIn"}, {"Out", "miserOut"}, {"Comp", "miserComp"}}) {
            String[] v = fig(n, m[1], 3);
            long i = Math.max(1, Long.parseLong(v[1])); // I is a divisor
            x.e(m[0], "B", v[0], "I", i, "O", Math.min(i, Long.parseLong(v[2])));
        }
        String[] app = fig(n, "app", 2), in = fig(n, "int", 2);
        return x.e("App", "N", app[0], "B", app[1]).e("Int", "N", in[0], "B", in[1]).c("Miser").doc(0, null);
    }

    private static void io(MonitorXml x, String[] in, String[] out) {
        x.e("In", "N", in[0], "B", in[1]).e("Out", "N", out[0], "B", out[1]);
    }

    // ---------------------------------------------------------------- sysplex log

    private int indexOf(String b) {
        List<LogLine> log = st.log;
        try {
            long id = Long.parseLong(b.trim(), 16);
            int i = (int) (id - log.get(0).id);
            if (i >= 0 && i < log.size() && log.get(i).id == id) return i;
        } catch (RuntimeException e) { /* reported below */ }
        throw new Fail(8, "ISZ0470E Block " + b + " not found in the sysplex log");
    }

    private String splxlog() {
        List<LogLine> log = st.log;
        int size = log.size(), n;
        try { n = Math.max(1, Math.min(1000, Integer.parseInt(p.getOrDefault("n", "100").trim()))); }
        catch (NumberFormatException e) { n = 100; }
        boolean back = "B".equalsIgnoreCase(p.get("d"));
        String b = p.get("b");
        boolean noB = b == null || b.equals("null") || b.isEmpty();
        String f = p.get("f");
        if (size == 0) return new MonitorXml().doc(0, null);
        if (f != null && !f.isEmpty()) return find(f, noB ? (back ? size : -1) : indexOf(b), back, n);
        int start;
        if (noB) start = back && "".equals(b) ? 0 : size - n;
        else {
            int s;
            try { s = Integer.parseInt(p.getOrDefault("s", "0").trim()); } catch (NumberFormatException e) { s = 0; }
            start = indexOf(b) + (back ? -s : s);
        }
        return page(Math.max(0, Math.min(start, size - n)), n);
    }

    private String page(int start, int n) {
        MonitorXml x = new MonitorXml();
        for (LogLine l : st.log.subList(Math.max(0, start), Math.min(st.log.size(), start + n)))
            x.t("Item", l.text, "Id", l.blockId(), "T", STAMP.format(l.time), "S", l.sys, "J", l.job, "N", l.node, "m", l.msgId);
        return x.doc(0, null);
    }

    /** Searches from the item after pos in the direction; on a hit the page starts there, else a Find element says where to go on. */
    private String find(String text, int pos, boolean back, int n) {
        String t = text.toLowerCase(Locale.ROOT);
        int step = back ? -1 : 1, i = pos + step, scanned = 0, size = st.log.size();
        for (; i >= 0 && i < size && scanned < FIND_WINDOW; i += step, scanned++) {
            LogLine l = st.log.get(i);
            if ((l.msgId + " " + l.text).toLowerCase(Locale.ROOT).contains(t)) return page(i, n);
        }
        int last = Math.max(0, Math.min(size - 1, i - step));
        return new MonitorXml().e("Find", "Blki", st.log.get(last).blockId(), "Scrl", scanned).doc(0, null);
    }

    // ---------------------------------------------------------------- users and sessions

    private void userEl(MonitorXml x, User u) {
        x.e("user", "name", u.name, "qual", u.qual, "node", u.node, "term", u.term, "profile", u.profile, "Lock", yn(u.lock),
                "Spying", yn(u.spying), "Datatrace", flags(u.trace, "data"), "VTAMtrace", flags(u.trace, "vtam"),
                "MISERtrace", flags(u.trace, "miser"), "NETDATAtrace", flags(u.trace, "netdata"));
    }

    private String listusers() {
        MonitorXml x = new MonitorXml();
        List<Node> ns = "*".equals(p.get("node")) ? scopeOrEmpty() : List.of(node());
        for (User u : usersIn(ns)) {
            boolean ok = true;
            for (String k : FILTERS) {
                String v = p.get(k);
                if (v != null && !v.isEmpty() && !matches(u, k, v)) ok = false;
            }
            if (ok) userEl(x, u);
        }
        return x.doc(0, null);
    }

    private List<Node> scopeOrEmpty() {
        List<Node> r = new ArrayList<>();
        for (Node n : st.nodes) if (n.active) r.add(n);
        return r;
    }

    private String listsessions() {
        User u = user();
        MonitorXml x = new MonitorXml();
        for (Session s : u.sessions)
            x.e("session", "num", s.num, "app", s.app, "acb", s.acb, "node", s.node, "lgmd", s.lgmd, "stat", s.stat, "scr", s.scr,
                    "Datatrace", flags(s.trace, "data"), "VTAMtrace", flags(s.trace, "vtam"), "MISERtrace", flags(s.trace, "miser"),
                    "NETDATAtrace", flags(s.trace, "netdata"));
        return x.doc(0, null);
    }

    private String message() {
        User u = user();
        String text = need("text");
        boolean urgent = "Y".equalsIgnoreCase(p.get("urgent"));
        audit(st.node(u.node), "ISZ2105I " + (urgent ? "Urgent message" : "Message") + " from " + who + " to " + u.name + ": " + text);
        return ok("ISZ2105I " + (urgent ? "Urgent message" : "Message") + " sent to " + u.name + " on node " + u.node);
    }

    private static final Pattern FOR = Pattern.compile("(\\d+)[ +](\\d+):(\\d+)"), HOLD = Pattern.compile("(\\d+):(\\d+)");

    private String broadcast() {
        List<Node> ns = scope();
        String text = need("text").trim();
        String key = null, value = "*";
        for (String k : TARGETS) if (p.containsKey(k)) { key = k; value = p.get(k); break; }
        if (key == null) key = "user";
        int count = 0;
        for (User u : usersIn(ns)) if (matches(u, key, value.isEmpty() ? "*" : value)) count++;
        LocalDateTime expire = now.plusDays(1);
        String f = p.get("for"), h = p.get("hold");
        Matcher m;
        if (f != null && (m = FOR.matcher(f.trim())).matches())
            expire = now.plusDays(Long.parseLong(m.group(1))).plusHours(Long.parseLong(m.group(2))).plusMinutes(Long.parseLong(m.group(3)));
        else if (h != null && (m = HOLD.matcher(h.trim())).matches()) {
            int hh = Integer.parseInt(m.group(1)), mm = Integer.parseInt(m.group(2));
            if (hh > 23 || mm > 59) throw new Fail(8, "ISZ0480E Hold time " + h + " is not a time of day");
            expire = now.withHour(hh).withMinute(mm).withSecond(0);
            if (!expire.isAfter(now)) expire = expire.plusDays(1);
        } else if (f != null || h != null) throw new Fail(8, "ISZ0481E Broadcast time " + (f != null ? f : h) + " is not valid");
        String node = "*".equals(p.get("node")) ? "*" : ns.get(0).name;
        Broadcast b = st.addBroadcast(node, text, expire, "Y".equalsIgnoreCase(p.get("urgent")));
        b.target = key + "=" + value;
        b.recipients = count;
        for (Node n : ns) audit(n, "ISZ2200I Broadcast " + b.id + " by " + who + " to " + b.target + ": " + text);
        st.addLog(now, ns.get(0), "ISZ2200I", "Broadcast " + b.id + " from " + who + ": " + text);
        return ok("ISZ2200I Broadcast " + b.id + " sent to " + count + " user(s) (" + b.target + ") on " + names(ns)
                + ", kept until " + UNTIL.format(b.expire));
    }

    private String stopuser() {
        User u = user();
        Node n = st.node(u.node);
        String num = p.containsKey("session") ? p.get("session") : p.get("sess");
        if (num != null && !num.isEmpty()) {
            Session s = session(u, num);
            u.sessions.remove(s);
            audit(n, "ISZ2120I Session " + s.num + " (" + s.app + ") of " + u.name + " cancelled by " + who);
            return ok("ISZ2120I Session " + s.num + " (" + s.app + ") of user " + u.name + " cancelled");
        }
        st.users.remove(u);
        audit(n, "ISZ2121I User " + u.name + " at " + u.term + " cancelled by " + who);
        return ok("ISZ2121I User " + u.name + " cancelled, " + u.sessions.size() + " session(s) ended");
    }

    private String unlock() {
        Node n = activeNode();
        String term = need("device") + " " + need("term");
        List<User> found = new ArrayList<>();
        for (User u : st.usersOf(n.name)) if (u.term.equalsIgnoreCase(term)) found.add(u);
        if (found.isEmpty()) throw new Fail(8, "ISZ0411E Terminal " + term + " not found on node " + n.name);
        boolean was = false;
        for (User u : found) { was |= u.lock; u.lock = false; }
        if (!was) return new MonitorXml().doc(4, "ISZ2131W Terminal " + term + " on node " + n.name + " was not locked");
        audit(n, "ISZ2131I Terminal " + term + " unlocked by " + who);
        return ok("ISZ2131I Terminal " + term + " on node " + n.name + " unlocked");
    }

    private String trace() {
        Node n = activeNode();
        User u = userAtLu(n, need("LU"));
        String type = need("type").toLowerCase(Locale.ROOT), set = need("set").toUpperCase(Locale.ROOT);
        if (!TRACES.contains(type)) throw new Fail(8, "ISZ0490E Trace type " + type + " is not data, vtam, miser or netdata");
        if (!set.equals("ON") && !set.equals("OFF")) throw new Fail(8, "ISZ0491E set=" + set + " is not ON or OFF");
        if (u.termType().equals("ECLP") && !type.equals("data")) throw new Fail(8, "ISZ0492E Only data trace is possible at " + u.term);
        String sess = p.get("sess");
        Set<String> flags = u.trace;
        String what = "user " + u.name + " at " + u.termName();
        if (sess != null && !sess.isEmpty()) {
            if (type.equals("miser")) throw new Fail(8, "ISZ0493E MISER trace is set per user, not per session");
            Session s = session(u, sess);
            flags = s.trace;
            what = "session " + s.num + " (" + s.app + ") of " + what;
        }
        if (set.equals("ON")) flags.add(type); else flags.remove(type);
        audit(n, "ISZ2140I " + type.toUpperCase(Locale.ROOT) + " trace " + set + " for " + what + " by " + who);
        return ok("ISZ2140I " + type.toUpperCase(Locale.ROOT) + " trace " + set + " for " + what);
    }

    private String spin() {
        Node n = activeNode();
        if (!"trace".equalsIgnoreCase(p.getOrDefault("type", "trace"))) throw new Fail(8, "ISZ0494E Only the trace can be spun");
        String ds = String.format("%s.TRACE.T%04d", n.job, ++n.spins);
        audit(n, "ISZ2150I Trace spun off to " + ds + " by " + who);
        return ok("ISZ2150I Trace of node " + n.name + " spun off to " + ds);
    }

    // ---------------------------------------------------------------- applids, links, look-ups

    private String qapplids() {
        MonitorXml x = new MonitorXml();
        boolean all = "*".equals(p.get("node"));
        Node n = all ? null : node();
        for (Applid a : st.applids)
            if (all || a.node.equalsIgnoreCase(n.name)) {
                Node an = st.node(a.node);
                x.e("Applid", "Name", a.name, "Node", a.node, "Desc", a.desc, "Act", an != null && an.active ? a.act : "N", "Block", yn(a.block));
            }
        return x.doc(0, null);
    }

    /** The applids named by node (or *) and applid. */
    private List<Applid> applids() {
        String name = need("applid"), node = need("node");
        List<Applid> r = new ArrayList<>();
        for (Applid a : st.applids)
            if (a.name.equalsIgnoreCase(name) && (node.equals("*") || a.node.equalsIgnoreCase(node))) r.add(a);
        if (r.isEmpty()) throw new Fail(8, "ISZ0500E Applid " + name + " not found on node " + node);
        return r;
    }

    private String block() {
        List<Applid> as = applids();
        String v = p.get("block");
        boolean on = v == null || v.isEmpty() ? !as.get(0).block : v.toLowerCase(Locale.ROOT).startsWith("y");
        for (Applid a : as) {
            a.block = on;
            Node n = st.node(a.node);
            if (n != null) audit(n, "ISZ2300I Applid " + a.name + (on ? " blocked" : " unblocked") + " by " + who);
        }
        return ok("ISZ2300I Applid " + as.get(0).name + (on ? " blocked" : " unblocked") + " on " + as.size() + " node(s)");
    }

    private String inquire() {
        List<Node> ns = scope();
        int total = 0, active = 0, blocked = 0;
        for (Applid a : st.applids)
            for (Node n : ns)
                if (a.node.equalsIgnoreCase(n.name)) { total++; if (!a.act.equals("N")) active++; if (a.block) blocked++; }
        for (Node n : ns) audit(n, "ISZ2310I VTAM inquire by " + who);
        return ok("ISZ2310I VTAM inquire on " + names(ns) + ": " + total + " applid(s), " + active + " active, " + blocked + " blocked");
    }

    private String qlinks() {
        Node n = node();
        MonitorXml x = new MonitorXml();
        for (Link l : st.links)
            if (l.node.equalsIgnoreCase(n.name)) x.e("Link", "name", l.name, "type", l.type, "dev", l.dev, "status", l.status);
        return x.doc(0, null);
    }

    private String setlink() {
        Node n = activeNode();
        String name = need("link");
        Link l = st.link(n.name, name);
        if (l == null) throw new Fail(8, "ISZ0510E Link " + name + " not found on node " + n.name);
        if (l.status.equals("LOCAL") || l.type.equalsIgnoreCase("SYSPLEX"))
            throw new Fail(8, "ISZ0511E Link " + l.name + " (" + l.type + ", " + l.status + ") cannot be started or stopped");
        String type = p.get("type");
        boolean up = l.status.equals("CONNECTED") || l.status.equals("DISCONNECTED");
        boolean start = type == null || type.isEmpty() ? !up : type.equalsIgnoreCase("start");
        if (start == up) return new MonitorXml().doc(4, "ISZ2321W Link " + l.name + " is already " + (up ? "started" : "stopped"));
        l.status = start ? "CONNECTED" : "INACTIVE";
        audit(n, "ISZ2320I Link " + l.name + (start ? " started" : " stopped") + " by " + who);
        return ok("ISZ2320I Link " + l.name + " on node " + n.name + (start ? " started, now CONNECTED" : " stopped, now INACTIVE"));
    }

    private String query() {
        String type = need("type").toLowerCase(Locale.ROOT);
        if (!type.equals("brdvars") && !type.equals("groups")) throw new Fail(8, "ISZ0520E Query type " + type + " is not brdvars or groups");
        List<Node> ns = "*".equals(p.get("node")) ? scopeOrEmpty() : List.of(node());
        Set<String> seen = new LinkedHashSet<>();
        for (Node n : ns) seen.addAll(type.equals("brdvars") ? n.brdvars : n.groups);
        MonitorXml x = new MonitorXml();
        for (String v : seen) x = type.equals("brdvars") ? x.e("Brdvar", "Var", v) : x.e("Group", "Name", v);
        return x.doc(0, null);
    }
}
