// Stand-in for the app's backend: one request, query and body parameters merged (form or multipart).
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {
    public final String path, verb;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    public Req(String path, String rawQuery, String contentType, byte[] body) {
        this.path = path;
        String v = "";
        if (rawQuery != null) {
            for (String t : rawQuery.split("&")) if (!t.isEmpty() && t.indexOf('=') < 0) { v = decode(t); break; }
            parseForm(rawQuery);
        }
        String ct = contentType == null ? "" : contentType;
        if (body != null && body.length > 0) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.toLowerCase().startsWith("multipart/") && m.find()) parseMultipart(body, m.group(1));
            else parseForm(new String(body, StandardCharsets.ISO_8859_1));
        }
        if (path.endsWith("/api.ashx")) v = params.getOrDefault("method", "");
        verb = v;
    }

    public String get(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public String get(String name, String def) {
        String v = get(name);
        return v == null ? def : v;
    }

    public int getInt(String name, int def) {
        try {
            return (int) Double.parseDouble(get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public double getDouble(String name, double def) {
        try {
            return Double.parseDouble(get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The caller; the position a request carries is kept as the caller's. */
    public Db.User user() {
        Db.User u = Db.byKey(get("l_key"));
        double lat = getDouble("latitude", 0), lon = getDouble("longitude", 0);
        if (u != null && (Math.abs(lat) > 1e-6 || Math.abs(lon) > 1e-6)) {
            u.latitude = lat;
            u.longitude = lon;
        }
        return u;
    }

    public Db.User needUser() throws ApiError {
        Db.User u = user();
        if (u == null) throw new ApiError(2, "请重新登录");
        return u;
    }

    /** The page_no/page_size slice of a list (all of it without page_size). */
    public <T> List<T> page(List<T> all) {
        int size = getInt("page_size", 0), no = Math.max(0, getInt("page_no", 0));
        if (size <= 0) return all;
        long from = (long) no * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private void parseForm(String s) {
        for (String t : s.split("&")) {
            int i = t.indexOf('=');
            if (i > 0) params.put(decode(t.substring(0, i)).trim(), decode(t.substring(i + 1)));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) files.put(n.group(1), bytes);
            else params.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** URL-decodes (bytes as UTF-8; raw non-ASCII text kept; bad escapes kept), twice when it was double-encoded. */
    static String decode(String s) {
        String d = decode1(s, true);
        if (d.matches(".*%[0-9A-Fa-f]{2}.*")) {
            String d2 = decode1(d, false);
            if (!d2.contains("\uFFFD")) d = d2;
        }
        return d;
    }

    private static String decode1(String s, boolean plus) {
        boolean latin = s.chars().allMatch(c -> c < 256);
        byte[] b = s.getBytes(latin ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            int c = b[i];
            if (c == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                o.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else o.write(c == '+' && plus ? ' ' : c);
        }
        return new String(o.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }
}
