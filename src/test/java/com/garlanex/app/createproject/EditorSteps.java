package com.garlanex.app.createproject;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.Ui;
import com.garlanex.app.homepage.TemplateDetailLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.startpage.MainActivity;
import com.garlanex.app.view.createproject.MakaLastPageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the H5 editor tests: opening the editor as the app does, tapping, reading what it shows and saves. */
final class EditorSteps {

	/** The controller of the editor last started, to pause it or hand it a new intent (singleTask). */
	static ActivityController<EditProjectActivity> controller;

	private EditorSteps() {
	}

	/** A tap on a view, then half a second of the main looper. */
	static void tap(View view) {
		Ui.click(view);
		Ui.idle(500);
	}

	/** Starts the app from its launcher, past the splash; returns the intent of the screen it goes on to. */
	static Intent launch() {
		Activity splash = Ui.open(MainActivity.class, new Intent());
		Ui.idle(4500);
		return shadowOf(splash).getNextStartedActivity();
	}

	/** The store's template with its page JSON, loaded by the loader the store's detail screen uses. */
	static TemplateModel template(String id) {
		final TemplateModel[] got = new TemplateModel[1];
		new TemplateDetailLoader(new TemplateDetailLoader.TemplateDataCallback() {
			public void getTemplateDataSuccess(TemplateModel model) {
				got[0] = model;
			}

			public void getTemplateDataError() {
			}
		}).loadDetail(id);
		Ui.waitFor(() -> got[0] != null);
		return got[0];
	}

	/** The editor opened on a store template, as the template screens open it. */
	static EditProjectActivity open(String templateId) {
		TemplateModel template = template(templateId);
		return start(host -> EditProjectActivity.open(host, template));
	}

	static EditProjectActivity start(Consumer<Activity> opener) {
		return start(opener, Ui.open(Activity.class, null));
	}

	/** Starts, as the editor, what the host starts when the opener runs, and waits for its pages. */
	static EditProjectActivity start(Consumer<Activity> opener, Activity host) {
		opener.accept(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertTrue(String.valueOf(intent), EditProjectActivity.class.getName().equals(intent.getComponent().getClassName()));
		controller = Ui.build(EditProjectActivity.class, intent);
		EditProjectActivity editor = controller.get();
		Ui.waitFor(() -> editor.pageSize() > 0);
		Ui.idle(500);
		return editor;
	}

	/** EditProjectActivity.Data, where the openers leave the template, project and page JSON for the editor. */
	static Class<?> editorData() {
		try {
			return Class.forName(EditProjectActivity.class.getName() + "$Data");
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the running editor (singleTask) an intent another screen started, as the system would. */
	static void deliver(Intent intent) {
		assertTrue(String.valueOf(intent), EditProjectActivity.class.getName().equals(intent.getComponent().getClassName()));
		controller.pause().newIntent(intent).resume();
		Ui.idle(1000);
	}

	/** The project's last page (add page, add form, buy), swiped to. */
	static MakaLastPageView lastPage(EditProjectActivity editor) {
		editor.getViewPager().setCurrentItem(editor.pageSize());
		Ui.idle(500);
		return Ui.findAll(editor.getWindow().getDecorView(), MakaLastPageView.class).get(0);
	}

	/** The project JSON the editor would save. */
	static JSONObject saved(EditProjectActivity editor) {
		try {
			return new JSONObject(editor.getMakaEditAndProjectPresenter().getPageInfo());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The first text of every page, in the order the editor would save them. */
	static List<String> pageTitles(EditProjectActivity editor) {
		List<String> titles = new ArrayList<>();
		try {
			JSONArray pages = saved(editor).getJSONArray("json");
			for (int i = 0; i < pages.length(); i++) {
				String con = pages.getJSONObject(i).getJSONArray("content").getJSONObject(0).getString("con");
				titles.add(Html.fromHtml(con).toString().trim());
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return titles;
	}

	/** The text a view shows in its first TextView. */
	static String text(View view) {
		return Ui.findAll(view, TextView.class).get(0).getText().toString();
	}
}
