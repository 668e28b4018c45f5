/*
 * Ties the fragment's tasks in the shared TaskQueue to its lifecycle, resuming, pausing and
 * destroying them with the fragment. It also wraps Umeng page timing around resume and pause when
 * a stat key has been set.
 */
package com.garlanex.app.util.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.garlanex.app.util.myproject.TaskQueue;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
    private String mPageStatKey;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Detaches the view from its current parent, since Android refuses to add a view that still
     * has one; a parentless view is left alone.
     */
    protected void removeParent(View view) {
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
    }


    public void scrollToTop() {
    }

    public String getTitle() {
        return null;
    }

    public boolean onBackPress() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskQueue.TASK_QUEUE.resumeAllTask(this);
        // A null key sends no start, and onPause checks the same key before sending an end.
        if (null!=getPageStatKey())
            MobclickAgent.onPageStart(getPageStatKey());

    }

    protected String getPageStatKey() {
        return mPageStatKey;
    }

    @Override
    public void onPause() {
        super.onPause();
        TaskQueue.TASK_QUEUE.pauseAllTask(this);
        if (null!=getPageStatKey())
            MobclickAgent.onPageEnd(getPageStatKey());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskQueue.TASK_QUEUE.destroyAllTask(this);
    }

    public void setPageStatKey(String pageStatKey) {
        mPageStatKey = pageStatKey;
    }
}
