/*
 * An image view that shows a cropped, scaled and corner-rounded region of a network picture. A
 * setImageView or setImageViews call records the crop rectangle and the target picture size. It
 * then builds a NetworkPhotoTask whose cache key includes that rectangle and the corner value, and
 * passes the task to setImageParams. The task's callback gets a file path, cuts the region out of
 * the decoded file and scales it to the crop size times MakaUtil.SIZE. setImageBitmap then rounds
 * the corners using mRoudio, which must be set before the task is built because getKey reads it.
 */
package com.garlanex.app.view.createproject.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;

import com.garlanex.app.model.createproject.ToCutModel;
import com.garlanex.app.util.imagecache.ImageLoadCallbacks;
import com.garlanex.app.util.io.BitmapRecycler;
import com.garlanex.app.util.myproject.ImageViewNetwork;
import com.garlanex.app.util.myproject.NetworkPhotoTask;
import com.garlanex.app.util.myproject.OnLoaderImageCallback;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.view.createproject.util.MakaUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 方案类中的图片预览
 */
public class MakaBgImage extends ImageViewNetwork{
    
    private static final String TAG = "MakaBgImage";
    /**
     * Crop rectangle as left, top, width, height in the picture's design units; getKey reads it
     * and getLocation returns it.
     */
    private float [] mLocation;
    /**
     * Corner value as a percentage of half the bitmap's shorter side; 0 turns rounding off. Only
     * the eight-string setImageViews sets it, so the ToCutModel overloads keep whatever an earlier
     * call left.
     */
    private float mRoudio = 0f;
    /**
     * Url after fitOldImage, used only by getUrl and the logs.
     */
    private String mUrl = "";
    // 设置抗锯齿
    private PaintFlagsDrawFilter mSetfil = null;
    /**
     * Target picture height and width as strings, replaced on every five-argument setImageViews
     * call.
     */
    private String mPicHeight = "1008";
    private String mPicWidth = "640";

    public MakaBgImage(final Context context) {
        super(context);
        mSetfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    }

