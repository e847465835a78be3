/*
 * Camera device stand-in: a Robolectric shadow of android.graphics.YuvImage, whose JPEG encoder
 * Robolectric leaves empty. compressToJpeg converts the NV21 frame to RGB and encodes the asked
 * rectangle as a real JPEG.
 */
package it.cameraclick.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * Encodes NV21 frames to JPEG for YuvImage under Robolectric. Unlike Android's YuvImage, which
 * also encodes YUY2, any other format throws here, the rectangle is not checked against the image
 * bounds, and the row strides are ignored in favour of the width.
 */
@Implements(YuvImage.class)
public class ShadowYuvImageEncoder {

    @RealObject private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        if (image.getYuvFormat() != ImageFormat.NV21) {
            throw new IllegalArgumentException("only NV21 frames come from this camera");
        }
        int width = image.getWidth();
        byte[] yuv = image.getYuvData();
        int chroma = width * image.getHeight();
        int[] colors = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = yuv[y * width + x] & 0xff;
                int uv = chroma + (y / 2) * width + (x / 2) * 2;
                int v = (yuv[uv] & 0xff) - 128;
                int u = (yuv[uv + 1] & 0xff) - 128;
                colors[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = Color.rgb(
                        clamp(luma + 1.402f * v),
                        clamp(luma - 0.344f * u - 0.714f * v),
                        clamp(luma + 1.772f * u));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, rectangle.width(), rectangle.height(),
                Bitmap.Config.ARGB_8888);
        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        bitmap.recycle();
        return written;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
