/*
 * An end-to-end test of adding a phone photo to a poster. It writes a JPEG into the camera folder
 * and registers a MediaStore provider that lists it. It then walks the picker chain from the
 * editor to the album list, the photo grid and the crop screen, delivering each result back by
 * hand with receiveResult. Finally it checks that the new image's picid names an object under the
 * user's images on the server, that the stored image was scaled down, and that the picker's
 * own-images tab lists the upload and returns it.
 */
package com.garlanex.app.postereditor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.postereditor.render.ImageRender;
import com.garlanex.app.postereditor.ui.activity.ImageEditorActivity;
import com.garlanex.app.postereditor.ui.activity.PhotoListActivity;
import com.garlanex.app.postereditor.ui.activity.PhotoSelectActivity;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.view.createproject.view.MakaViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.garlanex.app.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterUploadTest {

	/** Jobs 1 and 2: a phone photo is uploaded to my images and added to the poster. */
	@Test
	public void phonePhotoIsUploadedAndAdded() throws Exception {
		String uid = TestUsers.signIn();
		File photo = phonePhoto(2000, 1600);
		PosterEditorActivity editor = PosterRig.open("p201");
		// The tab tagged "pic" starts the photo picker for a result with request code 1001.
		editor.findViewById(R.id.editor_tab_container).findViewWithTag("pic").performClick();
		IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1001, pick.requestCode);
		PhotoSelectActivity select = Ui.open(PhotoSelectActivity.class, pick.intent);
		ListView albums = select.findViewById(R.id.lv_photo_list);
		waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > 1);
		albums.performItemClick(null, 1, 1); // the Camera album
		IntentForResult album = shadowOf(select).getNextStartedActivityForResult();
		PhotoListActivity list = Ui.open(PhotoListActivity.class, album.intent);
		((android.widget.GridView) list.findViewById(R.id.photo_grid_view)).performItemClick(null, 0, 0);
		// The photo list finishing is the sign that its result intent has been set.
		waitFor(list::isFinishing);
		// Results are delivered innermost first: the photo list's result goes to the album screen,
		// and then the album screen's result goes to the editor, in the order the screens would
		// close.
		shadowOf(select).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// After receiving the picked photo, the editor starts the crop screen asynchronously, so
		// the test polls for that start.
		waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(1002, crop.requestCode);
		ImageEditorActivity cropper = Ui.open(ImageEditorActivity.class, crop.intent);
		// Idling and drawing let the crop screen lay out and render the photo before the confirm
		// button is pressed.
		PosterRig.idle(300);
		PosterRig.draw(cropper);
		cropper.findViewById(R.id.tv_store_toolbar_right).performClick();
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		List<ImageRender> pictures = new ArrayList<>();
		// Two image renders are expected: the poster's existing image and the added photo, which
		// comes second in view order.
		pictures.addAll(Ui.findAll(editor.findViewById(R.id.render_layout), ImageRender.class));
		assertEquals(2, pictures.size());
		// The leading "/img/" is stripped from picid to get the server's object key.
		String key = pictures.get(1).getData().getAccessor().getString("picid").replaceFirst("^/img/", "");
		assertTrue(key, key.startsWith("user/" + uid + "/images/"));
		// The stored bytes are decoded again to measure the uploaded size.
		BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(ServedApplication.server().object(key)));
		assertTrue(Math.min(uploaded.getWidth(), uploaded.getHeight()) <= 1440); // the 2000x1600 photo is scaled down

		// The picker is reopened with the same pick intent, and the pager is moved to page 1.
		PhotoSelectActivity again = Ui.open(PhotoSelectActivity.class, pick.intent);
		((MakaViewPager) again.findViewById(R.id.vp_photo_pager)).setCurrentItem(1);
		RecyclerView mine = again.findViewById(R.id.rv_image_library_list);
		// The wait lasts until the first row is bound, which is when its tag becomes an Integer.
		waitFor(() -> mine.getChildCount() > 0 && mine.getChildAt(0).getTag() instanceof Integer);
		SwipeRefreshLayout refresh = again.findViewById(R.id.image_library_refresh);
		// The refresh callback is fetched from the private mListener field and called directly, as
		// a pull gesture would call it.
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(refresh, "mListener");
		pull.onRefresh();
		pull.onRefresh(); // pulled again while the first reload is in flight: it still ends
		waitFor(() -> !refresh.isRefreshing() && mine.getChildCount() > 0);
		mine.getChildAt(0).performClick(); // my images lists the upload; picking it hands it back
		// The sourceUri the picker hands back has to contain the uploaded object's key.
		assertTrue(shadowOf(again).getResultIntent().getParcelableExtra("sourceUri").toString().contains(key));
	}

	/** A photo of the given size in the phone's camera folder, listed in the MediaStore. */
	static File phonePhoto(int width, int height) throws Exception {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		// nanoTime in the name gives each call its own file.
		File photo = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Only a query on the external images URI returns the photo row. Any other URI gets an
		// empty cursor with the same two columns, and the write methods change nothing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED});
				if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
					// DATE_MODIFIED is given in seconds, so lastModified's milliseconds are
					// divided by 1000; for example, 5,123 ms becomes 5.
					cursor.addRow(new Object[]{photo.getAbsolutePath(), photo.lastModified() / 1000});
				}
				return cursor;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		return photo;
	}
}
