/*
 * Runs the phone camera for a smartwatch remote: a preview that streams small frames to the watch,
 * a photo taken after a vibrating self-timer, saved under CameraClick on external storage, and a
 * reduced copy sent back to the watch. The camera is opened in surfaceCreated, configured and
 * started by setALL from surfaceChanged, and released by onPause or CloseALL. A shot goes Faifoto,
 * autofocus, SetOneTimeFlash, takePicture, jpegCallback. The action string in
 * CameraClickApplication is shared state: "CanDoNewPicture" allows shots and live frames, while
 * "AttendForSave" blocks them and freezes the rotation while a photo is stored.
 */
package it.cameraclick.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import it.cameraclick.utility.UtilityBitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraClickPreviewClick extends Activity {
	private SurfaceView preview = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	private boolean cameraConfigured = false;
	byte[] CurrentPhotodata = null;
	private OrientationEventListener mOrientationEventListener;
	String TempPhoto;
	ByteArrayOutputStream outphoto;
	private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
	private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
	private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
	private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;
	/**
	 * -1 matches none of the four constants, so the first orientation event always counts as a
	 * change and sets rotateImageForLibrary.
	 */
	private int mOrientation = -1;
	/**
	 * Degrees handed to CameraClickApplication with each saved photo; 0 until the first
	 * orientation event arrives.
	 */
	private int rotateImageForLibrary;
	
	
	/**
	 * Self-timer length and time counted so far, both in milliseconds; TempoReale grows by 1000
	 * per timer tick.
	 */
	int TempoPredefinito ;
	int TempoReale ;
	Timer Run_timer;
	TimerTask scanTask;
	  private  PowerManager.WakeLock wakeLock;
	
	/**
	 * Time of the last frame sent to the watch; the live callback measures its interval from here.
	 */
	Date dtFroLive ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering this instance lets the extension receiver reach it and call CloseALL when
        // the watch sends STOP.
        CameraClickApplication.setPrevInAction(this);
        CameraClickApplication.setAppconn(CameraClickPreviewClick.this);

      
	}
	@Override
	public void onStart() {
	    super.onStart();       
	}
	
	 @Override
	    public void onBackPressed() {
		 // Back is swallowed so the camera keeps running; the activity ends through CloseALL,
		 // reached from the watch's STOP or from surface destruction.
		 Toast.makeText(getBaseContext(), "Must close by your SmartWatch", 
				Toast.LENGTH_LONG).show();
	    }
	 
	@Override
		public void onResume() {
			super.onResume();
			
			// The layout and SurfaceView are rebuilt on every resume, so the surface callbacks
			// fire again and reopen the camera that onPause released.
			setContentView(R.layout.main);
			
			dtFroLive = new Date();
			 preview = (SurfaceView) findViewById(R.id.preview);
				previewHolder = preview.getHolder();
				previewHolder.addCallback(surfaceCallback);
				// Older Android versions need push-buffer surfaces for camera preview; newer ones
				// set this on their own.
				previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			

				
				// The listener is created once and only enabled or disabled afterwards, so the
				// orientation state survives pause and resume.
				if (mOrientationEventListener == null) {
					mOrientationEventListener = new OrientationEventListener(
							this, SensorManager.SENSOR_DELAY_NORMAL) {

						/**
						 * @param rotation
						 *            Degrees that we have been rotated from
						 *            absolute "up". If device is in absolute
						 *            portrait, then onOrientationChanged(0) will
						 *            be called.
						 */
						@Override
						public void onOrientationChanged(int rotation) {
							int tempOrientation = mOrientation;
							// Ranges in degrees: 315 to 44 portrait, 225 to 314 landscape normal,
							// 135 to 224 portrait inverted, 45 to 134 landscape inverted. For
							// example 270 gives LANDSCAPE_NORMAL, which changeRotation turns into
							// 0 degrees.
							if (rotation >= 315 || rotation < 45) {
								if (mOrientation != ORIENTATION_PORTRAIT_NORMAL) {
									mOrientation = ORIENTATION_PORTRAIT_NORMAL;

								}
							} else if (rotation < 315 && rotation >= 225) {
								if (mOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
									mOrientation = ORIENTATION_LANDSCAPE_NORMAL;

								}
							} else if (rotation < 225 && rotation >= 135) {
								if (mOrientation != ORIENTATION_PORTRAIT_INVERTED) {
									mOrientation = ORIENTATION_PORTRAIT_INVERTED;

								}
							} else {
								if (mOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
									mOrientation = ORIENTATION_LANDSCAPE_INVERTED;

								}
							}
							// changeRotation runs only when the bucket changes, not on every
							// sensor event.
							if (tempOrientation != mOrientation) {
							
								changeRotation(mOrientation, tempOrientation);
							}
						}
					};

				}
				if (mOrientationEventListener.canDetectOrientation()) {
					mOrientationEventListener.enable();
				}
		}
		
		/**
		 * While a photo is being saved the rotation is left as is, so the value read in
		 * jpegCallback cannot change during storage.
		 */
		private void changeRotation(int orientation,int tempOrientation) {if(!CameraClickApplication.getACTIONCAMERCLICK().equals("AttendForSave")){
			switch (orientation) {
			case ORIENTATION_PORTRAIT_NORMAL:
				rotateImageForLibrary = 90;
				Log.v("CameraActivity", "Orientation = 90");
				break;
			case ORIENTATION_PORTRAIT_INVERTED:
				rotateImageForLibrary = 270;
				Log.v("CameraActivity", "Orientation = 270");
				break;
			case ORIENTATION_LANDSCAPE_NORMAL:
				rotateImageForLibrary = 0;
				Log.v("CameraActivity", "Orientation = 0");
				break;
			case ORIENTATION_LANDSCAPE_INVERTED:
				rotateImageForLibrary = 180;
				Log.v("CameraActivity", "Orientation = 180");
				break;
			}} 

	}
	
	/**
	 * Works only in photo mode: opens the camera if needed, attaches the surface, installs the
	 * live callback, applies parameters once, then starts preview and marks the app ready for a
	 * new picture. Called from surfaceChanged and after a failed save.
	 */
	void setALL(){
		try{
			String WhatToStart = CameraClickApplication.getAppconn().getSharedPreferences("PREF_NAME", MODE_PRIVATE).getString("Camera", "foto");
			if (WhatToStart.equals("foto")){
			
				// When openCamera finds no usable back camera it returns null and the next call
				// throws NullPointerException, which lands in the RuntimeException branch below.
				if (camera == null) camera = openCamera();
				camera.setPreviewDisplay(previewHolder);
				SetLiveListner();
				initPreviewFoto();
				if (camera != null) {
					camera.startPreview();
					CameraClickApplication.setPreviewOnTop(true);
					CameraClickApplication.setACTIONCAMERCLICK("CanDoNewPicture");
					CameraClickApplication.WaitToSave(false);
					}
			
			
		}
			
			} catch (IOException e) {
				e.printStackTrace();
			}  catch (RuntimeException e)   {
			    // The dialog's OK finishes the activity registered in CameraClickApplication,
			    // which is this one after onCreate.
			    AlertDialog alertDialog = new AlertDialog.Builder(
			            this).create();
			 
			// Setting Dialog Title
			alertDialog.setTitle("Sorry !");
			 
			// Setting Dialog Message
			alertDialog.setMessage("The camera is used by another app! Try later, thanks.");
			 
			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
			        public void onClick(DialogInterface dialog, int which) {
	            	Activity PrevInAction = CameraClickApplication.getPrevInAction();
	        		 
	            	PrevInAction.finish();
	        	 
			        }
			});
			 alertDialog.setIcon(R.drawable.icon); 
			// Showing Alert Message
			alertDialog.show();
			}
	}
	
	/**
	 * Walks every camera and keeps the first back-facing one that opens; a failure is logged and
	 * later back cameras are still tried. Returns null when none opens.
	 */
	private Camera openCamera() {
	    int cameraCount = 0;
	    Camera tempcam = null;
	    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    cameraCount = Camera.getNumberOfCameras();
	    for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
	        Camera.getCameraInfo( camIdx, cameraInfo );
	        if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && tempcam == null ) {
	            try {
	                tempcam = Camera.open( camIdx );
	            } catch (RuntimeException e) {
	                Log.e("CameraClick", "Camera failed to open: " + e.getLocalizedMessage());
	            }
	        }
	    }

	    return tempcam;
	}

	
	@Override
	public void onPause() {
		// Releasing here frees the camera for other apps while paused; surfaceCreated and setALL
		// reopen it on resume.
		mOrientationEventListener.disable();
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		// When finishing, CloseALL runs too; its camera step is skipped because camera is already
		// null here.
		if(this.isFinishing()) {
			 CloseALL();
		}
		
		super.onPause();
	}
	
	
	
	private void initPreviewFoto() {
		// cameraConfigured makes this a one-time step for the activity instance.
		if (camera != null && previewHolder.getSurface() != null) {
			if (!cameraConfigured && camera!=null) {
				String SetFlash = getBaseContext().getSharedPreferences("PREF_NAME", MODE_PRIVATE).getString("SetFlash", "auto");

				Camera.Parameters parameters=camera.getParameters();
				List<Size> sizes = parameters.getSupportedPictureSizes();
				// Size_Dimens is a string index into the supported picture sizes and must be valid
				// for that list; the default "0" picks the first entry.
				int dimens = Integer.parseInt(CameraClickApplication.getSharedPref().getPreference("Size_Dimens","0"));
			   
			        int widthPhoto = sizes.get(dimens).width;
			        int heightPhoto = sizes.get(dimens).height;
			        parameters.setPictureSize(widthPhoto,heightPhoto);
			
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.setJpegQuality(100);
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				// SetFlash holds a Camera.Parameters flash mode string, "auto" when unset.
				parameters.setFlashMode(SetFlash);
				
				camera.setParameters(parameters);
				cameraConfigured=true;
			
			}
		}
	}
	
	
	/**
	 * Reapplies the parameters right before shooting so flash or size changes made since preview
	 * start take effect, then takes the picture; the saved result comes through jpegCallback.
	 */
	public void SetOneTimeFlash() {
		String SetFlash = getBaseContext().getSharedPreferences("PREF_NAME",MODE_PRIVATE).getString("SetFlash", "auto");
		Camera.Parameters parameters=camera.getParameters();
		List<Size> sizes = parameters.getSupportedPictureSizes();
		int dimens = Integer.parseInt(CameraClickApplication.getSharedPref().getPreference("Size_Dimens","0"));
	   
	        int wt = sizes.get(dimens).width;
	        int ht = sizes.get(dimens).height;
	        parameters.setPictureSize(wt,ht);
	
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
    * Removing the preview callback stops live frames to the watch until SetLiveListner runs again.
    */
   public void ResetLive(){camera.setPreviewCallback(null);}
	
	 public void SetLiveListner() {
		 
	 	  // YuvImage, used below, exists only from API 8, so older devices get no live view.
	 	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		    camera.setPreviewCallback(new PreviewCallback() {
		    	@Override
		    	public void onPreviewFrame(byte[] data, Camera camera) {
		    		
		    		SharedPreferences prefLiveIntervall = getBaseContext().getSharedPreferences("PREF_NAME", MODE_PRIVATE);
		    		// Frames arrive at the preview rate, but only one per LiveIntervall
		    		// milliseconds, 2000 by default, is sent; at 30 fps that is about one frame in
		    		// 60.
		    		int SetIntervall = prefLiveIntervall.getInt("LiveIntervall", 2000);
		        	 Date currentLiveDate = new Date();
		             int intervallo =(int) (currentLiveDate.getTime() - dtFroLive.getTime());
		        	if(intervallo>=SetIntervall){
		        		// The timer restarts even when the state blocks sending, so a blocked
		        		// window waits a full interval before the next try.
		        		dtFroLive = new Date();
		        	  if(CameraClickApplication.getACTIONCAMERCLICK().equals("CanDoNewPicture")){
		        	
		                Camera.Parameters parameters = camera.getParameters();
		                Size size = parameters.getPreviewSize();
		                YuvImage image = new YuvImage(data, parameters.getPreviewFormat(),
		                        size.width, size.height, null);
		               // Every frame overwrites the same out.jpg at the storage root, a temporary
		               // step between YUV data and a Bitmap.
		               File file = new File(Environment.getExternalStorageDirectory()
		                        .getPath() + "/out"+".jpg");
		                try {
		                	FileOutputStream filecon = new FileOutputStream(file);
		                	    // Quality 20 of 100 keeps this intermediate JPEG small.
		                	    image.compressToJpeg(new Rect(
		                            0, 
		                            0, 
		                            image.getWidth(), 
		                            image.getHeight()), 
		                    20, 
		                    filecon);
		                filecon.close();
		       
		             Bitmap tgtImg = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
				                        .getPath() + "/out"+".jpg");
		             
		             ByteArrayOutputStream bos = new ByteArrayOutputStream();
		 		    // The decoded frame is re-encoded as lossless PNG, the byte form passed to
		 		    // Live.
		 		    tgtImg.compress(CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
		 		    byte[] bitmapdata = bos.toByteArray();
		 		    
		 		    CameraClickApplication.getIobtn().Live(bitmapdata);
		           
		        	  } 
		            catch (IOException e) {
		            	Toast toast = Toast.makeText(getBaseContext(), 
		           	 	       e.getMessage(),
		           	 	       Toast.LENGTH_SHORT);
		           		 	toast.show();
		            }
						
}}
			}
		});}
	}
	 
	 
	ShutterCallback shutterCallback = new ShutterCallback() {
		public void onShutter() {
			Log.d("1", "onShutter'd");
		}
	};

    
	 PictureCallback rawCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Log.d("0", "onPictureTaken - raw");
		}
	};
	PictureCallback jpegCallback = new PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			FileOutputStream outStream = null;
			try {
				
				// Shows the wait image on the watch and blocks new shots and live frames until
				// setALL sets CanDoNewPicture again.
				CameraClickApplication.getIobtn().showUnlock(R.drawable.wait);
				
				CameraClickApplication.setACTIONCAMERCLICK("AttendForSave");
				CameraClickApplication.WaitToSave(true);
				
				 File SDCardRoot = Environment.getExternalStorageDirectory();
				 
			    File presetDirectory = new File(SDCardRoot + "/CameraClick/");
			 if (!presetDirectory.exists()) {
			        presetDirectory.mkdirs();
			  }
			    // Files are named by System.currentTimeMillis, giving one file per shot.
			    String TempPhoto = String.format(
			    	presetDirectory + "/%d.jpg",
						System.currentTimeMillis());
				 
				outStream = new FileOutputStream(TempPhoto);
				outStream.write(data);
				outStream.close();
				
				CameraClickApplication.setLastPhoto(TempPhoto);
				// The rotation is stored in CameraClickApplication and read back to rotate the
				// reduced watch preview.
				CameraClickApplication.setRotateImageForLibrary(rotateImageForLibrary);
				int ImageForLibrary = CameraClickApplication.getRotateImageForLibrary();
				
				
				UtilityBitmap utils = new UtilityBitmap();
				byte[] photoReduce_buffer = utils.CameraClickdecodeFileForSmartWatchPreview(ImageForLibrary);
				
				
				// The reduced bytes travel in the data extra of a DISPLAY_DATA intent handed to
				// showPreviewPhoto.
				Intent intent = new Intent();
				intent.setAction("com.sonyericsson.extras.aef.control.DISPLAY_DATA");
				intent.putExtra("data", photoReduce_buffer );
				CameraClickApplication.getIobtn().showPreviewPhoto(intent);
				
				Log.d("3", "onPictureTaken - wrote bytes: " + data.length);
			} catch (IOException e) {
				// On a write failure the watch background is restored and setALL restarts the
				// preview and clears the wait state.
				e.printStackTrace();
				Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				CameraClickApplication.getIobtn().showUnlock(R.drawable.bkg);
				setALL();
			}
			Log.d("4", "onPictureTaken - jpeg");
		}
	};

	/**
	 * The autofocus result is ignored: the picture is taken whether focus succeeded or not.
	 */
	private class AutoFocusCallBackImpl implements Camera.AutoFocusCallback{
        public void onAutoFocus(boolean success, Camera camera){
        	SetOneTimeFlash();
         
        }
    }
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		public void surfaceCreated(SurfaceHolder holder) {
		
			// Only "video" mode skips opening; the preview itself starts later in surfaceChanged
			// via setALL.
			String WhatToStart = CameraClickApplication.getAppconn().getSharedPreferences("PREF_NAME", MODE_PRIVATE).getString("Camera", "foto");
			if (!WhatToStart.equals("video")){
				if(camera==null){
					camera = openCamera();
			}
			}
			
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
	
			// Runs on every format or size change, after surfaceCreated, so in photo mode the
			// camera is normally open by then.
			setALL() ;
			
			}

		// Losing the surface ends the whole activity, not just the preview.
		public void surfaceDestroyed(SurfaceHolder holder) {
			CloseALL();
					
		}
		
	};
	
	public void Faifoto() {
		// Ignored while a photo is being saved; during a countdown the state is still ready, so a
		// new call restarts the timer.
		if(CameraClickApplication.getACTIONCAMERCLICK().equals("CanDoNewPicture")){
		   // SelfTimer is a millisecond string. With "3000" the ticks at 0, 1 and 2 seconds
		   // vibrate while TempoReale climbs to 3000, and the tick at 3 seconds focuses and
		   // shoots; with "0" the first tick shoots at once. The comparison is exact, so the value
		   // must be a multiple of 1000.
		   TempoPredefinito = Integer.parseInt(CameraClickApplication.getSharedPref().getPreference("SelfTimer","0"));
		   TempoReale = 0;
		   final Handler handler = new Handler();
		   if (Run_timer != null) Run_timer.cancel(); // a new shot restarts the self-timer
		   Run_timer = new Timer();
           // ticks once per second until the self-timer delay is reached, then focuses and shoots
           scanTask = new TimerTask() {
                    public void run() {
                            // The Handler belongs to the thread that called Faifoto, so each
                            // tick's camera and vibration calls run on that thread's looper rather
                            // than the Timer thread.
                            handler.post(new Runnable() {
                                    public void run() {
                                            
                                    	
                                    	 if(TempoReale==TempoPredefinito) {
                                              // If the preview is no longer on top, the countdown
                                              // just stops without a shot.
                                              if (CameraClickApplication.isPreviewOnTop()) {
                                            	  AutoFocusCallBackImpl autoFocusCallBack = new AutoFocusCallBackImpl();
                                            	  if (camera != null) {
                                                      camera.autoFocus(autoFocusCallBack);
                                                      Run_timer.cancel();
                                                      scanTask.cancel();
                                            	 }
                                              }
                                              Run_timer.cancel();
                                              scanTask.cancel();
                                   	 } else { 
                                              CameraClickApplication.getIobtn().startVibratorForSelftime(250, 250, 1);
                                              TempoReale = TempoReale + 1000;
                                              
                                   	  }
                                 }
                             });
                     }
             };
            Run_timer.schedule(scanTask, 0, 1000);
		}
	
	}
	


