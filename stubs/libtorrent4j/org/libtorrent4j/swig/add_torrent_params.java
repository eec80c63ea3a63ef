// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

import java.util.ArrayList;
import java.util.List;

public class add_torrent_params {
    info_hash_t info_hashes;
    torrent_info ti;
    /**
     * Defaults to "." here, while libtorrent's add_torrent_params leaves save_path empty.
     */
    String save_path = ".";
    byte[] file_priorities;
    torrent_flags_t flags = new torrent_flags_t(0);
    final List<String> trackers = new ArrayList<>();

    public add_torrent_params() {}

    public info_hash_t getInfo_hashes() { return info_hashes; }
    public void setTi(torrent_info ti) { this.ti = ti; info_hashes = new info_hash_t(ti.hash); }
    public void setSave_path(String path) { save_path = path; }
    public torrent_flags_t getFlags() { return flags; }
    public void setFlags(torrent_flags_t flags) { this.flags = flags; }
    public void set_file_priorities(byte[] priorities) { file_priorities = priorities; }
}
