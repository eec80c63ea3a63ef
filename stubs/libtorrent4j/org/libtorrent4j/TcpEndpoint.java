// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

public final class TcpEndpoint {
    public TcpEndpoint(String address, int port) {}
}
