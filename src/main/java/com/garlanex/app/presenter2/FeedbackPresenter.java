/*
 * Checks a feedback form, then posts the comment, type and contact as signed JSON to the
 * suggestion URL. The network callback only sends a message to a Handler. The Handler always
 * closes the progress dialog, and on success it also clears the input, shows a toast and finishes
 * the activity.
 */
package com.garlanex.app.presenter2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garlanex.app.R;
import com.garlanex.app.net.PhoneValidator;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedbackPresenter extends BaseListPresenter {

    private Map<String, String> params;

    private FeedbackView inputView;

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    /**
     * Built with no Looper argument, so it binds to the thread that creates the presenter; UI work
     * in the network callback goes through it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            activity.closeProgressDialog();
            // MSG_FAILURE has no case, so a failed send only closes the dialog and leaves the
            // message in place.
            switch (msg.what) {
                case MSG_SUCCESS:
                    inputView.clearMessage();
                    ToastUtil.showToast(R.string.maka_feedback_success);
                    activity.finish();
                    
                    break;
            }
        }
    };

    public FeedbackPresenter(MakaCommonActivity activity, FeedbackView inputView) {
    	super(activity);
        this.inputView = inputView;
    }

    public void submitFeedback(String content,String type,String contact) {

        if (content == null || content.trim().length() == 0) {
            ToastUtil.showToast(R.string.maka_feedback_empty);
            return;
        }
        if (contact == null || contact.trim().length() == 0) {
            ToastUtil.showToast(R.string.maka_feedback_contact_empty);
            return;
        }
        // Only "sina", "qq" and "weixin" get a format check on the contact; any other type is sent
        // once the contact is non-blank. The contact is trimmed for the check but sent untrimmed.
        if(type.equals("sina") && !PhoneValidator.isEmail(contact.trim())){
        	ToastUtil.showToast(R.string.maka_email_error);
        	return;
        }else if(type.equals("qq") && !PhoneValidator.isQQ(contact.trim())){
        	ToastUtil.showToast(R.string.maka_qq_error);
        	return;
        }else if(type.equals("weixin") && !PhoneValidator.isWeChat(contact.trim())){
        	ToastUtil.showToast(R.string.maka_weichat_error);
        	return;
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }
        Log.i("TAG","--type-->"+type);
        // A new map is made for each submission, so nothing from an earlier call carries over.
        params = new HashMap<>();
        params.put("comment", content);
        params.put("type", type);
        params.put("account", contact);
        // The dialog opened here is closed by the Handler for both messages.
        activity.showProgressDialog();
        OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class,ApiUrls.suggestionUrl, params, new DataCallback() {
            @Override
            public void onLoadSuccess(BaseDataModel model) {
                // A null model counts as failure.
                if (model!=null){
                   handler.sendEmptyMessage(MSG_SUCCESS);
                }else {
                    handler.sendEmptyMessage(MSG_FAILURE);
                }
            }
        });

    }
}
