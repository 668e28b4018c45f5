/*
 * Extends the template grid with a header text view above the results that reports the total
 * count. When a load reports no results, it shows a failure message and, unless already on it,
 * switches to the recommended templates URL and reloads.
 */
package com.garlanex.app.ui.homepage.store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.view.MakaGridView;

public class TemplateListHeaderFragment extends TemplateListFragment {
    private View mHeaderView;
    private TextView mHeadertextview;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void onListViewCreated(MakaGridView view) {
        super.onListViewCreated(view);
        // Inflated with the grid as the parent for layout params but not attached; the header is
        // added during this hook, before the base class sets the adapter.
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.search_header, view, false);
        mHeadertextview = (TextView) mHeaderView.findViewById(R.id.header_search);
        mGridView.addHeaderView(mHeaderView);
    }

    public TextView getHeaderTextView() {
        return mHeadertextview;
    }

    @Override
    public void getTotal(int total) {
        super.getTotal(total);
        // The URL check makes the switch happen once: if the recommended list also reports 0, the
        // failure text is shown again but no further refresh starts.
        if (total < 1) {
            String recommendedTemplatesUrl = ApiUrls.recommendedTemplatesUrl;
            if (!TextUtils.equals(getUrl(), recommendedTemplatesUrl)) {
                setUrl(recommendedTemplatesUrl);
                refresh();
                scrollToTop();
            }
            mHeadertextview.setText(getString(R.string.maka_search_fail));
            mHeadertextview.setGravity(Gravity.CENTER_HORIZONTAL);

        } else {
            // For example a total of 12 is formatted into the count string and shown aligned to
            // the bottom left.
            mHeadertextview.setText(String.format(getString(R.string.maka_search_template_size), total));
            mHeadertextview.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
    }
}
