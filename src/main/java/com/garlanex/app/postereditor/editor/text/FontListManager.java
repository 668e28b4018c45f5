/*
 * Builds the font list for the poster editor from four missions and passes the merged result to a
 * FontListCallback. The bought-fonts result fills templateFonts, member fonts fill vipFonts, the
 * library result fills recommendFonts under RECOMMEND_KEY, and the template-fonts mission fills
 * selectedFonts. Each success stores its list and calls refreshList. refreshList joins the
 * recommended, template, VIP and extra fonts, removes duplicates, clears their flags, and then
 * marks or inserts the original font of the selected text element. The editor listener reloads
 * template fonts when the page changes and merges again when a text element is selected, and
 * release cancels every mission and clears the callback and editor.
 */
package com.garlanex.app.postereditor.editor.text;

import android.text.TextUtils;

import com.garlanex.app.common.loader.DataLoader;
import com.garlanex.app.common.loader.DataLoader.LoadCallback;
import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.editor.PosterEditor.EditorListener;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.Page;
import com.garlanex.app.postereditor.mission.BoughtFontsMission;
import com.garlanex.app.postereditor.mission.FontLibMission;
import com.garlanex.app.postereditor.mission.MemberFontMission;
import com.garlanex.app.postereditor.mission.TemplateFontsMission;
import com.garlanex.app.postereditor.mission.TemplatePayList;
import com.garlanex.app.store.data.PayOrderMission;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.model.OrderModel;
import com.garlanex.app.store.pay.UserPurpose;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class FontListManager {
	/**
	 * Used both as the FontLibMission argument and as the key read from the map that mission
	 * returns.
	 */
	public static final String RECOMMEND_KEY = "推荐";

	private FontListCallback adapter;
	private BoughtFontsMission boughtFontsMission;
	private MemberFontMission memberFontMission;
	private TemplateFontsMission templateFontsMission;
	private PosterEditor editor;

	/**
	 * These lists are set when their missions succeed; refreshList skips any that are null, so the
	 * merged list fills in as results arrive, in any order.
	 */
	private List<Font> vipFonts;
	private List<Font> selectedFonts;
	private List<Font> templateFonts;
	private List<Font> recommendFonts;
	private List<Font> extraFonts;
	private FontLibMission fontLibMission;
	/**
	 * Replaced by a new list on every refresh because of the duplicate-removing copy.
	 */
	private ArrayList<Font> mergedFonts;

	public FontListManager(FontListCallback adapter, PosterEditor editor) {
		super();
		this.adapter = adapter;
		this.editor = editor;
		this.editor.addPageListener(editorListener);


		boughtFontsMission = new BoughtFontsMission();
		memberFontMission = new MemberFontMission();
		templateFontsMission = new TemplateFontsMission();

		templateFonts = new ArrayList<Font>();
		recommendFonts = new ArrayList<Font>();
		fontLibMission = new FontLibMission(RECOMMEND_KEY);

	}

	/**
	 * Each mission is cancelled before it is loaded, so calling this again restarts all four
	 * loads.
	 */
	public void loadAll(){
		boughtFontsMission.cancel();
		boughtFontsMission.load(boughtFontsCallback);
		memberFontMission.cancel();
		memberFontMission.load(vipFontsCallback);
		fontLibMission.cancel();
		fontLibMission.load(recommendFontsCallback);
		loadTemplateFonts();
	}


	private void loadTemplateFonts() {
		templateFontsMission.cancel();
		// Template fonts are requested only when the poster has a template id; otherwise
		// selectedFonts keeps its earlier value.
		String id = editor.getPoster().getTemplateId();


		if (!TextUtils.isEmpty(id)) {
			templateFontsMission.setTemplateId(id);
			templateFontsMission.load(templateFontsCallback);

		}

	}

	public void release() {
		adapter = null;
		boughtFontsMission.cancel();
		templateFontsMission.cancel();
		fontLibMission.cancel();
		memberFontMission.cancel();
		editor = null;
	}

	private void refreshList() {
		if (mergedFonts == null)
			mergedFonts = new ArrayList<Font>();
		mergedFonts.clear();

		if (recommendFonts != null) {
			mergedFonts.addAll(recommendFonts);
		}

		if (templateFonts != null) {
			mergedFonts.addAll(templateFonts);
		}

		if (vipFonts != null) {
			mergedFonts.addAll(vipFonts);
		}

		if (extraFonts != null) {
			mergedFonts.addAll(extraFonts);
		}

		// drop duplicates, keeping the first occurrence's order
		mergedFonts = new ArrayList<Font>(new LinkedHashSet<Font>(mergedFonts));

		// Removing duplicates depends on Font.equals and hashCode; recommended [A,B] plus template
		// [B,C] gives [A,B,C]. Every flag is then reset to 0, so at most the origin font below
		// ends up flagged 1.
		for (Font f : mergedFonts) {
			f.setFlag(0);
		}

		if (selectedFonts != null) {
			Font t = findOriginFont();
			if (t != null) {
				// An origin font already in the list is flagged 1 where it is; otherwise it goes
				// to the front, so [A,B,C] with origin D becomes [D,A,B,C].
				int index = mergedFonts.indexOf(t);
				if (index >= 0) {
					mergedFonts.get(index).setFlag(1);
				} else {
					mergedFonts.add(0, t);
				}

			}

		}


		if (adapter != null) {
			adapter.onFontsUpdated(mergedFonts);
		}
	}



	public void setSelectedFonts(List<Font> fonts) {
		this.selectedFonts = fonts;
		if (selectedFonts != null) {
			for (Font f : selectedFonts) {
				f.setFlag(1);
			}
		}
		refreshList();
	}

	/**
	 * Checks the selected, template and recommended lists only; returns true only when the font
	 * was added and the list merged again.
	 */
	public boolean addExtraFont(Font font) {
		boolean rc = false;
		if (selectedFonts == null || !selectedFonts.contains(font)) {
			if (templateFonts == null || !templateFonts.contains(font)) {
				if (recommendFonts == null || !recommendFonts.contains(font)) {
					if (extraFonts == null)
						extraFonts = new ArrayList<Font>();
					extraFonts.add(font);
					refreshList();
					rc = true;
				}
			}
		}
		return rc;
	}

	/**
	 * Returns null when nothing is merged or the selected element is not text. Otherwise it
	 * matches the element's "templateOriginFont" id against selectedFonts first, then vipFonts. It
	 * is only called from refreshList after selectedFonts has been checked for null, which the
	 * loop below needs.
	 */
	private Font findOriginFont() {
		if (mergedFonts == null || mergedFonts.size() == 0)
			return null;
		Element e = editor.getSelectedElement();
		Font rc = null;
		if (ElementUtils.isTextElement(e)) {
			String originFontId =  e.getAccessor().getString("templateOriginFont");
			for (Font f : selectedFonts) {
				if (TextUtils.equals(f.getFontIdNo(),
						originFontId)) {
					rc = f;
					break;
				}
			}
			if (rc == null && vipFonts != null) {
				for (Font f : vipFonts) {
					if (TextUtils.equals(f.getFontIdNo(),
							originFontId)) {
						rc = f;
						break;
					}
				}
			}
		}
		return rc;
	}


	

	private final EditorListener editorListener = new EditorListener() {

		@Override
		public void onStackChanged(boolean b, boolean b2) {

		}

		@Override
		public void onPageSelected(Page p) {
			loadTemplateFonts();
		}

		public void onEditorChanged() {
		}

		@Override
		public void onElementSelected(Element e) {
			// Merging again lets findOriginFont use the origin font of the newly selected element.
			if (e != null && ElementUtils.isTextElement(e)) {
				refreshList();
			}

		}
	};

	private final LoadCallback<TemplatePayList> boughtFontsCallback = new LoadCallback<TemplatePayList>() {

		@Override
		public void onLoadSuccess(TemplatePayList fonts) {
			// The bought-fonts result fills templateFonts; each font with own 0 is marked owned
			// and passed to the editor's resource loader.
			templateFonts = fonts.fonts;
			if (templateFonts != null) {
				for (Font f : templateFonts) {
					if (f.getOwn() == 0) {
						f.setOwn(1);
					}
					editor.getResource().loadFont(f);
				}
			}

			refreshList();

		}

		@Override
		public void onLoadError(int code,String message) {

		}
	};
	private final LoadCallback<TemplatePayList> vipFontsCallback = new LoadCallback<TemplatePayList>() {

		@Override
		public void onLoadSuccess(TemplatePayList fonts) {
			// Member fonts are marked vip, which the adapter needs, together with enableLease 1,
			// to show the VIP badge.
			vipFonts = fonts.fonts;
			if (vipFonts != null) {
				for (Font f : vipFonts) {
					f.setVip(true);
					if (f.getOwn() == 0) {
						f.setOwn(1);
					}
					editor.getResource().loadFont(f);
				}

			}
			refreshList();

		}

		@Override
		public void onLoadError(int code,String message) {

		}
	};

	private final LoadCallback<Map<String, List<Font>>> recommendFontsCallback = new LoadCallback<Map<String, List<Font>>>() {

		@Override
		public void onLoadSuccess(Map<String, List<Font>> fontMap) {

			if (fontMap != null) {
				// Only the RECOMMEND_KEY entry is used; if that key is missing, recommendFonts
				// becomes null and refreshList skips it.
				recommendFonts = fontMap.get(RECOMMEND_KEY);

			}
			refreshList();

		}

		@Override
		public void onLoadError(int code,String message) {

		}
	};

	public static interface FontListCallback {
		public void onFontsUpdated(List<Font> fonts);

		public void onFontPurchased();
	}

	private DataLoader.LoadCallback<TemplatePayList> templateFontsCallback = new DataLoader.LoadCallback<TemplatePayList>() {

		@Override
		public void onLoadSuccess(TemplatePayList t) {

			// A null result or null font list is ignored, so the earlier selected fonts stay in
			// place.
			if (t == null)
				return;
			if(t.fonts == null)
				return;

			// setSelectedFonts already calls refreshList, so the list is merged twice here from
			// the same data.
			setSelectedFonts(t.fonts);


			refreshList();
		}

		@Override
		public void onLoadError(int code,String message) {
		}
	};

	/**
	 * Places a personal-purpose order for the font's id. On success the font is marked owned and
	 * the callback is told; on error the message is shown as a toast unless the code is 113.
	 */
	public void checkPurchase(final Font font) {
		new PayOrderMission(font.getFontIdNo()
				, UserPurpose.PERSON
		).load(new LoadCallback<OrderModel>() {

					@Override
					public void onLoadSuccess(OrderModel t) {

						font.setOwn(1);
						adapter.onFontPurchased();
					}

					@Override
					public void onLoadError(int code,String message) {
						if(113 != code) {
							ToastUtil.showToastOnMainThread(message);
						}
					}
				});
	}


	public void refresh() {
		refreshList();		
	}

}
