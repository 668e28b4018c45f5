package com.garlanex.app.createproject;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.postereditor.mission.MyProjectDataMission;
import com.garlanex.app.preference.AppStateManager;
import com.garlanex.app.ui.homepage.HomeActivity;
import com.garlanex.app.ui.homepage.WebViewMyProjectActivity;
import com.garlanex.app.util.view.ShareDialog;
import com.rey.material.widget.Switch;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the project's share dialog saves its title and description, picks labels, copies the link and shares. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class ShareDialogTest {

	@Test
	public void titleAndDescriptionAreSavedAndTooLongADescriptionIsStopped() {
		String uid = CutImageTest.newUser();
		String id = ServedApplication.server().addEvent(uid, "title", "My party", "json_url", "t101.json", "template_id", "t101");
		ShareDialog share = open(uid, id);
		((EditText) share.findViewById(R.id.name)).setText("Summer Party");
		((EditText) share.findViewById(R.id.description)).setText(new String(new char[141]).replace('\0', 'x'));
		EditorSteps.tap(share.findViewById(R.id.barView).findViewById(R.id.right));
		assertEquals(share.getContext().getString(R.string.maka_you_input_max_140), Ui.toast());
		assertTrue(share.isShowing());
		assertEquals("My party", ServedApplication.server().event(id).get("title").getAsString());

		((EditText) share.findViewById(R.id.description)).setText("Come and join us");
		((Switch) share.findViewById(R.id.switch_open)).setChecked(true); // open to the public
		EditorSteps.tap(share.findViewById(R.id.barView).findViewById(R.id.right));
		Ui.waitFor(() -> share.getContext().getString(R.string.maka_save_success).equals(Ui.toast()));
		assertEquals("Summer Party", ServedApplication.server().event(id).get("title").getAsString());
		assertEquals("Come and join us", ServedApplication.server().event(id).get("content").getAsString());
		assertEquals("1", ServedApplication.server().event(id).get("promote").getAsString());
		Intent home = shadowOf(host).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void labelsLinkAndShareThroughWeChat() {
		String uid = CutImageTest.newUser();
		String id = ServedApplication.server().addEvent(uid, "title", "My party", "content", "Come", "json_url", "t101.json");
		ShareDialog share = open(uid, id);
		for (int i = 0; i < 2; i++) { // the industry list keeps all its labels however often it opens
			EditorSteps.tap(share.findViewById(R.id.industry));
			Ui.waitFor(() -> Ui.inDialog(R.id.list_classify0) != null);
			ViewGroup left = (ViewGroup) Ui.inDialog(R.id.list_classify0);
			ViewGroup right = (ViewGroup) Ui.inDialog(R.id.list_classify1);
			assertEquals(5, left.getChildCount() + right.getChildCount());
			EditorSteps.tap(right.getChildAt(right.getChildCount() - 1)); // 教育
		}
		assertEquals("教育", EditorSteps.text(share.findViewById(R.id.industry)));

		String viewer = ServedApplication.server().baseUrl() + "k/" + id;
		EditorSteps.tap(share.findViewById(R.id.copyLink));
		ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(viewer, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = SHARE_MEDIA.WEIXIN.getPackageName();
		shadowOf(host.getPackageManager()).installPackage(weChat);
		EditorSteps.tap(share.findViewById(R.id.weiChatFriend));
		Ui.waitFor(() -> "15".equals(ServedApplication.server().event(id).get("industry_id").getAsString()));
		Ui.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent sent = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(weChat.packageName, sent.getPackage());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(viewer));
		assertNotNull(Ui.inDialog(R.id.message)); // the share's result: "分享成功"
	}

	private WebViewMyProjectActivity host;

	/** The share dialog of the project, opened in edit mode on the project's preview screen. */
	private ShareDialog open(String uid, String id) {
		MyProjectModel[] project = new MyProjectModel[1];
		new MyProjectDataMission(uid, id).load(new DataLoader.LoadCallback<MyProjectModel>() {
			public void onLoadSuccess(MyProjectModel data) {
				project[0] = data;
			}

			public void onLoadError(int code, String message) {
			}
		});
		Ui.waitFor(() -> project[0] != null);
		Activity starter = Ui.open(Activity.class, null);
		WebViewMyProjectActivity.open(starter, project[0]);
		host = Ui.open(WebViewMyProjectActivity.class, shadowOf(starter).getNextStartedActivity());
		new AppStateManager(host).markNewGuideSeen(); // a user past the first-run guide
		ShareDialog share = new ShareDialog(host, true);
		share.setShareMyProjectInfo(project[0]);
		share.show();
		Ui.idle(500);
		shadowOf(host).clearNextStartedActivities(); // the dialog's permission request
		return share;
	}
}
