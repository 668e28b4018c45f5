/*
 * Tests the older template detail screen. Opening it starts the purchase screen at once, but its
 * own Alipay, WeChat and balance switches still work when driven directly. Alipay and WeChat each
 * add an unpaid order and leave the 2000-cent balance alone. The balance switch then buys, shows a
 * success dialog and keeps the screen open.
 */
package com.garlanex.app.pay;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.ui.homepage.store.StoreDetailActivity;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.garlanex.app.pay.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old detail screen opens the purchase screen at once, and keeps its own three ways to pay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class StoreDetailTest {

	private final StandInServer server = ServedApplication.server();

	@Test
	public void itsOwnAlipayAndWechatEndUnpaidAndItsBalancePathBuys() {
		String uid = Screens.user(2000);
		StoreDetailActivity detail = Ui.open(StoreDetailActivity.class,
				new Intent().putExtra("id", "t102").putExtra("from", "preview"));
		// The purchase screen is started while the detail screen opens, before anything is
		// clicked.
		assertEquals(BuyTemplateActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		CompoundButton balance = detail.findViewById(R.id.switch_bal);
		// The balance switch comes on once the balance has loaded.
		Ui.poll(balance::isChecked);
		assertEquals("20.00", ((TextView) detail.findViewById(R.id.balance)).getText().toString());

		for (int channel : new int[]{R.id.switch_ali, R.id.switch_wx}) {
			// Counting orders before each channel lets the wait cover that channel's own order.
			int orders = server.orders(uid).size();
			click(detail, channel);
			click(detail, R.id.pay);
			Ui.poll(() -> server.orders(uid).size() > orders && !Screens.dialogShown());
			// 600 ms lets the failure toast appear; only the last one, WeChat's, is checked
			// afterwards.
			Ui.poll(() -> false, 600);
		}
		assertEquals("微信支付失败", Ui.toast());
		server.orders(uid).forEach(o -> assertEquals("unpaid", o.get("status").getAsString()));
		assertEquals(2000, server.balance(uid));

		click(detail, R.id.switch_bal);
		click(detail, R.id.pay);
		Ui.poll(() -> ShadowDialog.getLatestDialog() != null && Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("购买成功"));
		assertTrue(Ui.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("购买成功"));
		// 2000 cents less the 990-cent price leaves 1010, and unlike the purchase screen this one
		// does not finish.
		assertEquals(1010, server.balance(uid));
		assertFalse(detail.isFinishing());
	}
}
