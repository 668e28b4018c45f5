package com.garlanex.app.homepage;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.ui.homepage.NotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		NotifyActivity.open(from);
		NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, Screens.next()).setup().get();
		ListView list = notify.findViewById(R.id.notify);
		Screens.waitFor(() -> Screens.texts(list).contains("欢迎加入") && Screens.texts(list).contains("新模板上架"));
		assertTrue(ServedApplication.server().requests().contains("GET api/v1/users/" + uid + "/messages"));
		Screens.clearStarted();
		int welcome = Screens.texts(list).indexOf("欢迎加入") < Screens.texts(list).indexOf("新模板上架") ? 0 : 1;
		list.performItemClick(list.getChildAt(welcome), welcome, 0);
		Intent next = Screens.next();
		assertEquals(".store.ui.activity.CommonWebViewActivity", next.getComponent().getShortClassName());
		assertEquals(ServedApplication.server().baseUrl() + "appfs/member/center", next.getStringExtra("url"));
	}

	@Test
	public void loggedOutOpenGoesToLoginOnly() {
		Screens.loggedOut();
		NotifyActivity.open(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(".ui.login.LoginActivity", Screens.nextStarted());
		assertEquals("", Screens.nextStarted());
	}
}
