/*
 * Maps a METHOD value to one of three compression objects created once when the class loads, so
 * every call for the same method returns the same shared instance.
 */
package com.tencent.wns.util.compress;

public class CompressionFactory {

    private final static String TAG = CompressionFactory.class.getName();

    private static ZLibCompression mZLibCompression = new ZLibCompression();
    private static SnappyCompression mSnappyCompression = new SnappyCompression();
    private static NoCompression mNoCompression = new NoCompression();

    public enum METHOD {
        NONE,
        ZIP,
        SNAPPY
    }

    /**
     * A null argument throws NullPointerException at the switch; all three constants have their
     * own case, so no current value reaches default.
     */
    public static ICompression createCompression(METHOD compressWay) {
        ICompression compression;
        switch (compressWay) {
            case NONE:
                compression = mNoCompression;
                break;
            case ZIP:
                compression = mZLibCompression;
                break;
            case SNAPPY:
                compression = mSnappyCompression;
                break;
            default:
                compression = mNoCompression;
                break;
        }
        return compression;
    }

}
