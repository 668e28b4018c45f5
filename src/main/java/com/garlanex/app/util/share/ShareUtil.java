/*
 * Static sharing helpers. A ShareParams bundle is turned into a UMShareAPI ShareAction, choosing a
 * main image, a thumbnail and an optional web card. For WeChat, one path sends an image through
 * the WeChat SDK with a square thumbnail scaled to 200 px width. Two other paths register the file
 * in MediaStore and launch an explicit WeChat share screen with its content URI. The WeChat API
 * object is cached in a static field, and the app id is registered again on every use.
 */
package com.garlanex.app.util.share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garlanex.app.R;
import com.garlanex.app.util.io.IoUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.system.KeyboardUtil;
import com.garlanex.app.util.toast.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.List;

public class ShareUtil {
	public static ShareCallback shareCallback;
	
	public static void share(Activity act ,ShareParams sp ,UMShareListener listener) {
		
		// The action is built first, then the callback is attached, and share runs last.
		ShareAction shareAction = ShareUtil.buildShareAction(act, sp);
	
		shareAction.setCallback(listener);
	
		shareAction.share();
	}
	
	public static ShareAction buildShareAction(Context context,
			ShareParams shareParams) {
		// A non-Activity context gives the ShareAction a null activity, while the UMImage objects
		// still use the original context.
		Activity activity = context instanceof Activity ? (Activity) context
				: null;
		UMImage imageThumb;
		UMImage image;
		ShareAction shareAction = new ShareAction(activity);
		shareAction.setPlatform(shareParams.platform).withText(shareParams.text);
		// Extra images are added only for non-null paths whose file exists; the others are dropped
		// without notice.
		if (shareParams.images != null) {
			for (String image2 : shareParams.images) {
				if (image2 != null && IoUtil.fileExists(image2)) {
					shareAction.withExtra(new UMImage(context, image2));
				}
			}
		}

		// The main image uses imageFile first, then imageUrl, and is set to QUALITY compression.
		if (shareParams.imageFile != null) {
			image = new UMImage(context, shareParams.imageFile);
		} else if (shareParams.imageUrl != null) {
			image = new UMImage(context, shareParams.imageUrl);
		} else {
			image = null;
		}
		if (image != null) {
			image.compressStyle = UMImage.CompressStyle.QUALITY;
		}

		if (shareParams.bitmap != null) {
			imageThumb = new UMImage(context, shareParams.bitmap);
		} else if (shareParams.localPath != null) {
			File file = new File(shareParams.localPath);
			if (file.exists()) {
				imageThumb = new UMImage(context, file);
			} else {
				imageThumb = new UMImage(context, shareParams.localPath);
			}
		} else {
			imageThumb = null;
		}

		if (imageThumb == null) {
			imageThumb = new UMImage(context, R.drawable.transparent);
		}
		// With no main image, the thumbnail itself becomes the shared image.
		if (image == null) {
			image = imageThumb;
		} else {
			image.setThumb(imageThumb);
		}
		// A non-empty webUrl shares a web card with text, title and thumbnail, and the main image
		// is not attached.
		if (!TextUtils.isEmpty(shareParams.webUrl)) {
			
			UMWeb umWeb = new UMWeb(shareParams.webUrl);
			umWeb.setDescription(shareParams.text);
			umWeb.setThumb(imageThumb);
			umWeb.setTitle(shareParams.title);
			shareAction.withMedia(umWeb);
		} else {
			shareAction.withMedia(image);
		}
		return shareAction;
	}

	private static IWXAPI wxApi;

	/**
	 * 分享一张图片到微信朋友圈或会话
	 * 
	 * @param file
	 *            图片file对象
	 * @param description
	 *            描述文字
	 * @return 是否成功发送分享请求
	 */
	public static boolean shareWeixinImage(Context context, final File file,
			String description, boolean timeLine) {
		// Returns false for a null file or a decode failure; otherwise it returns the result of
		// sendReq.
		boolean sucess = false;
		if (file != null) {
			Bitmap bm = null;
			try {
				BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving decode
				// memory.
				bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;

				BitmapRegionDecoder decoder = BitmapRegionDecoder
						.newInstance(file.getAbsolutePath(), false);
				// Only the top-left square is decoded. For example, a 1080x1920 image gives side
				// 1080 and the rect (0,0,1080,1080).
				int side = Math.min(decoder.getWidth(), decoder.getHeight());
				Rect rect = new Rect(0, 0, side, side);
				try {
					bm = decoder.decodeRegion(rect, bitmapFactoryOptions);
				} finally {
					decoder.recycle();
				}

			} catch (Throwable t) {
				t.printStackTrace();
				return sucess;
			}

			WXImageObject imageObject = new WXImageObject();
			imageObject.setImagePath(file.getAbsolutePath());
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imageObject;
			Matrix matrix = new Matrix();
			// The factor scales the width to 200 px. For example, 1080 gives about 0.185, so the
			// 1080 square becomes 200x200.
			matrix.setScale(200f / bm.getWidth(), 200f / bm.getWidth());
			Bitmap sendBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getWidth(), matrix, true);
			// createBitmap can return the same instance, so the source is recycled only when a new
			// bitmap was made.
			if (sendBitmap != bm) {
				bm.recycle();
			}
			bm = sendBitmap;
			// The JPEG thumbnail bytes are passed to ImageBytes.compress with a limit of 32*1024 =
			// 32768 bytes.
			msg.thumbData = ImageBytes.compress(
					ImageBytes.toBytes(bm, Bitmap.CompressFormat.JPEG), 32 * 1024,
					Bitmap.CompressFormat.JPEG);
			bm.recycle();
			if (description != null) {
				msg.description = description;
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransactionId("image");
			req.message = msg;
			// timeLine selects the moments feed; otherwise the message goes to a chat session.
			req.scene = timeLine ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			sucess = getWxApi(context).sendReq(req);

		}
		return sucess;

	}

