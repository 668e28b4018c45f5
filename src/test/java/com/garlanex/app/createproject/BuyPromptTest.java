/*
 * Robolectric tests that open the editor on store templates through EditorSteps under different
 * sign-in and membership states. They check three things: the buy prompt dialog, the last page's
 * buy button, and whether tapping R.id.right previews locally or posts a user event. State is
 * shared through ServedApplication.server(), which holds memberships, requests and events, and
 * through EditorSteps.controller. Each open replaces the editor that deliver later targets. A uid
 * is only known after TestUsers.signIn, so signIn has to come before setMembership.
 */
package com.garlanex.app.createproject;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.holder.ActiveHolder;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.ui.homepage.store.StoreDetailActivity;
import com.garlanex.app.util.rx.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the buy prompt of a paid template not bought, and onSeeProject's rule for creating a project. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class BuyPromptTest {

	@Test
	public void paidTemplateNotBoughtPromptsToBuy() {
		TestUsers.signIn();
		EditProjectActivity editor = EditorSteps.open("t104");
		// Two seconds of the main looper give the editor time to check the template and show its
		// prompt before the dialog text is read.
		Ui.idle(2000);
		assertEquals(editor.getString(R.string.maka_buy_tip), message());
		// The prompt's right button starts the store detail screen for the same template, marked
		// as coming from the editor.
		EditorSteps.tap(Ui.inDialog(R.id.rightButton));
		assertStoreDetail(editor);

		View buy = EditorSteps.lastPage(editor).findViewById(R.id.last_page_buy);
		assertEquals(View.VISIBLE, buy.getVisibility());
		EditorSteps.tap(buy);
		assertStoreDetail(editor);

		// A back key on an unbought template first asks to save, and confirming brings the buy
		// prompt back. That is why the second check polls with waitFor instead of idling a fixed
		// time.
		editor.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Ui.idle(500);
		assertEquals(editor.getString(R.string.maka_save_tip), message());
		EditorSteps.tap(Ui.inDialog(R.id.rightButton));
		Ui.waitFor(() -> editor.getString(R.string.maka_buy_tip).equals(message()));

		// The editor is singleTask, so the store's success intent reaches it as a new intent. The
		// buy view was read earlier and stays the same object, so no new lookup is needed.
		EditorSteps.deliver(new Intent(editor, EditProjectActivity.class).putExtra("from", EditProjectActivity.BUY_SUCCESS));
		assertEquals(View.GONE, buy.getVisibility());
	}

	@Test
	public void freeOrMemberFreeTemplateHasNoBuyPrompt() {
		UserSession.logout();
		EditProjectActivity free = EditorSteps.open("t101");
		Ui.idle(2000);
		assertNull(Ui.inDialog(R.id.message));
		assertEquals(View.GONE, EditorSteps.lastPage(free).findViewById(R.id.last_page_buy).getVisibility());

		// The membership flag is set for this uid. t102 then shows no prompt, but t104 still does,
		// so membership alone does not clear every template.
		String uid = TestUsers.signIn();
		ServedApplication.server().setMembership(uid, "enable_maka", "1");
		EditProjectActivity leased = EditorSteps.open("t102");
		Ui.idle(2000);
		assertNull(Ui.inDialog(R.id.message));
		assertEquals(View.GONE, EditorSteps.lastPage(leased).findViewById(R.id.last_page_buy).getVisibility());
		EventBus.getInstance().post(new ActiveHolder(true)); // as a membership bought on a web page: checked again, then the spinner closes
		Ui.idle();
		Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		EditProjectActivity notLeased = EditorSteps.open("t104");
		Ui.idle(2000);
		assertEquals(notLeased.getString(R.string.maka_buy_tip), message());
		assertEquals(View.VISIBLE, EditorSteps.lastPage(notLeased).findViewById(R.id.last_page_buy).getVisibility());
	}

	@Test
	public void projectIsCreatedOnlyWhenLoggedInAndFreeBoughtOrMemberFree() {
		UserSession.logout();
		assertLocalPreview(EditorSteps.open("t101"), "t101");

		String uid = TestUsers.signIn();
		assertLocalPreview(EditorSteps.open("t104"), "t104");
		ServedApplication.server().setMembership(uid, "enable_maka", "1");
		assertLocalPreview(EditorSteps.open("t104"), "t104");
		// None of the three previews above created a project, since the server recorded no events
		// for this user.
		assertTrue(ServedApplication.server().events(uid).isEmpty());

		EditProjectActivity memberFree = EditorSteps.open("t102");
		EditorSteps.tap(memberFree.findViewById(R.id.right));
		// The create step is a network call, so the test waits on the recorded POST rather than on
		// a started activity.
		Ui.waitFor(() -> ServedApplication.server().requests().contains("POST api/v1/users/" + uid + "/events"));
		Intent next = shadowOf(memberFree).getNextStartedActivity();
		// The intent is the failure message so a wrong target is visible. No start at all also
		// passes.
		assertTrue(String.valueOf(next), next == null || !WebViewMyProjectActivity.class.getName().equals(next.getComponent().getClassName()));
	}

	/** Preview ("预览") shows the edits locally, without creating a project on the server. */
	private static void assertLocalPreview(EditProjectActivity editor, String templateId) {
		EditorSteps.tap(editor.findViewById(R.id.right));
		// peekNextStartedActivity leaves the intent queued, so waitFor can poll without consuming
		// it before the get below.
		Ui.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent preview = shadowOf(editor).getNextStartedActivity();
		assertEquals(WebViewMyProjectActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(templateId, preview.getStringExtra("template_id"));
	}

	private static void assertStoreDetail(EditProjectActivity editor) {
		// getNextStartedActivity consumes the intent, so each call checks a separate start. A
		// second call after one tap would return null.
		Intent detail = shadowOf(editor).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("t104", detail.getStringExtra("id"));
		assertEquals("editor", detail.getStringExtra("from"));
	}

	private static String message() {
		View message = Ui.inDialog(R.id.message);
		// Returns null when no dialog message is shown, so callers that do
		// getString(...).equals(message()) get false rather than an exception.
		return message == null ? null : ((TextView) message).getText().toString();
	}
}
