package app.base;

import android.content.DialogInterface;

/**
 * Listener przyciskow dialogu, ktory nic nie robi.
 */
class NoOpClickListener implements DialogInterface.OnClickListener
{
  /**
   * Body left empty: pressing a button with this listener runs no code of its own.
   */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {

  }

}
