// Stand-in for the session manager's server: in-memory monitoring state, loaded from monitor-data.xml, never written back.
package stub;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

/** The whole state of the stand-in. Fields are public so tests can inspect and change them. */
public final class MonitorState {
    /** Every right the client knows; an account has all of them except its deny list. */
    public static final List<String> RIGHTS = List.of("listusers", "listsessions", "stopuser", "message", "unlock", "trace",
            "spin", "broadcast", "qapplids", "query", "dump", "shutdown", "pupdate", "update", "updexit", "secfresh",
            "querynode", "flash", "delete", "dlog", "qstore", "stats", "qsysplex", "splxlog", "listnodes", "switchplx",
            "delnode", "acbsummary", "block", "inquire", "qlinks", "startlink", "stoplink", "stopacb", "force", "qstats");
    public static final int AUDIT_MAX = 500;

    public static final class Account {
        public String user, password;
        public final Set<String> deny = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        public boolean may(String right) { return !deny.contains(right); }
    }

    public static final class Node {
        public String name, zos, job, sbis = "", sbfor = "", sbstate = "0", program, version, vtam, features, flash = "";
        public boolean active, ola;
        public LocalDateTime loaded;
        public int dumps, spins;
        public final List<Audit> audit = new ArrayList<>();
        public long auditSeq;
        public final List<String> brdvars = new ArrayList<>(), groups = new ArrayList<>();
        /** Storage figures (Other Max Gfs maxstor maptype cushion bitmap gstorage) and performance figures (Perf attributes). */
        public final Map<String, String> storage = new LinkedHashMap<>(), perf = new LinkedHashMap<>();
        public final List<Map<String, String>> pools = new ArrayList<>(), submaps = new ArrayList<>(), gfsStats = new ArrayList<>();
        public String toString() { return name + (active ? "(active)" : "(inactive)"); }
    }

    public static final class Audit {
        public long seq;
        public LocalDateTime time;
        public String message;
    }

    public static final class User {
        public String name, qual = "", node, term, profile = "", group = "", brdvar = "", recovery = "none";
        public boolean lock, spying;
        /** trace types that are on: data, vtam, miser, netdata */
        public final Set<String> trace = new TreeSet<>();
        public final List<Session> sessions = new ArrayList<>();
        public String termType() { int i = term.indexOf(' '); return i < 0 ? term : term.substring(0, i); }
        public String termName() { int i = term.indexOf(' '); return i < 0 ? "" : term.substring(i + 1); }
        public String toString() { return name + (qual.isEmpty() ? "" : " " + qual) + "@" + node; }
    }

    public static final class Session {
        public String num, app, acb, node, lgmd, stat, scr = "";
        public final Set<String> trace = new TreeSet<>();
    }

    public static final class Applid {
        public String name, node, desc, act, flash = "";
        public boolean block;
    }

    public static final class Link {
        public String node, name, type, dev, status;
    }

    public static final class Acb {
        public String name, oon, sbn, cn, scn, as, ar;
    }

    public static final class Broadcast {
        public String id, node, text, target = "user=*";
        public LocalDateTime expire;
        public boolean urgent;
        public int recipients;
    }

    public static final class LogLine {
        public long id;
        public LocalDateTime time;
        public String sys, job, node, msgId, text;
        public String blockId() { return String.format("%08X", id); }
    }

    public final LocalDateTime started = LocalDateTime.now().withNano(0);
    public String plexName, plexGroup, plexFlash = "";
    public final Map<String, Account> accounts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final List<Node> nodes = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Applid> applids = new ArrayList<>();
    public final List<Link> links = new ArrayList<>();
    public final List<Acb> acbs = new ArrayList<>();
    public final List<Broadcast> broadcasts = new ArrayList<>();
    public final List<LogLine> log = new ArrayList<>();
    public int broadcastSeq;

    /** Loads the default data file stub/monitor-data.xml from the class path. */
    public static MonitorState load() {
        try (InputStream in = MonitorState.class.getResourceAsStream("/stub/monitor-data.xml")) {
            if (in == null) throw new IllegalStateException("stub/monitor-data.xml not on the class path");
            return load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MonitorState load(InputStream in) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            MonitorState s = new MonitorState();
            s.read(f.newDocumentBuilder().parse(in).getDocumentElement());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the monitor data: " + e, e);
        }
    }

