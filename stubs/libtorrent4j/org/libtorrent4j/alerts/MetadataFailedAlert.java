// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

import org.libtorrent4j.TorrentHandle;

public final class MetadataFailedAlert extends TorrentAlert<Void> {
    public MetadataFailedAlert(TorrentHandle handle) { super(AlertType.METADATA_FAILED, handle); }
}
