// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;

public class sha1_hash {
    private final byte[] b;

    public sha1_hash(byte[] bytes) {
        if (bytes.length != 20) throw new IllegalArgumentException("sha1_hash needs 20 bytes");
        b = bytes.clone();
    }

    /** Throws IllegalArgumentException unless hex is 40 hex digits. */
    public static sha1_hash from_hex(String hex) {
        if (hex.length() != 40) throw new IllegalArgumentException("invalid sha1 hex: " + hex);
        return new sha1_hash(HexFormat.of().parseHex(hex));
    }

    static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String to_hex() { return HexFormat.of().formatHex(b); }

    /**
     * Compares the bytes here; the SWIG proxy keeps Object equality and offers op_eq for this.
     */
    @Override public boolean equals(Object o) { return o instanceof sha1_hash h && Arrays.equals(b, h.b); }
    @Override public int hashCode() { return Arrays.hashCode(b); }
}
