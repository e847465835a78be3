/*
 * Runs a full-screen preview of the first back-facing camera and takes photos on demand, with each
 * result saved to external storage and sent on through CameraClickApplication.getIobtn(). The
 * camera is opened in surfaceCreated, and setALL configures and starts it from surfaceChanged;
 * onPause releases it. Faifoto runs a one-second self-timer, then starts autofocus, whose callback
 * calls SetOneTimeFlash to take the picture, and jpegCallback saves the result. SetLiveListner
 * streams small preview frames at an interval read from preferences. The ACTIONCAMERCLICK string
 * held by CameraClickApplication is the shared state: only "CanDoNewPicture" lets Faifoto or a
 * live frame proceed.
 */
package it.cameraclick.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import it.cameraclick.utility.UtilityBitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WORKCameraClickPreviewClick extends Activity {


    private SurfaceView preview = null;
    private SurfaceHolder previewHolder = null;
    private Camera camera = null;
    /**
     * Set once initPreview has applied parameters to the current Camera instance, and cleared in
     * onPause when that instance is released, so a reopened camera gets configured again.
     */
    private boolean cameraConfigured = false;
    byte[] CurrentPhotodata = null;
    private static SensorManager sensorService;
    private String AfterPhotoOrientation = "";

    ByteArrayOutputStream outphoto;

    /**
     * Time the last live frame was sent; onResume and each frame that passes the interval check
     * reset it.
     */
    Date dtFroLive;


    /**
     * TempoPredefinito is the self-timer length read from preferences; TempoReale counts elapsed
     * self-timer time, rising by 1000 per tick.
     */
    int TempoPredefinito, TempoReale;
    Timer Run_timer;
    TimerTask scanTask;
    String TempPhoto;


    /**
     * Only logs; picture handling happens in jpegCallback.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
    {
        public void onShutter()
        {
            Log.d("1", "onShutter'd");
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            Log.d("0", "onPictureTaken - raw");
        }
    };

    /**
     * Sets the application state to "AttendForSave" before writing, so Faifoto and live frames do
     * nothing while the file is saved. On success the state is left that way here. In this class
     * only setALL, which is reached on the failure path, sets it back to "CanDoNewPicture".
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {
            try
            {
                CameraClickApplication.getIobtn().showUnlock(R.drawable.wait); // WAIT SIGN
                CameraClickApplication.setACTIONCAMERCLICK("AttendForSave");
                CameraClickApplication.WaitToSave(true);
                File SDCardRoot = Environment.getExternalStorageDirectory();
                File presetDirectory = new File(SDCardRoot + "/CameraClick/");
                if (!presetDirectory.exists())
                    presetDirectory.mkdirs();

                // The name is the capture time in milliseconds, e.g.
                // CameraClick/1234567890123.jpg on external storage, so two shots in the same
                // millisecond would write to the same file.
                String TempPhoto= String.format(presetDirectory + "/%d.jpg", System.currentTimeMillis());
                FileOutputStream  outStream = new FileOutputStream (TempPhoto );



                outStream.write(data);

                outStream.close();

                // The saved path is recorded before the watch preview is built.
                CameraClickApplication.setLastPhoto(TempPhoto);
                byte[] tempPhoto_buffer= new UtilityBitmap().CameraClickdecodeFileForSmartWatchPreview(0);

                final Intent i = new Intent();

                // The preview bytes go out as the "data" extra of an intent with this action,
                // handed to showPreviewPhoto rather than broadcast here.
                i.setAction("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
                i.putExtra("data", tempPhoto_buffer);

                CameraClickApplication.getIobtn().showPreviewPhoto(i);
                Log.d("3", "onPictureTaken - wrote bytes: " + data.length);


            }
            catch (IOException e)
            {
                // takePicture leaves the camera preview stopped, so after showing the error and
                // restoring the background, setALL restarts it and re-enables shooting.
                e.printStackTrace();
                Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                CameraClickApplication.getIobtn().showUnlock(R.drawable.bkg);
                setALL();
            }
            Log.d("4", "onPictureTaken - jpeg");
        }
    };

    private PowerManager.WakeLock wakeLock;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "CamerClick_wakelook");
        // The wake lock is released in CloseALL, or when the busy camera's dialog closes this
        // screen, so the screen stays bright while the activity is paused.
        wakeLock.acquire();
}

    /**
     * Registers this activity as the one in action, which the busy-camera dialog in setALL
     * finishes. It also starts each visit with an empty list of last photos, which
     * createNotification appends to.
     */
    @Override
    public void onStart() {
        super.onStart();
        CameraClickApplication.setPrevInAction(this);
        CameraClickApplication.setAppconn(this);
        List<String> listForGrid = new ArrayList<String>();
        CameraClickApplication.setListLastPohoto(listForGrid);


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        // Get the KeyEvent action code
        int action = event.getAction();

        // Only key-down events are examined; every other key and action falls through to the
        // default handling.
        if (action == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                // Home never reaches this handler: onUserLeaveHint does its work.
                case KeyEvent.KEYCODE_HOME:
                    CloseALL();
                    return true;

                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);

    }


    /**
     * Leaving by Home or by switching to another app ends the whole process through CloseALL, so
     * the camera is not kept in the background.
     */
    @Override
    protected void onUserLeaveHint() {
        CloseALL();
    }


    /**
     * Back is swallowed so the activity cannot be closed from the phone.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this.getBaseContext(), "Must close by your SmartWatch", Toast.LENGTH_LONG).show();
    }


    /**
     * The layout is inflated again on every resume, and the callback is attached to the new
     * holder; the camera itself is opened only once that surface exists. Resetting dtFroLive makes
     * the first live frame wait a full interval.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        setContentView(R.layout.main);
        dtFroLive = new Date();

        preview = (SurfaceView) findViewById(R.id.preview);
        previewHolder = preview.getHolder();
        previewHolder.addCallback(surfaceCallback);
        // Push buffers were required for camera preview surfaces on older Android versions; newer
        // versions ignore the setting.
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        // onPause sets camera to null, so a resumed activity opens a fresh instance here.
        public void surfaceCreated(SurfaceHolder holder)
        {
            if (camera == null)
            {
                camera = openCamera();
            }
        }

        // Runs on every size or format change, including the first one after creation. The
        // cameraConfigured flag keeps parameters from being reapplied each time.
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            setALL();
        }

        // Nothing to do here, because onPause releases the camera.
        public void surfaceDestroyed(SurfaceHolder holder)
        {

        }
    };


    /**
     * If openCamera returned null, nothing happens and no dialog appears. An IOException from
     * attaching the display is only logged, and startPreview is still attempted. Any
     * RuntimeException along the way shows a dialog whose OK button releases the wake lock and
     * finishes the activity registered in onStart.
     */
    void setALL()
    {
        try
        {
            try
            {
                if (camera != null)
                {
                    camera.setPreviewDisplay(previewHolder);
                    initPreview();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (camera != null)
            {
                camera.startPreview();
                // This is the only place in this class that sets "CanDoNewPicture" and clears the
                // wait-to-save flag.
                CameraClickApplication.setPreviewOnTop(true);
                CameraClickApplication.setACTIONCAMERCLICK("CanDoNewPicture");
                CameraClickApplication.WaitToSave(false);
              }
        }
        catch (RuntimeException e)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(WORKCameraClickPreviewClick.this).create();
            alertDialog.setTitle("Sorry !");
            alertDialog.setMessage("The camera is used by another app! Try later, thanks.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Activity PrevInAction = CameraClickApplication.getPrevInAction();
                    wakeLock.release();
                    PrevInAction.finish();

            }});

            alertDialog.setIcon(R.drawable.icon);
            alertDialog.show();

        }
    }

    /**
     * Walks every camera index and opens the first back-facing camera that opens without error.
     * The cam == null test stops later indexes from being opened once one succeeds, and a failed
     * open is logged before the next back-facing index is tried. Returns null when there is none,
     * for example on a device with only a front camera.
     */
    private Camera openCamera() {
        Camera cam= null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int camIdx=0; camIdx<cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );


            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cam == null) {

               try {
                    cam= Camera.open(camIdx);

               } catch (RuntimeException e) {
                    Log.e( "CameraClick", "Camera failed to open: " + e.getLocalizedMessage() );
               }
            }
        }

        return cam;
    }

    /**
     * Clearing the preview callback stops live frames, and releasing the camera lets other apps
     * use it.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if (camera != null)
        {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            cameraConfigured = false;
        }
    }


    /**
     * Picture size comes from the "Size_Dimens" preference, a string holding an index into the
     * device's list of supported sizes. It defaults to the last index: with five supported sizes
     * and no stored value, "4" is parsed and sizes.get(4) is used. A stored index must fall inside
     * the current list.
     */
    private void initPreview()
    {

        if (camera != null && previewHolder.getSurface() != null && !cameraConfigured) {
            // The flash mode string is passed straight to setFlashMode; "auto" is used when none
            // is stored.
            String SetFlash = this.getBaseContext().getSharedPreferences("PREF_NAME", MODE_PRIVATE).getString("SetFlash", "auto");

            Camera.Parameters parameters = camera.getParameters();

            SharedPreferences prefs = this.getBaseContext().getSharedPreferences("PREF_NAME", MODE_PRIVATE);
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            int defSize=sizes.size()-1;
            int widthPhoto= sizes.get(Integer.parseInt(prefs.getString("Size_Dimens", "" + defSize)) ).width;
            int heightPhoto=sizes.get(Integer.parseInt(prefs.getString("Size_Dimens", "" + defSize)) ).height;

            parameters.setPictureSize(widthPhoto,heightPhoto);

            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setJpegQuality(100);
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            parameters.setFlashMode(SetFlash);
            camera.setParameters(parameters);
            cameraConfigured = true;
        }
    }

    /**
     * Reapplies the same parameters as initPreview from the current preferences, so flash or size
     * changes made since the preview started apply to this shot, then takes the picture. Requires
     * an open camera.
     */
    public void SetOneTimeFlash()
    {
        String SetFlash = this.getBaseContext().getSharedPreferences("PREF_NAME", MODE_PRIVATE).getString("SetFlash", "auto");

        Camera.Parameters parameters = camera.getParameters();

        SharedPreferences prefs = this.getBaseContext().getSharedPreferences("PREF_NAME", MODE_PRIVATE);
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        int defSize=sizes.size()-1;
        int widthPhoto= sizes.get(Integer.parseInt(prefs.getString("Size_Dimens", "" + defSize)) ).width;
        int heightPhoto=sizes.get(Integer.parseInt(prefs.getString("Size_Dimens", "" + defSize)) ).height;
        parameters.setPictureSize(widthPhoto,heightPhoto);

        parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setJpegQuality(100);
        parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        parameters.setFlashMode(SetFlash);
        camera.setParameters(parameters);
        camera.takePicture(shutterCallback, rawCallback, jpegCallback);

    }
    /**
     * Stops live frames by removing the preview callback; camera must not be null.
     */
    public void ResetLive() {
        camera.setPreviewCallback(null);

    }
    /**
     * Each preview frame reads "LiveIntervall" in milliseconds, default 2000, and measures the
     * time since dtFroLive. With dtFroLive at 10000, a frame at 11500 gives 1500 and is skipped,
     * and a frame at 12100 is sent. The clock is reset whenever the interval passes, even when the
     * state then blocks sending.
     */
    public void SetLiveListner() {
        camera.setPreviewCallback(new Camera.PreviewCallback() {


            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                SharedPreferences prefLiveIntervall = getBaseContext().getSharedPreferences("PREF_NAME", MODE_PRIVATE);
                int SetIntervall=prefLiveIntervall.getInt("LiveIntervall",2000);
                Date currentLiveDate = new Date();
                int intervallo=(int) (currentLiveDate.getTime() - dtFroLive.getTime()); // miliseconds

                Log.d("intervallo", intervallo+" >= "+SetIntervall);
                if (intervallo >= SetIntervall){
                    dtFroLive=new Date();  // set date for next tick
                    if (CameraClickApplication.getACTIONCAMERCLICK().equals("CanDoNewPicture")) {
                        Log.d("intervallo", "Dentro");

                        try {

                            Camera.Parameters parameters = camera.getParameters();

                            Camera.Size size = parameters.getPreviewSize();
                            // YuvImage accepts only NV21 and YUY2 data, so the preview format must
                            // be one of these.
                            YuvImage image = new YuvImage(data, parameters.getPreviewFormat(), size.width, size.height, null);

                            // Each tick overwrites out.jpg with a quality-20 JPEG of the frame,
                            // which is then decoded back into a Bitmap.
                            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/out.jpg");

                            FileOutputStream filecon = new FileOutputStream(file);
                            image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 20, filecon);
                            filecon.close();
                            Bitmap  tgtImg =           BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/out.jpg");

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();

                            // The PNG format ignores the quality argument; the PNG bytes are what
                            // Live receives.
                            tgtImg.compress(Bitmap.CompressFormat.PNG,0, bos );
                            byte[] bitmapdata = bos.toByteArray();
                            CameraClickApplication.getIobtn().Live( bitmapdata);

                        } catch (IOException e) {
                            Toast toast = Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }

            }
        });
    }


    /**
     * Works only in the "CanDoNewPicture" state. The "SelfTimer" preference is a string of
     * milliseconds compared with == against a counter stepping by 1000, so a match happens only
     * for multiples of 1000. For "3000", the ticks at 0, 1 and 2 seconds vibrate, and the tick at
     * 3 seconds starts autofocus. For "0", the first tick, which runs at once, starts autofocus.
     */
    public void Faifoto(){
                if (CameraClickApplication.getACTIONCAMERCLICK().equals("CanDoNewPicture")) {
             SharedPreferences prefs = this.getBaseContext().getSharedPreferences("PREF_NAME", MODE_PRIVATE);
                TempoPredefinito = Integer.parseInt(prefs.getString("SelfTimer","0"));
                 TempoReale=0;
                // Timer runs its task on its own thread, so each tick is posted to this handler to
                // run the camera calls on the thread that called Faifoto.
                final Handler handler = new Handler();
                 if (Run_timer != null) Run_timer.cancel(); // a new shot restarts the self-timer
                 Run_timer = new Timer();
                 scanTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            if (TempoReale == TempoPredefinito){
                               // Autofocus starts only when the preview is on top and a camera is
                               // open; once the count is reached, the timer is cancelled either
                               // way.
                               if (CameraClickApplication.isPreviewOnTop()){
                                    AutoFocusCallBackImpl autoFocusCallBack = new AutoFocusCallBackImpl();
                                    if (camera != null) {
                                        camera.autoFocus (autoFocusCallBack);
                                        Run_timer.cancel();
                                        scanTask.cancel();
                                    }
                                }
                                Run_timer.cancel();
                                scanTask.cancel();
                            }else{
                                CameraClickApplication.getIobtn().startVibratorForSelftime(250,250,1);
                                TempoReale+=1000;
                            }
                        }
                    });
                }

            };

       Run_timer.schedule(scanTask, 0, 1000);
        }
    }




    /**
     * Takes the picture whether or not focusing succeeded.
     */
    private class  AutoFocusCallBackImpl implements Camera.AutoFocusCallback
    {
        public void onAutoFocus (boolean success, Camera camera)
        {
            SetOneTimeFlash();
        }

    }

    /**
     * A new Notification starts with number 0, which becomes 1 after the increment and 2 when
     * pre-incremented for notify. Every call therefore posts with id 2 and replaces the previous
     * notification. The image URI is also appended to the shared list of last photos.
     */
    public void createNotification(String LastImageUri) {

        // Get a reference to the NotificationManager:
        NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Instantiate the Notification:
        Notification notification = new Notification(R.drawable.icon, "New Photo From Camera Click !", System.currentTimeMillis());
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        notification.number += 1;

        Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
        notifyIntent.setClass(getApplicationContext(), CameraClickActivity.class);
        PendingIntent pending = PendingIntent.getActivity(this, 0, notifyIntent, 0);


        notification.setLatestEventInfo(this, "Camera Click", "From my Sony Smartwatch with Camera Click !", pending);

        // Pass the Notification to the NotificationManager:
        mNotificationManager.notify(++notification.number, notification);

        // Saves last item for the grid
        List<String> LastItemForGrid = CameraClickApplication.getListLastPohoto();
        LastItemForGrid.add(LastImageUri);
        CameraClickApplication.setListLastPohoto(LastItemForGrid);


    }


    /**
     * Releases the camera and wake lock, then kills the app's own process, so nothing after this
     * call runs and every activity of the app ends.
     */
    public void CloseALL() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (wakeLock != null)
            wakeLock.release();
        android.os.Process.killProcess(android.os.Process.myPid());
    }



}
