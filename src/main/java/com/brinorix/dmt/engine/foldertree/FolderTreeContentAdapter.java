/*
 * Passes each content interpreter call on to a list of interpreters in the order they were added,
 * so one content stream can feed several consumers. With an empty list every call does nothing.
 */
package com.brinorix.dmt.engine.foldertree;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

public class FolderTreeContentAdapter implements IFolderTreeContentInterpreter {
	private final LinkedList<IFolderTreeContentInterpreter> interpreters = new LinkedList<IFolderTreeContentInterpreter>();

	public FolderTreeContentAdapter addInterpreter(
			IFolderTreeContentInterpreter interpreter) {
		// Returns this so calls can be chained.
		interpreters.add(interpreter);
		return this;
	}

	public FolderTreeContentAdapter(IFolderTreeContentInterpreter... interpreters) {
		// The varargs array is viewed as a list and copied by the collection constructor.
		this(Arrays.asList(interpreters));
	}

	public FolderTreeContentAdapter(
			Collection<IFolderTreeContentInterpreter> interpreters) {
		// Elements are copied, so later changes to the given collection do not reach the adapter.
		this.interpreters.addAll(interpreters);
	}

	public void addMetadata(String name, String value) {
		for (IFolderTreeContentInterpreter interpreter : interpreters) {
			interpreter.addMetadata(name, value);
		}
	}

	public void init() {
		for (IFolderTreeContentInterpreter interpreter : interpreters) {
			interpreter.init();
		}
	}

	public void done() {
		for (IFolderTreeContentInterpreter interpreter : interpreters) {
			interpreter.done();
		}

	}

	public void open(String identifier) {
		for (IFolderTreeContentInterpreter interpreter : interpreters) {
			interpreter.open(identifier);
		}
	}

	public void close() {
		for (IFolderTreeContentInterpreter interpreter : interpreters) {
			interpreter.close();
		}
	}

	public void startContent(String id, String name, String type,
			String version, String packagePath) {
		for (IFolderTreeContentInterpreter interpreter : interpreters) {
			interpreter.startContent(id, name, type, version, packagePath);
		}

	}

	public void addRoot(int id, String path, String type) {
		for (IFolderTreeContentInterpreter interpreter : interpreters) {
			interpreter.addRoot(id, path, type);
		}
	}

	public void endContent() {
		for (IFolderTreeContentInterpreter interpreter : interpreters) {
			interpreter.endContent();
		}
	}
}
