/*
 * Holds index entries keyed by UUID, each with a name and type filled in by IndexReader. Lookups
 * by name and type scan every entry and return the first match in hash order, so duplicate name
 * and type pairs give an arbitrary one.
 */
package com.brinorix.dmt.engine.report.cli;

import com.brinorix.util.FileHelper;
import com.brinorix.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("javadoc")
class Index {
	static class Item {
		private final String uuid;
		private String name;
		private String type;

		Item(String uuid) {
			this.uuid= uuid;
		}

		String getUUID() {
			return uuid;
		}

		void setName(String name) {
			this.name= name;
		}

		String getName() {
			return name;
		}

		void setType(String type) {
			this.type= type;
		}

		String getType() {
			return type;
		}
		
		/**
		 * The item's folder is its UUID in braces directly under the given root.
		 */
		String buildFolderPath(String rootFolderPath) {
			return FileHelper.buildFilePath(rootFolderPath, new StringBuilder("{").append(uuid).append("}").toString());
		}
	}

	private final Map<String, Item> items= new HashMap<>();

	Index() {
	}

	/**
	 * With canCreate false a missing UUID gives null. With canCreate true a new empty item is
	 * stored and returned, and later calls return that same item.
	 */
	Item getItem(String uuid, boolean canCreate) {
		Item item= items.get(uuid);
		if (item == null && canCreate) {
			item= new Item(uuid);
			items.put(uuid, item);
		}
		return item;
	}

	Iterable<Item> getItems() {
		return items.values();
	}

	Item findByNameAndType(String name, String type) {
		for (Item item : items.values()) {
			if (StringHelper.isEqual(item.getName(), name) && StringHelper.isEqual(item.getType(), type)) {
				return item;
			}
		}
		return null;
	}
}
