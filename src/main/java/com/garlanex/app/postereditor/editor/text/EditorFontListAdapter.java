/*
 * Shows a list of Font entries as cells of a fixed pixel size, and always draws the last position
 * as a separate "more" layout instead of a font. setFonts, addFonts and addFont change the backing
 * list and call notifyDataSetChanged. The adapter also holds the selected font, which decides
 * whether a cell shows the picked marker. For a font cell, getView reuses or inflates a view
 * tagged with a FontViewHolder, and bindView sets the font's status from whether its file is on
 * disk or a download is active. The holder then shows the download button, the info panel or the
 * progress panel, and listens to download progress until the view detaches.
 */
package com.garlanex.app.postereditor.editor.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlanex.app.R;
import com.garlanex.app.common.image.ImageLoaders;
import com.garlanex.app.postereditor.core.ImageUrls;
import com.garlanex.app.postereditor.resource.ResourceManager;
import com.garlanex.app.postereditor.resource.TypefaceManager;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EditorFontListAdapter extends BaseAdapter{
	
	/**
	 * Backing list for getCount, getItem and getItemId, so a position is valid only below its
	 * size.
	 */
	private List<Font> fonts = new ArrayList<Font>();
	/**
	 * Null means nothing has been chosen; in that case isFontSelected marks the font named
	 * "normal" as picked.
	 */
	private Font selectedFont;
    private Context context;
    
    /**
     * Pixel size forced on every cell; it is also passed to the image loader, so previews are
     * requested at the cell width.
     */
    private int itemWidth;
    private int itemHeight;
    
    public EditorFontListAdapter(Context context,int itemWidth,int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
     
    }
    
    @Override
    public Object getItem(int position) {
    	return getFont(position);
    }
    
    public Context getContext() {
        return context;
    }
    
    public Font getFont(int position) {
		return fonts.get(position);
	}
    
    @Override
    public long getItemId(int position) {
    	return getFont(position).getId();
    }
    
    @Override
    public int getCount() {
        return fonts.size();
    }
    
    public void addFont(Font f) {
    	fonts.add(f);
    	notifyDataSetChanged();
    }
    
    /**
     * Inserts at index and shifts later fonts; index must be between 0 and getCount() inclusive,
     * or addAll throws IndexOutOfBoundsException.
     */
    public void addFonts(Collection<Font> more,int index) {
    	fonts.addAll(index,more);
    	notifyDataSetChanged();
    }
    
    /**
     * Copies the elements into the adapter's own list, so changes made later to the passed
     * collection do not show up here.
     */
    public void setFonts(Collection<Font> fonts) {
        this.fonts.clear();
        this.fonts.addAll(fonts);
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	FontViewHolder holder = null;
    	View v = null;
    	// Type 1 is the last position and gets the "more" layout with no holder; type 0 gets a
    	// font cell. getViewTypeCount returns 2, so a recycled view handed back here has the same
    	// type.
    	int itemType = this.getItemViewType(position);
    	if (convertView == null) {
    		if(itemType == 1){
    			v = LayoutInflater.from(getContext()).inflate(R.layout.view_font_list_more, parent, false);
    	    	// Overrides the layout size and measures with EXACTLY specs, so each cell is
    	    	// exactly itemWidth by itemHeight whatever the layout file declares.
    	    	v.getLayoutParams().width = itemWidth;
    	    	v.getLayoutParams().height = itemHeight;
    	    	v.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
    		}else{
        		v = LayoutInflater.from(getContext()).inflate(R.layout.view_font_list_item, parent, false);
    	    	holder = new FontViewHolder(v);
    	    	v.setTag(holder);
    	    	v.getLayoutParams().width = itemWidth;
    	    	v.getLayoutParams().height = itemHeight;
    	    	v.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
    		}
    	} else {
    		v = convertView;
    		// A recycled "more" view has no tag, so holder is null here; holder is only used below
    		// when itemType is 0.
    		holder = (FontViewHolder) v.getTag();
   
    	}
    	// Only type 0 cells are bound, so the font at the last position is never drawn while that
    	// slot shows the "more" layout.
    	if(itemType == 0){
	    	Font font = getFont(position);
	    	bindView(holder, font);
    	}

    	return v;
    }
    
    public Font getSelectedFont() {
		return selectedFont;
	}
    
    
    /**
     * Redraws the whole list so every visible cell checks its picked marker again.
     */
    public void setSelectedFont(Font selectedFont) {
		this.selectedFont = selectedFont;
		notifyDataSetChanged();
	}

    /**
     * With no selection, only the font named "normal" (any case) matches. When the selection has a
     * font id that is not empty and not "unknown", two "normal" fonts count as a match and
     * otherwise Font.equals decides. When it has no usable id, the candidate's link is compared
     * with the selection's id field.
     */
    protected boolean isFontSelected(Font f){
    	Font selectedFont = getSelectedFont();
    	String fontLink = f.getLink();
    	
    	if(selectedFont == null){
    		return "normal".equalsIgnoreCase(f.getName());
    	}

    	if(!TextUtils.isEmpty(selectedFont.getFontIdNo()) && !TextUtils.equals("unknown", selectedFont.getFontIdNo())){	
    		if(!"normal".equalsIgnoreCase(selectedFont.getName()) || !"normal".equalsIgnoreCase(f.getName())){
    			return f.equals(selectedFont);
    		}else{
    			return true;
    		}
    	}else{
        	return TextUtils.equals(fontLink, selectedFont.getFontIdNo());
    	}

    }

	/**
	 * rc is never changed, so the result is always true.
	 */
	protected boolean bindView(FontViewHolder holder,Font font) {
		
		File fontFile = ResourceManager.getFontFile(font);
		boolean rc = true;
		boolean isNormal = "normal".equals(font.getName());
		// status 2: available locally, 1: download in progress
		if((fontFile != null && fontFile.exists()) || isNormal){
			font.setStatus(2);
		}else{
			if(TypefaceManager.getInstance().isActive(font ))
				font.setStatus(1);

		}

		FontViewHolder h = holder;
		// Applies the cell size on every bind, recycled views included.
		ViewGroup.LayoutParams param = h.root.getLayoutParams();
		param.height = itemHeight;
		param.width = itemWidth;

		// The preview URL is resized to itemWidth before loading, then loaded into the ImageView
		// at cell size.
		ImageLoaders.getActivityLoader(getContext()).load(ImageUrls.resizeImageUrl(font.getPreviewImg(), itemWidth), h.image,itemWidth,itemHeight);
		h.pickedIcon.setVisibility(isFontSelected(font) ? View.VISIBLE : View.GONE);	
		h.templateFlag.setVisibility(font.getFlag() == 1 ? View.VISIBLE : View.GONE);
		// The VIP badge needs both enableLease equal to 1 and the vip marker, which
		// FontListManager sets on member fonts.
		h.vipFlag.setVisibility(font.getEnableLease() == 1 && font.isVip() ? View.VISIBLE : View.GONE);
	
		// Must run after the status is set above, because bind picks the visible panels from
		// getStatus().
		h.bind(font);
		
		return rc;
	}
	
	@Override
	public int getItemViewType(int position) {
		int rc = 0;
		// The last position is type 1; with a single item, that item is the "more" cell.
		if(position == getCount()-1){
			rc = 1;
		}
		return rc;
	}
	
	@Override
	public int getViewTypeCount() {
		
		return 2;
	}
	
	
	/**
	 * Listens to attach state so the cell can drop its download-progress listener when it leaves
	 * the window.
	 */
	static class FontViewHolder implements View.OnAttachStateChangeListener,Font.OnDownloadProgressListener{
		public static final String TAG = "EditorFontListAdapter";
		public View root;
		public ImageView image;
		public View vipFlag;
		public View templateFlag;
		public ProgressBar progress;
		public View personalIcon;
		public View enterpriseIcon;
		public View btnDownload;
		public View downloadInfoLayout;
		public View fontInfoLayout;
		private Font font;
		/**
		 * The Font the listener is registered on; it can differ from font when an active download
		 * task holds its own Font object.
		 */
		private Font listenedFont;
		public View pickedIcon;

		public FontViewHolder(View root) {
			super();
			this.root = root;
			root.addOnAttachStateChangeListener(this);
			
			btnDownload =  root.findViewById(R.id.btn_download);
			fontInfoLayout = root.findViewById(R.id.font_info_layout);
			downloadInfoLayout = root.findViewById(R.id.download_info_layout);
			personalIcon = root.findViewById(R.id.icon_personal);
			enterpriseIcon = root.findViewById(R.id.icon_enterprise);
			image = (ImageView) root.findViewById(R.id.image);
			templateFlag = root.findViewById(R.id.template_flag);
			vipFlag = root.findViewById(R.id.vip_flag);
			progress = (ProgressBar) root.findViewById(R.id.progress);
			downloadInfoLayout.setVisibility(View.GONE);
			pickedIcon = root.findViewById(R.id.iconPicked);
			pickedIcon.setVisibility(View.GONE);		
		}
		
		public void bind(Font f){
			// Unregisters from the previously bound font first, so a recycled cell stops receiving
			// progress for a font it no longer shows.
			if(listenedFont != null){
				listenedFont.setOnDownloadProgressListener(null);
			}
	
			TypefaceManager.FontDownloadTask typefaceDownloadTask = TypefaceManager.getInstance()
					.getActiveTask(f);
			// Progress is reported on the task's Font instance, so the listener is registered
			// there when a task exists.
			if (typefaceDownloadTask != null && typefaceDownloadTask.getFont() != null) {
				listenedFont = typefaceDownloadTask.getFont();
			} else {
				listenedFont = f;
			}
			listenedFont.setOnDownloadProgressListener(this);
			font = f;
			// Status 1 replays the last known progress right away, so the panel is correct before
			// the next callback arrives.
			if (font.getStatus() == 1) {
				onDownloadProgress(font, font.getDownloadProgress());
			}else if(f.getStatus() == 2){
				
				if(downloadInfoLayout.getVisibility() == View.VISIBLE){
					downloadInfoLayout.setVisibility(View.GONE);
				}
				
				if(fontInfoLayout.getVisibility() != View.VISIBLE){
					fontInfoLayout.setVisibility(View.VISIBLE);
				}
				
				btnDownload.setVisibility(View.GONE);

			}else if(f.getStatus() == -1 || f.getStatus() == 0){
				btnDownload.setVisibility(View.VISIBLE);
				fontInfoLayout.setVisibility(View.VISIBLE);
				downloadInfoLayout.setVisibility(View.GONE);

			}
			this.enterpriseIcon.setVisibility(f.ownEnterprise()?View.VISIBLE:View.GONE);
		}


		@Override
		public void onDownloadProgress(Font font, float progress) {
			
			if(downloadInfoLayout.getVisibility() != View.VISIBLE){
				this.downloadInfoLayout.setVisibility(View.VISIBLE);
			}
			if(fontInfoLayout.getVisibility() == View.VISIBLE){
				this.fontInfoLayout.setVisibility(View.GONE);
			}
			Log.i(TAG, "onDownloadProgress:progress="+progress);
	
			// Progress of 0 or less shows an indeterminate bar. Values of 0 or more are multiplied
			// by 100, so 0.42 becomes 42. A negative value leaves the bar at its last position.
			this.progress.setIndeterminate(progress <= 0);
	
			if(progress>=0.0f)	
				this.progress.setProgress((int) (progress*100));
	
	
		}
		@Override
		public void onViewAttachedToWindow(View v) {
			Logger.log("FontListAdapter", "onViewAttachedToWindow");
		}
		
		@Override
		public void onViewDetachedFromWindow(View v) {
			Logger.log("FontListAdapter", "onViewDetachedFromWindow");
			// listenedFont is kept after detaching; bind unregisters it again the next time the
			// cell is bound.
			if(listenedFont != null)
				listenedFont.setOnDownloadProgressListener(null);
		}
	}
}
