/*
 * Tests of the editor's page list. Pages are added from DesignNormalActivity's templates and as a
 * form page from AddPageActivity, with each screen's result passed back through
 * EditorSteps.deliver. Pages are then reordered by a simulated drag in the horizontal list and
 * deleted after a dialog confirm. A second test checks that the only page is never deleted. Page
 * order is always read through EditorSteps.pageTitles, the first text of each saved page.
 */
package com.garlanex.app.createproject;

import android.content.ClipDescription;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.createproject.AddPageActivity;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.DesignNormalActivity;
import com.garlanex.app.util.view.DragHorizontalListView;
import com.garlanex.app.util.view.MakaGridView;
import com.garlanex.app.view.createproject.makaview.MakaFormView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: pages are added from the page templates and as a form page, reordered by dragging and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class EditPagesTest {

	@Test
	public void pagesAddedReorderedAndDeleted() {
		EditProjectActivity editor = EditorSteps.open("t101");
		// t101 holds two pages, so the picked template page becomes the third.
		EditorSteps.tap(EditorSteps.lastPage(editor).findViewById(R.id.last_page_add_page));
		DesignNormalActivity templates = Ui.open(DesignNormalActivity.class, shadowOf(editor).getNextStartedActivity());
		// The first grid must exist and show more than one item before picking, since the grid
		// fills as results arrive.
		Ui.waitFor(() -> Ui.findAll(templates.getWindow().getDecorView(), MakaGridView.class).size() > 0
				&& Ui.findAll(templates.getWindow().getDecorView(), MakaGridView.class).get(0).getCount() > 1);
		MakaGridView pages = Ui.findAll(templates.getWindow().getDecorView(), MakaGridView.class).get(0);
		Ui.waitFor(() -> templates.getString(R.string.maka_to_bottom).equals(Ui.toast())); // the next page was asked for
		// Picking item 0 appends a page whose title is Spring Party at the end.
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		EditorSteps.deliver(shadowOf(templates).getNextStartedActivity());
		assertEquals(Arrays.asList("Spring Party", "地点：城市花园", "Spring Party"), EditorSteps.pageTitles(editor));

		EditorSteps.tap(EditorSteps.lastPage(editor).findViewById(R.id.last_page_add_table));
		AddPageActivity forms = Ui.open(AddPageActivity.class, shadowOf(editor).getNextStartedActivity());
		GridView grid = forms.findViewById(R.id.gridview);
		Ui.waitFor(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		EditorSteps.deliver(shadowOf(forms).getNextStartedActivity());
		assertEquals(Arrays.asList("Spring Party", "地点：城市花园", "Spring Party", "报名表"), EditorSteps.pageTitles(editor));
		assertEquals(1, Ui.findAll(editor.getWindow().getDecorView(), MakaFormView.class).size());
		// The form choices came from the server's formats endpoint.
		assertTrue(ServedApplication.server().requests().contains("GET api/v1/formats"));

		EditorSteps.tap(editor.findViewById(R.id.edit_page_parent));
		DragHorizontalListView list = editor.findViewById(R.id.horizontalListView);
		// Page 0 is dragged over index 1 and dropped on index 2. Both Spring Party pages have the
		// same title, so landing at 1 or 2 gives the same list. The assertion only fixes that
		// 地点：城市花园 now comes first.
		drag(list, 0, 2);
		assertEquals(Arrays.asList("地点：城市花园", "Spring Party", "Spring Party", "报名表"), EditorSteps.pageTitles(editor));

		EditorSteps.tap(list.getChildAt(2).findViewById(R.id.delete));
		// In this delete dialog the left button confirms.
		EditorSteps.tap(Ui.inDialog(R.id.leftButton));
		assertEquals(Arrays.asList("地点：城市花园", "Spring Party", "报名表"), EditorSteps.pageTitles(editor));
		// The page counter shows 3, matching the titles left.
		assertEquals("3", ((android.widget.TextView) editor.findViewById(R.id.textViewNum)).getText().toString());
	}

	@Test
	public void lastRemainingPageIsNotDeleted() {
		// Opens the editor from raw JSON with a single page instead of from a store template.
		EditProjectActivity editor = EditorSteps.start(host -> EditProjectActivity.open(host, "@f1",
				"{\"json\":[{\"content\":[{\"type\":\"text\",\"con\":\"标题\"}]}]}", ""));
		EditorSteps.tap(editor.findViewById(R.id.edit_page_parent));
		DragHorizontalListView list = editor.findViewById(R.id.horizontalListView);
		EditorSteps.tap(list.getChildAt(0).findViewById(R.id.delete));
		assertEquals(editor.getString(R.string.maka_project_less_one_page), Ui.toast());
		// After the refusal toast the editor still has one page.
		assertEquals(1, editor.pageSize());
	}

	/** A long press on one page of the list, then a drag over the next ones to another place and a drop. */
	private static void drag(DragHorizontalListView list, int from, int to) {
		// The long-press listener is called directly, then a started event, events over each
		// following child, a drop and an ended event follow.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(from), from, from);
		ClipDescription text = new ClipDescription("page", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
		list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(text).build());
		for (int i = from + 1; i <= to; i++) {
			View over = list.getChildAt(i);
			// From 0 to 2: i=1 sends a location over child 1's centre and i=2 a drop over child
			// 2's centre, with y at half the child's height.
			list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(i < to ? DragEvent.ACTION_DRAG_LOCATION : DragEvent.ACTION_DROP)
					.setClipDescription(text).setX(over.getLeft() + over.getWidth() / 2f).setY(over.getHeight() / 2f).build());
		}
		list.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setClipDescription(text).build());
		// Half a second lets the list apply the new order before the titles are read.
		Ui.idle(500);
	}
}
