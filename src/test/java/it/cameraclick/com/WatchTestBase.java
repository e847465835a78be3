/*
 * Common base for the watch tests. Before each test it clears CameraClickApplication's static
 * fields and builds a new WatchHost. It gives the subclasses helpers that run gesture lists and
 * read the preferences, saved files, library inserts, the preview screen's camera and the last
 * image sent to the watch.
 */
package it.cameraclick.com;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;

import it.cameraclick.host.WatchHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Each test drives the app from the watch host stand-in, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class WatchTestBase {

    WatchHost host;

    @Before
    public void switchOn() {
        // The app's static state outlives each test's application.
        CameraClickApplication.setPreviewOnTop(false);
        CameraClickApplication.setPrevInAction(null);
        CameraClickApplication.setRecVideoOnTop(null);
        CameraClickApplication.setLastPhoto("");
        CameraClickApplication.setACTIONCAMERCLICK("");
        CameraClickApplication.setListLastPohoto(new ArrayList<String>());
        // The host is built after the reset, so nothing it starts sees the previous test's values.
        host = new WatchHost();
    }

    void gestures(String list) throws Exception {
        // The gestures run in list order. An empty string splits into one empty gesture name.
        for (String gesture : list.split(",")) {
            host.gesture(gesture);
        }
    }

    /** A tap, then the second the shot takes. */
    void takePhoto() throws Exception {
        gestures("tap,wait1");
    }

    SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE. PREF_NAME has to match the name the app stores its settings
        // under.
        return host.app.getSharedPreferences("PREF_NAME", 0);
    }

    static File[] savedFiles() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "CameraClick").listFiles();
        // listFiles gives null when CameraClick is missing or is a file rather than a folder, and
        // both cases count as no files here.
        return files == null ? new File[0] : files;
    }

    List<ShadowContentResolver.InsertStatement> library() {
        // Every insert the content resolver received in this test, in order.
        return shadowOf(host.app.getContentResolver()).getInsertStatements();
    }

    Camera camera() {
        // Reads the preview screen's private camera field by reflection, so that screen has to be
        // open.
        return ReflectionHelpers.getField(host.activity(CameraClickPreviewClick.class), "camera");
    }

    Bitmap lastWatchImage() {
        // Decodes the bytes of the last image sent so that tests can measure and sample its
        // pixels.
        byte[] png = host.images.get(host.images.size() - 1);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
