package com.brinorix.util.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * An undo record that defines all items to change during an operation.
 * Each undo items influence the document undo/redo stack of an application.
 * Undo/redo are done by calling the abstract generic methods in document
 * to undo/redo the changes.
 */
class UndoRecord<T, I> {
	private final String operationName;
	private final Object filter;
	/**
	 * Items are kept newest first, because recordItem inserts at index 0, so undo replays them in
	 * reverse recording order.
	 */
	private List<UndoItem> items;
	
	/**
	 * Contructor to create an undo record.
	 * @param operationName Name of an undo operation displayed in menus
	 * @param filter Filter specified when calling {@link UndoRedoManager#startRecording(String, Object)}
	 */
	UndoRecord(String operationName, Object filter) {
		this.operationName = operationName;
		this.filter = filter;
		this.items = new ArrayList<UndoRecord<T, I>.UndoItem>();
	}
	
	/**
	 * Method to do an undo operation to an application.
	 * @return Next undo/redo record to do the reflect operation to this undo operation
	 */
	public UndoRecord<T, I> performUndo(IUndoRedoDocument<T, I> document) {
		// The reverse record keeps the same name and filter, so menus and filtered deletion treat
		// it as the same operation.
		UndoRecord<T, I> redoRecord = new UndoRecord<T, I>(this.operationName, this.filter);
		UndoItem redoItem;
		for(UndoRecord<T, I>.UndoItem item : items) {
			redoItem = item.performUndo(document);
			// Inserting at 0 again reverses the order, so redo replays items in their original
			// recording order.
			if (redoItem != null)
				redoRecord.recordItem(redoItem);
		}
		// A null result means there is nothing to push onto the opposite stack.
		if (redoRecord.isEmpty())
			redoRecord = null;
		return (redoRecord);
	}

	/**
	 * @return Name of an undo operation displayed in menus
	 */
	String getOperationName() {
		return operationName;
	}
	
	/**
	 * @return Filter object specified when calling {@link UndoRedoManager#startRecording(String, Object)}
	 */
	Object getFilter() {
		return filter;
	}
	
	/**
	 * Add an undo item to undo.
	 * @param undoItem The undo item to add
	 */
	public void recordItem(UndoRecord<T, I>.UndoItem undoItem) {
		items.add(0, undoItem);
	}
	
	/**
	 * Add an undo item to undo.
	 * @param object The object to undo
	 * @param identifier The id of this object
	 * @param type The undo operation type to raised
	 */
	public void recordItem(T object, I identifier, Integer position, UndoOperationType type) {
		UndoItem undoItem;
		UndoObjectInfo<T, I> objectInfo;
		
		objectInfo = new UndoObjectInfo<T, I>(object, identifier, position);

		undoItem = new UndoItem(objectInfo, type);
		recordItem(undoItem);
	}
	
	/**
	 * Add an undo item to undo.
	 * @param object The object to undo
	 * @param identifier The id of this object
	 * @param type The undo operation type to raised
	 */
	public void recordItem(T object, I identifier, UndoOperationType type) {
		recordItem(object, identifier, null, type);
	}
	
	/**
	 * @return True if no items have been registered in record
	 */
	public boolean isEmpty() {
		return items.isEmpty();
	}
	
	/**
	 * Internal class to store one undo/reflect operation.
	 */
	class UndoItem {
		private UndoObjectInfo<T, I> objectInfo;
		private UndoOperationType type;
		
		/**
		 * Constructor to create an undo item.
		 * @param objectInfo The object and its identifier of the item
		 * @param type The undo type to do or to reflect
		 */
		UndoItem(UndoObjectInfo<T, I> objectInfo, UndoOperationType type) {
			this.objectInfo = objectInfo;
			this.type = type;
		}

		/**
		 * Method to do an undo operation item to an application.
		 * @return Next undo/redo item to do the reflect operation
		 */
		@SuppressWarnings("incomplete-switch")
		UndoRecord<T, I>.UndoItem performUndo(IUndoRedoDocument<T, I> document) {
			UndoObjectInfo<T, I> newObjectInfo = null;
			
			switch(type) {
			case OBJECT_CREATED:
				newObjectInfo = document.removeObjectToUndoItsCreation(objectInfo.getIdentifier());
				// When the document reports no position, the recorded one is kept, so a later
				// re-add restores the object where it was.
				if (newObjectInfo.getPosition() == null)
					newObjectInfo.setPosition(objectInfo.getPosition());
				break;
			case OBJECT_CHANGED:
				// The document returns the state it replaced, and that state becomes the item for
				// the opposite direction.
				newObjectInfo = document.replaceObjectToUndoItsChanges(objectInfo.getIdentifier(), objectInfo.getObject());
				break;
			case OBJECT_DELETED:
				I identifier;
				
				identifier = document.addObjectToUndoItsDeletion(objectInfo.getObject(), objectInfo.getPosition());
				// The re-added object may get a new identifier, and later undo or redo must use
				// it. The position is copied from this item.
				newObjectInfo = new UndoObjectInfo<T, I>(objectInfo.getObject(), identifier);
				if (newObjectInfo.getPosition() == null)
					newObjectInfo.setPosition(objectInfo.getPosition());
			}
			
			if (newObjectInfo != null)
				return new UndoItem(newObjectInfo, type.getReflectType());
			else
				return null;
		}
	}
}
