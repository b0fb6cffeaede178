/*
 * Answers camera quirks through one shared instance; with no device rules, it always reports the
 * front camera preview as not mirrored.
 */
package com.tencent.snslib.camera.device;

/**
 * 机型的相机特性: 没有机型规则时按一般的设备回答
 */
public class DeviceAdapter {

    private static final DeviceAdapter INSTANCE = new DeviceAdapter();

    public static DeviceAdapter instance() {
        return INSTANCE;
    }

    /**
     * @return 前置摄像头的预览帧已是镜像的; 一般的设备不是
     */
    public boolean isMirrorFrontCamera() {
        return false;
    }
}
