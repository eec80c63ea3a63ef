// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

import java.util.AbstractList;
import java.util.RandomAccess;

public class byte_vector extends AbstractList<Byte> implements RandomAccess {
    private final byte[] data;

    byte_vector(byte[] data) { this.data = data; }

    @Override public Byte get(int i) { return data[i]; }
    @Override public int size() { return data.length; }

    public byte[] to_bytes() { return data.clone(); }
}
