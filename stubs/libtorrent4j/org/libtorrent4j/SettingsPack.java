// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

public final class SettingsPack {
    private boolean anonymousMode;

    public static SettingsPack defaultSettings() { return new SettingsPack(); }

    public SettingsPack anonymousMode(boolean value) {
        anonymousMode = value;
        return this;
    }
}
