// libtorrent4j stand-in (no native library for the desktop JVM).
package org.libtorrent4j.swig;

public class error_code {
    String message;

    public error_code() {}

    public boolean failed() { return message != null; }

    public String message() { return message == null ? "" : message; }
}
