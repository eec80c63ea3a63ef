// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.swig.sha1_hash;

public final class Sha1Hash {
    private final sha1_hash h;

    public Sha1Hash(sha1_hash h) { this.h = h; }

    /** Throws IllegalArgumentException unless hex is 40 hex digits. */
    public static Sha1Hash parseHex(String hex) { return new Sha1Hash(sha1_hash.from_hex(hex)); }

    public sha1_hash swig() { return h; }

    public String toHex() { return h.to_hex(); }

    @Override public boolean equals(Object o) { return o instanceof Sha1Hash s && h.equals(s.h); }
    @Override public int hashCode() { return h.hashCode(); }
}
