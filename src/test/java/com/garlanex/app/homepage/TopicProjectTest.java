/*
 * Opens the topic project grid at a URL and waits for the server's projects to be listed. One test
 * reaches the grid through a type 1 push click and opens a listed project in the web preview. The
 * other opens an empty list, checks that its loading dialog closes, and uses the refresh callback
 * to see the spinner stop both when the list stays empty and when new projects arrive.
 */
package com.garlanex.app.homepage;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.ui.homepage.TopicProjectActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class TopicProjectTest {

	@Test
	public void listsTheProjectsAtThePushedUrlAndOpensOne() {
		String title = "Open day " + System.nanoTime();
		// The extra key pairs, promote among them, are what the test relies on for the new event
		// to appear in the list at app/publicEvents/.
		String id = ServedApplication.server().addEvent(TestUsers.signIn(), "title", title, "promote", "1");
		String url = ServedApplication.server().baseUrl() + "app/publicEvents/";
		Ui.clearStarted();
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).onNotificationClicked(
				new UMessage("{\"type\":1,\"data\":{\"url\":\"" + url + "\",\"title\":\"Open days\"}}"));
		TopicProjectActivity topic = Ui.open(TopicProjectActivity.class, Ui.nextStarted());
		GridView grid = topic.findViewById(R.id.gridview);
		Ui.waitFor(() -> Ui.texts(grid).contains(title));
		// The pushed title is shown on the screen.
		assertTrue(Ui.texts(topic.getWindow().getDecorView()).contains("Open days|"));
		// The grid's first item is expected to be the event just added; its id arrives in the
		// project extra.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent opened = Ui.nextStarted();
		assertEquals(".ui.homepage.WebViewActivity", opened.getComponent().getShortClassName());
		assertEquals(id, ((ProjectModel) opened.getParcelableExtra("project")).getId());
	}

	@Test
	public void anEmptyTopicClosesItsDialogAndARefreshBringsNewProjects() {
		String uid = TestUsers.signIn();
		String url = ServedApplication.server().baseUrl() + "app/events2/"; // this new user's works: none yet
		Ui.clearStarted();
		TopicProjectActivity.open(RuntimeEnvironment.getApplication(), url, "Mine", true);
		TopicProjectActivity topic = Ui.open(TopicProjectActivity.class, Ui.nextStarted());
		Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		SwipeRefreshLayout refresh = topic.findViewById(R.id.refresh_container);
		// Refreshing is set first, as a pull gesture would, so the wait below proves that
		// onRefresh turns the spinner off.
		refresh.setRefreshing(true);
		topic.onRefresh(); // still empty: the spinner stops
		Ui.waitFor(() -> !refresh.isRefreshing());
		String title = "Fair " + System.nanoTime();
		ServedApplication.server().addEvent(uid, "title", title);
		refresh.setRefreshing(true);
		topic.onRefresh();
		GridView grid = topic.findViewById(R.id.gridview);
		Ui.waitFor(() -> Ui.texts(grid).contains(title));
		assertFalse(refresh.isRefreshing());
	}
}
