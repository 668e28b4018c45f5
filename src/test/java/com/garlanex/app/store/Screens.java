package com.garlanex.app.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.server.StandInServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

/** Opens screens the way the app does and waits for the stand-in server's answers. */
final class Screens {

	private Screens() {
	}

	/** The screen the app started last (dropping earlier ones), opened. */
	static Activity openNext() {
		Intent intent = next();
		return intent == null ? null : Ui.open(intent);
	}

	/** The intent of the screen the app started last, dropping earlier ones; null if none. */
	static Intent next() {
		Intent last = null;
		for (Intent i; (i = Ui.nextStarted()) != null; ) {
			last = i.getComponent() != null ? i : last;
		}
		return last;
	}

	/** The texts of the visible views with some text, each followed by "|". */
	static String texts(Activity activity) {
		return Ui.texts(activity.getWindow().getDecorView(), false);
	}

	/** The view showing this text, scrolling the lists on screen until one shows it; or null. */
	static View find(Activity activity, String text) {
		View root = activity.getWindow().getDecorView();
		View view = Ui.withText(root, text);
		List<ViewGroup> lists = new ArrayList<>();
		lists(root, lists);
		for (ViewGroup list : lists) {
			int count = list instanceof AbsListView ? ((AbsListView) list).getCount() : ((RecyclerView) list).getAdapter().getItemCount();
			for (int p = 0; view == null && p < count; p++) {
				if (list instanceof AbsListView) {
					((AbsListView) list).setSelection(p);
				} else {
					((RecyclerView) list).scrollToPosition(p);
				}
				Ui.idle();
				view = Ui.withText(root, text);
			}
		}
		return view;
	}

	private static void lists(View view, List<ViewGroup> into) {
		if (view instanceof AbsListView || view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
			into.add((ViewGroup) view);
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/** Clicks the view showing this text: its nearest clickable parent, or its item in a list. */
	static void click(Activity activity, String text) {
		View view = find(activity, text);
		if (view == null) {
			throw new AssertionError("no view shows " + text + " in " + texts(activity));
		}
		View item = view;
		while (!item.isClickable() && item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		if (item.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) item.getParent();
			int position = list.getPositionForView(item);
			list.performItemClick(item, position, list.getItemIdAtPosition(position));
		} else {
			item.performClick();
		}
		Ui.idle();
	}

	/** The user buys a template as a client would: an order paid from a balance the test sets. */
	static void buy(String uid, String templateId) throws Exception {
		StandInServer server = ServedApplication.server();
		server.setBalance(uid, 100000);
		String order = call("POST", "api/v1/users/" + uid + "/order_templates/" + templateId, uid, "pay_channel", "balance").get("id").getAsString();
		call("GET", "api/v1/users/" + uid + "/pays/" + order + "/balance", uid);
	}

	/** Calls the stand-in server as the signed-in user would, with form fields (name, value...); returns the answer's data. */
	static JsonObject call(String method, String path, String uid, String... form) throws Exception {
		FormBody.Builder fields = new FormBody.Builder();
		for (int i = 0; i < form.length; i += 2) {
			fields.add(form[i], form[i + 1]);
		}
		Request request = new Request.Builder().url(ServedApplication.server().baseUrl() + path)
				.header("uid", uid).header("token", ServedApplication.server().token(uid))
				.method(method, method.equals("GET") ? null : fields.build()).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
			if (body.get("code").getAsInt() != 200) {
				throw new AssertionError(path + ": " + body);
			}
			return body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body;
		}
	}
}
