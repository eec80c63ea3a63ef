// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class libtorrent {
    private libtorrent() {}

    /** Reads xt=urn:btih: (40 hex or 32 base32 chars) and tr= of a magnet link; errors go to ec. */
    public static add_torrent_params parse_magnet_uri(String uri, error_code ec) {
        add_torrent_params p = new add_torrent_params();
        if (!uri.regionMatches(true, 0, "magnet:?", 0, 8)) {
            ec.message = "unsupported URL protocol";
            return p;
        }
        for (String kv : uri.substring(8).split("&")) {
            String[] a = kv.split("=", 2);
            String v = a.length < 2 ? "" : URLDecoder.decode(a[1], StandardCharsets.UTF_8);
            // Keys other than xt and tr, such as dn, ws and xt=urn:btmh, are skipped here;
            // libtorrent's parser also reads the name, web seeds and v2 hashes.
            if (a[0].matches("tr(\\.\\d+)?")) p.trackers.add(v);
            else if (a[0].matches("xt(\\.\\d+)?") && v.regionMatches(true, 0, "urn:btih:", 0, 9)) try {
                p.info_hashes = new info_hash_t(btih(v.substring(9)));
            } catch (IllegalArgumentException e) {
                ec.message = "invalid info-hash";
                return p;
            }
        }
        if (p.info_hashes == null) ec.message = "missing info-hash";
        return p;
    }

    private static sha1_hash btih(String s) {
        if (s.length() != 32) return sha1_hash.from_hex(s);
        byte[] r = new byte[20];
        long acc = 0;
        int bits = 0, n = 0;
        for (char c : s.toUpperCase(Locale.ROOT).toCharArray()) {
            int v = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            if (v < 0) throw new IllegalArgumentException(s);
            acc = acc << 5 | v;
            bits += 5;
            if (bits >= 8) r[n++] = (byte) (acc >> (bits -= 8));
        }
        return new sha1_hash(r);
    }

    /** .torrent bytes from parameters holding metadata (resume data saved with the info dict). */
    public static byte_vector write_torrent_file_buf_ex(add_torrent_params p) {
        if (p.ti == null) throw new IllegalArgumentException("torrent missing info section");
        // Only info, announce and announce-list are written, each tracker in its own tier;
        // libtorrent's writer also writes fields such as comment, creation date and url-list.
        Map<String, Object> root = new HashMap<>(Map.of("info", new bencode.raw(p.ti.info)));
        List<String> urls = new ArrayList<>(new LinkedHashSet<>(p.trackers));
        if (!urls.isEmpty()) root.put("announce", urls.get(0));
        if (urls.size() > 1) root.put("announce-list", urls.stream().map(List::of).toList());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bencode.encode(root, out);
        return new byte_vector(out.toByteArray());
    }
}
