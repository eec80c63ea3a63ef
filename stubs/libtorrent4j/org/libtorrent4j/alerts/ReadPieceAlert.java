// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.alerts;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import java.util.ArrayDeque;
import org.libtorrent4j.TorrentHandle;

public final class ReadPieceAlert extends TorrentAlert<Void> {
    private static final ArrayDeque<Memory> RECENT = new ArrayDeque<>(); // buffers outlive their alert a while
    private final int piece;
    private final Memory buffer;

    /** data null: the read failed. */
    public ReadPieceAlert(TorrentHandle handle, int piece, byte[] data) {
        super(AlertType.READ_PIECE, handle);
        this.piece = piece;
        buffer = data == null || data.length == 0 ? null : new Memory(data.length);
        if (buffer == null) return;
        buffer.write(0, data, 0, data.length);
        synchronized (RECENT) {
            RECENT.addLast(buffer);
            if (RECENT.size() > 16) RECENT.removeFirst();
        }
    }

    public int piece() { return piece; }

    /** Native address of the piece bytes; 0 when the read failed. */
    public long bufferPtr() { return Pointer.nativeValue(buffer); }

    /** Number of bytes at bufferPtr(). */
    public int size() { return buffer == null ? 0 : (int) buffer.size(); }
}
