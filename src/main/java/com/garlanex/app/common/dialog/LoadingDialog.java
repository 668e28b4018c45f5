/*
 * Shows a centered spinner with an optional message, either at once or after a delay, and lets any
 * thread update the message and progress. The dismissed flag and the main-thread handler keep a
 * delayed show from surfacing after dismiss: dismiss sets the flag and removes the pending task,
 * and the task checks the flag again before showing. When setMessage or setProgress is called off
 * the main thread, it reposts itself through the message view and reruns on the main thread.
 */
package com.garlanex.app.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanex.app.R;
import com.garlanex.app.common.drawable.CircleProgressDrawable;

public class LoadingDialog extends SafeDialog {
	private TextView messageView;
	private final ProgressBar progressBar;
	private String message;
	private boolean dismissed;
	private final Handler handler = new Handler(Looper.getMainLooper());
	// Shows the dialog later unless it was dismissed or its activity is finishing.
	private final Runnable showTask = new Runnable() {
		@Override
		public void run() {
			if (!dismissed) {
				Activity activity = getOwnerActivity();
				// When there is no owner activity, a context that is itself an Activity is used
				// for the finishing check.
				if (activity == null && getContext() instanceof Activity) {
					activity = (Activity)getContext();
				}
				if (activity == null || !activity.isFinishing()) {
					try {						
						show();
					} catch (final Throwable e) {
						
					}
				}
			}
		}
	};

	public LoadingDialog(final Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.view_progress);
		getWindow().setGravity(Gravity.CENTER);
		this.messageView = (TextView)findViewById(R.id.text);
		// The dialog starts with no message, and an empty message means the text view is GONE.
		setMessage(null);
		this.progressBar = (ProgressBar)findViewById(R.id.view_progress_bar);
		// The circle drawable renders the bar's level as an arc.
		this.progressBar.setProgressDrawable(new CircleProgressDrawable(context));
		setCanceledOnTouchOutside(false);
	}
	
	public void setMessage(final String message) {
		this.message = message;
		// The reposted call reads this.message when it runs, so after several quick calls the
		// latest value wins.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			messageView.post(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.this.setMessage(LoadingDialog.this.message);
				}
			});
		} else {
			if (TextUtils.isEmpty(this.message)) {
				this.messageView.setVisibility(View.GONE);
			} else {
				this.messageView.setVisibility(View.VISIBLE);
				this.messageView.setText(this.message);						
			}
		}
	}

	@Override
	public void show() {
		try {			
			super.show();
			this.dismissed = false;
			// Each time the dialog shows, the bar returns to indeterminate, discarding any earlier
			// determinate value.
			this.progressBar.setIndeterminate(true);
		} catch (final Throwable e) {
			
		}
	}
	
	public void showDelayed(final long delayMillis) {
		// Clears the flag left by an earlier dismiss; otherwise the posted task would see it and
		// skip showing.
		this.dismissed = false;
		this.handler.postDelayed(this.showTask, delayMillis);
	}
	
	@Override
	public void dismiss() {
		this.dismissed = true;
		// Removing the pending task stops an earlier showDelayed call from reopening the dialog
		// after it was dismissed.
		this.handler.removeCallbacks(this.showTask);
		super.dismiss();
	}

	public void setProgress(final int progress) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			this.messageView.post(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.this.setProgress(progress);
				}
			});			
		} else {
			// Negative progress, for example -1, switches back to the spinner. A value of 0 or
			// more sets a determinate value on the bar's own scale.
			if (progress < 0) {
				this.progressBar.setIndeterminate(true);
			} else {
				this.progressBar.setIndeterminate(false);
				this.progressBar.setProgress(progress);				
			}
		}
	}
}
