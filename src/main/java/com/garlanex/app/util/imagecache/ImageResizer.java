/*
 * Decodes bitmaps from resources, files and file descriptors at reduced size: a bounds-only decode
 * reads the raw dimensions, computeSampleSize or computeScale turns them into a sample size, and a
 * second decode produces the pixels. Where the platform supports it, the ImageCache passed in may
 * supply a mutable bitmap to decode into. File decodes are rotated by their EXIF orientation,
 * descriptor decodes can be cropped and rescaled, and a failed descriptor decode is retried at
 * coarser sampling. As an ImageWorker subclass it serves resource ids at the size held in reqWidth
 * and reqHeight; it also converts drawables to bitmaps and renders QR codes.
 */
package com.garlanex.app.util.imagecache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.garlanex.app.util.system.ScreenUtils;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Hashtable;

public class ImageResizer extends ImageWorker {
	private static final String TAG = "ImageResizer";
	/**
	 * Target size for resource decodes made through processBitmap; both fields are set only
	 * through setSize.
	 */
	protected int reqWidth;	
	protected int reqHeight;

	
	public ImageResizer(Context context, int reqWidth, int reqHeight) {
		super(context);
		
		
		setSize(reqWidth, reqHeight);
	}	
	
	public ImageResizer(Context context, int imageWidth) {
		super(context);
		setSquareSize(imageWidth);
		
	}
	
	public void setSize(int reqWidth, int reqHeight){
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}
	
	public void setSquareSize(int imageWidth){
		setSize(imageWidth, imageWidth);
	}
	
	/**
	 * Uses the resources and image cache inherited from ImageWorker, so decodes can reuse a bitmap
	 * that the cache offers.
	 */
	private Bitmap decodeResourceId(int resId) {
		 
		return decodeSampledResource(resources, resId, reqWidth, reqHeight, getImageCache());
	}
	
	
	@Override
	protected Bitmap processBitmap(Object data, int width, int height) {
		// The data must print as an integer resource id, otherwise parseInt throws
		// NumberFormatException. The width and height arguments are ignored in favour of the
		// reqWidth and reqHeight fields.
		return decodeResourceId(Integer.parseInt(String.valueOf(data)));
	}
	
	/**
	 * 加载文件资源图片
	 * @param res
	 * @param resId
	 * @param reqWidth
	 * @param reqHeight
	 * @param cache
	 * @return
	 */
	public static Bitmap decodeSampledResource(Resources res, int resId,
            int reqWidth, int reqHeight, ImageCache cache) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before any memory is spent.
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(res, resId, options);		
		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
		
