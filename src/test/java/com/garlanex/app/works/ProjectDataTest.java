/*
 * Checks the data screen of a work with a sign-up form. The screen loads the work's report page in
 * its web view and shows the sign-up row with its red mark, and opening the sign-up list clears
 * that mark on the server. FORM is the form_data the work is stored with: one form, id f1, with
 * two fields. Sign-ups are filed under the work id and form id joined by a hyphen.
 */
package com.garlanex.app.works;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.ProjectReportActivity;
import com.garlanex.app.ui.homepage.form.FormDetailedListActivity;
import com.garlanex.app.ui.homepage.form.SeeSignUpActivity;
import com.garlanex.server.StandInServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class ProjectDataTest {

	static final String FORM = "[{\"formid\":\"f1\",\"title\":\"Workshop\",\"fields\":[{\"name\":\"姓名\"},{\"name\":\"手机\"}]}]";

	@Test
	public void checkDataShowsTheVisitPageAndTheSignUpRow() {
		StandInServer server = ServedApplication.server();
		String uid = TestUsers.signIn();
		String id = server.addEvent(uid, "type", "maka", "title", "Workshop", "form_data", FORM);
		server.addSignUp(id + "-f1", "Alice", "13800000001"); // a visitor's sign-up
		HomeActivity home = Works.openWorksTab();
		RecyclerView list = Works.allList(home);
		Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
		Works.openMenu(home, list, 0).findViewById(R.id.ll_share_check_data).performClick();
		ProjectReportActivity data = Works.startedActivity(ProjectReportActivity.class);

		// The test waits on mCanShare before reading the title and URL.
		Ui.waitFor(() -> data.mCanShare);
		assertEquals("Workshop", data.mVisitModel.getmTitle());
		String page = ((WebView) data.findViewById(R.id.webview)).getUrl();
		// The URL must be the server's report path for this id, with a query ending in
		// androidapp=true.
		assertTrue(page, page.startsWith(server.baseUrl() + "appfs/report/" + id + "?") && page.endsWith("&androidapp=true"));
		assertEquals(View.VISIBLE, data.findViewById(R.id.ll_project_sign_up).getVisibility());
		// Both the sign-up row and its red mark must show before the list is opened.
		assertEquals(View.VISIBLE, data.findViewById(R.id.project_sign_up_red).getVisibility());

		data.findViewById(R.id.ll_project_sign_up).performClick(); // the sign-up list, whose listing clears the mark
		Works.startedActivity(SeeSignUpActivity.class);
		// SeeSignUpActivity starts the form list, which is opened from its started intent. Loading
		// it must set the form's red value to "0" on the server.
		Ui.open(FormDetailedListActivity.class, Ui.nextStarted(FormDetailedListActivity.class));
		Ui.waitFor(() -> "0".equals(server.formsOf(id).get(0).get("red").getAsString()));
	}
}
