package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A file node of the tree; process emits start, metadata and end, in that order, to the
 * interpreter.
 */
public class TreeFile implements IFolderTreeProcessor {

	/**
	 * A metadata is a name, value pair which contains additional information about the underlying file, directory or root.
	 */
	public static final class Metadata {

		private final String name;
		private final String value;

		/**
		 * Create a meta data with a key and a value.
		 *
		 * @param name the name of the metadata
		 * @param value  the metadata
		 */
		Metadata(final String name, final String value) {
			this.name = name;
			this.value = value;
		}

		/**
		 * Get the metadata name
		 *
		 * @return the metadata name
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * Get the metadata value
		 *
		 * @return the metadata value
		 */
		public String getValue() {
			return this.value;
		}
	}

	/**
	 * A text file in a tree, holding the content of the file.
	 */
	public static final class TreeTextFile extends TreeFile {

		private final String content;

		public TreeTextFile(final String fileId, final String fileName, final long fileSize, final String content) {
			this(null, fileId, fileName, fileSize, content);
		}

		/**
		 * The id and name are passed on as this file's id and name.
		 */
		TreeTextFile(final TreeFolder parentFolder, final String directoryId, final String directoryName, final long fileSize, final String content) {
			super(parentFolder, directoryId, directoryName, fileSize);
			this.content = content;
		}

		public String getContent() {
			return this.content;
		}

		@Override
		protected void processStart(final String relativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
			// A text file opens with startTextFile instead of startFile, carrying its content; the
			// inherited processEnd still closes it with endFile.
			folderTreeInterpreter.startTextFile(this.getId(), this.getName(), this.getSize(), relativePath, this.getContent());
		}
	}

	/**
	 * Shared by every file without metadata; callers must not change what getMetaData returns.
	 */
	private static List<TreeFile.Metadata> emptyMetaDataList = new ArrayList<TreeFile.Metadata>();
	private final TreeFolder parentFolder;
	private final String fileId;
	private final String fileName;
	private final long fileSize;
	private List<TreeFile.Metadata> metadataList;
	private Map<String, TreeFile.Metadata> metadataMap;

	/**
	 * Create a file with an id, name and size
	 *
	 * @param parentFolder the parent folder
	 * @param fileId   the id
	 * @param fileName the name of the file
	 * @param fileSize the size of the file, in bytes
	 */
	TreeFile(final TreeFolder parentFolder, final String fileId, final String fileName, final long fileSize) {
		this.parentFolder = parentFolder;
		this.fileId = fileId;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.metadataList = null; // initialized on first addition
		// Built only on the first lookup by name, then kept in sync by addMetadata.
		this.metadataMap = null; // initialized on first request
	}

	/**
	 * Get the id of the file
	 *
	 * @return the id
	 */
	public final String getId() {
		return this.fileId;
	}

	/**
	 * Get the name of the file
	 *
	 * @return the name of the file
	 */
	public String getName() {
		return this.fileName;
	}

	/**
	 * Get the size of the file in bytes
	 *
	 * @return the size in bytes
	 */
	public long getSize() {
		return this.fileSize;
	}

	/**
	 * A node without a parent returns its own name. Otherwise the parent's path is computed
	 * recursively up to the top and joined with this name, so each call costs one step per level
	 * of depth.
	 */
	public final String computeRelativePath() {
		if (this.parentFolder == null) {
			return this.fileName;
		}
		return FileHelper.getCanonicalPath(FileHelper.buildPortableFilePath(this.parentFolder.computeRelativePath(), this.getName()));
	}

	/**
	 * Add a metadata; the metadata is also added to the metadata map, if it was already created.
	 *
	 * @param name  the name of the metadata
	 * @param value the metadata value
	 */
	public void addMetadata(final String name, final String value) {
		this.addMetadata(new Metadata(name, value));
	}

	/**
	 * Add a metadata; the metadata is also added to the metadata map, if it was already created.
	 *
	 * @param metaData the metadata
	 */
	final void addMetadata(final Metadata metaData) {
		if (this.metadataList == null) {
			this.metadataList = new ArrayList<TreeFile.Metadata>();
		}
		this.metadataList.add(metaData);
		// The list keeps every entry, even with a repeated name; the map, if already built, keeps
		// the last one added for that name.
		if (this.metadataMap != null) {
			this.metadataMap.put(metaData.getName(), metaData);
		}
	}

	/**
	 * Get a metadata given a name
	 *
	 * @param metaDataName the name o the metadata
	 *
	 * @return the metadata if it is defined or {@code null} otherwise
	 */
	public final Metadata getMetaData(final String metaDataName) {
		// no meta data yet
		if (this.metadataList == null) {
			return null;
		}
		// build the meta data map if not done yet
		if (this.metadataMap == null) {
			// Filled in list order, so for a repeated name the last added metadata is the one
			// returned.
			this.metadataMap = new HashMap<String, TreeFile.Metadata>();
			for (Metadata metaData : this.metadataList) {
				this.metadataMap.put(metaData.getName(), metaData);
			}
		}
		// return the meta data if existing
		return this.metadataMap.get(metaDataName);
	}

	/**
	 * Get the list of meta data
	 *
	 * @return the list of meta data
	 */
	public Iterable<Metadata> getMetaData() {
		if (this.metadataList == null) {
			return TreeFile.emptyMetaDataList;
		}
		return this.metadataList;
	}

	/**
	 * Process a tree; subclasses usually override {@link #processStart} and/or {@link #processBody} or {@link #processEnd}
	 *
	 * @see com.brinorix.dmt.engine.foldertree.IFolderTreeProcessor#process(boolean, IFolderTreeInterpreter)
	 */
	@Override
	public final void process(final boolean buildRelativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
		// The relative path is computed only when requested; otherwise the start event gets null.
		this.processStart(buildRelativePath ? computeRelativePath() : null, folderTreeInterpreter);
		this.processBody(buildRelativePath, folderTreeInterpreter);
		this.processEnd(folderTreeInterpreter);
	}

	/**
	 * Start to process an element in the tree (the start tag)
	 *
	 * @param relativePath    the path of the file
	 * @param folderTreeInterpreter the interpreter to use
	 */
	protected void processStart(final String relativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
		folderTreeInterpreter.startFile(this.fileId, this.fileName, this.fileSize, relativePath);
	}

	/**
	 * Process an element in a tree after the tag was opened and processed and before the end (the body); subclasses usually override {@link #processStart} and/or {@link #processBody} or {@link #processEnd}
	 *
	 * @param buildRelativePath indicates if the relative path is to be computed
	 * @param folderTreeInterpreter the interpreter to use
	 */
	protected void processBody(final boolean buildRelativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
		if (this.metadataList == null) {
			return;
		}
		// Emitted in insertion order right after the start event, so the interpreter attaches them
		// to the element just opened; repeated names are all emitted.
		for (Metadata metaData : this.metadataList) {
			folderTreeInterpreter.addMetadata(metaData.getName(), metaData.getValue());
		}
	}

	/**
	 * Terminate processing the tree before the end tag is processed
	 *
	 * @param folderTreeInterpreter the interpreter to use
	 */
	protected void processEnd(final IFolderTreeInterpreter folderTreeInterpreter) {
		folderTreeInterpreter.endFile();
	}

}
