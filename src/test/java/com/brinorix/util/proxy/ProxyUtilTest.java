package com.brinorix.util.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Tests of {@link ProxyUtil}.
 *
 */
public class ProxyUtilTest {

    /**
     * Test nominal HTTP proxy.
     */
    @Test
    public void testHttpNominal() {
        Proxy locProxy = ProxyUtil.fromString("HTTP;192.168.16.131:3128");

        Assert.assertNotNull("Returned proxy should be not null", locProxy);
        Assert.assertEquals("Returned proxy should be of type HTTP", Proxy.Type.HTTP, locProxy.type());
        // InetSocketAddress equality compares the resolved address and the port, so the literal IP
        // gives an equal address.
        Assert.assertEquals("Returned proxy should have address 192.168.16.131:3128", new InetSocketAddress("192.168.16.131", 3128), locProxy.address());
    }

    /**
     * Test HTTP proxy address which refer to a bad host (so cannot resolve hostname).
     */
    @Test
    public void testHttpWeirdHost() {
        // This host cannot be resolved. fromString must still return a proxy, and equality then
        // compares host names.
        Proxy locProxy = ProxyUtil.fromString("HTTP;...............:3128");

        Assert.assertNotNull("Returned proxy should be not null", locProxy);
        Assert.assertEquals("Returned proxy should be of type HTTP", Proxy.Type.HTTP, locProxy.type());
        Assert.assertEquals("Returned proxy should have address ...............", new InetSocketAddress("...............", 3128), locProxy.address());
    }

    /**
     * Test creation of a proxy from a non-compatible string argument
     */
    @Test
    public void testInvalidSyntax() {
        try {
            // There is no type prefix, so the pattern rejects the text.
            ProxyUtil.fromString("gabuzomeu");
            Assert.fail("Should throw an exception if text is invalid");
        } catch (IllegalArgumentException e) {
            // Ok, an exception is always thrown
        }
    }

    /**
     * Test that creates a proxy from an HTTP proxy, and that the reverse operation
     * gives back the original text.
     */
    @Test
    public void testHttpNominalReverse() {
        // A literal IP resolves to an address, so toString writes the IP form rather than the host
        // name.
        Assert.assertEquals("Returned text should be in format <type>;<host>:<port>",
                            "HTTP;192.168.16.131:3128",
                            ProxyUtil.toString(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("192.168.16.131", 3128))));
    }
}
