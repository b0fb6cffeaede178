/*
 * Loads the native libraries listed in LIBRARIES by absolute path from the app's "wnslib"
 * directory instead of the APK's library path. prepare is synchronized and remembers success, so
 * concurrent and repeated callers load each library at most once per successful run. Both load
 * failures are wrapped in one unchecked NativeException.
 */
package com.tencent.base.os;

import com.tencent.base.Global;

import java.io.File;

/**
 * Loads the native libraries the network client needs from {@link #getLibDir()}, where a
 * downloaded library package is unzipped.
 */
public final class Native {

    /** Unchecked, so it passes through callers that do not declare it. */
    public static class NativeException extends RuntimeException {

        private static final long serialVersionUID = -3160913744563407213L;

        public NativeException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Names (as for System.loadLibrary) of the libraries required; this build needs none. */
    private static final String[] LIBRARIES = {};

    /**
     * Read and written only inside the synchronized prepare.
     */
    private static boolean prepared = false;

    private Native() {
    }

    /**
     * Loads every required library once; later calls return at once.
     *
     * @throws NativeException when a library is missing or cannot be loaded
     */
    public static synchronized void prepare() throws NativeException {
        if (prepared) {
            return;
        }
        for (String name : LIBRARIES) {
            // mapLibraryName adds the platform's prefix and suffix; on Android "foo" becomes
            // "libfoo.so".
            File lib = new File(getLibDir(), System.mapLibraryName(name));
            try {
                System.load(lib.getAbsolutePath());
            } catch (UnsatisfiedLinkError e) {
                throw new NativeException("cannot load " + lib, e);
            } catch (SecurityException e) {
                throw new NativeException("cannot load " + lib, e);
            }
        }
        // Set only after every library has loaded, so a call that threw leaves it false and the
        // next call tries the whole list again.
        prepared = true;
    }

    /** The "wnslib" directory under the app's files dir; it need not exist yet. */
    public static File getLibDir() {
        return new File(Global.getApplicationContext().getFilesDir(), "wnslib");
    }
}
