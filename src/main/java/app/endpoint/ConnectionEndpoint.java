/*
 * Describes a connection target as a type tag plus an address string.
 */
package app.endpoint;

public interface ConnectionEndpoint {

    enum ConnectionType {
        Native, FTDIHost, FTDIAccessory, EXAR_XR21V14xx, TCPIP, Bluetooth, CommonUSB, USBSerial, UNIX, UNIX_NB
    }

    ConnectionType getType();

    String getAddress();

}
