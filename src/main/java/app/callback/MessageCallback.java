/*
 * Callback contract through which a single text message is delivered to a listener.
 */
package app.callback;

public interface MessageCallback {
    void onMessage(String message);
}