		if (BitmapReuseUtil.isBitmapReuseSupported()) {
			reuseBitmap(options, cache);
	    }
		// This must be reset before the second decode, or the call would again return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);		
	}	
       
	public static Bitmap decodeSampledFile(String filename, int reqWidth, int reqHeight, ImageCache cache){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		// Same two-pass pattern as decodeSampledResource, applied to a file path.
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
		
		if (BitmapReuseUtil.isBitmapReuseSupported()) {
			reuseBitmap(options, cache);
	    }
		options.inJustDecodeBounds = false;
		Bitmap decodeBitmap = BitmapFactory.decodeFile(filename,options);
		if( decodeBitmap != null ){
			// The rotation runs only on a successful decode; a null result is passed straight back
			// to the caller.
			return rotateBitmapByExif(filename,decodeBitmap);
		}
		return decodeBitmap;
	}
	
    /**
     * Same as decodeSampledFile, but it never asks a cache for a bitmap to reuse, so the decode
     * always allocates a new bitmap.
     */
    public static Bitmap decodeSampledFileCorrected(String filename, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
        
        options.inJustDecodeBounds = false;
        Bitmap decodeBitmap = BitmapFactory.decodeFile(filename,options);
        if( decodeBitmap != null ){
            return rotateBitmapByExif(filename,decodeBitmap);
        }
        return decodeBitmap;
    }
	
	 public static Bitmap rotateBitmapByExif(String filename, Bitmap decodeBitmap) {
	    	
	    	// If the EXIF data cannot be read, exif stays null, the angle stays 0 and the bitmap
	    	// is returned unchanged.
	    	ExifInterface exif = null;
	    	try {
				exif = new ExifInterface(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	int digree = 0;
	    	if(exif != null){
	    		int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
	    		// Only the three pure rotations are handled; flipped, transposed or undefined
	    		// orientations all leave the angle at 0.
	    		switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					digree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					digree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					digree = 270;
					break;
				}
	    	
	    	}
	    	Log.i(TAG,"digree=" + digree);
	    	if(digree != 0){
	    		Matrix matrix = new Matrix();
	    		matrix.postRotate(digree);
	    		// Builds a new bitmap through the rotation matrix with filtering on; a 90 or 270
	    		// degree turn swaps width and height, so 4000x3000 becomes 3000x4000.
	    		decodeBitmap = Bitmap.createBitmap(decodeBitmap, 0, 0, decodeBitmap.getWidth(), decodeBitmap.getHeight(), matrix, true);
	    	}
			return decodeBitmap;
		}
	    
	/**
	 * 根据缩放比例，解码bitmap
	 * 
	 * @param fd
	 * @param scale
	 * @param cache
	 * @return
	 */
	public static Bitmap decodeScaledDescriptor(FileDescriptor fd, float scale,
            ImageCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inJustDecodeBounds = false;
        // The cast truncates the scale, so 2.7 decodes at a sample size of 2, and anything below 1
        // gives 0.
        options.inSampleSize = (int)scale;
            
        if (BitmapReuseUtil.isBitmapReuseSupported()) {
            reuseBitmap(options, cache);
        }

        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }
	
    /**
     * 获取bitmap边界
     * 
     */
	public static BitmapFactory.Options getBitmapBounds(FileDescriptor fd) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read, so the returned options carry outWidth, outHeight and
		// outMimeType but no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);	    
        
		return options;
	}
	
	/**
	 * 裁剪指定文件,指定cropPercents，原图宽$rawWidth，原图高为rawHeight,裁剪percent,targetWidth(裁剪后的高度)
	 * 先计算wRatio裁剪因子,屏幕输出时的比例为crop的x,y,height,width与原来图片的x',y',width,height 的比率
	 * 如果wRatio=1，裁剪后的图片宽度和原图片的宽度一致，如果小于1，说明以缩略图size为基准，原图size为rawWidth,
	 * 
	 * @param fd FileDescriptor 
	 * @param fileWidth  裁剪后的图片宽
	 * @param cropPercents[] 裁剪初始点(x,y),裁剪宽度，高度
	 * @return
	 */
	public static Bitmap decodeCroppedDescriptor(FileDescriptor fd,String fileWidth,String fileName, float[] cropPercents,
	        ImageCache cache) {	
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		BitmapFactory.decodeFileDescriptor(fd, null, options);	
		
		float targetWidth;
		// A numeric fileWidth sets the width that the crop values refer to; null, empty, "auto" or
		// a parsed 0 fall back to the raw image width, which gives wRatio 1.
		if(fileWidth != null && !"".equals(fileWidth) && !fileWidth.equals("auto")){
			targetWidth = Float.parseFloat(fileWidth);
		}else{
			targetWidth = options.outWidth;
		}
		if(targetWidth==0)
			targetWidth = options.outWidth;
		int[] cropRect = new int[4];	
		computeCropRect(cropRect, cropPercents, options.outWidth, options.outHeight, targetWidth);
		//再计算缩放比例
		Bitmap res;
		// A crop rect that clamps to no width or height falls back to decoding the whole image
		// with no sampling and no crop.
		if(cropRect[3]<=0 || cropRect[2]<=0){
			options.inJustDecodeBounds = false;		//第一次裁剪失败
			res = BitmapFactory.decodeFileDescriptor(fd, null, options);
		}else{
			// The sample size compares the crop region in raw pixels with its wanted output size,
			// the crop value times MakaUtil.SIZE.
			options.inSampleSize = computeScale(cropRect[2], cropRect[3], 
					(float)(cropPercents[2]*MakaUtil.SIZE),(float)(cropPercents[3]*MakaUtil.SIZE));

			options.inJustDecodeBounds = false;
			Bitmap bm = BitmapFactory.decodeFileDescriptor(fd, null, options);	
		
			//返回裁剪、适当缩放后图片
			computeCropRect(cropRect, cropPercents, options.outWidth, options.outHeight, targetWidth);		//重新裁剪	
			Bitmap cropBitmap = Bitmap.createBitmap(bm,cropRect[0],cropRect[1],cropRect[2],cropRect[3]);
			Matrix matrix = new Matrix();
			// Scales the cropped piece so that its width comes out as cropPercents[2] times
			// MakaUtil.SIZE; the same factor is applied to the height.
			matrix.postScale((float)(cropPercents[2]*MakaUtil.SIZE/cropRect[2]),(float)(cropPercents[2]*MakaUtil.SIZE/cropRect[2]));
			res = Bitmap.createBitmap(cropBitmap, 0, 0, cropBitmap.getWidth(), cropBitmap.getHeight(), matrix, true);	

		}		

	
		return res;
		
	}
	
	/**
	 * 根据wRatio=targetWidth/rawWidth计算
	 * @param cropRect 存储结果cropRect[4]
	 * @param cropPercents 传入参数
	 * @param fileRawWidth rawWidth
	 * @param fileRawHeight rawHeight
	 * @param targetWidth 改变后的targetWidth
	 */
	public static void computeCropRect(int[] cropRect,float[] cropPercents,int fileRawWidth,int fileRawHeight,float targetWidth){
		// Crop values are given in a frame targetWidth wide and are divided by wRatio to map them
		// onto the raw image. Example: targetWidth 1000 on a raw width of 4000 gives wRatio 0.25,
		// so (100, 50, 200, 150) becomes (400, 200, 800, 600).
		float wRatio = targetWidth/(float)fileRawWidth;
		cropRect[0] = (int)(cropPercents[0]/wRatio);
		cropRect[1] = (int)(cropPercents[1]/wRatio);
		cropRect[2] = (int)(cropPercents[2]/wRatio);
		cropRect[3] = (int)(cropPercents[3]/wRatio);
		if(cropRect[0]<0)
			cropRect[0] = 0;
		if(cropRect[1]<0)
			cropRect[1] = 0;
		// Width and height are clamped so that the rect never runs past the right or bottom edge;
		// with a raw width of 1000 and x = 900, a width of 300 is cut to 100.
		if(cropRect[2]>fileRawWidth-cropRect[0])
			cropRect[2] = fileRawWidth-cropRect[0];
		if(cropRect[3]>fileRawHeight-cropRect[1])
			cropRect[3] = fileRawHeight-cropRect[1];
	}
	
	/**
	 * Reads only the bounds and returns the sample size that decodeSampledDescriptor would use for
	 * the same request.
	 */
	public static int getSampleSizeForDescriptor(FileDescriptor fd,int reqWidth,int reqHeight){
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		
		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
		return options.inSampleSize;
		
	}
	
	/**
	 * 
	 * 从文件句柄获取bitmap 先获取bitmap边界
	 * 
	 */
	public static Bitmap decodeSampledDescriptor(FileDescriptor fd,int reqWidth,int reqHeight,ImageCache cache) {
	
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;		
		BitmapFactory.decodeFileDescriptor(fd, null, options);	
		
		//再缩放
		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
		
		//激活解码
		options.inJustDecodeBounds = false;
		
		//复用Bitmap
        if (BitmapReuseUtil.isBitmapReuseSupported()) {
            reuseBitmap(options, cache);
        }
        
        Bitmap res = null;
		try {
			res = BitmapFactory.decodeFileDescriptor(fd, null, options);
		} catch (OutOfMemoryError | Exception e) {
			e.printStackTrace();
			System.gc();
			res = decodeWithRetry(fd, options);
		}
		
		return res;
	}
	
	/**
	 * 获取bitmap失败后，
	 * 
	 * @param fd
	 * @param options
	 * @return
	 */
	public static Bitmap decodeWithRetry(FileDescriptor fd,BitmapFactory.Options options){
		// Each failure raises the sample size by one and recurses. Starting from 2, it tries 3, 4
		// and 5; if 5 also fails, the next call returns a 1x1 bitmap, so the method returns that
		// placeholder rather than null when every attempt fails.
		if(options.inSampleSize>=5){
			int [] tempBf = new int[1];
			// A zeroed int array makes the single pixel fully transparent black.
			return Bitmap.createBitmap(tempBf, 1, 1, Bitmap.Config.ARGB_8888);
		}else{
			options.inSampleSize++;
			Bitmap res = null;
			try {
				res = BitmapFactory.decodeFileDescriptor(fd, null, options);
			} catch (OutOfMemoryError | Exception e) {
				e.printStackTrace();
				System.gc();
				res = decodeWithRetry(fd, options);	
			}		
			return res;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void reuseBitmap(BitmapFactory.Options options, ImageCache cache) {        
		// A bitmap can only be decoded into an inBitmap when the options ask for a mutable result;
		// the cache decides whether a bitmap in it fits.
		options.inMutable = true;
		if (cache != null) {
			// Try and find a bitmap to use for inBitmap
			Bitmap inBitmap = cache.getReusableBitmap(options);	
			if (inBitmap != null) {				
				options.inBitmap = inBitmap;
			}		
        }		
    }
	
	/**
	 * 缩放比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    
	    // Calculate ratios of height and width to requested height and width
	    int targetWidth = (int)Math.ceil(width*1.0f/reqWidth);
	    int targetHeight = (int)Math.ceil(height*1.0f/reqHeight);
	   
	    int res = Math.max(targetWidth, targetHeight);
	    return res>=1?res:1;
	}
	public static int computeScale(int rawWidth,int rawHeight,float targetWidth,float targetHeight){
		float wRatio = rawWidth/targetWidth;
		float hRatio = rawHeight/targetHeight;
		float res;
		// The larger ratio is chosen so that both sides fit, the result is clamped to at least 1,
		// and the int cast truncates, so 2.9 becomes 2. Example: raw 800x600 against a 400x300
		// target gives 2.
		if(wRatio>hRatio){
			res = wRatio;
		}else{
			res = hRatio;
		}
		if(res<1.0f)
			res = 1.0f;
		return (int)res;
	}
	
	
	public static Bitmap drawableToBitmap(Drawable drawable) { 
        Bitmap bitmap = null;
        if(drawable == null){return bitmap;}
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
               // A BitmapDrawable hands back its own bitmap rather than a copy.
               return bitmapDrawable.getBitmap();
            }
         }
        if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0){
        	bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }else{
        	// Drawables with no intrinsic size, which report -1, are drawn into a 1x1 bitmap so
        	// that createBitmap never gets a size of zero or less.
        	bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        
        Canvas canvas = new Canvas(bitmap); 
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight()); 
        drawable.draw(canvas); 
        return bitmap;
     }
	
	public static Bitmap createQrCode(String content) {
		Bitmap bitmap = null;
		try {
			if (content == null || "".equals(content) || content.length() < 1) {
				return null;
			}

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// The code is rendered at the screen width in both directions; a width of 1080 needs a
			// 1,166,400-int pixel array, about 4.7 MB, plus the bitmap itself.
			int SIZE = ScreenUtils.getScreenWidth();


			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE,
					SIZE, SIZE, hst);

			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++) {
				for (int x = 0; x < SIZE; x++) {
					if (matrix.get(x, y)) {
						// Set modules become opaque black and the others opaque white, stored row
						// by row at index y * SIZE + x.
						pixels[y * SIZE + x] = 0xff000000;
					} else {
						pixels[y * SIZE + x] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);

		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Returns null for empty content or a WriterException.
		return bitmap;
	}

	 
}
