// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.swig.remove_flags_t;

public final class SessionHandle {
    private SessionHandle() {}

    public static final remove_flags_t DELETE_FILES = new remove_flags_t(1);
}
