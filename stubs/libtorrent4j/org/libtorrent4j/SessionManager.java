// libtorrent4j stand-in (no native library for the desktop JVM). The session serves torrents from
// a local "swarm" folder of .torrent files and their content: system property libtorrent4j.stub.dir
// (default stubs/torrents in the working directory); libtorrent4j.stub.pieceMillis sets the pace (default
// 40 ms a piece). Alerts reach the listeners on one alert thread.
package org.libtorrent4j;

import java.io.File;
import java.util.List;
import java.util.concurrent.*;
import java.util.stream.IntStream;
import org.libtorrent4j.alerts.*;
import org.libtorrent4j.swig.*;

public final class SessionManager {
    private final List<AlertListener> listeners = new CopyOnWriteArrayList<>();
    private volatile session ses;
    private ExecutorService alerts;
    private long lastBytes, lastTime;

    public SessionManager() {}

    public void addListener(AlertListener listener) { listeners.add(listener); }

    public synchronized void start(SessionParams params) {
        if (ses != null) return;
        ExecutorService a = alerts = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "libtorrent-alerts");
            t.setDaemon(true);
            return t;
        });
        File dir = new File(System.getProperty("libtorrent4j.stub.dir", "stubs/torrents")).getAbsoluteFile();
        ses = new session(dir, (type, h, piece, extra) -> {
            Alert<?> alert = make(type, new TorrentHandle(h), piece, extra);
            a.execute(() -> deliver(alert));
        });
        lastBytes = 0;
        lastTime = System.nanoTime();
    }

    public synchronized void stop() {
        if (ses == null) return;
        ses.abort();
        ses = null;
        alerts.shutdown();
    }

    public boolean isRunning() { return ses != null; }

    /** The session, or null when not running. */
    public session swig() { return ses; }

    /** Rates since the previous call. */
    public synchronized SessionStats stats() {
        long now = System.nanoTime(), bytes = ses == null ? lastBytes : ses.total_download();
        long rate = now > lastTime ? (bytes - lastBytes) * 1_000_000_000L / (now - lastTime) : 0;
        lastBytes = bytes;
        lastTime = now;
        return new SessionStats(rate);
    }

    /** The torrent with this hash, or null; it sees every add made before it. */
    public TorrentHandle find(Sha1Hash hash) {
        session s = ses;
        torrent_handle h = s == null ? null : s.find_torrent(hash.swig());
        return h != null && h.is_valid() ? new TorrentHandle(h) : null;
    }

    /** Adds a torrent from its metadata, asynchronously; one already there only gets the priorities. */
    public void download(TorrentInfo ti, File saveDir, File resumeFile, Priority[] priorities,
                         List<TcpEndpoint> peers, torrent_flags_t flags) {
        session s = ses;
        if (s == null) return;
        TorrentHandle existing = find(ti.infoHash());
        if (existing != null) {
            if (priorities != null) existing.prioritizeFiles(priorities);
            return;
        }
        add_torrent_params p = new add_torrent_params();
        p.setTi(ti.swig());
        if (priorities != null) p.set_file_priorities(Priority.bytes(priorities));
        add(s, p, saveDir, flags);
    }

    /** Adds a magnet link, asynchronously; MetadataReceivedAlert follows if the swarm has the torrent. */
    public void download(String magnetUri, File saveDir, torrent_flags_t flags) {
        session s = ses;
        if (s == null) return;
        error_code ec = new error_code();
        add_torrent_params p = libtorrent.parse_magnet_uri(magnetUri, ec);
        if (ec.failed()) throw new IllegalArgumentException(ec.message());
        if (s.find_torrent(p.getInfo_hashes().get_best()) == null) add(s, p, saveDir, flags);
    }

    private static void add(session s, add_torrent_params p, File saveDir, torrent_flags_t flags) {
        if (saveDir != null) p.setSave_path(saveDir.getAbsolutePath());
        if (flags != null) p.setFlags(p.getFlags().or_(flags));
        s.async_add_torrent(p);
    }

    public void remove(TorrentHandle th, remove_flags_t options) {
        session s = ses;
        if (s != null) s.remove_torrent(th.swig(), options);
    }

    private Alert<?> make(AlertType type, TorrentHandle h, int piece, Object extra) {
        return switch (type) {
            case METADATA_RECEIVED -> new MetadataReceivedAlert(h);
            case METADATA_FAILED -> new MetadataFailedAlert(h);
            case SAVE_RESUME_DATA -> new SaveResumeDataAlert(h, new AddTorrentParams((add_torrent_params) extra));
            case SAVE_RESUME_DATA_FAILED -> new SaveResumeDataFailedAlert(h);
            case TORRENT_FINISHED -> new TorrentFinishedAlert(h);
            case PIECE_FINISHED -> new PieceFinishedAlert(h, piece);
            case READ_PIECE -> new ReadPieceAlert(h, piece, (byte[]) extra);
        };
    }

    private void deliver(Alert<?> alert) {
        for (AlertListener l : listeners) {
            int[] types = l.types();
            if (types != null && IntStream.of(types).noneMatch(t -> t == alert.type().swig())) continue;
            try {
                l.alert(alert);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
