package com.brinorix.util.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for {@link Proxy} object
 *
 */
public class ProxyUtil {

    /**
     * Regular expression to validate the string-proxy syntax <b>{type};{host}:{port}</b>
     */
    private static final Pattern REGEX_PROXY = Pattern.compile("^(" + Proxy.Type.HTTP.name() + "|" + Proxy.Type.SOCKS.name() + ");(.+):(\\d+)$");

    /**
     * Private constructor: utility class do not need to be instantiated
     */
    private ProxyUtil() {
        // Nothing
    }

    /**
     * Create a {@link Proxy} from a text formated as <b>{type};{host}:{port}</b>
     * Where:
     * <ul>
     * <li>Type should be one of {@link Proxy.Type} (HTTP or SOCKS)</li>
     * <li>host should be an address, either IPv4 or IPv6</li>
     * <li>port should be a number beetwen 0 and 65535</li>
     * </ul>
     * @param argProxyAsString A text formated with the above semantic
     * @return A {@link Proxy} object build from the text in parameter.
     * @throws IllegalArgumentException Exception thrown when parameter text does not match semantic <b><type>;<host>:<port></b>
     */
    public static Proxy fromString(String argProxyAsString) throws IllegalArgumentException {
        // The host group is greedy and runs up to the last colon. For example, "HTTP;::1:8080"
        // gives host "::1" and port 8080. DIRECT is not accepted.
        Matcher locMatcher = REGEX_PROXY.matcher(argProxyAsString);

        // With both anchors, find succeeds only if the whole string matches.
        if (locMatcher.find() == false) {
            throw new IllegalArgumentException();
        }

        // This cannot fail, because group 1 can only be HTTP or SOCKS.
        Proxy.Type locProxyType = Proxy.Type.valueOf(locMatcher.group(1));
        // Too many digits make parseInt throw NumberFormatException, and a port above 65535 makes
        // InetSocketAddress throw. Both are IllegalArgumentException. A host that cannot be
        // resolved still yields a proxy, with an unresolved address.
        SocketAddress locProxyAddress = new InetSocketAddress(locMatcher.group(2), Integer.parseInt(locMatcher.group(3)));

        return new Proxy(locProxyType, locProxyAddress);
    }

    /**
     * Return a string that represents the {@link Proxy} in parameter.
     * Reverse operation of {@link #fromString(String)}
     * @param argProxy The {@link Proxy} to format to {@link String}
     * @return The proxy argument in <b>{type};{host}:{port}</b> format
     */
    public static String toString(Proxy argProxy) {
        StringBuilder locArgument = new StringBuilder(argProxy.type().name());

        locArgument.append(';');
        // The proxy must carry an InetSocketAddress.
        InetSocketAddress locAddress = (InetSocketAddress) argProxy.address();
        // An unresolved address has no IP, so its host name is used instead
        locArgument.append(locAddress.getAddress() != null ? locAddress.getAddress().getHostAddress() : locAddress.getHostString());
        // An IPv6 host written here still parses back, because fromString splits at the last
        // colon.
        locArgument.append(':');
        locArgument.append(locAddress.getPort());

        return locArgument.toString();
    }
}
