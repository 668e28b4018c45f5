/*
 * Opens the about screen and checks three of its actions. It shows the package version with a "V "
 * prefix. The agreement link starts the web view with a title and url. The copy button puts the
 * WeChat id string on the clipboard and shows a success toast.
 */
package com.garlanex.app.own;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garlanex.app.R;
import com.garlanex.app.ServedApplication;
import com.garlanex.app.Ui;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.ui.own.SettingAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ServedApplication.class)
public class AboutTest {

	@Test
	public void showsTheVersionOpensTheAgreementAndCopiesTheWeChatId() throws PackageManager.NameNotFoundException {
		SettingAboutActivity about = Own.open(SettingAboutActivity.class, new Intent());
		// The expected version is read from the package manager, so the check follows whatever
		// version the build sets.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("V " + version, Own.text(about, R.id.version));

		Ui.click(about, R.id.protocol);
		// The started web view intent is read back, and its extras carry the page title and
		// address.
		Intent page = Ui.nextStarted(WebViewActivity.class);
		assertEquals(about.getString(R.string.maka_about_user_protocol), page.getStringExtra("title"));
		assertEquals("http://www.app-vendor.example/home/UserAgreement.html", page.getStringExtra("url"));

		Ui.click(about, R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first clip item is compared with the WeChat id resource.
		assertEquals(about.getString(R.string.maka_weixin), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(about.getString(R.string.maka_copy_success), Ui.toast());
	}
}
