/*
 * Tests an undo/redo manager by driving it through a small in-memory document that keeps its
 * objects in a list and implements the manager's three restore callbacks. Each editing method
 * changes the list and reports the change to the manager: the object's identifier, a backup
 * instance where one is needed, and for creations and deletions the list index. Undo and redo then
 * call back into the document to add, remove or swap objects. Tests open a group with
 * startRecording, make edits, and close it with finalizeRecording or cancelRecording. They then
 * check the undo and redo names, the object count, each object's content and its position.
 */
package com.brinorix.util.undo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/* -------------------------------------------
 * Test of UndoRedoManager.
 * ------------------------------------------- */
public class UndoRedoManagerTest
{
	/* --------------------------------------
	 * Class used to test the UndoRedoManager.
	 * -------------------------------------- */
	static class UndoDocument implements IUndoRedoDocument<UndoDocument.DocumentObject, Integer>
	{
		/* ------------------------------------------
		 * An object to store in the document.
		 * ------------------------------------------ */
		static class DocumentObject
		{
			/**
			 * Lookups compare this int with an Integer identifier by unboxing, so a null
			 * identifier passed to a lookup throws NullPointerException.
			 */
			private int _id;
			/**
			 * isObjectPresent calls equals on this field, so it must not be null when that check
			 * runs.
			 */
			private String _content;
			
			DocumentObject(int id, String content)
			{
				_id = id;
				_content = content;
			}
			
			/**
			 * Builds a new instance rather than calling super.clone, so no Cloneable is needed.
			 * The copy is a separate snapshot: later edits to the live object do not reach it.
			 */
			@Override
			public DocumentObject clone() { return new DocumentObject(_id, _content); }
		}
		
		/* ----------------------
		 * The content of the document.
		 * ---------------------- */
		private final List<DocumentObject> _objects = new ArrayList<>();
		
		/* ----------------------
		 * The undo/redo manager.
		 * ---------------------- */
		private final UndoRedoManager<DocumentObject, Integer> _undoManager = new UndoRedoManager<>(this);
		
		/* ------------------------
		 * Addition of an object to undo its deletion.
		 * ------------------------ */
		@Override
		public Integer addObjectToUndoItsDeletion(DocumentObject object, Integer position) {
			// A null position appends at the end. Otherwise ArrayList inserts at that index and
			// shifts later elements right, and an index larger than the size throws
			// IndexOutOfBoundsException.
			if (position == null)
				_objects.add(object);
			else
				_objects.add(position, object);
			// Returns the identifier the restored object now carries in the list.
			return object._id;
		}
		
		/* ------------------------
		 * Removal of an object to undo its creation.
		 * ------------------------ */
		@Override
		public UndoObjectInfo<DocumentObject, Integer> removeObjectToUndoItsCreation(Integer objectIdentifier) {
			// Linear search by identifier; only the first match is removed.
			for (DocumentObject object : _objects)
			{
				if (object._id == objectIdentifier)
				{
					// The method returns right after removing, before the for-each iterator
					// advances again, so no ConcurrentModificationException is raised.
					_objects.remove(object);
					// Hands back the removed instance with its identifier, so a later redo can put
					// the same object back.
					return new UndoObjectInfo<>(object, object._id);
				}
			}
			// Null when no object carries that identifier; the list is left unchanged.
			return null;
		}
		
		/* ------------------------
		 * Replacement of an object with its 'before modification' instance.
		 * ------------------------ */
		@Override
		public UndoObjectInfo<DocumentObject, Integer> replaceObjectToUndoItsChanges(Integer objectIdentifier, DocumentObject backupInstance) {
			// Finds the live object whose changes are being reverted, matching its current
			// identifier.
			for (DocumentObject object : _objects)
			{
				if (object._id == objectIdentifier)
				{
					// DocumentObject does not override equals, so indexOf matches by identity and
					// finds this exact instance.
					int i = _objects.indexOf(object);
					// Removing and inserting at the same index keeps the backup in the original
					// object's place. Returning right after stops the loop before its iterator can
					// see the change.
					_objects.remove(i);
					_objects.add(i, backupInstance);
					// Returns the displaced live object with the backup's identifier, which is the
					// key the object has after the swap. Example: modifyObjectWithId(1, 10, ...)
					// records a backup with id 1 under key 10. Undo finds id 10, swaps in the id-1
					// backup, and returns the id-10 instance keyed by 1.
					// testUndoRedoChangeObjectId then expects redo to bring back id 10.
					return new UndoObjectInfo<>(object, backupInstance._id);
				}
			}
			// Null when no object carries the identifier.
			return null;
		}
		
