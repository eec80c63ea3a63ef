// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

import org.libtorrent4j.TorrentHandle;

public final class SaveResumeDataFailedAlert extends TorrentAlert<Void> {
    public SaveResumeDataFailedAlert(TorrentHandle handle) { super(AlertType.SAVE_RESUME_DATA_FAILED, handle); }
}
