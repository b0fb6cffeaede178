/*
 * Finds cameras by facing and sets up a portrait preview. It picks the supported preview size
 * whose shape best matches the surface, then turns the displayed image upright. findCamera and the
 * rotation helpers read Camera.CameraInfo afresh through getCameraInfo on every call.
 */
package com.tencent.loverzone.util;

import android.hardware.Camera;

/**
 * 相机: 找前后摄像头, 设好竖屏预览, 预览帧转正的角度
 */
public final class CameraUtil {

    private CameraUtil() {
    }

    /**
     * @return 前置摄像头的 id, 没有时为 -1
     */
    public static int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * @return 后置摄像头的 id, 没有时为 -1
     */
    public static int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int findCamera(int facing) {
        // Returns the first camera with the given facing, so when two cameras face the same way
        // the lower id wins.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            if (getCameraInfo(id).facing == facing) {
                return id;
            }
        }
        return -1;
    }

    private static Camera.CameraInfo getCameraInfo(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info;
    }

    public static boolean isFrontCamera(int id) {
        return getCameraInfo(id).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * @return 把预览帧顺时针转正 (竖屏) 的角度
     */
    public static int getPictureRotation(int id) {
        return getCameraInfo(id).orientation;
    }

    /**
     * 竖屏预览: 选比例最接近预览区的预览尺寸 (预览帧是横的), 把画面转正
     */
    public static void configCamera(int id, Camera camera, int surfaceWidth, int surfaceHeight) {
        Camera.Parameters params = camera.getParameters();
        // Preview sizes are landscape, so the portrait surface's height over width is compared
        // with each size's width over height. For a 720x1280 surface the ratio is 1.78: 1280x720
        // matches it exactly, while 640x480 is off by 0.44.
        float ratio = (float) surfaceHeight / surfaceWidth;
        Camera.Size best = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            // Because the test is strict less-than, a tie keeps the earlier size.
            if (best == null || Math.abs((float) size.width / size.height - ratio)
                    < Math.abs((float) best.width / best.height - ratio)) {
                best = size;
            }
        }
        if (best != null) {
            params.setPreviewSize(best.width, best.height);
            camera.setParameters(params);
        }
        // 前置摄像头的画面是镜像显示的, 转的方向相反
        int rotation = getPictureRotation(id);
        // For a front sensor at 270 this gives (360 - 270) % 360 = 90; the modulo keeps an
        // orientation of 0 at 0 rather than 360.
        camera.setDisplayOrientation(isFrontCamera(id) ? (360 - rotation) % 360 : rotation);
    }
}
