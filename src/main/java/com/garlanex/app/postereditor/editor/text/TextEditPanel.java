/*
 * Runs the poster editor's text panel, which has an input field, size, alignment and line-height
 * controls, a font grid and a colour picker. It works in one of two modes: composing new text, or
 * editing the selected element. In adding mode the choices are held in fields such as pendingText,
 * pendingFont, fontColor, newLineHeight and textAlign, and finishEdit turns them into a new
 * "ptext" element. In edit mode each change is written to the element at once through
 * editorHost.setAttribute. The host calls attach first, then enter and exit around each session,
 * and release at the end; enter registers the keyboard and typeface listeners that exit removes.
 * Keyboard observer callbacks and the selected state of the keyboard, font and colour buttons
 * decide whether the soft keyboard or fontColorLayout fills the space below the controls.
 */
package com.garlanex.app.postereditor.editor.text;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanex.app.R;
import com.garlanex.app.postereditor.PosterConfig;
import com.garlanex.app.postereditor.core.Cancellable;
import com.garlanex.app.postereditor.editor.EditorPanel;
import com.garlanex.app.postereditor.editor.PosterEditor;
import com.garlanex.app.postereditor.editor.base.ElementUtils;
import com.garlanex.app.postereditor.model.Element;
import com.garlanex.app.postereditor.model.ElementFactory;
import com.garlanex.app.postereditor.model.PropertyMap;
import com.garlanex.app.postereditor.render.TextRender;
import com.garlanex.app.postereditor.resource.ResourceManager;
import com.garlanex.app.postereditor.resource.TypefaceManager;
import com.garlanex.app.postereditor.resource.callback.LoadCallback;
import com.garlanex.app.postereditor.ui.activity.PosterEditorActivity;
import com.garlanex.app.postereditor.utils.ColorParser;
import com.garlanex.app.postereditor.utils.CommonUtil;
import com.garlanex.app.postereditor.utils.SoftKeyboardObserver;
import com.garlanex.app.postereditor.utils.ViewUtil;
import com.garlanex.app.store.callback.FontPurchaseListener;
import com.garlanex.app.store.model.Font;
import com.garlanex.app.store.presenter.AuthPresenter;
import com.garlanex.app.store.ui.activity.BuyFontActivity;
import com.garlanex.app.store.ui.activity.FontsActivity;
import com.garlanex.app.util.StatUtil;
import com.garlanex.app.util.log.Logger;
import com.garlanex.app.util.statusbar.StatusBarUtil;
import com.garlanex.app.util.system.PreferenceHelper;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字编辑组件视图
 */
