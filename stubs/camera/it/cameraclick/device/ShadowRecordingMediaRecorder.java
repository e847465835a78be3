/*
 * Camera device stand-in: a Robolectric shadow of android.media.MediaRecorder that, beside the
 * state Robolectric keeps, opens its output file when it prepares, as a phone does (so a folder
 * that can't be written fails the prepare), refuses to start unless prepared, and writes the
 * recording to its output file when it stops: an MP4 file type box, then one byte a millisecond
 * of recording, so that the file's size tells its length.
 */
package it.cameraclick.device;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {

    private static final byte[] FILE_TYPE_BOX = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o',
            'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private long startedAt;

    @Override
    @Implementation
    protected void prepare() {
        try {
            new RandomAccessFile(getOutputPath(), "rw").close();
        } catch (IOException e) {
            // Android's prepare throws IOException when the output can't be opened, but this stub
            // throws IllegalStateException.
            throw new IllegalStateException("prepare failed: " + e.getMessage(), e);
        }
        super.prepare();
    }

    @Override
    @Implementation
    protected void start() {
        if (getState() != STATE_PREPARED) {
            throw new IllegalStateException("start called in state " + getState());
        }
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(FILE_TYPE_BOX);
            // Writes only a type box and zero bytes, not real video.
            out.write(new byte[(int) (SystemClock.uptimeMillis() - startedAt)]);
        } catch (IOException e) {
            throw new IllegalStateException("Can't write " + getOutputPath(), e);
        }
    }
}
