package com.garlanex.app.postereditor.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.resource.ResourceManager;
import com.garlanex.app.store.base.adapter.BaseListAdapter;
import com.garlanex.app.store.base.adapter.holder.BaseViewHolder;
import com.garlanex.app.store.model.Font;

import java.io.File;
import java.util.List;

/**
 * Lists fonts with a preview image, a style, a price and a download or buy button whose look
 * follows each font's ownership, status and price. While its view is attached, each FontViewHolder
 * listens to its bound font's download progress and draws the progress bar. It drops that listener
 * on detach or rebind, but only if it still holds it. Button taps reach the adapter's onClick
 * through the holder stored in the button's tag. The library-changed listener is static and shared
 * by all instances, and it fires when a bound owned font is found downloaded.
 */
public class TypefaceAdapter extends BaseListAdapter<Font> implements View.OnClickListener {

    private static final String TAG = "TypefaceListAdapter";

    /**
     * Because this field is static, setting it on any instance replaces it for every
     * TypefaceAdapter.
     */
    private static OnLibraryChangedListener libraryListener;

    private OnFontClickListener fontClickListener;

    public TypefaceAdapter(Context context, @LayoutRes int layoutResId, List<Font> data) {
        super(context, layoutResId, data);
    }

    @Override
    protected BaseViewHolder createHolder(Context context, ViewGroup parent, @LayoutRes int viewType) {
        return new FontViewHolder(context, LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    @Override
    protected void bindItem(BaseViewHolder holder, Font item, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.tv_typeface_introduce);
        String previewImageUrl;
        // Without a preview URL, the image falls back to a bundled asset named by the font's id
        // number.
        if (TextUtils.isEmpty(item.getPreviewImg())) {
            previewImageUrl = String.format("assets/fontPreviewImg/%s.png", item.getFontIdNo());
        } else {
            previewImageUrl = item.getPreviewImg();
        }
        ImageLoaders.getActivityLoader(context).displayImage(ImageUrls.resizeImageUrl(previewImageUrl, -1), imageView);
        holder.setText(R.id.tv_typeface_kind, item.getStyle());
        // A price of exactly 0.0 shows the free label; any other price is shown as its number.
        holder.setText(R.id.tv_typeface_price, item.getPersonPrice() == 0.0
                ? context.getResources().getString(R.string.maka_free)
                : String.format("%s", item.getPersonPrice()));

        View button = holder.getView(R.id.tv_typeface_button);
        // The holder on the tag lets onClick find the font and its adapter position.
        button.setTag(holder);
        holder.setOnClickListener(R.id.tv_typeface_button, this);

        ((FontViewHolder) holder).bindFont(item);
    }


    @Override
    public void onClick(View v) {
        FontViewHolder holder = (FontViewHolder) v.getTag();
        Font font = holder.getFont();
        if (fontClickListener != null) {
            fontClickListener.onFontClick(font, holder.getAdapterPosition());
        }
    }

    private static class FontViewHolder extends BaseViewHolder implements View.OnAttachStateChangeListener,
            Font.OnDownloadProgressListener {

        private Font font;

        private void register() {
            // Points the font's progress listener at this holder.
            font.setOnDownloadProgressListener(this);
        }

        private void unregister(Font f) {
            // Clears the listener only if this holder is still the one set, so it never detaches a
            // newer holder that has rebound the same font.
            if (f != null && f.getOnDownloadProgressListener() == this) {
                f.setOnDownloadProgressListener(null);
            }
        }

        public Font getFont() {
            return font;
        }

        public FontViewHolder(Context context, View itemView) {
            super(context, itemView);
            itemView.addOnAttachStateChangeListener(FontViewHolder.this);
        }

        public void bindFont(Font font) {
            // Releases the previous font first, so its progress no longer updates this recycled
            // row.
            if (this.font != null) {
                unregister(this.font);
            }
            this.font = font;
            if (this.font != null) {
                if (this.font.getOwn() > 0) {
                    File fontFile = ResourceManager.getFontFile(font);
                    // A font file on disk forces status 2, whatever the stored status was.
                    if (fontFile != null && fontFile.exists()) {
                        // 字体文件已存在，标记为已下载
                        font.setStatus(2);
                    }
                    register();
                    // Status 1 shows the current progress. Status 2 hides the button and the bar
                    // and notifies the library listener. Any other status shows the download
                    // button with a background chosen by getEnableLease.
                    switch (this.font.getStatus()) {
                        case 1:
                            onDownloadProgress(this.font, this.font.getDownloadProgress());
                            break;
                        case 2:
                            setVisible(R.id.tv_typeface_button, false);
                            setVisible(R.id.pb_typeface_progress, false);
                            if (libraryListener != null) {
                                libraryListener.onLibraryChanged();
                            }
                            break;
                        default:
                            setVisible(R.id.pb_typeface_progress, false);
                            setVisible(R.id.tv_typeface_button, true);
                            setTextRes(R.id.tv_typeface_button, R.string.text_download);
                            setBackgroundRes(R.id.tv_typeface_button, font.getEnableLease() != 0 ? R.drawable.bg_postereditor_font_download : R.drawable.bg_postereditor_font_buy);
                            break;
                    }
                } else {
                    // For fonts that are not owned, a free font gets the download label and
                    // background, and a paid font gets the buy label.
                    setVisible(R.id.tv_typeface_button, true);
                    if (this.font.getPersonPrice() == 0.0) {
                        setTextRes(R.id.tv_typeface_button, R.string.text_download);
                        setVisible(R.id.pb_typeface_progress, false);
                        setBackgroundRes(R.id.tv_typeface_button, font.getEnableLease() != 0 ? R.drawable.bg_postereditor_font_download : R.drawable.bg_postereditor_font_buy);
                    } else {
                        setTextRes(R.id.tv_typeface_button, R.string.maka_buy);
                        setVisible(R.id.pb_typeface_progress, false);
                    }
                }
            }
        }


        @Override
        public void onDownloadProgress(Font font, float progress) {
            setVisible(R.id.pb_typeface_progress, true);
            setVisible(R.id.tv_typeface_button, false);
            // Progress is read from the font rather than from the argument and scaled to 0..100,
            // so 0.42 becomes 42.
            setProgress(R.id.pb_typeface_progress, (int) (font.getDownloadProgress() * 100), 100);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Reattaching registers the listener again and redraws progress for a running
            // download, because detach dropped the listener.
            if (font != null && font.getOwn() > 0) {
                register();
                if (font.getStatus() == 1) {
                    onDownloadProgress(font, font.getDownloadProgress());
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Stops progress updates while the view is off screen.
            unregister(font);
        }
    }

    public interface OnLibraryChangedListener {
        void onLibraryChanged();
    }

    public interface OnFontClickListener {
        void onFontClick(Font font, int position);
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.fontClickListener = listener;
    }

    public void setOnLibraryChangedListener(OnLibraryChangedListener listener) {
        TypefaceAdapter.libraryListener = listener;
    }
}
