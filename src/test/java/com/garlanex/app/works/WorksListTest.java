package com.garlanex.app.works;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.homepage.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class WorksListTest {

	@Test
	public void worksTabListsTheUsersProjectsAndPosters() {
		String uid = TestUsers.signIn();
		ServedApplication.server().addEvent(uid, "type", "maka", "title", "My invitation");
		ServedApplication.server().addEvent(uid, "type", "poster", "title", "My poster");
		HomeActivity home = Works.openWorksTab();
		RecyclerView list = Works.allList(home);
		Ui.waitFor(() -> list.getAdapter().getItemCount() == 2);
		// The poster, added last, is expected first.
		assertEquals(Arrays.asList("My poster", "My invitation"), Works.titles(list));
	}

	@Test
	public void afterLogoutTheListReloadsForTheUserNowSignedIn() {
		String first = TestUsers.signIn();
		ServedApplication.server().addEvent(first, "type", "maka", "title", "First's");
		HomeActivity home = Works.openWorksTab();
		RecyclerView list = Works.allList(home);
		Ui.waitFor(() -> Works.titles(list).equals(Arrays.asList("First's")));

		UserSession.logout();
		// The wait lets the logout take effect before the next sign-in.
		Ui.waitFor(() -> !UserSession.isLoggedIn());
		String second = TestUsers.signIn();
		ServedApplication.server().addEvent(second, "type", "poster", "title", "Second's");
		LinearLayout tabs = home.findViewById(R.id.bottom_bar);
		// Going to the store tab and back is what makes the works list reload; the same
		// RecyclerView is then expected to show only the second user's work.
		tabs.getChildAt(HomeActivity.ITEM_STORE).performClick();
		tabs.getChildAt(HomeActivity.ITEM_WORKS).performClick();
		Ui.waitFor(() -> Works.titles(list).equals(Arrays.asList("Second's")));
	}
}
