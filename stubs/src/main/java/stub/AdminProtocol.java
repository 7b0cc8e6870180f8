// Stand-in for the session manager's server: the administration protocol (OLAGET, OLAPOST, editor) over in-memory members.
package stub;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import stub.AdminMember.Parm;

/**
 * Answers the administration requests of the client from the members loaded from
 * /stub/admin-data.xml and changed by every write, copy, rename, delete and simple edit.
 * Called by the HTTP core after its token check; every answer is a complete XML text for HTTP 200.
 */
public final class AdminProtocol {

    static final String[] TYPES = {"User", "Profile", "Terminal", "Appl", "System", "Group"};
    static final String[] GROUP_LISTS = {"LUNAMES", "PROFILES", "TERMINALS", "USERS"};
    static final String[] CONTAINERS = {"Statement", "CommonEnduser", "CommonSession"};
    static final int CREATE = 2, COPY = 4, MODIFY = 8, RENAME = 16, DELETE = 32;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** One parameter definition, served by GetConfigDetails. */
    static final class Cfg {
        final String stmt, name, vet;
        final int number;
        final int[] subs;
        final boolean multiple, sessionSpecific, esm;
        final Map<String, String> attrs = new LinkedHashMap<>();

        Cfg(String stmt, Element e) {
            this.stmt = stmt;
            NamedNodeMap nm = e.getAttributes();
            for (int i = 0; i < nm.getLength(); i++) {
                Node a = nm.item(i);
                if (!"Esm".equals(a.getNodeName())) attrs.put(a.getNodeName(), a.getNodeValue());
            }
            number = Integer.parseInt(e.getAttribute("Number"));
            name = e.getAttribute("Name").trim();
            vet = e.getAttribute("Vet");
            multiple = "Yes".equalsIgnoreCase(e.getAttribute("Multiple"));
            sessionSpecific = "Yes".equalsIgnoreCase(e.getAttribute("SessionSpecific"));
            esm = e.getAttribute("Esm").startsWith("Y");
            String s = e.getAttribute("Subparms");
            if (s.isEmpty()) subs = null;
            else {
                String[] t = s.split(",");
                subs = new int[t.length];
                for (int i = 0; i < t.length; i++) subs[i] = Integer.parseInt(t[i].trim());
            }
        }

        boolean hasSub(int id) {
            if (subs != null) for (int s : subs) if (s == id) return true;
            return false;
        }
    }

    private String moveable = "", suffix = "";
    private final Map<Integer, Cfg> cfgs = new HashMap<>();
    private final Map<String, List<Cfg>> stmts = new LinkedHashMap<>();
    private final Map<String, Map<String, Integer>> access = new HashMap<>();
    private final Map<String, Map<String, String>> esm = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, List<String>> lists = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, TreeMap<String, AdminMember>> members = new LinkedHashMap<>();

    /** Loads /stub/admin-data.xml from the class path. */
    public AdminProtocol() {
        this(AdminProtocol.class.getResourceAsStream("/stub/admin-data.xml"));
    }

