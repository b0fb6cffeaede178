/*
 * Keeps a fixed picture as bytes, decoded once when the class loads, for the record tests to write
 * into files.
 */
package com.tencent.loverzone.activity;

import java.util.Base64;

/** A small picture for the record tests to publish. */
final class RecordTestData {

    /** An 8 x 8 red PNG. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP4z8CAFTEMLQkAKP8/wc53yE8AAAAASUVORK5CYII=");

    /**
     * No instances; the class only carries its static field.
     */
    private RecordTestData() {
    }
}
