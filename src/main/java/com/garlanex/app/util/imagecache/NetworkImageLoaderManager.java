package com.garlanex.app.util.imagecache;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one NetworkImageLoader per requested size and reuses it for later requests of the same
 * size.
 */
public class NetworkImageLoaderManager {
	
	Map<String,NetworkImageLoader> loaderMap = null;
	
	public NetworkImageLoaderManager(){
	}
public void loadImage(ImageRequest request){
	
	loadImageWithCallback(request, null);
}
public void loadImageWithCallback(ImageRequest request,final ImageLoader.ImageLoadListener callback){
		
		if(request != null){
			// One loader per size, keyed by height followed by width
			StringBuilder sb = new StringBuilder();
			// A separator keeps sizes such as 12x3 and 1x23 apart.
			sb.append(String.valueOf(request.height)).append("x").append(String.valueOf(request.width));
			NetworkImageLoader loader = null;
			// The map is created on the first request.
			if(loaderMap == null){
				loaderMap = new HashMap<String, NetworkImageLoader>();
				loader = createLoader(request,sb.toString());
			}else{
				loader = loaderMap.get(sb.toString());
				if(loader == null){
					loader = createLoader(request,sb.toString());
				}
			}
			// Without a callback the image goes into request.imageView. With one, the view is not
			// used.
			if(callback == null)
				loader.loadImageIntoView(request.url, request.width, request.height, request.imageView);
			else{
				loader.loadImageWithCallback(request.url, request.width, request.height, callback);
			}
			System.out.println(" imloader =" + request.width + "   " + request.height);
		}
		
	}
	
	private NetworkImageLoader createLoader(ImageRequest request,String key){
		NetworkImageLoader loader = new NetworkImageLoader();
		
		loaderMap.put(key, loader);
		return loader;
	}

	public NetworkImageLoader getLoader(int width,int height){
		// Loaders are stored under height followed by width
		if(loaderMap != null && loaderMap.containsKey("" + height + "x" + width)){
			return loaderMap.get("" + height + "x" + width);
		}
		// A new loader for a size not seen yet is not stored in the map.
		return new NetworkImageLoader();
	}
}
