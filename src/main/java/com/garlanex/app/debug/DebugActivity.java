/*
 * Offers a screen of test entry points, where each public method taking a View opens another
 * activity or dialog filled with fixed sample data. launch checks the session before opening the
 * screen. The dialog handlers share one pattern: they look up a fragment by its class name in the
 * support fragment manager, build a new one only when none is found, and show it under that same
 * tag. Activity results are passed on to the UMShareAPI share library.
 */
package com.garlanex.app.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.designer.ui.DesignerHomeV3Activity;
import com.garlanex.app.login.LoginActivity;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.postereditor.ui.activity.PhotoSelectActivity;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.postereditor.ui.fragment.TypefaceDownloadFragment;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.ui.activity.BuyTemplateActivity;
import com.garlanex.app.store.ui.activity.FontsActivity;
import com.garlanex.app.store.ui.activity.PosterShareActivity;
import com.garlanex.app.store.ui.activity.TemplateDetailActivity;
import com.garlanex.app.store.ui.fragment.CommonShareFragment;
import com.garlanex.app.store.ui.fragment.WorksDialogFragment;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.view.ServiceView;
import com.umeng.socialize.UMShareAPI;

import java.util.List;

public class DebugActivity extends MakaCommonActivity{

    /**
     * Created the first time a host change is requested, then kept for the rest of the activity's
     * life.
     */
    private ServiceView serviceView;


    /**
     * When there is no session, login is started but the method does not return, so the debug
     * screen is started right after and opens on top of it.
     */
    public static void launch(Activity activity) {
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(activity);
        }
        Intent intent = new Intent(activity, DebugActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
    }

    /**
     * Repeated taps show the same ServiceView instance rather than building a new one each time.
     */
    public void changeHost(View view) {
        if (serviceView == null) {
            serviceView = new ServiceView(this);
        }
        serviceView.show();
    }

    public void onPosterEditorClick(View view) {
        PosterEditorActivity.openDebugPoster(this);
    }

    public void onTypefaceDownloadClick(View view) {
        // Sample font catalogue held as fixed JSON text, an array of four font objects.
        String fontsStr = "[{\"enableLease\":\"1\",\"enterprisePrice\":\"0.00\",\"fileName\":\"http://font.demo.example/hanyi/%E5%88%9B%E6%84%8F/%E6%B1%89%E4%BB%AAPP%E4%BD%93/HYPPTiJ.ttf\",\"fontIdNo\":\"HYPPTiJ\",\"fontName\":\"汉仪PP体\",\"fontPreviewTextTtfUrl\":\"demo_font/1/ABCDEFGH/1500623570300-38h0dh.ttf\",\"id\":\"1\",\"personPrice\":\"0.00\",\"style\":\"创意\"},{\"enableLease\":\"0\",\"enterprisePrice\":\"0.00\",\"fileName\":\"http://font.demo.example/hanyi/%E5%88%9B%E6%84%8F/%E6%B1%89%E4%BB%AA%E4%B8%AB%E4%B8%AB%E4%BD%93/HYYaYaTiF.ttf\",\"fontIdNo\":\"HYYaYaTiF\",\"fontName\":\"汉仪丫丫体\",\"fontPreviewTextTtfUrl\":\"demo_font/1/ABCDEFGH/1500623571460-yesh7i.ttf\",\"id\":\"2\",\"personPrice\":\"0.00\",\"style\":\"繁体\"},{\"enableLease\":\"0\",\"enterprisePrice\":\"6.00\",\"fileName\":\"http://font.demo.example/hanyi/%E5%88%9B%E6%84%8F/%E6%B1%89%E4%BB%AA%E4%B8%AB%E4%B8%AB%E4%BD%93/HYYaYaTiJ.ttf\",\"fontIdNo\":\"HYYaYaTiJ\",\"fontName\":\"汉仪丫丫体\",\"fontPreviewTextTtfUrl\":\"demo_font/1/ABCDEFGH/1500623571676-lo5qlu.ttf\",\"id\":\"3\",\"personPrice\":\"3.00\",\"style\":\"创意\"},{\"enableLease\":\"0\",\"enterprisePrice\":\"6.00\",\"fileName\":\"http://font.demo.example/hanyi/%E5%88%9B%E6%84%8F/%E6%B1%89%E4%BB%AA%E4%B8%AD%E7%A7%80%E4%BD%93/HYZhongXiuTiJ.ttf\",\"fontIdNo\":\"HYZhongXiuTiJ\",\"fontName\":\"汉仪中秀体\",\"fontPreviewTextTtfUrl\":\"demo_font/1/ABCDEFGH/1500623571838-okwiun.ttf\",\"id\":\"4\",\"personPrice\":\"3.00\",\"style\":\"创意\"}]";

        // The anonymous TypeToken subclass carries the full List<Font> type to Gson, which a plain
        // List class could not do because generic types are erased at runtime.
        List<Font> fonts = GsonUtils.getGson().fromJson(fontsStr, new TypeToken<List<Font>>() {}.getType());

        // A fragment already registered under the class-name tag is reused, so the list parsed
        // above is only used when a new dialog has to be built.
        TypefaceDownloadFragment fragment = (TypefaceDownloadFragment) getSupportFragmentManager().findFragmentByTag(TypefaceDownloadFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = TypefaceDownloadFragment.newInstance(fonts);
        }
        fragment.show(getSupportFragmentManager(), TypefaceDownloadFragment.class.getSimpleName());
    }

