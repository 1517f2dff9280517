/*
 * Fans every interpreter callback out to a list of interpreters, so one walk over a tree can feed
 * several consumers at once. Each method loops over the interpreters in registration order and
 * forwards the call with the same arguments. No state is kept apart from the list itself.
 */
package com.brinorix.dmt.engine.foldertree;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

public class FolderTreeAdapter implements IFolderTreeInterpreter
{
    /**
     * A private copy, so later changes to the caller's array or collection do not affect dispatch.
     */
    private final LinkedList<IFolderTreeInterpreter> interpreters;

    public FolderTreeAdapter addInterpreter(IFolderTreeInterpreter interpreter)
    {
        // Returns this so that registrations can be chained. Adding an interpreter from inside a
        // callback changes the list during iteration, and the iterator then throws
        // ConcurrentModificationException.
        interpreters.add(interpreter);
        return this;
    }

    public FolderTreeAdapter(IFolderTreeInterpreter... interpreters)
    {
        // Arrays.asList only wraps the varargs array. The other constructor copies it into the
        // private list.
        this(Arrays.asList(interpreters));
    }

    public FolderTreeAdapter(Collection<IFolderTreeInterpreter> interpreters)
    {
        this.interpreters=new LinkedList<>();
        // A null collection makes addAll throw NullPointerException.
        this.interpreters.addAll(interpreters);
    }

    @Override
    public void addMetadata(String name, String value)
    {
        // If one interpreter throws, the loop stops, and later interpreters never receive this
        // event.
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.addMetadata(name, value);
        }
    }

    @Override
    public void init()
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.init();
        }
    }

    @Override
    public void done()
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.done();
        }
    }

    @Override
    public void open(String url)
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.open(url);
        }
    }

    @Override
    public void close()
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.close();
        }
    }

    @Override
    public void startTree(String uuid, String name, String type, String version, String path)
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            // Every interpreter receives the same header, so all of them describe the same tree.
            interpreter.startTree(uuid, name, type, version, path);
        }
    }

    @Override
    public void startRootParent(String id, String name, String path)
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            // Nesting events reach each interpreter in the same sequence, so each interpreter's
            // own stack of open folders stays consistent.
            interpreter.startRootParent(id, name, path);
        }
    }

    @Override
    public void startRoot(String id, String name, String path, String type)
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.startRoot(id, name, path, type);
        }
    }

    @Override
    public void startDirectory(String id, String name, String path)
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.startDirectory(id, name, path);
        }
    }

    @Override
    public void startFile(String id, String name, long size, String path)
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.startFile(id, name, size, path);
        }
    }

    @Override
    public void startTextFile(String id, String name, long size, String path, String content)
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            // The file content is passed on unchanged to every interpreter.
            interpreter.startTextFile(id, name, size, path, content);
        }
    }

    @Override
    public void endFile()
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.endFile();
        }
    }

    @Override
    public void startContainer(String id, String name, long size, String path)
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.startContainer(id, name, size, path);
        }
    }

    @Override
    public void endContainer()
    {
        // End events use the same forward order as start events, not the reverse, so the
        // first-registered interpreter always hears every event first.
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.endContainer();
        }
    }

    @Override
    public void endDirectory()
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.endDirectory();
        }
    }

    @Override
    public void endRoot()
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.endRoot();
        }
    }

    @Override
    public void endRootParent()
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            interpreter.endRootParent();
        }
    }

    @Override
    public void endTree()
    {
        for (IFolderTreeInterpreter interpreter : interpreters)
        {
            // No interpreter is removed after endTree, so the same adapter can forward a second
            // tree.
            interpreter.endTree();
        }
    }
}
