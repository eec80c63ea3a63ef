// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

public class torrent_flags_t {
    private final long v;

    public torrent_flags_t(long v) { this.v = v; }

    public torrent_flags_t or_(torrent_flags_t o) { return new torrent_flags_t(v | o.v); }

    public boolean has(torrent_flags_t o) { return (v & o.v) == o.v; }
}
