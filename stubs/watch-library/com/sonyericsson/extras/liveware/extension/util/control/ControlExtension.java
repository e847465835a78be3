/*
 * Stand-in for the SmartWatch extension utility library's ControlExtension, which can't be had
 * here: written from this project's callers, with only the members they use. Every call reaches
 * the watch's host app as a broadcast intent addressed to its package, on the actions that the
 * project's own code already sends (com.sonyericsson.extras.aef.control.*).
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;

public class ControlExtension {

    protected static final String ACTION_PREFIX = "com.sonyericsson.extras.aef.control.";

    protected final Context mContext;
    protected final String mHostAppPackageName;

    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    /** Asks the host app to set the watch screen to the given state. */
    protected void setScreenState(int state) {
        Intent intent = new Intent(ACTION_PREFIX + "SET_SCREEN_STATE");
        intent.putExtra("screen_state", state);
        sendToHostApp(intent);
    }

    /** Asks the host app to vibrate the watch: onDuration ms on, offDuration ms off, repeats times. */
    protected void startVibrator(int onDuration, int offDuration, int repeats) {
        Intent intent = new Intent(ACTION_PREFIX + "START_VIBRATOR");
        intent.putExtra("on_duration", onDuration);
        intent.putExtra("off_duration", offDuration);
        intent.putExtra("repeats", repeats);
        sendToHostApp(intent);
    }

    /** Shows a drawable of this app on the watch: its PNG bytes in a DISPLAY_DATA intent's "data". */
    protected void showImage(int resourceId) {
        Intent intent = new Intent(ACTION_PREFIX + "DISPLAY_DATA");
        try (InputStream png = mContext.getResources().openRawResource(resourceId)) {
            intent.putExtra("data", png.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException("Can't read image resource " + resourceId, e);
        }
        sendToHostApp(intent);
    }

    /** Sends the intent to the host app's package. */
    protected void sendToHostApp(Intent intent) {
        intent.setPackage(mHostAppPackageName);
        // Broadcasts with no receiver permission and no extra naming this extension's package,
        // unlike the library's sendToHostApp, which adds both.
        mContext.sendBroadcast(intent);
    }

    /** The watch shows this control. */
    public void onResume() {
    }

    /** A touch on the watch screen. */
    public void onTouch(ControlTouchEvent event) {
    }

    /** A swipe on the watch screen: 0 up, 1 down, 2 right, 3 left. */
    public void onSwipe(int direction) {
    }

    /** The control is ended. */
    public void onDestroy() {
    }
}
