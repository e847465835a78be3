/*
 * Stand-in for the SmartWatch extension utility library's ControlTouchEvent, which can't be had
 * here: a touch on the watch screen, with the one member this project reads.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent {

    private final int mAction;

    /** action: 0 press, 1 long press, 2 release. */
    public ControlTouchEvent(int action) {
        mAction = action;
    }

    public int getAction() {
        return mAction;
    }
}
