/*
 * Converts between int transport codes and the names UDP, TCP and TLS. Unknown codes become
 * "Unknown".
 */
package com.jalvatra.settings;

public final class TransportType {

    public static String transportName(final int value) {
        String name;
        switch (value) {
            case 0:
                name = "UDP";
                break;
            case 1:
                name ="TCP";
                break;
            case 2:
                name ="TLS";
                break;
            default:
                name = "Unknown";
                break;
        }
        return name;
    }

    /**
     * The comparison is case-sensitive and null-safe: "tls", null or any other string all yield
     * "0".
     */
    public static String transportCode(String transport) {
        if ("TLS".equals(transport)) {
            return "2";
        } else if ("TCP".equals(transport)) {
            return "01";
        }
        return "0";
    }
}