    private void read(Element root) {
        for (Element a : kids(root, "Account")) {
            Account acc = new Account();
            acc.user = a.getAttribute("user");
            acc.password = a.getAttribute("password");
            acc.deny.addAll(words(a.getAttribute("deny")));
            accounts.put(acc.user, acc);
        }
        Element plex = kids(root, "Plexgroup").get(0);
        plexName = plex.getAttribute("Name");
        plexGroup = plex.getAttribute("group");
        plexFlash = plex.getAttribute("flash");
        for (Element e : kids(plex, "Node")) readNode(e);
        for (Node n : nodes)
            if (!n.sbis.isEmpty()) node(n.sbis).sbfor = n.name;
        for (Element e : kids(root, "ACB")) {
            Acb a = new Acb();
            a.name = e.getAttribute("Name"); a.oon = e.getAttribute("oon"); a.sbn = e.getAttribute("sbn");
            a.cn = e.getAttribute("cn"); a.scn = e.getAttribute("scn"); a.as = e.getAttribute("AS"); a.ar = e.getAttribute("AR");
            acbs.add(a);
        }
        for (Element e : kids(root, "Broadcast"))
            addBroadcast(e.getAttribute("Node"), e.getAttribute("Text"), started.plusMinutes(num(e, "expire")),
                    e.getAttribute("Urgent").startsWith("Y"));
        for (Element e : kids(root, "SysplexLog")) generateLog(e);
    }

    private void readNode(Element e) {
        Node n = new Node();
        n.name = e.getAttribute("Name"); n.active = "Y".equals(e.getAttribute("Active")); n.ola = "Y".equals(e.getAttribute("OLA"));
        n.zos = e.getAttribute("zos"); n.job = e.getAttribute("job"); n.sbis = e.getAttribute("sbis");
        n.sbstate = e.getAttribute("sbstate"); n.program = e.getAttribute("program"); n.version = e.getAttribute("version");
        n.vtam = e.getAttribute("vtam"); n.features = e.getAttribute("features"); n.flash = e.getAttribute("flash");
        n.loaded = started.minusMinutes(num(e, "loadedAgo"));
        nodes.add(n);
        for (Element u : kids(e, "user")) {
            User usr = new User();
            usr.name = u.getAttribute("name"); usr.qual = u.getAttribute("qual"); usr.node = n.name; usr.term = u.getAttribute("term");
            usr.profile = u.getAttribute("profile"); usr.group = u.getAttribute("group"); usr.brdvar = u.getAttribute("brdvar");
            usr.recovery = u.getAttribute("recovery"); usr.lock = u.getAttribute("Lock").startsWith("Y");
            usr.spying = u.getAttribute("Spying").startsWith("Y"); usr.trace.addAll(words(u.getAttribute("trace")));
            for (Element s : kids(u, "session")) {
                Session ses = new Session();
                ses.num = s.getAttribute("num"); ses.app = s.getAttribute("app"); ses.acb = s.getAttribute("acb");
                ses.node = s.getAttribute("node"); ses.lgmd = s.getAttribute("lgmd"); ses.stat = s.getAttribute("stat");
                ses.scr = s.getAttribute("scr"); ses.trace.addAll(words(s.getAttribute("trace")));
                usr.sessions.add(ses);
            }
            users.add(usr);
        }
        for (Element a : kids(e, "Applid")) {
            Applid ap = new Applid();
            ap.name = a.getAttribute("Name"); ap.node = n.name; ap.desc = a.getAttribute("Desc"); ap.act = a.getAttribute("Act");
            ap.block = "Y".equals(a.getAttribute("Block"));
            applids.add(ap);
        }
        for (Element l : kids(e, "Link")) {
            Link k = new Link();
            k.node = n.name; k.name = l.getAttribute("name"); k.type = l.getAttribute("type"); k.dev = l.getAttribute("dev");
            k.status = l.getAttribute("status");
            links.add(k);
        }
        for (Element b : kids(e, "Brdvar")) n.brdvars.add(b.getAttribute("Var"));
        for (Element g : kids(e, "Group")) n.groups.add(g.getAttribute("Name"));
        for (Element a : kids(e, "Audit")) audit(n, started.minusMinutes(num(a, "ago")), a.getAttribute("Message"));
        for (Element s : kids(e, "Storage")) {
            n.storage.putAll(attrs(s));
            for (Element p : kids(s, "Pool")) n.pools.add(attrs(p));
            for (Element p : kids(s, "Submap")) n.submaps.add(attrs(p));
            for (Element p : kids(s, "Stats")) n.gfsStats.add(attrs(p));
        }
        for (Element p : kids(e, "Perf")) n.perf.putAll(attrs(p));
    }

