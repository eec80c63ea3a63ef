// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

public final class SessionStats {
    private final long down;

    SessionStats(long down) { this.down = down; }

    /** Payload bytes per second received lately. */
    public long downloadRate() { return down; }

    /** Payload bytes per second sent lately: the stand-in never uploads. */
    public long uploadRate() { return 0; }
}
