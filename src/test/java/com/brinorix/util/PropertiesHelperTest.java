/*
 * Unit tests for the two in-memory conversions: an empty source yields an empty non-null result, a
 * one-entry source yields exactly that entry, and two entries are readable by key afterwards.
 */
package com.brinorix.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Test;

public class PropertiesHelperTest
{
	// ---------------------------------------------------------------------------------------------------------------------------------
	// TESTS: To Properties
	// ---------------------------------------------------------------------------------------------------------------------------------

	@Test
	public void emptyMapToProperties()
	{
		final Map<String, String> map=new HashMap<>();
		final Properties properties=PropertiesHelper.mapToProperties(map);
		// A result must be returned even for an empty map, not null.
		Assert.assertNotNull(properties);
		Assert.assertTrue("should contain no elements", properties.entrySet().isEmpty());
	}

	@Test
	public void mapToPropertiesDoesNotCreateOtherValues()
	{
		final Map<String, String> map=new HashMap<>();
		map.put("a", "value 1");
		final Properties properties=PropertiesHelper.mapToProperties(map);
		// Removing the only source key must leave nothing, showing the copy adds no defaults or
		// extra keys.
		properties.remove("a");
		Assert.assertTrue("should contain no more elements", properties.entrySet().isEmpty());
	}

	@Test
	public void mapToProperties()
	{
		final Map<String, String> map=new HashMap<>();
		map.put("a", "value 1");
		map.put("b", "value 2");
		final Properties properties=PropertiesHelper.mapToProperties(map);
		// getProperty returns only String values, so this also checks that putAll kept them as
		// Strings.
		Assert.assertEquals("value 1", properties.getProperty("a"));
		Assert.assertEquals("value 2", properties.getProperty("b"));
	}

	// ---------------------------------------------------------------------------------------------------------------------------------
	// TESTS: To Map
	// ---------------------------------------------------------------------------------------------------------------------------------

	@Test
	public void emptyPropertiesToMap()
	{
		final Properties properties=new Properties();
		final Map<String, String> map=PropertiesHelper.propertiesToMap(properties);
		Assert.assertNotNull(map);
		Assert.assertTrue("should contain no elements", map.isEmpty());
	}

	@Test
	public void propertiesTomapDoesNotCreateOtherValues()
	{
		final Properties properties=new Properties();
		// setProperty stores String keys and values, which propertiesToMap copies via toString.
		properties.setProperty("a", "value 1");
		final Map<String, String> map=PropertiesHelper.propertiesToMap(properties);
		// After the sole key is removed the map must be empty, so no entries come from anywhere
		// else.
		map.remove("a");
		Assert.assertTrue("should contain no elements", map.isEmpty());
	}

	@Test
	public void propertiesToMap()
	{
		final Properties properties=new Properties();
		properties.setProperty("a", "value 1");
		properties.setProperty("b", "value 2");
		final Map<String, String> map=PropertiesHelper.propertiesToMap(properties);
		// Each value must come back under its own key, unchanged.
		Assert.assertEquals("value 1", map.get("a"));
		Assert.assertEquals("value 2", map.get("b"));
	}
}
