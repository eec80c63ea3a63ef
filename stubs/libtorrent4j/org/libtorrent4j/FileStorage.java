// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.swig.torrent_info;

public final class FileStorage {
    private final torrent_info ti;

    FileStorage(torrent_info ti) { this.ti = ti; }

    public int numFiles() { return ti.num_files(); }
    /** Where the file starts in the torrent's concatenated data. */
    public long fileOffset(int index) { return ti.file_offset(index); }
    public long fileSize(int index) { return ti.file_size(index); }
    /** Relative to the save folder: name/dir/file (multi-file torrents) or name (single-file ones). */
    public String filePath(int index) { return ti.file_path(index); }
    public String fileName(int index) { return ti.file_name(index); }
}
