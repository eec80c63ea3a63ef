/*
 * Static helpers that wrap single platform calls: one sets the preferred color space on bitmap
 * decode options, and others build file-system exceptions. They keep no state and simply hand back
 * the new exception.
 */
package androidx.tracing;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Changes the caller's options object in place and returns nothing, so the color space applies
     * to later decodes that use the same object.
     */
    public static /* synthetic */ void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    /**
     * Arguments follow the standard constructor order: the file, then the other file involved,
     * then the reason.
     */
    public static /* synthetic */ FileSystemException m(String str, String str2, String str3) {
        return new FileSystemException(str, str2, str3);
    }

    public static /* synthetic */ FileSystemLoopException m_2(String str) {
        return new FileSystemLoopException(str);
    }

    public static /* synthetic */ NoSuchFileException m_3(String str, String str2, String str3) {
        return new NoSuchFileException(str, str2, str3);
    }

    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2() {
    }

    /**
     * Only the file is set; the other file and the reason stay null.
     */
    public static /* synthetic */ FileSystemException m(String str) {
        return new FileSystemException(str);
    }
}
