package app.base;

import android.app.Activity;

/**
 * Interfejs wyswietlania okienek komunikatow.
 */
public interface DialogHandler
{


  /* ========================================================== */

  public enum Answer {NO, YES, CANCEL}

  /* ========================================================== */

  /**
   * Metoda wyswietlania okienka informacyjnego.
   * @param ac aktywnosc
   * @param title tytul okna
   * @param message wiadomosc
   */
  void showMessage(final Activity ac, final String title, final String message);

  /**
   * Metoda wyswietlania okienka pytajacego o to, co dalej robic.
   * Metoda czeka na odpowiedz, wiec powinna byc wywolana z watku roboczego.
   * @param ac aktywnosc
   * @param title tytul okna
   * @param message wiadomosc
   * @param yes tekst opcji akceptacji
   * @param no tekst opcji negatywnej
   * @param cancel tekst opcji anulacji
   * @param cancelable aktywacja opcji anulacji (trzeci przycisk i mozliwosc anulowania okna)
   * @return wybrana opcja
   */
  Answer showChoice(final Activity ac, final String title, final String message, final String yes, final String no, final String cancel, final boolean cancelable);

  /**
   * Metoda wyswietlania alertu.
   * Wywolana z watku roboczego czeka na zamkniecie okna.
   * @param ac aktywnosc
   * @param title tytul okna
   * @param message tekst bledu
   */
  void showAlert(final Activity ac, final String title, final String message);

  /**
   * Metoda wyswietlania okienka bledu.
   * @param ac aktywnosc
   * @param messageId komunikat bledu
   * @param e zlapany wyjatek
   */
  void showError(final Activity ac, final int messageId, final Throwable e);

  /**
   * Metoda wyswietlania okienka bledu z lancuchem przyczyn wyjatku.
   * @param ac aktywnosc
   * @param title tytul okna
   * @param message komunikat bledu
   * @param e zlapany wyjatek
   */
  void showErrorDetails(final Activity ac, final String title, final String message, final Throwable e);

  /**
   * Metoda wyswietlania okienka informacyjnego.
   * @param ac aktywnosc
   * @param titleId tytul okna
   * @param messageId komunikat informacyjny
   */
  void showMessageById(final Activity ac, final int titleId, final int messageId);


}
