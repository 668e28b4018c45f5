/*
 * Opens the notices screen for a signed-in user, waits for the messages the server returns to be
 * listed, then taps one to check that it opens the page it names; when logged out, opening the
 * screen starts only the login screen.
 */
package com.garlanex.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.homepage.NotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class NotifyTest {

	@Test
	public void listsTheServersMessagesAndATapOpensWhatItNames() {
		String uid = TestUsers.signIn();
		Activity from = Ui.open(Activity.class, null);
		NotifyActivity.open(from);
		NotifyActivity notify = Ui.open(NotifyActivity.class, Ui.nextStarted());
		ListView list = notify.findViewById(R.id.notify);
		Ui.waitFor(() -> Ui.texts(list).contains("欢迎加入") && Ui.texts(list).contains("新模板上架"));
		assertTrue(ServedApplication.server().requests().contains("GET api/v1/users/" + uid + "/messages"));
		Ui.clearStarted();
		// The two messages' order isn't fixed, so the welcome message's row is 0 if its title
		// comes first in the list's text and 1 otherwise.
		int welcome = Ui.texts(list).indexOf("欢迎加入") < Ui.texts(list).indexOf("新模板上架") ? 0 : 1;
		list.performItemClick(list.getChildAt(welcome), welcome, 0);
		Intent next = Ui.nextStarted();
		assertEquals(".store.ui.activity.CommonWebViewActivity", next.getComponent().getShortClassName());
		assertEquals(ServedApplication.server().baseUrl() + "appfs/member/center", next.getStringExtra("url"));
	}

	@Test
	public void loggedOutOpenGoesToLoginOnly() {
		Screens.loggedOut();
		NotifyActivity.open(Ui.open(Activity.class, null));
		assertEquals(".ui.login.LoginActivity", Screens.nextStarted());
		// An empty result here means no second screen was started after the login screen.
		assertEquals("", Screens.nextStarted());
	}
}
