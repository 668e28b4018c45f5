/*
 * Opens the QR code screen for a URL and reads the shown bitmap back with ZXing to confirm it
 * encodes that URL. It then saves the code to the device's pictures and checks that a second save
 * is refused; with no URL the screen shows an error and closes.
 */
package com.garlanex.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.homepage.QRCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class QRCodeTest {

	@Test
	public void makesTheUrlsCodeAndSavesItOnce() throws Exception {
		String url = ServedApplication.server().baseUrl() + "k/t101";
		Ui.clearStarted();
		QRCodeActivity.open(Ui.open(Activity.class, null), url);
		QRCodeActivity screen = Ui.open(QRCodeActivity.class, Ui.nextStarted());
		Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qrcodeImage)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		// The bitmap's ARGB pixels feed ZXing's luminance source, which the hybrid binarizer and
		// QR reader turn back into text.
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

		// the phone's pictures: the image the save inserts is written to this stream
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// The resolver's insert ids and the output stream for the picture URI are pinned so the
		// bytes the save writes land in gallery.
		shadowOf(screen.getContentResolver()).setNextDatabaseIdForInserts(0);
		shadowOf(screen.getContentResolver()).registerOutputStream(
				Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
		ViewGroup parent = (ViewGroup) screen.findViewById(R.id.qrcodeImage).getParent();
		// The save control is the second child of the image's parent.
		Screens.tap(parent.getChildAt(1));
		Ui.waitFor(() -> screen.getString(R.string.maka_save_success).equals(Ui.toast()));
		// More than 1000 bytes shows an encoded image was written, not an empty file.
		assertTrue(gallery.size() > 1000);
		Screens.tap(parent.getChildAt(1));
		// The second tap only shows the already-saved toast.
		assertEquals(screen.getString(R.string.maka_qr_code_have_save), Ui.toast());
	}

	@Test
	public void withoutAUrlItSaysSoAndCloses() {
		QRCodeActivity screen = Ui.open(QRCodeActivity.class, new Intent());
		assertTrue(screen.isFinishing());
		assertEquals(screen.getString(R.string.maka_exception_data_please_try), Ui.toast());
	}
}
