package com.brinorix.util.undo;

/**
 * This class defines information about an undo/reflect item:
 * the object itself and an identifier of the object.
 * @param <T> Type of object that can be registered
 * @param <I> Type of unique identifier of object registered
 */
public class UndoObjectInfo<T, I> {
	/**
	 * Object and identifier are fixed. Position stays settable because performUndo fills it in
	 * when the document returns no position.
	 */
	private final T object;
	private final I identifier;
	private Integer position;
	
	/**
	 * Constructor to create an undo/reflect item.
	 * @param object The object stored by the reflect item
	 * @param identifier The identifier of the object
	 * @param position The position of the object
	 */
	public UndoObjectInfo(T object, I identifier, Integer position) {
		// A null position means none is known, and it is passed to addObjectToUndoItsDeletion as
		// is.
		this.object = object;
		this.identifier = identifier;
		this.position = position;
	}
	
	/**
	 * Constructor to create an undo/reflect item.
	 * @param object The object stored by the reflect item
	 * @param identifier The identifier of the object
	 */
	public UndoObjectInfo(T object, I identifier) {
		this(object, identifier, null);
	}
	
	/**
	 * @param position The position of object
	 */
	public void setPosition(Integer position) {
		this.position = position;
	}
	
	/**
	 * @return The object stored by the item
	 */
	public T getObject() {
		return object;
	}
	
	/**
	 * @return The identifier of the object
	 */
	public I getIdentifier() {
		return identifier;
	}
	
	/**
	 * @return The position of the object
	 */
	public Integer getPosition() {
		return position;
	}
}
