/*
 * Builds a folder-tree report by walking trees through interpreter callbacks several times. When a
 * previous tree is given, it is walked first into a comparator that indexes each folder's files by
 * folder id. The current tree is then walked to gather per-folder statistics grouped by file
 * extension. Each current file is looked up in the comparator and removed from it, so whatever is
 * left becomes removed files. Child totals are rolled into their parents as each folder ends.
 * Three more walks then list files, directories and outermost containers into the same report
 * sink.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;
import com.brinorix.util.logger.exceptions.LogException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;

/**
 * Static entry point only; the private constructor keeps it from being instantiated.
 */
public class FolderTreeReportBuilder {

	/**
	 * Records the previous tree as LightFolder nodes, all reachable by folder id through one map.
	 * The current-tree walk then queries and consumes it, so only unmatched previous files remain
	 * at the end.
	 */
	static class FolderTreeComparator implements IFolderTreeInterpreter {

		/**
		 * Both maps stay null until the first child or file is added, so empty folders hold no
		 * map.
		 */
		private static class LightFolder {

			private Map<String, Long> fileNameSizes = null;
			private Map<String, LightFolder> childFolders = null;

			LightFolder() {
			}

			/**
			 * Always creates a fresh child; an existing child under the same id is replaced, not
			 * reused.
			 */
			LightFolder addChildFolder(String folderId) {
				LightFolder childFolder = new LightFolder();
				if (childFolders == null) {
					childFolders = new HashMap<String, LightFolder>();
				}
				childFolders.put(folderId, childFolder);
				return childFolder;
			}

			/**
			 * A second file with the same name overwrites the stored size.
			 */
			void addFile(String fileName, long fileSize) {
				if (fileNameSizes == null) {
					fileNameSizes = new HashMap<String, Long>();
				}
				fileNameSizes.put(fileName, fileSize);
			}

			/**
			 * Returns -1 when there is no file map or no entry for the name; callers read -1 as
			 * "no previous file".
			 */
			long getFileSize(String fileName) {
				if (fileNameSizes == null) {
					return -1;
				} else {
					Long fileSize = fileNameSizes.get(fileName);
					if (fileSize == null) {
						return -1;
					} else {
						return fileSize;
					}
				}
			}

			/**
			 * Returns true only when an entry was actually removed, which tells the reporter the
			 * file already existed before.
			 */
			boolean removeFile(String fileName) {
				if (fileNameSizes == null) {
					return false;
				} else {
					if (fileNameSizes.remove(fileName) != null) {
						return true;
					} else {
						return false;
					}
				}
			}

			/**
			 * Collects this folder's and every descendant's file entry sets depth-first. It then
			 * drops the maps, so each file can be reported as removed only once. The collected
			 * entry sets still reference the detached maps, so the caller can iterate them after
			 * the fields are nulled.
			 */
			void removeFiles(List<Iterable<Entry<String, Long>>> removedFileNames) {
				// Remove files
				if (fileNameSizes != null) {
					removedFileNames.add(fileNameSizes.entrySet());
				}
				fileNameSizes = null;
				// Remove and process child folders
				if (childFolders != null) {
					for (LightFolder childFolder : childFolders.values()) {
						childFolder.removeFiles(removedFileNames);
					}
				}
				childFolders = null;
			}

		}

		/**
		 * Every folder of the previous tree keyed by id, with the tree root under "". Ids from all
		 * levels share this map, so a repeated id replaces the earlier folder.
		 */
		private final Map<String, LightFolder> folders;
		/**
		 * Container nesting depth; files and containers are recorded only at depth 0, so container
		 * contents are never indexed.
		 */
		private int containersCount;

		private LightFolder currentFolder;
		/**
		 * Holds the enclosing folders; each start* call pushes and the matching end* call pops.
		 */
		private final Stack<LightFolder> foldersStack;

		FolderTreeComparator() {
			folders = new HashMap<String, LightFolder>();
			containersCount = 0;
			currentFolder = null;
			foldersStack = new Stack<LightFolder>();
		}

		@Override
		public void init() {
		}

		@Override
		public void open(String resourceId) {
		}

		@Override
		public void startTree(String packageId, String packageName, String packageType, String versionId,
				String connectionPath) {
			// Resets all state so a walk starts from an empty index. The root is stored under "",
			// the same id the reporter gives its tree-root statistics.
			folders.clear();
			foldersStack.clear();
			currentFolder = new LightFolder();
			folders.put("", currentFolder);
			containersCount = 0;
		}

