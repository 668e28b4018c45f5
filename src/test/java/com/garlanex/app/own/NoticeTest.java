package com.garlanex.app.own;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.model.login.UserDetailModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.ui.own.SettingNoticeActivity;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class NoticeTest {

	/** A tap on the switch: finger down and up at its centre, once its thumb has come to rest. */
	private static Switch tap(SettingNoticeActivity screen) {
		Ui.idle(500);
		Switch open = screen.findViewById(R.id.open_notice);
		// Both events share one down time, with the up 10 ms after it, and use view-local centre
		// coordinates, so the switch sees a single short tap in place.
		long now = SystemClock.uptimeMillis();
		float x = open.getWidth() / 2f, y = open.getHeight() / 2f;
		open.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		open.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		return open;
	}

	/** Waits until the app holds this setting, as the server answered it. */
	private static void saved(String uid, String open, String type) {
		Ui.waitFor(() -> open.equals(Own.held(uid, "notice")) && type.equals(Own.held(uid, "type")));
		// The detail object is read once, so the next wait passes only if the session changes that
		// same object's fields.
		UserDetailModel local = UserSession.getInstance().getUserDetail();
		Ui.waitFor(() -> open.equals(local.getmNoticeOpen()) && type.equals(local.getmType()));
	}

	private static boolean checked(SettingNoticeActivity screen, int id) {
		return ((Checkable) screen.findViewById(id)).isChecked();
	}

	@Test
	public void noticesSwitchedOffStayOffOnReopening() {
		String uid = Own.signIn();
		SettingNoticeActivity screen = Own.open(SettingNoticeActivity.class, new Intent());
		// A new user starts with notices on and the merged mode chosen.
		assertTrue(((Switch) screen.findViewById(R.id.open_notice)).isChecked());
		assertTrue(checked(screen, R.id.merge_rb));
		assertFalse(tap(screen).isChecked());
		saved(uid, "close", "0");
		assertEquals(View.GONE, screen.findViewById(R.id.merge_push).getVisibility());

		SettingNoticeActivity again = Own.open(SettingNoticeActivity.class, new Intent());
		// A new screen reads the saved state rather than the earlier screen's.
		assertFalse(((Switch) again.findViewById(R.id.open_notice)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.realtime_push).getVisibility());

		// switched on again, and the screen left before the answer
		ActivityController<SettingNoticeActivity> left = Ui.build(SettingNoticeActivity.class, new Intent());
		assertTrue(tap(left.get()).isChecked());
		left.pause().stop().destroy();
		saved(uid, "open", "0");
	}

	@Test
	public void aModeTurnsNoticesOnAndSwitchingOnAsksForMerged() {
		String uid = Own.signIn();
		SettingNoticeActivity screen = Own.open(SettingNoticeActivity.class, new Intent());
		Ui.click(screen, R.id.realtime_rb);
		saved(uid, "open", "1");
		assertTrue(checked(screen, R.id.realtime_rb) && !checked(screen, R.id.merge_rb));
		tap(screen);
		// Switching off sends type 0 as well, so turning on again below asks for merged, not the
		// realtime mode chosen before.
		saved(uid, "close", "0");
		assertTrue(tap(screen).isChecked());
		saved(uid, "open", "0");
		assertTrue(checked(screen, R.id.merge_rb) && !checked(screen, R.id.realtime_rb));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.realtime_push).getVisibility());
	}
}
