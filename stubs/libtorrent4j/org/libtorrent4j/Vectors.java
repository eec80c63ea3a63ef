// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.swig.byte_vector;

public final class Vectors {
    private Vectors() {}

    public static byte[] byte_vector2bytes(byte_vector v) { return v.to_bytes(); }
}
