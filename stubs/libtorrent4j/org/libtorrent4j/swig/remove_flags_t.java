// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

public class remove_flags_t {
    private final long v;

    public remove_flags_t(long v) { this.v = v; }

    public remove_flags_t or_(remove_flags_t o) { return new remove_flags_t(v | o.v); }

    public boolean has(remove_flags_t o) { return (v & o.v) == o.v; }
}
