// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.swig.add_torrent_params;

public final class AddTorrentParams {
    private final add_torrent_params p;

    public AddTorrentParams(add_torrent_params p) { this.p = p; }

    public add_torrent_params swig() { return p; }
}
