/*
 * Pairs each photo frame with a drawable mask resource, and builds the fixed list of built-in
 * frames from the static mask table.
 */
package com.tencent.loverzone.model;

import com.tencent.loverzone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DIY 照片的相框: 盖在照片上的蒙版图, 中间透出照片
 */
public class DiyFrame {

    /** 内置相框的蒙版 */
    private static final int[] BUILD_IN_MASKS = {R.drawable.diy_frame_1, R.drawable.diy_frame_2, R.drawable.diy_frame_3};

    public int maskResId;

    public DiyFrame(int maskResId) {
        this.maskResId = maskResId;
    }

    /**
     * Returns a new list on every call, one frame per BUILD_IN_MASKS entry in table order, so
     * callers may change it freely.
     */
    public static List<DiyFrame> loadBuildInDiyFrames() {
        List<DiyFrame> frames = new ArrayList<DiyFrame>();
        for (int mask : BUILD_IN_MASKS) {
            frames.add(new DiyFrame(mask));
        }
        return frames;
    }
}
