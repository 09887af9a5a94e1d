/*
 * Shows modal Android dialogs for messages, errors and yes/no/cancel choices, and makes a caller
 * on a background thread block until the user answers. Off the main thread a dialog is posted with
 * runOnUiThread and the caller polls a flag every 100 ms. A message or error call already on the
 * main thread shows the dialog and returns at once, while showChoice always posts and polls. Most
 * paths play the notification sound and, on Next-family devices from KitKat on, switch the window
 * to immersive full screen after show. Message and error texts are then passed to every registered
 * MessageCallback.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.logging.Level;

import app.base.BaseApplication;
import app.base.DialogHandler;
import app.callback.MessageCallback;
import lib.android.common.util.io.FileUtils;
import pl.com.galnolix.android.kdsclient.R;

public class AlertDialogPresenter
	implements DialogHandler, MessageCallback
{
	/**
	 * Each entry receives the shown text through onMessage, in list order, after a message or
	 * error dialog finishes or, on the main thread, right after it is shown.
	 */
	private ArrayList<MessageCallback> listeners = new ArrayList<MessageCallback>();
	/**
	 * Zero means no icon; ConfirmDialogTask.run applies a nonzero value to the next choice dialog
	 * and resets it to zero, so it affects one dialog only.
	 */
	private int pendingIconRes = 0;
	/**
	 * Holds the latest dialog built by showMessageAndWait or showDialogOnUiThread; each new one
	 * replaces it.
	 */
	private Dialog currentDialog;

	public AlertDialogPresenter(){}

	/**
	 * Walks tr and its cause chain, adding one entry per message made of the localized cause
	 * label, a running number and the quoted text, separated by blank lines. While nothing is
	 * listed yet, a message equal to mainMsg is skipped, and any message already contained in the
	 * text is skipped. Example: main "Save failed" and tr "Save failed" caused by "disk full" give
	 * a single entry numbered 1 for "disk full". Both tr and mainMsg must be non-null.
	 */
	@SuppressLint("DefaultLocale")
	private String buildErrorMessage(Throwable tr, Activity a,
			String mainMsg) {
		StringBuilder b = new StringBuilder();
		int n = 1;

		while (true) {
			// skip the first message when it repeats the main one, and messages already listed
			if (!(n == 1 && mainMsg.equals(tr.getMessage()))
					&& !(tr.getMessage() != null && tr.getMessage().length() > 0 && b
							.toString().contains(tr.getMessage()))) {
				b.append(String.format("%s %d: \"%s\"\n\n",
						a.getString(R.string.alertUi_cause), n++, tr.getMessage()));
			}
			// Stops at a null or self-referencing cause, or once ten entries are listed, since n
			// then exceeds 10.
			if (tr.getCause() == tr || tr.getCause() == null || (n > 10)) {
				break;
			}
			tr = tr.getCause();
		}

		// Marks a list cut off at ten entries.
		if (n > 10) {
			b.append("(...)");
		}

		// Strips trailing newlines and dashes so the text ends at the last closing quote or at
		// "(...)"; the length check keeps charAt off an empty buffer.
		if (b.length() != 0) {
			while ((b.charAt(b.length() - 1) == '\n')
					|| (b.charAt(b.length() - 1) == '-')) {
				b.deleteCharAt(b.length() - 1);
			}
		}

		return b.toString();
	}

	/**
	 * Must run on the UI thread. The OK button and cancelling both go to dw, so either one marks
	 * the waiting caller done. Releasing Enter cancels the dialog, which reaches dw.onCancel the
	 * same way, and pressing Enter is consumed so only the release acts. The immersive flags are
	 * set after show().
	 */
	private void showDialogOnUiThread(com.google.android.material.dialog.MaterialAlertDialogBuilder ad, final DialogWaiter dw, boolean isEventSound)
	{
		ad.setCancelable(true);
		ad.setPositiveButton(R.string.app_ok, dw);

		ad.setOnCancelListener(dw);
		ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					dialog.cancel();
					return true;
				}
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					return true;
				return false;
			}
		});
		currentDialog = ad.create();
		// The sound plays only when isEventSound is set, and any failure to get or play it is
		// ignored so the dialog is still shown.
		if (isEventSound)
		try
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(BaseApplication.getAppContext(), notification);
			r.play();
		} catch (Exception e) {}
		currentDialog.show();
		if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT) && currentDialog.getWindow() != null)
		{
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			currentDialog.getWindow().getDecorView()
			.setSystemUiVisibility(flags);
		}
	}

	/**
	 * Logs at SEVERE with an "Error window: " prefix through the application logger.
	 */
	private void logError(String msg)
	{
		BaseApplication.getLogger().log(Level.SEVERE, "Error window: " + msg);
	}

	/**
	 * Shows an error dialog with the error icon and an OK button, then forwards msg, which must be
	 * non-null, to the listeners.
	 */
	private void showErrorAndWait(final Activity activity, final CharSequence title, final CharSequence msg)
	{
		final com.google.android.material.dialog.MaterialAlertDialogBuilder ad = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
		ad.setTitle(title);
		ad.setMessage(msg);
		ad.setIcon(R.drawable.ic_error_black_24dp);
		ad.setCancelable(true);
		// On the main thread the dialog is shown and the method goes on without waiting, since
		// blocking here would keep the main thread from handling the button that ends the wait.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			ad.setPositiveButton(R.string.app_ok, null);
			Dialog dialog = ad.create();
			dialog.show();
			if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT) && dialog.getWindow() != null)
			{
				int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				dialog.getWindow().getDecorView()
				.setSystemUiVisibility(flags);
			}
		} else
		{
			// From another thread the dialog is posted to the UI thread, and dw, as both OK and
			// cancel listener, ends the polling loop below.
			final DialogWaiter dw = new DialogWaiter();
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					ad.setPositiveButton(R.string.app_ok, dw);
					ad.setOnCancelListener(dw);
					final Dialog dialog = ad.create();
					try
					{
						dialog.show();
					} catch (Exception e)
					{
						// A dialog that cannot be shown is never answered, so the caller stops waiting.
						e.printStackTrace();
						dw.markDone();
					}
					if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT) && dialog.getWindow() != null)
					{
						int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
						dialog.getWindow().getDecorView()
						.setSystemUiVisibility(flags);
					}
				}
			});
			// Polls every 100 ms until the dialog is answered, cancelled or fails to show; there
			// is no timeout.
			do
			{
				if (dw.isDone())
				{
					break;
				}
				FileUtils.sleep(100);
			} while (true);
		}
		// On this path the sound plays after the user answers, but on the main-thread path it
		// plays right after show; failures are ignored.
		try
		{
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(BaseApplication.getAppContext(), notification);
			r.play();
		} catch (Exception e){}
		onMessage(msg.toString());
	}

	/**
	 * Shows a message dialog; an iconRes of zero means no icon, and cl and ol are the caller's
	 * cancel and OK callbacks.
	 */
	private void showMessageAndWait(final Activity activity, CharSequence title, final CharSequence msg, final int iconRes, boolean isEventSound, DialogInterface.OnCancelListener cl, DialogInterface.OnClickListener ol)
	{
		final DialogWaiter dw;
		final com.google.android.material.dialog.MaterialAlertDialogBuilder ad = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
		ad.setTitle(title);
		ad.setMessage(msg);

		if (iconRes != 0)
			ad.setIcon(iconRes);

		// On the main thread the dialog is not cancelable and the method returns without waiting;
		// releasing Enter dismisses it, which does not call ol.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			ad.setCancelable(false);
			if (cl != null)
				ad.setOnCancelListener(cl);
			ad.setPositiveButton(R.string.app_ok, ol);
			ad.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
												public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						dialog.dismiss();
						return true;
					}
			    	if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
			    	return false;
				}
			});
			currentDialog = ad.create();
			if (isEventSound)
			{
				try
				{
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(BaseApplication.getAppContext(), notification);
					r.play();
				} catch (Exception e) {}
			}
			currentDialog.show();
			if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT) && currentDialog.getWindow() != null)
			{
				int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				currentDialog.getWindow().getDecorView()
				.setSystemUiVisibility(flags);
			}
		} else
		{
			// Off the main thread, dw wraps cl and ol and calls them before marking itself done,
			// so the caller resumes only after its own callback has run; showDialogOnUiThread
			// makes this dialog cancelable.
			dw = new DialogWaiter(cl, ol);

			activity.runOnUiThread(new Runnable()
			{

				public void run()
				{
					showDialogOnUiThread(ad, dw, isEventSound);
				}
			});
			while (!dw.isDone())
				FileUtils.sleep(100);
		}
		onMessage(msg.toString());
	}

	/**
	 * Forwards the text to every listener in registration order, on the calling thread.
	 */
	@Override
	public void onMessage(String message)
	{
		for (MessageCallback mc : listeners)
			mc.onMessage(message);
	}

	/**
	 * Uses the warning icon and sound, with no caller callbacks.
	 */
	@Override
	public void showMessage(Activity activity, String title, String msg)
	{
		showMessageAndWait(activity, title, msg,
				R.drawable.ic_warning_black_24dp, true, null, null);
	}

	/**
	 * Builds and shows a yes/no/cancel dialog on the UI thread and stores the answer for
	 * showChoice, which polls getResult from its own thread.
	 */
	private class ConfirmDialogTask
		implements Runnable
	{

		private final Activity activity;
		private final CharSequence title;
		private final CharSequence message;
		private final boolean cancelable;
		private final String positiveText;
		private final String negativeText;
		private final String neutralText;
		private Spanned spannedMessage;
		private String checkboxText = "";
		/**
		 * Null means unanswered. It is written on the UI thread and read by the polling thread,
		 * hence volatile and the synchronized accessors.
		 */
		private volatile Answer result;

		private synchronized void setResult(Answer result)
		{
			this.result = result;
		}

		private synchronized Answer getResult()
		{
			return result;
		}


		ConfirmDialogTask(Activity activity, CharSequence title, CharSequence message, String positiveText, String negativeText, String neutralText, boolean cancelable)
		{
			result = null;
			this.activity = activity;
			this.title = title;
			this.message = message;
			this.cancelable = cancelable;
			this.positiveText = positiveText;
			this.negativeText = negativeText;
			this.neutralText = neutralText;
		}


		private class ResultClickListener
			implements DialogInterface.OnClickListener
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Any other which value leaves the result unset, so the waiting caller keeps
				// polling.
				switch (which)
				{
				case DialogInterface.BUTTON_NEGATIVE:
					setResult(Answer.NO);
					return;

				case DialogInterface.BUTTON_NEUTRAL:
					setResult(Answer.CANCEL);
					return;

				case DialogInterface.BUTTON_POSITIVE:
					setResult(Answer.YES);
					return;
				}
			}
		}


		/**
		 * Each toggle saves the checked state to the default preferences under a fixed key, so the
		 * choice outlives the dialog.
		 */
		private View createCheckboxView(Activity activity, String checkboxText)
		{
			View view = View.inflate(activity, R.layout.dialog_checkbox, null);
			final CheckBox checkbox = view.findViewById(R.id.checkbox);
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override											public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					BaseApplication.getInstance().getDefaultPreferences().edit().putBoolean("ExportDocumentFromCustomer/DialogCheckbox", isChecked).apply();
				}
			});
			checkbox.setText(checkboxText);
			return view;
		}

		@Override
		public void run()
		{
			com.google.android.material.dialog.MaterialAlertDialogBuilder ab = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
			ab.setTitle(title);
			ab.setMessage(message == "" ? spannedMessage : message);
			// Consumes the pending icon so it applies to this dialog only.
			if (pendingIconRes != 0)
			{
				ab.setIcon(pendingIconRes);
				pendingIconRes = 0;
			}
			if (checkboxText.length() > 0)
				ab.setView(createCheckboxView(activity, checkboxText));

			DialogInterface.OnClickListener rcl = new ResultClickListener();
			ab.setPositiveButton(positiveText, rcl);
			ab.setNegativeButton(negativeText, rcl);
			ab.setCancelable(cancelable);
			// The neutral button exists only on a cancelable dialog, so a non-cancelable one can
			// be answered only yes or no.
			if (cancelable)
				ab.setNeutralButton(neutralText, rcl);
			ab.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override												public void onCancel(DialogInterface dialog)
				{
					// A cancel reports Answer.CANCEL, the same as the neutral button.
					rcl.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
				}
			});

			androidx.appcompat.app.AlertDialog a = ab.create();
			// Focus goes to the positive button on show, and the key listener turns Enter into the
			// answer of whichever button has focus.
			a.setOnShowListener(new FocusOnShowListener(a));
			a.setOnKeyListener(new DialogKeyListener(a, rcl));
			// Choice dialogs always play the notification sound; failures are ignored.
			try
			{
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone r = RingtoneManager.getRingtone(BaseApplication.getAppContext(), notification);
				r.play();
			} catch (Exception e) {}
			a.show();
			if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT) && a.getWindow() != null)
			{
				int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				a.getWindow().getDecorView()
				.setSystemUiVisibility(flags);
			}
		}
	}


	/**
	 * Posts the dialog, then polls every 100 ms on the calling thread until a button, Enter or a
	 * cancel on the UI thread sets YES, NO or CANCEL.
	 */
	@Override
	public Answer showChoice(final Activity activity, final String title, final String message, final String positiveText, final String negativeText, final String neutralText, final boolean cancelable)
	{
		final ConfirmDialogTask cdt;
		cdt = new ConfirmDialogTask(activity, title, message, positiveText, negativeText, neutralText, cancelable);
		activity.runOnUiThread(cdt);
		while (cdt.getResult() == null) {
			FileUtils.sleep(100);
		}
		return cdt.getResult();
	}

	/**
	 * Logs msg, then shows it as an error dialog.
	 */
	@Override
	public void showAlert(final Activity activity, final String title, final String msg)
	{
		logError(msg);
		showErrorAndWait(activity, title, msg);
	}

	/**
	 * Uses the alertUi_error string as the title.
	 */
	@Override
	public void showError(Activity activity, final int resId, final Throwable tr)
	{
		showExceptionDialog(activity, R.string.alertUi_error, resId, tr);
	}

	/**
	 * Logs message here and, through showAlert, the full composed text again; otherwise the text
	 * is message, a blank line, then the cause list from buildErrorMessage.
	 */
	@Override
	public void showErrorDetails(Activity activity, final String title,
			final String message, final Throwable tr)
	{
		logError(message);
		String s;
		// A NullPointerException shows only its class name, without the message or the cause chain.
		if (tr instanceof NullPointerException)
		{
			s = "NullPointerException";
		} else
		{
			s = message + "\n\n"
					+ buildErrorMessage(tr, activity, message);
		}
		showAlert(activity, title, s);
	}

	/**
	 * getText keeps any styling in the resource texts, and the warning icon and sound are used.
	 */
	@Override
	public void showMessageById(final Activity activity, final int titleId, final int messageId)
	{
		showMessageAndWait(activity, activity.getText(titleId),
				activity.getText(messageId), R.drawable.ic_warning_black_24dp, true,
				null, null);
	}

	/**
	 * Logs the resolved message, builds the text the way showErrorDetails does but from resource
	 * ids, and shows it without a second log entry.
	 */
	public void showExceptionDialog(Activity activity, int titleResId,
			final int resId, final Throwable tr)
	{
		logError(activity.getString(resId));
		String s;
		if (tr instanceof NullPointerException)
		{
			s = "NullPointerException";
		} else
		{
			s = activity.getText(resId) + "\n\n"
					+ buildErrorMessage(tr, activity, activity.getString(resId));
		}
		showErrorAndWait(activity, activity.getText(titleResId), s);
	}

	/**
	 * Links a dialog to a polling thread: done starts false and becomes true after the OK click or
	 * a cancel, once any wrapped caller listener has run.
	 */
	private class DialogWaiter
		implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
	{
		private volatile boolean done = false;
		private DialogInterface.OnCancelListener cancelListener = null;
		private DialogInterface.OnClickListener clickListener = null;

		public DialogWaiter(){}

		private synchronized boolean isDone()
		{
			return done;
		}

		private synchronized void markDone()
		{
			done = true;
		}

		public DialogWaiter(DialogInterface.OnCancelListener cancelListener, DialogInterface.OnClickListener clickListener)
		{
			this.cancelListener = cancelListener;
			this.clickListener = clickListener;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			if (cancelListener != null)
			{
				cancelListener.onCancel(dialog);
			}
			markDone();
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (clickListener != null)
			{
				clickListener.onClick(dialog, which);
			}
			markDone();
		}
	}

	/**
	 * On Enter release it finds which of the three buttons has focus, dismisses the dialog and
	 * reports that button; with none focused it reports positive. Unlike cancel, dismiss does not
	 * fire the cancel listener, so one key press gives one answer. An Enter press is consumed so
	 * only the release acts.
	 */
	private class DialogKeyListener
		implements DialogInterface.OnKeyListener
	{
		androidx.appcompat.app.AlertDialog dialog;
		DialogInterface.OnClickListener clickListener;

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					Button yesButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					Button noButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					Button cancelButton = this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
					int result = -99;

					if ((yesButton != null) && (yesButton.hasFocus()))
					{
						result = DialogInterface.BUTTON_POSITIVE;
					}

					if ((noButton != null) && (noButton.hasFocus()))
					{
						result = DialogInterface.BUTTON_NEGATIVE;
					}

					if ((cancelButton != null) && (cancelButton.hasFocus()))
					{
						result = DialogInterface.BUTTON_NEUTRAL;
					}

					dialog.dismiss();
					// -99 matches no button, so it falls to the default positive case.
					switch (result)
					{
					case DialogInterface.BUTTON_NEGATIVE:
						clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						clickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						break;
					default:
						clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						break;
					}

					return true;
				}
			}
			else if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{

					return true;
				}
			}
			return false;
		}

		public DialogKeyListener(androidx.appcompat.app.AlertDialog dialog, DialogInterface.OnClickListener clickListener)
		{
			this.dialog = dialog;
			this.clickListener = clickListener;
		}
		}

	/**
	 * Makes the positive button focusable, even in touch mode, and focuses it once shown, so Enter
	 * answers yes unless focus moves.
	 */
	private class FocusOnShowListener
		implements DialogInterface.OnShowListener
	{
		androidx.appcompat.app.AlertDialog dialog;

		@Override
		public void onShow(DialogInterface dialogInterface)
		{
			Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			button.setFocusable(true);
			button.setFocusableInTouchMode(true);
			button.requestFocus();
		}

		public FocusOnShowListener(androidx.appcompat.app.AlertDialog dialog)
		{
			this.dialog = dialog;
		}
		}
}
