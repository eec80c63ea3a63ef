// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

public enum Priority {
    IGNORE(0), DEFAULT(4), TOP_PRIORITY(7);

    private final byte v;

    Priority(int v) { this.v = (byte) v; }

    public byte swig() { return v; }

    static byte[] bytes(Priority[] p) {
        byte[] b = new byte[p.length];
        for (int i = 0; i < b.length; i++) b[i] = p[i].swig();
        return b;
    }
}