		@Override
		public void startRootParent(String rootParentId, String rootParentName, String relativeRootParentPath) {
			foldersStack.push(currentFolder);
			currentFolder = currentFolder.addChildFolder(rootParentId);
			folders.put(rootParentId, currentFolder);
		}

		@Override
		public void startRoot(String rootId, String rootName, String relativeRootPath, String rootType) {
			foldersStack.push(currentFolder);
			currentFolder = currentFolder.addChildFolder(rootId);
			folders.put(rootId, currentFolder);
		}

		@Override
		public void startDirectory(String directoryId, String directoryName, String relativeDirectoryPath) {
			foldersStack.push(currentFolder);
			currentFolder = currentFolder.addChildFolder(directoryId);
			folders.put(directoryId, currentFolder);
		}

		@Override
		public void addMetadata(String name, String value) {
		}

		@Override
		public void startFile(String fileId, String fileName, long fileSize, String relativeFilePath) {
			if (containersCount == 0) {
				addFile(fileName, fileSize);
			}
		}

		@Override
		public void startTextFile(String fileId, String fileName, long fileSize, String relativeFilePath,
				String content) {
			if (containersCount == 0) {
				addFile(fileName, fileSize);
			}
		}

		@Override
		public void endFile() {
		}

		@Override
		public void startContainer(String containerId, String containerName, long containerSize,
				String relativeContainerPath) {
			// The container itself is recorded as a file by name and size before the depth is
			// raised, so it is compared like a file while its contents are skipped.
			if (containersCount == 0) {
				addFile(containerName, containerSize);
			}
			++containersCount;
		}

		@Override
		public void endContainer() {
			// Must pair with startContainer; a missing call would leave later files filtered out
			// or counted.
			--containersCount;
		}

		@Override
		public void endDirectory() {
			// Restores the parent folder pushed by the matching start call.
			currentFolder = foldersStack.pop();
		}

		@Override
		public void endRoot() {
			currentFolder = foldersStack.pop();
		}

		@Override
		public void endRootParent() {
			currentFolder = foldersStack.pop();
		}

		@Override
		public void endTree() {
		}

		@Override
		public void close() {
		}

		@Override
		public void done() {
		}

		private void addFile(String fileName, long fileSize) {
			currentFolder.addFile(fileName, fileSize);
		}

		/**
		 * Yields -1 for an unknown folder id as well as for an unknown file.
		 */
		long getPreviousFileSize(String folderId, String fileName) {
			LightFolder folder = folders.get(folderId);
			if (folder == null) {
				return -1;
			} else {
				return folder.getFileSize(fileName);
			}
		}

		/**
		 * Returns false for an unknown folder id, which the reporter treats as an added file.
		 */
		boolean removeFile(String folderId, String fileName) {
			LightFolder folder = folders.get(folderId);
			if (folder == null) {
				return false;
			} else {
				return folder.removeFile(fileName);
			}
		}

		/**
		 * Returns an empty list for an unknown folder id. Otherwise it returns one entry group per
		 * folder in the removed subtree, each mapping file name to previous size.
		 */
		Iterable<Iterable<Entry<String, Long>>> removeFiles(String folderId) {
			List<Iterable<Entry<String, Long>>> removedFileNames = new ArrayList<Iterable<Entry<String, Long>>>();
			LightFolder folder = folders.get(folderId);
			if (folder != null) {
				folder.removeFiles(removedFileNames);
			}
			return removedFileNames;
		}

	}

	/**
	 * Optional per-file sink; it receives one call per current file and per removed file, between
	 * startReport and endReport.
	 */
	public static interface IDetailedFolderTreeReport {

		static enum FileStatus {
			Added, Removed, Changed, Unchanged,
		}

		void startReport();

		void addFile(String filePath, FileStatus fileStatus, long fileSize, long previousFileSize);

		void endReport();

	}

	/**
	 * Walks the current tree with one FolderStatistics per folder, using a stack that mirrors the
	 * nesting. Folders are flushed to the report as they end, so children are reported before
	 * their parents.
	 */
	static class FolderTreeReporter implements IFolderTreeInterpreter {

		/**
		 * Counters for one extension group in one folder. Values only accumulate: a folder's own
		 * files plus each flushed child's totals.
		 */
		private static class FileGroupStatistics {