    /**
     * 图片库
     */
    public void onImageLibraryClick(View view) {
        PhotoSelectActivity.start(this);
    }

    public void onPosterShareClick(View view) {
        // Builds an in-memory project from fixed values, so the share screen can be opened without
        // loading real data.
        MyProjectModel project = new MyProjectModel();
        project.setName("我的Demo作品");
        project.setDescription("Demo作品");
        project.setViewerUrl("http://demo.example");
        project.setThumb("http://img1.demo.example/6IAGSXT4R1S18SV2MP3O");
        project.setFirstImage("http://test.img1.demo.example/capture/T_FLDNZGYR_capture_0.jpg?lct=3_1442907247");
        project.setType("poster");
        PosterShareActivity.startWithPosition(this, project, false, 0);
    }

    public void onPosterWorksClick(View view) {
        MyProjectModel project = new MyProjectModel();
        project.setType("poster");
        project.setName("我的Demo作品");
        project.setDescription("Demo作品");
        project.setViewerUrl("http://demo.example");
        project.setThumb("http://img1.demo.example/6IAGSXT4R1S18SV2MP3O");
        project.setFirstImage("http://test.img1.demo.example/capture/T_FLDNZGYR_capture_0.jpg?lct=3_1442907247");
        project.setEnable_edit(0);
        // The same tag lookup as the font dialog, so only one works dialog is created per fragment
        // manager state.
        WorksDialogFragment fragment = (WorksDialogFragment) getSupportFragmentManager().findFragmentByTag(WorksDialogFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = WorksDialogFragment.newInstance("all", project.getType(), 0, project);
        }
        fragment.show(getSupportFragmentManager(), WorksDialogFragment.class.getSimpleName());
    }

    public void onLoginClick(View view) {
        LoginActivity.start(this);
    }

    public void onFontClick(View view) {
        FontsActivity.start(this, 0, "poster");
    }

    public void templateOnClick(View view) {
        TemplateDetailActivity.start(this , "T_UN5ND2P8", null , "");
    }

    public void designHomeOnClick(View view) {
        DesignerHomeV3Activity.start(this, "1092434");
    }

    public void buytemplate(View view) {
        BuyTemplateActivity.start(this, "T_UN5ND2P8", "poster", "0");
    }

    public void onWebViewClick(View view) {
        WebViewActivity.open(this, "http://www.shixiseng.com/tc/hasTaste/real", "");
    }

    public void onShareClick(View view) {
        // Reuses a share dialog that is already registered under its tag; the last argument lists
        // the share channels as one comma-separated string.
        CommonShareFragment fragment = (CommonShareFragment) getSupportFragmentManager().findFragmentByTag(CommonShareFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = CommonShareFragment.newInstance("http://demo.example/", "http://img1.demo.example/6IAGSXT4R1S18SV2MP3O", "分享标题", "分享内容", "weixin,weixin_circle,qq");
        }
        fragment.show(getSupportFragmentManager(), CommonShareFragment.class.getSimpleName());
        if (!"weixin,weixin_circle,qq".contains(",")) {
            fragment.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the share library, so callbacks from share flows started on
        // this screen reach it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
