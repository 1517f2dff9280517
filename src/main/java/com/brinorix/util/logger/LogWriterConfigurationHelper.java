package com.brinorix.util.logger;

import com.brinorix.util.logger.exceptions.LogException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helps managing common configurations for the log writers, using a map as input, and a proper message as output. It
 * uses recursion with the map and returns a pretty safe output with errors for inconsistencies.
 * 
 */
public class LogWriterConfigurationHelper {
    /**
     * Prevent class from instantiation since it is static utility methods only.
     */
    private LogWriterConfigurationHelper() {
    }

    /**
     * Transform a map in a simple string so that it can be passed as a command-line argument.
     * 
     * Map is composed only of String keys and values, but strings and all sub-maps can be nested.
     * 
     * @param configuration
     *            The map to encode.
     * @return The encoded string.
     */
    public static String encodeConfiguration(Map<String, ?> configuration) {
        // The literal "null" is what decodeConfigurationMap turns back into a null map.
        if (configuration == null) {
            return "null";
        }

        final StringBuilder builder = new StringBuilder();

        encodeConfigurationMap(builder, configuration);

        return builder.toString();
    }

    /**
     * Transform a map or string configuration in a output string so that it can be passed as a command-line argument.
     * 
     * Keys are strings; values may be strings, maps or null.
     * 
     * @param builder
     *            The string builder to write to.
     * @param configurationPiece
     *            The map or string to encode.
     */
    private static void encodeConfigurationMap(StringBuilder builder, Object configurationPiece) {
        if (configurationPiece == null) {
            // A null value is written unquoted, which keeps it distinct from the string "null",
            // written as 'null'.
            builder.append("null");
        } else if (configurationPiece instanceof String) {
            builder.append('\'');

            // Escape the ' characters by double their occurrence
            builder.append(((String) configurationPiece).replace("'", "''"));

            builder.append('\'');
        } else {
            // Any value that is neither null nor a String is treated as a Map, so other types fail
            // with ClassCastException.
            builder.append('{');

            final Map<?, ?> map = (Map<?, ?>) configurationPiece;

            final List<String> keys = new ArrayList<String>(map.size());

            for (final Object key : map.keySet()) {
                keys.add((String) key);
            }

            // Sorting keys makes the output independent of the map's iteration order, so equal
            // maps always encode to the same string.
            Collections.sort(keys);

            boolean first = true;
            for (final String key : keys) {
                if (first) {
                    first = false;
                } else {
                    builder.append(',');
                }

                builder.append('\'');

                // Escape the ' characters by double their occurrence
                builder.append(key.replace("'", "''"));

                // No spaces are written around ':' or ',', and the decoder accepts none.
                builder.append("':");

                encodeConfigurationMap(builder, map.get(key));
            }

            builder.append('}');
        }
    }

    /**
     * Return a configuration map from a simple string.
     * 
     * Map is composed only of String keys and values, but strings and all sub-maps can be nested.
     * 
     * @param encodedConfiguration
     *            The encoded string.
     * @return The decoded map, or null.
     * @throws LogException
     *             Issue when decoding the string.
     * @see #encodeConfiguration(Map)
     */
    public static Map<String, ?> decodeConfigurationMap(String encodedConfiguration)
            throws LogException {
        // Both null and the literal "null" decode to a null map.
        if (encodedConfiguration == null || "null".equals(encodedConfiguration)) {
            return null;
        } else if (!encodedConfiguration.startsWith("{")) {
            throw Logging.error("cast.utilities.logger.mapConfig.encodedStringMissingStartingList",
                    "CONFIGURATION", encodedConfiguration, "POSITION", 0);
        } else {
            // A one-element array carries the end index back out of the recursive readers.
            final int[] finish = new int[1];
            final Map<String, ?> result = decodeMapConfigurationMap(encodedConfiguration, 0, finish);

            // Anything after the closing brace of the top map is rejected.
            if (finish[0] != encodedConfiguration.length()) {
                throw Logging.error("cast.utilities.logger.mapConfig.encodedStringTooShort",
                        "CONFIGURATION", encodedConfiguration);
            }

            return result;
        }
    }

