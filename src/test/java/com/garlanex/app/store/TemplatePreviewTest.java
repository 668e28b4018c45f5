/*
 * Covers the template preview and detail screens: which of the buy, use and free-with-membership
 * controls they show for paid, free, bought and leased templates, and which screen each tap
 * starts. A preview is opened either by tapping a title in set 11's list or directly by id. It is
 * used only after loaded() sees the toolbar's right text turn visible. Purchases and membership
 * are set on the server between steps, and signing in again checks that the state belongs to one
 * user.
 */
package com.garlanex.app.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.store.ui.activity.CommonWebViewActivity;
import com.garlanex.app.store.ui.activity.StoreTemplatesActivity;
import com.garlanex.app.store.ui.activity.TemplateDetailActivity;
import com.garlanex.app.store.ui.activity.TemplatePreviewActivity;
import com.garlanex.app.store.jsinterface.TemplateDetailInterface;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class TemplatePreviewTest {

	/** The preview of a template of set 11, opened by tapping it in the set's list. */
	private static Activity preview(String title) {
		// Opens set 11 as the store would, with its id, type and title extras.
		Intent set = new Intent(RuntimeEnvironment.getApplication(), StoreTemplatesActivity.class)
				.putExtra("id", "11").putExtra("type", "maka").putExtra("title", "精选 H5");
		Activity list = Ui.open(set);
		// The list loads after opening, so the test polls until Screens.find, which scrolls the
		// lists, sees the title.
		assertTrue(Ui.poll(() -> Screens.find(list, title) != null));
		Screens.click(list, title);
		// The preview is the screen that the click started, opened from its intent.
		return loaded(Screens.openNext());
	}

	private static Activity loaded(Activity preview) {
		assertTrue(preview instanceof TemplatePreviewActivity);
		assertTrue(Ui.poll(() -> preview.findViewById(R.id.iv_toolbar_right_tv).getVisibility() == View.VISIBLE));
		return preview;
	}

	private static Activity previewById(String id) {
		// Opens the preview straight from an id, which also serves as its title.
		return loaded(Ui.open(new Intent(RuntimeEnvironment.getApplication(), TemplatePreviewActivity.class)
				.putExtra(TemplatePreviewActivity.ID_EXTRA, id).putExtra(TemplatePreviewActivity.TITLE_EXTRA, id)));
	}

	/**
	 * Class name of the last screen started, or null when none was; Screens.next drops any earlier
	 * started intents.
	 */
	private static String nextScreen() {
		Intent next = Screens.next();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void paidTemplateShowsItsPriceAndBuyAndAFreeOneUseWhichOpensTheEditor() {
		TestUsers.signIn();
		Activity paid = preview("Business Annual Report");
		// A paid template shows its price on the buy button and hides the use button. Tapping buy
		// starts the purchase screen with the template's id.
		assertTrue(Screens.texts(paid).contains("￥9.9 购买|"));
		assertEquals(View.GONE, paid.findViewById(R.id.tv_preview_use).getVisibility());
		Screens.click(paid, "￥9.9 购买");
		Intent buy = Screens.next();
		assertEquals(BuyTemplateActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("t102", buy.getStringExtra("id"));

		// Opens a second list and preview. The free template hides buy, and its use control opens
		// the editor.
		Activity free = preview("Spring Party Invitation");
		assertEquals(View.GONE, free.findViewById(R.id.tv_preview_buy).getVisibility());
		Screens.click(free, "使用");
		assertEquals(EditProjectActivity.class.getName(), nextScreen());
	}

	@Test
	public void templateCountsAsBoughtOnlyAfterThisUserBoughtIt() throws Exception {
		String uid = TestUsers.signIn();
		Activity before = previewById("t104");
		// Before any purchase, this preview shows the trial text and the buy button and hides the
		// free-use control.
		assertTrue(Screens.texts(before).contains("试用|"));
		assertEquals(View.VISIBLE, before.findViewById(R.id.tv_preview_buy).getVisibility());
		assertEquals(View.GONE, before.findViewById(R.id.cl_preview_free_use).getVisibility());

		// Buys t102 through the server's API as this user, then reopens its preview; only the use
		// control remains.
		Screens.buy(uid, "t102");
		Activity after = previewById("t102");
		assertTrue(Screens.texts(after).contains("使用|"));
		assertEquals(View.GONE, after.findViewById(R.id.tv_preview_buy).getVisibility());
		assertEquals(View.GONE, after.findViewById(R.id.cl_preview_free_use).getVisibility());
		assertEquals(View.VISIBLE, after.findViewById(R.id.tv_preview_use).getVisibility());

		// A fresh sign-in must not see the first user's purchase, so buy shows again for t102.
		TestUsers.signIn();
		assertEquals(View.VISIBLE, previewById("t102").findViewById(R.id.tv_preview_buy).getVisibility());
	}

	@Test
	public void freeWithMembershipShowsForLeaseTemplatesAndOpensTheEditorOnlyForMembers() {
		String uid = TestUsers.signIn();
		Activity lease = previewById("t102");
		// For this template the free-with-membership control shows. Without membership, tapping it
		// opens the common web view screen instead of the editor.
		assertEquals(View.VISIBLE, lease.findViewById(R.id.cl_preview_free_use).getVisibility());
		lease.findViewById(R.id.cl_preview_free_use).performClick();
		assertTrue(Ui.poll(() -> CommonWebViewActivity.class.getName().equals(nextScreen())));

		// Once the server sets enable_maka to 1 for the user, the same tap on the same open
		// preview opens the editor, so membership is read when the tap happens.
		ServedApplication.server().setMembership(uid, "enable_maka", "1");
		lease.findViewById(R.id.cl_preview_free_use).performClick();
		assertTrue(Ui.poll(() -> EditProjectActivity.class.getName().equals(nextScreen())));

		// For the poster template p202, the enable_maka flag set above still leads the tap to the
		// web view screen.
		Activity poster = previewById("p202");
		poster.findViewById(R.id.cl_preview_free_use).performClick();
		assertTrue(Ui.poll(() -> CommonWebViewActivity.class.getName().equals(nextScreen())));
	}

	@Test
	public void aGuestSeesBuyAndIsSentToLoginForFreeUse() {
		TestUsers.signIn();
		// Logs out after signing in and waits until the session reports no login before opening
		// the preview.
		UserSession.logout();
		assertTrue(Ui.poll(() -> !UserSession.isLoggedIn()));
		Activity guest = previewById("t102");
		assertEquals(View.VISIBLE, guest.findViewById(R.id.tv_preview_buy).getVisibility());
		// A guest who taps free use is sent to the login screen; this is checked right after the
		// click, with no polling.
		guest.findViewById(R.id.cl_preview_free_use).performClick();
		assertEquals(LoginActivity.class.getName(), nextScreen());
	}

	@Test
	public void detailPageShowsTheTemplatesPageWhoseBridgeBuysOrUsesIt() {
		TestUsers.signIn();
		Activity detail = Ui.open(new Intent(RuntimeEnvironment.getApplication(), TemplateDetailActivity.class)
				.putExtra("id", "t102").putExtra("type", "maka"));
		// The detail page's web view wraps an Android WebView, whose shadow exposes the registered
		// JavaScript interface and the last loaded URL.
		WebView page = (WebView) ((com.tencent.smtt.sdk.WebView) detail.findViewById(R.id.template_web_view)).getView();
		// Waits until androidBridge is registered. The loaded URL must then carry the template id
		// and a uid query.
		assertTrue(Ui.poll(() -> shadowOf(page).getJavascriptInterface("androidBridge") != null));
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("appfs/template/t102?uid="));
		TemplateDetailInterface bridge = (TemplateDetailInterface) shadowOf(page).getJavascriptInterface("androidBridge");
		// IsBuy gives 0 for a template this user has not bought. BuyModel opens the purchase
		// screen at once, while the editor from TrialModel appears only later, so that step is
		// polled.
		assertEquals(0, bridge.IsBuy());
		bridge.BuyModel();
		assertEquals(BuyTemplateActivity.class.getName(), nextScreen());
		bridge.TrialModel();
		assertTrue(Ui.poll(() -> EditProjectActivity.class.getName().equals(nextScreen())));
	}
}
