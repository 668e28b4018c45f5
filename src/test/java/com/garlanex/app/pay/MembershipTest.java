/*
 * Tests how membership flags on the server decide what the purchase screen's member row offers,
 * and where the template detail page's web bridge sends the user. The server gets enable_maka set
 * to "true" and enable_poster set to "1". The maka template's member row then still asks the user
 * to join, while the poster template's row offers use and returns the template to the editor. The
 * detail page's bridge calls are checked through the activities they start.
 */
package com.garlanex.app.pay;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.store.jsinterface.TemplateDetailInterface;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.store.ui.activity.TemplateDetailActivity;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garlanex.app.pay.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class MembershipTest {

	private final StandInServer server = ServedApplication.server();

	/**
	 * Polls for up to five seconds, in 100 ms waits, for the next activity this screen started,
	 * and returns its class name and "url" extra joined by a space.
	 */
	private static String opened(Activity from) {
		Intent next = null;
		for (long end = System.nanoTime() + 5_000_000_000L; next == null && System.nanoTime() < end; ) {
			Ui.poll(() -> false, 100);
			next = shadowOf(from).getNextStartedActivity();
		}
		return next.getComponent().getClassName() + " " + next.getStringExtra("url");
	}

	@Test
	public void onlyTheExactFlagOfTheTemplatesKindGrantsTheMemberRow() {
		String uid = Screens.user(0);
		server.setMembership(uid, "enable_maka", "true");
		server.setMembership(uid, "enable_poster", "1");
		BuyTemplateActivity buy = null;
		// Each entry holds a template id, its type and the expected label on the commit button
		// once the member row is chosen.
		for (String[] t : new String[][]{{"t102", "maka", "加入会员"}, {"p202", "poster", "使用"}}) {
			// The poster editor opens the purchase screen with fromEditor, and wants the template back.
			Intent intent = new Intent().putExtra("id", t[0]).putExtra("type", t[1]).putExtra("vipFree", "1").putExtra("fromEditor", true);
			buy = Ui.open(BuyTemplateActivity.class, intent);
			TextView price = buy.findViewById(R.id.price);
			Ui.poll(() -> price.length() > 0);
			// Gives the membership answer 300 ms to arrive after the price has shown, before the
			// member row is clicked.
			Ui.poll(() -> false, 300);
			click(buy, R.id.ll_pay_member);
			assertEquals(t[0], t[2], ((TextView) buy.findViewById(R.id.commit)).getText().toString());
		}
		// buy is the poster screen from the loop's last pass. Because it was opened with
		// fromEditor, committing returns RESULT_OK with the template id under "Template".
		click(buy, R.id.commit);
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		assertEquals("p202", shadowOf(buy).getResultIntent().getStringExtra("Template"));

		// The detail page's bridge asks the same of the server for its own kind.
		Activity detail = Ui.open(TemplateDetailActivity.class, new Intent()
				.putExtra("id", "t102").putExtra("type", "maka").putExtra("source", "store"));
		WebView web = Ui.find(detail.getWindow().getDecorView(), WebView.class);
		// The bridge is registered on the WebView under "androidBridge" only after the page sets
		// it up, so the test waits for it.
		Ui.poll(() -> shadowOf(web).getJavascriptInterface("androidBridge") != null);
		TemplateDetailInterface bridge = (TemplateDetailInterface) shadowOf(web).getJavascriptInterface("androidBridge");
		bridge.VipUsageModel();
		// The membership answer for maka sends this call to the membership purchase page. The
		// start may come later, hence the polling in opened().
		assertTrue(opened(detail).endsWith("appfs/member/buy?isandroid=true"));
		bridge.BuyModel();
		Intent buying = shadowOf(detail).getNextStartedActivity();
		// BuyModel starts the purchase screen straight away with the same id, type and vipFree "1"
		// that the tests pass by hand.
		assertEquals(BuyTemplateActivity.class.getName() + " t102 maka 1", buying.getComponent().getClassName() + " "
				+ buying.getStringExtra("id") + " " + buying.getStringExtra("type") + " " + buying.getStringExtra("vipFree"));
	}
}
