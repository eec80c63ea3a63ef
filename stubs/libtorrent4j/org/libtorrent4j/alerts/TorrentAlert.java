// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

import org.libtorrent4j.TorrentHandle;

public class TorrentAlert<T> implements Alert<T> {
    private final AlertType type;
    private final TorrentHandle handle;

    TorrentAlert(AlertType type, TorrentHandle handle) {
        this.type = type;
        this.handle = handle;
    }

    public TorrentHandle handle() { return handle; }

    @Override public AlertType type() { return type; }

    @Override public String toString() { return type + " " + handle.infoHash().toHex(); }
}
