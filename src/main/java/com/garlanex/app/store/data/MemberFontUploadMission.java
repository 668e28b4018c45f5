/*
 * Uploads a fonts string as a signed POST to the current user's lease_fonts API and reports the
 * outcome through UploadCallback. upload() wraps the request in an RxJava chain that builds the
 * form map, sends it on an io thread and parses the reply. A cancelable loading dialog shows while
 * the work runs, and the result arrives on the main thread. The OkHttp Call is kept in uploadCall,
 * so cancel() can abort it, and cancel() also runs when the user cancels the dialog.
 */
package com.garlanex.app.store.data;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.common.dialog.LoadingDialog;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.json.GsonUtils;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.model.BaseDataModel;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 上传商城会员字体
 */
public class MemberFontUploadMission implements DialogInterface.OnCancelListener {

    private static final String TAG = "UploadMemberFontMission";

    private String url;

    private Activity activity;

    private LoadingDialog dialog;

    private Call uploadCall;

    private UploadCallback callback;

    /**
     * The URL is fixed here with the uid current at construction, so a later change of user is not
     * reflected by this instance.
     */
    public MemberFontUploadMission(Activity activity, UploadCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.url = ImageUrls.formatApiUrl("api/v1/users/%s/lease_fonts", UserSession.getCurrentUid());
    }

    /**
     * In RxJava 1 the subscribeOn nearest the source decides where the map steps run, which is io.
     * The subscribeOn after doOnSubscribe makes showDialog run on the main thread before the
     * request starts.
     */
    public void upload(String fonts) {
        Observable.just(fonts)
                .map(new Func1<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(String s) {
                        Map<String, String> params = new HashMap<>();
                        params.put("fonts", s);
                        return params;
                    }
                }).map(new Func1<Map<String, String>, BaseDataModel>() {
            @Override
            public BaseDataModel call(Map<String, String> data) {
                Type type;
                BaseDataModel baseDataModel = null;
                try {
                    // uploadCall is assigned on the io thread before execute(), which is what lets
                    // cancel() reach a request that is already in flight.
                    uploadCall = OkHttpUtil.getInstance().requestWithMethodSigned(url, "POST", data);
                    // execute() blocks until the reply arrives. A cancelled call makes it throw
                    // IOException, which the catch below turns into a null result.
                    String jData = uploadCall.execute().body().string();
                    type = new TypeToken<BaseDataModel>() {
                    }.getType();
                    baseDataModel = GsonUtils.getGson().fromJson(jData,
                            type);

                } catch (IOException e) {
                    // On an I/O error null falls through as the result, and the subscriber reports
                    // the failure.
                    e.printStackTrace();
                    CrashReport.postCatchedException(new RuntimeException("post member font error"));
                }
                return baseDataModel;
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showDialog(MemberFontUploadMission.this);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseDataModel>() {
                    @Override
                    public void call(BaseDataModel baseDataModel) {
                        hideDialog();

                        // Success needs both a parsed model and a body code of 200. A null model
                        // from an I/O error or cancellation, or any other code, goes to
                        // onFailure().
                        if (baseDataModel != null && baseDataModel.getmCode() == HttpURLConnection.HTTP_OK) {
                            Logger.i(TAG, "call: upload member font success");
                            callback.onSuccess();
                        } else {
                            Logger.i(TAG, "call: upload member font failed");
                            callback.onFailure();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Runtime errors thrown inside the chain, such as a Gson parse failure, end up
                    // here rather than in the catch above. The dialog is hidden before
                    // onFailure().
                    @Override
                    public void call(Throwable throwable) {
                        hideDialog();
                        Logger.i(TAG, "call: upload member font failed");
                        callback.onFailure();
                    }
                });
    }

    public void cancel() {
        if (uploadCall != null && !uploadCall.isCanceled()) {
            uploadCall.cancel();
        }
    }

    private void showDialog(DialogInterface.OnCancelListener listener) {
        // The dialog is created once and reused. It is cancelable, with this object as its cancel
        // listener, so a back press while uploading aborts the request.
        if (dialog == null) {
            dialog = new LoadingDialog(activity);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(listener);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Cancelling the dialog aborts the network call. The blocked execute() then throws, the result
     * is null, and the subscriber reports onFailure().
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        cancel();
    }

    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

}
