/*
 * Runs the user actions on one store template (purchase, collect, preview, edit and the member
 * check) and reports their results to a TemplateActionListener. Every action subscribes to one
 * shared Observable that emits the template's details. It emits the cached template when that
 * already has pdata, and otherwise a fresh load by TemplatePayListMission. Collect, edit and the
 * member check first pass checkLogin, which blocks only when the cached template is a poster and
 * no user is logged in. setTemplate and clearTemplate control that cache, so they decide whether
 * an action needs a network load.
 */
package com.garlanex.app.store.presenter;

import android.app.Activity;

import com.garlanex.app.R;
import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.login.LoginActivity;
import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.data.BooleanMission;
import com.garlanex.app.store.data.MemberAuthMission;
import com.garlanex.app.store.data.template.TemplatePayListMission;
import com.garlanex.app.store.model.AuthModel;
import com.garlanex.app.store.ui.activity.CommonWebViewActivity;
import com.garlanex.app.net.UserSession;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.toast.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class TemplateActionPresenter {

    /**
     * Value that an enable field of the auth model must equal for the member to have that right.
     */
    public static final String ENABLED_FLAG = "1";
    private final String templateId;
    private TemplateActionListener listener;
    private Observable<TemplateModel> templateObservable;
    private TemplatePayListMission detailLoader;
    private TemplateModel template;
    private BooleanMission buyLoader;
    /**
     * Every action adds its subscription here, and only release unsubscribes them; nothing else
     * removes entries.
     */
    private List<Subscription> subscriptions = new ArrayList<>();
    private Activity activity;
    public TemplateActionPresenter(String templateId, TemplateActionListener listener, Activity activity) {
        this.templateId = templateId;
        this.activity = activity;
        detailLoader = new TemplatePayListMission(this.templateId);
        this.listener = listener;
        // Each subscribe runs this again. A cached template with pdata is emitted at once;
        // otherwise the details are loaded. The subscriber never gets onCompleted or onError, and
        // load errors go to listener.onLoadError.
        templateObservable = Observable.create(new Observable.OnSubscribe<TemplateModel>() {
            @Override
            public void call(final Subscriber<? super TemplateModel> subscriber) {
                if (template != null && template.getPdata() != null) {
                    subscriber.onNext(template);
                } else
                    detailLoader.load(new DataLoader.LoadCallback<TemplateModel>() {
                        @Override
                        public void onLoadSuccess(TemplateModel data) {
                            onTemplateLoaded(data);
                        }

                        public void onTemplateLoaded(TemplateModel data) {
                            // The callback detaches itself once it succeeds, and the loaded
                            // template becomes the cache for later subscribes.
                            detailLoader.removeCallback(this);
                            template = data;
                            subscriber.onNext(data);
                        }

                        @Override
                        public void onLoadError(int code, String error) {
                            // Errors go through the listener field, which release sets to null.
                            TemplateActionPresenter.this.listener.onLoadError(code, error);
                        }
                    });
            }
        });
    }

    public void release() {
        this.listener = null;
        if (detailLoader != null) detailLoader.cancel();
        if (buyLoader != null) buyLoader.cancel();

        for (Subscription subscription : subscriptions)
            subscription.unsubscribe();
    }

    public void purchase() {
        // purchase does not call checkLogin, so it runs for a poster even when nobody is logged
        // in.
        Subscription subscription = templateObservable.subscribe(new Action1<TemplateModel>() {
            @Override
            public void call(TemplateModel templateModel) {
                onTemplate(templateModel);
            }

            public void onTemplate(final TemplateModel template) {
                // Without a logged-in user id the template is reported as not bought, and no
                // purchase check is made.
                if (UserSession.getCurrentUid() == null) {

                    template.setBuy(false);
                    listener.onPurchased(template);
                } else {
                    // Otherwise BooleanMission asks whether this template was bought, and the
                    // answer is stored on the template before onPurchased.
                    buyLoader = new BooleanMission(new BaseDataMission.DataCallback<Boolean>() {
                        @Override
                        public void onDataLoaded(Boolean data) {
                            template.setBuy(data);
                            listener.onPurchased(template);
                        }

                        @Override
                        public void onLoadFailed(String errorMessage) {
                            listener.onPurchaseError(errorMessage);
                        }
                    });
                    // The template id is sent as the suffix of the purchase check request.
                    buyLoader.loadWithSuffix(templateId);
                }
            }
        });

        subscriptions.add(subscription);
    }

    public void collect() {
        if (!checkLogin()) return;

        Subscription subscription = templateObservable.subscribe(new Action1<TemplateModel>() {
            @Override
            public void call(TemplateModel templateModel) {
                onTemplate(templateModel);
            }

            public void onTemplate(TemplateModel template) {
                listener.onCollected(template);
            }
        });

        subscriptions.add(subscription);
    }

    public void preview() {
        Subscription subscription = templateObservable.subscribe(new Action1<TemplateModel>() {
            @Override
            public void call(final TemplateModel templateModel) {
                onTemplate(templateModel);
            }

            public void onTemplate(TemplateModel template) {
                listener.onPreviewed(template);
            }
        });

        subscriptions.add(subscription);
    }

    public void edit() {
        if (!checkLogin()) return;
        Subscription subscription = templateObservable.subscribe(new Action1<TemplateModel>() {
            @Override
            public void call(TemplateModel templateModel) {
                onTemplate(templateModel);
            }

            public void onTemplate(TemplateModel template) {
                listener.onEdited(template);
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * type picks which right is checked; any type other than the two listed leaves hasAuth false
     * and opens the purchase page.
     */
    public void checkMemberAuth(final String type) {
        if (!checkLogin()) return;
        MemberAuthMission memberAuthMission = new MemberAuthMission(new MemberAuthMission.AuthCallback() {
            @Override
            public void loadAuthSuccess(AuthModel authModel) {
                boolean hasAuth = false;
                if ("maka".equals(type)) {
                    hasAuth = ENABLED_FLAG.equals(authModel.getEnableMaka());
                } else if ("poster".equals(type)) {
                    hasAuth = ENABLED_FLAG.equals(authModel.getEnablePoster());
                }

                if (hasAuth) {
                    // edit runs checkLogin again and subscribes to the template observable, so it
                    // may load the details first.
                    edit();
                } else {
                    // A member without the right is sent to the membership purchase page in an
                    // in-app web view.
                    String url = ApiUrls.baseUrl + "appfs/member/buy?isandroid=true";
                    CommonWebViewActivity.start(activity, url, activity.getResources().getString(R.string.text_buy_member));
                }
            }

            @Override
            public void loadAuthFailed() {
                ToastUtil.makeToast(activity.getString(R.string.text_load_data_error));
            }
        });
        memberAuthMission.loadAuth();
    }

    /**
     * A template set here that already has pdata lets every action emit at once without loading
     * details.
     */
    public void setTemplate(TemplateModel template) {
        this.template = template;
    }

    public void clearTemplate() {
        this.template = null;
    }

    private boolean checkLogin() {
        // Returns true unless the cached template is a poster and nobody is logged in; with no
        // cached template nothing is checked and the action goes ahead.
        if (template != null && "poster".equals(template.getType()) && !UserSession.isLoggedIn()) {
            LoginActivity.start(activity);
            return false;
        }
        return true;
    }

    public interface TemplateActionListener {
        void onLoadError(int code, String error);

        void onPurchased(TemplateModel template);

        void onPurchaseError(String errorMessage);

        void onCollected(TemplateModel template);

        void onPreviewed(TemplateModel template);

        void onEdited(TemplateModel template);
    }


}
