// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

public class torrent_status {
    private final int peers;
    private final boolean finished;

    torrent_status(int peers, boolean finished) {
        this.peers = peers;
        this.finished = finished;
    }

    public int getNum_connections() { return peers; }
    public int getNum_seeds() { return peers; } // every peer of the local swarm is a seed
    public int getNum_peers() { return peers; }
    public int getNum_uploads() { return 0; }
    public boolean getIs_finished() { return finished; }
}
