package com.brinorix.util.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a manager that manages the undo/redo stacks of an application for
 * several documents.
 * @param <T> Type of object that can be registered
 * @param <I> Type of unique identifier of object registered
 */
public class UndoRedoManager<T, I> {
	private IUndoRedoDocument<T, I> document;
	/**
	 * In both lists, index 0 is the top of the stack, because new records are inserted at 0.
	 */
	private List<UndoRecord<T, I>> undoList;
	private List<UndoRecord<T, I>> redoList;
	/**
	 * Null when no recording is open. recordOperation then ignores its calls.
	 */
	private UndoRecord<T, I> currentRecord;
	private List<IUndoRedoManagerChangeListener<T, I>> listeners;

	/**
	 * Constructor to create an undo/redo manager.
	 * @param document The document to manage
	 */
	public UndoRedoManager(IUndoRedoDocument<T, I> document) {
		this.document = document;
		this.undoList = new ArrayList<UndoRecord<T, I>>();
		this.redoList = new ArrayList<UndoRecord<T, I>>();
		this.currentRecord = null;
		this.listeners = new ArrayList<IUndoRedoManagerChangeListener<T, I>>();
	}
	
	/**
	 * Call this method each time you call a function that could change your document and
	 * that needs to be undone. Call the method {@link #recordOperation(Object, Object, UndoOperationType)}
	 * for each change made to your document.
	 * Never call this method if it had not been called before the previous call of the function.
	 * @param operationName The operation name (it is used to display it in menus)
	 */
	public void startRecording(String operationName) {
		startRecording(operationName, null);
	}
	
	/**
	 * Call this method each time you call a function that could change your document and
	 * that needs to be undone. Call the method {@link #recordOperation(Object, Object, UndoOperationType)}
	 * for each change made to your document.
	 * Never call this method if it had not been called before the previous call of the function.
	 * @param operationName The operation name (it is used to display it in menus)
	 * @param filter Filter name that could be used to delete this operation by calling
	 * the method {@link #deleteFilteredOperations(Object)}
	 */
	public void startRecording(String operationName, Object filter) {
		// An unfinished recording is closed and kept rather than lost.
		if (currentRecord != null)
			finalizeRecording();
		// Any new operation discards the redo history, even one that ends up recording nothing.
		redoList.clear();
		currentRecord = new UndoRecord<T, I>(operationName, filter);
	}
	
	/**
	 * Call this method when the function stops working. 
	 * You must have called this method before the next call of the method {@link #startRecording(String)}.
	 */
	public void finalizeRecording() {
		if (currentRecord == null)
			return;
		// Empty records are dropped, so an operation that changed nothing gets no undo entry.
		// Listeners are still notified.
		if (!currentRecord.isEmpty())
			undoList.add(0, currentRecord);
		currentRecord = null;
		propagateChanges();
	}
	
	/**
	 * Call this method to cancel the last recording transaction.
	 */
	public void cancelRecording() {
		// This discards the open record without touching the document or notifying listeners. The
		// redo history cleared by startRecording stays cleared.
		currentRecord = null;
	}
	
	/**
	 * Return if a record transaction is already in progress.
	 * @return The state of recording
	 */
	public boolean isRecordInProgress() {
		if (currentRecord != null)
			return (true);
		else
			return (false);
	}
	
	/**
	 * Call this method to register an operation made on an object by your function started
	 * previously with the method {@link #startRecording(String)}.
	 * @param undoItem The object to undo when undoing the next operation menu
	 * @param undoItemId The unique id of undo item
	 * @param type Type of operation to do on the redo item to get back 
	 */
	public void recordOperation(T undoItem, I undoItemId, UndoOperationType type) {
		if (currentRecord == null)
			return;
		currentRecord.recordItem(undoItem, undoItemId, type);
	}
	
	/**
	 * Call this method to register an operation made on an object by your function started
	 * previously with the method {@link #startRecording(String)}.
	 * @param undoItem The object to undo when undoing the next operation menu
	 * @param undoItemId The unique id of undo item
	 * @param position The position of undo item when is removed
	 * @param type Type of operation to do on the redo item to get back 
	 */
	public void recordOperation(T undoItem, I undoItemId, Integer position, UndoOperationType type) {
		if (currentRecord == null)
			return;
		currentRecord.recordItem(undoItem, undoItemId, position, type);
	}
	
	/**
	 * Call this method to register an operation made on an object that is done after the previous
	 * record has been done. This object operation will be registered in the first stack to be
	 * undone/redone.
	 * NB: You can call this method when history is empty, in this case nothing is done.
	 * @param undoItem The object to undo when undoing the next operation menu
	 * @param undoItemId The unique id of undo item
	 * @param position The position of undo item when is removed
	 * @param type Type of operation to do on the redo item to get back 
	 */
	public void lateRecordOperation(T undoItem, I undoItemId, Integer position, UndoOperationType type) {
		// With a recording open, the item goes into it. Otherwise it joins the latest undo record
		// and, being inserted first, is undone before that record's other items.
		if (currentRecord != null)
			recordOperation(undoItem, undoItemId, position, type);
		else if (!undoList.isEmpty()) {
			UndoRecord<T, I> lateRecord;
			
			lateRecord = undoList.get(0);
			lateRecord.recordItem(undoItem, undoItemId, position, type);
		}
	}
	