    /***
     * 继承xml调用
     */
    public MakaBgImage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    /***
     * 继承xml调用
     */
    public MakaBgImage(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Returns 0 for null, empty, "auto" or unparseable input, so callers can pass raw layout
     * values.
     */
    private float getSize(String size) {
        float number = 0;
        if (size == null || size.equals("auto") || size.length() == 0) {
            return number;
        }
        try {
            number = Float.parseFloat(size);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return number;
    }

    /***
     * @param frh
     *            剪切的高
     * @param frv
     *            剪切的宽
     * @param fv2
     *            剪切的上边距
     * @param fh2
     *            剪切的左边距
     * @param url1
     *            图片地址
     * @param pound
     *            圆角
     */
    public void setImageView(final String frh, final String frv,final String location, final String location2,
            String fv2, String fh2, String url1, String pound) {
		setImageViews(frh, frv,location, location2,
				fv2, fh2, url1, pound);
	}
    
    public void setImageView(ToCutModel toCutModel){
    	// Uses the model's own crop array and passes no listener.
    	setImageViews(toCutModel.getHeight(), toCutModel.getWidth(), toCutModel.getUrl(), toCutModel.getLocation(), null);
    }
    
    public void setImageView(ToCutModel toCutModel, ImageLoadCallbacks.ImageLoadListener loadImageOver){
    	setImageViews(toCutModel.getHeight(), toCutModel.getWidth(), toCutModel.getUrl(), toCutModel.getLocation(), loadImageOver);
    }
    
    /**
     * The parameters named location and location2 go on as the picture height and width, not as
     * coordinates. The offsets are negated: fh2 "-30", fv2 "-10", frv "200", frh "300" give {30,
     * 10, 200, 300}.
     */
    public void setImageViews(final String frh, final String frv,final String location, final String location2,
    		 String fv2, String fh2, String url1,  String pound){
    	 // 图片缩放大小
        float picl = -getSize(fh2);
        float picT = -getSize(fv2);
        float picw = getSize(frv);
        float pich = getSize(frh);
        float[] location3 = new float[] { picl, picT, picw, pich };
        // 圆角
        mRoudio = getSize(pound);
    	setImageViews(location, location2, url1, location3, null);
    }
	
	/**
	 * For a url containing "id/" followed by up to 40 capitals or digits, this joins
	 * ApiUrls.imageHost with that match and drops the first three characters of the result. It
	 * then appends the first .jpg, .png, .jpeg or .gif found in the original url, in any case. A
	 * url without the pattern comes back unchanged.
	 */
	private String fitOldImage(String url1){
		String newUrl = url1;
		Pattern pat = Pattern.compile("id\\/[A-Z0-9]{0,40}");// 编译正则表达式
		Matcher mat = pat.matcher(url1);
		if(mat.find()){
			String url = ApiUrls.imageHost+mat.group();
			newUrl = url.substring(3, url.length());
			
			Pattern pat2 = Pattern.compile("\\.jpg|\\.png|\\.jpeg|\\.gif", Pattern.CASE_INSENSITIVE);// 编译正则表达式
			Matcher mat2 = pat2.matcher(url1);
			if(mat2.find()){
				newUrl += mat2.group();
			}
		}
		Log.i(TAG, "-result="+newUrl);
		return newUrl;
	}

    /**
     * 布局中调用的方法
     * 
     * @param location
     *            剪切位置：左、上、宽、高
     */
    public void setImageViews(final String picHeight, final String picWidth,
    		final String url,final float[] location, final ImageLoadCallbacks.ImageLoadListener loadImageOver) {
        System.out.println(" height =" + location[3] + " width = " + location[2]
                + " pich = " + picHeight + "   picwidth  = " + picWidth + "  picT = "
                + location[1] + "   picL = " + location[0] + "   url = " + url);
        // Only the rewritten url is stored; the download below still uses the url as given.
        mUrl = fitOldImage(url);
        // location must hold at least four values, and it is stored before getKey runs because
        // getKey reads mLocation.
        this.mLocation = location;
        mPicHeight = picHeight;
        mPicWidth = picWidth;
        NetworkPhotoTask photoTask = NetworkPhotoTask.build();
        photoTask.url = url;
        // 设置图片的缩放
        photoTask.scalingSize = 1;
        // Adding crop and corner values keeps different crops of one picture apart in the cache,
        // for example photo key + "l30.0t10.0w200.0h300.0r0.0".
        photoTask.key = getKey(photoTask.getPhotoKey());
        photoTask.onLoaderImageCallback = new OnLoaderImageCallback() {
            @Override
            public Bitmap onCallback(String filePath) {
            	
            	 // Null or empty sizes become "auto", which the decoder treats as the source
            	 // width.
            	 Bitmap bitmap = decodeSampledBitmapFromFileExtra(filePath,
                		getHeightAndWidth(picWidth), getHeightAndWidth(picHeight), location);
                 // The listener is told even when decoding failed and bitmap is null.
                 if(loadImageOver != null){
                 	loadImageOver.onLoadImageOver(bitmap);
                 }
                 return bitmap;

            }
        };
        setImageParams(photoTask);
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPicHeight() {
        return mPicHeight;
    }

    public String getPicWidth() {
        return mPicWidth;
    }

    /**
     * 获取key
     */
    private String getKey(final String url) {
        StringBuffer sb = new StringBuffer();
        sb = sb.append(url).append("l").append(mLocation[0]).append("t")
                .append(mLocation[1]).append("w").append(mLocation[2])
                .append("h").append(mLocation[3]).append("r").append(mRoudio);
        return sb.toString();
    }

    /**
     * 按照位置剪切并缩放图片
     * 
     * @param decodeString
     *            图片文件路径
     * @param picw2
     *            图片的宽
     * @param pich2
     *            图片的高
     * @param newlocation
     *            剪切位置：左、上、宽、高
     */
    public static Bitmap decodeSampledBitmapFromFileExtra(String decodeString, String picw2, String pich2, float[] newlocation) {
    	 Bitmap b = null;
         final BitmapFactory.Options options = new BitmapFactory.Options();
         // 首先获取图片的原始宽高
         options.inJustDecodeBounds = true;
         // This bounds-only pass fills outWidth and outHeight without allocating pixels.
         BitmapFactory.decodeFile(decodeString, options);
         float newWidth = 0f;
        // newWidth is the width the crop coordinates are expressed in. Null, empty, "auto",
        // unparseable or zero falls back to the source width, which means the coordinates are
        // taken as source pixels.
        if (picw2 == null || "".equals(picw2) || picw2.equals("auto")) {
             newWidth = options.outWidth;
         } else {
            try {
                 newWidth = Float.parseFloat(picw2);
             } catch (NumberFormatException e) {
                 newWidth = 0f;
             }
         }
         if (newWidth == 0f) {
             newWidth = options.outWidth;
         }
         final int[] mnewlocation = new int[4];
         // This maps the crop into source pixels. With a 1280-pixel source and newWidth 640, scale
         // is 0.5 and {30, 10, 200, 300} becomes {60, 20, 400, 600}.
         getNewLocation(mnewlocation, newlocation, options.outWidth,
                 options.outHeight, newWidth);

        // An empty or inverted crop skips cropping and decodes the whole file instead.
        if (mnewlocation[3] > 0 && mnewlocation[2] > 0) {
            options.inSampleSize = calculateInSampleSize(mnewlocation[2],
                    mnewlocation[3], (float) (newlocation[2] * MakaUtil.SIZE),
                    (float) (newlocation[3] * MakaUtil.SIZE));
            options.inJustDecodeBounds = false;
            try {
                b = BitmapFactory.decodeFile(decodeString, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // After running out of memory, the decode is retried with a much coarser sample
                // size.
                options.inSampleSize = 20;
                try {
                    b = BitmapFactory.decodeFile(decodeString, options);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            if (b == null) {
                return null;
            }
            // The crop is recomputed against the decoded size, because sampling shrank the bitmap
            // and the decoder may round inSampleSize down to a power of two. In the example, a
            // 640-pixel decode gives scale 1 and a crop of {30, 10, 200, 300}.
            getNewLocation(mnewlocation, newlocation, options.outWidth,
                    options.outHeight, newWidth);
            Bitmap newb = null;

            try {
                // If cropping throws, the uncropped decoded bitmap is returned.
                newb = Bitmap.createBitmap(b, mnewlocation[0],
                        mnewlocation[1], mnewlocation[2], mnewlocation[3]);
                if (newb == null) {
                    return null;
                }
            } catch (Exception e) {
                return b;
            } catch (OutOfMemoryError e) {
                return b;
            }

            Matrix matrix = new Matrix();
            // Each axis scales the crop to its final size; a 200-pixel crop whose target is 400
            // pixels gets factor 2.
            matrix.postScale((float) ((newlocation[2] * MakaUtil.SIZE)
                    / mnewlocation[2]),
                    (float) ((newlocation[3] * MakaUtil.SIZE)
                            / mnewlocation[3]));
            if (newb.getWidth() > 0 && newb.getHeight() > 0) {
                try {
                    newb = Bitmap.createBitmap(newb, 0, 0,
                            newb.getWidth(), newb.getHeight(), matrix,
                            true);
                } catch (Exception e) {
                    // On failure this falls back to the uncropped bitmap b, not to the crop.
                    newb = b;
                } catch (OutOfMemoryError e) {
                    newb = b;
                }
            }
            return newb;
        } else {
            // inSampleSize is still unset here, so the file decodes at full size.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(decodeString, options);
        }
        
    }

    /**
     * Converts a crop given in newwidth units into pixels of a bitmap width by height, truncating
     * to int. Left and top are clamped at 0, and width and height are cut to fit the rest of the
     * image. A left past the right edge leaves a width of zero or less.
     */
    public static void getNewLocation(int[] mnewlocation, float[] location,
            int width, int height, float newwidth) {

        // 求出图片的比例
        float scale = newwidth / width;
        // 起始位置
        mnewlocation[0] = (int) (location[0] / scale);
        mnewlocation[1] = (int) (location[1] / scale);
        // 剪切的宽高
        mnewlocation[2] = (int) (location[2] / scale);
        mnewlocation[3] = (int) (location[3] / scale);

        if (mnewlocation[0] < 0) {
            mnewlocation[0] = 0;
        }
        if (mnewlocation[1] < 0) {
            mnewlocation[1] = 0;
        }

        if (mnewlocation[2] > width - mnewlocation[0]) {
            mnewlocation[2] = width - mnewlocation[0];
        }

        if (mnewlocation[3] > height - mnewlocation[1]) {
            mnewlocation[3] = height - mnewlocation[1];
        }

    }

    /**
     * Uses the larger of the two ratios, truncated, with a floor of 1. A 400x600 crop for a
     * 200x300 target gives 2, and a target larger than the crop gives 1.
     */
    public static int calculateInSampleSize(final int width,
            final int height, float reqWidth, float reqHeight) {
        // 原图片的高宽
        int inSampleSize = 1;
        if (width / reqWidth > height / reqHeight) {
            inSampleSize = (int) (width / reqWidth);
        } else {
            inSampleSize = (int) (height / reqHeight);
        }

        if (inSampleSize < 1) {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * Maps null or empty to "auto" and passes other values through.
     */
    private String getHeightAndWidth(String sizeString) {
        String defaultSize = null;
        if (sizeString == null) {
            defaultSize = "auto";
        } else if (sizeString.length() == 0) {
            defaultSize = "auto";
        } else {
            defaultSize = sizeString;
        }
        return defaultSize;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Corners are rounded before the bitmap reaches the superclass, while the logs below
        // report the bitmap as it was before rounding.
        super.setImageBitmap(setRoudioBitmap(bitmap));
        this.setBackgroundColor(Color.TRANSPARENT);
		if(bitmap != null){
			Log.i("TAG", "Bitmap   h = " + bitmap.getHeight() + "  w = " + bitmap.getWidth());
			Log.i("TAG", "View h = " + this.getHeight() + "   w = " + this.getWidth());
			Log.i("TAG", "View lur = " + mUrl);
		}

    }
    
    private Bitmap setRoudioBitmap(Bitmap decodeString){
        if(mRoudio > 0 && decodeString != null){
            // The radius is mRoudio percent of half the width or half the height, whichever is
            // less. A 400x300 bitmap with mRoudio 50 gives 100 and 75, so the radius is 75.
            int width = decodeString.getWidth()/2;
            int high = decodeString.getHeight()/2;
            float rate1 = mRoudio;
            float rate2 = rate1;
            float roundPx = 0f;
            rate1 = width * rate1/100;
            rate2 = high * rate2/100;
            // 取较小的圆角半径
            if(rate1 < rate2){
                roundPx = rate1;
            }else{
                roundPx = rate2;
            }
            decodeString = BitmapRecycler.roundCorners(decodeString, roundPx);
        }
        return decodeString;
    }

	public float[] getLocation() {
		if(mLocation == null){
			return new float[]{0,0,0,0};
		}
		// This is the stored array itself, not a copy.
		return mLocation;
	}

}
