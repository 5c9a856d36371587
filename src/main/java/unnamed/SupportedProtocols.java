package unnamed;

/** The secure protocols (SecurityInfo.getProtocolName, upper case) that count as end to end secure. */
public final class SupportedProtocols {
    public static String[] getProtocols() {
        return new String[] {"TLS", "SSL"};
    }
}
