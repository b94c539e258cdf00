/*
 * An indeterminate progress dialog that WebViewFragment shows and dismisses.
 */
package hr.velvelor.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import hr.velvelor.R;

public class ProgressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// Indeterminate, so the dialog shows an ongoing animation with no progress value, as
		// nothing here reports how far loading has got.
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.loading));
		return dialog;
	}
}
