// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

public class info_hash_t {
    private final sha1_hash v1;

    public info_hash_t(sha1_hash v1) { this.v1 = v1; }

    public sha1_hash get_best() { return v1; }
}
