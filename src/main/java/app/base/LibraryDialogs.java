package app.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import app.callback.MessageCallback;
import app.res.AppIcons;
import app.res.AppStrings;
import lib.android.common.util.io.FileUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Obsluga wyswietlania w oknach tresci komunikatow.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class LibraryDialogs implements DialogHandler, MessageCallback
{

  /* ========================================================== */

  private ArrayList<MessageCallback> listeners = new ArrayList<MessageCallback>();

  /* ========================================================== */

  public LibraryDialogs()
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

  /**
   * Metoda obslugi okienka bledu.
   * @param ac aktywnosc
   * @param titleId identyfikator tytulu
   * @param messageId identyfikator komunikatu
   * @param e blad wyjatku
   */
  public void showErrorById(final Activity ac, final int titleId, final int messageId, final Throwable e)
  {
    // The resolved message is logged before any dialog is built.
    logError(ac.getString(messageId));
    // For a NullPointerException the body is only that class name, with the message and cause
    // chain dropped; otherwise it is the message, a blank line, then the chain.
    showBlockingDialog(ac, ac.getText(titleId), (e instanceof NullPointerException) ? "NullPointerException" : ac.getText(messageId) + "\n\n" + buildErrorChain(e, ac, ac.getString(messageId)));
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
    // Builds one "<causeLabel> N: \"text\"" entry per exception in the cause chain, each followed
    // by a blank line. Example: message "Save failed", e.getMessage() "Save failed", cause "Disk
    // full" gives just "<label> 1: \"Disk full\"".
    StringBuilder st = new StringBuilder();
    int k = 1;
    do
    {
      // The first exception is skipped when its text repeats the headline. k grows only when an
      // entry is written, so numbering still starts at 1. message must be non-null here, since
      // equals is called on it.
      if (k == 1 && message.equals(e.getMessage()))
        ;
      else
        st.append(String.format("%s %d: \"%s\"\n\n", ac.getString(AppStrings.causeLabel), k++, e.getMessage()));
      // The walk stops at a missing cause, at a cause pointing to itself, or once ten entries are
      // written. The limit also bounds chains that loop through several exceptions.
      if (e.getCause() != e && e.getCause() != null && k <= 10)
        e = e.getCause();
      else
        break;
    }
    while (true);
    // "(...)" marks that ten entries were written, even if the chain ended exactly there.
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
   * Metoda wpisania bledu do logu.
   * @param s wiadomosc bledu
   */
  private void logError(String s)
  {
    BaseApplication.getLogger().log(Level.SEVERE, "Error window: " + s);
  }

  /**
   * Metoda wyswietlania okienka alertu.
   * @param ac aktywnosc
   * @param title tytul
   * @param message wiadomosc
   */
  private void showBlockingDialog(final Activity ac, final CharSequence title, final CharSequence message)
  {
    // Title, text and icon are set the same way for both threads; only the buttons and listeners
    // differ below.
    final MaterialAlertDialogBuilder xb = new MaterialAlertDialogBuilder(ac);
    xb.setTitle(title);
    xb.setMessage(message);
    xb.setIcon(AppIcons.iconDialog);
    xb.setCancelable(true);

    // On the main thread the dialog is only shown and the method returns at once. Waiting here
    // would hold the thread that has to deliver the click.
    if (Looper.getMainLooper().getThread() == Thread.currentThread())
    {
      // With no listener, OK just closes the dialog; there is no wait to release.
      xb.setPositiveButton(AppStrings.okText, null);
      Dialog d = xb.create();
      d.show();
      // Extra window flags are set after show(), only for the next family on SDK 19 or later.
      // getWindow() may be null, hence the check.
      if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
      {
        if (d.getWindow() != null)
          d.getWindow().getDecorView().setSystemUiVisibility(5894);
      }
    }
    else
    {
      // From a worker thread the dialog is built on the UI thread, and this thread polls until OK
      // or cancel marks the listener done.
      final WaitingListener wl = new WaitingListener();
      ac.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          xb.setPositiveButton(AppStrings.okText, wl);
          // Cancel must release the wait as well; otherwise a dismissed dialog would leave the
          // worker polling forever.
          xb.setOnCancelListener(wl);
          Dialog d = xb.create();

          d.show();
          if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
          {
            if (d.getWindow() != null)
              d.getWindow().getDecorView().setSystemUiVisibility(5894);
          }
        }
      });
      // Polls every 100 ms.
      while (!wl.isDone())
        FileUtils.sleep(100);

    }

    // The notification sound plays after the wait on a worker, or right after show() on the main
    // thread. A missing ringtone or a playback error is ignored.
    try
    {
      Uri ur = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      Ringtone rt = RingtoneManager.getRingtone(BaseApplication.getAppContext(), ur);
      rt.play();
    }
    catch (Exception r)
    {
    }
    // When called from a worker, listeners get the text only after the dialog has closed.
    onMessage(message.toString());
  }

  /**
   * Metoda wyswietlania okienka dialogowego.
   * @param ac aktywnosc
   * @param title tytul
   * @param message wiadomosc
   * @param icon ikona
   * @param playSound mowi o odegraniu dzwieku
   * @param cancelListener opcjonalny listener anulacji
   * @param clickListener opcjonalny listener przycisku
   */
  private void showDialog(final Activity ac, final CharSequence title, final CharSequence message, final int icon, final boolean playSound, final OnCancelListener cancelListener, final OnClickListener clickListener)
  {
    final MaterialAlertDialogBuilder xb = new MaterialAlertDialogBuilder(ac);
    xb.setTitle(title);
    xb.setMessage(message);
    // Icon 0 means no icon is set.
    if (icon != 0)
      xb.setIcon(icon);

    // Same thread split as showBlockingDialog. On the main thread the caller's listeners are wired
    // directly; on a worker they are wrapped so the wait ends only after they have run.
    if (Looper.getMainLooper().getThread() == Thread.currentThread())
    {
      xb.setCancelable(false);
      if (cancelListener != null)
        xb.setOnCancelListener(cancelListener);
      xb.setPositiveButton(AppStrings.okText, clickListener);

      // tworze okienko
      Dialog d = xb.create();
      // Here the sound starts before show().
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

      if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
      {
        if (d.getWindow() != null)
          d.getWindow().getDecorView().setSystemUiVisibility(5894);
      }
    }
    else
    {
      // The wrapper calls the caller's listeners first, then sets the done flag.
      final WaitingListener wl = new WaitingListener(cancelListener, clickListener);
      ac.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          xb.setCancelable(true);
          xb.setPositiveButton(AppStrings.okText, wl);
          xb.setOnCancelListener(wl);
          Dialog d = xb.create();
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
          if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
          {
            if (d.getWindow() != null)
              d.getWindow().getDecorView().setSystemUiVisibility(5894);
          }
        }
      });
      // Polls every 100 ms until the wrapper reports OK or cancel.
      while (!wl.isDone())
        FileUtils.sleep(100);
    }

    onMessage(message.toString());
  }

  /**
   * Monitor stanu oczekiwania.
   */
  private class WaitingListener implements OnClickListener, OnCancelListener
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
    public WaitingListener()
    {
    }

    /**
     * Konstruktor monitora z listenerami
     * (wystarczy null tam, gdzie nie ma).
     * @param cl listener anulacji
     * @param ol listener przycisku
     */
    public WaitingListener(OnCancelListener cl, OnClickListener ol)
    {
      // Either argument may be null; the callbacks check before delegating.
      this.cancelListener = cl;
      this.clickListener = ol;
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
      // The caller's listener runs before the flag is set, so the waiting worker resumes only
      // after it returns.
      if (cancelListener != null)
        cancelListener.onCancel(dialog);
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
      // Same order as onCancel: delegate first, then release the worker.
      if (clickListener != null)
        clickListener.onClick(dialog, which);
      markDone();
    }

  }

  /**
   * Watek wyswietlenia komunikatu wyboru.
   */
  private class ChoiceRunnable implements Runnable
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
    private final Activity ac;

    private final CharSequence title;
    private final CharSequence message;
    private final boolean cancelable;
    private final String positiveText;
    private final String negativeText;
    private final String neutralText;

    /**
     * Konstruktor obiektu.
     * @param ac aktywnosc
     * @param title tytul okna
     * @param message glowna wiadomosc
     * @param answer1 tekst pierwszej opcji
     * @param answer2 tekst drugiej opcji
     * @param answer3 tekst trzeciej (anulacyjnej) opcji
     * @param use_answer3 aktywacja trzeciej opcji
     */
    ChoiceRunnable(Activity ac, final CharSequence title, final CharSequence message, String answer1, String answer2, String answer3, boolean use_answer3)
    {
      this.ac = ac;
      this.title = title;
      this.message = message;
      // The same flag decides whether the neutral option exists at all.
      this.cancelable = use_answer3;
      this.positiveText = answer1;
      this.negativeText = answer2;
      this.neutralText = answer3;
    }

    /**
     * Metoda obslugi przyciskow.
     */
    private class AnswerClickListener implements DialogInterface.OnClickListener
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
      MaterialAlertDialogBuilder xb = new MaterialAlertDialogBuilder(ac);
      xb.setTitle(title);
      xb.setMessage(message);
      xb.setCancelable(cancelable);
      AnswerClickListener listener = new AnswerClickListener();
      xb.setPositiveButton(positiveText, listener);
      xb.setNegativeButton(negativeText, listener);
      if (cancelable)
        xb.setNeutralButton(neutralText, listener);
      // Dismissing without a button counts as CANCEL, so the waiting caller always gets an answer.
      xb.setOnCancelListener(new OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface d)
        {
          listener.onClick(d, Dialog.BUTTON_NEUTRAL);
        }
      });

      // tworze okienko
      Dialog d = xb.create();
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

      if (BaseApplication.getInstance().getEdition().isNextFamily() && BaseApplication.getInstance().isSdkAtLeast(Build.VERSION_CODES.KITKAT))
      {
        if (d.getWindow() != null)
          d.getWindow().getDecorView().setSystemUiVisibility(5894);
      }
    }

  }

  /* ========================================================== */

  @Override
  public void showMessage(Activity ac, final String title, final String message)
  {
    // Shows a message with the default icon and sound; a worker caller waits until the dialog
    // closes.
    showDialog(ac, title, message, AppIcons.iconDefault, true, null, null);
  }

  /**
   * Wypytaj o coz.
   * @param ac aktywnosc
   * @param title tytul okna
   * @param message wiadomosc zapytania
   * @param yes pierwsza opcja
   * @param no druga opcja
   * @param cancel trzecia opcja
   * @param cancelable aktywacja trzeciej opcji i mozliwosci anulowania okna
   * @return wynik zapytania; kontroluje samo uzyskanie null
   */
  @Override
  public Answer showChoice(Activity ac, String title, String message, String yes, String no, String cancel, boolean cancelable)
  {
    // Must be called off the main thread. There the loop below would block the UI thread that has
    // to deliver the click.
    ChoiceRunnable cr = new ChoiceRunnable(ac, title, message, yes, no, cancel, cancelable);
    ac.runOnUiThread(cr);

    // Polls every 100 ms.
    while (cr.getResult() == null) // w rezultacie czekanie po watku roboczym
      FileUtils.sleep(100);

    // Never null here, because the loop exits only once an answer is set.
    return cr.getResult();

  }

  /* ========================================================== */

  /**
   * Metoda obslugi okienka bledu.
   * @param ac aktywnosc
   * @param title tytul okienka
   * @param message tresc bledu
   */
  @Override
  public void showAlert(final Activity ac, final String title, final String message)
  {
    // The plain message is logged, then the caller blocks as in showBlockingDialog.
    logError(message);
    showBlockingDialog(ac, title, message);
  }

  /**
   * Metoda obslugi okienka bledu.
   * @param ac aktywnosc
   * @param messageId identyfikator komunikatu
   * @param e blad wyjatku
   */
  @Override
  public void showError(final Activity ac, final int messageId, final Throwable e)
  {
    // The title always comes from AppStrings.errorTitle.
    showErrorById(ac, AppStrings.errorTitle, messageId, e);
  }

  /**
   * Metoda obslugi okienka z lancuchem przyczyn bledu.
   * @param ac aktywnosc
   * @param title tytul okienka
   * @param message glowny komunikat
   * @param e blad wyjatku
   */
  @Override
  public void showErrorDetails(final Activity ac, final String title, final String message, final Throwable e)
  {
    logError(message);
    // This logs twice: here with the plain message, and again in showAlert with the full text.
    showAlert(ac, title, (e instanceof NullPointerException) ? "NullPointerException" : message + "\n\n" + buildErrorChain(e, ac, message));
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
    // getText keeps styled resource text.
    showDialog(ac, ac.getText(titleId), ac.getText(messageId), AppIcons.iconDefault, true, null, null);
  }

}
