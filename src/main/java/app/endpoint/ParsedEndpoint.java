/*
 * Parses a host identifier of the form TYPE:address, optionally followed by comma-separated parts,
 * into a type and an address. format writes it back the same way, with any ':' in the address
 * written as ';'.
 */
package app.endpoint;

import lib.android.common.util.io.FileUtils;

class ParsedEndpoint implements ConnectionEndpoint {

    private final ConnectionType type;
    private final String address;

    ParsedEndpoint(String hostId) {
        // When parsing fails these defaults remain: an unknown type name keeps Native, and a text
        // with no ':' keeps the address "?".
        ConnectionType connectionType = ConnectionType.Native;
        String parsedAddress = "?";

        String[] hostDetails = FileUtils.split(hostId, ",");
        if (hostDetails.length > 0) {
            // Only the text before the first comma is parsed, and only the part between the first
            // and second ':' becomes the address.
            String[] typeAndAddress = hostDetails[0].split(":");

            try {
                // Any failure of valueOf, such as a name matching no constant, is swallowed, so
                // the default type stays.
                connectionType = ConnectionType.valueOf(typeAndAddress[0]);
            } catch (Throwable ignore) {
            }

            if (typeAndAddress.length >= 2) {
                // For TCPIP and Bluetooth, ';' in the address stands for ':', because ':' already
                // separates the type; for example "TCPIP:host;9100" gives the address "host:9100".
                if (connectionType != ConnectionType.TCPIP && connectionType != ConnectionType.Bluetooth)
                    parsedAddress = typeAndAddress[1];
                else
                    parsedAddress = typeAndAddress[1].replaceAll(";", ":");
            }
        }

        this.type = connectionType;
        this.address = parsedAddress;
    }

    @Override
    public ConnectionType getType() {
        return this.type;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    public String format() {
        return type + ":" + address.replace(':', ';');
    }

    @Override
    public String toString() {
        return format();
    }
}