/**
 * Posts an auto-cancel notification that opens CameraClickActivity, then appends the image to the
 * application's recent-photo list.
 */
public void createNotification(String LastImageUri){
	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	int icon = R.drawable.icon;
	CharSequence tickerText = "New Photo From Camera Click !";
	long when = System.currentTimeMillis();
	Notification notification = new Notification(icon, tickerText, when);
	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	// number goes from 0 to 1 here and to 2 in notify, so with a fresh Notification each call the
	// id is always 2 and each one replaces the last.
	notification.number += 1;
	CharSequence contentTitle = "Camera Click";
	CharSequence contentText = "From my Sony Smartwatch with Camera Click !";
	Intent notificationIntent = new Intent("android.intent.action.MAIN");
	notificationIntent.setClass(getApplicationContext(), CameraClickActivity.class);
	PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent,0);
	notification.setLatestEventInfo(this, contentTitle, contentText,contentIntent);
	notificationManager.notify(++notification.number, notification);
	
	
	List<String> LastItemForGrid = CameraClickApplication.getListLastPohoto();
	LastItemForGrid.add(LastImageUri);
			    
	           		 CameraClickApplication.setListLastPohoto(LastItemForGrid);
	           		           	 
	
}


/**
 * Releases the camera if still held, then finishes; reached from the watch STOP, surface
 * destruction and onPause when finishing, so later calls find camera null and only finish.
 */
public void CloseALL() {
	if (camera != null ) {
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;	}
	
    finish();
}

}
