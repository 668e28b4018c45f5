package com.garlanex.app.pay;

import android.view.ViewGroup;
import android.widget.ListView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.model.own.RechargeHistoryModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.CreateOrderMission;
import com.garlanex.app.store.data.PayTagsMission;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.StoreSectionType;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class HistoryTest {

	private final StandInServer server = ServedApplication.server();

	private static final BaseDataMission.DataCallback<OrderModel> IGNORE = new BaseDataMission.DataCallback<OrderModel>() {
		@Override
		public void onDataLoaded(OrderModel data) {
		}

		@Override
		public void onLoadFailed(String errStr) {
		}
	};

	/** Orders made the way the buy and recharge screens make them. */
	private void order(String uid, String template, int recharges) {
		int before = server.orders(uid).size();
		if (template != null) {
			new PayTagsMission(template, IGNORE).postPayTags();
		}
		for (int i = 1; i <= recharges; i++) {
			new CreateOrderMission(i + "00", StoreSectionType.RECHARGE, IGNORE).postData();
		}
		Ui.poll(() -> server.orders(uid).size() == before + recharges + (template == null ? 0 : 1));
	}

	private static HistoryListActivity open() {
		HistoryListActivity history = Ui.open(HistoryListActivity.class, null);
		ListView buys = history.findViewById(R.id.buy_history_listview);
		ListView recharges = history.findViewById(R.id.recharge_history_listview);
		Ui.poll(() -> buys != null && recharges != null && buys.getCount() + recharges.getCount() > 0);
		Ui.poll(() -> false, 300);
		return history;
	}

	@Test
	public void theHistoryListsTheOrdersMade() {
		String uid = Screens.user(0);
		order(uid, "t102", 1);
		HomeActivity home = Ui.open(HomeActivity.class, null);
		((ViewGroup) home.findViewById(R.id.bottom_bar)).getChildAt(HomeActivity.ITEM_CENTER).performClick();
		Ui.poll(() -> home.findViewById(R.id.mine_wallet_layout) != null && home.findViewById(R.id.mine_wallet_layout).isShown());
		home.findViewById(R.id.mine_wallet_layout).performClick();
		assertEquals(HistoryListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		HistoryListActivity history = open();
		String buys = Ui.texts(history.findViewById(R.id.buy_history_listview));
		assertTrue(buys, buys.contains("Business Annual Report") && buys.contains("¥ 9.90"));
		assertEquals(1, ((ListView) history.findViewById(R.id.buy_history_listview)).getCount());
		ListView recharges = history.findViewById(R.id.recharge_history_listview);
		assertEquals(1, recharges.getCount());
		String recharge = Ui.texts(recharges);
		assertTrue(recharge, recharge.contains("1.00元"));
	}

	@Test
	public void theNextPageIsAskedByNumberAndALoggedOutUserOnlyGetsTheLogin() {
		String uid = Screens.user(0);
		order(uid, null, 21);
		HistoryListActivity history = open();
		ListView recharges = history.findViewById(R.id.recharge_history_listview);
		assertEquals(20, recharges.getCount());
		recharges.getAdapter().getView(19, null, recharges);
		Ui.poll(() -> recharges.getCount() == 21);
		assertEquals(21, recharges.getCount());
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < 21; i++) {
			ids.add(((RechargeHistoryModel) recharges.getAdapter().getItem(i)).getmId());
		}
		assertEquals(21, ids.size());

		UserSession.logout();
		Ui.poll(() -> !UserSession.isLoggedIn());
		HistoryListActivity.open(history);
		assertEquals(LoginActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(history).getNextStartedActivity());
	}
}
