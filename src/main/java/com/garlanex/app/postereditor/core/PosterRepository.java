/*
 * Talks to the event API and the local LiteOrm table to create, fetch, update and delete a
 * poster's server-side event, and runs the save flow. SaveTask.execute fetches the event or
 * creates one, raises its version, stores the poster locally, then uploads the data JSON, share
 * image and cover to OSS and finally PUTs the new URLs and version. The editing-id helpers keep
 * the local id of the poster being edited in preferences.
 */
package com.garlanex.app.postereditor.core;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.platform.oss.OssUploadService;
import com.garlanex.app.common.platform.oss.UploadParam;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.model.PosterModel;
import com.garlanex.app.postereditor.resource.PosterResources;
import com.garlanex.app.postereditor.utils.FileUtils;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.system.PreferenceHelper;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PosterRepository {

    public static final String EVENT_PATH = "api/v1/users/%s/events/%s";
    public static final String EVENTS_PATH = "api/v1/users/%s/events";

    /**
     * Created eagerly; the class has no instance fields, so the instance mainly serves as the
     * outer object each SaveTask needs.
     */
    private static PosterRepository instance = new PosterRepository();

    public static PosterRepository getInstance() {
        return instance;
    }

    /**
     * Reuses the local row whose event_id matches the project, or a fresh model, copies the server
     * fields onto it and writes the project's page data into the poster's data file. Any exception
     * while writing yields null; the model is not saved to the database here.
     */
    @Nullable
    public static PosterModel toPosterModel(MyProjectModel project) {
        ArrayList<PosterModel> list = DatabaseHolder.getDatabase().query(
                new QueryBuilder<PosterModel>(PosterModel.class)
                        .where("event_id=?", project.getId()));
        PosterModel posterModel;
        if (list != null && list.size() > 0) {
            // When several rows share the event id, only the first is used.
            posterModel = list.get(0);
        } else {
            posterModel = new PosterModel();
        }
        posterModel.setEventId(project.getId());
        posterModel.setUid(project.getUid());
        posterModel.setTemplateId(project.getTemplateId());
        posterModel.setJsonUrl(project.getJsonUrl());
        posterModel.setVersion(project.getVersion());
        posterModel.setPageHeight(project.getPageHeight());
        posterModel.setPageWidth(project.getPageWidth());
        posterModel.setTitle(project.getName());
        posterModel.setType(project.getType());
        posterModel.setContent(project.getDescription());
        posterModel.setImageUrl(project.getThumb());
        posterModel.setShareUrl(project.getViewerUrl());
        posterModel.setUpdateTime(project.getUpdateTime());
        posterModel.setEnableLease(project.getEnableLease());
        try {
            PosterResources resources = new PosterResources(AppContext.getContext(), posterModel);
            resources.saveDataJson(project.getPdata());
        } catch (Exception e) {
            posterModel = null;
        }
        return posterModel;
    }

    /**
     * Builds an unsaved poster; with a template it copies title, id, data URL, price, purchase and
     * lease flags and fixes the page at 720 by 1280, without one only uid and type are set. The
     * event id stays empty, so createOrFetchEvent will create a new event for it.
     */
    public PosterModel createPoster(String uid, String platform, TemplateModel tplModel) {
        PosterModel poster = new PosterModel();
        poster.setUid(uid);
        poster.setType(platform);
        if (tplModel != null) {
            poster.setTitle(tplModel.getTitle());
            poster.setTemplateId(tplModel.getId());
            poster.setJsonUrl(tplModel.getJsonUrl());
            poster.setPrice(tplModel.getPrice());
            poster.setBought(tplModel.ismIsBuy());
            poster.setPageWidth(720);
            poster.setPageHeight(1280);
            poster.setEnableLease(tplModel.getEnableLease());
        }
        return poster;
    }

    /**
     * The uid goes into the URL, so it is removed from the caller's map before the form is sent.
     * Code 200 is parsed whole by Gson; any other code gives a model with only that code and the
     * message field. Network and JSON errors propagate.
     */
    private BaseDataModel<MyProjectModel> postEvent(String uid, Map<String, String> params) throws Exception {
        params.remove(KEY_UID);
        String json = OkHttpUtil.getInstance().requestWithMethodSigned(
                buildEventUrl(null, uid), "POST", params).execute().body().string();
        Type typeToken = new TypeToken<BaseDataModel<MyProjectModel>>() {
        }.getType();
        BaseDataModel<MyProjectModel> projectModel;
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        if (code == 200) {
            projectModel = (BaseDataModel) GsonUtils.getGson().fromJson(json, typeToken);
        } else {
            projectModel = new BaseDataModel<>();
            projectModel.setmCode(code);
            projectModel.setmMessage(jsonObject.optString("message"));
        }
        return projectModel;
    }

    /**
     * Parses the GET body as is, so a server error code comes back inside the model rather than as
     * an exception.
     */
    public BaseDataModel<MyProjectModel> fetchEvent(String eventId, String uid) throws Exception {
        String json = OkHttpUtil.getInstance().requestWithMethodSigned(
                buildEventUrl(eventId, uid), "GET", null).execute().body().string();
        Type typeToken = new TypeToken<BaseDataModel<MyProjectModel>>() {
        }.getType();
        return GsonUtils.getGson().fromJson(json, typeToken);
    }

    /**
     * A poster with an event id is fetched; otherwise a new event is created with type, editor
     * version "3" and, when present, the template id. When data comes back, the poster's event id
     * and version are overwritten in memory only.
     */
    public BaseDataModel<MyProjectModel> createOrFetchEvent(PosterModel poster) throws Exception {
        BaseDataModel<MyProjectModel> res;
        if (!TextUtils.isEmpty(poster.getEventId())) {
            res = fetchEvent(poster.getEventId(), poster.getUid());
        } else {
            Map<String, String> params = new HashMap<>();
            params.put(KEY_TYPE, poster.getType());
            params.put(KEY_EDITOR_VERSION, "3");
            if (!TextUtils.isEmpty(poster.getTemplateId())) {
                params.put(KEY_TEMPLATE_ID, poster.getTemplateId());
            }
            res = postEvent(poster.getUid(), params);
        }
        MyProjectModel eventModel;
        if (res != null && (eventModel = res.getData()) != null) {
            poster.setEventId(eventModel.getId());
            poster.setVersion(eventModel.getVersion());
        }
        return res;
    }

    /**
     * PUTs the data URL, template id, version, page size and first image. The result always
     * carries the caller's project as data, with only code and message taken from the response, so
     * callers must check the code.
     */
    public BaseDataModel<MyProjectModel> updateEvent(MyProjectModel project) throws Exception {
        String eventId = project.getId();
        Map<String, String> params = new HashMap<>();
        params.put("json_url", project.getJsonUrl());
        String tplId = project.getTemplateId();
        if (!TextUtils.isEmpty(tplId)) {
            params.put(KEY_TEMPLATE_ID, tplId);
        }
        params.put("version", String.valueOf(project.getVersion()));
        params.put("page_height", String.valueOf(project.getPageHeight()));
        params.put("page_width", String.valueOf(project.getPageWidth()));
        params.put(KEY_FIRST_IMG, project.getFirstImage());
        String uid = project.getUid();
        String json = OkHttpUtil.getInstance().requestWithMethodSigned(
                buildEventUrl(eventId, uid), "PUT", params).execute().body().string();
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        BaseDataModel<MyProjectModel> res = new BaseDataModel<>();
        res.setmCode(code);
        res.setmMessage(jsonObject.optString("message"));
        res.setData(project);
        return res;
    }

    /**
     * Synchronous DELETE of one event; the body is parsed without a typed data field.
     */
    public BaseDataModel deleteEvent(String uid, String eventId) throws Exception {
        String path = buildEventUrl(eventId, uid);
        String json = OkHttpUtil.getInstance().requestWithMethodSigned(path, "DELETE", null).execute().body().string();
        Type typeToken = new TypeToken<BaseDataModel>() {
        }.getType();
        return GsonUtils.getGson().fromJson(json, typeToken);
    }

    /**
     * Sends the same DELETE as deleteEvent but parses the data field as a project.
     */
    public BaseDataModel<MyProjectModel> removeEvent(String uid, String eventId, boolean removeOss) throws Exception {
        String path = buildEventUrl(eventId, uid);
        String json = OkHttpUtil.getInstance().requestWithMethodSigned(path, "DELETE", null).execute().body().string();
        Type typeToken = new TypeToken<BaseDataModel<MyProjectModel>>() {
        }.getType();
        return GsonUtils.getGson().fromJson(json, typeToken);
    }

    /**
     * A null event id gives the collection path, otherwise the item path; e.g. uid "u1" and event
     * "e9" give the base URL plus "api/v1/users/u1/events/e9".
     */
    public static String buildEventUrl(String eventId, String uid) {
        String url;
        if (eventId == null) {
            url = ImageUrls.formatApiUrl(EVENTS_PATH, uid);
        } else {
            url = ImageUrls.formatApiUrl(EVENT_PATH, uid, eventId);
        }
        return url;
    }

    /**
     * The task is not started here; run it or call execute off the main thread, since every step
     * makes blocking network calls.
     */
    public SaveTask newSaveTask(PosterModel posterModel, SaveListener listener) {
        return new SaveTask(posterModel, listener);
    }

    /**
     * Each execute call ends in exactly one of these callbacks, unless an exception escapes it,
     * and they run on the thread executing the task.
     */
    public interface SaveListener {

        void onSaveError(int code, String message);

        void onSaveSuccess(MyProjectModel poster);

    }

    /**
     * Inner class, so it reaches the repository's event methods directly; project, errorCode and
     * errorMessage hold the outcome of the last run for the getters.
     */
    public class SaveTask implements Runnable {
        private PosterModel poster;
        private SaveListener listener;
        private MyProjectModel project;
        private int errorCode;
        private String errorMessage;

        public SaveTask(PosterModel poster, SaveListener listener) {
            this.poster = poster;
            this.listener = listener;
        }

        @Override
        public void run() {
            execute();
        }

        public boolean execute() {//同步执行
            boolean success = false;
            // errorCode 0 and a null project mark the start of a fresh run.
            errorCode = 0;
            PosterModel posterModel = poster;
            project = null;

            //获取服务器上的信息
            try {
                BaseDataModel<MyProjectModel> savedRes = createOrFetchEvent(posterModel);
                // A null result or a non-200 code stops the save with code 1 or the server's own
                // code.
                if (savedRes == null) {
                    reportError(1, "获取作品详情失败");
                    return false;
                }
                if (savedRes.getmCode() != 200) {
                    reportError(savedRes.getmCode(), savedRes.getmMessage());
                    return false;
                }
                project = savedRes.getData();
            } catch (Exception e) {
                // The exception is swallowed; project stays null and the check below reports code
                // 1.
                e.printStackTrace();
            }

            if (project == null) {
                reportError(1, "获取作品详情失败");
                return false;
            }
            // The version is raised by one, e.g. 4 to 5, before any upload; the poster copies it
            // below and uploadProject builds its file names from the poster's version.
            project.setmVersion(project.getVersion() + 1);
            project.setTemplateId(posterModel.getTemplateId());
            posterModel.setEventId(project.getId());
            posterModel.setVersion(project.getVersion());
            posterModel.setShareUrl(project.getViewerUrl());

            // The row is saved with the event id and new version before uploading, so it persists
            // even if a later step fails.
            DatabaseHolder.getDatabase().save(posterModel);//保存最新的版本号

            // do/while(false) lets each failure break out to the single return.
            do {
                //上传json和封面图
                if (!uploadProject(project)) {
                    // Code 2 marks a failed upload; code 0 below marks a PUT that failed or
                    // returned no result.
                    reportError(2, "上传数据失败");
                    success = false;
                    break;
                }

                //向服务器保存
                try {
                    BaseDataModel<MyProjectModel> saveRes = updateEvent(project);
                    if (saveRes == null || saveRes.getmCode() != 200) {
                        if (saveRes == null) {
                            reportError(0, "保存数据失败");
                        } else {
                            reportError(saveRes.getmCode(), saveRes.getmMessage());
                        }
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportError(0, "保存数据失败");
                    break;
                }

                success = true;
                if (listener != null) {
                    listener.onSaveSuccess(project);
                }
            } while (false);
            return success;
        }

        /**
         * Rewrites the local data JSON, then uploads the JSON, share image and cover in that
         * order. The rewrite adds trimmed-font URLs to text elements and a save time; any failure
         * there is only logged and the file is uploaded as it stands. Returns false as soon as one
         * upload fails, skipping the rest.
         */
        private boolean uploadProject(MyProjectModel project) {
            // e.g. event "e9" at version 5 gives "event/e9/e9_v5.json", and the images below
            // "/poster/e9/e9_v5.jpg" and ".png".
            String key = String.format(Locale.ENGLISH, "event/%s/%s_v%d.json", poster.getEventId(),
                    poster.getEventId(), poster.getVersion());
            File jsonFile = PosterResources.getDataFile(poster);
            String jsonPath = jsonFile.getAbsolutePath();
            try {
                String json = FileUtils.readFile(jsonFile);
                JSONObject rootObj = new JSONObject(json);

                JSONObject dataObj = rootObj.optJSONObject("data");
                JSONObject pdata = dataObj.optJSONObject("pdata");

                JSONArray pages = pdata.optJSONArray("json");

                //上传最终使用的字体
                uploadFonts(pages, project.getUid(), project.getId());

                //将这次保存的时间写入json文件中
                try {
                    // A missing history object is created so the save time always has a place.
                    JSONObject historyObj = pdata.optJSONObject("history");
                    if (historyObj == null) {
                        historyObj = new JSONObject();
                        pdata.put("history", historyObj);
                    }
                    historyObj.putOpt("saveTime", TIME_FORMAT.format(System.currentTimeMillis()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                //将选用了哪些字体存到json中
                FileUtils.writeFile(rootObj.toString(), jsonFile);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            UploadParam upload = new UploadParam(key, jsonPath);
            boolean success = OssUploadService.getInstance().uploadParam(upload, null);
            if (success) {
                // The project's data URL becomes the OSS object key, which updateEvent then sends.
                project.setmJsonUrl(upload.objectKey);

                key = String.format(Locale.ENGLISH, "/poster/%s/%s_v%d.jpg", poster.getEventId(),
                        poster.getEventId(), poster.getVersion());
                upload = new UploadParam(key, poster.getShareImage());
                success = OssUploadService.getInstance().uploadParam(upload, null);
                if (success) {
                    project.setFirstImage(upload.objectKey);

                    //上传封面
                    key = String.format(Locale.ENGLISH, "/poster/%s/%s_v%d.png", poster.getEventId(),
                            poster.getEventId(), poster.getVersion());
                    // The cover key is not stored on the project; only its upload result decides
                    // the return value.
                    upload = new UploadParam(key, poster.getLocalCoverImage());
                    success = OssUploadService.getInstance().uploadParam(upload, null);
                }
            }
            return success;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Stores code and message for the getters, then forwards them to the listener if there is
         * one.
         */
        private void reportError(int code, String message) {
            errorCode = code;
            errorMessage = message;
            if (listener != null) {
                listener.onSaveError(code, message);
            }
        }

        public MyProjectModel getProject() {
            return project;
        }
    }

    public static final String KEY_UID = "uid";
    public static final String KEY_TEMPLATE_ID = "template_id";
    public static final String KEY_FIRST_IMG = "first_img";
    public static final String KEY_TYPE = "type";
    public final static String KEY_EDITOR_VERSION = "editor_version";
    public final static String KEY_EDITING_LOCAL_ID = "editing_poster_local_id";
    public final static String KEY_EDITOR = "editor";
    /**
     * Formats the save time written into the JSON history, using the default locale and time zone.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The editing id lives in the KEY_EDITOR preference file; getEditingId returns null when none
     * is stored.
     */
    public static void clearEditingId() {
        PreferenceHelper.removePreference(KEY_EDITOR, AppContext.getContext(), KEY_EDITING_LOCAL_ID);
    }

    public static void setEditingId(String localId) {
        PreferenceHelper.putString(KEY_EDITOR, AppContext.getContext(), KEY_EDITING_LOCAL_ID, localId);
    }

    public static String getEditingId() {
        return PreferenceHelper.getString(KEY_EDITOR, AppContext.getContext(), KEY_EDITING_LOCAL_ID, null);
    }

    /**
     * Walks each page's "content" array and, for text elements with a non-default font tag and
     * non-empty text, posts the font id, text, uid and pid to "min_ttf". The returned url is
     * written into the element as fontUrl; a failed request is logged and reported to the crash
     * reporter, that element is left unchanged and the loop continues.
     */
    private static void uploadFonts(JSONArray jsonArray, String uid, String pid) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            JSONArray contents = object.optJSONArray("content");
            for (int j = 0; j < contents.length(); j++) {
                JSONObject content = contents.optJSONObject(j);
                if (ElementUtils.isTextType(content.optString("type"))) {
                    String fontTag = content.optString("fontTag");
                    String text = content.optString("con");
                    if (!TextUtils.isEmpty(fontTag) && !TextUtils.isEmpty(text) && !"default".equals(fontTag)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("fontIdNo", fontTag);
                        params.put("str", text);
                        params.put("uid", uid);
                        params.put("pid", pid);
                        try {
                            Logger.info("ProjectManager", "uploadJsonAndImage: 字体包裁剪:" + params);
                            // With no arguments the format call returns "min_ttf" unchanged, so
                            // the path is simply appended to the base URL.
                            Response response = OkHttpUtil.getInstance().requestWithMethod(ImageUrls.formatApiUrl("min_ttf"),
                                    "POST", params).execute();
                            String result = response.body().string();
                            Logger.info("ProjectManager", "uploadJsonAndImage: 字体包裁剪结果：" + result);
                            JSONObject body = new JSONObject(result);
                            JSONObject data = body.optJSONObject("data");
                            content.put("fontUrl", data.optString("url"));
                        } catch (Exception e) {
                            Logger.error("ProjectManager", "uploadJsonAndImage: 字体包裁剪失败：", e);
                            CrashReport.postCatchedException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Synchronous signed PUT of caller-supplied params to the event's item URL; an IOException
     * from the call propagates.
     */
    public BaseDataModel putEvent(MyProjectModel it, Map<String, String> params) throws IOException {
        Type type = new TypeToken<BaseDataModel>() {
        }.getType();
        String path = buildEventUrl(it.getId(), it.getUid());
        OkHttpUtil httpUtil = OkHttpUtil.getInstance();
        Response response = httpUtil.requestWithMethodSigned(path, "PUT", params).execute();
        BaseDataModel result = null;
        // Returns null unless response.isSuccessful() holds. Otherwise the body is parsed without a typed
        // data field.
        if (response.isSuccessful()) {
            String json = response.body().string();
            result = (BaseDataModel) GsonUtils.getGson().fromJson(json, type);
        } else {
            // Closes the unread response so its connection is released.
            response.close();
        }
        return result;
    }

    /**
     * Asynchronous form of putEvent through putSignedJson; the result is not used here.
     */
    public void putEventAsync(MyProjectModel it, Map<String, String> params) {
        Type type = new TypeToken<BaseDataModel<MyProjectModel>>() {
        }.getType();
        String path = buildEventUrl(it.getId(), it.getUid());
        OkHttpUtil httpUtil = OkHttpUtil.getInstance();
        httpUtil.putSignedJson(type, path, params, new DataCallback() {
            @Override
            public void onLoadSuccess(BaseDataModel data) {

            }
        });
    }
}
