/*
 * Watch host stand-in: plays the SmartWatch's host app and the watch itself under Robolectric.
 * It sends CameraClickExtensionReceiver the host's intents (START with its package, RESUME,
 * touches, swipes, STOP), shows what the app sends back to the watch (each image saved as a
 * numbered PNG under target/watch/, each vibration and screen state printed), and does what
 * Robolectric leaves to its caller: it builds the services and activities that the app starts,
 * creates and destroys their preview surfaces, ends finished activities and runs the main looper.
 */
package it.cameraclick.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import it.cameraclick.com.CameraClickExtensionService;
import it.cameraclick.com.CamercaClickPreferenceActivity;
import it.cameraclick.com.R;
import it.cameraclick.device.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WatchHost {

    public static final String PACKAGE = "it.cameraclick.watchhost";
    private static final String ACTION = "com.sonyericsson.extras.aef.control.";
    private static final List<String> SWIPES = Arrays.asList("up", "down", "right", "left");

    public final Application app = RuntimeEnvironment.getApplication();
    /** What the watch has shown, vibrated and been told, in order. */
    public final List<byte[]> images = new ArrayList<>();
    public final List<String> imageNames = new ArrayList<>();
    public int vibrations;
    public int screenState = -1;

    private final File folder = new File("target/watch");
    private final Map<ByteBuffer, String> drawables = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Activities that a later one covers: paused when it starts, stopped once it shows. */
    private final Set<ActivityController<? extends Activity>> covered = new HashSet<>();
    private ServiceController<CameraClickExtensionService> service;
    private int startId;
    private int broadcastsSeen;
    private int toastsSeen;
    private int dialogsSeen;

    public WatchHost() {
        Phone.setUp(app);
        folder.mkdirs();
        for (File old : folder.listFiles()) {
            old.delete();
        }
        for (Field field : R.drawable.class.getFields()) {
            try (InputStream in = app.getResources().openRawResource(field.getInt(null))) {
                drawables.put(ByteBuffer.wrap(in.readAllBytes()), field.getName());
            } catch (Exception missing) {
                // R.java names more drawables than the app ships
            }
        }
    }

    /** One gesture or host event, as the start command's list names them. */
    public void gesture(String gesture) throws Exception {
        System.out.println("> " + gesture);
        if (gesture.equals("start")) {
            send(new Intent(ACTION + "START").putExtra("host_package", PACKAGE));
        } else if (gesture.equals("resume") || gesture.equals("stop")) {
            send(new Intent(ACTION + gesture.toUpperCase()));
        } else if (gesture.equals("tap")) {
            send(new Intent(ACTION + "TOUCH").putExtra("action", 0));
            send(new Intent(ACTION + "TOUCH").putExtra("action", 2));
        } else if (SWIPES.contains(gesture)) {
            send(new Intent(ACTION + "SWIPE").putExtra("direction", SWIPES.indexOf(gesture)));
        } else if (gesture.startsWith("wait")) {
            waitSeconds(gesture.length() > 4 ? Integer.parseInt(gesture.substring(4)) : 4);
        } else if (gesture.startsWith("rotate")) {
            Phone.turn(app, Integer.parseInt(gesture.substring(6)));
            settle();
        } else if (gesture.equals("back")) {
            top().onBackPressed();
            settle();
        } else if (gesture.equals("busy")) {
            Camera.open(0); // another app takes the camera and keeps it
        } else if (gesture.equals("settings")) {
            app.startActivity(new Intent(app, CamercaClickPreferenceActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            settle();
        } else if (gesture.startsWith("pick")) {
            int row = Integer.parseInt(gesture.substring(4));
            ListView list = openDialog() != null ? openDialog().getListView()
                    : ((PreferenceActivity) top()).getListView();
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            settle();
        } else if (gesture.equals("ok")) {
            openDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        } else if (gesture.equals("notification")) {
            openNotification();
        } else {
            throw new IllegalArgumentException("Unknown gesture: " + gesture);
        }
    }

    /** The host app's intent to the extension's receiver. */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        settle();
    }

    /** Lets real time pass, for the self-timer, live frames and recording, running the looper. */
    public void waitSeconds(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** Runs the main looper and the components the app started until all is quiet. */
    public void settle() {
        for (boolean busy = true; busy; ) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
                startService(intent);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                startActivity(intent);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                if (controller.get().isFinishing()) {
                    if (!covered.contains(controller)) {
                        hide(controller);
                    }
                    // The activity this one covered stays paused and stopped in this stub, and it
                    // leaves the covered set only when it finishes itself; on a phone it would be
                    // restarted and resumed once the activity above it closes.
                    controller.destroy();
                    activities.remove(controller);
                    System.out.println("  phone closes " + controller.get().getClass().getSimpleName());
                    busy = true;
                }
            }
        }
        collect();
    }

    /** The dialog on the screen, or null: the last one shown, unless an activity below owns it. */
    private AlertDialog openDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        boolean onTop = dialog != null && dialog.isShowing()
                && (dialog.getOwnerActivity() == null || dialog.getOwnerActivity() == top());
        return onTop ? dialog : null;
    }

    /** The activity the app started last and that is still open. */
    private Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The open activity of that class, or null. */
    public <T extends Activity> T activity(Class<T> type) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (type.isInstance(controller.get())) {
                return type.cast(controller.get());
            }
        }
        return null;
    }

    /** The name of the last image the watch shows: a drawable's name, or "camera". */
    public String lastImage() {
        return imageNames.isEmpty() ? null : imageNames.get(imageNames.size() - 1);
    }

    private void startService(Intent intent) {
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            if (service != null) {
                service.destroy();
            }
            // A service that stopped itself is destroyed only here, when the next start intent
            // arrives, and never if none comes. On a phone, onDestroy follows stopSelf without
            // waiting for another start.
            service = Robolectric.buildService(CameraClickExtensionService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = activities.isEmpty() ? null
                    : activities.get(activities.size() - 1);
            boolean cover = below != null && !below.get().isFinishing() && covered.add(below);
            if (cover) {
                below.pause();
            }
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(type, intent).setup();
            if (cover) {
                hide(below);
            }
            activities.add(controller);
            System.out.println("  phone opens " + type.getSimpleName());
            SurfaceHolder holder = holder(controller.get());
            for (SurfaceHolder.Callback callback : surfaceCallbacks(controller.get())) {
                callback.surfaceCreated(holder);
                // Every preview surface always reports 640 by 480 in OPAQUE format, whereas on a
                // phone surfaceChanged gives the view's own size and format.
                callback.surfaceChanged(holder, PixelFormat.OPAQUE, 640, 480);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An activity that the phone no longer shows: paused, its surface destroyed, stopped. */
    private void hide(ActivityController<? extends Activity> controller) {
        if (!covered.contains(controller)) {
            controller.pause();
        }
        for (SurfaceHolder.Callback callback : surfaceCallbacks(controller.get())) {
            callback.surfaceDestroyed(holder(controller.get()));
        }
        controller.stop();
    }

    public static SurfaceHolder holder(Activity activity) {
        View view = activity.findViewById(R.id.preview);
        return view instanceof SurfaceView ? ((SurfaceView) view).getHolder() : null;
    }

    public static List<SurfaceHolder.Callback> surfaceCallbacks(Activity activity) {
        View view = activity.findViewById(R.id.preview);
        if (!(view instanceof SurfaceView)) {
            return new ArrayList<>();
        }
        ShadowSurfaceView surface = shadowOf((SurfaceView) view);
        return new ArrayList<>(surface.getFakeSurfaceHolder().getCallbacks());
    }

    /** Shows what the app sent to the watch, and the phone's toasts. */
    private void collect() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent intent = broadcasts.get(broadcastsSeen);
            if (!PACKAGE.equals(intent.getPackage())) {
                continue;
            }
            String action = intent.getAction().substring(ACTION.length());
            if (action.equals("DISPLAY_DATA")) {
                show(intent.getByteArrayExtra("data"));
            } else if (action.equals("START_VIBRATOR")) {
                vibrations++;
                System.out.println("  watch vibrates " + intent.getIntExtra("on_duration", 0)
                        + " ms, " + intent.getIntExtra("repeats", 0) + " time(s)");
            } else if (action.equals("SET_SCREEN_STATE")) {
                screenState = intent.getIntExtra("screen_state", -1);
                System.out.println("  watch screen state " + screenState);
            }
        }
        if (ShadowDialog.getShownDialogs().size() > dialogsSeen) {
            dialogsSeen = ShadowDialog.getShownDialogs().size();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = dialog.getListView();
            StringBuilder rows = new StringBuilder();
            for (int row = 0; list != null && row < list.getCount(); row++) {
                rows.append(row == list.getCheckedItemPosition() ? " [*" : " [")
                        .append(list.getItemAtPosition(row)).append("]");
            }
            System.out.println("  phone dialog: " + shadowOf(dialog).getTitle() + ": "
                    + (list == null ? shadowOf(dialog).getMessage() : rows));
        }
        int toasts = shadowOf(app).getShownToasts().size();
        if (toasts > toastsSeen) {
            toastsSeen = toasts;
            System.out.println("  phone toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void show(byte[] png) {
        images.add(png);
        if (png == null) {
            imageNames.add("nothing");
            System.out.println("  watch shows image " + images.size() + ": nothing");
            return;
        }
        String name = drawables.getOrDefault(ByteBuffer.wrap(png), "camera");
        imageNames.add(name);
        File file = new File(folder, String.format("%03d-%s.png", images.size(), name));
        write(file, png);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(png, 0, png.length, bounds);
        System.out.println("  watch shows image " + images.size() + ": " + name + " "
                + bounds.outWidth + "x" + bounds.outHeight + ", " + file);
    }

    /** Taps the app's last notification, then saves a picture of the screen it opens. */
    private void openNotification() throws Exception {
        NotificationManager manager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        if (notifications.isEmpty()) {
            System.out.println("  no notification");
            return;
        }
        Notification notification = notifications.get(notifications.size() - 1);
        System.out.println("  notification: " + notification.tickerText);
        notification.contentIntent.send();
        settle();
        View screen = top().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File(folder, "screen-" + top().getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  phone shows " + top().getClass().getSimpleName() + ": " + file);
    }

    /** Prints the files in the CameraClick folder and the media library's entries. */
    public void printStorage() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "CameraClick").listFiles();
        for (File file : files == null ? new File[0] : files) {
            System.out.println("phone storage: CameraClick/" + file.getName() + ", " + file.length() + " bytes");
        }
        for (ShadowContentResolver.InsertStatement entry : shadowOf(app.getContentResolver()).getInsertStatements()) {
            System.out.println("media library: " + entry.getUri() + " " + entry.getContentValues());
        }
    }

    private static void write(File file, byte[] data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