		/* ------------------------
		 * Methods to add/modify/remove objects or clear all the objects within the document.
		 * ------------------------ */
		public void startRecording(String description)							{ _undoManager.startRecording(description); }
		/**
		 * Closes the group opened by startRecording; afterwards the tests expect its description
		 * as the current undo name.
		 */
		public void finalizeRecording()											{ _undoManager.finalizeRecording(); }
		/**
		 * Drops the open group. testCancelRecording expects no undo or redo name afterwards and no
		 * recording in progress.
		 */
		public void cancelRecording()											{ _undoManager.cancelRecording(); }
		
		/**
		 * Appends first, then records the creation with no backup, since nothing existed before
		 * it. Tests call this outside any recording as setup, and those adds are never undone.
		 */
		public void addObject(int id, String content)
		{
			_objects.add(new DocumentObject(id, content));
			// size() - 1 is the index the object was just appended at; for example, with 3 objects
			// already present the new one sits at index 3.
			_undoManager.recordOperation(null, id, _objects.size() - 1, UndoOperationType.OBJECT_CREATED);
		}
		
		/**
		 * Same append as addObject, but the creation is reported after the group was finalized.
		 * testUndoRedoLateRecording expects it to join the last finalized group.
		 */
		public void addObjectWithLateRecording(int id, String content)
		{
			_objects.add(new DocumentObject(id, content));
			_undoManager.lateRecordOperation(null, id, _objects.size() - 1, UndoOperationType.OBJECT_CREATED);
		}
		
		/**
		 * Records before removing, so the instance and its index are taken while the object is
		 * still in the list. In the other order, indexOf would give -1.
		 */
		public void deleteObject(int id)
		{
			for (DocumentObject object : _objects)
			{
				if (object._id == id)
				{
					_undoManager.recordOperation(object, id, _objects.indexOf(object), UndoOperationType.OBJECT_DELETED);
					_objects.remove(object);
					// Stops the loop straight after the structural change, so the for-each
					// iterator never advances over a modified list.
					break;
				}
			}
		}
		
		/**
		 * The clone is recorded before the content is overwritten, so the backup keeps the old
		 * text. Recording the live object instead would let the backup change along with it.
		 */
		public void modifyObjectContent(int id, String content)
		{
			for (DocumentObject object : _objects)
			{
				if (object._id == id)
				{
					// No position is passed for a change: the undo callback finds the object's
					// index itself.
					_undoManager.recordOperation(object.clone(), id, UndoOperationType.OBJECT_CHANGED);
					object._content = content;
					break;
				}
			}
		}
		
		/**
		 * The clone still carries oldId, but the change is keyed by newId because that is the
		 * identifier the object has once this method returns.
		 */
		public void modifyObjectWithId(int oldId, int newId, String content)
		{
			for (DocumentObject object : _objects)
			{
				if (object._id == oldId)
				{
					// Order matters: the clone must be taken before the identifier and content are
					// overwritten.
					_undoManager.recordOperation(object.clone(), newId, UndoOperationType.OBJECT_CHANGED);
					object._id = newId;
					object._content = content;
					break;
				}
			}
		}
		
		/**
		 * Empties the list and resets the manager together, so the list and the stored history
		 * stay in step.
		 */
		public void clearAll()
		{
			_objects.clear();
			_undoManager.reset();
		}
		
		/* ------------------------
		 * Access to internals.
		 * ------------------------ */
		public String getCurrentUndoName()	{ return _undoManager.getCurrentUndoName(); }
		/**
		 * Null when there is nothing to redo, as testInitialConditions and the tests after each
		 * redo expect.
		 */
		public String getCurrentRedoName()	{ return _undoManager.getCurrentRedoName(); }		

