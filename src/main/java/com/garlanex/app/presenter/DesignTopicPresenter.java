/*
 * Loads the design topics of one category into a banner pager. Cached topics are shown at once, or
 * a progress dialog opens when nothing is cached, and the network answer then replaces them. The
 * request callback stores the list in the shared field topics and posts message 0 to the handler.
 * The handler closes the dialog, fills or refreshes the pager adapter, and writes the page count
 * and the first topic's name into the view. loadTopics must run before refreshTopics, because it
 * builds the url and type fields that refreshTopics reuses.
 */
package com.garlanex.app.presenter;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;
import com.garlanex.app.R;
import com.garlanex.app.adapter.DesignTopicPagerAdapter;
import com.garlanex.app.adapter.EmptyPageChangeListener;
import com.garlanex.app.model.homepage.DesignTopicModel;
import com.garlanex.app.ui.createproject.EditProjectActivity;
import com.garlanex.app.ui.homepage.DesignNormalActivity;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.model.BaseListDataModel;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.ListCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.request.BaseListPresenter;
import com.garlanex.app.util.toast.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 这个Presenter已弃用
 */
@Deprecated
public class DesignTopicPresenter extends BaseListPresenter
{
    /**
     * Keyed by category id: read at the start of loadTopics and written only after a non-empty
     * answer.
     */
    private DesignTopicCache cache;

    /**
     * Created on the first showTopics call and reused afterwards, so later lists only swap its
     * data and notify.
     */
    private DesignTopicPagerAdapter adapter;

    /**
     * Read only by the handler's message 1 branch, which opens the editor when it is set and shows
     * a parse-error toast when it is null.
     */
    private String templateId;

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the presenter, and network callbacks reach the UI through it.
     */
    private  Handler handler = new Handler(){
        @Override

        public void handleMessage(Message msg)
        {
            // A detached presenter has a null activity, and then the message is dropped without
            // even closing the dialog.
            if (activity != null)
            {
                activity.closeProgressDialog();
                switch (msg.what)
                {
                    case 0:
                        showTopics(topics);
                        // With 5 topics the label reads the total-prefix string, then 5, then the
                        // page-suffix string; get(0) cannot fail because message 0 is only sent
                        // after a non-empty list.
                        view.getmSize().setText(activity.getString(R.string.maka_total) + topics.size() + activity.getString(R.string.maka_page_only));
                        view.getmName().setText(topics.get(0).getName());
                        break;

                    case 1:
                        if (templateId != null)
                        EditProjectActivity.startActivity(activity,templateId);
                        else
                            ToastUtil.showToastOnMainThread("数据解析错误！点击页面重新获取");

                        break;

                }
            }


        }
    };
    /**
     * Written by both request callbacks and read by the page listener, which ignores page changes
     * until the first answer arrives.
     */
    private List<DesignTopicModel> topics;
    private String url;
    private HashMap<String, String> params;
    private Type type;
    private BannerView view;

    public DesignTopicPresenter(MakaCommonActivity activity, BannerView view)
    {
        super(activity);
        this.view = view;
        cache = new DesignTopicCacheImpl();
    }

    private void showTopics(List<DesignTopicModel> templates)
    {
        if (adapter == null)
        {
            adapter = new DesignTopicPagerAdapter(activity.getSupportFragmentManager(),templates, view.getImageLoader());
            view.getViewPager().setAdapter(adapter);
        }
        else {
            adapter.setTopics(templates);
            adapter.notifyDataSetChanged();
        }
    }

    /********************
     * 请求数据
     *********/
    public void loadTopics(String cateId)
    {
        // Kept as a field because the success callback reads cate_id back from it to key the
        // cache, so a second call before the first answer arrives changes that key.
        params = new HashMap<>();
        params.put("cate_id",cateId);
        params.put("type","app");

         // Stored in fields so that refreshTopics can resend the same request.
         url = OkHttpUtil.buildUrl(ApiUrls.formatsUrl, params);
         type = new TypeToken<BaseListDataModel<DesignTopicModel>>()
        {
        }.getType();

        // Position 7 with 5 topics shows the name of topic 2, because the modulo wraps positions
        // that run past the end of the list.
        view.getViewPager().setOnPageChangeListener(new EmptyPageChangeListener(){
            @Override
            public void onPageSelected(int i)
            {
                if (topics != null)
                    view.getmName().setText(topics.get(i % topics.size()).getName());
            }
        });
        // A cached list is shown immediately, and the network request below still runs so that
        // fresh data replaces it.
        final List<DesignTopicModel> cache = this.cache.getTopicList(cateId);
        if (cache != null && cache.size() > 0)
        {
            showTopics(cache);
        }else
        {
            activity.showProgressDialog();
        }

        OkHttpUtil.getInstance().getList(type, url, new ListCallback<DesignTopicModel>()
        {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<DesignTopicModel> data)
            {
                if (activity == null)
                {
                    return;
                }
                // An empty answer closes the dialog and shows the retry view, and the cache is
                // left unchanged.
                if (data != null && data.getData() != null && data.getData().size() > 0)
                {
                    topics = data.getData();
                    DesignTopicPresenter.this.cache.saveTopicList(data.getData(), params.get("cate_id"));
                    handler.sendEmptyMessage(0);
                }else
                {
                    activity.closeProgressDialog();
                    view.showRetry();

                }
            }
        });
    }

    /**
     * Resends the url from the last loadTopics call; unlike loadTopics it shows no dialog, saves
     * nothing to the cache and ignores empty answers.
     */
    public void refreshTopics(String cateId)
    {
        OkHttpUtil.getInstance().getList(type, url, new ListCallback<DesignTopicModel>()
        {

            @Override
            public void onLoadSuccess(BaseListDataModel.Result<DesignTopicModel> data)
            {
                if (activity == null)
                {
                    return;
                }
                if (activity != null && data != null && data.getData() != null && data.getData().size() > 0)
                {
                    topics = data.getData();
                    handler.sendEmptyMessage(0);
                }
            }
        });

    }



    /**
     * Returns null both before the adapter exists and when the adapter has no topic at that
     * position.
     */
    public String getTopicId(int position)
    {
         return adapter !=null &&adapter.getTopic(position) != null ? adapter.getTopic(position).getId() : null;
    }

    public void openTopic(int pager)
    {

        // Opens the topic page only when a topic id exists for that position; otherwise it does
        // nothing.
        if (getTopicId(pager) != null )
        {
            DesignNormalActivity.open(activity,getTopicId(pager),true);

        }
    }

}
