// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

public final class SessionParams {
    private final SettingsPack settings;

    public SessionParams(SettingsPack settings) { this.settings = settings; }
}
