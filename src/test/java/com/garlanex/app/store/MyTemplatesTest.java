/*
 * Tests of the user's own templates screen. One test buys two templates through Screens.buy and
 * expects only those to be listed, with a preview that offers use and not buy. One sets a
 * membership and posts a template event, then removes the resulting entry from the members' tab
 * and checks the server's lease list. One checks that the chosen tab is restored on the next
 * visit.
 */
package com.garlanex.app.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.store.ui.activity.MyTemplatesActivity;
import com.garlanex.app.store.ui.activity.TemplatePreviewActivity;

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
public class MyTemplatesTest {

	private static Activity myTemplates() {
		return Ui.open(new Intent(RuntimeEnvironment.getApplication(), MyTemplatesActivity.class));
	}

	@Test
	public void myTemplatesListWhatThisUserBoughtAndOpenItsPreviewWithUse() throws Exception {
		String uid = TestUsers.signIn();
		// The purchases are recorded for uid on the server before the screen opens, so its first
		// load already includes them.
		Screens.buy(uid, "t102");
		Screens.buy(uid, "p203");
		Activity mine = myTemplates();
		assertTrue(Ui.poll(() -> Screens.texts(mine).contains("Concert Night Poster") && Screens.texts(mine).contains("Business Annual Report")));
		assertFalse(Screens.texts(mine).contains("Wedding Album"));
		Screens.click(mine, "Business Annual Report");
		Activity preview = Screens.openNext();
		assertTrue(preview instanceof TemplatePreviewActivity);
		// An owned template's preview shows the use button and hides the buy button.
		assertTrue(Ui.poll(() -> preview.findViewById(R.id.tv_preview_use).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, preview.findViewById(R.id.tv_preview_buy).getVisibility());
	}

	@Test
	public void aRentedTemplateIsListedForMembersAndCanBeRemoved() throws Exception {
		String uid = TestUsers.signIn();
		ServedApplication.server().setMembership(uid, "enable_maka", "1");
		// With membership enabled, this event for t102 is what places the template in the members'
		// tab.
		Screens.call("POST", "api/v1/users/" + uid + "/events", uid, "type", "maka", "template_id", "t102");
		Activity mine = myTemplates();
		Screens.click(mine, "会员专享");
		assertTrue(Ui.poll(() -> Screens.texts(mine).contains("Business Annual Report")));
		// Edit mode turns taps into selection, and the label counts the selected items.
		Screens.click(mine, "编辑");
		Screens.click(mine, "Business Annual Report");
		assertTrue(Screens.texts(mine).contains("已选择1项"));
		Screens.click(mine, "删除");
		assertTrue(Ui.poll(() -> !Screens.texts(mine).contains("Business Annual Report")));
		// The delete has to reach the server as well, leaving a lease total of zero.
		assertEquals(0, Screens.call("GET", "api/v1/users/" + uid + "/lease_templates", uid).get("total").getAsInt());
	}

	@Test
	public void theChosenTabIsKeptForTheNextVisit() {
		TestUsers.signIn();
		Activity first = myTemplates();
		Screens.click(first, "会员专享");
		first.findViewById(R.id.fl_my_templates_back).performClick();
		assertTrue(first.isFinishing());
		Activity again = myTemplates();
		// The edit control shows only on the members' tab, so its visibility tells which tab was
		// restored.
		assertEquals(View.VISIBLE, again.findViewById(R.id.fl_template_edit).getVisibility());
		Screens.click(again, "已购模板");
		again.findViewById(R.id.fl_my_templates_back).performClick();
		assertEquals(View.GONE, myTemplates().findViewById(R.id.fl_template_edit).getVisibility());
	}
}
