/*
 * Shows one guide page with an image and a button that closes the host activity. setImageResId
 * must be called before onActivityCreated, because that is where the image is applied.
 */
package com.garlanex.app.adapter.starthome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.util.activity.BaseFragment;

/**
 * 编辑作品的引导页
 */

public class EditProjectFragment extends BaseFragment implements View.OnClickListener {

    private ImageView imageView = null;
    private Button button = null;
    /**
     * Stays -1 until setImageResId is called.
     */
    private int imageResId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_guide_edit_project, null);
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        button = (Button)rootView.findViewById(R.id.button);
        button.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView has already been found here.
        imageView.setImageResource(imageResId);
    }

    public void setImageResId(int resId) {
        imageResId = resId;
    }


    @Override
    public void onClick(View v) {
        // Finishes the whole hosting activity, which ends the guide from any page.
        getActivity().finish();
    }
}
