/*
 * Loads what the template purchase screen needs and then buys the template. loadAll merges three
 * cold Observables into one subscriber: template details via TemplatePayListMission, the user's
 * account, and membership rights. That subscriber routes each result by its type to the callback.
 * pay creates an order through PayTagsMission and hands the order id to a new PayProcessor.
 * Missions are kept in fields so that cancel can stop them.
 */
package com.garlanex.app.store.presenter;

import android.app.Activity;

import com.garlanex.app.R;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.model.login.UserModel;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.data.PayTagsMission;
import com.garlanex.app.store.data.template.TemplatePayListMission;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.model.GetUserInfoMission;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.PayType;
import com.garlanex.app.util.pay.PayCallback;

import rx.Observable;
import rx.Subscriber;

/**
 * 模板购买数据加载以及购买逻辑处理
 */

public class TemplatePurchasePresenter {

    private Activity activity;
    private final String templateId;
    private GetUserInfoMission userInfoMission;
    private PayTagsMission orderMission;
    private PayProcessor payProcessor;
    private TemplatePurchaseCallback callback;
    private TemplatePayListMission templateMission;
    /**
     * Assigned only in loadAll; loadAuth subscribes to it again, so loadAll must have run first.
     */
    private Observable<AuthModel> combinedLoad;
    private MemberAuthMission authMission;

    public TemplatePurchasePresenter(Activity activity, String templateId, TemplatePurchaseCallback callback) {
        this.templateId = templateId;
        this.callback = callback;
        this.activity = activity;
    }

    public void loadAll() {

        // Each subscription creates a new TemplatePayListMission, which replaces templateMission.
        Observable<TemplateModel> templateObservable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeTemplate((Subscriber<? super TemplateModel>) o);
            }

            public void subscribeTemplate(final Subscriber<? super TemplateModel> subscriber) {
                templateMission = new TemplatePayListMission(templateId);
                templateMission.load(new DataLoader.LoadCallback() {
                    @Override
                    public void onLoadSuccess(Object o) {
                        onTemplateLoaded((TemplateModel) o);
                    }

                    public void onTemplateLoaded(TemplateModel templateModel) {
                        // Detaches this callback from the mission before passing the template on.
                        templateMission.removeCallback(this);
                        subscriber.onNext(templateModel);
                    }

                    @Override
                    public void onLoadError(int code, String msg) {
                        subscriber.onError(new Throwable(msg));
                    }
                });
            }
        });

        Observable<UserModel> userObservable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeUser((Subscriber<? super UserModel>) o);
            }

            public void subscribeUser(final Subscriber<? super UserModel> subscriber) {
                // Each subscription builds a new user mission, which replaces userInfoMission.
                userInfoMission = new GetUserInfoMission(new BaseDataMission.DataCallback<UserModel>() {
                    @Override
                    public void onDataLoaded(UserModel userModel) {
                        subscriber.onNext(userModel);
                    }

                    @Override
                    public void onLoadFailed(String msg) {
                        subscriber.onError(new Throwable(msg));
                    }
                });
                userInfoMission.getData();
            }
        });

        combinedLoad = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeAuth((Subscriber<? super AuthModel>) o);
            }

            public void subscribeAuth(final Subscriber<? super AuthModel> subscriber) {
                authMission = new MemberAuthMission(new MemberAuthMission.AuthCallback() {
                    @Override
                    public void loadAuthSuccess(AuthModel authModel) {
                        subscriber.onNext(authModel);
                    }

                    @Override
                    public void loadAuthFailed() {
                        // Because the message is empty, loadAll reports "" through onError, while
                        // loadAuth shows a localized text instead.
                        subscriber.onError(new Throwable(""));
                    }
                });
                authMission.loadAuth();
            }
        });

        // merge subscribes to all three sources at once, so the requests start together; the first
        // error ends the merged stream, and later results are dropped.
        Observable.merge(templateObservable, userObservable, combinedLoad).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // Results can arrive in any order; instanceof decides which callback method gets
                // each one.
                if (o instanceof TemplateModel) {
                    callback.onTemplateLoaded((TemplateModel) o);
                } else if (o instanceof UserModel) {
                    callback.onUserLoaded((UserModel) o);
                } else if (o instanceof AuthModel) {
                    callback.onAuthLoaded((AuthModel) o);
                }
            }
        });
    }

    public void loadAuth() {
        // Subscribing again runs subscribeAuth anew, which creates a new MemberAuthMission and
        // sends a fresh request; a failure is shown as the generic load-error text.
        combinedLoad.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(activity.getString(R.string.text_load_data_error));
            }

            @Override
            public void onNext(Object auth) {
                handleAuth((AuthModel)auth);
            }

            public void handleAuth(AuthModel auth) {
                callback.onAuthLoaded(auth);
            }
        });
    }

    /**
     * 调用计费接口购买模板
     */
    public void pay(final PayType payType, final PayCallback payCallback) {
        // Each pay call posts the tags for this template to get an order. On success the order id
        // goes to a new PayProcessor; on failure the message goes to onError.
        orderMission = new PayTagsMission(this.templateId, new BaseDataMission.DataCallback<OrderModel>() {
            @Override
            public void onDataLoaded(OrderModel data) {
                payProcessor = new PayProcessor(activity, data.getOrder_id());
                payProcessor.pay(payType, payCallback);
            }

            @Override
            public void onLoadFailed(String msg) {
                callback.onError(msg);
            }
        });
        orderMission.postPayTags();
    }

    /**
     * Stops each listed mission that has been created; the fields keep their objects.
     */
    public void cancel() {
        if (templateMission != null) {
            templateMission.cancel();
        }
        if (userInfoMission != null) {
            userInfoMission.cancel();
        }
        if (orderMission != null) {
            orderMission.cancel();
        }
        if (payProcessor != null) {
            payProcessor.cancelPayments();
        }
    }

    public interface TemplatePurchaseCallback {
        void onTemplateLoaded(TemplateModel templateModel);

        void onUserLoaded(UserModel userModel);

        void onAuthLoaded(AuthModel authModel);

        void onLoadFailed(String msg);

        void onPayFailed(String msg);

        void onError(String msg);
    }
}
