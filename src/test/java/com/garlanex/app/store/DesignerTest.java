/*
 * Tests of the designer screens, driven by their visible text. A designer's homepage is checked
 * for its profile and its own templates, with an "all" link that opens the full list. Following
 * and unfollowing from the favourites list moves designers between its lists. A pushed designer
 * list opens a designer's homepage. inRow finds a button inside the list row that shows a given
 * text.
 */
package com.garlanex.app.store;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.designer.ui.DesignerHomeActivity;
import com.garlanex.app.designer.ui.DesignerHomeV3Activity;
import com.garlanex.app.designer.ui.DesignerListActivity;
import com.garlanex.app.designer.ui.MyFavDesignersActivity;
import com.garlanex.app.store.ui.activity.DesignerTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class DesignerTest {

	/** A button in the list row showing the text. */
	private static View inRow(Activity screen, String text, int button) {
		// The walk goes up from the matched text to the row that is a direct child of a
		// RecyclerView, so the text has to sit inside such a row.
		View row = Screens.find(screen, text);
		while (!(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		return row.findViewById(button);
	}

	@Test
	public void designersPageShowsTheirProfileAndTemplatesAndOpensAllOfAKind() {
		TestUsers.signIn();
		Activity designer = Ui.open(new Intent(RuntimeEnvironment.getApplication(), DesignerHomeV3Activity.class).putExtra("uid", "d1"));
		// The screen text is passed as the failure message. The profile fields are expected in
		// display order, followed by the templates.
		assertTrue(Screens.texts(designer), Ui.poll(() -> Screens.texts(designer).contains("Wedding Album")
				&& Screens.texts(designer).contains("林一设计|ID:d1|上海·上海|2|专注邀请函与婚礼|H5|全部|Spring Party Invitation|")));
		// A template that is not this designer's must not appear.
		assertFalse(Screens.texts(designer).contains("Business Annual Report"));
		Screens.click(designer, "全部");
		Activity all = Screens.openNext();
		assertTrue(all instanceof DesignerTemplateActivity);
		assertTrue(Ui.poll(() -> Screens.texts(all).contains("Wedding Album") && Screens.texts(all).contains("Spring Party Invitation")));
	}

	@Test
	public void followingThenUnfollowingADesignerMovesThemBetweenTheTwoLists() {
		String uid = TestUsers.signIn();
		Activity mine = Ui.open(new Intent(RuntimeEnvironment.getApplication(), MyFavDesignersActivity.class));
		assertTrue(Ui.poll(() -> Screens.texts(mine).contains("Paper Lab") && Screens.texts(mine).contains("林一设计")));
		inRow(mine, "林一设计", R.id.btn_follow).performClick();
		// The test waits until the follow button is both selected and enabled again before going
		// on.
		assertTrue(Ui.poll(() -> inRow(mine, "林一设计", R.id.btn_follow).isSelected() && inRow(mine, "林一设计", R.id.btn_follow).isEnabled()));
		mine.findViewById(R.id.btn_complete).performClick();
		// After the complete button, the designer who was not followed leaves the list, and the
		// followed one stays.
		assertTrue(Ui.poll(() -> !Screens.texts(mine).contains("Paper Lab")));
		assertTrue(Screens.texts(mine), Ui.poll(() -> Screens.texts(mine).contains("林一设计")));

		inRow(mine, "林一设计", R.id.btn_like).performClick();
		assertTrue(Ui.poll(() -> Screens.texts(mine).contains("Paper Lab") && Screens.texts(mine).contains("林一设计")));
		// The server must have received the PUT for d1.
		assertTrue(ServedApplication.server().requests().contains("PUT app/v4/designer/del_homepage_pri_list/d1"));
	}

	@Test
	public void designerListFromAPushOpensADesignersHomepageWithTheirTemplates() {
		TestUsers.signIn();
		// The extras give the list a subject id and a title, as a push would.
		Activity list = Ui.open(new Intent(RuntimeEnvironment.getApplication(), DesignerListActivity.class)
				.putExtra(DesignerListActivity.SUBJECT_ID_EXTRA, "1").putExtra(DesignerListActivity.SUBJECT_TITLE_EXTRA, "推荐设计师"));
		assertTrue(Ui.poll(() -> Screens.texts(list).contains("Studio Two")));
		Screens.click(list, "Studio Two");
		Activity home = Screens.openNext();
		assertTrue(home instanceof DesignerHomeActivity);
		assertTrue(Ui.poll(() -> Screens.texts(home).contains("Workshop Sign-up Form") && Screens.texts(home).contains("Business Annual Report")));
	}
}
