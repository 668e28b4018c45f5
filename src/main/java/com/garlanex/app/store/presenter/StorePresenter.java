/*
 * Loads a designer's shop page: profile, statistics, and two template lists (H5 and poster). The
 * constructor builds all four missions. Profile and statistics results go straight to the
 * StoreCallback. The first page of each list is fed into an RxJava Observable through the
 * subscriber fields, so loadStores can zip both lists into one list of StoreModel sections, while
 * later pages go to the callback directly. setCallback must be called before any load, since every
 * result path uses callback.
 */
package com.garlanex.app.store.presenter;

import com.garlanex.app.model.homepage.store.TemplateModel;
import com.garlanex.app.store.base.request.BaseDataMission;
import com.garlanex.app.store.base.request.ListDataMission;
import com.garlanex.app.store.data.designer.DesignerInfoMission;
import com.garlanex.app.store.data.designer.StatisticsMission;
import com.garlanex.app.store.data.designer.TemplateListMission;
import com.garlanex.app.store.model.DesignerInfo;
import com.garlanex.app.store.model.Statistics;
import com.garlanex.app.store.model.StoreModel;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Func2;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店数据加载
 */

public class StorePresenter {

    /**
     * Stored, but used only during construction.
     */
    private String designerId;
    private StoreCallback callback;
    private DesignerInfoMission designerMission;
    private StatisticsMission statisticsMission;
    private TemplateListMission h5Mission;
    private TemplateListMission posterMission;
    /**
     * Set when loadStores subscribes and written to by the list missions' callbacks, so those
     * missions should be started only through loadStores.
     */
    Subscriber<? super List<TemplateModel>> posterObserver;
    Subscriber<? super List<TemplateModel>> h5Observer;


    public StorePresenter(String designerId) {
        this.designerId = designerId;
        designerMission = new DesignerInfoMission(designerId, new BaseDataMission.DataCallback<DesignerInfo>() {
            @Override
            public void onDataLoaded(DesignerInfo data) {
                callback.onDesignerLoaded(data);
            }

            @Override
            public void onLoadFailed(String msg) {
                callback.onDesignerFailed(msg);
            }
        });

        statisticsMission = new StatisticsMission(designerId, new BaseDataMission.DataCallback<Statistics>() {
            @Override
            public void onDataLoaded(Statistics data) {
                callback.onStatisticsLoaded(data);
            }

            @Override
            public void onLoadFailed(String msg) {
                // Statistics failures are only printed to standard output; the StoreCallback gets
                // no failure call.
                System.out.println("####" + msg);
            }
        });

        // Type "maka" feeds the H5 section: its first page goes to h5Observer and later pages go
        // to onH5MoreLoaded.
        h5Mission = new TemplateListMission(designerId, "maka", new ListDataMission.ListCallback<TemplateModel>() {
            @Override
            public void onDataLoaded(List<TemplateModel> data) {
                h5Observer.onNext(data);
            }

            @Override
            public void onListLoadFailed(String msg) {
                // Wrapping the message in a Throwable lets zip pass it on to onStoresFailed.
                h5Observer.onError(new Throwable(msg));
            }
        }, new ListDataMission.ListMoreCallback<TemplateModel>() {
            @Override
            public void onMoreDataLoaded(List<TemplateModel> data) {
                callback.onH5MoreLoaded(data);
            }

            // Failures while loading more H5 items are ignored.
            @Override
            public void onLoadFailed(String msg) {

            }
        });

        // Works like h5Mission but with type "poster", feeding posterObserver and
        // onPosterMoreLoaded.
        posterMission = new TemplateListMission(designerId, "poster", new ListDataMission.ListCallback<TemplateModel>() {
            @Override
            public void onDataLoaded(List<TemplateModel> data) {
                posterObserver.onNext(data);
            }

            @Override
            public void onListLoadFailed(String msg) {
                posterObserver.onError(new Throwable(msg));
            }
        }, new ListDataMission.ListMoreCallback<TemplateModel>() {
            @Override
            public void onMoreDataLoaded(List<TemplateModel> data) {
                callback.onPosterMoreLoaded(data);
            }

            // Failures while loading more posters are ignored.
            @Override
            public void onLoadFailed(String msg) {

            }
        });
    }

    public void loadDesigner() {
        designerMission.getData();
    }

    public void setCallback(StoreCallback callback) {
        this.callback = callback;
    }

    public void loadStores() {


        // Observable.create runs this on each subscription: it stores the subscriber and starts
        // the mission. Calling loadStores again restarts both requests and replaces the stored
        // subscribers.
        Observable<List<TemplateModel>> h5Observable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeH5((Subscriber<? super List<TemplateModel>>) o);
            }

            public void subscribeH5(Subscriber<? super List<TemplateModel>> observer) {
                h5Observer = observer;
                h5Mission.getData();
            }
        });

        Observable<List<TemplateModel>> posterObservable = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribePoster((Subscriber<? super List<TemplateModel>>) o);
            }

            public void subscribePoster(final Subscriber<? super List<TemplateModel>> o) {
                posterObserver = o;
                posterMission.getData();
            }
        });

        // zip waits for one list from each source before combining them; an error from either
        // source ends the stream and goes to onError.
        Observable.zip(h5Observable, posterObservable, new
                Func2<List<TemplateModel>, List<TemplateModel>, List<StoreModel>>() {
                    @Override
                    public List<StoreModel> call(List<TemplateModel> h5, List<TemplateModel> poster) {
                        List<StoreModel> storeModels = new ArrayList<>();
                        // Only non-empty lists become sections; for example, 3 H5 templates and an
                        // empty poster list give one section with id "0".
                        if (h5 != null && !h5.isEmpty()) {
                            storeModels.add(new StoreModel("0", "H5", "maka", h5));
                        }
                        if (poster != null && !poster.isEmpty()) {
                            storeModels.add(new StoreModel("1", "海报", "poster", poster));
                        }
                        return storeModels;
                    }
                }).subscribe(new Observer() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The message is the one passed to the failing list mission's callback.
                callback.onStoresFailed(e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleStores((List<StoreModel>) o);
            }

            public void handleStores(List<StoreModel> storeModels) {
                callback.onStoresLoaded(storeModels);
            }
        });
    }

    public void loadStatistics() {
        statisticsMission.getData();
    }

    /**
     * statisticsMission is cancelled here as well.
     */
    public void cancel() {
        if (designerMission != null) {
            designerMission.cancel();
        }
        if (statisticsMission != null) {
            statisticsMission.cancel();
        }
        if (h5Mission != null) {
            h5Mission.cancel();
        }
        if (posterMission != null) {
            posterMission.cancel();
        }
    }

    public interface StoreCallback {
        void onDesignerLoaded(DesignerInfo designerInfo);

        void onStatisticsLoaded(Statistics statistics);

        void onStoresFailed(String msg);

        void onStoresLoaded(List<StoreModel> storeModels);

        void onDesignerFailed(String msg);

        void onH5MoreLoaded(List<TemplateModel> data);

        void onPosterMoreLoaded(List<TemplateModel> data);
    }
}
