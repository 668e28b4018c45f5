/*
 * Robolectric tests of saving a poster from the editor and of the gates that decide whether the
 * save goes ahead. A free template's save is checked end to end: the work the server records, its
 * stored JSON and first image, the ProjectEntry sent on the EventBus and the start of the preview.
 * The other tests cover a paid template that was not bought, membership that lapses between the
 * lease check and the save, a cancelled result for request 2001, and a failing lease check. Each
 * test signs in with TestUsers and opens a template through PosterRig.
 */
package com.garlanex.app.postereditor;

import android.app.Activity;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.postereditor.core.DatabaseHolder;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.postereditor.ui.activity.PosterPreviewActivity;
import com.garlanex.app.store.holder.ProjectEntry;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.rx.EventBus;
import com.garlanex.server.StandInServer;
import com.google.gson.JsonObject;
import com.litesuits.orm.db.assit.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import static com.garlanex.app.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class PosterSaveTest {

	/** Job 5: saving a free template's edited poster creates a work whose JSON holds the edit, then opens its preview. */
	@Test
	public void freePosterSavesAsWork() {
		String uid = TestUsers.signIn();
		StandInServer server = ServedApplication.server();
		PosterEditorActivity editor = PosterRig.open("p201");
		// The "bg" tab starts the picker at once, so its request is taken straight from the queue
		// without waiting.
		editor.findViewById(R.id.editor_tab_container).findViewWithTag("bg").performClick();
		PosterRig.pickFromLibrary(editor, shadowOf(editor).getNextStartedActivityForResult());
		// Passing -1 leaves the cropper's ratio untouched and accepts its default crop.
		PosterRig.crop(editor, -1);
		ProjectEntry[] posted = new ProjectEntry[1];
		// Subscribing before the save catches the ProjectEntry the editor posts; it is delivered
		// on the main thread's scheduler.
		Subscription works0 = EventBus.getInstance().subscribe(ProjectEntry.class, e -> posted[0] = e, AndroidSchedulers.mainThread());
		PosterRig.clickSave(editor);
		waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		// Unsubscribing once the preview start is seen stops the bus from holding this test's
		// lambda.
		works0.unsubscribe();
		IntentForResult preview = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(PosterPreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
		List<JsonObject> works = server.events(uid);
		assertEquals(1, works.size());
		JsonObject work = works.get(0);
		assertEquals("poster", work.get("type").getAsString());
		assertEquals("p201", work.get("template_id").getAsString());
		// A newly created work must carry version 1.
		assertEquals(1, work.get("version").getAsInt());
		String json = new String(server.object(work.get("json_url").getAsString()), StandardCharsets.UTF_8);
		// The JSON must hold the picked library image, the template's own text and a font URL;
		// passing json as the message prints it when the check fails.
		assertTrue(json, json.contains("flower-1.jpg") && json.contains("SUMMER SALE") && json.contains("fontUrl"));
		// The first image stored for the work must not be empty.
		assertTrue(server.object(work.get("first_img").getAsString()).length > 0);
		assertEquals(work.get("id").getAsString(), posted[0].getProject().getId()); // the works list hears of it
	}

	/** The paid gate: a paid template not bought asks to buy it; the buy screen opens and no work is created. */
	@Test
	public void paidTemplateNotBoughtOpensBuyScreen() {
		String uid = TestUsers.signIn();
		PosterEditorActivity editor = PosterRig.open("p203");
		PosterRig.clickSave(editor);
		// Confirming the buy dialog is what starts the buy screen for a result.
		buyNow(editor);
		IntentForResult buy = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(2000, buy.requestCode);
		assertEquals(BuyTemplateActivity.class.getName(), buy.intent.getComponent().getClassName());
		assertEquals("p203", buy.intent.getStringExtra("id"));
		// No stored events and no recorded POST: the gate stopped the save before any request to
		// create the work.
		assertTrue(ServedApplication.server().events(uid).isEmpty());
		assertFalse(ServedApplication.server().requests().contains("POST api/v1/users/" + uid + "/events"));
	}

	/** The paid gate: membership lapses between the check and the save; the server answers 40000 and the buy dialog opens. */
	@Test
	public void saveRefusedWith40000AsksToBuy() throws InterruptedException {
		String uid = TestUsers.signIn();
		StandInServer server = ServedApplication.server();
		// Membership is on at first, so the lease check lets the save of leasable p202 go ahead.
		server.setMembership(uid, "enable_poster", "1");
		PosterEditorActivity editor = PosterRig.open("p202");
		PosterRig.clickSave(editor);
		String auth = "GET api/v1/users/" + uid + "/lease_auth";
		// asked is the index of the last lease_auth request before polling, or -1 if there is
		// none; a later one shows the editor's check has been sent.
		int asked = server.requests().lastIndexOf(auth);
		// Polls for up to 100 × 50 ms = 5 seconds, and ends without failing if no new lease_auth
		// request shows up.
		for (int i = 0; i < 100 && server.requests().lastIndexOf(auth) == asked; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300); // the member answer is on its way to the editor
		// Turning membership off after the check but before the POST makes the server refuse the
		// create, which the editor answers with the buy dialog.
		server.setMembership(uid, "enable_poster", "0");
		buyNow(editor);
		// The POST was sent yet nothing was created, so the refusal came from the server and not
		// from the gate before it.
		assertTrue(server.requests().contains("POST api/v1/users/" + uid + "/events"));
		assertTrue(server.events(uid).isEmpty());
		// After the refusal the buy screen is started with the same request code as in the
		// not-bought case.
		assertEquals(2000, shadowOf(editor).getNextStartedActivityForResult().requestCode);
	}

	/** Request 2001 marks the poster bought only when its screen answers OK: cancelled, the saved work stays unbought. */
	@Test
	public void cancelled2001LeavesPosterUnbought() {
		String uid = TestUsers.signIn();
		PosterEditorActivity editor = PosterRig.open("p201");
		// Delivering a cancelled 2001 result before saving must leave the bought flag unset on the
		// saved poster.
		shadowOf(editor).callOnActivityResult(2001, Activity.RESULT_CANCELED, null);
		PosterRig.clickSave(editor);
		waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
		String id = ServedApplication.server().events(uid).get(0).get("id").getAsString();
		// The saved work is looked up in the local database by its event id to read the stored
		// bought flag.
		List<PosterModel> rows = DatabaseHolder.getDatabase().query(new QueryBuilder<>(PosterModel.class).where("event_id=?", id));
		assertFalse(rows.get(0).isBought());
	}

	/** The lease gate: a member check that fails closes the loading dialog again. */
	@Test
	public void failedMemberCheckClosesTheLoadingDialog() {
		TestUsers.signIn();
		String served = ApiUrls.leaseAuthUrl;
		// Appending "/none" to the lease URL makes the member check fail; the field is static, so
		// the finally block restores it for later tests.
		ApiUrls.leaseAuthUrl = served + "/none";
		try {
			PosterEditorActivity editor = PosterRig.open("p202");
			PosterRig.clickSave(editor);
			// The loading dialog is shown right after the save starts the check, and must close
			// again once the check fails.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ApiUrls.leaseAuthUrl = served;
		}
	}

	/** Waits for the buy dialog and presses "buy now". */
	private static void buyNow(Activity editor) {
		PosterRig.buyDialog(editor).findViewById(R.id.button2).performClick();
	}
}
