package com.brinorix.util.undo;

/**
 * This enumerated type reprensent an undo operation done during the
 * call of {@link UndoRedoManager#startRecording(String)}
 * and {@link UndoRedoManager#finalizeRecording()}. Every operation has a redo operation
 */
public enum UndoOperationType {
	/**
	 * Undo operation of an object creation in document
	 * This object was created at first place and has to be deleted to undo operation
	 */
	OBJECT_CREATED() {
		// Undoing a creation deletes the object, so the redo item must re-add it.
		@Override
		UndoOperationType getReflectType() {
			return UndoOperationType.OBJECT_DELETED;
		}
	},
	/**
	 * Undo operation of an object change in document
	 * This object has to be recreated from undo object recorded
	 */
	OBJECT_CHANGED() {
		// A change is its own reverse: the document returns the state it replaced, and that state
		// is applied on the next swap.
		@Override
		UndoOperationType getReflectType() {
			return UndoOperationType.OBJECT_CHANGED;
		}
	},
	/**
	 * Undo operation of an object deletion in document
	 * This object was deleted at first place and has to be created to undo operation
	 */
	OBJECT_DELETED() {
		@Override
		UndoOperationType getReflectType() {
			// Reflecting twice gives back the original type, for every constant.
			return UndoOperationType.OBJECT_CREATED;
		}
	};
	
	/**
	 * @return Operation to do to undo operation to redo contrary operation
	 */
	abstract UndoOperationType getReflectType();
}
