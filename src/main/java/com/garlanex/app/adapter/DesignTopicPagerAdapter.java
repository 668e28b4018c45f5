/*
 * Pages through design topics as if the list were endless. getCount reports Integer.MAX_VALUE, and
 * each position wraps onto the topic list by modulo, so the topics cycle. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every page from the current topics. The list
 * must be non-empty, since a size of zero makes the modulo throw ArithmeticException.
 */
package com.garlanex.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garlanex.app.model.homepage.DesignTopicModel;
import com.garlanex.app.ui.homepage.DesignTopicItemFragment;
import com.garlanex.app.util.imagecache.NetworkImageLoader;

import java.util.List;

@Deprecated
public class DesignTopicPagerAdapter extends FragmentStatePagerAdapter {

    public List<DesignTopicModel> getTopics() {
        return topics;
    }

    public void setTopics(List<DesignTopicModel> topics) {
        this.topics = topics;
    }

    private List<DesignTopicModel> topics;
    private NetworkImageLoader imageLoader;

    public DesignTopicPagerAdapter(FragmentManager fm, List<DesignTopicModel> topics,NetworkImageLoader imageLoader) {
        super(fm);
        this.topics = topics;
        this.imageLoader = imageLoader;
    }

    @Override
    public Fragment getItem(int i) {
        DesignTopicItemFragment fragment = DesignTopicItemFragment.newInstance();
        // With 3 topics, position 7 gives 7 % 3 = 1, so the fragment gets topic 1 and index 1.
        fragment.setmDesignTopicModel(topics.get(i % topics.size()), i % topics.size());
        fragment.setmImageLoader(imageLoader);
        return  fragment;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    public DesignTopicModel getTopic(int i){
        return topics.get(i % topics.size());
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
