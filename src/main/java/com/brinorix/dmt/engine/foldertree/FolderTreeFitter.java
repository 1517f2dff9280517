package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.FatalLogException;
import com.brinorix.util.logger.exceptions.LogException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This is a FolderTreeIntepreter wrapper that fits the folder tree to a provided {@link FolderTreeContent}, that is ensuring
 * the proper path, using the proper roots.
 */
public class FolderTreeFitter extends FolderTreeAdapter
{
    /**
     * Guards so the wrapped interpreter gets startTree exactly once, before any other event,
     * whichever event arrives first.
     */
    private boolean startTreeCalled = false;
    private boolean endTreeCalled = false;

    /**
     * Holds joined paths rather than bare names, so its size is the open depth; size 1 means only
     * the root is open.
     */
    private final LinkedList<String> directoryPath = new LinkedList<String>();
    private final FolderTreeContent folderTreeContent;

    private String packageId;
    private String packageName;
    private String packageType;
    private String versionId;
    private String connectionPath;

    /**
     * Joins the name onto the current top before pushing. For example, pushing "src" while "app"
     * is on top pushes "app" and "src" joined by FileHelper. On an empty stack the name is pushed
     * as given.
     */
    private final String pushDirectoryPath(String path)
    {
        if (!directoryPath.isEmpty())
        {
            path = FileHelper.buildPortableFilePath(directoryPath.peek(), path);
        }
        directoryPath.push(path);
        return path;
    }

    private final String peekDirectoryPath()
    {
        return directoryPath.isEmpty() ? null : directoryPath.peek();
    }

    /**
     * LinkedList.pop throws NoSuchElementException on an empty stack, so every pop must match an
     * earlier push.
     */
    private final String popDirectoryPath()
    {
        return directoryPath.pop();
    }

    // This is a mapping from root path to root.
    private final Map<String, FolderTreeContent.Root> rootsByPath = new HashMap<String, FolderTreeContent.Root>();

    /**
     * Reads the package parameters and the roots from the content up front. If two roots share a
     * portable path it throws a LogException error; any other fatal error is rethrown unchanged.
     */
    public FolderTreeFitter(IFolderTreeInterpreter folderTreeInterpreter, FolderTreeContent folderTreeContent) throws LogException
    {
        super(folderTreeInterpreter);
        this.folderTreeContent = folderTreeContent;
            // Read the package parameters and build the mapping from root path to root
        try
        {
            this.folderTreeContent.process(new FolderTreeContentAdapter()
            {
                @Override
                public void startContent(String packageId, String packageName, String packageType, String versionId, String connectionPath)
                {
                    FolderTreeFitter.this.packageId = packageId;
                    FolderTreeFitter.this.packageName = packageName;
                    FolderTreeFitter.this.packageType = packageType;
                    FolderTreeFitter.this.versionId = versionId;
                    FolderTreeFitter.this.connectionPath = connectionPath;
                }

                @Override
                public void addRoot(int id, String path, String type)
                {
                    // Keys are kept in portable form, so lookups into rootsByPath must use that
                    // same form to match.
                    path = FileHelper.getPortablePath(path);
    
                    FolderTreeContent.Root root = folderTreeContent.getRoot(id);
                    FolderTreeContent.Root existingRoot = rootsByPath.put(path, root);
                    if (existingRoot != null)
                    {
                        // Error: two roots mapped to the same path
                        // The resulting mapping is ambiguous and cannot be resolved
                        // automatically.
                        throw Logging.fatal("cast.dmt.engine.foldertree.pathUsedTwice",
                                    "PATH", path,
                                    "ROOTID1", Integer.valueOf(root.getId()), "ROOTID2", Integer.valueOf(existingRoot.getId()));
                    }
                }
            });
        }
        catch (FatalLogException fle)
        {
            // Only the path conflict is handled here, any other fatal error is rethrown
            if (!"cast.dmt.engine.foldertree.pathUsedTwice".equals(fle.getErrorMessageId()))
            {
                throw fle;
            }
            // Here we translate the fatal path conflict into an error
            throw Logging.error(fle, "cast.dmt.engine.foldertree.pathUsedTwiceUncountered");
        }

    }

