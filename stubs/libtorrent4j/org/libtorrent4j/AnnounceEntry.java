// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

public final class AnnounceEntry {
    private final String url;

    public AnnounceEntry(String url) { this.url = url; }

    public String url() { return url; }
}
