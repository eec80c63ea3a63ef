// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

import org.libtorrent4j.TorrentHandle;

public final class PieceFinishedAlert extends TorrentAlert<Void> {
    private final int piece;

    public PieceFinishedAlert(TorrentHandle handle, int piece) {
        super(AlertType.PIECE_FINISHED, handle);
        this.piece = piece;
    }

    public int pieceIndex() { return piece; }
}