			private int totalFilesNb = 0;
			private int addedFilesNb = 0;
			private int removedFilesNb = 0;
			private int changedFilesNb = 0;
			private long totalFilesSize = 0;
			private long addedFilesSize = 0;
			private long removedFilesSize = 0;
			private long changedFilesSize = 0;
			private long previousTotalFilesSize = 0;

			FileGroupStatistics() {
			}

			void addFilesNbs(int deltaTotalFilesNb, int deltaAddedFilesNb, int deltaRemovedFilesNb,
					int deltaChangedFilesNb, long deltaTotalFilesSize, long deltaAddedFilesSize,
					long deltaRemovedFilesSize, long deltaChangedFilesSize, long deltaPreviousTotalFilesSize) {
				totalFilesNb += deltaTotalFilesNb;
				addedFilesNb += deltaAddedFilesNb;
				removedFilesNb += deltaRemovedFilesNb;
				changedFilesNb += deltaChangedFilesNb;
				totalFilesSize += deltaTotalFilesSize;
				addedFilesSize += deltaAddedFilesSize;
				removedFilesSize += deltaRemovedFilesSize;
				changedFilesSize += deltaChangedFilesSize;
				previousTotalFilesSize += deltaPreviousTotalFilesSize;
			}

			int getTotalFilesNb() {
				return totalFilesNb;
			}

			int getAddedFilesNb() {
				return addedFilesNb;
			}

			int getRemovedFilesNb() {
				return removedFilesNb;
			}

			int getChangedFilesNb() {
				return changedFilesNb;
			}

			long getTotalFilesSize() {
				return totalFilesSize;
			}

			long getAddedFilesSize() {
				return addedFilesSize;
			}

			long getRemovedFilesSize() {
				return removedFilesSize;
			}

			long getChangedFilesSize() {
				return changedFilesSize;
			}

			long getPreviousTotalFilesSize() {
				return previousTotalFilesSize;
			}

		}

		/**
		 * Non-static, so it reads the outer comparator and both report sinks directly.
		 */
		private class FolderStatistics {

			private final String id;
			private final String path;
			private final int level;
			private final boolean isRoot;

			private final FolderStatistics parentFolderStatistics;
			private final Map<String, FileGroupStatistics> fileGroupsStatistics;

			FolderStatistics(FolderStatistics parentFolderStatistics, String id, String path, boolean isRoot) {
				this.parentFolderStatistics = parentFolderStatistics;
				this.id = id;
				this.path = path;
				this.isRoot = isRoot;
				// The tree root is level 0 and each nested start call adds 1. Example: tree root
				// 0, root parent 1, root 2, a directory under the root 3.
				level = (parentFolderStatistics != null) ? (parentFolderStatistics.getLevel() + 1) : 0;
				fileGroupsStatistics = new HashMap<String, FileGroupStatistics>();
			}

			String getPath() {
				return path;
			}

			int getLevel() {
				return level;
			}

			/**
			 * The previous size must be read before removeFile, because removal deletes the entry.
			 * Example: previous 100, now 120 gives changed true and added false. A new file gives
			 * -1, not changed, and added true. Without a comparator, the file is never added or
			 * changed and so reports Unchanged.
			 */
			void addFile(String fileName, long fileSize) {
				long previousFileSize = (folderTreeComparator != null)
						? folderTreeComparator.getPreviousFileSize(id, fileName) : -1;
				boolean isChangedFile = (previousFileSize != -1) ? (previousFileSize != fileSize) : false;
				boolean isAddedFile = (folderTreeComparator != null)
						? !folderTreeComparator.removeFile(id, fileName) : false;
				addFile(fileName, isAddedFile, false, isChangedFile, fileSize, previousFileSize);
			}