		/* ------------------------
		 * Undo/redo methods.
		 * ------------------------ */
		public void undo()			{ _undoManager.undo(); }
		/**
		 * A redo with nothing left to redo leaves the document unchanged, as
		 * testExtremeUndoRedoAddObject checks.
		 */
		public void redo()			{ _undoManager.redo(); }
		
		/* ------------------------
		 * Some utility methods made to check the document behavior.
		 * ------------------------ */
		public boolean isObjectPresent(int id, String content)
		{
			// Both identifier and content must match, which lets the tests tell a restored backup
			// from a modified instance with the same id.
			for (DocumentObject object : _objects)
			{
				if (object._id == id && object._content.equals(content))
					return true;
			}
			return false;
		}
		
		/**
		 * Zero-based index of the first object with that id, or -1 when it is absent.
		 */
		public int getObjectPosition(int id)
		{
			int i = 0;
			for (DocumentObject object : _objects)
			{
				if (object._id == id)
					return i;
				++i;
			}
			return -1;
		}
		
		/**
		 * Number of objects currently in the list.
		 */
		public int getObjectCount()
		{
			return _objects.size();
		}
	}
	
	/* --------------------------------------
	 * Tests.
	 * -------------------------------------- */
	@Test
	public void testInitialConditions()
	{
		// A fresh document has no history and no objects.
		UndoDocument document = new UndoDocument();
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("No objects", 0, document.getObjectCount());
	}
	
	@Test
	public void testCancelRecording()
	{
		// The test reads the private _undoManager field directly, which Java allows because
		// UndoDocument is nested in this test class.
		UndoDocument document = new UndoDocument();
		document.startRecording("add object");
		Assert.assertTrue(document._undoManager.isRecordInProgress());
		document.cancelRecording();
		
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertFalse(document._undoManager.isRecordInProgress());
	}
	
	@Test
	public void testUndoRedoAddObject()
	{
		// One recorded creation: undo empties the list and moves the name to redo, and redo brings
		// the object back.
		UndoDocument document = new UndoDocument();
		document.startRecording("add object");
		document.addObject(1, "object 1");
		document.finalizeRecording();
		
		Assert.assertEquals("Undo operation name", "add object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.undo();
		
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "add object", document.getCurrentRedoName());
		Assert.assertEquals("No objects", 0, document.getObjectCount());

		document.redo();
		
		Assert.assertEquals("Undo operation name", "add object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));
	}

	/**
	 * Checks that an undo at the start of history and a redo at its end change nothing.
	 */
	@Test
	public void testExtremeUndoRedoAddObject()
	{
		UndoDocument document = new UndoDocument();
		document.startRecording("add object");
		document.addObject(1, "object 1");
		document.finalizeRecording();
		
		Assert.assertEquals("Undo operation name", "add object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.undo();
		
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "add object", document.getCurrentRedoName());
		Assert.assertEquals("No objects", 0, document.getObjectCount());
		
		// A second undo with nothing left to undo keeps the same names and an empty list.
		document.undo();
		
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "add object", document.getCurrentRedoName());
		Assert.assertEquals("No objects", 0, document.getObjectCount());
		
		document.redo();
		
		Assert.assertEquals("Undo operation name", "add object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		// A second redo at the end of history keeps the object and the names as they were.
		document.redo();
		
		Assert.assertEquals("Undo operation name", "add object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));
	}

	@Test
	public void testUndoRedoDeleteObject()
	{
		// The object is added outside a recording, so the only history entry is the deletion.
		UndoDocument document = new UndoDocument();
		document.addObject(1, "object 1");

		document.startRecording("delete object");
		document.deleteObject(1);
		document.finalizeRecording();
		
		Assert.assertEquals("Undo operation name", "delete object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("No objects", 0, document.getObjectCount());

		document.undo();
		
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "delete object", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "delete object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("No objects", 0, document.getObjectCount());
	}

	@Test
	public void testUndoRedoChangeObject()
	{
		// Undoing a content change swaps the cloned backup back in, restoring the old text under
		// the same id.
		UndoDocument document = new UndoDocument();
		document.addObject(1, "object 1");

		document.startRecording("change object");
		document.modifyObjectContent(1, "object 1 changed");
		document.finalizeRecording();
		
		Assert.assertEquals("Undo operation name", "change object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1 changed"));

		document.undo();
		
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "change object", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "change object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1 changed"));
	}

