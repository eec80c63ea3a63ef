// libtorrent4j stand-in (no native library for the desktop JVM): bencode codec.
package org.libtorrent4j.swig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class bencode {
    /** Already-encoded bytes, written as they are (keeps the info dict, and so its hash, exact). */
    record raw(byte[] b) {}

    private final byte[] d;
    private int p, depth;
    int infoStart = -1, infoEnd = -1; // span of the top-level "info" value

    bencode(byte[] d) { this.d = d; }

    Object decode() {
        Object v = value();
        if (p != d.length) throw new IllegalArgumentException("trailing data");
        return v;
    }

    private byte peek() {
        if (p >= d.length) throw new IllegalArgumentException("truncated bencode");
        return d[p];
    }

    private int find(char c) {
        for (int i = p; i < d.length; i++) if (d[i] == c) return i;
        throw new IllegalArgumentException("truncated bencode");
    }

    /**
     * Nesting depth has no limit in this stub, unlike libtorrent's bdecode, which by default fails
     * on input nested more than 100 levels deep.
     */
    private Object value() {
        byte c = peek();
        if (c >= '0' && c <= '9') {
            int colon = find(':'), n = Integer.parseInt(new String(d, p, colon - p, StandardCharsets.US_ASCII));
            if (n < 0 || colon + 1 + n > d.length) throw new IllegalArgumentException("truncated bencode");
            p = colon + 1 + n;
            return Arrays.copyOfRange(d, colon + 1, p);
        }
        p++;
        if (c == 'i') {
            int e = find('e');
            long v = Long.parseLong(new String(d, p, e - p, StandardCharsets.US_ASCII));
            p = e + 1;
            return v;
        }
        if (c == 'l') {
            List<Object> l = new ArrayList<>();
            while (peek() != 'e') l.add(value());
            p++;
            return l;
        }
        if (c != 'd') throw new IllegalArgumentException("invalid bencode at " + (p - 1));
        depth++;
        Map<String, Object> m = new LinkedHashMap<>();
        while (peek() != 'e') {
            String k = new String((byte[]) value(), StandardCharsets.ISO_8859_1);
            int s = p;
            m.put(k, value());
            if (depth == 1 && k.equals("info")) { infoStart = s; infoEnd = p; }
        }
        depth--;
        p++;
        return m;
    }

    @SuppressWarnings("unchecked")
    static void encode(Object o, ByteArrayOutputStream out) {
        if (o instanceof raw r) out.writeBytes(r.b);
        else if (o instanceof Number n) out.writeBytes(("i" + n.longValue() + "e").getBytes(StandardCharsets.US_ASCII));
        else if (o instanceof List<?> l) {
            out.write('l');
            for (Object e : l) encode(e, out);
            out.write('e');
        } else if (o instanceof Map<?, ?> m) {
            out.write('d');
            for (Map.Entry<String, Object> e : new TreeMap<>((Map<String, Object>) m).entrySet()) {
                encode(e.getKey().getBytes(StandardCharsets.ISO_8859_1), out);
                encode(e.getValue(), out);
            }
            out.write('e');
        } else {
            byte[] b = o instanceof String s ? s.getBytes(StandardCharsets.UTF_8) : (byte[]) o;
            out.writeBytes((b.length + ":").getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(b);
        }
    }
}
