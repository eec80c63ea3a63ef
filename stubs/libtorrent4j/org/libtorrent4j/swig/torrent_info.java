// libtorrent4j stand-in (no native library for the desktop JVM): metadata parsed from a .torrent file.
package org.libtorrent4j.swig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Only v1 metadata is read: a torrent without a "pieces" string of 20 bytes per piece, such as a
 * v2-only torrent, is rejected with IllegalArgumentException here, whereas libtorrent 2.x also
 * loads v2 torrents.
 */
public class torrent_info {
    final byte[] info; // exact bytes of the bencoded info dict
    final sha1_hash hash; // SHA-1 of them
    final List<String> trackers = new ArrayList<>();
    private final String name;
    private final int pieceLength;
    private final byte[] pieces;
    private final String[] paths;
    private final long[] sizes, offsets;
    private final long total;

    /** Parses .torrent bytes; throws IllegalArgumentException when they are not a valid torrent. */
    public torrent_info(byte[] torrentFile) {
        try {
            bencode b = new bencode(torrentFile);
            Map<?, ?> root = (Map<?, ?>) b.decode(), d = (Map<?, ?>) root.get("info");
            if (d == null) throw new IllegalArgumentException("missing info dict");
            info = Arrays.copyOfRange(torrentFile, b.infoStart, b.infoEnd);
            hash = new sha1_hash(sha1_hash.digest(info));
            name = str(d.get("name"));
            pieceLength = (int) (long) (Long) d.get("piece length");
            pieces = (byte[]) d.get("pieces");
            List<?> files = d.containsKey("files") ? (List<?>) d.get("files") : List.of(d);
            int n = files.size();
            paths = new String[n];
            sizes = new long[n];
            offsets = new long[n];
            long off = 0;
            for (int i = 0; i < n; i++) {
                Map<?, ?> f = (Map<?, ?>) files.get(i);
                StringBuilder p = new StringBuilder(name);
                if (f != d) for (Object c : (List<?>) f.get("path")) {
                    String s = str(c);
                    // An empty or ".." path element, or one containing "/", rejects the whole
                    // torrent here, whereas libtorrent sanitizes such names and still loads the
                    // file.
                    if (s.isEmpty() || s.equals("..") || s.contains("/")) throw new IllegalArgumentException("bad path " + s);
                    p.append(File.separatorChar).append(s);
                }
                paths[i] = p.toString();
                sizes[i] = (Long) f.get("length");
                offsets[i] = off;
                off += sizes[i];
            }
            total = off;
            if (name.isEmpty() || name.equals("..") || name.contains("/") || pieceLength <= 0 || pieces.length % 20 != 0
                    || pieces.length / 20 != (total + pieceLength - 1) / pieceLength)
                throw new IllegalArgumentException("inconsistent pieces");
            if (root.get("announce-list") instanceof List<?> tiers)
                for (Object tier : tiers) for (Object url : (List<?>) tier) trackers.add(str(url));
            else if (root.containsKey("announce")) trackers.add(str(root.get("announce")));
        } catch (ClassCastException | NullPointerException e) {
            throw new IllegalArgumentException("invalid torrent file", e);
        }
    }

    private static String str(Object o) { return new String((byte[]) o, StandardCharsets.UTF_8); }

    public int num_pieces() { return pieces.length / 20; }
    public int piece_length() { return pieceLength; }
    public int piece_size(int i) { return (int) (Math.min((long) (i + 1) * pieceLength, total) - (long) i * pieceLength); }
    public String name() { return name; }
    public sha1_hash info_hash() { return hash; }
    public int num_files() { return paths.length; }
    public String file_path(int i) { return paths[i]; }
    public String file_name(int i) { return paths[i].substring(paths[i].lastIndexOf(File.separatorChar) + 1); }
    public long file_size(int i) { return sizes[i]; }
    public long file_offset(int i) { return offsets[i]; }

    boolean verify(int piece, byte[] data) {
        return Arrays.equals(sha1_hash.digest(data), Arrays.copyOfRange(pieces, piece * 20, piece * 20 + 20));
    }
}
