/*
 * Declares an empty public class with no fields or methods.
 */
package pl.com.galnolix.android.kdsclient.ui.main;

public class Placeholder {
}
