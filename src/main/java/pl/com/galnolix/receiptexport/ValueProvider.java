/*
 * Supplies one string on demand, which the info screen shows as its provider text.
 */
package pl.com.galnolix.receiptexport;

interface ValueProvider {
    String get();
}
