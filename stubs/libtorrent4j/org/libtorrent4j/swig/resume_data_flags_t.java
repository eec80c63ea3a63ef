// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

public class resume_data_flags_t {
    private final long v;

    public resume_data_flags_t(long v) { this.v = v; }

    public resume_data_flags_t or_(resume_data_flags_t o) { return new resume_data_flags_t(v | o.v); }

    public boolean has(resume_data_flags_t o) { return (v & o.v) == o.v; }
}
