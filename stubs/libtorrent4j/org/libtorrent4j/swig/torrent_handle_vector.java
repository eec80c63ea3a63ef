// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * Read-only: set and add throw UnsupportedOperationException here, unlike the SWIG vector, whose
 * set and add change the native vector.
 */
public class torrent_handle_vector extends AbstractList<torrent_handle> implements RandomAccess {
    private final List<torrent_handle> list;

    torrent_handle_vector(List<torrent_handle> list) { this.list = list; }

    @Override public torrent_handle get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
}
