/*
 * Loads network or local images by filling a NetworkPhotoTask, either handing it to an
 * ImageViewNetwork that loads itself or running it through AccessNetwork. The callback path first
 * asks BitmapCacheManager for the bitmap, and only on a miss downloads the file and queries the
 * cache again. The accessNetwork field holds the latest download so that stopLoading can stop it.
 */
package com.garlanex.app.util.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garlanex.app.util.myproject.AccessNetwork;
import com.garlanex.app.util.myproject.BitmapCacheManager;
import com.garlanex.app.util.myproject.IAccessNetwork;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.myproject.NetworkPhotoTask;
import com.garlanex.app.util.myproject.OnLoadImageProgress;
import com.garlanex.app.util.myproject.OnLoaderImageCallback;

public class NetworkImageLoader {

	IAccessNetwork accessNetwork = null;
	public NetworkImageLoader(){
	}
		
	public void loadImageIntoView(String url,int width,int height,ImageView view) {
		NetworkPhotoTask photoTask = NetworkPhotoTask.build();
		photoTask.url = url;
		
		photoTask.width = width;
		photoTask.height = height;
		// Clears the old bitmap first so a reused view does not show the previous image while the
		// new one loads. The cast below fails for any ImageView that is not an ImageViewNetwork.
		view.setImageBitmap(null);
		((ImageViewNetwork)view).setImageParams(photoTask);
	}
	
	public void loadImageWithCallback(final String url,final int width,final int height,final ImageLoader.ImageLoadListener callback) {
		final NetworkPhotoTask task = NetworkPhotoTask.build();
		
		task.width = width;
		task.height = height;
		task.url = url;
		
		final BitmapCacheManager cacheManager = BitmapCacheManager.BITMAP_CACHE_MANAGER;
		Bitmap bitmap = cacheManager.getNativeBitmap(task);
		if(bitmap != null){
			if(callback != null){
				callback.onLoadImageOver(bitmap);
			}
			return  ; 
		}
		
		// Not cached yet: download first, then read the bitmap from the cache
		downloadImage(url, new LoadDetailListener() {
			@Override
			public void loadDetailOver(int width, int height, String fullpath, boolean stopped) {
				// The bitmap is read again after the download, so the callback may still receive
				// null if the cache does not produce it.
				Bitmap bitmap = cacheManager.getNativeBitmap(task);
				if(callback != null)
					callback.onLoadImageOver(bitmap);
			}
		});
	}
	
	public void downloadImage(String url,final LoadDetailListener listener){
		final IAccessNetwork network = new AccessNetwork();
		// Each call replaces the field, so stopLoading stops only the most recent download.
		accessNetwork = network;
		NetworkPhotoTask task = NetworkPhotoTask.build();
		task.url = url;
		task.onLoadImageProgress = new OnLoadImageProgress() {
			@Override
			public void onProgress(int progress, String url) { }
		};
		task.onLoaderImageCallback = new OnLoaderImageCallback() {

			@Override
			public Bitmap onCallback(String imagePath) {
				if(listener != null){
					if(imagePath != null){
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						// Only the bounds of the downloaded file are read to report its size; no
						// pixels are decoded here.
						BitmapFactory.decodeFile(imagePath, options);
						int srcWidth = options.outWidth;
						int srcHeight = options.outHeight;
			
						listener.loadDetailOver(srcWidth, srcHeight, imagePath, false);
					}else{
						// A null path reports -1 for both sizes, and the stopped flag tells a
						// stopped load apart from a failed one.
						listener.loadDetailOver(-1, -1, null, network.isStop());
					}
				}
				// Always returns null; the result is reported only through the listener.
				return null;
			}
			
		};
		accessNetwork.startLoadImage(task);
	}
	
	
	public void stopLoading(){
		if(accessNetwork != null){
			accessNetwork.stop();
		}
	}
	
	public void loadLocalImage(String fileName,int width,int height,ImageView view) {
		NetworkPhotoTask photoTask = NetworkPhotoTask.build();
		photoTask.fileName = fileName;
		photoTask.width = width;
		photoTask.height = height;
		photoTask.isGetImageFromSdCard = true;
		photoTask.isRightDirection = true;
		((ImageViewNetwork)view).setImageParams(photoTask);
	}
	
	public interface LoadDetailListener{
		public void loadDetailOver(int width,int height,String fullpath,boolean stopped);
	}
}
