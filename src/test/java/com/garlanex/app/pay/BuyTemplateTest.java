/*
 * Drives the template purchase screen under Robolectric against the in-process server that
 * ServedApplication hands out, and checks both what the screen shows and what the server records.
 * Each test signs in a fresh user through Screens.user with a balance in cents. One test goes from
 * the preview through a balance payment and back. Another shows that Alipay and WeChat leave
 * unpaid orders and that a short balance routes to recharge. The last lowers the server balance
 * after the screen has loaded, so only the server's own check can refuse the purchase.
 */
package com.garlanex.app.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.store.ui.activity.MyTemplatesActivity;
import com.garlanex.app.store.ui.activity.TemplatePreviewActivity;
import com.garlanex.app.ui.own.RechargeActivity;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garlanex.app.pay.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class BuyTemplateTest {

	/**
	 * The same server the app talks to, so tests can read orders and balances back and change a
	 * balance mid-test.
	 */
	private final StandInServer server = ServedApplication.server();

	/**
	 * Returns only once the balance row shows the currency sign and the price is filled, so later
	 * clicks act on loaded data rather than an empty screen.
	 */
	private BuyTemplateActivity open(String id, String type) {
		Intent intent = new Intent().putExtra("id", id).putExtra("type", type).putExtra("vipFree", "1");
		BuyTemplateActivity buy = Ui.open(BuyTemplateActivity.class, intent);
		TextView balance = buy.findViewById(R.id.tv_pay_balance_text);
		Ui.poll(() -> balance.getText().toString().contains("￥") && ((TextView) buy.findViewById(R.id.price)).length() > 0);
		return buy;
	}

	@Test
	public void buyingWithTheBalanceMakesTheTemplateBought() {
		// 2000 cents, which the purchase screen shows as 20.00.
		String uid = Screens.user(2000);
		Activity preview = Ui.open(TemplatePreviewActivity.class,
				new Intent().putExtra("id", "t102").putExtra("title", ""));
		TextView buyButton = preview.findViewById(R.id.tv_preview_buy);
		Ui.poll(() -> buyButton.length() > 0);
		assertEquals("￥9.9 购买", buyButton.getText().toString());

		click(preview, R.id.tv_preview_buy);
		// The intent the preview's buy button started is opened for real, leaving the preview
		// alive so its refresh can be checked afterwards.
		Intent next = shadowOf(preview).getNextStartedActivity();
		BuyTemplateActivity buy = Ui.open(BuyTemplateActivity.class, next);
		Ui.poll(() -> ((TextView) buy.findViewById(R.id.tv_pay_balance_text)).getText().toString().contains("20.00"));
		click(buy, R.id.ll_pay_balance);
		click(buy, R.id.commit);
		Ui.poll(buy::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		// 2000 cents less the 9.9 price (990 cents) leaves 1010.
		assertEquals(1010, server.balance(uid));
		// The preview swaps its buy button for the use button once it learns of the purchase,
		// which happens asynchronously.
		Ui.poll(() -> buyButton.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.tv_preview_use).getVisibility());
		Activity mine = Ui.open(MyTemplatesActivity.class, null);
		Ui.poll(() -> Ui.texts(mine.getWindow().getDecorView()).contains("Business Annual Report"));
		assertTrue(Ui.texts(mine.getWindow().getDecorView()).contains("Business Annual Report"));
	}

	@Test
	public void unpaidChannelsAndAShortBalanceLeaveTheTemplateUnbought() {
		// A zero balance makes the balance row turn the commit button into a recharge button.
		String uid = Screens.user(0);
		BuyTemplateActivity buy = open("t102", "maka");
		click(buy, R.id.ll_pay_balance);
		assertEquals("充值", ((TextView) buy.findViewById(R.id.commit)).getText().toString());
		click(buy, R.id.commit);
		assertEquals(RechargeActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());

		// The order count is read before each channel, so the wait covers that channel's whole
		// round trip: an order created, the payment failing, and the progress dialog closed.
		for (int row : new int[]{R.id.ll_pay_ali, R.id.ll_pay_we_chat}) {
			int orders = server.orders(uid).size();
			click(buy, row);
			click(buy, R.id.commit);
			Ui.poll(() -> server.orders(uid).size() > orders && !Screens.dialogShown());
			assertEquals("支付失败", Ui.toast());
		}
		assertFalse(buy.isFinishing() || Screens.dialogShown());
		// One order per third-party channel; the balance click made none.
		assertEquals(2, server.orders(uid).size());
		server.orders(uid).forEach(o -> assertEquals("unpaid", o.get("status").getAsString()));

		// Clicking the checkbox toggles the agreement off, and commit then stops at a toast with
		// no progress dialog.
		click(buy, R.id.contract_checkbox);
		click(buy, R.id.commit);
		assertEquals("请先同意购买协议", Ui.toast());
		assertFalse(Screens.dialogShown());
	}

	@Test
	public void theServerRefusesABalanceThatNoLongerCoversThePrice() {
		String uid = Screens.user(2000);
		BuyTemplateActivity buy = open("t102", "maka");
		// The screen loaded with 2000, so the client lets the balance row pay; 500 is then below
		// the 990 price.
		server.setBalance(uid, 500);
		click(buy, R.id.ll_pay_balance);
		click(buy, R.id.commit);
		Ui.poll(() -> server.orders(uid).size() == 1 && !Screens.dialogShown());
		assertEquals("余额不足", Ui.toast());
		assertFalse(buy.isFinishing());
		// The refused payment leaves the balance untouched and the order unpaid.
		assertEquals(500, server.balance(uid));
		assertEquals("unpaid", server.orders(uid).get(0).get("status").getAsString());
	}
}
