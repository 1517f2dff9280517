package com.brinorix.util.undo;

/**
 * An {@link UndoRedoManager} call this interface when an undo operation has
 * to be carried out. This interface must be implemented in the document that
 * defines undo/redo operations.
 * @param <T> Type of object that can be registered
 * @param <I> Type of identifier of undo registration
 */
public interface IUndoRedoDocument<T, I> {
	/**
	 * Add an object in the document undoing its deletion.
	 * @param undoItem The object to add back
	 * @param position The position where to add the object
	 * @return Return a unique identifier of new object
	 */
	public I addObjectToUndoItsDeletion(T undoItem, Integer position);
	
	/**
	 * Remove an object from the document undoing its creation.
	 * @param itemId The identifier of the object to remove
	 * @return The removed object and its identifier
	 */
	public UndoObjectInfo<T, I> removeObjectToUndoItsCreation(I itemId);
	
	/**
	 * Change an object properties in the document undoing its change.
	 * @param itemId The object identifier
	 * @param item The object holding the registered changes (the undo item)
	 * @return The changed object and its identifier (the reflect item)
	 */
	public UndoObjectInfo<T, I> replaceObjectToUndoItsChanges(I itemId, T item);
}