			void addFile(String fileName, boolean isAddedFile, boolean isRemovedFile, boolean isChangedFile,
					long fileSize, long previousFileSize) {
				// Group is the text after the last dot. Example: "a.tar.gz" gives "gz", "README"
				// gives "", and "name." gives "".
				int dotPos = fileName.lastIndexOf('.');
				String fileGroup = (dotPos != -1) ? fileName.substring(dotPos + 1) : "";
				// A removed file adds 0 to the total count and size but adds its size to the
				// removed size. A known previous size always feeds the previous total. Example: a
				// change from 100 to 120 adds total 1, changed 1, total size 120, changed size 120
				// and previous 100. A removed file of 50 adds removed 1, removed size 50 and
				// previous 50.
				addFileGroup(fileGroup, isRemovedFile ? 0 : 1, isAddedFile ? 1 : 0, isRemovedFile ? 1 : 0,
						isChangedFile ? 1 : 0, isRemovedFile ? 0 : fileSize, isAddedFile ? fileSize : 0,
						isRemovedFile ? fileSize : 0, isChangedFile ? fileSize : 0,
						(previousFileSize != -1) ? previousFileSize : 0);
				if (detailedFolderTreeReport != null) {
					String filePath = FileHelper.getPortablePath(FileHelper.buildFilePath(path, fileName));
					// Precedence is Removed, then Added, then Changed, else Unchanged.
					IDetailedFolderTreeReport.FileStatus fileStatus = (isRemovedFile)
							? IDetailedFolderTreeReport.FileStatus.Removed
							: ((isAddedFile) ? IDetailedFolderTreeReport.FileStatus.Added
									: (isChangedFile) ? IDetailedFolderTreeReport.FileStatus.Changed
											: IDetailedFolderTreeReport.FileStatus.Unchanged);
					detailedFolderTreeReport.addFile(filePath, fileStatus, fileSize, previousFileSize);
				}
			}

			/**
			 * Drains whatever previous files are still unmatched for this folder id and its
			 * previous subtree. Children flush first and drain their own entries. So a parent
			 * picks up only its own leftovers plus files of previous subfolders absent from the
			 * current tree, and those are attributed to this folder's path.
			 */
			void flush() {
				if (folderTreeComparator != null) {
					Iterable<Iterable<Entry<String, Long>>> removedFileNames = folderTreeComparator.removeFiles(id);
					for (Iterable<Entry<String, Long>> removedFolderFileNameEntries : removedFileNames) {
						for (Entry<String, Long> removedFolderFileNameEntry : removedFolderFileNameEntries) {
							long previousFileSize = removedFolderFileNameEntry.getValue();
							addFile(removedFolderFileNameEntry.getKey(), false, true, false, previousFileSize,
									previousFileSize);
						}
					}
				}
				// The tree root reports parent id "", the same as its own id.
				String parentFolderId = (parentFolderStatistics != null) ? parentFolderStatistics.id : "";
				folderTreeReport.startFolderStatistics(parentFolderId, id, path, level, isRoot);
				List<String> fileGroups = new ArrayList<String>(fileGroupsStatistics.keySet());
				// Groups are emitted in sorted order, so report output does not depend on hash
				// order.
				Collections.sort(fileGroups);
				for (String fileGroup : fileGroups) {
					FileGroupStatistics fileGroupStatistics = fileGroupsStatistics.get(fileGroup);
					int totalFilesNb = fileGroupStatistics.getTotalFilesNb();
					int addedFilesNb = fileGroupStatistics.getAddedFilesNb();
					int removedFilesNb = fileGroupStatistics.getRemovedFilesNb();
					int changedFilesNb = fileGroupStatistics.getChangedFilesNb();
					long totalFilesSize = fileGroupStatistics.getTotalFilesSize();
					long addedFilesSize = fileGroupStatistics.getAddedFilesSize();
					long removedFilesSize = fileGroupStatistics.getRemovedFilesSize();
					long changedFilesSize = fileGroupStatistics.getChangedFilesSize();
					long previousTotalFilesSize = fileGroupStatistics.getPreviousTotalFilesSize();
					folderTreeReport.addFileGroupStatistics(fileGroup, totalFilesNb, addedFilesNb, removedFilesNb,
							changedFilesNb, totalFilesSize, addedFilesSize, removedFilesSize, changedFilesSize,
							previousTotalFilesSize);
					// Adds this folder's group totals into the parent, which has not flushed yet,
					// so a parent's figures cover its whole subtree.
					if (parentFolderStatistics != null) {
						parentFolderStatistics.addFileGroup(fileGroup, totalFilesNb, addedFilesNb, removedFilesNb,
								changedFilesNb, totalFilesSize, addedFilesSize, removedFilesSize, changedFilesSize,
								previousTotalFilesSize);
					}
				}
				folderTreeReport.endFolderStatistics();
			}

