/*
 * Camera device stand-in: a Robolectric shadow of android.hardware.Camera that plays the phone's
 * one back-facing camera. Only one client can hold it at a time; autofocus completes at once;
 * while previewing, NV21 frames at the preview size reach the preview callback ten times a second;
 * takePicture stops the preview and hands the JPEG callback a real JPEG at the set picture size,
 * encoded from a plain generated scene. Callbacks arrive on the main looper, as on a phone.
 */
package it.cameraclick.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {

    static final int FRAME_INTERVAL_MS = 100;

    private static Camera holder;
    private static int frameCount;

    @RealObject private Camera camera;
    private boolean streaming;

    /** The phone is switched on: nobody holds the camera. */
    public static void reset() {
        holder = null;
        frameCount = 0;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        // Always one camera here, while a real phone reports how many it has.
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        // cameraId is ignored, so every id reads as back-facing with orientation 90.
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraInfo.orientation = 90;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (holder != null) {
            throw new RuntimeException("Fail to connect to camera service: the camera is in use");
        }
        holder = ShadowCamera.open(cameraId);
        return holder;
    }

    @Implementation
    protected static Camera open() {
        // Opens id 0 directly, while Android's open() looks for the first back-facing camera.
        return open(0);
    }

    @Override
    @Implementation
    protected void release() {
        super.release();
        if (holder == camera) {
            holder = null;
        }
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (!streaming) {
            streaming = true;
            mainHandler().postDelayed(this::nextFrame, FRAME_INTERVAL_MS);
        }
    }

    private void nextFrame() {
        if (!isPreviewing() || isReleased()) {
            streaming = false;
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        invokePreviewCallback(nv21Frame(size.width, size.height, frameCount++));
        mainHandler().postDelayed(this::nextFrame, FRAME_INTERVAL_MS);
    }

    @Override
    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        // Always reports success, while a real camera passes false when focus fails.
        mainHandler().post(() -> callback.onAutoFocus(true, camera));
    }

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = camera.getParameters().getPictureSize();
        byte[] picture = scene(size.width, size.height);
        mainHandler().post(() -> {
            if (shutter != null) shutter.onShutter();
            if (raw != null) raw.onPictureTaken(null, camera);
            if (jpeg != null) jpeg.onPictureTaken(picture, camera);
        });
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** A landscape: sky over grass, the sun at the top left, so that a turn shows. */
    static byte[] scene(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.rgb(135, 206, 235));
        paint.setColor(Color.rgb(76, 175, 80));
        canvas.drawRect(0, height * 0.6f, width, height, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(width * 0.2f, height * 0.25f, height * 0.12f, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        bitmap.recycle();
        return jpeg.toByteArray();
    }

    /** An NV21 frame: a grey ramp that moves with the frame number, over a bluish tint. */
    static byte[] nv21Frame(int width, int height, int frame) {
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                data[y * width + x] = (byte) ((x + y + frame * 8) & 0xff);
            }
        }
        for (int i = width * height; i < data.length; i += 2) {
            data[i] = (byte) 110;     // V
            data[i + 1] = (byte) 150; // U
        }
        return data;
    }
}
