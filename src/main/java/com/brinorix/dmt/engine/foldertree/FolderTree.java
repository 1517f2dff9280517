/*
 * Builds an in-memory tree of folders, files and metadata from the start and end callbacks of the
 * interpreter interface. The FolderTree object is itself the top folder. Each start of a
 * folder-like node (root parent, root, directory, container) adds the node to the current folder,
 * pushes the current folder on a stack and makes the new node current. The matching end call pops
 * the stack. Files are added to the current folder and are remembered until endFile, so that
 * metadata in between attaches to them. processStart and processEnd replay the stored tree header
 * and footer to another interpreter in the order it expects.
 */
package com.brinorix.dmt.engine.foldertree;

import java.util.Stack;

public class FolderTree extends TreeFolder
                        implements IFolderTreeInterpreter
{
    private String id;
    private String name;
    private String type;
    private String version;
    private String path;
    /**
     * Always points to the folder that receives new nodes, starting at the tree itself.
     */
    private TreeFolder currentFolder;
    private TreeFile currentFile;
    /**
     * Holds the folders enclosing currentFolder. Every start of a folder-like node must be
     * balanced by its end call, otherwise pop throws EmptyStackException.
     */
    private final Stack<TreeFolder> previousFolders;

    public FolderTree()
    {
        // The top folder has no parent and an empty id and name.
        super(null, "", "");
        this.id=null;
        this.name=null;
        this.type=null;
        this.version=null;
        this.path=null;
        this.previousFolders=new Stack<TreeFolder>();
        this.currentFolder=this;
        this.currentFile=null;
    }

    /**
     * Looks the id up through the inherited getFile and returns the node only if it is a TreeRoot.
     * An unknown id or a node of another kind both give null.
     */
    public TreeFolder.TreeRoot getRoot(String rootId)
    {
        TreeFile result=getFile(rootId);
        if (result==null)
        {
            return null;
        }
        else if (result instanceof TreeFolder.TreeRoot)
        {
            return (TreeFolder.TreeRoot)result;
        }
        else
        {
            return null;
        }
    }

    @Override
    public void init()
    {
    }

    @Override
    public void open(String url)
    {
    }

    @Override
    public void startTree(String uuid, String name, String type, String version, String path)
    {
        this.id=uuid;
        this.name=name;
        this.type=type;
        this.version=version;
        this.path=path;
        // A new tree starts adding nodes at the top again, with no open file.
        this.currentFolder=this;
        this.currentFile=null;
    }

    @Override
    public void startRootParent(String id, String name, String path)
    {
        TreeRootParent newRootParent=new TreeRootParent(currentFolder, id, name);
        currentFolder.addFile(newRootParent);
        // The enclosing folder is saved before switching so that endRootParent can restore it.
        this.previousFolders.push(currentFolder);
        currentFolder=newRootParent;
    }

    @Override
    public void startRoot(String id, String name, String path, String type)
    {
        TreeRoot newRoot=new TreeRoot(currentFolder, id, name, type);
        currentFolder.addFile(newRoot);
        this.previousFolders.push(currentFolder);
        currentFolder=newRoot;
    }

    @Override
    public void startDirectory(String id, String name, String path)
    {
        TreeDirectory newDirectory=new TreeDirectory(currentFolder, id, name);
        currentFolder.addFile(newDirectory);
        this.previousFolders.push(currentFolder);
        currentFolder=newDirectory;
    }

    @Override
    public void startFile(String id, String name, long size, String path)
    {
        TreeFile newTreeFile=new TreeFile(currentFolder, id, name, size);
        currentFolder.addFile(newTreeFile);
        // Until endFile clears this, addMetadata attaches to this file instead of to its folder.
        currentFile=newTreeFile;
    }

    @Override
    public void startTextFile(String id, String name, long size, String path, String content)
    {
        TreeFile newTreeFile=new TreeFile.TreeTextFile(currentFolder, id, name, size, content);
        currentFolder.addFile(newTreeFile);
        currentFile=newTreeFile;
    }

    @Override
    public void endFile()
    {
        currentFile=null;
    }

    @Override
    public void startContainer(String id, String name, long size, String path)
    {
        TreeContainer newContainer=new TreeContainer(currentFolder, id, name, size);
        currentFolder.addFile(newContainer);
        this.previousFolders.push(currentFolder);
        currentFolder=newContainer;
    }

    @Override
    public void endContainer()
    {
        // Containers, directories, roots and root parents all share one stack, so their end calls
        // must arrive in exact reverse order of their starts.
        currentFolder=this.previousFolders.pop();
    }

    @Override
    public void endDirectory()
    {
        currentFolder=this.previousFolders.pop();
    }

    @Override
    public void addMetadata(String name, String value)
    {
        Metadata metadata=new Metadata(name, value);

        // Metadata goes to the open file first, then to the current folder, and only otherwise to
        // the tree itself.
        if (currentFile!=null)
        {
            currentFile.addMetadata(metadata);
        }
        else if (currentFolder!=null)
        {
            currentFolder.addMetadata(metadata);
        }
        else
        {
            this.addMetadata(metadata);
        }
    }

    @Override
    public void endRoot()
    {
        currentFolder=this.previousFolders.pop();
    }

    @Override
    public void endRootParent()
    {
        currentFolder=this.previousFolders.pop();
    }

    @Override
    public void endTree()
    {
    }

    @Override
    public void close()
    {
    }

    @Override
    public void done()
    {
    }

    /**
     * Sends init, open with a null url, and startTree with the header fields stored by startTree,
     * in that order.
     */
    protected final void processStart(String path, IFolderTreeInterpreter builder)
    {
        builder.init();
        builder.open(null);
        builder.startTree(id, name, type, version, this.path);
    }

    /**
     * Closes the builder in the reverse order of processStart: endTree, then close, then done.
     */
    protected final void processEnd(IFolderTreeInterpreter builder)
    {
        builder.endTree();
        builder.close();
        builder.done();
    }
}
