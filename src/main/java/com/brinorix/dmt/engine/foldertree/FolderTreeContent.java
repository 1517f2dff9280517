/*
 * Holds the description of one folder-tree package: id, name, type, version, path, metadata pairs
 * and numbered roots. It fills this record from interpreter calls and replays it to another
 * interpreter through process. startContent resets the record, and addMetadata and addRoot then
 * append in call order, which is the order process emits them in. writeZipContent replays the
 * record into a FolderTreeContentWriter inside a zip entry named FolderTree.content.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FolderTreeContent implements IFolderTreeContentInterpreter,
		IFolderTreeContentProcessor {
	// FolderTreeContent
	// *********************************

	public static class Root {
		private final int rootId;
		private final String path;
		private final String type;

		Root(int rootId, String path, String type) {
			this.rootId = rootId;
			this.path = path;
			this.type = type;
		}

		public int getId() {
			return this.rootId;
		}

		public String getPath() {
			return this.path;
		}

		public String getType() {
			return this.type;
		}
	}

	/**
	 * Shared result of getMetaData when no metadata was recorded.
	 */
	private static List<TreeFile.Metadata> emptyMetaDataList = new ArrayList<TreeFile.Metadata>();

	private String id = null;
	private String name = null;
	private String type = null;
	private String version = null;
	private String packagePath = null;
	/**
	 * Null until the first metadata is added; keeps every pair, repeated names included.
	 */
	private List<TreeFile.Metadata> metadataList = null;
	/**
	 * Name index built lazily by getMetaData; for a repeated name it holds the last pair added.
	 */
	private Map<String, TreeFile.Metadata> metadataMap = null;
	/**
	 * The list keeps insertion order for replay, while the map gives lookup by id and keeps only
	 * the last root for a repeated id.
	 */
	private final List<Root> rootsList = new ArrayList<Root>();
	private final Map<Integer, Root> roots = new HashMap<Integer, Root>();

	// Zip content writing
	// *******************

	public void writeZipContent(ZipOutputStream zipOutputStream)
			throws LogException {
		final ZipEntry entry = new ZipEntry("FolderTree.content");
		try {
			zipOutputStream.putNextEntry(entry);

			@SuppressWarnings("resource")
			Writer zipWriter = FileHelper.createUTF8Writer(zipOutputStream);
			final String contentFileName = "FolderTree.content";
			final FolderTreeContentWriter contentWriter = new FolderTreeContentWriter(
					contentFileName, zipWriter);
			process(contentWriter);
			// Flushes buffered characters into the entry before closeEntry; the writer itself is
			// not closed.
			zipWriter.flush();
			zipOutputStream.closeEntry();

		} catch (IOException e) {
			// The IOException is turned into the LogException that Logging.error builds, and that
			// is thrown.
			throw Logging.error("cast.dmt.engine.foldertree.contentWriteError",
					"SYSLOG", e.toString());
		}
	}

	// Accessors
	// *********

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getType() {
		return this.type;
	}

	public String getVersion() {
		return this.version;
	}

	public String getPath() {
		return this.packagePath;
	}

	/**
	 * The first lookup indexes the whole list; after that, addMetadata keeps the index current.
	 */
	public final TreeFile.Metadata getMetaData(String metadataName) {
		if (this.metadataList == null)
			return null;
		if (this.metadataMap == null) {
			this.metadataMap = new HashMap<String, TreeFile.Metadata>();
			for (TreeFile.Metadata metaData : this.metadataList) {
				this.metadataMap.put(metaData.getName(), metaData);
			}
		}
		return this.metadataMap.get(metadataName);
	}

	public Iterable<TreeFile.Metadata> getMetaData() {
		if (this.metadataList == null)
			return emptyMetaDataList;
		return this.metadataList;
	}

	public Root getRoot(int rootId) {
		return this.roots.get(Integer.valueOf(rootId));
	}

	/**
	 * Values come from the map, so each id appears once and in HashMap order, not in the replay
	 * order of process.
	 */
	Iterable<Root> getRoots() {
		return this.roots.values();
	}

	// IFolderTreeContentProcessor implementation
	// ******************************************

	public void process(
			IFolderTreeContentInterpreter folderTreeContentInterpreter) {
		folderTreeContentInterpreter.startContent(this.id, this.name,
				this.type, this.version, this.packagePath);

		if (this.metadataList != null)
			for (TreeFile.Metadata metaData : this.metadataList) {
				folderTreeContentInterpreter.addMetadata(metaData.getName(),
						metaData.getValue());
			}
		for (Root includedRoot : this.rootsList) {
			folderTreeContentInterpreter.addRoot(includedRoot.getId(),
					includedRoot.getPath(), includedRoot.getType());
		}

		folderTreeContentInterpreter.endContent();
	}

	/**
	 * These lifecycle calls have nothing to do here; endContent, close and done are empty as well.
	 */
	public void init() {
	}

	public void open(@SuppressWarnings("unused") String string) {
	}

	// FolderTreeContentInterpreter implementation
	// *******************************************

	public void startContent(String id, String name, String type,
			String version, String packagePath) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.version = version;
		this.packagePath = packagePath;

		// Roots and metadata recorded before are dropped.
		this.metadataList = null;
		this.metadataMap = null;
		this.rootsList.clear();
		this.roots.clear();
	}

	public void addMetadata(String name, String value) {
		addMetadata(new TreeFile.Metadata(name, value));
	}

	final void addMetadata(TreeFile.Metadata metaData) {
		if (this.metadataList == null) {
			this.metadataList = new ArrayList<TreeFile.Metadata>();
		}
		this.metadataList.add(metaData);

		if (this.metadataMap != null) {
			this.metadataMap.put(metaData.getName(), metaData);
		}
	}

	public void addRoot(int rootId, String path, String type) {
		Root root = new Root(rootId, path, type);

		this.rootsList.add(root);
		this.roots.put(Integer.valueOf(rootId), root);
	}

	public void endContent() {
	}

	public void close() {
	}

	public void done() {
	}
}