			private void addFileGroup(String fileGroup, int deltaTotalFilesNb, int deltaAddedFilesNb,
					int deltaRemovedFilesNb, int deltaChangedFilesNb, long deltaTotalFilesSize,
					long deltaAddedFilesSize, long deltaRemovedFilesSize, long deltaChangedFilesSize,
					long deltaPreviousTotalFilesSize) {
				// Creates the group entry on first use.
				FileGroupStatistics fileGroupStatistics = fileGroupsStatistics.get(fileGroup);
				if (fileGroupStatistics == null) {
					fileGroupStatistics = new FileGroupStatistics();
					fileGroupsStatistics.put(fileGroup, fileGroupStatistics);
				}
				fileGroupStatistics.addFilesNbs(deltaTotalFilesNb, deltaAddedFilesNb, deltaRemovedFilesNb,
						deltaChangedFilesNb, deltaTotalFilesSize, deltaAddedFilesSize, deltaRemovedFilesSize,
						deltaChangedFilesSize, deltaPreviousTotalFilesSize);
			}

		}

		/**
		 * Null disables comparison: no added, removed or changed counts.
		 */
		private final FolderTreeComparator folderTreeComparator;
		private final IFolderTreeReport folderTreeReport;
		/**
		 * May be null; then per-file details are skipped.
		 */
		private final IDetailedFolderTreeReport detailedFolderTreeReport;
		private final Stack<FolderStatistics> folderStatisticsStack;
		private FolderStatistics currentFolderStatistics;
		private int containersCount;

		FolderTreeReporter(IFolderTreeReport folderTreeReport) {
			this(null, folderTreeReport, null);
		}

		FolderTreeReporter(FolderTreeComparator folderTreeComparator, IFolderTreeReport folderTreeReport) {
			this(folderTreeComparator, folderTreeReport, null);
		}

		FolderTreeReporter(FolderTreeComparator folderTreeComparator, IFolderTreeReport folderTreeReport,
				IDetailedFolderTreeReport detailedFolderTreeReport) {
			this.folderTreeComparator = folderTreeComparator;
			this.folderTreeReport = folderTreeReport;
			this.detailedFolderTreeReport = detailedFolderTreeReport;
			folderStatisticsStack = new Stack<FolderStatistics>();
			currentFolderStatistics = null;
			containersCount = 0;
		}

		@Override
		public void init() {
		}

		@Override
		public void open(String resourceId) {
		}

		@Override
		public void startTree(String packageId, String packageName, String packageType, String versionId,
				String connectionPath) {
			folderTreeReport.startFoldersStatistics();
			folderStatisticsStack.clear();
			// The tree-root statistics use id "" and path "", and are not flagged as a root.
			currentFolderStatistics = new FolderStatistics(null, "", "", false);
			containersCount = 0;
		}

		@Override
		public void startRootParent(String rootParentId, String rootParentName, String relativeRootParentPath) {
			folderStatisticsStack.push(currentFolderStatistics);
			// Paths are built from accumulated names, not from the relative path argument.
			String rootParentPath = FileHelper.buildPortableFilePath(currentFolderStatistics.getPath(), rootParentName);
			currentFolderStatistics = new FolderStatistics(currentFolderStatistics, rootParentId, rootParentPath, false);
		}

		@Override
		public void startRoot(String rootId, String rootName, String relativeRootPath, String rootType) {
			folderStatisticsStack.push(currentFolderStatistics);
			String rootPath = FileHelper.buildPortableFilePath(currentFolderStatistics.getPath(), rootName);
			// Only startRoot marks its folder as a root.
			currentFolderStatistics = new FolderStatistics(currentFolderStatistics, rootId, rootPath, true);
		}

		@Override
		public void startDirectory(String directoryId, String directoryName, String relativeDirectoryPath) {
			folderStatisticsStack.push(currentFolderStatistics);
			String directoryPath = FileHelper.buildPortableFilePath(currentFolderStatistics.getPath(), directoryName);
			currentFolderStatistics = new FolderStatistics(currentFolderStatistics, directoryId, directoryPath, false);
		}

		@Override
		public void addMetadata(String name, String value) {
		}

		@Override
		public void startFile(String fileId, String fileName, long fileSize, String relativeFilePath) {
			if (containersCount == 0) {
				// Files inside containers are not counted; only top-level ones reach the
				// statistics.
				currentFolderStatistics.addFile(fileName, fileSize);
			}
		}

		@Override
		public void startTextFile(String fileId, String fileName, long fileSize, String relativeFilePath,
				String content) {
			if (containersCount == 0) {
				currentFolderStatistics.addFile(fileName, fileSize);
			}
		}

		@Override
		public void endFile() {
		}

