/*
 * Callback contract that reports an operation's outcome, passing an untyped result on success or
 * on error.
 */
package app.callback;

public interface ResultCallback {

    void onSuccess(Object result);

    void onError(Object result);

}
