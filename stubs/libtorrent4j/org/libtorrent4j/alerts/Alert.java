// libtorrent4j stand-in (no native library for the desktop JVM): an alert. T stands for the native alert type, which the stand-in has not.
package org.libtorrent4j.alerts;

public interface Alert<T> {
    AlertType type();
}
