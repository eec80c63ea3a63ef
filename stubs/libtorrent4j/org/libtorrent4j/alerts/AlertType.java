// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

public enum AlertType {
    READ_PIECE(5), TORRENT_FINISHED(26), PIECE_FINISHED(27), SAVE_RESUME_DATA(37), SAVE_RESUME_DATA_FAILED(38),
    METADATA_FAILED(43), METADATA_RECEIVED(44);

    private final int v;

    AlertType(int v) { this.v = v; }

    public int swig() { return v; }
}
