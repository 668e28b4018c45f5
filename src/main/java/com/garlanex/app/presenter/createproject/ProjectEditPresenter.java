/*
 * Turns the editor's page json, or a crash-time snapshot, into page models for an EditProjectView,
 * and tracks background-music, form and first-edit state for that screen. Restoring runs
 * loadCachedPages first, which reads the snapshot, clears it and parses it. finishRefreshState
 * comes next and needs the exceptionModel and pages that the first step stored. With no snapshot,
 * applyProjectData parses the view's own json instead. Page json goes through parsePages to
 * parsePageArray, and item json is bound to a model class chosen by its type. Save and update
 * requests go to ProjectCreator, and their outcomes come back through parseData and the failure
 * callbacks.
 */
package com.garlanex.app.presenter.createproject;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garlanex.app.R;
import com.garlanex.app.callback.request.ProjectCreator;
import com.garlanex.app.model.SystemAppModel;
import com.garlanex.app.model.createproject.BaseItemDataModel;
import com.garlanex.app.model.createproject.BasePageDataModel;
import com.garlanex.app.model.createproject.CreateProjectExceptionModel;
import com.garlanex.app.model.createproject.MusicModel;
import com.garlanex.app.model.createproject.SpecialModel;
import com.garlanex.app.model.createproject.pdata.ButtonViewDataModel;
import com.garlanex.app.model.createproject.pdata.FormViewDataModel;
import com.garlanex.app.model.createproject.pdata.FormsModel;
import com.garlanex.app.model.createproject.pdata.GalleryViewDataModel;
import com.garlanex.app.model.createproject.pdata.ImageViewDataModel;
import com.garlanex.app.model.createproject.pdata.ShapeViewDataModel;
import com.garlanex.app.model.createproject.pdata.TextViewDataModel;
import com.garlanex.app.model.homepage.MyProjectModel;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.data.ObjectFieldMapper;
import com.garlanex.app.util.json.JsonFieldReader;
import com.garlanex.app.util.model.BaseMessageModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.request.DataTask;
import com.garlanex.app.util.system.AppContext;
import com.garlanex.app.util.toast.ToastUtil;
import com.garlanex.app.view.createproject.util.MakaUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectEditPresenter extends BaseListPresenter {
	/**
	 * Key for the crash snapshot in the inherited cache, and also the name of the
	 * SharedPreferences file that clearExceptionCache wipes.
	 */
	public static final String EXCEPTION_CACHE_KEY="CreateProjectExceptionModel";
    public static final String TAG="PresenterEditProjectView";
    /**
     * Pages parsed from the crash snapshot by loadCachedPages; finishRefreshState later hands this
     * list to the view.
     */
    private List<BasePageDataModel> pages;
    /**
     * Set only when the activity implements EditProjectView, and the methods that use it need that
     * to hold.
     */
    private EditProjectView editView=null;
    /**是否缓存了数据---崩溃缓存数据和崩溃应用---缓存的数据需要恢复*/
    private boolean hasCachedPages = false;
    /**实际使用的页面数据*/
    private List<BasePageDataModel> pageList=null;
    /**模板的音乐数据*/
    private MusicModel templateMusic;
    /**切换后的音乐数据*/
    private MusicModel bgMusic=null;
    /**表单数据*/
    private List<FormsModel> forms =new ArrayList<>();
    /**是否切换了音乐*/
    private boolean musicChanged=false;
    /**是否首次进入编辑*/
    private boolean firstEdit = true;
    /**崩溃缓存对象*/
    private CreateProjectExceptionModel exceptionModel=null;

    public ProjectEditPresenter() {
        super();
    }

    public ProjectEditPresenter(MakaCommonActivity activity){super(activity);
        if(activity instanceof EditProjectView){
            editView= (EditProjectView) activity;
        }
    }

    /**
     * Restores from the crash cache when it yields pages: at once when opened from the home
     * screen's restore offer, else after asking. Otherwise it builds pages from the view's page json.
     */
    public void restoreCachedProject(String jsonPages){
        // Reads the crash snapshot, which also sets pages, exceptionModel and hasCachedPages for
        // finishRefreshState.
        List<BasePageDataModel> pages = loadCachedPages(jsonPages);
        if(pages.size()!=0) {
            if(editView.isExceptionExit()){
                //缓存有数据,恢复数据需要改变状态。
                markMusicChanged();
                // Works here because loadCachedPages has just set exceptionModel and pages. Called
                // without that step, exceptionModel would be null.
                finishRefreshState();
            }else{
                //询问是否恢复缓存的数据
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        editView.toastIsHaveCacheInfo();
                    }
                });
            }
        }else{
            // With no snapshot pages, the pages are built from the view's own page json instead.
            applyProjectData();
        }
    }

    /**
     *
     * 把json数据解析成BasePageDataModel对象
     * @param jsonData json数据
     * @param from 1 复制多页
     */
    public List<BasePageDataModel> parsePages(String jsonData,int from){
        // Anything of 30 characters or fewer is treated as no data and gives an empty list rather
        // than an error.
        if(jsonData==null||jsonData.length()<=30){
            return new ArrayList<>();
        }
        Log.d(TAG,"changeInfo:"+jsonData);
        try {
            JSONObject info=new JSONObject(jsonData);
            // Only from == -1, as passed by applyProjectData and readExceptionPages, reads the
            // music. addCutPage passes 1 and skips it.
            if(from==-1){
                JSONObject temp=info.optJSONObject("music");//模板音乐数据
                if(temp!=null){
                    // setBgMusic also sets musicChanged whenever this json parses, so even the
                    // template's own music marks the flag.
                    setBgMusic(temp.toString());
                    if(bgMusic==null||TextUtils.isEmpty(bgMusic.getId())){
                        Log.w(TAG,"no template music");
                    }else{
                        templateMusic=new MusicModel(bgMusic);
                        // Fills a missing url from the id. An id containing a slash is a path
                        // under resourceHost, so "a/b.mp3" becomes resourceHost + "a/b.mp3", and
                        // any other id is appended to a fixed common-music path.
                        if(templateMusic.getId()!=null&&TextUtils.isEmpty(templateMusic.getUrl())){
                            if(templateMusic.getId().contains("/"))
                                templateMusic.setUrl(ApiUrls.resourceHost+templateMusic.getId());
                            else
                                templateMusic.setUrl("http://m1.cdn.example/common/music/"+templateMusic.getId());
                        }
                        Log.i(TAG,"template music="+templateMusic);
                    }
                }
            }
            // "json" may hold one page object or an array of pages. A single object is wrapped in
            // an array so both go through parsePageArray, and any other value gives an empty list.
            Object json=info.opt("json");
            if(json instanceof JSONObject){//单页
                    JSONArray pageInfo=new JSONArray();
                    pageInfo.put(json);
                    return parsePageArray(pageInfo,from);
            }else if(json instanceof JSONArray){
                    JSONArray pageInfo=info.optJSONArray("json");// json array
                    return parsePageArray(pageInfo,from);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"changeInfo:parse json error",e);
        }
        return new ArrayList<>();
    }
    public List<BasePageDataModel> parsePageArray(JSONArray pageInfo,int from){
        List<BasePageDataModel> pages=new ArrayList<>();
        if(pageInfo==null){return pages;}
        for (int i=0;i<pageInfo.length();i++){
            JSONObject pageData=pageInfo.optJSONObject(i);
            if(pageData!=null){
                BasePageDataModel page=new BasePageDataModel();
                page.readJson(pageData);
                // The uid is the 1-based array position, so skipped non-object elements leave
                // gaps: valid entries at positions 0 and 2 get uids "1" and "3".
                page.setUid(""+(i+1));
                page.setProjectId(editView.getProjectId());
                pages.add(page);
            }
        }
        TemplateModel templateModel = editView.getTemplateModel();
        String templateId = editView.getTemplateId();
        if(templateModel!=null){
            List<String> thumbNails = templateModel.getThumbNails();
            String ossFirstImg = templateModel.getOssFirstImg();
            // When there is no thumbnail list but there is an OSS base, one url is built per page
            // from a 0-based index. For example, base "B/", id "T" and lct "L" give
            // "B/T_capture_0.jpg?lct=L" for the first page.
            if(thumbNails==null&&!TextUtils.isEmpty(ossFirstImg)){
                List<String> thumbnails=new ArrayList<>();
                for(int index=0;index<pages.size();index++){
                    String generateThumbnail=String.format(Locale.ENGLISH,"%s%s_capture_%d.jpg?lct=%s",ossFirstImg,templateModel.getId(),index,templateModel.getLct());
                    thumbnails.add(generateThumbnail);
                    pages.get(index).setThumbnail(generateThumbnail);
                }
            }else if(thumbNails!=null&&thumbNails.size()>0){
                for(int index=0;index<thumbNails.size();index++){
                    Log.i(TAG,"-thumb_nail--->"+thumbNails.get(index));
                    if(index>=pages.size())break;
                    pages.get(index).setThumbnail(thumbNails.get(index));
                }
                // Clears the template's own list. A later call with the same template model then
                // finds it empty rather than null and sets no thumbnails in either branch.
                thumbNails.clear();
            }
        }else if(templateId!=null){
            for(int i=0;i<pages.size();i++){
                BasePageDataModel basePageDataModel = pages.get(i);
                if(TextUtils.isEmpty(basePageDataModel.getThumbnail())){
                    basePageDataModel.setThumbnail(String.format(Locale.ENGLISH,"%scapture/%s_capture_%d.jpg?lct=%s",
                            ApiUrls.imageHost,templateId,i,0));
                }
            }
        }
        return pages;
    }

    //解析模板json数据
    @Deprecated
    private List<BasePageDataModel> parseLegacyPages(String jsonData,int from){
        JsonFieldReader root=new JsonFieldReader(jsonData);
        List<BasePageDataModel> pageList=new ArrayList<>();
        int index=1;
        while(root.hasNext()){
            jsonData=root.toString();
            if(jsonData==null||jsonData.length()==0)
                continue;
            JsonFieldReader pageInfo=new JsonFieldReader(jsonData);
            // readModel maps the page fields, and resolveField returns an empty list for content
            // so the loop below can fill it.
            BasePageDataModel page=(BasePageDataModel) readModel(jsonData,BasePageDataModel.class);
            if(page==null)
                continue;
            JsonFieldReader contentInfo=new JsonFieldReader(pageInfo.getField("content"));
            while(contentInfo.hasNext()){
                jsonData=contentInfo.toString();
                if(jsonData==null||jsonData.length()==0)
                    continue;
                System.out.println(jsonData);
                JsonFieldReader itemInfo=new JsonFieldReader(contentInfo.toString());
                BaseItemDataModel item=createItemModel(itemInfo.getField("type"),contentInfo.toString(),from);
                if(item!=null)
                    page.getContent().add(item);
            }
            // Unlike parsePageArray, uids count only pages that were added, so they run without
            // gaps from 1.
            page.setUid(""+index);
            page.setProjectId(editView.getProjectId());
            pageList.add(page);
            index++;
        }
        // Thumbnails come from the activity's list by position, and that list is cleared once
        // applied.
        if(this.activity instanceof EditProjectActivity){
            EditProjectActivity activity= (EditProjectActivity) this.activity;
            if(activity.getmThumbNails()!=null&&activity.getmThumbNails().size()>0){
                for(int i=0;i<activity.getmThumbNails().size();i++){
                    Log.i(TAG,"-thumb_nail--->"+activity.getmThumbNails().get(i));
                    pageList.get(i).setThumbnail(activity.getmThumbNails().get(i));
                }
                activity.getmThumbNails().clear();
            }
        }
        return pageList;
    }
    /**
     * Parses a flat json array of items with from = -1, so form ids are kept.
     */
    public static List<BaseItemDataModel> parseItems(String jsonData){
        JsonFieldReader root=new JsonFieldReader(jsonData);
        List<BaseItemDataModel> items=new ArrayList<>();
        while(root.hasNext()){
            jsonData=root.toString();
            if(jsonData==null||jsonData.length()==0)
                continue;
            System.out.println(jsonData);
            JsonFieldReader pageInfo=new JsonFieldReader(root.toString());
            BaseItemDataModel item=createItemModel(pageInfo.getField("type"),root.toString(),-1);
            if(item!=null)
                items.add(item);
        }
        return items;
    }
    @TargetApi(19)
    public Object readModel(String json, Class<?> cls){
        final JsonFieldReader info=new JsonFieldReader(json);
        Object object=null;
        try{
            ObjectFieldMapper fieldMapper=new ObjectFieldMapper(cls, new ObjectFieldMapper.ValueSource() {
                @Override
                public Object provide(String key, boolean required) {
                    return resolveField(key, info);
                }
            });
            object=fieldMapper.readObject();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * content yields a fresh empty list because items are parsed separately. lock is turned into a
     * boolean through MakaUtil, and every other key returns the raw field string.
     */
    private Object resolveField(String key,JsonFieldReader root){
        if(key.equals("content")){
            return new ArrayList<>();
        }else if(key.equals("lock")){
            return MakaUtil.getBoolean(root.getField(key));
        }
        return root.getField(key);
    }

    /**
     * Returns null for an empty type. Otherwise the json is normalised by fixJsonFormat and bound
     * with Gson to the class for its type. "text" and "ptext" share a class, and unknown types
     * become a SpecialModel that keeps the raw json.
     */
    public static BaseItemDataModel createItemModel(String type, String data,int from) {
        BaseItemDataModel item;
        if(TextUtils.isEmpty(type)){
            Log.e(TAG,"empty type:"+data);
            return null;
        }
        data=fixJsonFormat(data);
        switch (type) {
            case "pic":
                item = new Gson().fromJson(data, ImageViewDataModel.class);
                break;
            case "btn":
                item = new Gson().fromJson(data, ButtonViewDataModel.class);
                break;
            case "text":
            case "ptext":
                item = new Gson().fromJson(data, TextViewDataModel.class);
                break;
            case "slide":
                item = new Gson().fromJson(data, GalleryViewDataModel.class);
                break;
            case "pshape":
                item = ShapeViewDataModel.fromJson(data,ShapeViewDataModel.class);
                break;
            case "eleform":
                item = new Gson().fromJson(data, FormViewDataModel.class);
                // When pages are being copied (from == 1), the form id is blanked so the copy does
                // not carry the original form's id.
                if(from==1){
                    ((FormViewDataModel)item).setFormid("");
                }
                break;
            default:
                item= new Gson().fromJson(data, SpecialModel.class);
                ((SpecialModel)item).setJson(data);
                break;
        }
        return item;
    }

    /**
     *不规则解析json
     */
    public static BaseItemDataModel createItemFromJson(String type, JSONObject data,int from){
        BaseItemDataModel item=null;
        if(TextUtils.isEmpty(type)){
            Log.e(TAG,"empty type:"+data);
        }else if(data==null){
            Log.e(TAG,"empty source");
        }else{
            switch (type) {
                case "pic":
                    item = new ImageViewDataModel();
                    break;
                case "btn":
                    item = new ButtonViewDataModel();
                    break;
                case "text":
                case "ptext":
                    item = new TextViewDataModel();
                    break;
                case "slide":
                    item = new GalleryViewDataModel();
                    break;
                case "pshape":
                    item = new ShapeViewDataModel();
                    break;
                case "eleform":
                    item = new FormViewDataModel();
                    if(from==1){
                        // Removes formid from the caller's JSONObject itself, so that object no
                        // longer has the key after this returns.
                        data.remove("formid");
                    }
                    break;
                default:
                    item= new SpecialModel();
                    break;
            }
            item.readJson(data);
        }

        return item;
    }

        /**
         * Rewrites empty-string titleText and contentText, and empty animation arrays, into {}
         * before Gson binding. For example, "animation_in":[ ] becomes "animation_in":{}.
         * Whitespace is allowed inside the brackets but not around the colon, so "animation_in" :
         * [] is left as it is.
         */
        private static String fixJsonFormat(String data){
            return
                data.replaceAll("\"titleText\":\"\"","\"titleText\":{}")
                    .replaceAll("\"contentText\":\"\"","\"contentText\":{}")
                    .replaceAll("\"animation_out\":\\[\\s*\\]","\"animation_out\":{}")
                    .replaceAll("\"animation_on\":\\[\\s*\\]","\"animation_on\":{}")
                    .replaceAll("\"animation_in\":\\[\\s*\\]","\"animation_in\":{}");
        }

    /**
     * Returns the raw string of the document's "json" field, the part parsePages reads pages from.
     */
    public String extractJsonField(String data){
        JsonFieldReader dataInfo=new JsonFieldReader(data);
        return dataInfo.getField("json");
    }



    //-----------------------------------------------------音乐-----------------------------------------------------//
    /*自带音乐初始化处理*/
    public MusicModel getBgMusic() {
        return bgMusic;
    }

    /**
     * Null or empty input is ignored. Bad json is reported to analytics, with any error from the
     * reporter itself swallowed, and leaves bgMusic and musicChanged untouched. Valid json
     * replaces bgMusic and sets musicChanged.
     */
    public void setBgMusic(String music) {
        if(music!=null&&music.length()!=0){
            MusicModel data;
            try{
                data=new Gson().fromJson(music, MusicModel.class);
            }catch (JsonSyntaxException e){
                e.printStackTrace();
                try{
                    MobclickAgent.reportError(AppContext.getContext(),e);
                }catch (Throwable t){}
                return;
            }
            Log.d(TAG,"setBgMusic:"+data);
            if(bgMusic==null){
                bgMusic=data;
            }else{
                bgMusic.getUrl();
                bgMusic=data;
            }
            markMusicChanged();
        }

    }
    public void requestProject(int version,String jsonData,String projectId,String path){
        // ProjectCreator gets this presenter as its callback, and parseData and onMessageResult
        // below branch on its TYPE_CREATE and TYPE_UPDATE task types.
        new ProjectCreator(this).saveProjectWithImage(version,projectId,jsonData,path);
    }
    public void requestUpdate(String jsonData,String path){
        // Template parameters are built from the view's template id, its template model and the
        // given path.
        new ProjectCreator(this).submitProject(jsonData,ProjectManager.buildTemplateParams(editView.getTemplateId(),editView.getTemplateModel(),path));
    }

    public void setPageList(List<BasePageDataModel> pageList) {
        this.pageList = pageList;
    }
    public List<BasePageDataModel> getPageList() {
        return pageList;
    }
    /**
     * Needs loadCachedPages to have run and found data, since exceptionModel and pages come from
     * it. The restored project's music is taken from the snapshot's own "music" field, and
     * hasCachedPages is reset once the view has the pages.
     */
    public void finishRefreshState(){
        MyProjectModel myProject = new Gson().fromJson(this.exceptionModel.getMyProject(), MyProjectModel.class);
        editView.setExceptionTemplateId(exceptionModel.getTemplateId());
        editView.setExceptionProjectId(exceptionModel.getProjectId());
        if(myProject!=null){
            myProject.setMusicJson(new JsonFieldReader(exceptionModel.getData()).getField("music"));
            editView.setMyProject(myProject);
        }
        editView.setData(pages);
        hasCachedPages = false;
    }
    public void applyProjectData(){
        hasCachedPages =false;
        // from = -1, so the template music is read as well.
        List<BasePageDataModel> pages=loadPages(-1);
        if(pages==null||pages.size()==0){
            // Failure is handled through a main-looper handler, so the toast and finish run on the
            // UI thread even when this is called from a worker.
            new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ToastUtil.makeToast(R.string.maka_json_exception);
                    activity.finish();
                }
            }.sendMessage(new Message());
            return;
        }
        // A single page takes the view's cut image as its thumbnail when that url is non-empty.
        if(pages.size()==1){
            String imageUrl = editView.getCutImageUrl();
            if(imageUrl!=null&&imageUrl.length()!=0)
                pages.get(0).setThumbnail(imageUrl);
        }
        editView.setData(pages);
    }
    public List<FormsModel> getForms() {
        return forms;
    }
    /**
     * Keeps the same list object when it exists, so a caller holding the list from getForms sees
     * it emptied.
     */
    public void resetForms(){
        if(forms==null)
            forms=new ArrayList<>();
        else
            forms.clear();
    }
    /**
     * Adds a page only when the view's json parses to exactly one page; zero pages or several
     * pages add nothing.
     */
    public void addCutPage(){
        List<BasePageDataModel> pages=loadPages(1);
        if(pages.size()==1){
            pages.get(0).setThumbnail(editView.getCutImageUrl());
            editView.addOnePage(pages.get(0));
        }
    }
    private List<BasePageDataModel> loadPages(int from){
        return parsePages(editView.getPageInfo(),from);
    }
    /**
     * The snapshot holds the raw data, both ids, the project serialised by Gson and the current
     * time in milliseconds.
     */
    public void saveException(String data,String projectId,String templateId,MyProjectModel myProject){
        String jsonData= new Gson().toJson(myProject);
        CreateProjectExceptionModel exception=new CreateProjectExceptionModel();
        exception.setTime(new Date().getTime());
        exception.setData(data);
        exception.setProjectId(projectId);
        exception.setTemplateId(templateId);
        exception.setMyProject(jsonData);
        writeCache(exception,EXCEPTION_CACHE_KEY);
    }

    /**
     * Only ever sets hasCachedPages, so an empty result leaves the flag at its previous value.
     */
    public List<BasePageDataModel> loadCachedPages(String jsonData){
        pages = readExceptionPages(jsonData);
        if(pages.size()!=0)
            hasCachedPages=true;
        return pages;
    }
    /**
     * Clears on a new thread with commit, so this returns before the prefs file is actually empty.
     */
    public static void clearExceptionCache(){
        new Thread(){
            public void run() {
                super.run();
                Context context = AppContext.getContext();
                SharedPreferences.Editor editor = context.getSharedPreferences(ProjectEditPresenter.EXCEPTION_CACHE_KEY, Context.MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
            };
        }.start();
    }


    public List<BasePageDataModel> readExceptionPages(String jsonData){
        // The snapshot stays in exceptionModel for finishRefreshState. Non-empty data is cleared
        // from storage before it is parsed, and parsing with from = -1 also reloads the music.
        this.exceptionModel = readCache(CreateProjectExceptionModel.class,EXCEPTION_CACHE_KEY);
            if(this.exceptionModel.getData().length()!=0){
                clearExceptionCache();
                return parsePages(this.exceptionModel.getData(),-1);
            }else{
                return new ArrayList<>();
            }
    }

    @Override
    public Object parseData(Object data, DataTask task) {
        // The decoded project goes to the view according to task type; the return value is always
        // null.
        super.parseData(data, task);
        if (task.type == ProjectCreator.TYPE_CREATE) {
            MyProjectModel project= (MyProjectModel) data;
            editView.createProjectSuccess(project);
        }else if(task.type==ProjectCreator.TYPE_UPDATE){
            MyProjectModel project= (MyProjectModel) data;
            editView.UpdateProjectSuccess(project,task.type);
        }
        return null;
    }


    @Override
    public void onMessageResult(BaseMessageModel model, DataTask task) {
        // Failure path for both task types. onDataFailed and onLoadFailed also arrive here, each
        // with a null model.
        super.onMessageResult(model, task);
        if (task.type == ProjectCreator.TYPE_CREATE) {
            editView.toastCreateProjectFail();
        } else if (task.type == ProjectCreator.TYPE_UPDATE) {
            editView.toastUpdateProjectFail();
        }
    }

    @Override
    public void onDataFailed(Object data, DataTask task) {
        onMessageResult((BaseMessageModel) null, task);
    }

    @Override
    public void onLoadFailed(DataTask task) {
        onMessageResult((BaseMessageModel) null, task);
    }

    public boolean hasCachedPages() {
        return hasCachedPages;
    }
    public boolean isMusicChanged() {
        return musicChanged;
    }

    public void disableFirstEdit() {
        this.firstEdit = false;
    }
    public void markMusicChanged() {
        this.musicChanged = true;
    }
    public void clearMusicChanged() {
        this.musicChanged = false;
    }
    public boolean isFirstEdit() {
        return this.firstEdit;
    }

    /**
     * Builds a presenter only for its constructor, then clears the crash snapshot in the
     * background.
     */
    public static void restoreFromActivity(MakaCommonActivity activity){
        new ProjectEditPresenter(activity);
        clearExceptionCache();
    }
    public static boolean hasExceptionData(MakaCommonActivity activity){
        BaseListPresenter presenter=new BaseListPresenter(activity);
        CreateProjectExceptionModel model = presenter.readCache(CreateProjectExceptionModel.class, ProjectEditPresenter.EXCEPTION_CACHE_KEY);
        // Counts a snapshot only when its data is over 50 characters, whereas readExceptionPages
        // accepts any non-empty data and parsePages needs more than 30.
        return model!=null&&model.getData()!=null&&model.getData().length()>50;
    }
    public boolean isFirstEditProject(){
        SystemAppModel model = readCache(SystemAppModel.class, "system_APP");
        // Returns true once: an empty flag under system_APP is set to "0" and written back, so
        // later calls return false.
        if(model.getIsFirstEditProject()==null ||  model.getIsFirstEditProject().length()==0 ){
            model.setIsFirstEditProject("0");
            //初始化首次编辑标示
            writeCache(model, "system_APP");
            //首次编辑
            return true;
        }else{
            return false;
        }
    }

    public MusicModel getTemplateMusic() {
        return templateMusic;
    }



}
