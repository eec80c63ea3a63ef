// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j;

import org.libtorrent4j.alerts.Alert;

public interface AlertListener {
    /** AlertType.X.swig() values wanted, or null for all. */
    int[] types();

    void alert(Alert<?> alert);
}
