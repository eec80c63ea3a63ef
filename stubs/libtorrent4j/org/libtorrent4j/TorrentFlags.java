// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.swig.torrent_flags_t;

public final class TorrentFlags {
    private TorrentFlags() {}

    public static final torrent_flags_t SEQUENTIAL_DOWNLOAD = new torrent_flags_t(1L << 9);
    public static final torrent_flags_t DEFAULT_DONT_DOWNLOAD = new torrent_flags_t(1L << 22);
}
