/*
 * Loads an XML properties file into an Index. Each key is read as a 36-character UUID, one
 * separator character and a field name. Only keys whose field is "uuid" create items, and their
 * name and type come from the keys UUID_name and UUID_type. A missing or malformed file is logged
 * and yields an empty index rather than null.
 */
package com.brinorix.dmt.engine.report.cli;

import com.brinorix.util.logger.Logging;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;

@SuppressWarnings("javadoc")
class IndexReader {
	private IndexReader() {
	}

	static Index read(String inputFilePath) {
		Index index= new Index();
		Properties properties= new Properties();
		try (FileInputStream inputFileStream= new FileInputStream(inputFilePath)) {
			properties.loadFromXML(inputFileStream);
		} catch (FileNotFoundException e) {
			Logging.detail(e, "fakeId.forException.toBeReplaced");
		} catch (InvalidPropertiesFormatException e) {
			Logging.detail(e, "fakeId.forException.toBeReplaced");
		} catch (IOException e) {
			Logging.detail(e, "fakeId.forException.toBeReplaced");
		}
		Map<String, String> indexProperties= new HashMap<>();
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			indexProperties.put((String)entry.getKey(), (String)entry.getValue());
		}
		for (String entryKey : indexProperties.keySet()) {
			// A key of 36 UUID characters followed by "_uuid" gives field "uuid"; a key shorter
			// than 37 characters makes substring throw StringIndexOutOfBoundsException.
			String entryUUID= entryKey.substring(0, 36);
			String entryField= entryKey.substring(37);
			if (!"uuid".equals(entryField)) {
				continue;
			}
			Index.Item item= index.getItem(entryUUID, true);
			// The separator at position 36 is not checked, but name and type are always looked up
			// with an underscore; a missing key leaves the value null.
			String name= indexProperties.get(new StringBuilder(entryUUID).append("_name").toString());
			item.setName(name);
			String type= indexProperties.get(new StringBuilder(entryUUID).append("_type").toString());
			item.setType(type);
		}
		return index;
	}
}