    /** Loads the start state from the given data document (format of admin-data.xml). */
    public AdminProtocol(InputStream data) {
        if (data == null) throw new IllegalStateException("/stub/admin-data.xml not found on the class path");
        for (String t : TYPES) members.put(t, new TreeMap<>());
        try (InputStream in = data) {
            load(parse(in).getDocumentElement());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ public API

    /** True for OLAGET, OLAPOST, editor (any case; a leading path is ignored) and the empty command. */
    public boolean handles(String command) {
        String c = command(command);
        return c.isEmpty() || c.equalsIgnoreCase("OLAGET") || c.equalsIgnoreCase("OLAPOST") || c.equalsIgnoreCase("editor");
    }

    /**
     * Answers one request. params: decoded query parameters (case-insensitive keys); body: the raw
     * POST body (the XML document of IOWRITE), may be null or only an XML declaration.
     */
    public synchronized String handle(String userId, String command, Map<String, String> params, String body) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (params != null) params.forEach((k, v) -> { if (k != null) p.put(k, v == null ? "" : v); });
        String user = userId == null ? "" : userId.trim();
        String cmd = command(command);
        W w = new W();
        try {
            if (cmd.equalsIgnoreCase("editor")) editor(w, user, p);
            else if (cmd.isEmpty()) w.rc(0);
            else {
                String sf = arg(p, "SF").toUpperCase();
                switch (sf) {
                    case "GETCONFIGDETAILS": config(w); break;
                    case "GETGENERALUSERACCESSDETAILS": rights(w, user); break;
                    case "IOLIST": ioList(w, arg(p, "PDSE")); break;
                    case "IOREAD": ioRead(w, arg(p, "PDSE"), arg(p, "MEMBER")); break;
                    case "IOWRITE": ioWrite(w, user, body); break;
                    case "IODELETE": ioDelete(w, user, arg(p, "PDSE"), arg(p, "MEMBER")); break;
                    case "IOCOPY": copyRename(w, user, p, false); break;
                    case "IORENAME": copyRename(w, user, p, true); break;
                    case "ACTIVATE": activate(w, arg(p, "PDSE"), arg(p, "MEMBER")); break;
                    case "GETESMVALUES": esmValues(w, arg(p, "USERID")); break;
                    case "GETUSERSESSIONS": userSessions(w, arg(p, "USERID")); break;
                    default: w.rc(16).msg("ISZ4199E Unknown subfunction '" + sf + "' for " + cmd);
                }
            }
        } catch (RuntimeException e) {
            w = new W().rc(16).msg("ISZ4198E Request failed: " + e);
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ISZECLPS><Response><Body>" + w.b + "</Body></Response></ISZECLPS>";
    }

    /** The member of this type (any case) and name (any case), or null. Live object: do not change it. */
    public synchronized AdminMember member(String type, String name) {
        String t = canon(type);
        return t == null || name == null ? null : members.get(t).get(name.trim().toUpperCase());
    }

    /** The member names of a type, sorted. */
    public synchronized List<String> memberNames(String type) {
        String t = canon(type);
        return t == null ? List.of() : new ArrayList<>(members.get(t).keySet());
    }

    /**
     * The first value of the named parameter (or group list entry) of a member, or null when the
     * member or the parameter is not there. container: Statement, CommonEnduser, CommonSession,
     * LUNAMES/PROFILES/TERMINALS/USERS, or a session id such as "0001" or "PF03".
     */
    public synchronized String value(String type, String name, String container, String parmName) {
        AdminMember m = member(type, name);
        if (m == null) return null;
        List<Parm> l = m.sessions.containsKey(container.toUpperCase()) ? m.sessions.get(container.toUpperCase()) : m.parts.get(container);
        if (l == null) return null;
        for (Parm x : l) if (x.name.equalsIgnoreCase(parmName)) return x.value;
        Cfg c = cfg(m.sessions.containsKey(container.toUpperCase()) ? "CS" : stmtOf(m.type, container), parmName);
        List<Parm> got = c == null ? List.of() : AdminMember.all(l, c.number);
        return got.isEmpty() ? null : got.get(0).value;
    }

    public String configSuffix() {
        return suffix;
    }

    // ------------------------------------------------------------------ loading

    private void load(Element root) {
        Element config = child(root, "Config");
        moveable = config.getAttribute("MoveableCharacters");
        suffix = config.getAttribute("ConfigSuffix");
        for (Element st : children(config, "Stmt")) {
            List<Cfg> l = new ArrayList<>();
            stmts.put(st.getAttribute("Id"), l);
            for (Element pe : children(st, "Parm")) {
                Cfg c = new Cfg(st.getAttribute("Id"), pe);
                if (cfgs.put(c.number, c) != null) throw new IllegalStateException("Parm Number " + c.number + " twice");
                l.add(c);
            }
        }
        for (Element a : children(root, "Access")) {
            Map<String, Integer> m = new HashMap<>();
            for (Element e : children(a, "Auth")) m.put(e.getAttribute("Name").toUpperCase(), Integer.valueOf(e.getAttribute("Value")));
            access.put(a.getAttribute("User").toLowerCase(), m);
        }
        for (Element e : children(root, "Esm")) {
            Map<String, String> m = new LinkedHashMap<>();
            NamedNodeMap nm = e.getAttributes();
            for (int i = 0; i < nm.getLength(); i++)
                if (!"User".equals(nm.item(i).getNodeName())) m.put(nm.item(i).getNodeName(), nm.item(i).getNodeValue());
            esm.put(e.getAttribute("User"), m);
        }
        for (Element e : children(root, "List")) lists.put(e.getAttribute("Name"), List.of(e.getTextContent().trim().split(",")));
        for (Element me : children(root, "Member")) {
            String t = canon(me.getAttribute("Type"));
            AdminMember m = new AdminMember(t, me.getAttribute("Name").toUpperCase());
            String[] cr = me.getAttribute("Created").split(" "), am = me.getAttribute("Amended").split(" ");
            m.crdate = cr[0]; m.crtime = cr.length > 1 ? cr[1] : "";
            m.amenddate = am[0]; m.amendtime = am.length > 1 ? am[1] : "";
            m.cruser = me.getAttribute("Cruser");
            m.amenduser = me.getAttribute("Amenduser");
            m.version = Integer.parseInt(me.getAttribute("Version"));
            if (m.hasSessions()) m.sessions.put("0", new ArrayList<>());
            if (m.isGroup()) for (String g : GROUP_LISTS) m.part(g);
            for (Element c : children(me, null)) {
                String tag = c.getTagName();
                if (tag.equals("Session")) m.sessions.put(sessionId(c), loadParms(c, "CS"));
                else if (m.isGroup()) {
                    Cfg gc = cfg("Group", tag);
                    for (Element pe : children(c, "P")) {
                        Parm x = new Parm(gc.number, pe.getAttribute("V"), pe.getAttribute("C"));
                        x.name = pe.getAttribute("N");
                        m.part(tag).add(x);
                    }
                } else m.parts.put(tag, loadParms(c, stmtOf(t, tag)));
            }
            members.get(t).put(m.name, m);
        }
    }

    private List<Parm> loadParms(Element c, String stmt) {
        List<Parm> out = new ArrayList<>();
        for (Element pe : children(c, "P")) {
            Cfg cf = cfg(stmt, pe.getAttribute("N"));
            if (cf == null) throw new IllegalStateException("admin-data: no parameter " + pe.getAttribute("N") + " in Stmt " + stmt);
            Parm x = new Parm(cf.number, pe.getAttribute("V"), pe.getAttribute("C"));
            x.subs.addAll(loadParms(pe, stmt));
            out.add(x);
        }
        return out;
    }

    // ------------------------------------------------------------------ the requests

    private void config(W w) {
        w.rc(0).text("MoveableCharacters", moveable).text("ConfigSuffix", suffix);
        for (Map.Entry<String, List<Cfg>> e : stmts.entrySet()) {
            w.open("Stmt", "Id", e.getKey());
            for (Cfg c : e.getValue()) {
                List<Object> kv = new ArrayList<>();
                c.attrs.forEach((k, v) -> { kv.add(k); kv.add(v); });
                w.empty("Parm", kv.toArray());
            }
            w.close("Stmt");
        }
    }

    private void rights(W w, String user) {
        w.rc(0);
        for (String t : TYPES) w.empty("Auth", "Name", t.toUpperCase(), "Value", rights(user, t));
    }

    private void ioList(W w, String pdse) {
        String t = canon(pdse);
        List<String> names;
        if (t != null) names = new ArrayList<>(members.get(t).keySet());
        else if (lists.containsKey(pdse)) names = lists.get(pdse);
        else {
            w.rc(8).msg("ISZ4101E Unknown member list " + pdse.toUpperCase());
            return;
        }
        w.rc(0);
        if (!names.isEmpty()) w.text("Members", String.join(",", names));
    }

    private void ioRead(W w, String pdse, String name) {
        AdminMember m = find(pdse, name);
        if (m == null) {
            w.rc(20).msg("ISZ4103E " + pdse.toUpperCase() + " member " + name.toUpperCase() + " not found");
            return;
        }
        w.rc(0).open("PDSE", "Name", m.type.toUpperCase());
        w.empty("Member", "Name", m.name, "Crdate", m.crdate, "Crtime", m.crtime, "Cruser", m.cruser,
                "Amenddate", m.amenddate, "Amendtime", m.amendtime, "Amenduser", m.amenduser, "Version", m.version);
        if (m.isGroup()) {
            for (String g : GROUP_LISTS) {
                w.open(g);
                for (Parm x : m.part(g)) w.empty("Parm", "Id", x.id, "Parmname", x.name, "Value", x.value, "Comment", nz(x.comment));
                w.close(g);
            }
        } else {
            for (String c : CONTAINERS) {
                if (c.equals("CommonEnduser") && m.type.equals("Appl")) continue;
                w.open(c);
                parms(w, m, c, stmtOf(m.type, c), m.part(c));
                w.close(c);
            }
            for (Map.Entry<String, List<Parm>> e : m.sessions.entrySet()) {
                String id = e.getKey();
                boolean key = id.startsWith("PF");
                w.open("Session", key ? "Key" : "Number", key ? id.substring(2) : id, "Description", describe(e.getValue()));
                parms(w, m, "Session", "CS", e.getValue());
                w.close("Session");
            }
        }
        w.close("PDSE");
    }

    /** Every top-level item of the Stmt (stored values or empty, sub-parameters as following siblings). */
    private void parms(W w, AdminMember m, String container, String stmt, List<Parm> stored) {
        Set<Integer> subIds = new HashSet<>();
        for (Cfg c : stmts.getOrDefault(stmt, List.of())) if (c.subs != null) for (int s : c.subs) subIds.add(s);
        for (Cfg c : stmts.getOrDefault(stmt, List.of())) {
            if (subIds.contains(c.number) || (c.sessionSpecific && container.equals("CommonSession"))) continue;
            List<Parm> got = AdminMember.all(stored, c.number);
            if (got.isEmpty()) parm(w, c, null, inherited(m, container, c));
            else for (Parm x : got) parm(w, c, x, null);
        }
    }

    private void parm(W w, Cfg c, Parm x, String[] inh) {
        List<Object> kv = new ArrayList<>(List.of("Id", c.number, "Value", x == null ? "" : x.value));
        if (x != null && !x.comment.isEmpty()) kv.addAll(List.of("Comment", x.comment));
        if (inh != null) kv.addAll(List.of("Inherit", inh[0], "Inheritfrom", inh[1]));
        if (inh != null && c.multiple) kv.addAll(List.of("InheritItems", inh[2]));
        if (c.esm) kv.addAll(List.of("ESMassigned", "Y"));
        w.empty("Parm", kv.toArray());
        if (c.subs != null) for (int s : c.subs) if (cfgs.containsKey(s)) parm(w, cfgs.get(s), x == null ? null : x.sub(s), null);
    }

    /** {value, "TYPE NAME", count} inherited by an unset common parameter, or null. */
    private String[] inherited(AdminMember m, String container, Cfg c) {
        if (!container.equals("CommonEnduser") && !container.equals("CommonSession")) return null;
        List<AdminMember> chain = new ArrayList<>();
        if (m.type.equals("User"))
            for (Parm x : AdminMember.all(m.part("Statement"), num("User", "PROFILE"))) chain.add(find("Profile", x.value));
        if (!m.type.equals("System")) chain.add(find("System", "ISZSYS" + suffix));
        for (AdminMember s : chain) {
            if (s == null) continue;
            List<String> v = new ArrayList<>();
            for (Parm x : AdminMember.all(s.parts.get(container), c.number)) if (!x.value.isEmpty()) v.add(x.value);
            if (!v.isEmpty()) return new String[] {String.join(",", v), s.type.toUpperCase() + " " + s.name, String.valueOf(v.size())};
        }
        return null;
    }

    private void ioWrite(W w, String user, String body) {
        Document d;
        try {
            d = parse(new ByteArrayInputStream((body == null ? "" : body).getBytes(StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            w.rc(16).msg("ISZ4111E IOWRITE needs an XML document: " + e.getMessage());
            return;
        }
        Element pdse = (Element) d.getElementsByTagName("PDSE").item(0);
        Element me = pdse == null ? null : child(pdse, "Member");
        String t = pdse == null ? null : canon(pdse.getAttribute("Name"));
        if (t == null || me == null) {
            w.rc(16).msg("ISZ4111E IOWRITE document without a valid <PDSE Name> and <Member>");
            return;
        }
        String name = me.getAttribute("Name").trim().toUpperCase();
        boolean add = !"R".equalsIgnoreCase(attr(child(pdse, "Writeoption"), "Type"));
        boolean act = "Yes".equalsIgnoreCase(attr(child(pdse, "Activate"), "Option"));
        if (!allowed(w, user, t, add ? CREATE : MODIFY, add ? "create" : "modify")) return;
        AdminMember old = members.get(t).get(name);
        String bad = add ? badName(t, name) : old == null ? "ISZ4103E " + t.toUpperCase() + " member " + name + " not found" : null;
        if (bad != null) {
            w.rc(12).msg(bad);
            return;
        }
        if (!add && !me.getAttribute("Version").isEmpty() && !me.getAttribute("Version").equals(String.valueOf(old.version))) {
            w.rc(8); // changed since the client read it: the client reads it again
            return;
        }
        AdminMember m = add ? new AdminMember(t, name) : old.copy(name);
        try {
            if (m.isGroup()) {
                for (String g : GROUP_LISTS) {
                    Element c = child(pdse, g);
                    if (c != null) m.parts.put(g, groupList(c, g));
                    else m.part(g);
                }
            } else {
                for (String c : CONTAINERS) {
                    Element e = child(pdse, c);
                    m.parts.put(c, e == null ? new ArrayList<>() : flat(e, stmtOf(t, c)));
                }
                if (m.hasSessions()) {
                    Map<String, List<Parm>> s = new LinkedHashMap<>();
                    s.put("0", m.sessions.getOrDefault("0", new ArrayList<>()));
                    for (Element se : children(pdse, "Session")) {
                        String id = sessionId(se);
                        List<Parm> l = flat(se, "CS");
                        int sel = num("CS", "SELCMDS");
                        if (AdminMember.all(l, sel).isEmpty() && !se.getAttribute("SelectionCommands").isEmpty())
                            l.add(new Parm(sel, se.getAttribute("SelectionCommands"), se.getAttribute("Comment")));
                        s.put(id, l);
                    }
                    m.sessions.clear();
                    m.sessions.putAll(s);
                }
            }
        } catch (IllegalArgumentException e) {
            w.rc(12).msg(e.getMessage());
            return;
        }
        amend(m, user);
        if (add) created(m, user);
        else m.version = old.version + 1;
        members.get(t).put(name, m);
        W msgs = new W().msg("ISZ4110I " + t.toUpperCase() + " " + name + (add ? " added" : " replaced") + ", version " + m.version);
        if (act && activation(msgs, m)) { // saved, but activated with warnings: the client warns
            w.rc(4).b.append(msgs.b);
            return;
        }
        w.rc(0).text("Version", String.valueOf(m.version));
        if (add) w.empty("Create", "Cruser", m.cruser, "Crdate", m.crdate, "Crtime", m.crtime);
        w.empty("Amend", "Amenduser", m.amenduser, "Amenddate", m.amenddate, "Amendtime", m.amendtime);
        w.b.append(msgs.b);
    }

    /** Parses flat Parm siblings as the client writes them: sub-parameters follow their parent. */
    private List<Parm> flat(Element container, String stmt) {
        List<Element> els = children(container, null);
        List<Parm> out = new ArrayList<>();
        int[] pos = {0};
        while (pos[0] < els.size()) out.add(readParm(els, pos, stmt, container.getTagName()));
        return out;
    }

    private Parm readParm(List<Element> els, int[] pos, String stmt, String where) {
        Element e = els.get(pos[0]++);
        int id = idOf(e);
        Cfg c = cfgs.get(id);
        if (c == null || !c.stmt.equals(stmt))
            throw new IllegalArgumentException("ISZ4112E Parameter Id " + e.getAttribute("Id") + " is not valid in <" + where + ">");
        Parm x = new Parm(id, e.getAttribute("Value"), e.getAttribute("Comment"));
        if (c.vet.startsWith("NUM ") && !x.value.isEmpty()) {
            String[] v = c.vet.trim().split(" +");
            int n;
            try {
                n = Integer.parseInt(x.value.trim());
            } catch (NumberFormatException ex) {
                n = Integer.MIN_VALUE;
            }
            if (n < Integer.parseInt(v[1]) || n > Integer.parseInt(v[2]))
                throw new IllegalArgumentException("ISZ4113E Value '" + x.value + "' of " + c.name + " is not a number from " + v[1] + " to " + v[2]);
        }
        while (pos[0] < els.size() && c.hasSub(idOf(els.get(pos[0])))) x.subs.add(readParm(els, pos, stmt, where));
        return x;
    }

    private List<Parm> groupList(Element c, String g) {
        List<Parm> out = new ArrayList<>();
        for (Element e : children(c, null)) {
            Parm x = new Parm(num("Group", g), e.getAttribute("Value"), e.getAttribute("Comment"));
            x.name = e.getAttribute("Parmname");
            out.add(x);
        }
        return out;
    }

    private void ioDelete(W w, String user, String pdse, String name) {
        String t = canon(pdse);
        AdminMember m = find(pdse, name);
        if (t != null && !allowed(w, user, t, DELETE, "delete")) return;
        if (m == null) w.rc(8).msg("ISZ4103E " + pdse.toUpperCase() + " member " + name.toUpperCase() + " not found");
        else if (isActiveSystem(m)) w.rc(8).msg("ISZ4122E " + m.name + " is the system member in use and cannot be deleted");
        else {
            members.get(t).remove(m.name);
            w.rc(0).msg("ISZ4120I " + t.toUpperCase() + " " + m.name + " deleted");
        }
    }

    private void copyRename(W w, String user, Map<String, String> p, boolean rename) {
        String pdse = arg(p, "PDSE"), t = canon(pdse), to = arg(p, rename ? "NEWNAME" : "NEWMEMBER").trim().toUpperCase();
        AdminMember m = find(pdse, arg(p, "MEMBER"));
        if (t != null && !allowed(w, user, t, rename ? RENAME : COPY, rename ? "rename" : "copy")) return;
        String bad = m == null ? "ISZ4103E " + pdse.toUpperCase() + " member " + arg(p, "MEMBER").toUpperCase() + " not found"
                : rename && isActiveSystem(m) ? "ISZ4122E " + m.name + " is the system member in use and cannot be renamed"
                : badName(t, to);
        if (bad != null) {
            w.rc(8).msg(bad);
            return;
        }
        String from = m.name;
        AdminMember n;
        if (rename) {
            members.get(t).remove(from);
            n = m;
            n.name = to;
            n.version++;
        } else {
            n = m.copy(to);
            n.version = 1;
            created(n, user);
        }
        amend(n, user);
        members.get(t).put(to, n);
        w.rc(0).msg((rename ? "ISZ4124I " : "ISZ4123I ") + t.toUpperCase() + " " + from + (rename ? " renamed to " : " copied to ") + to);
        if ("Y".equalsIgnoreCase(arg(p, "ACTIVATE"))) activation(w, n);
    }

    private void activate(W w, String pdse, String name) {
        AdminMember m = find(pdse, name);
        if (m == null) w.rc(8).msg("ISZ4103E " + pdse.toUpperCase() + " member " + name.toUpperCase() + " not found");
        else if (m.type.equals("System") && !isActiveSystem(m))
            w.rc(8).msg("ISZ4135E Only system member ISZSYS" + suffix + " can be activated on this system, not " + m.name);
        else {
            W msgs = new W();
            w.rc(activation(msgs, m) ? 4 : 0).b.append(msgs.b);
        }
    }

    /** Writes the activation messages; true if there were warnings. */
    private boolean activation(W w, AdminMember m) {
        String what = m.type.toUpperCase() + " " + m.name;
        w.msg("ISZ4130I Activation of " + what + " version " + m.version + " started");
        List<String> warn = new ArrayList<>();
        if (m.type.equals("User")) {
            for (Parm x : AdminMember.all(m.part("Statement"), num("User", "PROFILE")))
                if (!x.value.isEmpty() && find("Profile", x.value) == null) warn.add("PROFILE " + x.value);
            String term = AdminMember.first(m.part("Statement"), num("User", "TERMINAL"));
            if (!term.isEmpty() && terminal(term) == null) warn.add("TERMINAL " + term);
        }
        if (m.isGroup())
            for (String g : new String[] {"PROFILES", "TERMINALS", "USERS"})
                for (Parm x : m.part(g))
                    for (String r : tokens(x.value))
                        if (!r.contains("*") && !r.contains("+") && find(g.substring(0, g.length() - 1), r) == null)
                            warn.add(g.substring(0, g.length() - 1) + " " + r);
        int parms = 0, sessions = 0;
        for (List<Parm> l : m.parts.values()) parms += count(l);
        for (Map.Entry<String, List<Parm>> e : m.sessions.entrySet()) {
            parms += count(e.getValue());
            if (!e.getKey().equals("0")) sessions++;
            String appl = AdminMember.first(e.getValue(), num("CS", "APPL"));
            if (!appl.isEmpty() && find("Appl", appl) == null) warn.add("APPL " + appl);
        }
        for (String r : warn) w.msg("ISZ4134W " + r + " referenced by " + what + " is not defined");
        w.msg("ISZ4131I " + parms + " parameters and " + sessions + " sessions processed");
        w.msg("ISZ4133I Activation of " + what + " ended with " + warn.size() + " warning(s)");
        m.activated = LocalDateTime.now().format(DATE) + " " + LocalDateTime.now().format(TIME);
        return !warn.isEmpty();
    }

    private static int count(List<Parm> l) {
        int n = 0;
        for (Parm x : l) n += (x.value.isEmpty() ? 0 : 1) + count(x.subs);
        return n;
    }

    private void esmValues(W w, String uid) {
        Map<String, String> e = esm.get(uid.trim());
        if (e == null) {
            w.rc(4);
            return;
        }
        List<Object> kv = new ArrayList<>();
        e.forEach((k, v) -> { kv.add(k); kv.add(v); });
        w.rc(0).empty("ESMdata", kv.toArray());
    }

    private void editor(W w, String user, Map<String, String> p) {
        String t = canon(arg(p, "membertype")), name = arg(p, "membername").toUpperCase(), parm = arg(p, "parameter").trim();
        AdminMember m = find(arg(p, "membertype"), name);
        if (t != null && !allowed(w, user, t, MODIFY, "modify")) return;
        if (m == null) {
            w.rc(8).msg("ISZ4103E " + arg(p, "membertype").toUpperCase() + " member " + name + " not found");
            return;
        }
        Parm target = null;
        String where = "";
        if (m.isGroup()) {
            for (String g : GROUP_LISTS)
                for (Parm x : m.part(g))
                    if (target == null && x.name.equalsIgnoreCase(parm)) { target = x; where = g + " list " + x.name; }
        } else {
            Cfg c = cfg(m.type, parm);
            if (c != null && !c.multiple && c.subs == null) {
                List<Parm> l = AdminMember.all(m.part("Statement"), c.number);
                if (l.isEmpty()) m.part("Statement").add(target = new Parm(c.number, "", ""));
                else target = l.get(0);
                where = "parameter " + c.name;
            }
        }
        if (target == null) {
            w.rc(8).msg("ISZ4141E " + parm + " not found in " + m.type.toUpperCase() + " " + m.name);
            return;
        }
        target.value = arg(p, "newvaluetext");
        target.comment = arg(p, "newcommenttext");
        m.version++;
        amend(m, user);
        w.rc(0).msg("ISZ4140I " + where + " of " + m.type.toUpperCase() + " " + m.name + " set to '" + target.value + "'");
    }

    // ------------------------------------------------------------------ session analysis

    /** One analysed session of a user. */
    private static final class An {
        AdminMember src;
        boolean key, autostart, renum;
        String number, orig, desc, cmd, applid, sestype, reason;
        int prio;
        Boolean userAuto;

        String id() {
            return norm((key ? "PF" : "") + number);
        }
    }

    /**
     * OLAGET?SF=GetUserSessions&USERID=id: the user's own sessions, then those of its profiles (in
     * order) and of its terminal. SESSDISP DROP/HIDE/CONC gives Drop/Hide/Conc; a number already
     * used gives Dupn, except on the terminal where the session is renumbered (Renumdup); the same
     * Sestype and Applid as a visible session gives Dups.
     */
    private void userSessions(W w, String uid) {
        String id = uid.trim().toUpperCase();
        AdminMember u = id.isEmpty() ? null : find("User", id);
        if (u == null && esm.containsKey(id))
            for (AdminMember g : members.get("User").values()) if (u == null && g.isGeneric() && g.matches(id)) u = g;
        if (u == null) {
            w.rc(4).msg("ISZ4150W User " + id + " is not known to the ESM");
            return;
        }
        List<Parm> st = u.part("Statement");
        List<AdminMember> src = new ArrayList<>(List.of(u));
        for (Parm x : AdminMember.all(st, num("User", "PROFILE"))) if (find("Profile", x.value) != null) src.add(find("Profile", x.value));
        AdminMember term = terminal(AdminMember.first(st, num("User", "TERMINAL")));
        if (term != null) src.add(term);
        List<An> all = new ArrayList<>(), vis = new ArrayList<>();
        Set<String> taken = new HashSet<>();
        for (AdminMember s : src) {
            for (Map.Entry<String, List<Parm>> e : s.sessions.entrySet()) {
                if (e.getKey().equals("0")) continue;
                List<Parm> l = e.getValue();
                An a = new An();
                a.src = s;
                a.key = e.getKey().startsWith("PF");
                a.number = a.key ? e.getKey().substring(2) : e.getKey();
                String applName = AdminMember.first(l, num("CS", "APPL"));
                AdminMember appl = applName.isEmpty() ? null : find("Appl", applName);
                a.desc = or(AdminMember.first(l, num("CS", "DESC")), applValue(appl, "DESC"));
                a.cmd = or(AdminMember.first(l, num("CS", "CMD")), applValue(appl, "CMD"));
                a.applid = appl == null ? applName : or(applValue(appl, "APPLID"), appl.name);
                a.sestype = or(AdminMember.first(l, num("CS", "SESTYPE")), applValue(appl, "SESTYPE"));
                int as = num("CS", "Autostart");
                AdminMember sys = find("System", "ISZSYS" + suffix);
                String auto = or(or(AdminMember.first(l, as), AdminMember.first(s.parts.get("CommonSession"), as)),
                        sys == null ? "" : AdminMember.first(sys.parts.get("CommonSession"), as)).toUpperCase();
                a.autostart = auto.startsWith("Y") || auto.equals("ON");
                String disp = AdminMember.first(l, num("CS", "SESSDISP")).toUpperCase();
                if (disp.startsWith("DROP")) a.reason = "Drop";
                else if (disp.startsWith("HIDE")) a.reason = "Hide";
                else if (disp.startsWith("CONC")) a.reason = "Conc";
                else if (taken.contains(a.id())) {
                    if (s.type.equals("Terminal") && !a.key) {
                        int n = Integer.parseInt(a.number) + 1;
                        while (taken.contains(String.valueOf(n))) n++;
                        a.orig = a.number;
                        a.number = String.format("%04d", n);
                        a.renum = true;
                    } else a.reason = "Dupn";
                }
                if (a.reason == null && !a.sestype.isEmpty() && !a.applid.isEmpty())
                    for (An v : vis)
                        if (v.sestype.equalsIgnoreCase(a.sestype) && v.applid.equalsIgnoreCase(a.applid)) a.reason = "Dups";
                if (a.reason == null) {
                    taken.add(a.id());
                    vis.add(a);
                }
                all.add(a);
            }
        }
        String pri = AdminMember.first(st, num("User", "SESSPRI")), autos = AdminMember.first(st, num("User", "SESSAUTOS"));
        int rank = 0;
        for (String t : tokens(pri))
            for (An v : vis) if (v.prio == 0 && v.id().equals(norm(t))) v.prio = ++rank;
        for (String t : tokens(autos)) {
            boolean on = true;
            if (t.startsWith("-") || t.startsWith("!")) { on = false; t = t.substring(1); }
            else if (t.contains(":") || t.contains("=")) {
                String[] kv = t.split("[:=]", 2);
                t = kv[0];
                on = !kv[1].trim().toUpperCase().startsWith("N");
            }
            for (An v : vis) if (v.id().equals(norm(t))) v.userAuto = on ? Boolean.TRUE : Boolean.FALSE;
        }
        List<An> out = new ArrayList<>(vis);
        out.sort(Comparator.comparingInt(a -> a.prio == 0 ? Integer.MAX_VALUE : a.prio));
        for (An a : all) if (a.reason != null) out.add(a);
        w.rc(0).empty("User", "Name", id, "Member", u.name, "Generic", u.isGeneric() ? "Yes" : "No");
        w.text("SESSPRI", pri).text("SESSAUTOS", autos);
        for (An a : out)
            w.empty(a.key ? "Key" : "Session", "Number", a.number, "Description", a.desc, "Command", a.cmd, "Applid", a.applid,
                    "Onstatement", a.src.type.toUpperCase(), "Onmember", a.src.name, "NotVisible", a.reason,
                    "Autostart", a.autostart ? "Yes" : "No", "Sestype", a.sestype, "Renumdup", a.renum ? "Yes" : "No",
                    "OriginalSessionNumber", a.orig, "Userpriority", a.prio,
                    "Userautostart", a.userAuto == null ? null : a.userAuto ? "Yes" : "No");
    }

    /** The terminal member of this name, else the first generic terminal member matching it. */
    private AdminMember terminal(String name) {
        if (name.isEmpty()) return null;
        AdminMember t = find("Terminal", name);
        if (t == null) for (AdminMember g : members.get("Terminal").values()) if (t == null && g.isGeneric() && g.matches(name)) t = g;
        return t;
    }

    private String applValue(AdminMember appl, String parm) {
        return appl == null ? "" : AdminMember.first(appl.part("Statement"), num("Appl", parm));
    }

    /** Session description: its DESC, else the description of its APPL member. */
    private String describe(List<Parm> l) {
        String applName = AdminMember.first(l, num("CS", "APPL"));
        return or(AdminMember.first(l, num("CS", "DESC")), applValue(applName.isEmpty() ? null : find("Appl", applName), "DESC"));
    }

    // ------------------------------------------------------------------ helpers

    private int rights(String user, String type) {
        Map<String, Integer> m = access.getOrDefault(user.toLowerCase(), access.get("*"));
        Integer v = m == null ? null : m.get(type.toUpperCase());
        return v == null ? 0 : v;
    }

    private boolean allowed(W w, String user, String type, int bit, String what) {
        if ((rights(user, type) & bit) != 0) return true;
        w.rc(12).msg("ISZ4190E User " + user.toUpperCase() + " is not authorised to " + what + " " + type.toUpperCase() + " members");
        return false;
    }

    /** Why a new name cannot be used for the type, or null. */
    private String badName(String t, String name) {
        if (!name.matches("[A-Z0-9$#@*+]{1,8}")) return "ISZ4105E '" + name + "' is not a valid member name";
        if (members.get(t).containsKey(name)) return "ISZ4104E " + t.toUpperCase() + " member " + name + " already exists";
        return null;
    }

    private boolean isActiveSystem(AdminMember m) {
        return m.type.equals("System") && m.name.equalsIgnoreCase("ISZSYS" + suffix);
    }

    private void amend(AdminMember m, String user) {
        LocalDateTime now = LocalDateTime.now();
        m.amenddate = now.format(DATE);
        m.amendtime = now.format(TIME);
        m.amenduser = user.toUpperCase();
    }

    private void created(AdminMember m, String user) {
        amend(m, user);
        m.crdate = m.amenddate;
        m.crtime = m.amendtime;
        m.cruser = m.amenduser;
        m.version = 1;
    }

    private AdminMember find(String type, String name) {
        String t = canon(type);
        return t == null || name == null ? null : members.get(t).get(name.trim().toUpperCase());
    }

    private Cfg cfg(String stmt, String name) {
        for (Cfg c : stmts.getOrDefault(stmt, List.of())) if (c.name.equalsIgnoreCase(name)) return c;
        return null;
    }

    private int num(String stmt, String name) {
        Cfg c = cfg(stmt, name);
        if (c == null) throw new IllegalStateException("no parameter " + name + " in Stmt " + stmt);
        return c.number;
    }

    static String stmtOf(String type, String container) {
        return container.equals("Statement") ? type : container.equals("CommonEnduser") ? "CE" : "CS";
    }

    static String canon(String type) {
        if (type != null) for (String t : TYPES) if (t.equalsIgnoreCase(type.trim())) return t;
        return null;
    }

    static String command(String c) {
        String s = c == null ? "" : c.trim();
        return s.substring(s.lastIndexOf('/') + 1);
    }

    static String sessionId(Element e) {
        String key = e.getAttribute("Key").trim(), number = e.getAttribute("Number").trim();
        String id = key.isEmpty() ? number : "PF" + key;
        try {
            int n = Integer.parseInt(key.isEmpty() ? number : key);
            if (n < 0 || n > (key.isEmpty() ? 9999 : 24)) throw new NumberFormatException();
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("ISZ4114E Session '" + id + "' is not a valid session number or key");
        }
        return id.toUpperCase();
    }

    /** Comparable form of a session id: "0007" and "7" give "7", "pf3" and "PF03" give "PF3". */
    static String norm(String id) {
        String s = id.trim().toUpperCase();
        boolean pf = s.startsWith("PF");
        try {
            return (pf ? "PF" : "") + Integer.parseInt(pf ? s.substring(2) : s);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    static List<String> tokens(String s) {
        List<String> out = new ArrayList<>();
        for (String t : s.split("[,\\s]+")) if (!t.isEmpty()) out.add(t);
        return out;
    }

    static int idOf(Element e) {
        try {
            return Integer.parseInt(e.getAttribute("Id").trim());
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("ISZ4112E Parameter Id '" + e.getAttribute("Id") + "' is not a number");
        }
    }

    static String arg(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    static String or(String a, String b) {
        return a == null || a.isEmpty() ? (b == null ? "" : b) : a;
    }

    static String nz(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    static String attr(Element e, String a) {
        return e == null ? "" : e.getAttribute(a);
    }

    static Element child(Element parent, String tag) {
        List<Element> l = children(parent, tag);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Child elements, all of them when tag is null. */
    static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<>();
        NodeList nl = parent.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
            if (nl.item(i) instanceof Element && (tag == null || tag.equals(((Element) nl.item(i)).getTagName())))
                out.add((Element) nl.item(i));
        return out;
    }

    static Document parse(InputStream in) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            javax.xml.parsers.DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // silent: errors become exceptions
            return db.parse(in);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** Compact XML writer: no whitespace anywhere; attributes whose value is null are left out. */
    static final class W {
        final StringBuilder b = new StringBuilder();

        W open(String tag, Object... kv) { start(tag, kv); b.append('>'); return this; }
        W empty(String tag, Object... kv) { start(tag, kv); b.append("/>"); return this; }
        W close(String tag) { b.append("</").append(tag).append('>'); return this; }
        W text(String tag, String s) { b.append('<').append(tag).append('>').append(esc(s)); return close(tag); }
        W rc(int rc) { return text("Retcode", String.valueOf(rc)); }
        W msg(String s) { return text("Msg", s); }

        private void start(String tag, Object[] kv) {
            b.append('<').append(tag);
            for (int i = 0; i + 1 < kv.length; i += 2)
                if (kv[i + 1] != null) b.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
        }

        static String esc(String s) {
            StringBuilder o = new StringBuilder();
            for (char c : (s == null ? "" : s).toCharArray()) {
                switch (c) {
                    case '&': o.append("&amp;"); break;
                    case '<': o.append("&lt;"); break;
                    case '>': o.append("&gt;"); break;
                    case '"': o.append("&quot;"); break;
                    case '\'': o.append("&apos;"); break;
                    default:
                        if (c < 0x20) o.append("&#").append((int) c).append(';');
                        else o.append(c);
                }
            }
            return o.toString();
        }
    }
}
