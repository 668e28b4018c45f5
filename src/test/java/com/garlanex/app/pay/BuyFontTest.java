package com.garlanex.app.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.ui.activity.BuyFontActivity;
import com.garlanex.app.store.ui.activity.CommonWebViewActivity;
import com.garlanex.app.store.ui.activity.FontsActivity;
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
public class BuyFontTest {

	private final StandInServer server = ServedApplication.server();

	/** Taps the row of a list that shows the text. */
	private static void tap(Activity activity, int list, String text) {
		RecyclerView rows = activity.findViewById(list);
		// Waits until the text is somewhere in the list, then clicks the first row that holds it.
		Ui.poll(() -> Ui.texts(rows).contains(text));
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (Ui.texts(rows.getChildAt(i)).contains(text)) {
				rows.getChildAt(i).performClick();
				// A condition that never holds, so the call only lets the click's follow-up work
				// run for that span.
				Ui.poll(() -> false, 100);
				return;
			}
		}
		// Reached when the text showed in the list but in no single row.
		throw new AssertionError(text + " not in " + Ui.texts(rows));
	}

	/** The fonts screen as the text panel opens it (request 1021), with the style and font tapped. */
	private static FontsActivity fonts(String style, String font) {
		Intent intent = new Intent().putExtra("callback", true).putExtra("type", "poster");
		FontsActivity fonts = Ui.open(FontsActivity.class, intent);
		tap(fonts, R.id.font_style_list, style);
		tap(fonts, R.id.font_list, font);
		return fonts;
	}

	/** The purchase screen, given its own copy of the intent as the system hands one over. */
	private static BuyFontActivity buy(Intent intent) {
		Parcel parcel = Parcel.obtain();
		// Writing and reading back through a parcel gives the purchase screen its own intent, so
		// the caller's intent can be reused for later purchase screens.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		BuyFontActivity buy = Ui.open(BuyFontActivity.class, Intent.CREATOR.createFromParcel(parcel));
		parcel.recycle();
		TextView balance = buy.findViewById(R.id.tv_pay_balance_text);
		// The currency sign shows once the balance has loaded.
		Ui.poll(() -> balance.getText().toString().contains("￥"));
		Ui.poll(() -> false, 200);
		return buy;
	}

	@Test
	public void aFontBoughtWithTheBalanceGoesBackToTheEditor() {
		// Balance 500; after the ￥3.0 font the server holds 500 − 300 = 200, so amounts are in
		// hundredths.
		String uid = Screens.user(500);
		FontsActivity fonts = fonts("手写", "站酷快乐体");
		Intent next = shadowOf(fonts).getNextStartedActivityForResult().intent;
		BuyFontActivity buy = buy(next);
		assertEquals("￥3.0", ((TextView) buy.findViewById(R.id.commit_price)).getText().toString());
		click(buy, R.id.commit);
		Ui.poll(buy::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		Font bought = shadowOf(buy).getResultIntent().getParcelableExtra("fontModel");
		assertTrue(bought.ownPersonal() && !bought.ownEnterprise());
		assertEquals(200, server.balance(uid));
		// Hands the purchase result back to the fonts screen, which then finishes with the bought
		// font.
		shadowOf(fonts).receiveResult(next, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
		assertTrue(fonts.isFinishing());
		assertEquals("站酷快乐体", ((Font) shadowOf(fonts).getResultIntent().getParcelableExtra("fontModel")).getName());
	}

	@Test
	public void unpaidChannelsLeaveTheFontUnownedAndOwnedOrFreeFontsComeBackAsTheServerSays() {
		String uid = Screens.user(0);
		Intent next = shadowOf(fonts("宋体", "方正宋刻")).getNextStartedActivityForResult().intent;
		BuyFontActivity buy = buy(next);
		for (int row : new int[]{R.id.ll_pay_ali, R.id.ll_pay_we_chat}) {
			int orders = server.orders(uid).size();
			click(buy, row);
			click(buy, R.id.commit);
			// Each commit must add an order and close its dialog before the next channel is tried.
			Ui.poll(() -> server.orders(uid).size() > orders && !Screens.dialogShown());
		}
		assertEquals("支付失败", Ui.toast());
		assertFalse(buy.isFinishing() || Screens.dialogShown());
		server.orders(uid).forEach(o -> assertEquals("unpaid", o.get("status").getAsString()));

		click(buy, R.id.ll_pay_member);
		click(buy, R.id.commit);
		// Without the font membership, member pay opens a web page instead of buying.
		assertEquals(CommonWebViewActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
		// With the membership set, a fresh purchase screen from the same intent returns the font
		// as rented.
		server.setMembership(uid, "enable_font", "1");
		BuyFontActivity member = buy(next);
		click(member, R.id.ll_pay_member);
		click(member, R.id.commit);
		Ui.poll(member::isFinishing);
		assertEquals(Font.OWN_RENT, ((Font) shadowOf(member).getResultIntent().getParcelableExtra("fontModel")).getOwn());

		// A free font is ordered and handed straight back.
		FontsActivity free = fonts("黑体", "思源圆体");
		Ui.poll(free::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(free).getResultCode());
		assertEquals("free", server.orders(uid).get(server.orders(uid).size() - 1).get("status").getAsString());
	}

	@Test
	public void code113MeansTheServerHoldsThatVeryLicence() {
		String uid = Screens.user(500);
		Intent personal = shadowOf(fonts("手写", "站酷快乐体")).getNextStartedActivityForResult().intent;
		BuyFontActivity first = buy(personal);
		click(first, R.id.commit);
		Ui.poll(first::isFinishing);

		BuyFontActivity again = buy(personal);
		click(again, R.id.ll_pay_ali);
		click(again, R.id.commit);
		// The second buy of the same personal licence finishes without a new order, as the count
		// of 1 shows.
		Ui.poll(again::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertEquals(1, server.orders(uid).size());

		BuyFontActivity enterprise = buy(personal);
		click(enterprise, R.id.enterprise_btn);
		click(enterprise, R.id.ll_pay_ali);
		click(enterprise, R.id.commit);
		// The enterprise licence is a new order of 30.00 that stays unpaid, leaving the screen
		// open and the balance at 200.
		Ui.poll(() -> server.orders(uid).size() == 2 && !Screens.dialogShown());
		assertFalse(enterprise.isFinishing());
		assertEquals("30.00 unpaid", server.orders(uid).get(1).get("amount").getAsString() + " " + server.orders(uid).get(1).get("status").getAsString());
		assertEquals(200, server.balance(uid));
	}
}
