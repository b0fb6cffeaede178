/*
 * Publishes proximity changes through the PushProvider mechanism from one shared instance.
 * Registering starts listening to the device's proximity sensor, unregistering stops it, and each
 * sensor event is published as a Boolean.
 */
package com.tencent.loverzone.push;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.connectivity.push.PushProvider;

/**
 * 距离传感器: 注册后, 手机贴近或离开脸时发出 Boolean 推送(true 为贴近)
 */
public class ProximitySensorProvider extends PushProvider implements SensorEventListener {

    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static final ProximitySensorProvider INSTANCE = new ProximitySensorProvider();

    private ProximitySensorProvider() {
    }

    public static ProximitySensorProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public String getProviderId() {
        return "PROXIMITY_PROVIDER";
    }

    private SensorManager sensorManager() {
        return (SensorManager) Configuration.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onRegistered() {
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // On devices without a proximity sensor no listener is attached, so nothing is ever
        // published.
        if (sensor != null) {
            sensorManager().registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onUnregistered() {
        // Removes this listener from every sensor it was registered for.
        sensorManager().unregisterListener(this);
    }

    /**
     * 距离传感器只在远近改变时报告; 读数小于传感器的最大量程为贴近
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Example: with a maximum range of 5, a reading of 0 publishes true and a reading of 5
        // publishes false.
        publish(event.values[0] < event.sensor.getMaximumRange());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
