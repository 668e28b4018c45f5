/*
 * Routes a push or banner payload to a screen. Handle parses the JSON string and reads its integer
 * "type". For most PushType codes it has Gson deserialize the whole string into a PushBaseModel
 * whose data class matches that code, and a private handler copies the data fields into the model
 * or arguments a screen opener expects. MODE says whether the caller is a push (0) or a banner (1)
 * and becomes a boolean flag for most openers. Handle catches failures at every step, so callers
 * never see an exception.
 */
package com.garlanex.app.model.push;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlanex.app.designer.ui.DesignerListActivity;
import com.garlanex.app.model.homepage.LabelModel;
import com.garlanex.app.model.homepage.ProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.ui.activity.CommonWebViewActivity;
import com.garlanex.app.ui.homepage.ProjectReportActivity;
import com.garlanex.app.ui.homepage.TopicProjectActivity;
import com.garlanex.app.ui.homepage.WebViewActivity;
import com.garlanex.app.ui.homepage.store.StoreClassifyActivity;
import com.garlanex.app.util.StatUtil;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class HandlePushUtil {
    private static final String TAG = "HandlePushUtil";
    public static final int MODE_PUSH = 0;
    public static final int MODE_BANNER = 1;

    /**
     * One Gson instance is shared by all calls rather than built per payload; it keeps no
     * per-message state.
     */
    private static final Gson GSON = new Gson();

    /**
     * optInt returns 0 when "type" is missing or not a number, and 0 is TOPIC_PROJECT, so such a
     * payload is treated as a single project. A code outside 0 to 7 matches no case and opens
     * nothing.
     */
    public static void Handle(final String info, Context context, int MODE) {
        try {
            JSONObject object = new JSONObject(info);
            int type = object.optInt("type");
            switch (type) {
                case PushType.TOPIC_PROJECT: {
                    // The anonymous TypeToken subclass keeps the generic argument at runtime, so
                    // Gson builds mData as a PushProject instead of a generic map. Each case below
                    // repeats this with its own data class.
                    Type containerType = new TypeToken<PushBaseModel<PushProject>>() {
                    }.getType();
                    PushBaseModel<PushProject> pushBaseModel = GSON.fromJson(info, containerType);
                    handleProject(context, pushBaseModel, MODE);
                    break;
                }
                case PushType.TOPIC_PROJECT_LIST: {
                    Type containerType = new TypeToken<PushBaseModel<PushTopicProjectList>>() {
                    }.getType();
                    PushBaseModel<PushTopicProjectList> pushBaseModel = GSON.fromJson(info, containerType);
                    handleProjectList(context, pushBaseModel, MODE);
                    break;
                }
                case PushType.MESSAGE: {
                    Type containerType = new TypeToken<PushBaseModel<PushSysMessage>>() {
                    }.getType();
                    PushBaseModel<PushSysMessage> pushBaseModel = GSON.fromJson(info, containerType);
                    handleSysMessage(context, pushBaseModel, MODE);
                    break;
                }
                case PushType.TOPIC_TEMPLATE: {
                    Type containerType = new TypeToken<PushBaseModel<PushTemplate>>() {
                    }.getType();
                    PushBaseModel<PushTemplate> pushBaseModel = GSON.fromJson(info, containerType);
                    handleTemplate(context, pushBaseModel, MODE);
                    break;
                }
                case PushType.TOPIC_TEMPLATE_LIST: {
                    Type containerType = new TypeToken<PushBaseModel<PushTopicTemplateList>>() {
                    }.getType();
                    PushBaseModel<PushTopicTemplateList> pushBaseModel = GSON.fromJson(info, containerType);
                    handleTemplateList(context, pushBaseModel, MODE);
                    break;
                }
                case PushType.FORM: {
                    Type containerType = new TypeToken<PushBaseModel<PushFormData>>() {
                    }.getType();
                    PushBaseModel<PushFormData> pushBaseModel = GSON.fromJson(info, containerType);
                    handlePushForm(context, pushBaseModel, MODE);
                    break;
                }
                case PushType.DESIGNER: {
                    // If "data" is absent, optJSONObject returns null and the next line throws;
                    // the catch swallows it, so neither a screen nor the click stat follows.
                    JSONObject jsonObject = object.optJSONObject("data");
                    // A missing id or title becomes an empty string, and the last flag is true
                    // only for banners.
                    DesignerListActivity.start(context, jsonObject.optString("id", ""), jsonObject.optString("title"), MODE == MODE_BANNER);
                    break;
                }
                case PushType.FORM_V2: {
                    // Unlike FORM, this case reads title and event_id from the raw JSON,
                    // defaulting each to an empty string.
                    JSONObject jsonObject = object.optJSONObject("data");
                    String eventId = jsonObject.optString("event_id", "");
                    ProjectReportActivity.open(context, jsonObject.optString("title", ""), eventId);
                    break;
                }
            }
            // Recorded after any type, including codes with no case, but skipped when an earlier
            // step threw.
            StatUtil.recordClick("Page_FromBanner");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null data object makes getTopicId throw, and Handle's catch absorbs it.
     */
    private static void handleTemplateList(Context context, PushBaseModel<PushTopicTemplateList> model, int MODE) {
        PushTopicTemplateList list = model.getData();
        LabelModel labelModel = new LabelModel();
        labelModel.setId(list.getTopicId());
        labelModel.setName(list.getTitle());

        StoreClassifyActivity.open(context, labelModel, MODE == MODE_BANNER);
    }

    private static void handleTemplate(Context context, PushBaseModel<PushTemplate> model, int MODE) {
        TemplateModel templateModel = new TemplateModel();
        templateModel.setId(model.getData().getmTemplateId());
        templateModel.setNickName(model.getData().getmTitle());
        // Passes the fixed argument 6 along with the template and the banner flag.
        WebViewActivity.open(context, templateModel, 6, MODE == MODE_BANNER);
    }

    private static void handleProjectList(Context context, PushBaseModel<PushTopicProjectList> model, int MODE) {
        // Here the flag is true for push mode, whereas the other handlers pass true for banner
        // mode.
        TopicProjectActivity.open(context, model.getData().getmUrl(), model.getData().getmTitle(), MODE == MODE_PUSH);
    }

    /**
     * Copies id, title, description, QR code image and thumbnail into a new ProjectModel for the
     * project web view.
     */
    private static void handleProject(Context context, PushBaseModel<PushProject> model, int MODE) {
        ProjectModel projectModel = new ProjectModel();
        projectModel.setId(model.getData().getmId());
        projectModel.setTitle(model.getData().getmTitle());
        projectModel.setDescribe(model.getData().getmDescription());
        projectModel.setQRcodeImg(model.getData().getmQRcodeImg());
        projectModel.setImageUrl(model.getData().getmThumb());
        WebViewActivity.open(context, projectModel, MODE == MODE_BANNER);
    }

    private static void handleSysMessage(final Context context, final PushBaseModel<PushSysMessage> model, final int MODE) {
        // Opens a generic web page from the message URL and title.
        CommonWebViewActivity.start(context, model.getData().getmUrl(), model.getData().getmTitle());
    }

    private static void handlePushForm(Context context, PushBaseModel<PushFormData> model, int MODE) {
        PushFormData formData = model.getData();
        // Only title and event id reach the report screen, the same two values the FORM_V2 case
        // reads directly.
        ProjectReportActivity.open(context, formData.getTitle(), formData.getEventId());
    }
}
