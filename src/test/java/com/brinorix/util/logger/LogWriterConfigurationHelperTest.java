package com.brinorix.util.logger;

import com.brinorix.util.logger.exceptions.LogException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test of {@link LogWriterConfigurationHelper} class.
 * 
 * 
 */
public class LogWriterConfigurationHelperTest {
    /**
     * Test method for {@link LogWriterConfigurationHelper#encodeConfiguration(Map)} when asked to encode <i>null</i>
     * map.
     */
    @Test
    public void checkNullMapEncoding() {
        // A null map encodes as the bare word, not as an empty map.
        Assert.assertEquals("null", LogWriterConfigurationHelper.encodeConfiguration(null));
    }

    /**
     * Test method for {@link LogWriterConfigurationHelper#encodeConfiguration(Map)} when asked to encode empty map.
     */
    @Test
    public void checkEmptyMapEncoding() {
        Assert.assertEquals("{}", LogWriterConfigurationHelper.encodeConfiguration(new HashMap<String, Object>()));
    }

    /**
     * Test method for {@link LogWriterConfigurationHelper#encodeConfiguration(Map)} when asked to encode simple map.
     */
    @Test
    public void checkSimpleMapEncoding() {
        final Map<String, Object> topMap = new HashMap<String, Object>();

        // Insert a null value, string, empty submap and filled submap
        topMap.put("a", null);
        topMap.put("b", "b value");

        final Map<String, Object> cMap = new HashMap<String, Object>();
        topMap.put("c", cMap);

        final Map<String, Object> dMap = new HashMap<String, Object>();
        // The embedded quote checks that it is doubled when encoded.
        dMap.put("a", "a '" + "value");
        topMap.put("d", dMap);

        // The a, b, c, d order comes from key sorting in the encoder, not from HashMap order.
        Assert.assertEquals("{'a':null,'b':'b value','c':{},'d':{'a':'a ''value'}}",
                LogWriterConfigurationHelper.encodeConfiguration(topMap));
    }

    /**
     * Test method for {@link LogWriterConfigurationHelper#decodeConfigurationMap(String)} when asked to decode simple
     * <i>"null"</i> map.
     * 
     * @throws LogException
     *             Never
     */
    @Test
    public void checkNullMapDecoding() throws LogException {
        // The bare word decodes to null, not to an empty map.
        Assert.assertNull(LogWriterConfigurationHelper.decodeConfigurationMap("null"));
    }

    /**
     * Test method for {@link LogWriterConfigurationHelper#decodeConfigurationMap(String)} when asked to decode
     * empty map.
     * 
     * @throws LogException
     *             Never
     */
    @Test
    public void checkEmptyMapDecoding() throws LogException {
        final Map<String, ?> map = LogWriterConfigurationHelper.decodeConfigurationMap("{}");

        Assert.assertTrue(map.isEmpty());
    }

    /**
     * Test method for {@link LogWriterConfigurationHelper#decodeConfigurationMap(String)} when asked to decode simple
     * map.
     * 
     * @throws LogException
     *             Never
     */
    @Test
    public void checkSimpleMapDecoding() throws LogException {
        final Map<String, ?> map = LogWriterConfigurationHelper
                .decodeConfigurationMap("{'a':null,'b':'b value','c':{},'d':{'a':'a ''value'}}");

        // Key order is not checked because the decoder fills a HashMap.
        com.brinorix.junit.Assert.assertUnorderedEquals(Arrays.asList("a", "b", "c", "d"), map.keySet());
        Assert.assertNull(map.get("a"));
        Assert.assertEquals("b value", map.get("b"));
        Map<?, ?> subMap = (Map<?, ?>) map.get("c");
        // An empty sub-map decodes to an empty map, not to null.
        Assert.assertTrue(subMap.isEmpty());

        subMap = (Map<?, ?>) map.get("d");
        com.brinorix.junit.Assert.assertUnorderedEquals(Arrays.asList("a"), subMap.keySet());
        // The doubled quote decodes back to a single one.
        Assert.assertEquals("a '" + "value", subMap.get("a"));
    }
}
