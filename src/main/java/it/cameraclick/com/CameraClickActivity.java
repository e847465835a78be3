/*
 * Shows the photos kept so far as a grid of square thumbnails. onCreate builds one PhotoAdapter
 * over the list from CameraClickApplication.getListLastPohoto(). The GridView then asks that
 * adapter for the count and for one ImageView per path.
 */
package it.cameraclick.com;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * Launcher screen, also opened by the "New Photo" notification: a grid of the photos kept from the
 * watch in this run, as listed in CameraClickApplication.getListLastPohoto().
 */
public class CameraClickActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_image_gallery);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new PhotoAdapter(CameraClickApplication.getListLastPohoto()));
	}

	private class PhotoAdapter extends BaseAdapter {
		/**
		 * Held as given and not copied here, so getCount and getView read the list as it is at
		 * each call.
		 */
		private final List<String> photos;

		PhotoAdapter(List<String> photos) {
			this.photos = photos;
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view from the grid is reused as it is. Only a newly made ImageView gets
			// the size and scale type, and both stay with it when it is reused.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(CameraClickActivity.this);
				// A side of 100 density-independent pixels: on a screen of density 2.0 this is
				// (int) 200.0, so 200 pixels.
				int side = (int) (100 * getResources().getDisplayMetrics().density);
				imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// a file path or a file Uri
			imageView.setImageURI(Uri.parse(photos.get(position)));
			return imageView;
		}
	}
}
