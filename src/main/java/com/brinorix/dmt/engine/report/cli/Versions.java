/*
 * Keeps an application's versions keyed by UUID, each storing the UUID of its predecessor. Version
 * is an inner class, so getPreviousVersion resolves that UUID in the enclosing map, and an unknown
 * UUID gives null.
 */
package com.brinorix.dmt.engine.report.cli;

import com.brinorix.util.FileHelper;
import com.brinorix.util.StringHelper;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("javadoc")
class Versions {
	class Version {
		private final String uuid;
		private final String name;
		private final String directoryName;
		private String previousVersionUUID;

		Version(String uuid, String name, String directoryName) {
			this.uuid= uuid;
			this.name= name;
			this.directoryName= directoryName;
		}

		String getUUID() {
			return uuid;
		}

		String getName() {
			return name;
		}

		String getDirectoryName() {
			return directoryName;
		}

		void setPreviousVersionUUID(String previousVersionUUID) {
			this.previousVersionUUID= previousVersionUUID;
		}

		Version getPreviousVersion() {
			return versions.get(previousVersionUUID);
		}

		String buildFolderPath(String rootFolderPath) {
			// Unlike Index items, the folder is named after directoryName in braces, not after the
			// UUID.
			return FileHelper.buildFilePath(rootFolderPath, new StringBuilder("{").append(directoryName).append("}").toString());
		}
	}

	private final Map<String, Version> versions= new HashMap<>();

	Versions() {
	}

	/**
	 * A second version with the same UUID replaces the first in the map.
	 */
	Version addVersion(String uuid, String name, String directoryName) {
		Version version= new Version(uuid, name, directoryName);
		versions.put(uuid, version);
		return version;
	}

	Iterable<Version> getVersions() {
		return versions.values();
	}

	/**
	 * Returns the first version with that name in hash order, or null.
	 */
	Version findByName(String name) {
		for (Version version : versions.values()) {
			if (StringHelper.isEqual(version.getName(), name)) {
				return version;
			}
		}
		return null;
	}
}