	@Test
	public void testUndoRedoChangeObjectId()
	{
		// Here the identifier itself changes, which exercises the key switch in
		// replaceObjectToUndoItsChanges.
		UndoDocument document = new UndoDocument();
		document.addObject(1, "object 1");

		document.startRecording("change object");
		document.modifyObjectWithId(1, 10, "object 1 became 10");
		document.finalizeRecording();
		
		Assert.assertEquals("Undo operation name", "change object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(10, "object 1 became 10"));

		document.undo();
		
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "change object", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "change object", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(10, "object 1 became 10"));
	}

	@Test
	public void testUndoRedoComplexOperation()
	{
		// Four edits of mixed kinds form one group, so a single undo or redo must apply all of
		// them.
		UndoDocument document = new UndoDocument();
		document.addObject(0, "object 0");

		document.startRecording("add objects");
		document.addObject(1, "object 1");
		document.addObject(2, "object 2");
		document.modifyObjectWithId(0, 10, "object 0 became 10");
		document.addObject(3, "object 3");
		document.finalizeRecording();
		
		Assert.assertEquals("Undo operation name", "add objects", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 4, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(10, "object 0 became 10"));
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
		Assert.assertTrue("Object content", document.isObjectPresent(3, "object 3"));

		// One undo removes objects 1, 2 and 3 and turns id 10 back into id 0 with its old content,
		// leaving one object.
		document.undo();
		
		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "add objects", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "add objects", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 4, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(10, "object 0 became 10"));
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
		Assert.assertTrue("Object content", document.isObjectPresent(3, "object 3"));
	}

	@Test
	public void testUndoRedoManyOperations()
	{
		// Five groups are undone one at a time, then redone one at a time. The undo and redo names
		// step through the groups in reverse and forward order.
		UndoDocument document = new UndoDocument();
		document.addObject(0, "object 0");

		document.startRecording("operation 1");
		document.addObject(1, "object 1");
		document.finalizeRecording();

		document.startRecording("operation 2");
		document.addObject(2, "object 2");
		document.finalizeRecording();

		document.startRecording("operation 3");
		document.addObject(3, "object 3");
		document.modifyObjectWithId(1, 10, "object 1 became 10");
		document.finalizeRecording();

		document.startRecording("operation 4");
		document.deleteObject(3);
		document.finalizeRecording();

		document.startRecording("operation 5");
		document.deleteObject(10);
		document.finalizeRecording();
		
		Assert.assertEquals("Undo operation name", "operation 5", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 2, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));

		// Undoing operation 5 brings back the object deleted under id 10, still carrying its
		// changed content.
		document.undo();
		
		Assert.assertEquals("Undo operation name", "operation 4", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 5", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 3, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
		Assert.assertTrue("Object content", document.isObjectPresent(10, "object 1 became 10"));

		document.undo();
		
		Assert.assertEquals("Undo operation name", "operation 3", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 4", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 4, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
		Assert.assertTrue("Object content", document.isObjectPresent(10, "object 1 became 10"));
		Assert.assertTrue("Object content", document.isObjectPresent(3, "object 3"));

		// Undoing operation 3 reverses both of its steps: object 3 is removed and id 10 goes back
		// to id 1, so the count drops from 4 to 3.
		document.undo();
		
		Assert.assertEquals("Undo operation name", "operation 2", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 3", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 3, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.undo();
		
		Assert.assertEquals("Undo operation name", "operation 1", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 2", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 2, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.undo();
		
		Assert.assertNull("Undo operation name", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 1", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));

		// The first redo reapplies operation 1; the name of operation 2 becomes the next redo
		// name.
		document.redo();
		
		Assert.assertEquals("Undo operation name", "operation 1", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 2", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 2, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "operation 2", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 3", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 3, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "operation 3", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 4", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 4, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
		Assert.assertTrue("Object content", document.isObjectPresent(10, "object 1 became 10"));
		Assert.assertTrue("Object content", document.isObjectPresent(3, "object 3"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "operation 4", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "operation 5", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 3, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
		Assert.assertTrue("Object content", document.isObjectPresent(10, "object 1 became 10"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "operation 5", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 2, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
	}
	
	@Test
	public void testUndoRedoLateRecording()
	{
		// Object 1 is recorded normally and object 2 is reported late. Both undo together, leaving
		// object 0.
		UndoDocument document = new UndoDocument();
		document.addObject(0, "object 0");

		document.startRecording("add objects");
		document.addObject(1, "object 1");
		document.finalizeRecording();
		
		// Called after finalizeRecording with no new startRecording; the assertions expect the
		// undo name to stay "add objects".
		document.addObjectWithLateRecording(2, "object 2"); 
		
		Assert.assertEquals("Undo operation name", "add objects", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 3, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));

		// One undo removes both the normally recorded and the late-recorded object.
		document.undo();

		Assert.assertNull("No undo operation", document.getCurrentUndoName());
		Assert.assertEquals("Redo operation name", "add objects", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 1, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));

		document.redo();
		
		Assert.assertEquals("Undo operation name", "add objects", document.getCurrentUndoName());
		Assert.assertNull("No redo operation", document.getCurrentRedoName());
		Assert.assertEquals("Number of objects", 3, document.getObjectCount());
		Assert.assertTrue("Object content", document.isObjectPresent(0, "object 0"));
		Assert.assertTrue("Object content", document.isObjectPresent(1, "object 1"));
		Assert.assertTrue("Object content", document.isObjectPresent(2, "object 2"));
	}

	@Test
	public void testUndoRedoPositions()
	{
		// Recorded indices must restore the original order. Deleting 2, 0, 1, 3 records indices 2,
		// 0, 0 and 0. Undoing in reverse inserts 3 at 0 to give [3], then 1 at 0 to give [1,3],
		// then 0 at 0 to give [0,1,3], then 2 at 2 to give [0,1,2,3].
		UndoDocument document = new UndoDocument();
		document.addObject(0, "object 0");
		document.addObject(1, "object 1");
		document.addObject(2, "object 2");
		document.addObject(3, "object 3");
		
		Assert.assertEquals("Number of objects", 4, document.getObjectCount());
		Assert.assertEquals("Object position", 0, document.getObjectPosition(0));
		Assert.assertEquals("Object position", 1, document.getObjectPosition(1));
		Assert.assertEquals("Object position", 2, document.getObjectPosition(2));
		Assert.assertEquals("Object position", 3, document.getObjectPosition(3));

		document.startRecording("operation 1");
		document.deleteObject(2);
		document.finalizeRecording();
		
		document.startRecording("operation 2");
		document.deleteObject(0);
		document.finalizeRecording();
		
		document.startRecording("operation 3");
		document.deleteObject(1);
		document.finalizeRecording();
		
		document.startRecording("operation 4");
		document.deleteObject(3);
		document.finalizeRecording();

		Assert.assertEquals("Number of objects", 0, document.getObjectCount());
		
		// Four undos, newest first, reinsert the objects at their recorded indices.
		document.undo();
		document.undo();
		document.undo();
		document.undo();

		Assert.assertEquals("Number of objects", 4, document.getObjectCount());
		Assert.assertEquals("Object position", 0, document.getObjectPosition(0));
		Assert.assertEquals("Object position", 1, document.getObjectPosition(1));
		Assert.assertEquals("Object position", 2, document.getObjectPosition(2));
		Assert.assertEquals("Object position", 3, document.getObjectPosition(3));

		// Four redos delete the objects again, emptying the list.
		document.redo();
		document.redo();
		document.redo();
		document.redo();

		Assert.assertEquals("Number of objects", 0, document.getObjectCount());

		// A second round of undos must give the same order, so redo leaves the recorded indices
		// usable.
		document.undo();
		document.undo();
		document.undo();
		document.undo();

		Assert.assertEquals("Number of objects", 4, document.getObjectCount());
		Assert.assertEquals("Object position", 0, document.getObjectPosition(0));
		Assert.assertEquals("Object position", 1, document.getObjectPosition(1));
		Assert.assertEquals("Object position", 2, document.getObjectPosition(2));
		Assert.assertEquals("Object position", 3, document.getObjectPosition(3));
	}
}
