/*
 * Banner showing font download progress, built from an inflated layout and hidden at first.
 * setDownloadCount shows it with a count label. setDownloadComplete shows the done icon and hides
 * the banner after 2.5 s. showFailure swaps in a failure row with a redownload button. Close hides
 * the banner, clears failed downloads in TypefaceManager and sets a flag that makes later
 * setDownloadCount calls do nothing. Redownload asks TypefaceManager to retry.
 */
package com.garlanex.app.postereditor.editor.text;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.resource.TypefaceManager;

import java.util.Locale;

public class FontDownloadProgressView extends FrameLayout implements View.OnClickListener {

    /**
     * Set by the close button and never cleared in this class.
     */
    private boolean closed;

    private TextView tipText;

    private ProgressBar progressBar;

    private View closeButton;

    private View completeIcon;

    private View failedLayout;

    private View tipLayout;

    private TextView failedText;

    public FontDownloadProgressView(@NonNull Context context) {
        this(context, null, 0);
    }

    public FontDownloadProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontDownloadProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        inflate(context, R.layout.view_font_download_progress, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookups happen here, so every other method relies on onFinishInflate having
        // already run.
        tipText = (TextView) findViewById(R.id.font_dl_tip);
        progressBar = (ProgressBar) findViewById(R.id.font_dl_progressbar);
        closeButton = findViewById(R.id.font_dl_close);
        closeButton.setOnClickListener(this);

        completeIcon = findViewById(R.id.complete_icon);
        completeIcon.setVisibility(GONE);

        failedLayout = findViewById(R.id.font_dl_failed_layout);
        tipLayout = findViewById(R.id.font_dl_tip_layout);
        findViewById(R.id.btn_font_redownload).setOnClickListener(this);
        failedText = (TextView) findViewById(R.id.text_font_dl_failed);

        setVisibility(GONE);
        setProgress(0);
    }

    @Override
    public void onClick(View v) {
        // The close button is matched by reference and the redownload button by id.
        if (v == closeButton) {
            setVisibility(GONE);
            closed = true;
            TypefaceManager.getInstance().clearFailed();
        } else if (v.getId() == R.id.btn_font_redownload) {
            TypefaceManager.getInstance().retryFailed();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setDownloadCount(int count, int total) {
        if (closed) {
            return;
        }
        // Cancels a pending hide from an earlier completion so that a new download round stays
        // visible.
        removeCallbacks(hideTask);

        if (completeIcon.getVisibility() == VISIBLE) {
            completeIcon.setVisibility(GONE);
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            // Progress restarts from 0 only when the banner goes from hidden to shown.
            setProgress(0);
        }
        String text = getResources().getString(R.string.text_font_dl_tip);
        if (count == 1) {
            tipText.setText(text);
        } else {
            // For example, count 5 and total 2 give "tip(3/5)", where tip is the resource text.
            tipText.setText(String.format(Locale.ENGLISH, "%s(%d/%d)", text, count - total, count));
        }
        failedLayout.setVisibility(GONE);
        tipLayout.setVisibility(VISIBLE);
    }

    public void setDownloadComplete() {
        tipText.setText(R.string.text_font_ok_tip);
        completeIcon.setVisibility(VISIBLE);
        // The banner hides 2500 ms after completion unless setDownloadCount cancels the hide
        // first.
        postDelayed(hideTask, 2500);
    }

    public void showFailure(int count) {
        failedLayout.setVisibility(VISIBLE);
        // The count is passed as the format argument of the failure string resource.
        failedText.setText(getResources().getString(R.string.text_font_dl_failed, count));
        tipLayout.setVisibility(GONE);
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };
}
