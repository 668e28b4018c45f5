package com.garlanex.app.works;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.TestUsers;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.homepage.ProjectReportActivity;
import com.garlanex.app.ui.homepage.form.FormDetailedListActivity;
import com.garlanex.app.ui.homepage.form.SeeSignUpActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class SignUpTest {

	/** The first column of the entry rows the list shows. */
	private static List<String> names(ListView list) {
		// ListView only makes child rows during layout, so it is measured and laid out at a fixed
		// 1080 by 4000 pixels first; without this getChildCount stays 0 and nothing is read.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView first = list.getChildAt(i).findViewById(R.id.item1_1);
			// Rows with no item1_1 view or with blank text are left out, so the result can be
			// shorter than the child count.
			String name = first == null ? "" : first.getText().toString();
			if (!name.isEmpty()) {
				names.add(name);
			}
		}
		return names;
	}

	@Test
	public void projectDataLeadsToTheEntriesWhichAreFoundAndStarred() {
		StandInServer server = ServedApplication.server();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		String uid = TestUsers.signIn();
		String id = server.addEvent(uid, "type", "maka", "title", "Workshop", "form_data", ProjectDataTest.FORM);
		String form = id + "-f1";
		server.addSignUp(form, "Alice", "13800000001");
		server.addSignUp(form, "Bob", "13800000002");

		ProjectReportActivity.open(Robolectric.setupActivity(Activity.class), "Workshop", id);
		ProjectReportActivity data = Works.startedActivity(ProjectReportActivity.class);
		data.findViewById(R.id.ll_project_sign_up).performClick();
		// The form screen is built but not kept: the next wait expects it to start the entry list
		// on its own, with no tap.
		Works.startedActivity(SeeSignUpActivity.class);
		Ui.waitFor(() -> app.peekNextStartedActivity() != null);
		FormDetailedListActivity entries = Works.startedActivity(FormDetailedListActivity.class);
		ListView list = entries.findViewById(R.id.forDetailListView);
		Ui.waitFor(() -> names(list).size() == 2);
		// Bob, added last, is expected first.
		assertEquals(Arrays.asList("Bob", "Alice"), names(list));
		assertEquals("2", ((TextView) entries.findViewById(R.id.totalNum)).getText().toString());

		EditText find = entries.findViewById(R.id.editFind);
		Ui.tap(find);
		find.setText("Bob");
		Ui.tap(entries.findViewById(R.id.serach));
		Ui.waitFor(() -> names(list).equals(Arrays.asList("Bob")));

		// Starring goes through the tag view inside a row; tagNum then counts the starred entries,
		// here 1.
		list.getChildAt(1).findViewById(R.id.tag).performClick();
		Ui.waitFor(() -> "1".equals(((TextView) entries.findViewById(R.id.tagNum)).getText().toString()));
		String served = ApiUrls.formDataUrl;
		// Pointing formDataUrl at a path under none/ makes the next star request fail; the static
		// is restored once the dialog closes, so later calls in this test reach the served path
		// again.
		ApiUrls.formDataUrl = served + "none/";
		list.getChildAt(1).findViewById(R.id.tag).performClick(); // refused: the spinner closes and the star stays
		// A progress dialog is open while that request runs.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		ApiUrls.formDataUrl = served;
		assertEquals("1", ((TextView) entries.findViewById(R.id.tagNum)).getText().toString());
		find.setText("");
		// Clearing the text alone brings both entries back, with no tap on search.
		Ui.waitFor(() -> names(list).size() == 2);
		entries.findViewById(R.id.tag).performClick();
		// The first tag view found from the activity root opens a popup; its haveTag choice keeps
		// only starred entries, which leaves Bob.
		app.getLatestPopupWindow().getContentView().findViewById(R.id.haveTag).performClick();
		Ui.waitFor(() -> names(list).equals(Arrays.asList("Bob")));
	}

	@Test
	public void withTwoFormsTheListIsShownAndAnEmptyFormCanBeHidden() {
		StandInServer server = ServedApplication.server();
		String uid = TestUsers.signIn();
		String id = server.addEvent(uid, "type", "maka", "title", "Two forms", "form_data",
				"[{\"formid\":\"f1\",\"title\":\"Lunch\",\"fields\":[{\"name\":\"a\"},{\"name\":\"b\"}]},"
						+ "{\"formid\":\"f2\",\"title\":\"Dinner\",\"fields\":[{\"name\":\"a\"},{\"name\":\"b\"}]}]");
		// Only Lunch gets a sign-up; Dinner stays empty.
		server.addSignUp(id + "-f1", "Ann", "1");
		ProjectReportActivity.open(Robolectric.setupActivity(Activity.class), "Two forms", id);
		Works.startedActivity(ProjectReportActivity.class).findViewById(R.id.ll_project_sign_up).performClick();
		SeeSignUpActivity forms = Works.startedActivity(SeeSignUpActivity.class);
		ListView list = forms.findViewById(R.id.seeSignUp);
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Called for its layout side effect, so the rows read below exist.
		names(list);
		View dinner = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			boolean isDinner = "Dinner".equals(((TextView) row.findViewById(R.id.formTitle)).getText().toString());
			dinner = isDinner ? row : dinner;
			// The delete button shows only on Dinner, the form with no sign-ups.
			assertEquals(isDinner ? View.VISIBLE : View.GONE, row.findViewById(R.id.deleteForm).getVisibility());
		}

		dinner.findViewById(R.id.deleteForm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
		Ui.waitFor(() -> list.getAdapter().getCount() == 1);
		// Hiding keeps the form on the server with display set to "false"; index 1 is Dinner, the
		// second form in the data.
		assertEquals("false", server.formsOf(id).get(1).get("display").getAsString());
	}
}