	/**
	 * Get current operation name to cancel.
	 * @return The operation name to cancel (or null if nothing to undo)
	 */
	public String getCurrentUndoName() {
		String operationName = null;
		
		if (!undoList.isEmpty()) {
			operationName = undoList.get(0).getOperationName();
		}
		return (operationName);
	}
	
	/**
	 * Get current operation name to redo.
	 * @return The operation name to redo (or null if nothing to redo)
	 */
	public String getCurrentRedoName() {
		String operationName = null;
		
		if (!redoList.isEmpty()) {
			operationName = redoList.get(0).getOperationName();
		}
		return (operationName);
	}
	
	/**
	 * Put back application in document to its previous state.
	 * This method calls the methods which the application must have
	 * implemented to do the callback in its side and undo/redo items.
	 * @see IUndoRedoDocument#addObjectToUndoItsDeletion(Object, Integer)
	 * @see IUndoRedoDocument#removeObjectToUndoItsCreation(Object)
	 * @see IUndoRedoDocument#replaceObjectToUndoItsChanges(Object, Object)
	 */
	public void undo() {
		UndoRecord<T, I> redoRecord;
		
		// Finalizing first means undo acts on the in-progress changes as one unit.
		if (currentRecord != null)
			finalizeRecording();
		if (undoList.isEmpty())
			return;
		// Performing the undo builds the reverse record, which becomes the top of the redo stack.
		redoRecord = undoList.remove(0).performUndo(document);
		if (redoRecord != null)
			redoList.add(0, redoRecord);
		propagateChanges();
	}
	
	/**
	 * Restore application in document to state before undoing its
	 * previous operation.
	 * This method calls the methods which the application must have
	 * implemented to do the callback in its side and undo/redo items.
	 * @see IUndoRedoDocument#addObjectToUndoItsDeletion(Object, Integer)
	 * @see IUndoRedoDocument#removeObjectToUndoItsCreation(Object)
	 * @see IUndoRedoDocument#replaceObjectToUndoItsChanges(Object, Object)
	 */
	public void redo() {
		UndoRecord<T, I> undoRecord;
		
		if (currentRecord != null)
			finalizeRecording();
		if (redoList.isEmpty())
			return;
		// Redo records hold reflected items, so performing them with the same method reapplies the
		// original changes.
		undoRecord = redoList.remove(0).performUndo(document);
		if (undoRecord != null)
			undoList.add(0, undoRecord);
		propagateChanges();
	}
	
	/**
	 * Clear all registered undo/redo transactions.
	 * Attention: it will reinitialize completely undo/redo object reference lists. Make
	 * sure you will reinitialize all document states to avoid an inconstant state.
	 */
	public void reset() {
		// Any open recording is discarded as well.
		currentRecord = null;
		undoList.clear();
		redoList.clear();
		propagateChanges();
	}
	
	/**
	 * Delete filtered undo operations from undo/redo stacks.
	 * @param filter Filter name to delete
	 */
	public void deleteFilteredOperations(Object filter) {
		List<UndoRecord<T, I>> filteredRecords;
		
		// A null filter matches nothing, so records started without a filter cannot be deleted
		// this way.
		if (filter == null)
			return;
		// Matches are collected first and removed afterwards, because removing while iterating the
		// list would throw ConcurrentModificationException.
		filteredRecords = new ArrayList<UndoRecord<T,I>>();
		for(UndoRecord<T, I> record : undoList) {
			if (filter.equals(record.getFilter()))
				filteredRecords.add(record);
		}
		undoList.removeAll(filteredRecords);
		filteredRecords.clear();
		for(UndoRecord<T, I> record : redoList) {
			if (filter.equals(record.getFilter()))
				filteredRecords.add(record);
		}
		redoList.removeAll(filteredRecords);
		// Listeners are notified even when nothing was removed.
		propagateChanges();
	}
	
	/**
	 * Return if the undo/redo manager has an undo or redo operation that
	 * has the specified filter name.
	 * @param filter Filter name to search in undo/redo stacks
	 * @param considerRedoOperations Search also in redo stack operations
	 * @return True if the manager has an undo/redo operation
	 */
	public boolean hasFilteredOperations(Object filter, boolean considerRedoOperations) {
		if (filter == null)
			return (false);
		for(UndoRecord<T, I> record : undoList) {
			if (filter.equals(record.getFilter()))
				return (true);
		}
		if (considerRedoOperations) {
			for(UndoRecord<T, I> record : redoList) {
				if (filter.equals(record.getFilter()))
					return (true);
			}
		}
		return (false);
	}
	
	/**
	 * Add a new listener called when undo/redo stacks are modified.
	 * @param listener The listener to call
	 */
	public void addListener(IUndoRedoManagerChangeListener<T, I> listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes a listener called when undo/redo stacks are modified.
	 * @param listener The listener to remove
	 */
	public void removeListener(IUndoRedoManagerChangeListener<T, I> listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Removes all listeners which is no more useful.
	 */
	public void removeAllListeners() {
		listeners.clear();
	}
	
	/**
	 * Propagates modification of undo/redo stacks to listeners.
	 */
	public void propagateChanges() {
		// The list is iterated directly, so a listener must not add or remove listeners from
		// statusChanged.
		for(IUndoRedoManagerChangeListener<T, I> listener : listeners) {
			listener.statusChanged(this);
		}
	}
}
