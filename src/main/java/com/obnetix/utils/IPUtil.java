package com.obnetix.utils;

import java.net.InetAddress;
import java.util.regex.Pattern;

public final class IPUtil {
    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");
    private static final Pattern IPV6_CHARS = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    private IPUtil() {}

    /**
     * True for dotted-quad IPv4 text such as "192.0.2.1".
     */
    public static boolean isIP(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /**
     * True for IPv6 text such as "2001:db8::1" or "::ffff:192.0.2.1". Text with a colon is parsed
     * as a literal, so no name is ever resolved.
     */
    public static boolean isIPv6Address(String ip) {
        if (ip == null || !IPV6_CHARS.matcher(ip).matches()) {
            return false;
        }
        try {
            InetAddress.getByName(ip);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True for IPv4 addresses in the private ranges 10.0.0.0/8, 172.16.0.0/12 and 192.168.0.0/16.
     */
    public static boolean internalIp(String ip) {
        String[] octets = ip.split("\\.");
        int first = Integer.parseInt(octets[0]);
        int second = Integer.parseInt(octets[1]);
        return first == 10 || (first == 172 && second >= 16 && second <= 31) || (first == 192 && second == 168);
    }
}
