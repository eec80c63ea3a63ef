// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

import org.libtorrent4j.TorrentHandle;

public final class MetadataReceivedAlert extends TorrentAlert<Void> {
    public MetadataReceivedAlert(TorrentHandle handle) { super(AlertType.METADATA_RECEIVED, handle); }
}
