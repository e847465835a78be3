/*
 * Camera device stand-in: the rest of the phone's hardware that the camera screens use, an
 * accelerometer that can be turned and the camcorder's QUALITY_HIGH profile.
 */
package it.cameraclick.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowSensor;

public final class Phone {

    private Phone() {
    }

    public static void setUp(Context context) {
        ShadowCameraDevice.reset();
        shadowOf(sensors(context)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH,
                        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                        8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
    }

    /** Turns the phone clockwise by degrees from upright: gravity as the accelerometer reads it. */
    public static void turn(Context context, int degrees) {
        SensorManager sensorManager = sensors(context);
        double angle = Math.toRadians(degrees);
        float[] gravity = {(float) (-SensorManager.GRAVITY_EARTH * Math.sin(angle)),
                (float) (SensorManager.GRAVITY_EARTH * Math.cos(angle)), 0};
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // One event per call, unlike a real accelerometer, which keeps reporting readings.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, gravity).build());
    }

    private static SensorManager sensors(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
}