    /** Builds the sysplex log from the compact rule in the data file. */
    private void generateLog(Element rule) {
        int count = num(rule, "count");
        LocalDateTime t = started.minusMinutes(num(rule, "ago"));
        long step = num(rule, "step");
        List<Element> texts = kids(rule, "Text");
        Map<Integer, Element> lines = new HashMap<>();
        for (Element l : kids(rule, "Line")) lines.put(num(l, "at"), l);
        for (int i = 0; i < count; i++) {
            Element tpl = lines.getOrDefault(i, texts.get(i % texts.size()));
            Node n = nodes.get(i % nodes.size());
            String text = tpl.getTextContent().trim().replace("{I}", String.format("%03d", i + 1)).replace("{N}", n.name);
            addLog(t.plusSeconds(i * step), n, tpl.getAttribute("m"), text);
        }
    }

    // ---- changes used by the protocol ----

    public LogLine addLog(LocalDateTime time, Node n, String msgId, String text) {
        LogLine l = new LogLine();
        l.id = log.isEmpty() ? 1 : log.get(log.size() - 1).id + 1;
        l.time = time; l.sys = n.zos; l.job = n.job; l.node = n.name; l.msgId = msgId; l.text = text;
        log.add(l);
        return l;
    }

    public Audit audit(Node n, LocalDateTime time, String message) {
        Audit a = new Audit();
        a.seq = ++n.auditSeq; a.time = time; a.message = message;
        n.audit.add(a);
        while (n.audit.size() > AUDIT_MAX) n.audit.remove(0);
        return a;
    }

    public Broadcast addBroadcast(String node, String text, LocalDateTime expire, boolean urgent) {
        Broadcast b = new Broadcast();
        b.id = String.format("B%04d", ++broadcastSeq);
        b.node = node; b.text = text; b.expire = expire; b.urgent = urgent;
        broadcasts.add(b);
        return b;
    }

    // ---- look-ups (case-insensitive, null when absent) ----

    public Node node(String name) {
        for (Node n : nodes) if (n.name.equalsIgnoreCase(name)) return n;
        return null;
    }

    public List<User> usersOf(String node) {
        List<User> r = new ArrayList<>();
        for (User u : users) if (u.node.equalsIgnoreCase(node)) r.add(u);
        return r;
    }

    public User user(String name, String qual, String node) {
        for (User u : users)
            if (u.name.equalsIgnoreCase(name) && u.qual.equalsIgnoreCase(qual == null ? "" : qual) && u.node.equalsIgnoreCase(node))
                return u;
        return null;
    }

    public Broadcast broadcast(String id) {
        for (Broadcast b : broadcasts) if (b.id.equalsIgnoreCase(id)) return b;
        return null;
    }

    public Link link(String node, String name) {
        for (Link l : links) if (l.node.equalsIgnoreCase(node) && l.name.equalsIgnoreCase(name)) return l;
        return null;
    }

    /** The broadcast node of the sysplex: the first active node. */
    public Node firstActive() {
        for (Node n : nodes) if (n.active) return n;
        return null;
    }

    // ---- DOM helpers ----

    static List<Element> kids(Element e, String tag) {
        List<Element> r = new ArrayList<>();
        for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && ((Element) c).getTagName().equals(tag)) r.add((Element) c);
        return r;
    }

    static Map<String, String> attrs(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        org.w3c.dom.NamedNodeMap a = e.getAttributes();
        for (int i = 0; i < a.getLength(); i++) m.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
        return m;
    }

    static int num(Element e, String attr) {
        String v = e.getAttribute(attr).trim();
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    static List<String> words(String s) {
        List<String> r = new ArrayList<>();
        for (String w : s.trim().split("[\\s,]+")) if (!w.isEmpty()) r.add(w);
        return r;
    }
}
