/*
 * Builds and shows an AlertDialog in one call, adding only the parts whose argument is non-null;
 * the returned dialog is already showing.
 */
package nusoft.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class Unity {

	/**
	 * Shows an alert. view (a custom content view) and each button's text may be null for none;
	 * the neutral button only closes the dialog.
	 */
	public static AlertDialog createAlertDialog(Context context, String title, String message, View view,
			String ok, String cancel, String neutral, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// Title and message are set even when they are null, unlike the view and the buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		if (view != null)
			builder.setView(view);
		if (ok != null)
			builder.setPositiveButton(ok, okListener);
		if (cancel != null)
			builder.setNegativeButton(cancel, cancelListener);
		if (neutral != null)
			builder.setNeutralButton(neutral, null);
		return builder.show();
	}
}
