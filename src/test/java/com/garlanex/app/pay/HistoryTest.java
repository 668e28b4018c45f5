/*
 * Tests the wallet history screen, which lists purchases and recharges. Orders are created the way
 * the app creates them, through the purchase screen or CreateOrderMission, and some are then
 * marked paid on the server. The first test checks that only paid orders are listed. The second
 * checks that a second page of recharges comes without repeats, and that a logged-out user is sent
 * to login instead. open() waits for the lists to fill, then waits a little longer for late
 * updates.
 */
package com.garlanex.app.pay;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.model.own.RechargeHistoryModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.CreateOrderMission;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.StoreSectionType;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.login.LoginActivity;
import com.garlanex.app.ui.own.HistoryListActivity;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static com.garlanex.app.pay.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class HistoryTest {

	private final StandInServer server = ServedApplication.server();

	/**
	 * Drops both results; recharge() confirms its orders by counting them on the server instead.
	 */
	private static final BaseDataMission.DataCallback<OrderModel> IGNORE = new BaseDataMission.DataCallback<OrderModel>() {
		@Override
		public void onDataLoaded(OrderModel data) {
		}

		@Override
		public void onLoadFailed(String errStr) {
		}
	};

	/** Recharge orders made the way the recharge screen makes them; they stay unpaid. */
	private void recharge(String uid, int recharges) {
		// The amounts go as "100", "200" and so on up to i = recharges (21 gives "2100"); "100" is
		// what later shows as 1.00元.
		int before = server.orders(uid).size();
		for (int i = 1; i <= recharges; i++) {
			new CreateOrderMission(i + "00", StoreSectionType.RECHARGE, IGNORE).postData();
		}
		// postData returns before the server has the order, so this waits until the count has
		// grown by exactly the number posted.
		Ui.poll(() -> server.orders(uid).size() == before + recharges);
	}

	private static HistoryListActivity open() {
		HistoryListActivity history = Ui.open(HistoryListActivity.class, null);
		ListView buys = history.findViewById(R.id.buy_history_listview);
		ListView recharges = history.findViewById(R.id.recharge_history_listview);
		// Both lists must exist and hold at least one row between them before the screen is
		// treated as loaded.
		Ui.poll(() -> buys != null && recharges != null && buys.getCount() + recharges.getCount() > 0);
		// The condition never holds, so this only waits out 300 ms for any further adapter
		// updates.
		Ui.poll(() -> false, 300);
		return history;
	}

	@Test
	public void theHistoryListsThePaidOrdersOnly() {
		String uid = Screens.user(2000);
		BuyTemplateActivity buy = Ui.open(BuyTemplateActivity.class, new Intent().putExtra("id", "t102").putExtra("type", "maka").putExtra("vipFree", "1"));
		Ui.poll(() -> ((TextView) buy.findViewById(R.id.tv_pay_balance_text)).getText().toString().contains("20.00"));
		click(buy, R.id.ll_pay_ali);
		click(buy, R.id.commit);
		// The Alipay attempt leaves one unpaid order. The balance payment below then adds the only
		// paid order, and recharge adds an unpaid recharge.
		Ui.poll(() -> server.orders(uid).size() == 1 && !Screens.dialogShown()); // an Alipay attempt, left unpaid
		click(buy, R.id.ll_pay_balance);
		click(buy, R.id.commit);
		Ui.poll(buy::isFinishing);
		recharge(uid, 1);
		HomeActivity home = Ui.open(HomeActivity.class, null);
		((ViewGroup) home.findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_CENTER).performClick();
		Ui.poll(() -> home.findViewById(R.id.mine_wallet_layout) != null && home.findViewById(R.id.mine_wallet_layout).isShown());
		home.findViewById(R.id.mine_wallet_layout).performClick();
		// The wallet row starts the history screen; the test then opens its own instance.
		assertEquals(HistoryListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		HistoryListActivity history = open();
		String buys = Ui.texts(history.findViewById(R.id.buy_history_listview));
		assertTrue(buys, buys.contains("Business Annual Report") && buys.contains("¥ 9.90"));
		// The unpaid Alipay order and the unpaid recharge are left out, so only the paid purchase
		// remains.
		assertEquals(1, ((ListView) history.findViewById(R.id.buy_history_listview)).getCount());
		assertEquals(0, ((ListView) history.findViewById(R.id.recharge_history_listview)).getCount());
	}

	@Test
	public void theNextPageIsAskedByNumberAndALoggedOutUserOnlyGetsTheLogin() {
		String uid = Screens.user(0);
		recharge(uid, 21);
		// Marks all 21 recharges paid on the server, so they all qualify for the list.
		server.orders(uid).forEach(order -> server.payRecharge(order.get("id").getAsString()));
		HistoryListActivity history = open();
		ListView recharges = history.findViewById(R.id.recharge_history_listview);
		// The first page holds 20 of the 21 rows.
		assertEquals(20, recharges.getCount());
		// Building the last row of the page, index 19, is what asks for the next page.
		recharges.getAdapter().getView(19, null, recharges);
		Ui.poll(() -> recharges.getCount() == 21);
		assertEquals(21, recharges.getCount());
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < 21; i++) {
			ids.add(((RechargeHistoryModel) recharges.getAdapter().getItem(i)).getmId());
		}
		// 21 distinct ids show that the second page did not repeat rows of the first.
		assertEquals(21, ids.size());
		assertTrue(Ui.texts(recharges).contains("1.00元"));

		UserSession.logout();
		Ui.poll(() -> !UserSession.isLoggedIn());
		// Once logged out, this entry starts only the login screen; the null that follows shows
		// that nothing else was started.
		HistoryListActivity.open(history);
		assertEquals(LoginActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(history).getNextStartedActivity());
	}
}
