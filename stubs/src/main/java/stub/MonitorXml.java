// Stand-in for the session manager's server: tiny XML writer for its replies.
package stub;

/** Builds the children of the neutral root; {@link #doc} wraps them as a complete reply. */
final class MonitorXml {
    static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private final StringBuilder sb = new StringBuilder();
    private int depth;

    /** An empty element with attributes given as name, value, name, value... */
    MonitorXml e(String tag, Object... kv) { start(tag, kv); sb.append("/>"); return this; }

    /** Opens an element; close it with {@link #c}. */
    MonitorXml o(String tag, Object... kv) { start(tag, kv); sb.append('>'); depth++; return this; }

    MonitorXml c(String tag) { depth--; sb.append("</").append(tag).append('>'); return this; }

    /** An element with text content. */
    MonitorXml t(String tag, String text, Object... kv) {
        start(tag, kv);
        sb.append('>').append(esc(text)).append("</").append(tag).append('>');
        return this;
    }

    private void start(String tag, Object[] kv) {
        if (depth == 0) sb.append('\n');
        sb.append('<').append(tag);
        for (int i = 0; i + 1 < kv.length; i += 2)
            sb.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
    }

    /** The reply: declaration, root, exactly one Retcode, the children, at most one Msg. */
    String doc(int rc, String msg) {
        return HEAD + "<ISZ><Retcode>" + rc + "</Retcode>" + sb + (msg == null ? "" : "\n<Msg>" + esc(msg) + "</Msg>") + "\n</ISZ>\n";
    }

    static String esc(String s) {
        if (s == null) return "";
        StringBuilder r = new StringBuilder(s.length() + 8);
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': r.append("&amp;"); break;
                case '<': r.append("&lt;"); break;
                case '>': r.append("&gt;"); break;
                case '"': r.append("&quot;"); break;
                default: r.append(ch < 0x20 && ch != '\t' ? ' ' : ch);
            }
        }
        return r.toString();
    }
}
