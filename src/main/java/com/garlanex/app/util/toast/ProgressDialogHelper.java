/*
 * Lazily creates one ProgressDialog for an activity and reuses it. Title and message setters,
 * show, dismiss and isShowing all go through ensureDialog, so none of them needs a prior call.
 */
package com.garlanex.app.util.toast;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 
 * progress dialog.
 */
public class ProgressDialogHelper {
	private ProgressDialog progressDialog=null;
	
	private final Activity activity;
	public ProgressDialogHelper(Activity act){
		this.activity = act;
	}
	
	/**
	 * The dialog starts with an empty title and message. It can be cancelled with the back key but
	 * not by touching outside it.
	 */
	private ProgressDialog ensureDialog() {
		if(this.progressDialog==null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("");
			progressDialog.setMessage("");
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		return progressDialog;
	}
	
	public void setMessage(String msg) {
		ensureDialog().setMessage(msg);
	}
	
	public void setTitle(String title) {
		ensureDialog().setTitle(title);
	}
	
	public void showWithMessage(String msg) {
		ensureDialog().setMessage(msg);
		ensureDialog().show();
	}
	
	/**
	 * If the dialog was never shown, this first creates it and then dismisses it.
	 */
	public void dismiss() {
		ensureDialog().dismiss();
	}
	
	public boolean isShowing() {
		return ensureDialog().isShowing();
	}
}
