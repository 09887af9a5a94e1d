/*
 * Maps the key "TPK", ignoring case, to the single stored ValueProvider; any other id yields null.
 */
package pl.com.galnolix.receiptexport;

public class ProviderRegistry {

    static String providerKey = "TPK";

    private static ValueProvider provider;

    static ValueProvider findProvider(String id) {
        if(id.equalsIgnoreCase(providerKey)) {
            return provider;
        }
        return null;
    }
}