		@Override
		public void startContainer(String containerId, String containerName, long containerSize,
				String relativeContainerPath) {
			if (containersCount == 0) {
				// The container is counted as a file in the current folder, just as the comparator
				// recorded it.
				currentFolderStatistics.addFile(containerName, containerSize);
			}
			++containersCount;
		}

		@Override
		public void endContainer() {
			--containersCount;
		}

		@Override
		public void endDirectory() {
			// Flush must precede the pop so the child's totals merge into its parent before the
			// parent is current.
			currentFolderStatistics.flush();
			currentFolderStatistics = folderStatisticsStack.pop();
		}

		@Override
		public void endRoot() {
			currentFolderStatistics.flush();
			currentFolderStatistics = folderStatisticsStack.pop();
		}

		@Override
		public void endRootParent() {
			currentFolderStatistics.flush();
			currentFolderStatistics = folderStatisticsStack.pop();
		}

		@Override
		public void endTree() {
			// Flushing the tree root emits its rolled-up totals and drains any remaining previous
			// files under "", including vanished roots.
			currentFolderStatistics.flush();
			currentFolderStatistics = null;
			folderTreeReport.endFoldersStatistics();
		}

		@Override
		public void close() {
		}

		@Override
		public void done() {
		}

	}

	/**
	 * Lists every root parent and root. Directories are listed only when they lie outside any
	 * container.
	 */
	static class TreeDirectoryReporter extends FolderTreeInterpreterAdapter {

		private final IFolderTreeReport folderTreeReport;

		TreeDirectoryReporter(IFolderTreeReport folderTreeReport) {
			this.folderTreeReport = folderTreeReport;
		}

		@Override
		public void startTree(String packageId, String packageName, String packageType, String versionId,
				String connectionPath) {
			folderTreeReport.startDirectories();
		}

		/**
		 * Counts container depth; containers are never reported here.
		 */
		private int containersCount = 0;

		@Override
		public void startContainer(String containerId, String containerName, long containerSize,
				String relativeContainerPath) {
			++containersCount;
		}

		@Override
		public void endContainer() {
			--containersCount;
		}

		@Override
		public void startRootParent(String rootParentId, String rootParentName, String relativeRootParentPath) {
			folderTreeReport.addDirectory(rootParentId, rootParentName, relativeRootParentPath);
		}

		@Override
		public void startRoot(String rootId, String rootName, String relativeRootPath, String rootType) {
			folderTreeReport.addDirectory(rootId, rootName, relativeRootPath);
		}

		@Override
		public void startDirectory(String directoryId, String directoryName, String relativeDirectoryPath) {
			if (containersCount == 0) {
				folderTreeReport.addDirectory(directoryId, directoryName, relativeDirectoryPath);
			}
		}

		@Override
		public void endTree() {
			folderTreeReport.endDirectories();
		}

	}

	/**
	 * Lists plain and text files outside containers. Containers and their contents are not listed
	 * here.
	 */
	static class TreeFileReporter extends FolderTreeInterpreterAdapter {

		private final IFolderTreeReport folderTreeReport;

		TreeFileReporter(IFolderTreeReport folderTreeReport) {
			this.folderTreeReport = folderTreeReport;
		}

		@Override
		public void startTree(String packageId, String packageName, String packageType, String versionId,
				String connectionPath) {
			folderTreeReport.startFiles();
		}

		private int containersCount = 0;

		@Override
		public void startContainer(String containerId, String containerName, long containerSize,
				String relativeContainerPath) {
			++containersCount;
		}

		@Override
		public void endContainer() {
			--containersCount;
		}

		@Override
		public void startFile(String fileId, String fileName, long fileSize, String relativeFilePath) {
			if (containersCount == 0) {
				folderTreeReport.addFile(fileId, fileName, fileSize, relativeFilePath);
			}
		}

		@Override
		public void startTextFile(String fileId, String fileName, long fileSize, String relativeFilePath,
				String content) {
			if (containersCount == 0) {
				folderTreeReport.addFile(fileId, fileName, fileSize, relativeFilePath);
			}
		}

		@Override
		public void endTree() {
			folderTreeReport.endFiles();
		}

	}

	/**
	 * Lists only outermost containers; a container nested in another is skipped by the depth
	 * check.
	 */
	static class TreeContainerReporter extends FolderTreeInterpreterAdapter {

		private final IFolderTreeReport folderTreeReport;

