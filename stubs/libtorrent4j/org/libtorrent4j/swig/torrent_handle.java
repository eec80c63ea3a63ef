// libtorrent4j stand-in (no native library for the desktop JVM): one torrent. Pieces that
// any wanted file needs come from the swarm folder, are SHA-1 checked and written under the save path;
// bytes of ignored files go to the part file "<save>/.<hash>.parts", like libtorrent's.
package org.libtorrent4j.swig;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.libtorrent4j.TorrentFlags;
import org.libtorrent4j.TorrentHandle;
import org.libtorrent4j.alerts.AlertType;

public class torrent_handle {
    final session ses;
    final sha1_hash hash;
    final File save;
    final CopyOnWriteArrayList<String> trackers = new CopyOnWriteArrayList<>();
    private final byte defaultPrio;
    volatile boolean valid = true, source; // source: the swarm folder has this torrent
    private volatile torrent_info ti;
    private boolean[] have, bad;
    private byte[] piecePrio, filePrio, pendingFilePrio;
    private long[] deadline;
    private boolean finished;

    torrent_handle(session ses, sha1_hash hash, File save, torrent_flags_t flags, List<String> trackers) {
        this.ses = ses;
        this.hash = hash;
        this.save = save;
        this.trackers.addAll(trackers);
        // Of the flags, only DEFAULT_DONT_DOWNLOAD is read here, so SEQUENTIAL_DOWNLOAD and the
        // rest have no effect, though step already breaks ties in index order.
        defaultPrio = (byte) (flags.has(TorrentFlags.DEFAULT_DONT_DOWNLOAD) ? 0 : 4);
    }

    public boolean is_valid() { return valid; }
    public sha1_hash info_hash() { return hash; }
    /** Null until the metadata is known. */
    public torrent_info torrent_file_ptr() { return ti; }
    public synchronized boolean have_piece(int i) { return ti != null && i >= 0 && i < have.length && have[i]; }
    public void add_tracker(String url) { trackers.addIfAbsent(url); }

    public synchronized torrent_status status() {
        boolean work = valid && source && (ti == null || wanting() > 0);
        return new torrent_status(work ? 1 : 0, valid && ti != null && wanting() == 0);
    }

    public void prioritize_files(byte[] prios) {
        byte[] p = prios.clone();
        change(() -> {
            if (ti == null) { pendingFilePrio = p; return; }
            byte[] old = filePrio.clone();
            System.arraycopy(p, 0, filePrio, 0, Math.min(p.length, filePrio.length));
            for (int f = 0; f < old.length; f++) if ((old[f] == 0) != (filePrio[f] == 0)) { // part file <-> files
                for (int i = 0; i < have.length; i++) if (have[i]) {
                    byte[] b = new byte[ti.piece_size(i)];
                    have[i] = io(i, b, false, old) && io(i, b, true, filePrio);
                }
                break;
            }
            piecesFromFiles();
        });
    }

    public void piece_priority(int i, byte p) {
        change(() -> {
            if (ti == null || i < 0 || i >= have.length) return;
            piecePrio[i] = p;
            bad[i] = false;
        });
    }

    public void set_piece_deadline(int i, int millis) {
        long at = System.currentTimeMillis() + millis;
        change(() -> {
            if (ti == null || i < 0 || i >= have.length || have[i]) return;
            deadline[i] = at;
            piecePrio[i] = (byte) Math.max(piecePrio[i], 1);
            bad[i] = false;
        });
    }

    private void change(Runnable r) {
        ses.post(() -> {
            synchronized (this) { r.run(); }
            checkFinished();
        }, 0);
    }

    public void read_piece(int i) {
        ses.post(() -> {
            byte[] b = null;
            synchronized (this) {
                if (have_piece(i) && !io(i, b = new byte[ti.piece_size(i)], false, filePrio)) b = null;
            }
            ses.sink.post(AlertType.READ_PIECE, this, i, b);
        }, 0);
    }

    public void save_resume_data(resume_data_flags_t flags) {
        ses.post(() -> {
            if (!valid) { ses.sink.post(AlertType.SAVE_RESUME_DATA_FAILED, this, -1, null); return; }
            // The parameters carry only the hash, save path, trackers and, with SAVE_INFO_DICT,
            // the metadata; libtorrent's resume data also holds the bitfield of pieces had and the
            // file and piece priorities.
            add_torrent_params p = new add_torrent_params();
            p.info_hashes = new info_hash_t(hash);
            p.save_path = save.getPath();
            p.trackers.addAll(trackers);
            if (flags.has(TorrentHandle.SAVE_INFO_DICT)) p.ti = ti;
            ses.sink.post(AlertType.SAVE_RESUME_DATA, this, -1, p);
        }, 0);
    }

