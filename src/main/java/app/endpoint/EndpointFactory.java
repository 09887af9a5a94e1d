/*
 * Creates endpoints by parsing a host identifier string into a ParsedEndpoint.
 */
package app.endpoint;

public class EndpointFactory {

    public static ConnectionEndpoint create(String hostId) {
        return new ParsedEndpoint(hostId);
    }

}
