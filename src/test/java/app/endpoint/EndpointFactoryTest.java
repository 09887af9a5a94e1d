/*
 * Checks how EndpointFactory.create parses a host id of the form TYPE:address. The text before the
 * colon picks the ConnectionType by exact, case-sensitive name, and an unknown name gives Native.
 * For TCPIP and Bluetooth, semicolons in the address become colons and anything after a comma is
 * dropped. UNIX and USBSerial keep the address as it is.
 */
package app.endpoint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.endpoint.ConnectionEndpoint.ConnectionType;

public class EndpointFactoryTest {
    private static void assertEndpoint(ConnectionType type, String address, String hostId) {
        ConnectionEndpoint endpoint = EndpointFactory.create(hostId);
        // The host id is the assertion message, so a failure names the input.
        assertEquals(hostId, type, endpoint.getType());
        assertEquals(hostId, address, endpoint.getAddress());
    }

    @Test
    public void tcpipHostIdGivesHostAndPort() {
        assertEndpoint(ConnectionType.TCPIP, "printer.local:9100", "TCPIP:printer.local;9100,9600,8");
    }

    @Test
    public void eachTypeAndItsAddress() {
        for (ConnectionType type : ConnectionType.values())
            assertEquals(type, EndpointFactory.create(type.name() + ":x").getType());
        assertEndpoint(ConnectionType.Bluetooth, "00:11:22:AA:BB:CC", "Bluetooth:00;11;22;AA;BB;CC");
        assertEndpoint(ConnectionType.UNIX, "pl.ports.ext2", "UNIX:pl.ports.ext2");
        assertEndpoint(ConnectionType.USBSerial, "dev;1", "USBSerial:dev;1");
    }

    @Test
    public void unknownTypeGivesNativeAndMissingAddressGivesQuestionMark() {
        assertEndpoint(ConnectionType.Native, "ttyS1", "Serial:ttyS1");
        // "tcpip" does not match TCPIP, so it falls back to Native and the address is kept.
        assertEndpoint(ConnectionType.Native, "ttyS1", "tcpip:ttyS1");
        // Without a colon the address is "?", but the type is still read, stopping at a comma if
        // there is one; an empty id gives Native.
        assertEndpoint(ConnectionType.TCPIP, "?", "TCPIP");
        assertEndpoint(ConnectionType.Bluetooth, "?", "Bluetooth,9600");
        assertEndpoint(ConnectionType.Native, "?", "");
    }
}
