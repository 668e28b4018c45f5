/*
 * Shows one sign-up entry's details in a floating panel and lets the user star or unstar that
 * entry on the server. showUserInfo stores the entry and listener, shows the panel, fills the list
 * with label/value rows and sets the star image. A tap on the star, or a direct call to
 * bindTagModel, goes through updateTag. updateTag closes the panel, posts the new tag value and,
 * on a non-null response, flips the entry's local tag on the main thread and tells the listener to
 * adjust its counts.
 */
package com.garlanex.app.view.homepage.form;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.garlanex.app.R;
import com.garlanex.app.model.homepage.form.FormItemSignUpListModel;
import com.garlanex.app.util.activity.MakaCommonActivity;
import com.garlanex.app.util.network.ApiUrls;
import com.garlanex.app.util.network.DataCallback;
import com.garlanex.app.util.network.OkHttpUtil;
import com.garlanex.app.util.model.BaseDataModel;
import com.garlanex.app.util.toast.FloatingPanel;
import com.garlanex.app.util.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动项中点击标签的那个用户信息框
 */
public class FormItemSignUpView extends FloatingPanel implements View.OnClickListener
{
	/**
	 * Entry being shown. The request callback reads this field when the response arrives, so
	 * replacing it meanwhile changes which entry gets flipped.
	 */
	private FormItemSignUpListModel model;
	private SignUpTagListener listener;
	private View exitView;
	/**
	 * Cached by showUserInfo. Until then, updateTagImage does nothing.
	 */
	private ImageView tagView;
	
	public FormItemSignUpView(int layoutResId, Context context) {
		super(layoutResId, context);
	}
	
	public FormItemSignUpView(int layoutResId, Context context, int animation, int width, int height) {
		super(layoutResId, context, animation, width, height);
	}

	public FormItemSignUpView(int layoutResId, Context context, int width, int height) {
		super(layoutResId, context, width, height);
	}

	/**
	 * Tags are paired with the entry's user info by index, so getUserInfo() must hold at least
	 * tags.size() values. For example, tags [Name, Phone] give two rows plus a time row. With null
	 * or empty input, only a toast appears and no state changes.
	 */
	public void showUserInfo(FormItemSignUpListModel model, List<String> tags, SignUpTagListener listener) {
		if (model == null || tags == null || tags.size() == 0)
			ToastUtil.showToast(R.string.maka_exception_data_please_try);
		else {
			this.model = model;
			this.listener = listener;
			show();
			
			View view = getContentView();
			
			SignUpUserInfoListView userInfoView = (SignUpUserInfoListView) view.findViewById(R.id.signUpUserInfo);
			
			List<String> infos = new ArrayList<String>();
			for (int i = 0; i < tags.size(); i++)
				infos.add(tags.get(i) + "@nabs" + model.getUserInfo().get(i));
			// The submission time is always the last row.
			infos.add(context.getString(R.string.maka_time) + "@nabs" + model.getTime());
			
			if (exitView == null) {
				exitView = view.findViewById(R.id.exit);
				exitView.setOnClickListener(this);
			}
			
			if (tagView == null)
				tagView = (ImageView) view.findViewById(R.id.tag);
			
			userInfoView.setAdapter(infos);
			updateTagImage();
		}
	}
	
	/**
	 * Toggles the star without showing the panel, using the same request path as a tap.
	 */
	public void bindTagModel(FormItemSignUpListModel model, SignUpTagListener listener) {
		this.model = model;
		this.listener = listener;
		
		// Sends the opposite of the current state: "star" to tag an untagged entry, an empty
		// string to clear it.
		String nowTag = (!this.model.isTag()) ? "star" : "";
		
		updateTag(this.model.getForm_id(), nowTag, this.model.getId());
	}

	private void updateTagImage() {
		if (tagView != null) {
			// star_2 marks a tagged entry and star_1 an untagged one.
			int resId = model.isTag() ? R.drawable.maka_form_star_2 : R.drawable.maka_form_star_1;
			tagView.setImageResource(resId);
		}
	}

	@Override
	protected void onViewCreated(View contentView) {
		contentView.findViewById(R.id.tag).setOnClickListener(this);
		contentView.findViewById(R.id.exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tag) {
			String nowTag = (!model.isTag()) ? "star" : "";
			
			updateTag(model.getForm_id(), nowTag, model.getId());
		} else if (v == exitView)
			dismiss();
	}

	/**
	 * The context must be a MakaCommonActivity, or the progress-dialog cast throws
	 * ClassCastException.
	 */
	private void updateTag(String formId, String tag, String id) {
		dismiss();
		
		Map<String, String> data = new HashMap<String, String>();
		data.put("formId", formId);
		data.put("tag", tag);
		// The entry id goes into the URL path, while formId, tag and the common params (added by
		// postSignedJson) go in the body.
		
		((MakaCommonActivity)context).showProgressDialog();
		
		OkHttpUtil.getInstance().postSignedJson(BaseDataModel.class, ApiUrls.formDataUrl + id, data, new DataCallback() {
			@Override
			public void onLoadSuccess(BaseDataModel data) {
				// With a null response, none of the updates below run; only the progress dialog closes.
				if (data == null) {
					((MakaCommonActivity)context).closeProgressDialog();
				} else {
					// Posting through a main-looper Handler keeps the toast, image and listener
					// calls on the UI thread, whichever thread delivers the callback.
					new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);

							ToastUtil.showToast(R.string.maka_modify_success);
							
							// Flips whatever the model holds now rather than reusing the sent
							// value, and moves the listener's count down or up to match.
							if (model.isTag()) {
								model.setTag("");
								listener.minusTag();
							} else {
								model.setTag("star");
								listener.addTag();
							}
							
							updateTagImage();
							listener.notifyDataSetChanged();
							
							((MakaCommonActivity)context).closeProgressDialog();
						}
					}.sendEmptyMessage(0);
				}
			}
		});
	}
	
	/**
	 * 标签变动后通知外部更新数据
	 */
	public interface SignUpTagListener {
		public void notifyDataSetChanged();
		public void addTag();
		public void minusTag();
	}
}
