// Stand-in for the session manager's server: one data-dictionary member held in memory by AdminProtocol.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A member (User, Profile, Terminal, Appl, System or Group) with its stamps, its parameter
 * containers and its sessions. Public fields so that tests can inspect what a request changed.
 */
public final class AdminMember {

    /** One stored parameter: config number, value, comment, sub-parameters; name only for group lists. */
    public static final class Parm {
        public final int id;
        public String name = "";
        public String value = "";
        public String comment = "";
        public final List<Parm> subs = new ArrayList<>();

        public Parm(int id, String value, String comment) {
            this.id = id;
            this.value = value == null ? "" : value;
            this.comment = comment == null ? "" : comment;
        }

        public Parm copy() {
            Parm p = new Parm(id, value, comment);
            p.name = name;
            for (Parm s : subs) p.subs.add(s.copy());
            return p;
        }

        /** The sub-parameter with this config number, or null. */
        public Parm sub(int subId) {
            for (Parm s : subs) if (s.id == subId) return s;
            return null;
        }

        @Override public String toString() {
            return id + (name.isEmpty() ? "" : "/" + name) + "=" + value + (subs.isEmpty() ? "" : subs.toString());
        }
    }

    /** User, Profile, Terminal, Appl, System or Group. */
    public final String type;
    /** Upper-case member name. */
    public String name;
    public String crdate = "", crtime = "", cruser = "";
    public String amenddate = "", amendtime = "", amenduser = "";
    public int version = 1;
    /** Stamp of the last ACTIVATE (or save/copy/rename with activation), "" if never. */
    public String activated = "";
    /**
     * Parameter containers by element name: Statement, CommonEnduser, CommonSession (or
     * LUNAMES, PROFILES, TERMINALS, USERS for a group), each a list of top-level parameters.
     */
    public final Map<String, List<Parm>> parts = new LinkedHashMap<>();
    /** Sessions by id: "0" (base), "0001", "PF03" ... each a list of top-level parameters. */
    public final Map<String, List<Parm>> sessions = new LinkedHashMap<>();

    public AdminMember(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public boolean isGroup() {
        return "Group".equals(type);
    }

    /** Whether this type has sessions (and so a base session 0). */
    public boolean hasSessions() {
        return "User".equals(type) || "Profile".equals(type) || "Terminal".equals(type);
    }

    public boolean isGeneric() {
        return name.indexOf('*') >= 0 || name.indexOf('+') >= 0;
    }

    /** Whether a discrete name matches this (generic) member name: + one character, * any run. */
    public boolean matches(String discrete) {
        StringBuilder re = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (c == '*') re.append(".*");
            else if (c == '+') re.append('.');
            else re.append(java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return discrete.toUpperCase().matches(re.toString());
    }

    /** The container's list, created empty when missing. */
    public List<Parm> part(String container) {
        return parts.computeIfAbsent(container, k -> new ArrayList<>());
    }

    /** All top-level parameters with this number in a list. */
    public static List<Parm> all(List<Parm> list, int id) {
        List<Parm> out = new ArrayList<>();
        if (list != null) for (Parm p : list) if (p.id == id) out.add(p);
        return out;
    }

    /** The first top-level value with this number in a list, "" if none. */
    public static String first(List<Parm> list, int id) {
        List<Parm> l = all(list, id);
        return l.isEmpty() ? "" : l.get(0).value;
    }

    public AdminMember copy(String newName) {
        AdminMember m = new AdminMember(type, newName);
        m.crdate = crdate; m.crtime = crtime; m.cruser = cruser;
        m.amenddate = amenddate; m.amendtime = amendtime; m.amenduser = amenduser;
        m.version = version;
        for (Map.Entry<String, List<Parm>> e : parts.entrySet()) m.parts.put(e.getKey(), copyList(e.getValue()));
        for (Map.Entry<String, List<Parm>> e : sessions.entrySet()) m.sessions.put(e.getKey(), copyList(e.getValue()));
        return m;
    }

    static List<Parm> copyList(List<Parm> list) {
        List<Parm> out = new ArrayList<>();
        for (Parm p : list) out.add(p.copy());
        return out;
    }

    @Override public String toString() {
        return type + " " + name + " v" + version + " " + parts + " sessions=" + sessions;
    }
}
