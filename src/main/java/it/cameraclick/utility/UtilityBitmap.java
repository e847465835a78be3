/*
 * Builds a 128-pixel PNG preview of the latest photo for a smartwatch, and registers the latest
 * photo or video with the device media library. The preview path decodes the file named by
 * CameraClickApplication.getLastPhoto(), scales it to 128 pixels wide and rotates it, then centres
 * it on a black 128x128 canvas before PNG encoding. Each library method inserts a ContentValues
 * metadata record through the context's ContentResolver, and only when the file exists. No state
 * is kept between calls.
 */
package it.cameraclick.utility;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;

import it.cameraclick.com.CameraClickApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UtilityBitmap {

	/** Effettua il decoding della photo da inviare allo SmartWatch */
	public byte[] CameraClickdecodeFileForSmartWatchPreview(int photo_orientation) {
		
			String LastPhoto = CameraClickApplication.getLastPhoto();
			// Returns null when no last photo is recorded, or its file can't be decoded.
			if (LastPhoto != null && !LastPhoto.equals("")) {
				Bitmap myBitmap = BitmapFactory.decodeFile(LastPhoto);				
				if (myBitmap == null) return null;
								
				// The input bitmap is recycled inside getResizedBitmapNEW, so myBitmap must not be
				// used after this call.
				Bitmap resizedBitmap = getResizedBitmapNEW(myBitmap, 128, photo_orientation);
				
	    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    		// imageMerge draws onto a new bitmap, so resizedBitmap can be recycled once it has
	    		// been encoded. PNG is lossless and ignores the quality value of 100.
	    		imageMerge(resizedBitmap).compress(Bitmap.CompressFormat.PNG, 100, baos);
	    		resizedBitmap.recycle();
	    		
	    		return baos.toByteArray();
			}
			
			return null;

	} 	
	
	/** Centra il bitmap su uno sfondo nero 128x128 */
	private Bitmap imageMerge(Bitmap bmp2) {

		Bitmap bmOverlay = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		canvas.drawRect(0, 0, 128, 128, p);
		
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// The offsets use integer division. A 128x96 image lands at (0,16), while a 128x170 image
		// gets y = -21, so its top and bottom overflow is cut off.
		canvas.drawBitmap(bmp2, (128-bmp2.getWidth())/2, (128-bmp2.getHeight())/2, paint);
		canvas.drawBitmap(bmOverlay, 0, 0, p);
	
		return bmOverlay;
	}

	/** Ridimensiona il bitmap in base alla scala */
	private Bitmap getResizedBitmapNEW(Bitmap bm, int newWidth, int photo_orientation) {
		
        int width = bm.getWidth();
        int height = bm.getHeight();
        // scaleWidth and scaleHeight are target sizes in pixels, not factors. For 4000x3000 the
        // ratio is 1.333 and the target height is 96, so both factors come to 0.032 and the
        // scaling is uniform.
        float scaleWidth = newWidth;
        float scale_ratio = (float)width/height;
 
        float scaleHeight = scaleWidth/scale_ratio;        
 
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth / width, scaleHeight / height);
        matrix.postRotate(photo_orientation);
        
        // createBitmap shifts the scaled and rotated result into its own bounds. For example, with
        // 4000x3000 and a rotation of 90, the result is 96x128.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        bm.recycle();
        
        return resizedBitmap;
     
	}		

	/** Registra l'ultima foto nella libreria multimediale */
	public void AddPhotoToLibrary (final Context cn, int photo_orientation) {
			
		File SDCardRoot = Environment.getExternalStorageDirectory();
		// The CameraClick directory is created if missing, but the record always points at the
		// photo's own path.
		File presetDirectory = new File(SDCardRoot+"/CameraClick/");
		
		String LastPhoto = CameraClickApplication.getLastPhoto();
		
		if (!presetDirectory.exists())
			presetDirectory.mkdirs();
			
		// LastPhoto must be non-null, because new File(null) throws NullPointerException.
		File FileTemp = new File(LastPhoto);
		
		if (FileTemp.exists()) {
			
				ContentValues image = new ContentValues();
				
			    image.put(Media.TITLE, "Camera Click Photo from my Sony SmartWatch");
			    image.put(Media.DISPLAY_NAME, "Camera Click Photo");
			    image.put(Media.DESCRIPTION, "Camera Click Photo from my Sony SmartWatch");
			    // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN is in
			    // milliseconds.
			    image.put(Media.DATE_ADDED,System.currentTimeMillis() / 1000);
			    image.put(Media.DATE_TAKEN,System.currentTimeMillis());
			    image.put(Media.DATE_MODIFIED,System.currentTimeMillis() / 1000);
			    image.put(Media.MIME_TYPE, "image/jpeg");
			    image.put(Media.ORIENTATION, photo_orientation);
			    File parent = FileTemp.getParentFile();
			    String path = parent.toString().toLowerCase();
			    String name = parent.getName().toLowerCase();
			    // The bucket id is the hashCode of the lower-cased parent path, so files in the
			    // same folder share one bucket.
			    image.put(Media.BUCKET_ID, path.hashCode());				    
			    image.put(Media.BUCKET_DISPLAY_NAME, name);	
			    image.put(Media.SIZE, FileTemp.length());
			    image.put(Media.DATA, FileTemp.getAbsolutePath());
			    
			    // The insert adds only a row whose DATA column points at the existing file; no
			    // image bytes are copied.
			    cn.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, image);	
			 
			
		}	
		
	}	
	
	/** Registra l'ultimo video nella libreria multimediale */
	public void AddVideoToLibrary (final Context cn) {
				
		File SDCardRoot = Environment.getExternalStorageDirectory();
		File presetDirectory = new File(SDCardRoot+"/CameraClick/");
		
		String LastVideo = CameraClickApplication.getLastVideo();
		
		if (!presetDirectory.exists())
			presetDirectory.mkdirs();
			
		// LastVideo must be non-null for the same reason as LastPhoto.
		File FileTemp = new File(LastVideo);
		
		if (FileTemp.exists()) {
								
				ContentValues video = new ContentValues();
		
		        video.put(Video.Media.TITLE, "Camera Click Video from my Sony SmartWatch");
		        video.put(Video.Media.DISPLAY_NAME, "Camera Click Video");
		        video.put(Video.Media.DESCRIPTION, "Camera Click Video from my Sony SmartWatch");
		        video.put(Video.Media.DATE_ADDED,System.currentTimeMillis() / 1000);
		        video.put(Video.Media.DATE_TAKEN,System.currentTimeMillis());
		        video.put(Video.Media.DATE_MODIFIED,System.currentTimeMillis() / 1000);
		        // Unlike the photo record, no orientation is stored, and the MIME type is fixed to
		        // MP4 whatever the file holds.
		        video.put(Video.Media.MIME_TYPE, "video/mp4");
			    File parent = FileTemp.getParentFile();
			    String path = parent.toString().toLowerCase();
			    String name = parent.getName().toLowerCase();				    
			    video.put(Video.Media.BUCKET_ID, path.hashCode());				    
			    video.put(Video.Media.BUCKET_DISPLAY_NAME, name);
		        video.put(Video.Media.SIZE, FileTemp.length());
		        video.put(Video.Media.DATA, FileTemp.getAbsolutePath());
		             
		        cn.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, video);				    
		        
		}  
			
	}	
	


}
