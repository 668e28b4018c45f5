/*
 * Keeps one-time app flags in a cached SystemAppModel under SYSTEM_APP_KEY, and a load type in a
 * cached UserInfoModel under USER_INFO_KEY, using readCache and writeCache from BaseListPresenter.
 * A flag counts as unset while its string is empty, and marking it writes "0". Each method does
 * its own read, change and write of the whole model. The check-and-mark methods return the old
 * state and set the flag in the same call, so each returns true only on the first call while its
 * field is empty.
 */
package com.garlanex.app.preference;

import com.garlanex.app.model.SystemAppModel;
import com.garlanex.app.model.UserInfoModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.request.BaseListPresenter;

public class AppStateManager extends BaseListPresenter {

    public static final String SYSTEM_APP_KEY = "system_APP";
    public static final String USER_INFO_KEY="user_info_app";


    public AppStateManager(MakaCommonActivity activity) {
        super(activity);
    }

    public boolean onLoading() {
        // True while the first-start field is empty; onFailed writes "0" to it, after which this
        // returns false.
        return readCache(SystemAppModel.class, SYSTEM_APP_KEY).getIsFirstStartApp().length()==0;
    }

    public void onFailed() {
        SystemAppModel sm = readCache(SystemAppModel.class, SYSTEM_APP_KEY);
        sm.setIsFirstStartApp("0");
        writeCache(sm,SYSTEM_APP_KEY);
    }


    public boolean finishRefreshState() {
        // True while the first-share-app field is empty; markFirstShareAppDone writes "0" to it,
        // which ends that.
        return readCache(SystemAppModel.class, SYSTEM_APP_KEY).getIsFirstShareApp().length()==0;
    }


    public void markFirstShareAppDone() {
        SystemAppModel model = readCache(SystemAppModel.class, SYSTEM_APP_KEY);
        model.setIsFirstShareApp("0");
        writeCache(model, SYSTEM_APP_KEY);
    }


    public boolean checkAndMarkFirstShareProject() {
        SystemAppModel model = readCache(SystemAppModel.class, SYSTEM_APP_KEY);
        // The old state is read before "0" is written. The first call on an empty field returns
        // true, and every later call returns false.
        boolean isFirstShare = model.getIsFirstShareProject().length() == 0;
        model.setIsFirstShareProject("0");
        writeCache(model, SYSTEM_APP_KEY);
        return isFirstShare;
    }


    public boolean checkAndMarkFirstStartApp1() {
        SystemAppModel model = readCache(SystemAppModel.class, SYSTEM_APP_KEY);
        boolean isFirstShare = model.getIsFirstStartApp1().length() == 0;
        model.setIsFirstStartApp1("0");
        writeCache(model, SYSTEM_APP_KEY);
        return isFirstShare;
    }

    public boolean isFirstLaunchPending() {
        SystemAppModel model = readCache(SystemAppModel.class, SYSTEM_APP_KEY);
        return model.getIsNewGuide().length() == 0;
    }

    public void markNewGuideSeen() {
        SystemAppModel model = readCache(SystemAppModel.class, SYSTEM_APP_KEY);
        model.setIsNewGuide("0");
        writeCache(model, SYSTEM_APP_KEY);
    }

    public void resetNewGuide() {
        SystemAppModel model = readCache(SystemAppModel.class, SYSTEM_APP_KEY);
        // Writing the empty string makes isFirstLaunchPending return true again.
        model.setIsNewGuide("");
        writeCache(model, SYSTEM_APP_KEY);
    }

    public void setLoadTypeTwo() {
        setLoadType("2");
    }

    public void setLoadTypeOne() {
        setLoadType("1");
    }

    private void setLoadType(String loadType){
        UserInfoModel model = getUserInfo();
        model.setLoadType(loadType);
        saveUserInfo(model);
    }

    public boolean isLoadTypeTwo(){
        UserInfoModel model = getUserInfo();
        String loadType = model.getLoadType();
        // A null or blank load type counts as not "2", and only an exact "2" returns true, so
        // setLoadTypeOne makes this false.
        if(loadType != null && loadType.trim().length() != 0){
            if(loadType.equals("2")){
                return true;
            }
        }
        return false;
    }

    private UserInfoModel getUserInfo() {
        return readCache(UserInfoModel.class, USER_INFO_KEY);
    }

    private void saveUserInfo(UserInfoModel model) {
        writeCache(model, USER_INFO_KEY);
    }
}
