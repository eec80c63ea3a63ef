// libtorrent4j stand-in (no native library for the desktop JVM): the session. Its swarm is a local folder
// of .torrent files with their content laid out as a seeder's save path. One network thread runs every
// operation in order, as libtorrent's does, and fetches one wanted piece per torrent per tick.
package org.libtorrent4j.swig;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import org.libtorrent4j.SessionHandle;
import org.libtorrent4j.alerts.AlertType;

public class session {
    /** Receives alerts; extra holds the piece bytes (READ_PIECE) or the parameters (SAVE_RESUME_DATA). */
    public interface alert_sink { void post(AlertType type, torrent_handle h, int piece, Object extra); }

    final File swarm;
    final alert_sink sink;
    final AtomicLong downloaded = new AtomicLong();
    private final List<torrent_handle> torrents = new ArrayList<>();
    private final ScheduledExecutorService net;
    private volatile Thread netThread;

    public session(File swarm, alert_sink sink) {
        this.swarm = swarm;
        this.sink = sink;
        net = Executors.newSingleThreadScheduledExecutor(r -> {
            netThread = new Thread(r, "libtorrent-network");
            netThread.setDaemon(true);
            return netThread;
        });
        long pace = Long.getLong("libtorrent4j.stub.pieceMillis", 40);
        net.scheduleWithFixedDelay(guard(() -> torrents.forEach(torrent_handle::step)), pace, pace, TimeUnit.MILLISECONDS);
    }

    private static Runnable guard(Runnable r) {
        return () -> {
            try { r.run(); } catch (Throwable e) { e.printStackTrace(); }
        };
    }

    void post(Runnable r, long delayMillis) {
        try { net.schedule(guard(r), delayMillis, TimeUnit.MILLISECONDS); } catch (RejectedExecutionException ignored) {}
    }

    /** Runs c on the network thread after all that was posted before, and waits for it. */
    private <T> T call(Callable<T> c, T fallback) {
        try {
            return Thread.currentThread() == netThread ? c.call() : net.submit(c).get();
        } catch (RejectedExecutionException e) {
            return fallback;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public torrent_handle_vector get_torrents() {
        return call(() -> new torrent_handle_vector(new ArrayList<>(torrents)), new torrent_handle_vector(List.of()));
    }

    /** The torrent with this hash, or null. */
    public torrent_handle find_torrent(sha1_hash hash) {
        return call(() -> torrents.stream().filter(t -> t.hash.equals(hash)).findFirst().orElse(null), null);
    }

    public void async_add_torrent(add_torrent_params p) {
        post(() -> {
            sha1_hash hash = p.info_hashes.get_best();
            if (torrents.stream().anyMatch(t -> t.hash.equals(hash))) return;
            torrent_handle h = new torrent_handle(this, hash, new File(p.save_path), p.flags, p.trackers);
            torrents.add(h);
            torrent_info found = lookup(h);
            h.source = found != null;
            if (p.ti != null) {
                h.init(p.ti, p.file_priorities);
                h.checkFinished();
            } else if (found != null) post(() -> { // metadata from the swarm, a moment later
                if (!h.valid) return;
                h.init(found, p.file_priorities);
                sink.post(AlertType.METADATA_RECEIVED, h, -1, null);
                h.checkFinished();
            }, 150);
            // else no peer has it: it waits for metadata for ever, as libtorrent does
        }, 0);
    }

    /** The swarm's .torrent for h; a <hash>.torrent whose info hash differs fails as bad metadata. */
    private torrent_info lookup(torrent_handle h) {
        File[] files = swarm.listFiles((d, n) -> n.endsWith(".torrent"));
        for (File f : files == null ? new File[0] : files) {
            try {
                torrent_info ti = new torrent_info(Files.readAllBytes(f.toPath()));
                if (ti.hash.equals(h.hash)) return ti;
                if (f.getName().equalsIgnoreCase(h.hash.to_hex() + ".torrent"))
                    post(() -> sink.post(AlertType.METADATA_FAILED, h, -1, null), 150);
            } catch (Exception ignored) { // not a torrent
            }
        }
        return null;
    }

    public void remove_torrent(torrent_handle h, remove_flags_t flags) {
        post(() -> {
            if (!torrents.remove(h)) return;
            h.valid = false;
            if (flags.has(SessionHandle.DELETE_FILES)) h.deleteFiles();
        }, 0);
    }

    /** Stops the network thread; every handle becomes invalid. */
    public void abort() {
        try {
            net.submit(() -> {
                torrents.forEach(t -> t.valid = false);
                torrents.clear();
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception ignored) { // already stopped
        }
        net.shutdownNow();
    }

    /** Payload bytes received so far. */
    public long total_download() { return downloaded.get(); }
}
