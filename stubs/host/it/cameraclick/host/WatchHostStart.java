/*
 * Watch host stand-in, the start: runs the gestures of -Dwatch (comma-separated, in order) through
 * WatchHost, under Robolectric as the app's Android host.
 */
package it.cameraclick.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchHostStart {

    @Test
    public void start() throws Exception {
        WatchHost host = new WatchHost();
        for (String gesture : System.getProperty("watch", "start,resume,stop").split(",")) {
            host.gesture(gesture.trim());
        }
        host.printStorage();
    }
}
