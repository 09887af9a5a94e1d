/*
 * Callback contract with two signals: a change happened, and a text message.
 */
package app.callback2;

public interface ChangeListener {
    void notifyChanged();

    void notifyMessage(String message);
}
