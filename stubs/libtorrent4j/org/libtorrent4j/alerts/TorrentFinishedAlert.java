// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

import org.libtorrent4j.TorrentHandle;

public final class TorrentFinishedAlert extends TorrentAlert<Void> {
    public TorrentFinishedAlert(TorrentHandle handle) { super(AlertType.TORRENT_FINISHED, handle); }
}
