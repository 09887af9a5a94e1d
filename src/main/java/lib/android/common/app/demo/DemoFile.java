package lib.android.common.app.demo;

/**
 * A demo data file an application offers; the KDS client offers none.
 */
public class DemoFile {
}
