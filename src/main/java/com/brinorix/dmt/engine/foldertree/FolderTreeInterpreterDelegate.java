/*
 * Fans out each folder tree event to a list of interpreters, so several consumers can be fed from
 * one traversal. Interpreters are registered with addInterpreter, and every callback walks the
 * list in registration order, passing its arguments unchanged. The delegate keeps no tree state of
 * its own: the order and nesting of calls are whatever the caller produces, and each registered
 * interpreter sees the same sequence.
 */
package com.brinorix.dmt.engine.foldertree;

import java.util.ArrayList;
import java.util.List;

public class FolderTreeInterpreterDelegate<T extends IFolderTreeInterpreter> implements IFolderTreeInterpreter
{

    /**
     * Registration order is dispatch order. Duplicates are not filtered, so an interpreter added
     * twice receives every event twice.
     */
    private final List<T> folderTreeInterpreters = new ArrayList<T>();

    /**
     * Returns the backing list itself, not a copy, so a subclass that walks it sees every
     * interpreter added so far, in the same order the callbacks use.
     */
    protected final Iterable<T> getInterpreters()
    {
        return folderTreeInterpreters;
    }

    /**
     * Adding from inside a callback while one of the loops below is running makes the ArrayList
     * iterator throw ConcurrentModificationException on its next step, so register interpreters
     * before dispatching starts. A null entry would make the next dispatch throw
     * NullPointerException.
     */
    public final void addInterpreter(T folderTreeInterpreter)
    {
        folderTreeInterpreters.add(folderTreeInterpreter);
    }

    @Override
    public void init()
    {
        // There is no exception handling: if one interpreter throws, the exception propagates at
        // once and the interpreters after it in the list do not receive this event. With an empty
        // list every callback is a no-op.
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.init();
        }
    }

    @Override
    public void open(String resourceId)
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.open(resourceId);
        }
    }

    @Override
    public void startTree(String packageId, String packageName, String packageType, String versionId, String connectionPath)
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.startTree(packageId, packageName, packageType, versionId, connectionPath);
        }
    }

    @Override
    public void startRootParent(String rootParentId, String rootParentName, String relativeRootParentPath)
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.startRootParent(rootParentId, rootParentName, relativeRootParentPath);
        }
    }

    @Override
    public void startRoot(String rootId, String rootName, String relativeRootPath, String rootType)
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.startRoot(rootId, rootName, relativeRootPath, rootType);
        }
    }

    @Override
    public void startDirectory(String directoryId, String directoryName, String relativeDirectoryPath)
    {
        for (IFolderTreeInterpreter directoryTreeInterpreter : folderTreeInterpreters)
        {
            directoryTreeInterpreter.startDirectory(directoryId, directoryName, relativeDirectoryPath);
        }
    }
    
    @Override
    public void startFile(String fileId, String fileName, long fileSize, String relativeFilePath)
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.startFile(fileId, fileName, fileSize, relativeFilePath);
        }
    }
    
    @Override
    public void startTextFile(String fileId, String fileName, long fileSize, String relativeFilePath, String content)
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.startTextFile(fileId, fileName, fileSize, relativeFilePath, content);
        }
    }

    @Override
    public void endFile()
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.endFile();
        }
    }
    
    @Override
    public void startContainer(String containerId, String containerName, long containerSize, String relativeContainerPath)
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.startContainer(containerId, containerName, containerSize, relativeContainerPath);
        }
    }

    @Override
    public void endContainer()
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.endContainer();
        }
    }

    @Override
    public void endDirectory()
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.endDirectory();
        }
    }

    @Override
    public void addMetadata(String name, String value)
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.addMetadata(name, value);
        }
    }    

    @Override
    public void endRoot()
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.endRoot();
        }
    }

    @Override
    public void endRootParent()
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.endRootParent();
        }
    }

    @Override
    public void endTree()
    {
        // End events are dispatched in registration order like the start events, not reversed, so
        // the first interpreter added is also the first to see endTree, endRoot and the other end
        // events.
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.endTree();
        }
    }

    @Override
    public void close()
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.close();
        }
    }

    /**
     * Like close, done runs in registration order, so an interpreter that must finish after
     * another has to be added later.
     */
    @Override
    public void done()
    {
        for (IFolderTreeInterpreter folderTreeInterpreter : folderTreeInterpreters)
        {
            folderTreeInterpreter.done();
        }
    }
}
