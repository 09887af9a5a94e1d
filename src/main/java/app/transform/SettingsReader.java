/*
 * Two typed lookups by section and key. BaseApplication.getPrefs implements it over the default
 * shared preferences.
 */
package app.transform;

/**
 * Reads the settings seen as "Section/Key", each with the given default.
 */
public interface SettingsReader {

    boolean getBoolean(String section, String key, boolean defaultValue);

    String getString(String section, String key, String defaultValue);

}
