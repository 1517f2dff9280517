/*
 * Supplies an empty body for every callback of IFolderTreeInterpreter, so a subclass overrides
 * only the events it cares about and ignores the rest.
 */
package com.brinorix.dmt.engine.foldertree;

/**
 * Not abstract, so an instance can also serve on its own as an interpreter that accepts and
 * discards every event, for example where a receiver is required but nothing should happen.
 */
public class FolderTreeInterpreterAdapter implements IFolderTreeInterpreter
{

    @Override
    public void init()
    {
    }
    
    @Override
    public void done()
    {
    }
    
    @Override
    public void open(String resourceId)
    {
    }
    
    @Override
    public void close()
    {
    }

    /**
     * Overriding methods need not call super, since each body here does nothing.
     */
    @Override
    public void startTree(String packageId, String packageName, String packageType, String versionId, String connectionPath)
    {
    }

    @Override
    public void startRootParent(String rootParentId, String rootParentName, String relativeRootParentPath)
    {
    }

    @Override
    public void startRoot(String rootId, String rootName, String relativeRootPath, String rootType)
    {
    }

    @Override
    public void startDirectory(String directoryId, String directoryName, String relativeDirectoryPath)
    {
    }
    
    @Override
    public void startFile(String fileId, String fileName, long fileSize, String relativeFilePath)
    {
    }
    
    @Override
    public void startTextFile(String fileId, String fileName, long fileSize, String relativeFilePath, String content)
    {
    }
    
    @Override
    public void endFile()
    {
    }
    
    @Override
    public void startContainer(String containerId, String containerName, long containerSize, String relativeContainerPath)
    {
    }
    
    @Override
    public void endContainer()
    {
    }

    @Override
    public void endDirectory()
    {
    }

    @Override
    public void addMetadata(String name, String value)
    {
    }
    

    @Override
    public void endRoot()
    {
    }

    @Override
    public void endRootParent()
    {
    }

    @Override
    public void endTree()
    {
    }

}