    /**
     * Return a configuration map from a simple string.
     * 
     * Map is composed only of String keys and values, but strings and all sub-maps can be nested.
     * 
     * @param encodedConfiguration
     *            The encoded string.
     * @param startIndex
     *            First character to read in the supplied encoded configuration string.
     * @param finishIndex
     *            The first index that is not part of the map. May go over end of string if the string has not enough
     *            characters.
     * @return The extracted sub-map.
     * @throws LogException
     *             Issue when decoding the sub-map.
     */
    private static Map<String, ?> decodeMapConfigurationMap(String encodedConfiguration,
            int startIndex, int[] finishIndex) throws LogException {
        assert finishIndex.length == 1;

        final Map<String, Object> map = new HashMap<String, Object>();

        final int length = encodedConfiguration.length();
        assert startIndex < length;
        assert encodedConfiguration.charAt(startIndex) == '{';

        int index = startIndex + 1;
        // "{}" skips the loop. A '}' met right after a ',' also ends the loop, so a trailing comma
        // is accepted.
        while (index < length && encodedConfiguration.charAt(index) != '}') {
            if (encodedConfiguration.charAt(index) != '\'') {
                throw Logging.error(
                        "cast.utilities.logger.mapConfig.encodedStringMissingQuote",
                        "CONFIGURATION", encodedConfiguration, "POSITION", index);
            }

            // We have a key
            final String key = decodeStringConfigurationMap(encodedConfiguration, index, finishIndex);
            index = finishIndex[0];

            // startsWith returns false past the end of the text, so a truncated input is reported
            // here rather than throwing an index error.
            if (!encodedConfiguration.startsWith(":", index)) {
                throw Logging
                        .error("cast.utilities.logger.mapConfig.encodedStringMissingKeyValueSeparator",
                                "CONFIGURATION", encodedConfiguration, "POSITION", index);
            }
            index++;

            // Read the object
            final Object value = decodeObjectConfigurationMap(encodedConfiguration, index,
                    finishIndex);
            index = finishIndex[0];

            // A repeated key keeps its last value.
            map.put(key, value);

            if (encodedConfiguration.startsWith(",", index)) {
                // There may be another key, skip the separator
                index++;
            } else {
                break;
            }
        }

        // This also covers input that ends before the closing brace.
        if (!encodedConfiguration.startsWith("}", index)) {
            throw Logging.error(
                    "cast.utilities.logger.mapConfig.encodedStringMissingListClose", "CONFIGURATION",
                    encodedConfiguration, "POSITION", index);
        }

        // The end index points just past '}'.
        finishIndex[0] = index + 1;
        return map;
    }

    /**
     * Return a string from a simple string, inside a configuration map.
     * 
     * Map is composed only of String keys and values, but strings and all sub-maps can be nested.
     * 
     * @param encodedConfiguration
     *            The encoded string.
     * @param startIndex
     *            First character to read in the supplied encoded configuration string.
     * @param finishIndex
     *            The first index that is not part of the string. May go over end of string if the string has not
     *            enough characters.
     * @return The extracted string.
     * @throws LogException
     *             Issue when decoding the string.
     */
    private static String decodeStringConfigurationMap(String encodedConfiguration, int startIndex,
            int[] finishIndex) throws LogException {
        assert finishIndex.length == 1;

        final int length = encodedConfiguration.length();
        assert startIndex < length;
        assert encodedConfiguration.charAt(startIndex) == '\'';

        final StringBuilder key = new StringBuilder();

        int index = startIndex + 1;

        while (true) {
            final int pos = encodedConfiguration.indexOf('\'', index);
            if (pos == -1) {
                throw Logging.error("cast.utilities.logger.mapConfig.encodedStringMissingQuoteEnd",
                        "CONFIGURATION", encodedConfiguration, "POSITION", index);
            }

            key.append(encodedConfiguration.substring(index, pos));

            index = pos + 1;

            // A quote followed by another quote is an escaped quote. For example, 'a ''value'
            // yields "a " and then "'" before reading "value".
            if (!encodedConfiguration.startsWith("'", index)) {
                // Last found quote
                break;
            }

            // This was a double quote we escaped
            key.append('\'');
            index++;

            // Input ending right after a doubled quote is reported as too short rather than as a
            // missing closing quote.
            if (index >= length) {
                throw Logging.error("cast.utilities.logger.mapConfig.encodedStringTooShort",
                        "CONFIGURATION", encodedConfiguration);
            }
        }

        // The end index points just past the closing quote.
        finishIndex[0] = index;
        return key.toString();
    }

    /**
     * Return an object from a simple string, inside a configuration map.
     * 
     * Map is composed only of String keys and values, but strings and all sub-maps can be nested.
     * 
     * @param encodedConfiguration
     *            The encoded string.
     * @param startIndex
     *            First character to read in the supplied encoded configuration string.
     * @param finishIndex
     *            The first index that is not part of the object. May go over end of string if the string has not
     *            enough characters.
     * @return The extracted object.
     * @throws LogException
     *             Issue when decoding the string.
     */
    private static Object decodeObjectConfigurationMap(String encodedConfiguration, int startIndex,
            int[] finishIndex) throws LogException {
        assert finishIndex.length == 1;

        // We expect a string, a map or the "null" value
        if (encodedConfiguration.startsWith("null", startIndex)) {
            // Only the unquoted word is a null; 'null' in quotes decodes to the string.
            finishIndex[0] = startIndex + 4;
            return null;
        } else if (encodedConfiguration.startsWith("'", startIndex)) {
            return decodeStringConfigurationMap(encodedConfiguration, startIndex, finishIndex);
        } else if (encodedConfiguration.startsWith("{", startIndex)) {
            return decodeMapConfigurationMap(encodedConfiguration, startIndex, finishIndex);
        } else {
            // Running past the end is reported differently from an unexpected character.
            if (startIndex >= encodedConfiguration.length()) {
                throw Logging.error("cast.utilities.logger.mapConfig.encodedStringTooShort",
                        "CONFIGURATION", encodedConfiguration);
            } else {
                throw Logging.error(
                        "cast.utilities.logger.mapConfig.encodedStringWrongElementStart",
                        "CONFIGURATION", encodedConfiguration, "POSITION", startIndex);
            }
        }
    }
}
