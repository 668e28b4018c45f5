/*
 * Creates and updates poster projects on the server and reports each outcome to an
 * OnProjectChangeListener. Creating first posts the caller's params to the event URL. It then
 * uploads the page data, wrapped as code 200 with data.pdata, through the OSS client as a
 * versioned file named id/id_vN.json. Finally it puts the file key, new version and form data to
 * the project's URL. Updating does the same upload and put, or only the put when pdata is empty.
 * parseFormData pulls form descriptions out of pdata, and buildTemplateParams assembles the
 * creation params from a template.
 */
package com.garlanex.app.presenter.createproject;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.postereditor.core.PosterRepository;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.ImageUpload;
import com.garlanex.app.util.network.ImageUploader;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.text.StringUtil;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectManager {

    private static final String TAG = "ProjectManager";

    /**
     * Gson type of the BaseDataModel<MyProjectModel> response envelope, shared by every post and
     * put in this class.
     */
    private Type modelType;

    private OnProjectChangeListener listener;

    public ProjectManager(OnProjectChangeListener listener) {
        this.listener = listener;
        modelType = new TypeToken<BaseDataModel<MyProjectModel>>() {}.getType();
    }
    
    public void createProject(final String pdata, final Map<String, String> params) {
        // The caller's map is changed in place, so editor_version and form_data remain in it after
        // the call.
        params.put("editor_version", "2");
        JSONArray form = null;
        try
        {
            JSONObject o = new JSONObject(pdata);
            Log.i(TAG, "pdata=" + pdata);
            form = o.optJSONArray("form");
            if (form != null && form.length() > 0)
            {
                Log.i(TAG, "form=" + form.toString());
                params.put("form_data", form.toString());
            }
        }
        catch (Exception e)
        {
            // Invalid pdata is only logged here; the create request still goes out, without
            // form_data.
            e.printStackTrace();
        }


        // No project exists yet, so a null id is passed; the id the server returns is used for the
        // later put.
        final String eventUrl = PosterRepository.buildEventUrl(null, UserSession.getCurrentUid());
     

        OkHttpUtil.getInstance().postSignedJson(modelType, eventUrl, params, new DataCallback<MyProjectModel>() {

            @Override
            public void onLoadSuccess(BaseDataModel<MyProjectModel> model) {
                try
                {
                    final MyProjectModel project = model.getData();
                    // The server's version plus one names the file, so project "abc" at version 3
                    // gives path abc/abc_v4.json with the platform separator.
                    final int newVersion = project.getVersion() + 1;
                    final String path = project.getId() + File.separator + project.getId() + "_v" + newVersion + ".json";
                    // pdata is parsed again here; a parse failure falls to the catch below and
                    // reports onCreateError.
                    final JSONObject json = new JSONObject(pdata);
                    JSONObject rs = new JSONObject();
                    rs.put("code", 200);
                    JSONObject data = new JSONObject();
                    data.put("pdata", json);
                    rs.put("data", data);
                    ImageUploader.getOssClient().uploadText(rs.toString(), path, new ImageUpload.UploadListener() {
                        
                        @Override
                        public void onUpLoadOver(String key, int width, int height, int pic_count) {
                            // A fresh map is used, so the post params such as editor_version are
                            // not sent again with the put.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("json_url", key);
                            params.put("version", "" + newVersion);
                            // parseFormData can add a "form" array to json for eleform items, so
                            // it runs before "form" is read below to include those entries.
                            JSONArray formData = parseFormData(json);
                            if (formData != null && formData.length() > 0)
                            {
                                params.put("new_form_data", formData.toString());
                            }
                            
                            JSONArray form = json.optJSONArray("form");
                            if (form != null  && form.length() > 0)
                            {
                                Log.i(TAG, "form=" + form.toString());
                                params.put("form_data", form.toString());
                            }

                            OkHttpUtil.getInstance().putSignedJson(modelType, PosterRepository.buildEventUrl(project.getId(), UserSession.getCurrentUid()) , params, new DataCallback<MyProjectModel>() {

                                @Override
                                public void onLoadSuccess(BaseDataModel<MyProjectModel> model) {
                                    try
                                    {
                                        // Raises the local copy to match the uploaded version, 3
                                        // to 4 in the example above; the put response itself is
                                        // not read.
                                        project.setmVersion(project.getVersion() + 1);
                                        listener.onCreateSuccess(project);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        listener.onCreateError();
                                    }
                                }
                                
                            });
                        }
                        
                        @Override
                        public void onUploadError() {
                            listener.onCreateError();
                        }

                        @Override
                        public void onKeyError() {
                            listener.onCreateError();
                        }

                        @Override
                        public void onDataError() {
                            listener.onCreateError();
                        }
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    listener.onCreateError();
                }
            }
        });
    }

    public void updateProject(final String id, final int version, final String pdata, final Map<String, String> params) {
        // With no page data nothing is uploaded and the version is unchanged; only params are put.
        if (StringUtil.isEmpty(pdata))
        {
            sendUpdateRequest(id, params);
        }
        else
        {
            // Same naming rule as creation: id "abc" at version 3 uploads abc/abc_v4.json.
            final int newVersion = version + 1;
            final String path = id + File.separator + id + "_v" + newVersion + ".json";
            JSONObject json = null;
            try
            {
                JSONObject pdataObject = new JSONObject(pdata);
                Log.i(TAG, "pdata=" + pdata);
                JSONArray form = pdataObject.optJSONArray("form");
                // form was read before this call. eleform entries reach form_data only when pdata
                // already had a form array, because they are appended to that same array. A form
                // array created by parseFormData appears only in the uploaded JSON.
                JSONArray formData = parseFormData(pdataObject);
                if (formData != null && formData.length() > 0)
                {
                    params.put("new_form_data", formData.toString());
                }
                
                if (form != null  && form.length() > 0)
                {
                    Log.i(TAG, "form=" + form.toString());
                    params.put("form_data", form.toString());
                }
                
                // Wraps the page data in the same code 200 and data.pdata envelope used on
                // creation.
                json = new JSONObject();
                json.put("code", 200);
                JSONObject data = new JSONObject();
                data.put("pdata", pdataObject);
                json.put("data", data);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            ImageUploader.getOssClient().uploadText(json.toString(), path, new ImageUpload.UploadListener() {
                
                @Override
                public void onUpLoadOver(String key, int width, int height, int pic_count) {
                    // The uploaded file's key and the new version are added to the caller's map
                    // before the put.
                    params.put("json_url", key);
                    params.put("version", "" + newVersion);
                    sendUpdateRequest(id, params);
                }
                
                @Override
                public void onUploadError() {
                    listener.onUpdateError();
                }

                @Override
                public void onKeyError() {
                    listener.onUpdateError();
                }

                @Override
                public void onDataError() {
                    // Delegates so that data errors also report onUpdateError.
                    onUploadError();
                }
            });
        }
    }
    
    private void sendUpdateRequest(final String id, Map<String, String> params) {
        UserSession session = UserSession.getInstance();
        // Without a session no request is made and the listener gets onUpdateError.
        if (null == session) {
          listener.onUpdateError();
        }
        else {
          final String eventUrl = PosterRepository.buildEventUrl(id, UserSession.getCurrentUid());
          OkHttpUtil.getInstance().putSignedJson(modelType, eventUrl, params, new DataCallback<MyProjectModel>() {

            @Override
            public void onLoadSuccess(BaseDataModel<MyProjectModel> model) {
              try {
                // A response without data still counts as success and passes null to the listener.
                if (model.getData() != null) {
                  listener.onUpdateSuccess(model.getData());
                }
                else {
                  listener.onUpdateSuccess(null);
                }
              }
              catch (Exception e) {
                e.printStackTrace();
                listener.onUpdateError();
              }
            }
          });
        }
    }
    
    public static Map<String, String> buildTemplateParams(String templateId, TemplateModel store, String imagePath) {
        Map<String, String> params = new HashMap<String, String>();
        if (store != null)
        {
            params.put("title", store.getTitle());
            params.put("content", store.getContent());
            // Concatenating with "" turns the numeric ids into text for the string map.
            params.put("industry_id", store.getIndustryId()+ "");
            params.put("function_id", store.getFunctionId() + "");
            params.put("template_id", store.getTemplateId());
            params.put("thumb", store.getThumb());
        }
        if (templateId.startsWith("@"))
        {
            params.put("template_id", templateId.substring(1));
        }
        else
        {
            params.put("template_id", templateId);
        }
        // first_img is sent only when an image path is present.
        if (!StringUtil.isEmpty(imagePath))
        {
            params.put("first_img", imagePath);
        }

        Log.i(TAG, "param=" + params);
        return params;
    }
    
    /**
     * Walks every item of pdata.json and each entry of its content array. A newForm entry is added
     * to the returned array as title, form_id and a modules list of title, module_id and
     * module_type. An eleform entry with a qlist is appended to pdata.form as formid, title and
     * fields, so pdata is changed in place. Returns null when pdata has no json array; an
     * exception ends the walk and returns what was built so far.
     */
    public static JSONArray parseFormData(JSONObject pdata) {
        JSONArray array = pdata.optJSONArray("json");
        if (array == null)
        {
            return null;
        }
        JSONArray forms = pdata.optJSONArray("form");
        JSONArray newFormArray = new JSONArray();
        try
        {
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.optJSONObject(i);
                // Items that are not objects or lack content are skipped.
                if (json == null || !json.has("content"))
                {
                    continue;
                }
                JSONArray content = json.optJSONArray("content");
                for (int j = 0; j < content.length(); j++)
                {
                    JSONObject jsonObject = content.optJSONObject(j);
                    String type = jsonObject.optString("type");
                    if ("newForm".equals(type))
                    {
                        String formid = jsonObject.optString("formid");
                        String title = jsonObject.optString("title", "");
                        JSONArray inputs = jsonObject.optJSONArray("inputs");
                        JSONObject form = new JSONObject();
                        form.putOpt("title", title);
                        form.putOpt("form_id", formid);
                        JSONArray modules = new JSONArray();
                        if (inputs != null)
                        {
                            for (int k = 0; k < inputs.length(); k++)
                            {
                                JSONObject input = inputs.optJSONObject(k);
                                JSONObject module = new JSONObject();
                                module.put("title", input.optString("str"));
                                module.put("module_id", input.optString("moduleId"));
                                module.put("module_type", input.optString("moduleType"));
                                // Index k keeps each module at the same position as its input.
                                modules.put(k, module);
                            }
                        }
                        form.putOpt("modules", modules);
                        newFormArray.put(form);
                    }
                    else if ("eleform".equals(type))
                    {
                        // The form array is created on demand and attached to pdata so that later
                        // reads of pdata.form see it.
                        if (forms == null) {
                            forms = new JSONArray();
                            pdata.put("form", forms);
                        }
                        JSONArray qlist = jsonObject.optJSONArray("qlist");
                        if (qlist == null)
                        { // 数据完整性检查
                            // An eleform without a question list adds no entry to the form array.
                            continue;
                        }
                        // 创建表单
                        JSONObject formDetail = new JSONObject();
                        // Added before it is filled; later puts still show up, because the array
                        // holds this same object.
                        forms.put(formDetail);
                        String id = jsonObject.optString("formid");
                        String title = jsonObject.optString("title", "");
                        formDetail.put("formid", id);
                        formDetail.put("title", title);
                        JSONArray formFields = new JSONArray();
                        formDetail.put("fields", formFields);
                        for (int k = 0; k < qlist.length(); k++)
                        {
                            JSONObject field = qlist.getJSONObject(k);
                            // 仅需要三个字段
                            final String[] keyValues = new String[] { "id", "name", "type" };
                            // Copies only names that are present, so a field holding id, name,
                            // type and required becomes just id, name and type.
                            JSONObject newField = new JSONObject(field, keyValues);
                            formFields.put(newField);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return newFormArray;
    }

    /**
     * Receives the result of createProject (onCreate methods) and of updateProject (onUpdate
     * methods).
     */
    public interface OnProjectChangeListener {

        public void onCreateSuccess(MyProjectModel project);
        
        public void onCreateError();
        
        public void onUpdateSuccess(MyProjectModel project);
        
        public void onUpdateError();
        
    }
    
    private class JsonHolder {
        
        JSONObject data;
        
    }
    
}
