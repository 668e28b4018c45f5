/*
 * Checks that the rx event bus delivers each posted object only to subscribers of its class. The
 * immediate scheduler makes delivery happen inside post. The Integer subscriber made on
 * getInstance receives the 7 posted on getDefault, so both calls reach the same bus.
 */
package com.garlanex.app.util;

import android.app.Application;

import com.garlanex.app.util.rx.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

	@Test
	public void postReachesOnlySubscribersOfItsClassUntilUnsubscribed() {
		List<String> strings = new ArrayList<>();
		List<Integer> numbers = new ArrayList<>();
		Subscription s = EventBus.getDefault().subscribe(String.class, strings::add, Schedulers.immediate());
		Subscription n = EventBus.getInstance().subscribe(Integer.class, numbers::add, Schedulers.immediate());
		EventBus.getDefault().post("logout");
		EventBus.getDefault().post(7);
		// After the unsubscribe, "after" must not reach the strings list, which holds only
		// "logout".
		s.unsubscribe();
		EventBus.getDefault().post("after");
		n.unsubscribe();
		assertEquals(List.of("logout"), strings);
		assertEquals(List.of(7), numbers);
	}
}
