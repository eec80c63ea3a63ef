// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.swig.torrent_info;

public final class TorrentInfo {
    private final torrent_info ti;

    public TorrentInfo(torrent_info ti) { this.ti = ti; }

    /** Parses .torrent bytes; throws IllegalArgumentException when they are not a valid torrent. */
    public TorrentInfo(byte[] data) { this(new torrent_info(data)); }

    public torrent_info swig() { return ti; }
    public FileStorage files() { return new FileStorage(ti); }
    public int numFiles() { return ti.num_files(); }
    public int pieceLength() { return ti.piece_length(); }
    public String name() { return ti.name(); }
    public Sha1Hash infoHash() { return new Sha1Hash(ti.info_hash()); }
}
