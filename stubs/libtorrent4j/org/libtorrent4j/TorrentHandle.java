// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.swig.resume_data_flags_t;
import org.libtorrent4j.swig.torrent_handle;
import org.libtorrent4j.swig.torrent_info;

public final class TorrentHandle {
    public static final resume_data_flags_t SAVE_INFO_DICT = new resume_data_flags_t(2);

    private final torrent_handle h;

    public TorrentHandle(torrent_handle h) { this.h = h; }

    public torrent_handle swig() { return h; }
    public boolean isValid() { return h.is_valid(); }
    public Sha1Hash infoHash() { return new Sha1Hash(h.info_hash()); }
    /** Answered by SaveResumeDataAlert (SaveResumeDataFailedAlert once removed). */
    public void saveResumeData(resume_data_flags_t flags) { h.save_resume_data(flags); }
    /** Answered by ReadPieceAlert (size 0, no buffer, when the piece is not there). */
    public void readPiece(int piece) { h.read_piece(piece); }
    public boolean havePiece(int piece) { return h.have_piece(piece); }
    public void piecePriority(int piece, Priority priority) { h.piece_priority(piece, priority.swig()); }
    public void setPieceDeadline(int piece, int deadlineMillis) { h.set_piece_deadline(piece, deadlineMillis); }
    public void addTracker(AnnounceEntry entry) { h.add_tracker(entry.url()); }

    public void prioritizeFiles(Priority[] priorities) { h.prioritize_files(Priority.bytes(priorities)); }

    /** The metadata, or null while it is not known. */
    public TorrentInfo torrentFile() {
        torrent_info ti = h.torrent_file_ptr();
        return ti == null ? null : new TorrentInfo(ti);
    }
}
