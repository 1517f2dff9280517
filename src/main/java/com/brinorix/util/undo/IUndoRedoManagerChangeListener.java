package com.brinorix.util.undo;

/**
 * This interface allows to listen to events sent by
 * an {@link UndoRedoManager} instance.
 * @param <T> Type of object that can be registered
 * @param <I> Type of unique identifier of object registered
 */
public interface IUndoRedoManagerChangeListener<T, I> {
	/**
	 * Called every time an undo/redo modification has been done.
	 * When this method is called, you can update undo/redo menu items.
	 * @param manager The undo/redo manager that has changed
	 */
	public void statusChanged(UndoRedoManager<T, I> manager);
}