    /** Takes the metadata and checks which pieces are on disk already. */
    synchronized void init(torrent_info t, byte[] filePriorities) {
        int n = t.num_pieces();
        have = new boolean[n];
        bad = new boolean[n];
        piecePrio = new byte[n];
        deadline = new long[n];
        filePrio = new byte[t.num_files()];
        Arrays.fill(filePrio, defaultPrio);
        byte[] given = pendingFilePrio != null ? pendingFilePrio : filePriorities;
        if (given != null) System.arraycopy(given, 0, filePrio, 0, Math.min(given.length, filePrio.length));
        ti = t;
        trackers.addAllAbsent(t.trackers);
        piecesFromFiles();
        for (int i = 0; i < n; i++) {
            byte[] b = new byte[t.piece_size(i)];
            have[i] = io(i, b, false, filePrio) && t.verify(i, b);
        }
    }

    /** Fetches the most urgent wanted piece: earliest deadline, then highest priority, then lowest index. */
    void step() {
        int i = -1;
        byte[] b;
        synchronized (this) {
            if (!valid || ti == null || !source) return;
            // Ties go to the lowest index and one piece comes per tick, where libtorrent's picker
            // prefers rarer pieces and fetches many at once from several peers.
            for (int j = 0; j < have.length; j++) {
                if (have[j] || bad[j] || piecePrio[j] == 0) continue;
                if (i < 0 || deadline[j] != 0 && (deadline[i] == 0 || deadline[j] < deadline[i])
                        || deadline[j] == 0 && deadline[i] == 0 && piecePrio[j] > piecePrio[i]) i = j;
            }
            if (i < 0) return;
            b = new byte[ti.piece_size(i)];
            if (!io(i, b, false, null) || !ti.verify(i, b) || !io(i, b, true, filePrio)) {
                bad[i] = true; // no good copy in the swarm
                return;
            }
            have[i] = true;
        }
        ses.downloaded.addAndGet(b.length);
        ses.sink.post(AlertType.PIECE_FINISHED, this, i, null);
        checkFinished();
    }

    /** Posts TORRENT_FINISHED whenever the torrent comes to have every wanted piece. */
    void checkFinished() {
        synchronized (this) {
            if (ti == null || finished == (wanting() == 0)) return;
            finished = !finished;
            if (!finished) return;
        }
        ses.sink.post(AlertType.TORRENT_FINISHED, this, -1, null);
    }

    private int wanting() {
        int n = 0;
        for (int i = 0; i < have.length; i++) if (!have[i] && piecePrio[i] > 0) n++;
        return n;
    }

    private void piecesFromFiles() {
        Arrays.fill(piecePrio, (byte) 0);
        for (int f = 0; f < filePrio.length; f++) {
            if (ti.file_size(f) == 0) continue;
            int last = (int) ((ti.file_offset(f) + ti.file_size(f) - 1) / ti.piece_length());
            for (int i = (int) (ti.file_offset(f) / ti.piece_length()); i <= last; i++)
                piecePrio[i] = (byte) Math.max(piecePrio[i], filePrio[f]);
        }
        Arrays.fill(bad, false);
    }

    private File partFile() { return new File(save, "." + hash.to_hex() + ".parts"); }

    /** Reads or writes piece bytes: prio null = the swarm's copy, else the save path (part file for ignored files). */
    private boolean io(int piece, byte[] b, boolean write, byte[] prio) {
        long start = (long) piece * ti.piece_length();
        for (int f = 0; f < ti.num_files(); f++) {
            long fo = ti.file_offset(f), a = Math.max(start, fo), z = Math.min(start + b.length, fo + ti.file_size(f));
            if (a >= z) continue;
            File file = prio == null ? new File(ses.swarm, ti.file_path(f))
                    : prio[f] == 0 ? partFile() : new File(save, ti.file_path(f));
            // The part file keeps bytes at their offset in the whole torrent, unlike libtorrent's
            // part file, which has a header and stores whole pieces in slots.
            long pos = prio != null && prio[f] == 0 ? a : a - fo;
            if (!write && file.length() < pos + z - a) return false;
            if (write) file.getAbsoluteFile().getParentFile().mkdirs();
            try (RandomAccessFile r = new RandomAccessFile(file, write ? "rw" : "r")) {
                r.seek(pos);
                if (write) r.write(b, (int) (a - start), (int) (z - a));
                else r.readFully(b, (int) (a - start), (int) (z - a));
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /** After removal: deletes the files, the part file and folders left empty. */
    synchronized void deleteFiles() {
        partFile().delete();
        for (int f = 0; ti != null && f < ti.num_files(); f++) {
            File file = new File(save, ti.file_path(f));
            file.delete();
            for (File d = file.getParentFile(); !d.equals(save) && d.delete(); ) d = d.getParentFile();
        }
    }
}
