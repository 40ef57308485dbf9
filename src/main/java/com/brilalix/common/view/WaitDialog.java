package com.brilalix.common.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner shown while the user waits. Cancelling it (the back key) asks the listener first.
 */
public class WaitDialog extends ProgressDialog {
	private WaitCancelListener mListener;

	public WaitDialog(Context context, WaitCancelListener listener) {
		super(context);
		mListener = listener;
		setIndeterminate(true);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * The dialog stays only when the listener returns true.
	 */
	@Override
	public void cancel() {
		if (!mListener.onWaitCancel()) {
			super.cancel();
		}
	}

	public interface WaitCancelListener {
		boolean onWaitCancel();
	}
}