	/**
	 * The first call creates the API with signature checking on and unregisters it once; later
	 * calls reuse it, and registerApp runs on every call.
	 */
	private static IWXAPI getWxApi(Context context) {

		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",
					true);
			try {
				wxApi.unregisterApp();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		return wxApi;
	}

	private static String buildTransactionId(String type) {

		// Appends the millisecond clock to the type, giving for example "image" followed by the
		// digits; a null type gives the digits alone.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	/**
	 * Mutable bundle read by buildShareAction. webUrl switches to a web card, images become
	 * extras, imageFile and imageUrl pick the main image, and bitmap and localPath pick the
	 * thumbnail.
	 */
	public static class ShareParams {
		public SHARE_MEDIA platform;
		public String webUrl;
		public Bitmap bitmap;
		public String localPath;
		public List<String> images;
		public File imageFile;
		public String imageUrl;
		public String text;
		public String title;
	}

	/**
	 * 将图片分享到微信的当前聊天界面
	 */
	public static void shareImageToWeixinChat(Context context, File file) {
		// The file is inserted into MediaStore to obtain a content URI for EXTRA_STREAM. NEW_TASK
		// lets a non-Activity context start the screen. When the screen cannot be resolved or
		// fails to start, a toast is shown instead.
		String packgeName = "com.tencent.mm";
		String entryActivityName = "com.tencent.mm.ui.tools.ShareImgUI";
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName(packgeName, entryActivityName);
		intent.setType("image/*");
		ContentValues values = new ContentValues(1);
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		Uri uri = context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			ToastUtil.makeToast("您没有安装微信!");
		} else {
			// 如果本地安装了微信
			try {
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.startActivityForResult(intent, 1);
				} else {
					context.startActivity(intent);
				}
			} catch (Exception e) {
				ToastUtil.makeToast("您没有安装微信!");
			}
		}
	}

	/**
	 * 将一张图片和文字分享到微信朋友圈
	 * 
	 * @param file
	 *            想要分享的文件
	 * @param description
	 *            文字描述
	 */
	public static void shareToWeixinTimeline(Context context, File file,
			String description) {
		if (file == null) {
			ToastUtil.makeToast("分享失败!没有要分享资源");
		} else {
			// 微信包名com.tencent.mm，微信朋友圈入口名称为ShareToTimeLineUI
			String packgeName = "com.tencent.mm";
			String entryActivityName = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setClassName(packgeName, entryActivityName);
			intent.setType("image/*");
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			Uri uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(Intent.EXTRA_STREAM, uri);// 加入图片
			if (description != null) {
				// The description travels in this extra only when it is non-null.
				intent.putExtra("Kdescription", description);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (intent.resolveActivity(context.getPackageManager()) == null) {
				ToastUtil.makeToast("您没有安装微信!");
			} else {
				// 如果本地安装了微信
				try {
					if (context instanceof Activity) {
						Activity activity = (Activity) context;
						activity.startActivityForResult(intent, 1);
					} else {
						context.startActivity(intent);
					}
				} catch (Exception e) {
					ToastUtil.makeToast("您没有安装微信!");
				}
			}
		}
	}

	/**
	 * 判断是否可以显示分享按钮，如果不填代表满足所有条件
	 */
	public static boolean canShowShareButton(Context context, String str) {
		// The string has the form "key:value;key:value", and any satisfied condition allows the
		// button. A null or blank string allows it, and so does a condition without a colon. For
		// example, with "package:a.b;package:c.d" the result is true if either package is
		// installed. With ";;;", split returns no elements and the result is true.
		if (str == null || str.trim().length() == 0) {
			return true;
		} else {
			Logger.log("canShowBtn", str + "----------");
			String[] arr = str.split(";");
			if (arr == null || arr.length == 0) {
				return true;
			}
			for (String condition : arr) {
				if (condition == null) {
					continue;
				}
				String[] values = condition.split(":");
				if (values.length < 2) {
					return true;// 逻辑错误放过吧
				}

				String value = values[1].trim();
				// Keys and values are trimmed before matching, so " package : a.b " matches like
				// "package:a.b".
				boolean show = matchesShareCondition(context, values[0].trim(),
						value);
				Logger.log("ShareUtil", "canShowBtn:" + condition + ":" + show);
				if (show) {
					// 满足任意一个条件即可以分享
					return true;
				}
			}

			return false;
		}
	}

	private static boolean matchesShareCondition(Context context,
			String conditionKey, String conditionValue) {
		// Only the "package" key is checked, against installed packages; any other key counts as
		// satisfied.
		if (TextUtils.equals("package", conditionKey)) {
			return KeyboardUtil.isPackageInstalled(context, conditionValue);
		}

		return true;
	}

	public static interface ShareCallback {
		public void onStart();

		public void onComplete();

		public void onCancel();
	}
}
