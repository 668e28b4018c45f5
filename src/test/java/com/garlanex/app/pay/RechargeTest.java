/*
 * Tests the recharge screen: the fixed price cells, the typed amount cell, and the two payment
 * channels. open() waits until the price grid has rows. price() addresses a cell by position in
 * rows of three. pay() waits for the app's POST to the pays endpoint and then expects the
 * recharge-failed toast. Each test ends with unpaid orders whose amounts match the choice, and the
 * balance unchanged.
 */
package com.garlanex.app.pay;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.store.ui.view.RechargeAnyPriceRadio;
import com.garlanex.app.ui.own.RechargeActivity;
import com.garlanex.app.ui.own.SettingAllActivity;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.garlanex.app.pay.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class RechargeTest {

	private final StandInServer server = ServedApplication.server();

	private RechargeActivity open() {
		// The screen is told to act as a recharge through the payChannel extra.
		return open(new Intent().putExtra("payChannel", StoreSectionType.RECHARGE));
	}

	private RechargeActivity open(Intent intent) {
		RechargeActivity recharge = Ui.open(RechargeActivity.class, intent);
		LinearLayout prices = recharge.findViewById(R.id.price_group);
		Ui.poll(() -> prices.getChildCount() > 0);
		return recharge;
	}

	/** The price cell at a position, rows of three. */
	private static View price(RechargeActivity recharge, int index) {
		ViewGroup prices = recharge.findViewById(R.id.price_group);
		// Position 3 is row 1, column 0; position 4 is row 1, column 1.
		return ((ViewGroup) prices.getChildAt(index / 3)).getChildAt(index % 3);
	}

	private void pay(RechargeActivity recharge, String uid, int row) {
		// Counts requests first, so only requests made after this click can satisfy the wait.
		int seen = server.requests().size();
		click(recharge, row);
		click(recharge, R.id.commit);
		Ui.poll(() -> server.requests().subList(seen, server.requests().size()).stream().anyMatch(r -> r.startsWith("POST api/v1/pays/")));
		Ui.poll(() -> false, 300);
		assertEquals("充值失败", Ui.toast());
	}

	@Test
	public void aRechargeEndsUnpaidAndTheBalanceStays() {
		String uid = Screens.user(300);
		// The balance entry in settings starts the recharge screen; that intent is reused to open
		// it.
		SettingAllActivity settings = Ui.open(SettingAllActivity.class, null);
		click(settings, R.id.user_balance);
		RechargeActivity recharge = open(shadowOf(settings).getNextStartedActivity());
		assertEquals("10元|50元|100元|", Ui.texts(price(recharge, 0)) + Ui.texts(price(recharge, 1)) + Ui.texts(price(recharge, 2)));
		price(recharge, 0).performClick();
		assertEquals("10元", ((TextView) recharge.findViewById(R.id.commit_price)).getText().toString());

		pay(recharge, uid, R.id.ll_recharge_ali);
		pay(recharge, uid, R.id.ll_recharge_we_chat);
		assertFalse(recharge.isFinishing());
		assertEquals(2, server.orders(uid).size());
		// Both failed channels leave an order of 10.00 each; neither pays, so the 300-cent balance
		// stays.
		server.orders(uid).forEach(o -> assertEquals("10.00 unpaid", o.get("amount").getAsString() + " " + o.get("status").getAsString()));
		assertEquals(300, server.balance(uid));
	}

	@Test
	public void aTypedAmountGoesInCentsAndNothingIsRefused() {
		String uid = Screens.user(0);
		RechargeActivity recharge = open();
		RechargeAnyPriceRadio any = (RechargeAnyPriceRadio) price(recharge, 3);
		// Only position 3 is the typed-amount cell; the next cell is an ordinary one.
		assertFalse(price(recharge, 4) instanceof RechargeAnyPriceRadio);
		any.performClick();
		click(recharge, R.id.commit);
		// With nothing typed, commit is refused on the screen.
		assertEquals("充值数额不合理", Ui.toast());

		any.getPriceEt().setText("25");
		// Typing "25" shows "25.0元". Reselecting the cell after a fixed price shows "25元", so the
		// two paths format the label differently.
		assertEquals("25.0元", ((TextView) recharge.findViewById(R.id.commit_price)).getText().toString());
		// back on the typed amount after a fixed price, the commit price keeps its unit
		price(recharge, 0).performClick();
		any.performClick();
		assertEquals("25元", ((TextView) recharge.findViewById(R.id.commit_price)).getText().toString());
		pay(recharge, uid, R.id.ll_recharge_ali);
		// The typed 25 reaches the server as 25.00 on an unpaid order, and the zero balance does
		// not move.
		assertEquals("25.00 unpaid", server.orders(uid).get(0).get("amount").getAsString() + " " + server.orders(uid).get(0).get("status").getAsString());
		assertEquals(0, server.balance(uid));
	}
}
