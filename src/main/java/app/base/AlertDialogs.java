package app.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import app.callback.MessageCallback;
import app.device.DeviceProfile;
import app.device.DeviceProfile.DeviceModel;
import app.res.AppIcons;
import app.res.AppStrings;
import app.res.TextStyleRes;
import lib.android.common.util.io.FileUtils;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Obsluga wyswietlania w oknach tresci komunikatow.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AlertDialogs implements DialogHandler, MessageCallback
{

  /* ========================================================== */

  private ArrayList<MessageCallback> listeners = new ArrayList<MessageCallback>();

  /* ========================================================== */

  public AlertDialogs()
  {
  }

  /* ========================================================== */

  /**
   * Metoda obslugi listy listenerow.
   * @param msg aktualny komunikat
   */
  @Override
  public void onMessage(String msg)
  {
    // Passes the dialog text to every registered listener, in list order.
    for (MessageCallback mc: listeners)
      mc.onMessage(msg);
  }

  /* ========================================================== */

  @Override
  public void showError(final Activity ac, final int messageId, final Throwable e)
  {
    // Title and message are resolved from resources first, then handled as showErrorDetails.
    showErrorDetails(ac, ac.getString(AppStrings.errorTitle), ac.getString(messageId), e);
  }

  /**
   * Metoda wyswietlania zaawansowanego okienka bledu (z lancuchem
   * przyczyn wyjatku).
   * @param ac aktywnosc
   * @param bigTitle glowny tytul okienka
   * @param message komunikat pomocniczy
   * @param e zlapany wyjatek
   */
  @Override
  public void showErrorDetails(final Activity ac, final String bigTitle, final String message, final Throwable e)
  {
    // Only the plain message is logged; showAlert here does not log.
    BaseApplication.getLogger().log(Level.SEVERE, "OKIENKO ERROR: " + message);

    // For a NullPointerException the body is only that class name; otherwise it is the message, a
    // blank line, then the cause chain.
    showAlert(ac, bigTitle, (e instanceof NullPointerException) ? "NullPointerException" : message + "\n\n" + buildErrorChain(e, ac, message));
  }

  /* ========================================================== */

  /**
   * Metoda budowy lancucha przyczyn (wyekstrahowana raczej dla
   * wewnetrznego postulowanego uzytku, gdy trzeba uporzadkowac
   * typowy lancuch wyjatkow.
   * @param e wylapany wyjatek
   * @param message tekst glownego komunikatu
   * @return czytelny komunikat lancucha przyczyn
   */
  private String buildErrorChain(Throwable e, Activity ac, String message)
  {
    // Builds one "<causeLabel> N: \"text\"" entry per exception, each followed by a blank line.
    // Example: message "X", chain "A" → "B" → "C" gives entries 1 "A", 2 "B", 3 "C", with the
    // final blank line trimmed.
    StringBuilder st = new StringBuilder();
    int k = 1;
    do
    {
      // String.valueOf turns null on either side into "null". A null headline with a null
      // exception message therefore still skips the first entry. k grows only when an entry is
      // written, so numbering starts at 1.
      if (k == 1 && String.valueOf(message).equals(String.valueOf(e.getMessage())))
        ;
      else
        st.append(String.format("%s %d: \"%s\"\n\n", ac.getString(AppStrings.causeLabel), k++, e.getMessage()));
      // The walk stops at a missing or self-referencing cause, or after ten entries, which also
      // bounds longer cause loops.
      if (e.getCause() != e && e.getCause() != null && k <= 10)
        e = e.getCause();
      else
        break;
    }
    while (true);
    // "(...)" appears once ten entries are written, even if the chain ended exactly there.
    if (k > 10)
      st.append("(...)");
    // Trailing newlines and dashes are trimmed so the text ends on the last entry.
    if (st.length() != 0)
      while (st.charAt(st.length() - 1) == '\n' || st.charAt(st.length() - 1) == '-')
        st.deleteCharAt(st.length() - 1);
    return st.toString();
  }

  /* ========================================================== */

  /**
   * Metoda wyswietlania okienka dialogowego.
   * @param act aktywnosc
   * @param title tytul
   * @param message wiadomosc
   * @param icon ikona
   * @param playSound mowi o odegraniu dzwieku
   * @param cancelListener opcjonalny listener anulacji
   * @param clickListener opcjonalny listener przycisku
   */
  private void showAlertDialog(final Activity act, final String title, final String message, final int icon, final boolean playSound, final OnCancelListener cancelListener, final OnClickListener clickListener)
  {
    // On the main thread the dialog is only shown and the method returns; waiting there would hold
    // the thread that handles the click.
    if (Looper.getMainLooper().getThread() == Thread.currentThread())
    {
      AlertDialog.Builder b = new AlertDialog.Builder(act);

      b.setIcon(icon);
      b.setTitle(title);
      b.setMessage(message);
      // Not cancelable here, so back and outside taps do not close it; only OK does.
      b.setCancelable(false);
      if (cancelListener != null)
        b.setOnCancelListener(cancelListener);
      b.setPositiveButton(AppStrings.okText, clickListener);

      // tworze okienko
      Dialog d = b.create();
      // The divider lookup needs the shown dialog's views.
      d.show();

      DeviceProfile profile = BaseApplication.getInstance().getEdition();
      // Divider recoloring is skipped for the next family and for the listed device models.
      if (!profile.isNextFamily() && !profile.getDeviceModel().isAnyOf(DeviceModel.NexGo, DeviceModel.K2Pay, DeviceModel.SunmiPortrait, DeviceModel.Pax))
      {
        // Programmatically change the divider color
        int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        // The null check covers themes where no such divider view is found.
        View divider = d.findViewById(dividerId);
        if (divider != null)
          divider.setBackgroundColor( d.getContext().getResources().getColor(TextStyleRes.fontTextStyle));
      }

      // On this path the sound starts after show().
      if (playSound)
      {
        try
        {
          Uri ur = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
          Ringtone rt = RingtoneManager.getRingtone(BaseApplication.getAppContext(), ur);
          rt.play();
        }
        catch (Exception r)
        {
        }
      }

      // Unlike the other dialog class, getWindow() is used here without a null check.
      if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
        d.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
    else
    {
      final WaitingAlertListener wl;
      // Waits for OK or cancel before the worker continues.
      wl = new WaitingAlertListener(cancelListener, clickListener);
      act.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          AlertDialog.Builder b = new AlertDialog.Builder(act);

          b.setIcon(icon);
          b.setTitle(title);
          b.setMessage(message);
          // Cancelable on a worker; a cancel ends the wait through wl, just as OK does.
          b.setCancelable(true);
          b.setPositiveButton(AppStrings.okText, wl);
          b.setOnCancelListener(wl);

          // tworze okienko
          Dialog d = b.create();

          // On this path the sound starts before show().
          if (playSound)
          {
            try
            {
              Uri ur = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
              Ringtone rt = RingtoneManager.getRingtone(BaseApplication.getAppContext(), ur);
              rt.play();
            }
            catch (Exception r)
            {
            }
          }
          d.show();

          DeviceProfile profile = BaseApplication.getInstance().getEdition();
          if (!profile.isNextFamily() && !profile.getDeviceModel().isAnyOf(DeviceModel.NexGo, DeviceModel.K2Pay, DeviceModel.SunmiPortrait, DeviceModel.Pax))
          {
            // Programmatically change the divider color
            int dividerId = d.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = d.findViewById(dividerId);
            if (divider != null)
              divider.setBackgroundColor( d.getContext().getResources().getColor(TextStyleRes.fontTextStyle));
          }

          if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
            d.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
      });
      // Polls every 100 ms until OK or cancel marks wl done.
      while (!wl.isDone())
        FileUtils.sleep(100);
    }

    // When called from a worker, listeners get the text only after the dialog has closed.
    onMessage(message);
  }

  /**
   * Metoda wyswietlania okienka alertu.
   * @param act aktywnosc
   * @param title tytul
   * @param message wiadomosc
   */
  @Override
  public void showAlert(final Activity act, final String title, final String message)
  {

    // Same thread split as showAlertDialog, but with the alert icon and cancelable on both paths.
    if (Looper.getMainLooper().getThread() == Thread.currentThread())
    {
      AlertDialog.Builder b = new AlertDialog.Builder(act);

      b.setIcon(AppIcons.iconAlert);
      b.setTitle(title);
      b.setMessage(message);
      b.setCancelable(true);
      // With no listener, OK just closes the dialog; there is no wait to release.
      b.setPositiveButton(AppStrings.okText, null);

      // tworze okienko
      Dialog d = b.create();
      d.show();

      if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
        d.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
    else
    {
      final WaitingAlertListener wl;
      wl = new WaitingAlertListener();
      act.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          AlertDialog.Builder b = new AlertDialog.Builder(act);

          b.setIcon(AppIcons.iconAlert);
          b.setTitle(title);
          b.setMessage(message);
          b.setCancelable(true);
          // Both OK and cancel go to wl, so either one releases the worker.
          b.setPositiveButton(AppStrings.okText, wl);
          b.setOnCancelListener(wl);

          // tworze okienko
          Dialog d = b.create();
          d.show();

          if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
            d.getWindow().getDecorView().setSystemUiVisibility(5894);
        }
      });
      // Polls every 100 ms.
      while (!wl.isDone())
        FileUtils.sleep(100);
    }

    // The sound plays after the wait on a worker, or right after show() on the main thread.
    // Failures are ignored.
    try
    {
      Uri ur = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      Ringtone rt = RingtoneManager.getRingtone(BaseApplication.getAppContext(), ur);
      rt.play();
    }
    catch (Exception r)
    {
    }
    onMessage(message);
  }

  /**
   * Monitor stanu oczekiwania.
   */
  private class WaitingAlertListener implements OnClickListener, OnCancelListener
  {

    /**
     * Flaga zakonczenia sluchania (prosta semafora binarna).
     */
    private volatile boolean done = false;

    /**
     * Opcjonalny listener anulacji.
     */
    private OnCancelListener cancelListener = null;

    /**
     * Opcjonalny listener przycisku.
     */
    private OnClickListener clickListener = null;

    /**
     * Konstruktor monitora bez listenerow.
     */
    public WaitingAlertListener()
    {
    }

    /**
     * Konstruktor monitora przyjmujacy listenery; przekazane
     * listenery nie sa zapamietywane.
     * @param cl listener anulacji
     * @param ol listener przycisku
     */
    public WaitingAlertListener(OnCancelListener cl, OnClickListener ol)
    {
    }

    /**
     * Metoda pozwalajaca sprawdzic, czy dialog zakonczyl swoje dzialanie
     * (wybrano jeden z przyciskow).
     * @return flaga zakonczenia dialogu
     */
    private synchronized boolean isDone()
    {
      // Read by the polling worker and written on the UI thread, hence volatile plus synchronized.
      return done;
    }

    /**
     * Metoda ustawiajaca jako zakonczony dzialanie dialogu.
     */
    private synchronized void markDone()
    {
      // Never reset, so each instance serves exactly one dialog.
      done = true;
    }

    /**
     * Listener anulacji dialogu - wywoluje listener z parametrem,
     * a nastepnie otwiera semafore.
     * @param dialog wlasciwy dialog
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
      if (cancelListener != null)
        cancelListener.onCancel(dialog);
      // Set after any delegated callback, so the worker resumes only after it returns.
      markDone();
    }

    /**
     * Listener wybory przycisku dialogu - wywoluje listener
     * z parametrem (jesli istnieje), a nastepnie otwiera semafore.
     * @param dialog wlasciwy dialog
     * @param which przycisk
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      if (clickListener != null)
        clickListener.onClick(dialog, which);
      // Same order as onCancel: delegate first, then release the worker.
      markDone();
    }

  }

  /**
   * Watek wyswietlenia komunikatu wyboru.
   */
  private class AlertChoiceRunnable implements Runnable
  {

    /**
     * null means no answer yet; showChoice keeps polling until one is set.
     */
    private volatile Answer result = null;
    private synchronized Answer getResult() {return result;}
    private synchronized void setResult(Answer result) {this.result = result;}

    /**
     * Aktywnosc.
     */
    private final Activity activity;

    private final String title;
    private final String message;
    private final boolean cancelable;
    private final String positiveText;
    private final String negativeText;
    private final String neutralText;

    /**
     * Konstruktor obiektu.
     * @param activity aktywnosc
     * @param title tytul okna
     * @param message glowna wiadomosc
     * @param answer1 tekst pierwszej opcji
     * @param answer2 tekst drugiej opcji
     * @param answer3 tekst trzeciej (anulacyjnej) opcji
     * @param use_answer3 aktywacja trzeciej opcji
     */
    public AlertChoiceRunnable(Activity activity, String title, String message, String answer1, String answer2, String answer3, boolean use_answer3)
    {
      this.activity = activity;
      this.title = title;
      this.message = message;
      // The same flag makes the dialog cancelable and adds the neutral button.
      this.cancelable = use_answer3;
      this.positiveText = answer1;
      this.negativeText = answer2;
      this.neutralText = answer3;
    }

    /**
     * Metoda obslugi przyciskow.
     */
    private class ChoiceClickListener implements DialogInterface.OnClickListener
    {

      /**
       * Metoda rozpoznawania wyboru i przekazywania go do obiektu.
       * @param dialog dialog
       * @param button przycisk
       */
      @Override
      public void onClick(DialogInterface dialog, int button)
      {
        // Any other button code leaves the result unset, and the caller keeps waiting.
        switch (button)
        {
          case Dialog.BUTTON_NEUTRAL: // takze przy anulowaniu okna
            setResult(Answer.CANCEL);
            break;
          case Dialog.BUTTON_NEGATIVE:
            setResult(Answer.NO);
            break;
          case Dialog.BUTTON_POSITIVE:
            setResult(Answer.YES);
            break;
        }
      }
    }

    /**
     * Metoda watku.
     */
    @Override
    public void run()
    {
      // Runs on the UI thread; it only shows the dialog and never waits.
      AlertDialog.Builder b = new AlertDialog.Builder(activity);

      b.setIcon(AppIcons.iconChoice);
      b.setTitle(title);
      b.setMessage(message);
      b.setCancelable(cancelable);
      ChoiceClickListener listener = new ChoiceClickListener();
      b.setPositiveButton(positiveText, listener);
      b.setNegativeButton(negativeText, listener);
      if (cancelable)
          b.setNeutralButton(neutralText, listener);
      // Back or an outside tap counts as CANCEL, so the waiting caller always gets an answer.
      b.setOnCancelListener(new OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface d)
        {
          listener.onClick(d, Dialog.BUTTON_NEUTRAL);
        }
      });

      // tworze okienko
      Dialog d = b.create();
      // The sound plays before show(); failures are ignored.
      try
      {
        Uri ur = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(BaseApplication.getAppContext(), ur);
        rt.play();
      }
      catch (Exception r)
      {
      }
      d.show();

      // Unlike the other dialogs here, the flags are set on any device with KitKat or later,
      // whatever the edition.
      if (BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
        d.getWindow().getDecorView().setSystemUiVisibility(5894);
    }
  }

  /* ========================================================== */

  /**
   * Metoda uniwersalnego wyswietlania okienka informacyjnego.
   * @param ac aktywnosc
   * @param titleId identyfikator tytulu
   * @param messageId identyfikator komunikatu
   */
  @Override
  public void showMessageById(Activity ac, final int titleId, int messageId)
  {
    // getString drops resource styling before the text reaches showMessage.
    showMessage(ac, ac.getString(titleId), ac.getString(messageId));
  }

  /**
   * Metoda uniwersalnego wyswietlania okienka informacyjnego.
   * @param ac aktywnosc
   * @param title tytul
   * @param message komunikat
   */
  @Override
  public void showMessage(final Activity ac, final String title, final String message)
  {
    // Info icon with sound; a worker caller waits until the dialog closes.
    showAlertDialog(ac, title, message, AppIcons.iconInfo, true, null, null);
  }

  /**
   * Metoda uniwersalnego zadawania alternatywnego pytania.
   * @param ac aktywnosc
   * @param title tytul okna
   * @param message komunikat
   * @param yes tekst pierwszej opcji
   * @param no tekst drugiej opcji
   * @param cancel tekst trzeciej (anulacyjnej) opcji
   * @param cancelable aktywacja trzeciej opcji
   * @return wynik zapytania; kontroluje samo uzyskanie null
   */
  @Override
  public Answer showChoice(Activity ac, String title, String message, String yes, String no, String cancel, boolean cancelable)
  {
    // Must be called off the main thread. There the loop below would block the UI thread that has
    // to deliver the click.
    AlertChoiceRunnable acr = new AlertChoiceRunnable(ac, title, message, yes, no, cancel, cancelable);
    ac.runOnUiThread(acr);

    // Polls every 100 ms.
    while (acr.getResult() == null) // w rezultacie czekanie po watku roboczym
      FileUtils.sleep(100);

    // Never null here, because the loop exits only once an answer is set.
    return acr.getResult();
  }

}