@SuppressWarnings("deprecation")
public class TextEditPanel implements TextWatcher, //
		View.OnAttachStateChangeListener, //
		View.OnClickListener, //
		View.OnLongClickListener, //
		View.OnTouchListener, //
		AdapterView.OnItemClickListener, //
		EditorPanel, FontListManager.FontListCallback, SoftKeyboardObserver.KeyboardListener, FontPurchaseListener {
	/**
	 * Reports the height of the area opened below the controls: the saved keyboard height when the
	 * font or colour area opens, and 0 when it closes or the panel exits.
	 */
	public static interface HeightListener {
		void onHeightChanged(int panelHeight);
	}

	public static final String FONT_FAMILY_KEY = "editor_font_family";
	public static final String FONT_RES_KEY = "editor_font_res";
	public static final String FONT_SRC_KEY = "editor_font_src";
	public static final String LOG_TAG = "TextEditor";

	private boolean adding; ///< 该编辑器是否是编辑新的文字（如果否，则表示编辑已经存在的）
	private GridView fontList; ///< 字体列表
	private Map<String, Cancellable> fontTaskMap; ///< 字体加载的所有任务
	private EditorFontListAdapter fontAdapter;///< 字体适配器
	private int fontListPage;
	/**
	 * While non-null, the grid scroll listener requests no further page; cancelFontDownloads
	 * cancels it and clears it.
	 */
	private Cancellable fontListTask;
	/**
	 * The most recent typeface download; the same task is also stored in fontTaskMap under the
	 * font id.
	 */
	private Cancellable fontLoadTask;
	private View colorLayout;///< 字体颜色容器
	private ColorPickerView colorPicker;///< 颜色选择器
	private ViewGroup controllerLayout;///< 控制器布局
	private PosterEditor editorHost; ///< 编辑器
	private View btnKeyboard;
	private View btnFontFamily;
	private View btnTextColor;
	private View panelView;///< 面板容器
	private View btnTextSizePlus;
	private View btnTextSizeMinus;
	private View btnTextEditDone;
	private final View btnTextEditCancel;
	private View fontColorLayout;///< 颜色选择布局
	private EditText editText;
	private View editContentView;
	private boolean keyboardShown; ///< 键盘是否已经弹出，不管否处于可见状态
	/**
	 * The last height reported by onKeyboardChanged while shown; getEditHeight subtracts it from
	 * the screen height.
	 */
	private int keyboardHeight;
	private int screenWidth;///<屏幕宽度

	/**
	 * Set by any edit in onTextChanged and cleared by saveTextIfChanged once "con" has been
	 * written back in edit mode.
	 */
	private boolean textChanged;///< 文字发生变化
	/**
	 * Current size in pixels (applied with COMPLEX_UNIT_PX); the +/- methods keep it between
	 * PosterConfig.marginSize and PosterConfig.largeSize.
	 */
	private float fontSize;
	/**
	 * Size used for new text; applyEditorState sets it back to PosterConfig.mediumSize whenever
	 * adding state is applied, so +/- changes last only for the current adding session.
	 */
	private float defaultFontSize;
	/**
	 * Time of the last +/- tap; two taps less than 200 ms apart bring up the long-press hint.
	 */
	private long lastSizeClickTime;
	private SoftKeyboardObserver keyboardWatcher;
	/**
	 * Repeats while the plus button is held, re-posting itself every 40 ms until repeating is
	 * cleared. repeatScale starts at 1 and grows by 2 every fourth tick: 3 after tick 4, 5 after
	 * tick 8, and so on up to 15 after tick 28. After tick 32 it would reach 17, so it is capped
	 * at 16. From about 1.3 s into the hold, each tick therefore adds 16 × lineWidth.
	 */
	private final Runnable sizeUpRunnable = new Runnable() {
		@Override
		public void run() {
			increaseFontSize(PosterConfig.lineWidth * repeatScale);
			repeatTicks++;
			if (repeatTicks % 4 == 0) {
				repeatScale += 2;
			}
			if (repeatScale >= 16) {
				repeatScale = 16;
			}
			if (repeating) {
				btnTextSizePlus.postDelayed(sizeUpRunnable, 40);
			}
		}
	};

	/**
	 * Mirror of sizeUpRunnable for the minus button, using the same ramp and cap but shrinking the
	 * size.
	 */
	private final Runnable sizeDownRunnable = new Runnable() {
		@Override
		public void run() {
			decreaseFontSize(PosterConfig.lineWidth * repeatScale);
			repeatTicks++;
			if (repeatTicks % 4 == 0) {
				repeatScale += 2;
			}
			if (repeatScale >= 16) {
				repeatScale = 16;
			}
			if (repeating) {
				btnTextSizeMinus.postDelayed(sizeDownRunnable, 40);
			}
		}
	};

	/**
	 * onLongClick resets the step multiplier and the tick count; onTouch clears repeating on
	 * ACTION_UP, which ends the re-posting.
	 */
	private float repeatScale = 1;
	private int repeatTicks = 0;
	private boolean repeating;
	/**
	 * The last padding passed to setTextPaddingTop; when it is 0, getEditHeight also subtracts the
	 * status bar height.
	 */
	private int statusBarFlag;
	/**
	 * Text kept between adding sessions when the panel is dismissed or cancelled; finishEdit
	 * clears it after the element is added.
	 */
	private String pendingText = "";
	private Font currentFont;
	/**
	 * Font chosen while adding; applyEditorState copies it into currentFont when the next adding
	 * session starts.
	 */
	private Font pendingFont;
	private int fontColor = Color.BLACK;
	private InputMethodManager inputMethodManager;
	/**
	 * Built once on the first keyboard request and posted again on every later request.
	 */
	private Runnable touchRunnable;
	private Toast sizeToast;
	private Toast hintToast;
	private HeightListener heightListener; ///< 面板高度变化监听器

	/**
	 * Created in initFontStore and used to authorise VIP fonts; purchase outcomes come back
	 * through onPurchaseResult.
	 */
	private AuthPresenter fontStore;
	private Activity activity;
	/**
	 * Bounds and step for the line-height multiplier; setLineHeightMult rejects any rounded value
	 * outside [1.0, 2.0].
	 */
	public static final float MIN_LINE_HEIGHT = 1.0f;
	public static final float MAX_LINE_HEIGHT = 2.0f;
	public static final float LINE_HEIGHT_STEP = 0.1f;
	private final View btnAlignLeft;
	private final View btnAlignCenter;
	private final View btnAlignRight;
	private final View btnLineHeightDown;
	private final View btnLineHeightUp;
	private final TextView lineHeightText;
	/**
	 * textAlign keeps the alignment for new text; alignValue keeps the last alignment written to
	 * an existing element.
	 */
	private String textAlign;
	private String alignValue;
	private String shadowColorHex;
	private int shadowColor;
	private float newLineHeight = 1.2f;//new文字时缓存的值
	private float lineHeight = 1.2f;//edit文字时缓存的值
	private List<Font> fonts;
	/**
	 * Loads the font list and reports it back through onFontsUpdated; it also takes extra fonts
	 * and purchase checks.
	 */
	private FontListManager controller;
	private final ViewGroup rootView;
	private final FontDownloadProgressView fontDownloadProgress;
	/**
	 * Registered in enter and removed in exit. Status and ready events redraw the grid so per-font
	 * download state refreshes; progress events are ignored.
	 */
	private final TypefaceManager.TypefaceListener fontDownloadListener = new TypefaceManager.TypefaceListener() {
		@Override
		public void onProgress(String url, float progress, int downloadingCount, int totalCount) {

		}

		@Override
		public void onStatus(String url, int downloadingCount, int totalCount) {
			if (fontAdapter != null) {
				fontAdapter.notifyDataSetChanged();
			}
			Log.i(LOG_TAG, "onDownloadAdd:url=" + url + ", downloadingCount=" + downloadingCount + ", totalCount=" + totalCount);
		}

		@Override
		public void onTypefaceReady(String url, Typeface tf, int downloadingCount, int totalCount) {
			if (fontAdapter != null) {
				fontAdapter.notifyDataSetChanged();
			}
			Log.i(LOG_TAG, "onDownloadDone:url=" + url + ", downloadingCount=" + downloadingCount + ", totalCount=" + totalCount);
		}
	};

	public TextEditPanel(View panelContainer, PosterEditor editor) {
		// The container must be a ViewGroup whose first child is the sliding panel; the touch
		// listener, the measuring and every findViewById below depend on that.
		rootView = (ViewGroup) panelContainer;
		controller = new FontListManager(this, editor);
		panelView = rootView.getChildAt(0);
		panelContainer.addOnAttachStateChangeListener(this);
		fontTaskMap = new HashMap<String, Cancellable>();
		// Measuring here gives panelView a measured height, which the translation further down
		// uses to push the panel off-screen.
		rootView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Touches that reach the container itself act as an outside tap. In adding mode the typed
		// text is kept and the panel is dismissed. The handler returns false so the event is not
		// consumed. editText and editorHost are assigned later, which works because they are only
		// read when a touch occurs.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (adding) {
						pendingText = editText.getText().toString();
						editorHost.getView().dismissEditPanel();
					}
				}
				return false;
			}
		});
		// The panel starts shifted down by its own height and the container starts GONE; enter()
		// slides it back to 0.
		panelView.setTranslationY(panelView.getMeasuredHeight());
		rootView.setVisibility(View.GONE);

		editorHost = editor;

		// 查找控制器布局
		controllerLayout = (ViewGroup) findChildView(R.id.textEditorControllerLayout);

		inputMethodManager = (InputMethodManager) panelContainer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// 绑定工具栏按钮事件
		btnKeyboard = findButton(R.id.btnKeyboard);
		btnFontFamily = findButton(R.id.btnFontFamily);
		btnTextColor = findButton(R.id.btnTextColor);
		btnKeyboard.setOnClickListener(this);
		btnFontFamily.setOnClickListener(this);
		btnTextColor.setOnClickListener(this);
		btnTextSizePlus = findChildView(R.id.btnTextSizePlus);
		btnTextSizeMinus = findChildView(R.id.btnTextSizeMinus);
		btnTextEditDone = findChildView(R.id.btnTextEditDone);
		btnTextEditCancel = findChildView(R.id.btnTextEditCancel);
		btnTextEditCancel.setOnClickListener(this);
		btnTextSizePlus.setOnClickListener(this);
		btnTextSizeMinus.setOnClickListener(this);
		btnTextSizePlus.setOnLongClickListener(this);
		btnTextSizeMinus.setOnLongClickListener(this);
		btnTextSizePlus.setOnTouchListener(this);
		btnTextSizeMinus.setOnTouchListener(this);
		btnTextEditDone.setOnClickListener(this);

		editText = (EditText) findChildView(R.id.editTextEdit);
		editContentView = (View) editText.getParent();
		editText.addTextChangedListener(this);
		// fontSize is still 0 at this point; applyEditorState sets the real pixel size.
		editText.setTextSize(fontSize);
		editText.setOnClickListener(this);
		int unitMargin = CommonUtil.dpToPxWithContext(panelContainer.getContext(), 10f);
		screenWidth = editText.getResources().getDisplayMetrics().widthPixels;
		int unitWidth = (screenWidth - unitMargin * 6) / 5;
		
		fontColorLayout = findChildView(R.id.fontColorLayout);
		fontList = (GridView) findChildView(R.id.fontList);
		fontList.setVisibility(View.GONE);
		fontList.setOnItemClickListener(this);
		int columns = fontList.getNumColumns();

		// Cell width is the screen width minus the grid padding and one horizontal spacing,
		// divided by the column count. For example, 1080 px with 20 + 20 padding, 10 spacing and 2
		// columns gives (1080 − 40 − 10) / 2 = 515, and the cell height is then 515 × 70 / 115 =
		// 313.
		int unitItemWidth = (this.screenWidth - fontList.getPaddingLeft() - fontList.getPaddingRight() - fontList.getHorizontalSpacing()) / columns;
		fontAdapter = new EditorFontListAdapter(rootView.getContext(), unitItemWidth, //
				(int) (unitItemWidth * 70f / 115f));
		fontList.setAdapter(fontAdapter);
		fontList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A page is requested only when first plus visible items exceed the total count
				// and no fontListTask is recorded.
				int lastItem = totalItemCount - firstVisibleItem - visibleItemCount;
				if (lastItem < 0) {
					if (fontListTask == null) {//当底部没有加载更多任务的时候
						loadFontPage(fontListPage + 1);
					}
				}
			}
		});

		colorLayout = findChildView(R.id.color_layout);
		colorPicker = (ColorPickerView) findChildView(R.id.colorPicker);
		colorLayout.setVisibility(View.GONE);
		colorPicker.setOnSelectColorListener(new ColorPickerView.OnColorSelectListener() {
			@Override
			public void onColorSelected(int selectColor) {
				TextEditPanel.this.onColorSelected(selectColor);

			}
		});

		// A one-shot listener that caps the button row to the controller width minus its second
		// child. For example, a controller of 1080 with a 200-wide second child limits a 960-wide
		// row to 880. It removes itself after the first layout.
		controllerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				ViewGroup textBtnsContainer = (ViewGroup) findChildView(R.id.textEditorBtnsLayout);
				if (textBtnsContainer.getMeasuredWidth() > controllerLayout.getMeasuredWidth() - controllerLayout.getChildAt(1).getMeasuredWidth()) {
					textBtnsContainer.getLayoutParams().width = controllerLayout.getMeasuredWidth() - controllerLayout.getChildAt(1).getMeasuredWidth();
				}
				controllerLayout.removeOnLayoutChangeListener(this);
			}
		});
		// 对齐方式、行距
		btnAlignLeft = findChildView(R.id.btn_text_align_left);
		btnAlignCenter = findChildView(R.id.btn_text_align_center);
		btnAlignRight = findChildView(R.id.btn_text_align_right);
		btnAlignLeft.setOnClickListener(this);
		btnAlignCenter.setOnClickListener(this);
		btnAlignRight.setOnClickListener(this);

		btnLineHeightDown = findChildView(R.id.btn_line_height_down);
		btnLineHeightUp = findChildView(R.id.btn_line_height_up);
		btnLineHeightDown.setOnClickListener(this);
		btnLineHeightUp.setOnClickListener(this);

		lineHeightText = (TextView) findChildView(R.id.text_line_height);
		fontDownloadProgress = (FontDownloadProgressView) findChildView(R.id.font_dl_progress_layout);
	}

	/**
	 * Requests the font list, then creates the AuthPresenter with the stored activity and
	 * registers this panel for purchase results. activity must be set first; attach does that
	 * before calling here.
	 */
	private void initFontStore() {
		loadFontPage(0);
		fontStore = new AuthPresenter(activity);
		fontStore.onAction(this);
	}

	/**
	 * Reloads the whole list through controller.loadAll(); the result arrives in onFontsUpdated.
	 */
	public void loadFontPage(final int page) {
		controller.loadAll();
	}

	/**
	 * Switches the mode and reapplies the matching field values to the views.
	 */
	@Override
	public void setEditing(boolean adding) {
		this.adding = adding;
		applyEditorState();
	}

	private void applyEditorState() {
		// Adding mode restores the cached state: size reset to mediumSize, pendingText,
		// pendingFont, fontColor, shadowColor, newLineHeight and textAlign.
		if (this.adding) {
			// 应用默认状态
			if (this.defaultFontSize != PosterConfig.mediumSize) {
				this.defaultFontSize = PosterConfig.mediumSize;
			}
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.defaultFontSize); // 设定默认字体大小
			this.fontSize = this.defaultFontSize;
			editText.setText(pendingText);
			currentFont = this.pendingFont;
			// 设置默认字体
			Typeface tf = ResourceManager.loadTypeface(currentFont);
			editText.setTypeface(tf);
			fontAdapter.setSelectedFont(currentFont);
			btnKeyboard.setSelected(true);
			// setKeyboardVisible does nothing unless rootView is VISIBLE; enter() sets that before
			// it calls this method.
			btnKeyboard.postDelayed(new Runnable() {
				@Override
				public void run() {
					setKeyboardVisible(true);
				}
			}, 80);

			// 设置默认颜色
			colorPicker.setSelectedColor(fontColor);
			applyTextColor(fontColor);
			applyShadow(shadowColor);
			lineHeight = newLineHeight;
			applyLineSpacing(newLineHeight);
			setTextAlign(this.textAlign);
			if (null != btnTextEditCancel) {
				btnTextEditCancel.setVisibility(View.VISIBLE);
			}
			// Edit mode reads everything from the selected element's accessor, so editorHost must
			// have a selected element here.
			controller.refresh();
		} else {// 编辑选中文字元素
			if (null != btnTextEditCancel) {
				btnTextEditCancel.setVisibility(View.GONE);
			}
			if (btnFontFamily.isSelected() || btnTextColor.isSelected()) {
				fontColorLayout.setVisibility(View.VISIBLE);
			} else {
				fontColorLayout.setVisibility(View.GONE);
			}
			PropertyMap value = editorHost.getSelectedElement().getAccessor();

			// Stored content is HTML; it is converted to plain text here, and getEditorText
			// converts it back on save.
			editText.setText(ElementUtils.htmlToText(value.getString("con")));
			editText.setSelection(editText.getText().length());
			fontSize = value.getFloat("ftsize", PosterConfig.mediumSize);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			currentFont = new Font();
			currentFont.setFontIdNo(value.getString("fontTag"));
			fontAdapter.setSelectedFont(currentFont);
			Typeface tf = ResourceManager.loadTypeface(currentFont);
			editText.setTypeface(tf);
			int color = value.getIntAt("ftcolor");
			applyTextColor(color);
			colorPicker.setSelectedColor(color);
			applyAlign(value.getStringOrDefault("textalign", "left"));
			// A missing "lineheight" falls back to 1.0. Values are rounded to two decimals, so
			// 1.234 becomes round(123.4) / 100 = 1.23.
			lineHeight = value.getFloat("lineheight", MIN_LINE_HEIGHT);
			lineHeight = Math.round(lineHeight * 100) / (float) 100;
			applyLineSpacing(lineHeight);
		}
	}

	private View findButton(int res) {
		return findChildView(res);
	}

	private View findChildView(int res) {
		return rootView.findViewById(res);
	}

	/**
	 * With show true, the font/colour area takes the keyboard's place. Its height is the saved
	 * "keyboardHeight" preference, or half the root height if none is saved, so a 1600 px root
	 * with nothing saved gives 800. The editor is padded by the controller height plus that
	 * height, the selection is scrolled into view and the listener is told. With show false, the
	 * padding is reset with -1, 0 is reported, and the area hides unless the font or colour button
	 * is still selected.
	 */
	private void togglePanelKeyboard(boolean show) {
		if (show) {
			btnKeyboard.setSelected(false);
			if (!adding) {
				hideEditTextAnimated();
			}
			// The keyboard is hidden only when it is up, so the area replaces it rather than
			// stacking under it.
			if (keyboardShown) {
				setKeyboardVisible(false);
			}
			fontColorLayout.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = fontColorLayout.getLayoutParams();

			int kbHeight = PreferenceHelper.getInt(fontList.getContext(), "keyboardHeight", rootView.getHeight() / 2);
			lp.height = kbHeight;
			editorHost.getView().setBottomPadding(controllerLayout.getMeasuredHeight() + kbHeight);
			editorHost.scrollToSelected(0);
			if (heightListener != null) {
				heightListener.onHeightChanged(kbHeight);
			}
		} else {
			editorHost.getView().setBottomPadding(-1);
			if (heightListener != null) {
				heightListener.onHeightChanged(0);
			}
			if (!btnTextColor.isSelected() && !btnFontFamily.isSelected()) {
				fontColorLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reopening the keyboard is the whole reset.
	 */
	@Override
	public void reset() {
		setKeyboardVisible(true);
	}

	/**
	 * 显示/隐藏键盘
	 * 
	 * @param show
	 *            键盘是否显示
	 */
	public void setKeyboardVisible(boolean show) {
		// Nothing happens while the panel is hidden; this also guards the delayed call made from
		// applyEditorState.
		if (rootView.getVisibility() != View.VISIBLE) {
			return;
		}
		Logger.info(LOG_TAG, "showKeyboard:" + show);
		if (show) {
			btnTextColor.setSelected(false);
			btnFontFamily.setSelected(false);
			inputMethodManager.viewClicked(editText);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			// Edit mode hides the field when the keyboard closes, so it is brought back before the
			// keyboard is asked for.
			if (editText.getVisibility() != View.VISIBLE) {
				showEditText();
			}

			if (touchRunnable == null) {
				touchRunnable = new Runnable() {
					@Override
					public void run() {
						// A synthetic down/up tap at the bottom-right inner corner, just inside
						// the padding, is fed straight to the EditText; the event is recycled
						// after both uses.
						MotionEvent tempMotionEvent = MotionEvent.obtain(System.nanoTime(), System.nanoTime(), MotionEvent.ACTION_DOWN, //
								editText.getMeasuredWidth() - editText.getPaddingRight(), //
								editText.getMeasuredHeight() - editText.getPaddingBottom(), //
								0);
						// Emulate the touch on every text field. This makes the keyboard appear.
						editText.onTouchEvent(tempMotionEvent);
						// Emulate the touch up in the same place:
						tempMotionEvent.setAction(MotionEvent.ACTION_UP);
						editText.onTouchEvent(tempMotionEvent);
						tempMotionEvent.recycle();
					}
				};
			}
			editText.post(touchRunnable);
		} else {
			// In edit mode the field slides away as well; the hide request goes out only when the
			// input method reports itself active.
			if (!adding) {
				hideEditTextAnimated();
			}
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnTextSizePlus) {
			reportFontCategoryClick("放大");
			this.increaseFontSize(PosterConfig.lineWidth);
			// Two taps less than 200 ms apart, for example at 1000 and 1150 ms (150 < 200), cancel
			// any earlier hint and suggest long-pressing instead.
			if ((System.currentTimeMillis() - lastSizeClickTime) < 200) {
				if (hintToast != null) {
					hintToast.cancel();
				}
				hintToast = ToastUtil.makeToast("长按快速增加");
			}
			lastSizeClickTime = System.currentTimeMillis();
		} else if (v == btnTextSizeMinus) {
			reportFontCategoryClick("缩小");
			this.decreaseFontSize(PosterConfig.lineWidth);
			if ((System.currentTimeMillis() - lastSizeClickTime) < 200) {
				if (hintToast != null) {
					hintToast.cancel();
				}
				hintToast = ToastUtil.makeToast("长按快速减小");
			}
			lastSizeClickTime = System.currentTimeMillis();
		} else if (v == btnTextEditDone) {
			finishEdit();
		} else if (v.getId() == R.id.btnTextEditCancel) {
			cancelEdit();
		} else if (v == editText || //
				(v == btnKeyboard || v == btnFontFamily || v == btnTextColor)) {
			// The button's selected state flips and the new state decides whether its area opens.
			// A click on editText only flips its own state, because no branch below matches it.
			boolean select = v.isSelected();
			v.setSelected(!select);
			boolean show = !select;

			Logger.info(LOG_TAG, "onClick" + show);
			if (v == btnKeyboard) {
				reportPanelClick(btnKeyboard);
				this.setKeyboardVisible(show);
			} else if (v == btnFontFamily) {
				reportPanelClick(btnFontFamily);
				if (show) {
					btnTextColor.setSelected(false);
					fontList.setVisibility(View.VISIBLE);
					colorLayout.setVisibility(View.GONE);
				}
				this.togglePanelKeyboard(show);
				// Leaving keyboard mode is when edited text is written back, because edits are not
				// saved per keystroke.
				saveTextIfChanged();
			} else if (v == btnTextColor) {
				reportPanelClick(btnTextColor);
				if (show) {
					btnFontFamily.setSelected(false);
					colorLayout.setVisibility(View.VISIBLE);
					fontList.setVisibility(View.GONE);
				}
				this.togglePanelKeyboard(show);
				saveTextIfChanged();
			}
		} else if (v == btnAlignCenter || v == btnAlignLeft || v == btnAlignRight) {
			// view.getTag() -> align
			setTextAlign((String) v.getTag());
		} else if (v == btnLineHeightDown) {
			// The ±0.1 result is rounded and range-checked in setLineHeightMult.
			setLineHeightMult(lineHeight - LINE_HEIGHT_STEP);
		} else if (v == btnLineHeightUp) {
			setLineHeightMult(lineHeight + LINE_HEIGHT_STEP);
		}
	}

	/**
	 * 编辑文字面板点击统计
	 * 
	 * @param v 被点击的按钮
	 */
	private void reportPanelClick(View v) {
		// Each toolbar button sends the same event with a different "位置" value; other views send
		// nothing.
		Map<String, String> reportOptions = new HashMap<String, String>();
		reportOptions.put("来源", "海报");
		if (v == btnKeyboard) {
			reportOptions.put("位置", "键盘");
			StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_PANNEL_ACTIVE", reportOptions);
		} else if (v == btnFontFamily) {
			reportOptions.put("位置", "字体");
			StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_PANNEL_ACTIVE", reportOptions);
		} else if (v == btnTextColor) {
			reportOptions.put("位置", "样式");
			StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_PANNEL_ACTIVE", reportOptions);
		}
	}

	/**
	 * 字号按钮点击统计
	 * 
	 * @param type 类别
	 */
	private void reportFontCategoryClick(String type) {
		Map<String, String> reportOptions = new HashMap<String, String>();
		reportOptions.put("来源", "H5");
		reportOptions.put("类别", type);
		StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_PANNEL_FONTS_CLICK", reportOptions);
	}

	/**
	 * In adding mode the typed text is kept for the next session before the panel is dismissed.
	 */
	private void cancelEdit() {
		if (adding) {
			pendingText = editText.getText().toString();
		}
		editorHost.getView().dismissEditPanel();
	}

	/**
	 * Clamps to marginSize. Edit mode writes "ftsize"; adding mode updates defaultFontSize. The
	 * toast shows the size divided by PosterConfig.scale and truncated: 40 − 4 = 36 at scale 2
	 * shows "18".
	 */
	public void decreaseFontSize(float sizeDelta) {
		this.fontSize -= sizeDelta;
		if (this.fontSize < PosterConfig.marginSize) {
			this.fontSize = PosterConfig.marginSize;
		}
		this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize);
		if (!this.adding) {
			editorHost.setAttribute("ftsize", this.fontSize);
		} else {
			this.defaultFontSize = this.fontSize;
		}
		// Clearing sizeToast makes showSizeToast build a new Toast each time.
		if (sizeToast != null) {
			sizeToast.cancel();
			sizeToast = null;
		}
		this.sizeToast = showSizeToast(this.btnTextSizeMinus, String.valueOf((int) (fontSize / PosterConfig.scale)));
	}

	/**
	 * Same flow as decreaseFontSize, but clamped from above at largeSize.
	 */
	public void increaseFontSize(float sizeDelta) {
		this.fontSize += sizeDelta;
		if (this.fontSize > PosterConfig.largeSize) {
			this.fontSize = PosterConfig.largeSize;
		}
		this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fontSize);
		if (!this.adding) {
			editorHost.setAttribute("ftsize", this.fontSize);
		} else {
			this.defaultFontSize = this.fontSize;
		}
		if (sizeToast != null) {
			sizeToast.cancel();
			sizeToast = null;
		}
		sizeToast = showSizeToast(btnTextSizePlus, String.valueOf((int) (fontSize / PosterConfig.scale)));
	}

	/**
	 * Cancels any hint, then places the size toast at the button's screen x, 60 dp above its top.
	 * The else branch reuses the message view of an existing toast.
	 */
	private Toast showSizeToast(View parent, String msg) {
		if (hintToast != null) {
			hintToast.cancel();
		}
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		Context ctx = parent.getContext();
		TextView message;
		if (this.sizeToast == null) {
			this.sizeToast = new Toast(ctx);
			message = (TextView) LayoutInflater.from(ctx).inflate(R.layout.view_font_size_toast, null);
			this.sizeToast.setView(message);
			this.sizeToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			message = (TextView) this.sizeToast.getView().findViewById(R.id.message);
		}
		this.sizeToast.setGravity(Gravity.TOP | Gravity.LEFT, //
				location[0], //
				location[1] - CommonUtil.dpToPxWithContext(ctx, 60f));
		message.setText(msg);
		this.sizeToast.show();
		return this.sizeToast;
	}

	/**
	 * Empty text only shows a prompt and leaves the panel open. The colour is read from the paint,
	 * so the stored value matches what was drawn.
	 */
	private void finishEdit() {
		String newText = getEditorText();
		if (TextUtils.isEmpty(newText)) {
			Toast.makeText(editText.getContext(), "请输入文字", Toast.LENGTH_SHORT).show();
			return;
		}
		Logger.info(LOG_TAG, "onEditDone:text=" + newText);
		// 真正的文字颜色
		String textColor = ColorParser.toHexString(editText.getPaint().getColor());
		btnKeyboard.setSelected(false);
		PosterEditor editor = editorHost;
		if (editor == null) {
			return;
		}
		if (adding) {
			Element element = ElementFactory.createElementOfType("ptext");
			element.setAttribute("con", newText);
			element.setAttribute("ftcolor", textColor);
			element.setAttribute("ftsize", fontSize);

			// calculate size and position

			float width = editText.getPaint().measureText(newText);
			width = Math.min(width, editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight());

			element.setAttribute("w", width);
			int height = editor.toPageY(100);
			element.setAttribute("top", height);
			element.setAttribute("left", (editor.getScreenWidth() - width) / 2);

			if (currentFont != null) {
				element.setAttribute("fontTag", currentFont.getFontIdNo());
				element.setAttribute("fontUrl", currentFont.getLink());
			}
			if (textAlign != null) {
				element.setAttribute("textalign", textAlign);
			}
			if (newLineHeight > 0) {
				element.setAttribute("lineheight", newLineHeight);
			}
			// The panel is dismissed before addElement; pendingText is then cleared so the next
			// adding session starts empty.
			if (editor.getView() != null) {
				editor.getView().dismissEditPanel();
			}
			editor.addElement(element);
			pendingText = null;
			Logger.info(LOG_TAG, "onEditDone:addText=" + newText);
		} else {
			Logger.info(LOG_TAG, "onEditDone:setText=" + newText);
			// newHeight stays 0 until the field has been laid out, which also disables the top
			// reset below.
			int newHeight = 0;
			if (editText.getLayout() != null) {
				newHeight = editText.getLayout().getHeight();
			}
			Element currentElement = editor.getSelectedElement();
			if (currentElement == null) {
				// not editing
				if (editor.getView() != null) {
					editor.getView().dismissEditPanel();
				}
				return;
			}
			float top = currentElement.getAccessor().getFloatValue("top");

			// 文字整体移出顶部时，把 top 置为 0
			if ((top + newHeight) < 0 && newHeight != 0) {
				editor.setAttributes(new String[] { "con", "top" }, new Object[] { newText, 0 });
			} else {
				editor.setAttribute("con", newText);
			}

			if (currentFont != null) {
				currentFont.getName();
			}

			if (editor.getView() != null) {
				editor.getView().dismissEditPanel();
			}
		}
		// Runs after either branch, unless editing found no selected element.
		if (editor.getView() != null) {
			editor.getView().nudgeScroll();
		}
	}

	/**
	 * Only edit mode writes back, and only after a change; textChanged is then cleared so repeated
	 * toggles do not rewrite the same text.
	 */
	private void saveTextIfChanged() {
		if (!adding && textChanged) { // edit mode and text changed.
			String newText = getEditorText();
			editorHost.setAttribute("con", newText);
			textChanged = false;
		}
	}

	private String getEditorText() {
		return ElementUtils.textToHtml(editText.getText());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Any change in the field marks the text dirty.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		textChanged = true;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * The keyboard observer and activity must be set before initFontStore, which builds the
	 * AuthPresenter from activity.
	 */
	@Override
	public void attach(Activity activity) {
		keyboardWatcher = SoftKeyboardObserver.getInstance(activity);
		this.activity = activity;
		initFontStore();

	}

	/**
	 * Drops the activity and releases the observer, the list manager and the store presenter, if
	 * one was created.
	 */
	@Override
	public void release() {
		activity = null;
		if (keyboardWatcher != null) {
			keyboardWatcher.release();
		}
		controller.release();
		if (fontStore != null) {
			fontStore.onDismiss();
		}
	}

	/**
	 * The order matters. The keyboard listener is registered first, the field is shown only for
	 * adding, and the title bar is visible only when adding. The root becomes VISIBLE before
	 * applyEditorState, so its delayed keyboard call is not dropped. The panel slides up over 300
	 * ms. Font and colour buttons start deselected.
	 */
	@Override
	public boolean enter(boolean adding) {
		keyboardWatcher.addListener(this);
		this.adding = adding;
		adjustParentWeight();
		if (!this.adding) {
			hideEditText(true);
		} else {
			showEditText();
		}
		rootView.findViewById(R.id.text_config_title_bar).setVisibility(adding ? View.VISIBLE : View.GONE);
		rootView.setVisibility(View.VISIBLE);
		// Apply animation.
		panelView.animate().setDuration(300).translationY(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				panelView.setTranslationY(0);
			}
		}).start();
		btnTextColor.setSelected(false);
		btnFontFamily.setSelected(false);
		applyEditorState();
		// onFontsUpdated always appends one extra Font, so a count of 1 or less means no real
		// fonts have arrived yet.
		if (fontAdapter.getCount() <= 1) {
			// font list not loaded yet, prepare the font store.
			initFontStore();
		}

		TypefaceManager.getInstance().addListener(fontDownloadListener);
		return true;
	}

	/**
	 * The field starts one parent-height below its place and slides up over 200 ms.
	 */
	private void showEditText() {
		View parent = (View) editText.getParent();
		editText.setTranslationY(parent.getHeight());
		editText.setVisibility(View.VISIBLE);
		editText.animate().translationY(0).setDuration(200).start();

		if (fontDownloadProgress != null) {
			onEditTextShown();
		}
	}

	/**
	 * Focus is dropped and focusability turned off, so the field cannot raise the keyboard while
	 * hidden; the animated path sets GONE only after its 200 ms slide.
	 */
	private void hideEditText(boolean withoutAnimation) {
		editText.clearFocus();
		editText.setFocusable(false);
		if (fontDownloadProgress != null) {
			fontDownloadProgress.setVisibility(View.GONE);
		}
		if (withoutAnimation) {
			editText.setVisibility(View.GONE);
		} else {
			View parent = (View) editText.getParent();
			editText.animate().translationY(parent.getHeight()).withEndAction(new Runnable() {
				@Override
				public void run() {
					editText.setVisibility(View.GONE);
				}
			}).setDuration(200).start();
		}
	}

	private void onEditTextShown() {
	}

	private void hideEditTextAnimated() {
		hideEditText(false);
	}

	/**
	 * Undoes enter: unregisters both listeners, resets editor padding, hides the keyboard, slides
	 * the panel down and sets the root GONE when the slide ends, then reports height 0.
	 */
	@Override
	public void exit() {
		keyboardWatcher.removeListener(this);
		
		editorHost.getView().setBottomPadding(-1);

		TypefaceManager.getInstance().removeListener(fontDownloadListener);

		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		panelView.animate().setDuration(300).translationY(rootView.getMeasuredHeight()).withEndAction(new Runnable() {
			@Override
			public void run() {
				rootView.setVisibility(View.GONE);
			}
		}).start();
		if (heightListener != null) {
			heightListener.onHeightChanged(0);
		}
	}

	/**
	 * Hides the keyboard; any error from the input method is logged and swallowed.
	 */
	@Override
	public void onResume() {
		try {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Throwable e) {
			Logger.error(LOG_TAG, "onPause", e);
		}
	}

	/**
	 * If the keyboard button is still selected, the keyboard is requested again.
	 */
	@Override
	public void onPause() {
		if (btnKeyboard.isSelected()) {
			setKeyboardVisible(true);
		}
	}

	@Override
	public int getHeight() {
		return controllerLayout == null ? 0 : controllerLayout.getMeasuredHeight();
	}

	/**
	 * Items of view type 1 open the full font list with request code 1021. A font the user does
	 * not own goes to the purchase screen if either price is above 0; otherwise a purchase check
	 * runs and the flow continues. VIP fonts wait for authorisation; others apply at once.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		int type = (parent.getAdapter().getItemViewType(position));
		if (type == 1) {
			// 查看更多字体
			Map<String, String> reportOptions = new HashMap<String, String>();
			reportOptions.put("来源", "海报");
			StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_PANNEL_MOREFONTS_CLICK", reportOptions);
			FontsActivity.start(activity, 1021, "poster");
			return;
		}

		if (obj instanceof Font) {
			Font font = (Font) obj;
			if (font.getOwn() == 0) {
				if (font.getPersonPrice() > 0 || font.getEnterprisePrice() > 0) {
					BuyFontActivity.launch(activity, font, 1021);
					return;
				} else {
					reportFontAction("下载");
					if(controller != null) {
						controller.checkPurchase(font);
					}
				}
			}
			if (font.isVip()) {
				fontStore.setFont(font);
				fontStore.requestAuth();
			} else {
				applyFont(font);
			}
		}
	}

	/**
	 * A failed font triggers a retry of all failed downloads and a grid redraw. A font without a
	 * link is accepted only when named "normal", which restores the default typeface. Otherwise
	 * the font is downloaded. In every accepted case, adding mode keeps it in pendingFont and edit
	 * mode writes it to the element.
	 */
	private void applyFont(final Font font) {
		fontAdapter.setSelectedFont(font);
		if (TypefaceManager.getInstance().isFailed(font)) {
			TypefaceManager.getInstance().retryFailed();
			fontAdapter.notifyDataSetChanged();
		} else if (font.getLink() == null) {

			if("normal".equalsIgnoreCase(font.getName())) {
				currentFont = font;
				editText.setTypeface(null);
				onFontChanged();
				if (adding) {
					pendingFont = currentFont;
				} else {
					saveFont(currentFont);
				}
			} else {
				ToastUtil.showToastOnMainThread("字体不可用");
			}
		} else {
			currentFont = font;

			onFontChanged();
			loadFontTypeface(currentFont);
			reportFontAction("应用");
			if (!adding) {
				saveFont(currentFont);
			} else {
				pendingFont = currentFont;
			}
		}
	}

	/**
	 * 字体 购买回调
	 */
	@Override
	public void onPurchaseResult(boolean isStart, boolean automatic, boolean success) {
		// The presenter's current font is applied on success; on failure the user is sent to the
		// purchase screen with request 1021.
		Font font = fontStore.getFont();
		if (font != null) {
			if (success) {
				applyFont(font);
			} else {
				BuyFontActivity.launch(activity, font, 1021);
			}
		}
	}

	/**
	 * The loading dialog is shown or hidden only when the host activity is PosterEditorActivity.
	 */
	@Override
	public void showDialog(DialogInterface.OnCancelListener onCancelListener) {
		if (activity instanceof PosterEditorActivity) {
			((PosterEditorActivity) activity).showLoadingDialog(onCancelListener);
		}
	}

	@Override
	public void hideDialog() {
		if (activity instanceof PosterEditorActivity) {
			((PosterEditorActivity) activity).hideLoadingDialog();
		}
	}

	private void reportFontAction(String type) {
		Map<String, String> reportOptions = new HashMap<String, String>();
		reportOptions.put("来源", "海报");
		reportOptions.put("类别", type);
		StatUtil.recordClickWithParams("NEW_EDITOR_TEXT_PANNEL_FONTS_CLICK", reportOptions);
	}

	private void onFontChanged() {
	}

	/**
	 * 保存字体的信息到element中
	 * 
	 * @param font
	 */
	protected void saveFont(Font font) {
		// Both attributes go in one setAttributes call, so id and link change together.
		editorHost.setAttributes(new String[] { "fontTag", "fontUrl" }, //
				new Object[] { font.getFontIdNo(), font.getLink() });
	}

	/**
	 * A null font, a missing id or the "normal" font gives the default typeface.
	 */
	private void loadFontTypeface(final Font font) {
		fontAdapter.setSelectedFont(font);
		if (font == null) {
			editText.setTypeface(null);
		} else if (font.getFontIdNo() == null) {
			editText.setTypeface(null);
		} else if("normal".equalsIgnoreCase(font.getName())) {
			editText.setTypeface(null);
		} else if (font.getStatus() != 1) {
			if (font.getStatus() == 0) {
				font.setStatus(1);
			}
			final String fontId = font.getFontIdNo();
			fontLoadTask = fontTaskMap.get(fontId);
			// Only one download per font id: an unfinished task in the map blocks a new one.
			if (fontLoadTask == null || fontLoadTask.isFinished()) {
				fontAdapter.notifyDataSetChanged();
				fontLoadTask = ResourceManager.downloadTypeface(font, new LoadCallback<Typeface>() {
					@Override
					public void onSuccess(Typeface result) {
						font.setStatus(2);
						fontTaskMap.remove(fontId);
						fontLoadTask = null;
						fontAdapter.notifyDataSetChanged();
						// The typeface is applied only if the same Font object is still current,
						// so a late download cannot override a newer choice.
						if (currentFont == font) {

							editText.setTypeface(result);
							controller.addExtraFont(font);
						}
					}

					@Override
					public void onError(String message, int code) {
						fontLoadTask = null;
						ToastUtil.showToastOnMainThread(message);
						fontTaskMap.remove(fontId);
						fontAdapter.notifyDataSetChanged();
						font.setStatus(code != 0 ? -1 : 0);
						if (currentFont == font) {
							fontAdapter.setSelectedFont(null);
						}
					}
				});

				fontTaskMap.put(fontId, fontLoadTask);
			}
		}
	}

	/**
	 * null is ignored. Edit mode writes "ftcolor" as hex; adding mode keeps the value for the next
	 * new text.
	 */
	protected void onColorSelected(Integer color) {
		if (color != null) {
			applyTextColor(color);
			if (!adding) {
				editorHost.setAttribute("ftcolor", ColorParser.toHexString(color.intValue()));
			} else {
				this.fontColor = color;
			}

		}
	}

	/**
	 * The colour only changes the field; callers decide whether it is saved.
	 */
	private void applyTextColor(int color) {
		editText.setTextColor(color);
		// 白色文字时使用灰色背景
		if (color == Color.WHITE) {
			editText.setBackgroundColor(0xff8d8d8d);
		} else {
			editText.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Edit mode writes "shadowColor" as hex; adding mode caches the int for applyEditorState.
	 */
	protected void setShadowColor(int shadowColor) {
		applyShadow(shadowColor);
		if (!adding) {
			shadowColorHex = ColorParser.toHexString(shadowColor);
			editorHost.setAttribute("shadowColor", shadowColorHex);
		} else {
			this.shadowColor = shadowColor;
		}

	}

	private void applyShadow(int shadowColor) {
		ViewUtil.setTextShadow(editText, shadowColor);
	}

	/**
	 * Only request code 1021 is consumed. On RESULT_OK, the "fontModel" extra is applied the same
	 * way applyFont does. A font that is not owned and costs 0 at both prices is first added to
	 * the extra list, and the list is reloaded.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean consumed = true;
		switch (requestCode) {
		case 1021:
			if (resultCode == Activity.RESULT_OK) {
				Font font = (Font) data.getParcelableExtra("fontModel");
				// 付费字体购买或者试用后数据变化
				if (font.getOwn() == 0&&font.getPersonPrice()==0&&font.getEnterprisePrice()==0) {
					controller.addExtraFont(font);
				}
				controller.loadAll();

				currentFont = font;
				onFontChanged();

				loadFontTypeface(currentFont);
				if (!adding) {
					saveFont(currentFont);
				} else {
					pendingFont = currentFont;
				}
			}
			break;
		default:
			consumed = false;
			break;
		}
		return consumed;
	}

	@Override
	public void saveState(Bundle outState) {
	}

	/**
	 * A blank Font is appended after the list; enter() relies on this when it checks getCount() <=
	 * 1.
	 */
	@Override
	public void onFontsUpdated(List<Font> list) {
		fontAdapter.setFonts(list);
		fontAdapter.addFont(new Font());
	}

	@Override
	public void onFontPurchased() {
		if (fontAdapter != null) {
			fontAdapter.notifyDataSetChanged();
		}
	}

	public void addExtraFonts(List<Font> list) {
		for (Font font : list) controller.addExtraFont(font);
	}

	/**
	 * Resets the ramp and starts the repeat runnable for the pressed button. Returning true
	 * consumes the long press, so Android sends no click after it.
	 */
	@Override
	public boolean onLongClick(View v) {
		repeatScale = 1;
		repeatTicks = 0;
		if (v == btnTextSizePlus) {
			repeating = true;
			v.post(sizeUpRunnable);
		} else if (v == btnTextSizeMinus) {
			repeating = true;
			v.post(sizeDownRunnable);
		}
		return true;
	}

	/**
	 * ACTION_UP on either size button stops both repeats; the event is still passed to
	 * onTouchEvent so normal click handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == btnTextSizePlus || v == btnTextSizeMinus) {
				repeating = false;
				btnTextSizePlus.removeCallbacks(sizeUpRunnable);
				btnTextSizeMinus.removeCallbacks(sizeDownRunnable);
			}
		}
		return v.onTouchEvent(event);
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View ev) {
		// Run once if rootView finally detached.
		if (ev == rootView) {
			// Unfinished font downloads are cancelled and the map cleared, and the listener then
			// removes itself.
			if (fontTaskMap != null) {
				for (Cancellable task : fontTaskMap.values()) {
					if (task != null && !task.isFinished()) {
						task.cancel();
					}
				}
				fontTaskMap.clear();
			}
			if (fontLoadTask != null) {
				fontLoadTask.cancel();
				fontLoadTask = null;
			}

			rootView.removeOnAttachStateChangeListener(this);
		}
	}

	/**
	 * 键盘收起或者弹起监听
	 * 
	 * @param keyboardHeight
	 * @param show
	 */
	@Override
	public void onKeyboardChanged(int keyboardHeight, boolean show) {
		// Ignored while the panel is hidden. When the keyboard shows, its height sizes
		// fontColorLayout and is saved to preferences only when it changes. The edit area is then
		// locked to a fixed height and the font/colour area closed.
		if (rootView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (show) {// 软键盘显示
			this.keyboardHeight = keyboardHeight;
			keyboardShown = true;
			int preHeight = fontColorLayout.getLayoutParams().height;
			if (preHeight != keyboardHeight) {
				fontColorLayout.getLayoutParams().height = keyboardHeight;
				PreferenceHelper.putInt(rootView.getContext(), "keyboardHeight", keyboardHeight);
			}
			lockContentViewTop(0);// 锁定顶部内容区域位置
			Logger.info(LOG_TAG, "键盘打开了:height=" + keyboardHeight);

			btnKeyboard.setSelected(true);
			btnFontFamily.setSelected(false);
			btnTextColor.setSelected(false);

			togglePanelKeyboard(false);

		} else {// 软键盘隐藏
			// When the keyboard hides, the edit area gets back its weight. The area below closes
			// unless the font or colour button is selected, and the editor is padded by whatever
			// remains visible.
			Logger.info(LOG_TAG, "键盘隐藏了");
			btnKeyboard.setSelected(false);
			keyboardShown = false;
			if (!adding) {
				hideEditTextAnimated();
			}
			adjustParentWeight();// 调控顶部文字区域

			if (!btnFontFamily.isSelected() && !btnTextColor.isSelected()) {
				// Hide both text color panel and font list.
				fontColorLayout.setVisibility(View.GONE);
			}
			int panelHeight = fontColorLayout.getVisibility() == View.GONE ? 0 : fontColorLayout.getMeasuredHeight();
			editorHost.getView().setBottomPadding(panelHeight + controllerLayout.getMeasuredHeight());
			editorHost.scrollToSelected(0);
		}

	}

	/**
	 * For example, a 2340 px screen with a 900 px keyboard, a 150 px controller and an 80 px
	 * status bar (flag 0) gives 2340 − 900 − 150 − 80 = 1210.
	 */
	public int getEditHeight() {
		int extra = statusBarFlag == 0 ? StatusBarUtil.getStatusBarHeight(editContentView.getContext()) : 0;
		return editContentView.getResources().getDisplayMetrics().heightPixels - //
				keyboardHeight - //
				controllerLayout.getLayoutParams().height - //
				extra;
	}

	/**
	 * 设定顶部文本区域的实际高度
	 * 
	 * @param availHeight
	 */
	private void lockContentViewTop(int availHeight) {
		// The height always comes from getEditHeight. Setting weight to 0 makes the LinearLayout
		// use the fixed height instead of sharing space by weight.
		View parent = editContentView;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parent.getLayoutParams();
		availHeight = getEditHeight();
		Log.i(LOG_TAG, "lockContentViewTop: editHeight=" + availHeight);
		if (lp.height != availHeight) {
			lp.height = availHeight;
		}
		lp.weight = 0;
		parent.requestLayout();
	}

	/**
	 * 让顶部输入框容器重新按权重占满剩余空间
	 */
	private void adjustParentWeight() {
		// Reverses lockContentViewTop by giving the container weight 1 again, so it refills the
		// leftover space.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panelView.getLayoutParams();
		View parent = (View) editText.getParent();
		LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams) parent.getLayoutParams();
		plp.weight = 1;
		parent.requestLayout();
	}

	/**
	 * 设定内部文字顶部补齐距离
	 * 
	 * @param paddingTop
	 */
	public void setTextPaddingTop(int paddingTop) {
		// A non-positive value leaves the padding as it is but is still stored; 0 makes
		// getEditHeight subtract the status bar.
		if (paddingTop > 0) {
			editText.setPadding(editText.getPaddingLeft(), paddingTop, editText.getPaddingRight(), editText.getPaddingBottom());
		}
		this.statusBarFlag = paddingTop;
	}

	public HeightListener getHeightListener() {
		return heightListener;
	}

	public void setHeightListener(HeightListener heightListener) {
		this.heightListener = heightListener;
	}

	/**
	 * Cancels every active typeface download and forgets earlier failures, then cancels this
	 * panel's own font and list tasks.
	 */
	public void cancelFontDownloads() {
		TypefaceManager mgr = TypefaceManager.getInstance();
		if (mgr.activeTaskCount() > 0) {
			mgr.cancelAll(false);
		}
		mgr.clearFailed();
		if (fontLoadTask != null) {
			fontLoadTask.cancel();
			fontLoadTask = null;
		}
		if (fontListTask != null) {
			fontListTask.cancel();
			fontListTask = null;
		}
	}

	/**
	 * The views always update; adding mode keeps the value for new text, and edit mode writes
	 * "textalign" at once.
	 */
	private void setTextAlign(String align) {
		Logger.debug(LOG_TAG, "setTextAlign:align=" + align);
		applyAlign(align);
		if (adding) {
			textAlign = align;
		} else {
			alignValue = align;
			editorHost.setAttribute("textalign", alignValue);
		}
	}

	/**
	 * null is treated as "left"; each align button is selected exactly when its tag equals the
	 * value.
	 */
	private void applyAlign(String align) {
		if (align == null) {
			align = "left";
		}
		editText.setGravity(TextRender.toGravity(align));
		btnAlignCenter.setSelected(TextUtils.equals(align, (CharSequence) btnAlignCenter.getTag()));
		btnAlignLeft.setSelected(TextUtils.equals(align, (CharSequence) btnAlignLeft.getTag()));
		btnAlignRight.setSelected(TextUtils.equals(align, (CharSequence) btnAlignRight.getTag()));

	}

	/**
	 * Sets a multiplier with no extra spacing and shows the raw value in the label, for example
	 * "1.2".
	 */
	private void applyLineSpacing(float height) {
		lineHeight = height;
		editText.setLineSpacing(0F, height);
		lineHeightText.setText(String.valueOf(height));
	}

	/**
	 * 行距设置
	 * 
	 * @param height
	 */
	private void setLineHeightMult(float height) {
		// Rounding removes float drift: 1.2 + 0.1 = 1.3000001 → round(130.00001) = 130 → 1.3. A
		// step below 1.0, such as 0.9, or above 2.0 is dropped without any change.
		height = Math.round(height * 100) / (float) 100;
		if (height < MIN_LINE_HEIGHT || height > MAX_LINE_HEIGHT) {
			return;
		}
		Logger.debug(LOG_TAG, "setLineHeightMult:mult=" + height);
		applyLineSpacing(height);
		if (adding) {
			newLineHeight = height;
		} else {
			editorHost.setAttribute("lineheight", lineHeight);
		}

	}

}