    /**
     * The arguments are ignored. The values read from the content are forwarded instead, and only
     * on the first call.
     */
    @Override
    public final void startTree(String packageId, String packageName, String packageType, String versionId, String connectionPath)
    {
        if (!startTreeCalled)
        {
            startTreeCalled = true;
            // Here we always pass the package parameters read from the folder tree content
            super.startTree(this.packageId, this.packageName, this.packageType, this.versionId, this.connectionPath);
        }
    }

    @Override
    public final void startRoot(String rootId, String rootName, String relativeRootPath, String rootType)
    {
        // Here we push the root into the the directory path
        startTree(null, null, null, null, null);
        // Pushed before forwarding, so directories started inside this root are joined onto the
        // root name.
        this.pushDirectoryPath(rootName);
        super.startRoot(rootId, rootName, relativeRootPath, rootType);
    }

    /**
     * A directory opened while nothing is on the stack is turned into a root. Its name must be a
     * registered root path, and the wrapped interpreter sees startRoot instead of startDirectory.
     */
    @Override
    public final void startDirectory(String directoryId, String directoryName, String relativeDirectoryPath)
    {
        startTree(null, null, null, null, null);
        
        // The directory path is empty only when no root has been started yet
        if (this.peekDirectoryPath() == null)  // top level directory
        {
            // We look up the root by the directory name used as path and start it as a root
            FolderTreeContent.Root root = rootsByPath.get(FileHelper.getPortablePath(directoryName));
            startRoot(String.valueOf(root.getId()), directoryName, root.getPath(), root.getType());
        }
        else
        {
            // And we push the directory name in the path
            this.pushDirectoryPath(directoryName);
            // Forwarded after the push, mirroring endDirectory, which forwards before popping.
            super.startDirectory(directoryId, directoryName, relativeDirectoryPath);
        }
    }

    @Override
    public final void startFile(String fileId, String fileName, long fileSize, String relativeFilePath)
    {
        // Every event first ensures startTree has gone out, so a source that never sends it still
        // yields a well-formed sequence.
        startTree(null, null, null, null, null);
        super.startFile(fileId, fileName, fileSize, relativeFilePath);
    }
    
    @Override
    public final void startTextFile(String fileId, String fileName, long fileSize, String relativeFilePath, String content)
    {
        startTree(null, null, null, null, null);
        super.startTextFile(fileId, fileName, fileSize, relativeFilePath, content);
    }

    @Override
    public final void endFile()
    {
        startTree(null, null, null, null, null);
        super.endFile();
    }

    @Override
    public final void startContainer(String containerId, String containerName, long containerSize, String relativeContainerPath)
    {
        startTree(null, null, null, null, null);
        super.startContainer(containerId, containerName, containerSize, relativeContainerPath);
    }

    @Override
    public final void endContainer()
    {
        startTree(null, null, null, null, null);
        super.endContainer();
    }

    @Override
    public final void endDirectory()
    {
        startTree(null, null, null, null, null);
        // When only the root remains in the directory path, the directory being closed
        // was started as a root, so the root is closed instead.
        if (directoryPath.size() == 1)
        {
            // endRoot pops as well, so the stack ends empty and the next top-level directory is
            // again treated as a root.
            this.endRoot();
        }
        else
        {
            super.endDirectory();
            // Popped after forwarding, matching the push in startDirectory.
            this.popDirectoryPath();
        }
    }

    @Override
    public final void endRoot()
    {
        startTree(null, null, null, null, null);
        super.endRoot();
        // The root is popped from the directory path as well.
        this.popDirectoryPath();
    }

    @Override
    public final void endTree()
    {
        // Called first so an empty tree still gets startTree before endTree. Repeated endTree
        // calls are dropped.
        startTree(null, null, null, null, null);
        if (!endTreeCalled)
        {
            endTreeCalled = true;
            super.endTree();
        }
    }
    
    @Override
    public final void done()
    {
    	super.done();
    	
    	// Drops entries left over when start and end events did not balance.
    	directoryPath.clear();
    }

}
