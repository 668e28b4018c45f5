/*
 * Opens the two web preview screens by URL, by project, by store template and for the user's own
 * project. It checks the URL each loads and, by fetching that URL over HTTP, that the server's
 * page holds the expected title. The template and own-project tests also tap the use and share
 * controls, whose result depends on purchase status, membership and login, and check which screen
 * each starts.
 */
package com.garlanex.app.homepage;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.util.json.GsonUtils;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class WebPagesTest {

	private static final String BASE = ServedApplication.server().baseUrl();

	/** The screen the app's open call starts. */
	private static WebViewActivity opened() {
		return Ui.open(WebViewActivity.class, Ui.nextStarted());
	}

	/**
	 * Reads the last URL given to the page's web view through its shadowed platform view.
	 */
	private static String loaded(Activity screen) {
		WebView web = screen.findViewById(R.id.webview);
		return shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl();
	}

	/**
	 * Fetches a page from the server with a plain HTTP request, reading the whole body as UTF-8.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Clears earlier starts before giving a bare activity to start from, so opened() finds the
	 * intent the open call just made.
	 */
	private static Activity from() {
		Ui.clearStarted();
		return Ui.open(Activity.class, null);
	}

	@Test
	public void aUrlAndAProjectLoadTheServersPages() throws Exception {
		WebViewActivity.open(from(), BASE + "appfs/task/center", "任务中心");
		WebViewActivity page = opened();
		assertTrue(Ui.texts(page.getWindow().getDecorView()).contains("任务中心|"));
		assertEquals(BASE + "appfs/task/center", loaded(page));
		assertTrue(fetch(loaded(page)).contains("<title>任务中心</title>"));

		ProjectModel project = new ProjectModel();
		project.setId("t101");
		project.setTitle("Spring Party Invitation");
		WebViewActivity.open(from(), project);
		page = opened();
		assertEquals(BASE + "k/t101", loaded(page));
		assertTrue(fetch(loaded(page)).contains("Spring Party Invitation"));
	}

	private static WebViewActivity template(String id, float price) {
		TemplateModel template = new TemplateModel();
		template.setId(id);
		template.setTitle(id);
		template.setPrice(price);
		WebViewActivity.open(from(), template, WebViewActivity.TYPE_TEMPLATE);
		return opened();
	}

	/**
	 * Waits for the use control to appear, which follows the purchase-status answer, then taps it
	 * and returns the short class name of what it started, or "".
	 */
	private static String use(WebViewActivity page) {
		View use = page.findViewById(R.id.use);
		Ui.waitFor(() -> use.getVisibility() == View.VISIBLE);
		Ui.clearStarted();
		Screens.tap(use);
		return Screens.nextStarted();
	}

	@Test
	public void usingATemplateNeedsItBoughtAndALogin() {
		String uid = TestUsers.signIn();
		WebViewActivity paid = template("t102", 9.9f);
		assertEquals(BASE + "k/t102?TempAdmode=false&mode=storeTemplate", loaded(paid));
		// For this paid template, use starts the store detail screen after the status request.
		assertEquals(".ui.homepage.store.StoreDetailActivity", use(paid));
		assertTrue(ServedApplication.server().requests().contains("GET app/buyTemplate/status/t102"));

		// Counts taken before opening make answered wait for this screen's own requests, not for
		// ones earlier runs already made.
		int states = Screens.seen("GET app/buyTemplate/status/t101");
		int pages = Screens.seen("GET json/t101.json");
		WebViewActivity free = template("t101", 0);
		Screens.answered("GET app/buyTemplate/status/t101", states);
		Screens.tap(free.findViewById(R.id.use));
		Screens.answered("GET json/t101.json", pages);
		Ui.waitFor(() -> ".ui.createproject.EditProjectActivity".equals(Screens.nextStarted()));
		// Using the free template also fetched its data under api/v4.
		assertTrue(ServedApplication.server().requests().contains("GET api/v4/template/data/t101"));

		Screens.loggedOut();
		// Logged out, using a paid template starts the login screen.
		assertEquals(".ui.login.LoginActivity", use(template("t104", 19.9f)));
	}

	@Test
	public void ownProjectPreviewSharesAfterTheMembershipCheckAndEdits() throws Exception {
		String uid = TestUsers.signIn();
		String id = ServedApplication.server().addEvent(uid, "template_id", "t101", "title", "My spring party", "json_url", "t101.json");
		MyProjectModel project = GsonUtils.getGson().fromJson(ServedApplication.server().event(id), MyProjectModel.class);
		WebViewMyProjectActivity.open(from(), project, true);
		Activity preview = Ui.open(WebViewMyProjectActivity.class, Ui.nextStarted());
		assertEquals(BASE + "k/" + id, loaded(preview));
		assertTrue(fetch(loaded(preview)).contains("My spring party"));
		assertTrue(Ui.texts(preview.getWindow().getDecorView()).contains("My spring party|"));

		int auths = Screens.seen("GET api/v1/users/" + uid + "/lease_auth");
		// The share control checks membership through lease_auth exactly once before the share
		// screen starts.
		Screens.tap(preview.findViewById(R.id.right));
		Ui.waitFor(() -> ".store.ui.activity.PosterShareActivity".equals(Screens.nextStarted()));
		assertEquals(auths + 1, Screens.seen("GET api/v1/users/" + uid + "/lease_auth"));
		Screens.tap(preview.findViewById(R.id.use));
		Ui.waitFor(() -> ".ui.createproject.EditProjectActivity".equals(Screens.nextStarted()));

		Screens.loggedOut();
		Screens.tap(preview.findViewById(R.id.right));
		// Logged out, the share control starts the login screen instead.
		assertEquals(".ui.login.LoginActivity", Screens.nextStarted());
	}
}