		TreeContainerReporter(IFolderTreeReport folderTreeReport) {
			this.folderTreeReport = folderTreeReport;
		}

		@Override
		public void startTree(String packageId, String packageName, String packageType, String versionId,
				String connectionPath) {
			folderTreeReport.startContainers();
		}

		private int containersCount = 0;

		@Override
		public void startContainer(String containerId, String containerName, long containerSize,
				String relativeContainerPath) {
			if (containersCount == 0) {
				folderTreeReport.addContainer(containerId, containerName, relativeContainerPath);
			}
			++containersCount;
		}

		@Override
		public void endContainer() {
			--containersCount;
		}

		@Override
		public void endTree() {
			folderTreeReport.endContainers();
		}

	}

	/**
	 * Empty constructor, this utility class is not meant to be instantiated.
	 */
	private FolderTreeReportBuilder() {
	}

	/**
	 * Same as the full overload without a detailed report.
	 */
	public static void buildReport(IFolderTreeProcessor folderTreeProcessor,
			IFolderTreeProcessor previousFolderTreeProcessor, IFolderTreeReport folderTreeReport) throws LogException {
		buildReport(folderTreeProcessor, previousFolderTreeProcessor, folderTreeReport, null);
	}

	public static void buildReport(IFolderTreeProcessor folderTreeProcessor,
			IFolderTreeProcessor previousFolderTreeProcessor, IFolderTreeReport folderTreeReport,
			IDetailedFolderTreeReport detailedFolderTreeReport) throws LogException {

		// The previous tree is walked completely first, so the comparator is whole before the
		// current walk consumes it.
		FolderTreeComparator folderTreeComparator = null;
		if (previousFolderTreeProcessor != null) {
			folderTreeComparator = new FolderTreeComparator();
			previousFolderTreeProcessor.process(false, folderTreeComparator);
		}

		// The detailed report starts after and ends before the main report, nesting inside it.
		folderTreeReport.startReport();
		if (detailedFolderTreeReport != null) {
			detailedFolderTreeReport.startReport();
		}

		// Processing statistics
		FolderTreeReporter folderTreeReporter = new FolderTreeReporter(folderTreeComparator, folderTreeReport,
				detailedFolderTreeReport);
		// Statistics come first, then the files, directories and containers sections, each from a
		// separate walk of the current tree.
		folderTreeProcessor.process(false, folderTreeReporter);

		// Processing files
		TreeFileReporter treeFileReporter = new TreeFileReporter(folderTreeReport);
		folderTreeProcessor.process(true, treeFileReporter);

		// Processing directories
		TreeDirectoryReporter treeDirectoryReporter = new TreeDirectoryReporter(folderTreeReport);
		folderTreeProcessor.process(true, treeDirectoryReporter);

		// Processing containers
		TreeContainerReporter treeContainerReporter = new TreeContainerReporter(folderTreeReport);
		folderTreeProcessor.process(true, treeContainerReporter);

		if (detailedFolderTreeReport != null) {
			detailedFolderTreeReport.endReport();
		}
		folderTreeReport.endReport();

	}

	/**
	 * Receiving sink: startReport, then statistics, files, directories and containers sections in
	 * the order buildReport walks them, then endReport.
	 */
	public static interface IFolderTreeReport {

		public abstract void startReport();

		public abstract void startDirectories();

		public abstract void addDirectory(String directoryId, String directoryName, String relativeDirectoryPath);

		public abstract void endDirectories();

		public abstract void startFiles();

		public abstract void addFile(String fileId, String fileName, long fileSize, String relativeFilePath);

		public abstract void endFiles();

		public abstract void startContainers();

		public abstract void addContainer(String containerId, String containerName, String relativeContainerPath);

		public abstract void endContainers();

		public abstract void startFoldersStatistics();

		/**
		 * parentFolderId is "" for the tree root, and level counts from 0 at the tree root.
		 */
		public abstract void startFolderStatistics(String parentFolderId, String folderId, String folderPath, int level,
				boolean isRoot);

		public abstract void addFileGroupStatistics(String fileGroup, int totalFilesNb, int addedFilesNb,
				int removedFilesNb, int changedFilesNb, long totalFilesSize, long addedFilesSize,
				long removedFilesSize, long changedFilesSize, long previousTotalFilesSize);

		public abstract void endFolderStatistics();

		public abstract void endFoldersStatistics();

		public abstract void endReport();

	}

}
