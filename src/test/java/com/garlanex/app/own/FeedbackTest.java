package com.garlanex.app.own;

import android.content.Intent;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.own.SettingFeedbackActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.garlanex.app.own.Own.SERVER;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class FeedbackTest {

	private static void send(SettingFeedbackActivity form, String comment, String contact) {
		((EditText) form.findViewById(R.id.editText_feedback)).setText(comment);
		((EditText) form.findViewById(R.id.editText_contact)).setText(contact);
		Ui.click(form, R.id.send);
	}

	/**
	 * The newest suggestion on the server. When there is none an empty object comes back, so a
	 * field read on it fails the test with a null rather than an index error.
	 */
	private static JsonObject last() {
		List<JsonObject> all = SERVER.suggestions();
		return all.isEmpty() ? new JsonObject() : all.get(all.size() - 1);
	}

	@Test
	public void aFeedbackMessageWithAWeChatIdReachesTheServer() {
		String uid = Own.signIn();
		// The static open is given a screen and is expected to start the form, which the next line
		// takes from the started intents.
		SettingFeedbackActivity.open(Own.open(SettingFeedbackActivity.class, new Intent()));
		SettingFeedbackActivity form = Own.open(SettingFeedbackActivity.class, Ui.nextStarted(SettingFeedbackActivity.class));
		Ui.click(form, R.id.selected);
		Ui.click(form, R.id.wei_chat);
		// The clock value makes the comment unique, so last() can only match this run's message.
		String comment = "Please add fonts " + System.nanoTime();
		send(form, comment, "ada_wx01");
		Ui.waitFor(form::isFinishing);
		assertEquals(comment, last().get("comment").getAsString());
		assertEquals("weixin ada_wx01 " + uid, last().get("type").getAsString() + " " + last().get("account").getAsString() + " " + last().get("uid").getAsString());
		assertEquals(form.getString(R.string.maka_feedback_success), Ui.toast());
	}

	@Test
	public void emptyOrMalformedInputIsStoppedAndLoggedOutFeedbackIsSent() {
		UserSession.logout();
		Ui.waitFor(() -> !UserSession.isLoggedIn());
		SettingFeedbackActivity form = Own.open(SettingFeedbackActivity.class, new Intent());
		// None of the three refused sends below may add a suggestion, checked against this count.
		int before = SERVER.suggestions().size();
		send(form, " ", "12345678");
		assertEquals(form.getString(R.string.maka_feedback_empty), Ui.toast());
		send(form, "Slow start", "");
		assertEquals(form.getString(R.string.maka_feedback_contact_empty), Ui.toast());
		Ui.click(form, R.id.email);
		send(form, "Slow start", "not-a-mail");
		assertEquals(form.getString(R.string.maka_email_error), Ui.toast());
		assertEquals(before, SERVER.suggestions().size());
		send(form, "Slow start", "ada@mail.example");
		Ui.waitFor(form::isFinishing);
		// Logged out, the uid is empty, hence the trailing space; the email choice is sent as type
		// sina.
		assertEquals("sina ada@mail.example ", last().get("type").getAsString() + " " + last().get("account").getAsString() + " " + last().get("uid").getAsString());
	}
}
