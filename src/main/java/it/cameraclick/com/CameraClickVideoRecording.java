/*
 * Records video with MediaRecorder onto a preview surface, with startVideo acting as a toggle
 * between starting and stopping. While recording, it loops an animation on the object returned by
 * CameraClickApplication.getIobtn(). onCreate builds a recorder, registers this activity as the
 * surface callback and hands itself to CameraClickApplication. Each start replaces the recorder
 * with a newly configured one that writes to a new timestamped file. Each stop adds the video to
 * the library, cancels the animation and restores the unlocked image. The recording flag decides
 * which branch startVideo takes and whether stop() must run before a release.
 */
package it.cameraclick.com;

import android.app.Activity;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import it.cameraclick.utility.UtilityBitmap;

import java.io.File;
import java.io.IOException;

public class CameraClickVideoRecording extends Activity implements SurfaceHolder.Callback{
	public boolean recording = false;    
    private MediaRecorder recorder;
    private SurfaceHolder holder;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.main);

       // initRecorder releases and replaces this recorder on the first start; until then it gives
       // stopVideo and surfaceDestroyed a non-null recorder to release.
       recorder = new MediaRecorder();
       SurfaceView cameraView = (SurfaceView) findViewById(R.id.preview);
       holder = cameraView.getHolder();
       holder.addCallback(this);
       // On older Android versions a surface used for camera preview must be of the push-buffers
       // type.
       holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
       
       CameraClickApplication.setRecVideoOnTop(this);
    }

    void startVideo(){
    	// A true flag means this call is the second of a pair, so it ends the current recording
    	// instead of starting one.
    	if (recording) {
        	recorder.stop();
        	recording = false;
    		UtilityBitmap utils = new UtilityBitmap();
    		// Runs only after stop(), when the output file is complete.
    		utils.AddVideoToLibrary(getBaseContext());          
            // Removing the pending runnable ends the animation loop, because the runnable keeps
            // itself alive only by re-posting. Resetting the position makes the next recording
            // start again at frame 0.
            CameraClickApplication.getIobtn().handlerRecVideoAnimation.removeCallbacks(CameraClickApplication.getIobtn().m_statusCheckerVideoRec);
            CameraClickApplication.getIobtn().imgRec_pos=0;
            CameraClickApplication.getIobtn().showUnlock(R.drawable.bkg_video);
            
        } else {
        	// The order matters: initRecorder sets sources, profile and output file;
        	// prepareRecorder attaches the surface and calls prepare(); only a prepared recorder
        	// can start(), so a failed prepare, which finishes the activity, starts nothing.
        	initRecorder();
        	prepareRecorder();
        	if (isFinishing()) return;
        	recording = true;
        	recorder.start();
        	CameraClickApplication.getIobtn().startVibratorForSelftime(250,250,1);        
        	// Shows frame imgRec_pos and advances it while the position is at most 15, then resets
        	// it to 0 on the next tick without showing a frame. Each run re-posts itself after
        	// m_interval. For example, frame 15 is shown and the position becomes 16; the next
        	// tick sets 0, and the tick after shows frame 0. A cycle is therefore 17 ticks, and
        	// listImgRecording needs at least 16 entries.
        	CameraClickApplication.getIobtn().m_statusCheckerVideoRec = new Runnable(){            	 	            	
        		public void run() { 
        		    if(CameraClickApplication.getIobtn().imgRec_pos<=15){
        		    	Log.d("testTimer",Integer.toString(CameraClickApplication.getIobtn().imgRec_pos));
        		    	CameraClickApplication.getIobtn().showUnlock(CameraClickApplication.getIobtn().listImgRecording.get(CameraClickApplication.getIobtn().imgRec_pos));
        		    	CameraClickApplication.getIobtn().imgRec_pos+=1;        		    		
        			}
        		    else{
        		    	CameraClickApplication.getIobtn().imgRec_pos=0;
        		    }
        		    CameraClickApplication.getIobtn().handlerRecVideoAnimation.postDelayed(CameraClickApplication.getIobtn().m_statusCheckerVideoRec, CameraClickApplication.getIobtn().m_interval);        
        		}        		
        	};        	
        	// The first frame is shown at once, on the calling thread, rather than after one
        	// interval.
        	CameraClickApplication.getIobtn().m_statusCheckerVideoRec.run();                  
        }
    }
    
    /**
     * Unlike the stop branch of startVideo, this neither adds the file to the library nor cancels
     * the animation. The recorder becomes null, which initRecorder handles by building a new one.
     */
    public void stopVideo(){
    	if (recording) {
        	recorder.stop();
        }
        recorder.release();
        recorder = null;
    }
    
    private void prepareRecorder() {
        // MediaRecorder needs the preview surface set before prepare().
        recorder.setPreviewDisplay(holder.getSurface());
        
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // finish() only schedules the close, but isFinishing() returns true from then on,
            // which is what startVideo checks before calling start().
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }                
    }
    
    /**
     * The file name is the current millisecond count, e.g. 12345 gives
     * CameraClick/12345.mp4 on external storage. That path is stored as the last video.
     */
    private void initRecorder() {
        File SDCardRoot = Environment.getExternalStorageDirectory();        
        File presetDirectory  = new File(SDCardRoot+"/CameraClick/");
        if(!presetDirectory.exists()) {
        	presetDirectory.mkdirs();
    	}
        
    	String TempVideo = String.format(presetDirectory + "/%d.mp4", System.currentTimeMillis());
    	CameraClickApplication.setLastVideo(TempVideo);  
        // Frees the previous recorder, including the one made in onCreate, before a fresh one
        // takes its place.
        if (recorder != null) recorder.release();
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: sources first, then the output format (set inside
        // setProfile), then the output file.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);       
        // QUALITY_HIGH selects the highest-quality profile the default camera supports.
        CamcorderProfile cpHigh = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);                                
        recorder.setProfile(cpHigh);                
        recorder.setOutputFile(TempVideo);        
        // A duration of zero disables the time limit, so recording runs until stopped.
        recorder.setMaxDuration(0);
    }

    @Override
    protected void onStart() {
       super.onStart();
    }

    @Override
    protected void onResume() {
       super.onResume();       
    }
    
    @Override
    protected void onPause() {
       super.onPause();       
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// If the surface goes away while recording, the recording is stopped and kept as the
		// watch's second tap does. The recorder is released and the activity always finishes.
		if (recording) {
        	if(recorder!=null)
        	{
        		// With recording true, this takes the stop branch of startVideo, so the file is
        		// finalized and added to the library.
        		startVideo();
        	}            
        }
		// The stop branch leaves the recorder non-null, so it is released here in every case that
		// reaches this line with a recorder.
		if(recorder!=null) recorder.release();
		finish();		
	}	
}
