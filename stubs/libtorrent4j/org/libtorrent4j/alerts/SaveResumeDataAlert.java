// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

import org.libtorrent4j.AddTorrentParams;
import org.libtorrent4j.TorrentHandle;

public final class SaveResumeDataAlert extends TorrentAlert<Void> {
    private final AddTorrentParams params;

    public SaveResumeDataAlert(TorrentHandle handle, AddTorrentParams params) {
        super(AlertType.SAVE_RESUME_DATA, handle);
        this.params = params;
    }

    /** Holds the info dict when saved with TorrentHandle.SAVE_INFO_DICT and metadata is known. */
    public AddTorrentParams params() { return params; }
}
