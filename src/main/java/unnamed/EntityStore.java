/*
 * Keeps a document's entities in an EntityRoot, reads and writes it as one Java-serialized object
 * behind a magic/version header, and wraps each change in a single-thread transaction. A caller
 * runs startTransaction, then addEntity, removeEntity or modifyEntity, which record edits into a
 * TransactionEdit, and finally commitTransaction or rollbackTransaction. While transactions are
 * enabled, checkTransaction enforces that order and refuses loads, saves and event firing while a
 * transaction is open. A commit tells queued Observable entities the new sequence number and
 * checks the edits against an optional read-only registry. It then either undoes the edits or
 * hands the TransactionEdit to undo listeners, while property, store and undo listeners hear about
 * name, empty and modified changes.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.AddEntityEdit;
import JP.co.obnevio.caddies.golf.model.BadEntityException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.EntityEdit;
import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;
import JP.co.obnevio.caddies.golf.model.ModifyEntityEdit;
import JP.co.obnevio.caddies.golf.model.RemoveEntityEdit;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.ProgressMonitor;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.StateEditable;

public class EntityStore{

        /**
         * Starts as "no_title", which newDocument restores; save writes to this path, and
         * setDocumentName fires a "documentName" event only when the name really changes.
         */
        public String documentName = "no_title";

        /**
         * Carries the "documentName", "empty" and "modified" property events; listeners register
         * per property name.
         */
        public PropertyChangeSupport changeSupport = new
                PropertyChangeSupport(this);

        /**
         * EditorPrintable listeners that receive every EntityStoreEvent; fireStoreEvent calls them
         * from the last added to the first.
         */
        public List storeListeners = new ArrayList();

        /**
         * Each one receives every ordinary committed transaction as a single undoable edit, again
         * last added first.
         */
        public List undoListeners = new ArrayList();

        public boolean closed = false;

        public boolean modified = false;

        /**
         * Snapshots taken by startTransaction; finishTransaction compares them with the state
         * after commit to decide which property events to fire, and rollbackTransaction restores
         * modified from modifiedAtStart.
         */
        public boolean emptyAtStart = false;
        public boolean modifiedAtStart = false;
        
        /**
         * Values of editState: SUCCESS for ordinary edits, UNDO_REDO while a TransactionEdit is
         * being redone.
         */
        protected static final int SUCCESS = 0;
        protected static final int UNDO_REDO = 1;
        /**
         * An undo: its edit lists the entities in the reverse order of the edit it undoes.
         */
        protected static final int UNDO = 2;
        /**
         * Any value other than SUCCESS makes commit leave the current edit unended and skip
         * fireUndoableEdit, so an undo or redo is not published as a new undoable step;
         * finishTransaction and rollbackTransaction reset it to SUCCESS.
         */
        public int editState = SUCCESS;
        
        public EntityRoot root = null;

        /**
         * The thread owning the open transaction, or null; checkTransaction sets it on code 0 and
         * clears it on code 1, and it stays null while transactions are disabled.
         */
        public Thread transactionThread = null;
        
        /**
         * When false every checkTransaction call passes and commitTransaction returns true at
         * once.
         */
        public boolean transactionsEnabled = true;

        /**
         * Raised by one per enabled commit and passed to observers, so the first commit notifies
         * with 1 and the next with 2.
         */
        public long sequence = 0;
        
        /**
         * Collects the open transaction's edits; recordEdit drops edits while it is null, which is
         * the case before startTransaction and after a commit or rollback.
         */
        public TransactionEdit currentEdit = null;
        
        
        /**
         * Observable entities waiting for notifyPending, kept in the order they were first
         * modified; pendingSet mirrors the list for quick duplicate checks.
         */
        public List pendingEntities = new ArrayList();

        private Set pendingSet = new HashSet();

        /**
         * Read by filterInput for read progress and, cast to ElementKey, as the owner of the save
         * progress dialog, so it must be set before loading or saving while filterStreams is true.
         */
        public Context streamContext = null;

        public boolean filterStreams = true;

        /**
         * Shared by every store: when true, saveToFile writes a zip with one "EntityStore" entry,
         * otherwise plain serialized bytes; loading accepts both.
         */
        private static boolean zipped = false;

        private static boolean keepBackups = true;

        /**
         * When non-null, saveToFile moves the old document here and fails if that move fails; it
         * takes priority over keepBackups.
         */
        private static File backupFile;


        /**
         * Keyed by entity, it marks which entities already have a ModifyEntityEdit in this
         * transaction; startTransaction creates it and finishTransaction sets it back to null.
         */
        public HashMap originalStates = null;

        /**
         * Shared by all stores; while it is null, canCommit accepts every transaction.
         */
        public static ReadOnlyRegistry readOnlyRegistry = null;
        
        /**
         * Refreshed only after a commit is refused and rolled back.
         */
        public static Refreshable transactionListener = null;
        
        
        /**
         * A fresh store gets an empty EntityRoot, so it can be emptied, saved or queried before
         * anything is loaded.
         */
        public EntityStore(){
            root = new EntityRoot();
        }

         /**
          * Must run outside a transaction. The store is marked modified and store event 1 is fired
          * in every case, even when the store was already empty.
          */
         public void newDocument()throws BadTransactionException{
            checkTransaction(3);

            if(!isEmpty()) {
                root.empty();
                setDocumentName("no_title");
                // Fired only on the non-empty path, so an already empty store sends no "empty"
                // event.
                fireBooleanChange("empty", false, true);
            }

            if(!isModified()) {
                setModified(true);
                fireBooleanChange("modified", false, true);
            }

            fireStoreEvent(
                    new EntityStoreEvent(
                            this,
                            1));
        }

        public boolean isEmpty(){
            return root.isEmpty();
        }

        public void setFilterStreams(boolean filter) {
            this.filterStreams = filter;
        }

        public void load(String name)
                throws IOException, ClassNotFoundException,
                        BadTransactionException, CancelException,
                        NonCompatibleException {
            // Loading replaces the root wholesale, so it is refused while a transaction is open.
            checkTransaction(3);

            // Opens the file as a zip archive, falling back to a plain file.
            class StreamSource {
                private String path = name;
                private ZipFile zip;

                public InputStream openStream()
                        throws IOException, FileNotFoundException {
                    String label = "Reading " + path;
                    InputStream stream = null;

                    // A file that is not a zip makes ZipFile throw an IOException, and the plain
                    // file is read instead; if the ZipFile constructor threw, zip stays null and
                    // closeZip does nothing.
                    try {
                        stream = openZipStream();
                    } catch (IOException e) {
                        stream = new FileInputStream(path);
                    }

                    return new BufferedInputStream(
                            filterInput(stream, label));
                }

                public InputStream openZipStream() throws IOException {
                    // The zip stays open after its entry stream is handed out; closeZip in the
                    // caller's finally block releases it.
                    zip = new ZipFile(path);
                    ZipEntry entry = zip.getEntry("EntityStore");
                    return zip.getInputStream(entry);
                }

                public void closeZip() throws IOException {
                    if (zip != null) {
                        zip.close();
                        zip = null;
                    }
                }
            }
            StreamSource factory = new StreamSource();

            // Opened before the try, so a missing file throws here with nothing yet to close.
            InputStream is = factory.openStream();
            try {
                // beforeLoad and afterLoad are empty hooks for subclasses; afterLoad runs only if
                // loadFromStream returns normally.
                beforeLoad();
                loadFromStream(is);
                afterLoad();
            } catch (IOException e) {
                throw e;
            } catch (ClassNotFoundException e) {
                throw e;
            } catch (BadTransactionException e) {
                throw e;
            } catch (CancelException e) {
                throw e;
            } catch (NonCompatibleException e) {
                throw e;
            } finally {
                is.close();
                factory.closeZip();
            }

            // Reached only after a successful read, so a failed load leaves the name and modified
            // flag as they were; modified is cleared directly, without a "modified" property
            // event.
            setDocumentName(name);
            setModified(false);

            fireStoreEvent(
                    new EntityStoreEvent(
                            this,
                            2));
        }

        public void beforeLoad() {
        }

        public void afterLoad() {
        }


        /**
         * When filterStreams is on, the graphics factory wraps the raw stream in a progress stream
         * built from streamContext and a label such as "Reading /x/a.jmt"; otherwise the stream is
         * returned untouched. getInstance must return a DefaultGraphicsFactory or the cast throws.
         */
        private InputStream filterInput(final InputStream stream,
                                        String label) {
            if (filterStreams) {
                DefaultGraphicsFactory factory = (DefaultGraphicsFactory) DefaultGraphicsFactory.getInstance();
                return factory.wrapProgressStream(streamContext, label, stream);
            }
            return stream;
        }

        public void save() throws IOException,
                BadTransactionException,
                SaveFailedException {
            // saveToFile already clears modified and fires the event on success, so the block
            // below acts only when saveToFile returned early because the document was missing
            // after the rename.
            checkTransaction(3);
            saveToFile(documentName);

            if(isModified()) {
                setModified(false);
                fireBooleanChange("modified", true, false);
            }
        }

        /**
         * Creates the temporary file beside the target so the later renameTo stays within one
         * directory; a name with no parent gives dir null, and File.createTempFile then uses the
         * system temp directory.
         */
        public File createTempFile(String name) throws IOException {
            File doc = new File(name);
            File dir = doc.getParentFile();
            return File.createTempFile("JOMT", ".jmt", dir);
        }


        public void saveToFile(String filename)
                throws IOException, BadTransactionException,
                SaveFailedException {
            checkTransaction(3);

            File doc = new File(filename);
            File dir = doc.getParentFile();
            // Missing parent directories are created first so the temp file can be made beside the
            // target; a bare file name has no parent and skips this.
            if (dir != null) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }

            File temp = createTempFile(filename);

            FileOutputStream out = new FileOutputStream(temp);

            try {
                // The static zipped flag picks the output format for every store.
                if (zipped) {
                    saveToZip(out);
                } else {
                    saveToStream(out);
                }
            } catch (IOException e) {
                out.close();
                temp.delete();
                throw e;
            } catch (BadTransactionException e) {
                throw e;
            } finally {
                out.close();
            }


            // The old document is moved aside only after the new content is fully written. Example
            // with keepBackups true and no backupFile: saving /x/r.jmt renames the old file to
            // /x/r.jmt.bak, then renames the temp file to /x/r.jmt.
            if(backupFile != null){
                if(!moveToBackup(doc)){
                    throw new SaveFailedException();
                }
            }else if(keepBackups){
                backupFile(doc);
            }else{
                doc.delete();
            }

            // If this rename fails, the new content stays in the temp file and SaveFailedException
            // is thrown.
            if (!temp.renameTo(doc)) {
                throw new SaveFailedException();
            }

            if(!doc.exists()){
                return;
            }

            // The saved path becomes the document name, so a later save writes there.
            setDocumentName(filename);
            if(isModified()) {
                setModified(false);
                fireBooleanChange("modified", true, false);
            }
        }

        /**
         * Replaces any previous .bak file; if the rename fails, the old document stays where it is
         * and no error is reported.
         */
        private void backupFile(File doc){
            if(!doc.exists()) {
                return;
            }

            String backupPath = doc + ".bak";
            File backup = new File(backupPath);

            if (backup.exists()) {
                backup.delete();
            }

            if (!doc.renameTo(backup)) {
            }
        }

        public static void setKeepBackups(boolean keep) {
            keepBackups = keep;
        }


        /**
         * Returns false only when an existing document cannot be renamed onto backupFile; a
         * missing document, as on a first save, counts as success.
         */
        private boolean moveToBackup(File doc){
            if(doc.exists()) {
                if (backupFile.exists()) {
                    backupFile.delete();
                }

                if (!doc.renameTo(backupFile)) {
                    return false;
                }
            }

            return true;
        }


        /**
         * fireChange calls equals on the old name, so replacing a null name throws
         * NullPointerException.
         */
        public void setDocumentName(String value) {
            String oldValue = this.documentName;
            this.documentName = value;

            fireChange("documentName", oldValue, this.documentName);
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public boolean isModified() {
            return modified;
        }

        /**
         * Sets the flag silently; callers that need a "modified" event fire it themselves through
         * fireBooleanChange.
         */
        public void setModified(boolean value) {
            modified = value;
        }


        public void loadFromStream(InputStream inputStream)
                throws IOException, ClassNotFoundException,
                BadTransactionException, CancelException,
                NonCompatibleException {
            // Requires no open transaction. The ObjectInputStream constructor calls
            // readStreamHeader, so a stream without the expected header fails here with
            // StreamCorruptedException before any object is read.
            checkTransaction(3);
            ObjectInput in = new ObjectInputStream(inputStream) {

                public void readStreamHeader()
                        throws IOException, StreamCorruptedException {
                    super.readStreamHeader();

                    // The two shorts follow Java's own stream header and must equal MAGIC_NUMBER
                    // and MAGIC_VERSION, as the save paths' writeStreamHeader writes them.
                    short magic_number = readShort();

                    short streamVersion = readShort();

                    if (magic_number != EntityStore.MAGIC_NUMBER) {
                        throw new StreamCorruptedException(
                                "InputStream does not contain a EntityStore");
                    }

                    if (streamVersion != EntityStore.MAGIC_VERSION) {
                        throw new StreamCorruptedException(
                                "EntityStore Version Mismatch, Expected " +
                                        EntityStore.MAGIC_VERSION +
                                        " and got " +
                                        streamVersion);
                    }
                }

            };

            readStore(in);
            in.close();
        }

        /**
         * Assigns root directly, with no events and no transaction record, then lets subclasses
         * read further data from the same stream through onReadStore.
         */
        public void readStore(final ObjectInput in)
                throws ClassNotFoundException, IOException,
                CancelException, NonCompatibleException {
            root = (EntityRoot) in.readObject();
            onReadStore(in);
        }

        public void onReadStore(final ObjectInput in){
            
        }


        public void saveToStream(OutputStream outputStream)
                throws IOException, BadTransactionException {

            // Requires no open transaction. The anonymous stream adds the magic/version header
            // and, when filterStreams is true, a cancellable progress dialog whose maximum is the
            // number of stored entities.
            checkTransaction(3);
            ObjectOutputStream out = new ObjectOutputStream(
                    outputStream
            ) {

                private ProgressMonitor progressMonitor;
                private int progress;

                {
                    // This initializer runs after the superclass constructor has already written
                    // the header; streamContext must be an ElementKey here, and a null
                    // streamContext throws NullPointerException.
                    if (filterStreams) {
                        Component frame = ((ElementKey) streamContext).getComponent();
                        int size = getRoot().getStoreArray().length;
                        progressMonitor = new ProgressMonitor(
                                frame,
                                "saving...", null, 0, size);
                    }
                }

                public void writeStreamHeader() throws IOException {
                    super.writeStreamHeader();
                    writeShort(MAGIC_NUMBER);
                    writeShort(MAGIC_VERSION);
                }


                // Advances the dialog by one step; once the user cancels, it throws
                // InterruptedIOException so the write aborts, and saveToFile then deletes the temp
                // file.
                public void updateProgress() throws IOException {
                    if (progressMonitor == null) {
                        return;
                    }
                    if (progressMonitor.isCanceled()) {
                        throw new InterruptedIOException("progress");
                    }
                    progressMonitor.setProgress(++progress);
                }

                // Closing the stream also closes the dialog; both callers close in a finally
                // block.
                public void close() throws IOException {
                    super.close();
                    if (progressMonitor != null) {
                        progressMonitor.close();
                    }
                }
            };

            try {
                writeStore(out);
            } finally {
                // reset clears the stream's table of already written objects before close flushes
                // and closes the underlying file stream.
                out.reset();
                out.close();
            }

        }

        /**
         * Plain and zip output share this sequence: the subclass hook, the whole root as one
         * object graph, then the closing hook.
         */
        public void writeStore(final ObjectOutputStream out)
                throws IOException {
            beforeWrite(out);
            out.writeObject(root);
            afterWrite(out);
        }

        public void beforeWrite(final ObjectOutputStream out)
                throws IOException {
        }

        private void saveToZip(OutputStream outputStream)
                throws IOException, BadTransactionException {

            // Writes the same content as saveToStream inside a single zip entry named
            // "EntityStore", the name that load and loadRoot look up.
            checkTransaction(3);

            ZipOutputStream zos = new ZipOutputStream(outputStream);
            zos.putNextEntry(new ZipEntry("EntityStore"));

            ObjectOutputStream out = new ObjectOutputStream(
                    zos
            ) {

                private ProgressMonitor progressMonitor;
                private int progress;

                {
                    if (filterStreams) {
                        Component frame = ((ElementKey) streamContext).getComponent();
                        int size = getRoot().getStoreArray().length;
                        progressMonitor = new ProgressMonitor(
                                frame,
                                "saving...", null, 0, size);
                    }
                }

                public void writeStreamHeader() throws IOException {
                    super.writeStreamHeader();
                    writeShort(MAGIC_NUMBER);
                    writeShort(MAGIC_VERSION);
                }


                public void updateProgress() throws IOException {
                    if (progressMonitor == null) {
                        return;
                    }
                    if (progressMonitor.isCanceled()) {
                        throw new InterruptedIOException("progress");
                    }
                    progressMonitor.setProgress(++progress);
                }

                public void close() throws IOException {
                    super.close();
                    if (progressMonitor != null) {
                        progressMonitor.close();
                    }
                }
            };

            try {
                writeStore(out);
            } finally {
                out.reset();
                // Closing the object stream closes the ZipOutputStream, which finishes the
                // archive.
                out.close();
            }
        }

        public void afterWrite(final ObjectOutputStream out)
                throws IOException {
        }


        /**
         * Debug dump: the name and flags, then the open transaction's edits or "- null -", then
         * the root's own text.
         */
        public String toString() {

            String newline = System.getProperty("line.separator");
            StringBuffer s = new StringBuffer();

            s.append("********** EntityStore(" + documentName + ")" +
                    "********");
            s.append(newline);
            s.append("modified = " + modified + ", transaction on = " +
                    transactionsEnabled);
            s.append(newline);

            s.append("**********Current Transaction******" + newline);
            if (currentEdit == null) {
                s.append("- null - " + newline);
            } else {
                s.append(currentEdit.toString());
            }

            s.append(root.toString());
            s.append(
                    "*******************************************");
            s.append(newline);

            return s.toString();
        }

        /**
         * Builds "SimpleName:name" from the class name after its last dot and the result of a
         * public no-argument getName. Example: an object of class a.b.Tee whose getName returns
         * "T1" gives "Tee:T1". If there is no such method, or it returns null or throws, the
         * result is "Tee:no-name". A null value throws NullPointerException.
         */
        public static String describe(Object value) {
            Class clazz = value.getClass();
            String vname = clazz.getName();
            int anEndDotIndex = vname.lastIndexOf('.');
            String vpname;
            if (anEndDotIndex != -1) {
                vpname = vname.substring(anEndDotIndex + 1);
            } else {
                vpname = vname;
            }

            String vobjectName = "no-name";

            try {
                // A null parameter-type array means no parameters, so only a zero-argument getName
                // matches.
                Method method = clazz.getMethod("getName", null);
                if (method != null) {
                    Object theResult = method.invoke(value, null);
                    if (theResult != null) {
                        vobjectName = theResult.toString();
                    }
                }
            } catch (
                    NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (
                    InvocationTargetException e) {
            }

            return vpname + ":" + vobjectName;
        }


        public void addEntity(StateEditable value)
                throws BadTransactionException, BadEntityException {
            // The calling thread must own the transaction. If root rejects the entity with
            // BadEntityException, nothing is marked or recorded.
            checkTransaction(2);
            root.addEntity(value);
            setModified(true);
            recordEdit(new AddEntityEdit(this, value));
        }

        /**
         * Edits are dropped while currentEdit is null.
         */
        public void recordEdit(EntityEdit value) {
            if (currentEdit != null) {
                currentEdit.addEdit(value);
            }
        }


        public void removeEntity(StateEditable value)
                throws BadTransactionException {
            // If root refuses the removal with BadEntityException, the call returns without
            // marking the store modified or recording an edit.
            checkTransaction(2);
            try {
                root.removeEntity(value);
            } catch (BadEntityException e) {
                return;
            }
            setModified(true);
            recordEdit(new RemoveEntityEdit(this, value));
        }

        public void modifyEntity(StateEditable value)
                throws BadTransactionException {
            // Only the first call per entity in a transaction records a ModifyEntityEdit, so three
            // calls for one entity yield one edit; Observable entities are also queued once for
            // notification at commit. originalStates must exist, so startTransaction has to have
            // run.
            checkTransaction(2);

            if (originalStates.get(value) == null) {
                recordEdit(new ModifyEntityEdit(this, value));
                originalStates.put(value, value);

                if (value instanceof Observable &&
                        !pendingSet.contains(value)) {
                    pendingEntities.add(value);
                    pendingSet.add(value);
                }
            }
        }

        /**
         * Static entry point that forwards to modifyEntity on the store holding the current
         * transaction; it does nothing when no store is active or the entity is not in that store.
         */
        public static void markActiveModified(StateEditable value)
                throws BadTransactionException {
            if (activeStore == null) {
                return;
            }

            if (!activeStore.containsEntity(value)) {
                return;
            }

            activeStore.modifyEntity(value);
        }

        public boolean containsEntity(StateEditable value) {
            return root.contains(value);
        }

        public void setTransactionsEnabled(boolean enabled) {
            // Changing the flag is refused while a transaction is open on an enabled store.
            checkTransaction(3);
            transactionsEnabled = enabled;
        }

        public void startTransaction() throws BadTransactionException {
            // Claims the transaction for the calling thread; a second call before commit or
            // rollback, from any thread, throws BadTransactionException. It also resets editState
            // and takes the start snapshots used by finishTransaction and rollbackTransaction.
            checkTransaction(0);
            currentEdit = createTransactionEdit();
            editState = SUCCESS;

            emptyAtStart = isEmpty();
            modifiedAtStart = isModified();

            originalStates = new HashMap();
        }

        public boolean isInTransaction() {
            return this.transactionThread != null;
        }        

        /**
         * Factory hook so subclasses can supply their own TransactionEdit subclass.
         */
        public TransactionEdit createTransactionEdit() {
            return new TransactionEdit();
        }

        /**
         * Groups every EntityEdit of one transaction into a single undoable unit, and its undo and
         * redo set the store's editState so the commit wrapping them treats them specially. Every
         * child must be an EntityEdit, because several methods cast to it.
         */
        public class TransactionEdit extends CompoundEdit {

                private boolean endDone = false;

	            public void undo() {
    	            // Undo requires the caller's thread to hold an open transaction on this store.
    	            checkTransaction(2);

	                editState = UNDO;
	                super.undo();
	            }	            

                public void redo() {
    	            checkTransaction(2);

	                editState = UNDO_REDO;
		            super.redo();
    	        }               	

	            /**
	             * Runs only once: rollback may call it after commit already did, and endDone makes
	             * the second call a no-op. After the compound is closed, each ModifyEntityEdit
	             * child is ended too.
	             */
	            public void end(){
                    if(endDone) {
                        return;
                    }

                    endDone = true;

                    super.end();

                    for(int i=0,size=edits.size();i<size;i++) {
                        Object aEdit = edits.elementAt(i);

                        if(aEdit instanceof ModifyEntityEdit){
                            ((ModifyEntityEdit)aEdit).end();
                        }
                    }
		        }

                public Iterator iterator() {
	                return edits.iterator();
                }

                /**
                 * Produces one EditRecord per child, in recording order, pairing each entity with
                 * its operation code for store listeners.
                 */
                public EditRecord[] toEditRecordArray() {
                    int size = edits.size();
                    EditRecord[] theArray = new EditRecord[size];

                    for(int i=0;i<size;i++) {
                        EntityEdit anEdit = (EntityEdit)edits.elementAt(i);
                        theArray[i] = new EditRecord(anEdit.entity, anEdit.getOperation());
                    }

                    return theArray;
                }

                /**
                 * Entities are compared by identity, not by equals.
                 */
                public boolean containsModify(StateEditable entity) {
                    int size = edits.size();
                    for(int i=0;i<size;i++) {
                        EntityEdit anEdit = (EntityEdit) edits.elementAt(i);
                        if((anEdit.entity == entity) &&
                                (anEdit instanceof ModifyEntityEdit)) {
                            return true;
                        }
                    }

                    return false;
                }

                public String toString() {
                    String s = System.getProperty("line.separator");
                    StringBuffer sb = new StringBuffer();

                    int len = edits.size();
                    for(int i=0;i<len;i++) {
                        sb.append(
                                ((EntityEdit)edits.elementAt(i)).toString());
                        sb.append(s);
                    }

                    return sb.toString();
                }
        }

        /**
         * With transactions disabled, nothing is checked, ended or fired, and true is returned.
         * Otherwise the store is marked modified and observers are notified with the next sequence
         * number. canCommit then decides: if it refuses, the transaction is rolled back,
         * transactionListener is refreshed and false is returned, although observers have already
         * been notified.
         */
        public boolean commitTransaction()
                throws BadTransactionException {
            if(!transactionsEnabled) {
                return true;
            }

            checkTransaction(2);

            setModified(true);

            sequence++;
            notifyPending(new Long(sequence));
            
            // During an undo or redo the current edit is not ended here, and finishTransaction
            // does not publish it to undo listeners.
            if(editState == SUCCESS) {
                currentEdit.end();
            }

            if(!canCommit()) {
				rollbackTransaction();

	            if(transactionListener != null) {
    	            transactionListener.refresh();
        	    }

	            return false;
    	        }

            // The thread must be released before finishTransaction, because its event methods
            // require that no transaction is open.
            checkTransaction(1);

            finishTransaction();

            return true;
        }

        public boolean hasReadOnlyRegistry() {
            if(readOnlyRegistry == null) {
                return false;
            }

            return true;
        }
        
        /**
         * Skips edits with operation 0 and entities that are not currently read-only
         * ReadOnlyEntity objects; operation 2 on a read-only entity rejects the transaction. A
         * ModifyEntityEdit rejects it if a changed property is missing from the registry's
         * editable list, or if that list is null and anything changed. Example: with editable
         * [name], changes {name, color} give false and {name} passes.
         */
        public boolean canCommit() {
            if(!hasReadOnlyRegistry()) {
                return true;
            }

			   Iterator iterator = currentEdit.iterator();

            while(iterator.hasNext()){
                EntityEdit anEdit = (EntityEdit) iterator.next();

                if(anEdit.getOperation() == 0) {
                    continue;
                }

                StateEditable anEntity = anEdit.getEntity();

                if(!(anEntity instanceof ReadOnlyEntity)) {
                    continue;
                }

                ReadOnlyEntity readOnlyEntity = (ReadOnlyEntity) anEntity;

                if(!readOnlyEntity.isReadOnly()) {
                    continue;
                }


                if(anEdit.getOperation() == 2) {
                    return false;
                }

                if (anEdit instanceof ModifyEntityEdit) {
                    List requireds = readOnlyRegistry.getEditableProperties(readOnlyEntity);
                    Hashtable state = ((ModifyEntityEdit) anEdit).stateEdit.getPostState();
                    // A modify edit without a recorded post-state has no property names to check
                    // and is allowed.
                    if(state == null){
                        continue;
                    }
                    Set updatePropertyNames = state.keySet();

                    if(requireds == null) {
                        if(!updatePropertyNames.isEmpty()) {
                            return false;
                        }
                    } else {
                        Iterator uiterator = updatePropertyNames.iterator();
                        while(uiterator.hasNext()){
                            Object updateProperty = uiterator.next();
                            if (!requireds.contains(updateProperty)) {
                                return false;
                            }
                        }

                    }
                }
                

            }

            return true;
        }
        
        /**
         * Publishes edit records to store listeners and, for ordinary transactions, the
         * TransactionEdit to undo listeners. It then fires "empty" and "modified" only when they
         * differ from the start snapshots, and drops the per-transaction state.
         */
        private void finishTransaction() {

            fireEditUnits();
            if(editState == SUCCESS && transactionsEnabled) {
                fireUndoableEdit();
            }
            editState = SUCCESS;

            if (this.emptyAtStart != isEmpty()) {
                fireBooleanChange("empty", emptyAtStart, !emptyAtStart);
            }

            if (this.modifiedAtStart != isModified()) {
                fireBooleanChange("modified", modifiedAtStart, !modifiedAtStart);
            }

            originalStates =  null;


            currentEdit = null;
        }

        /**
         * Undoes the recorded edits in place, restores modified from the start snapshot and
         * releases the thread. Every BadTransactionException is swallowed, so a call from a thread
         * without the transaction does nothing. No "empty" or "modified" event is fired here.
         */
        public void rollbackTransaction() throws BadTransactionException {
            try {
                checkTransaction(2);

                // CompoundEdit undoes only an ended edit; end is a no-op if commit already ended
                // it.
                currentEdit.end();

                // TransactionEdit.undo sets editState to UNDO; it is reset to SUCCESS below.
                currentEdit.undo();
                currentEdit = null;

                setModified(modifiedAtStart);

                clearPending();
                
                editState = SUCCESS;

            	checkTransaction(1);
            } catch (BadTransactionException e) {

            }
        }

        /**
         * When transactions are enabled, code 0 claims the transaction for the current thread and
         * sets activeStore, and code 1 releases it if the current thread owns it. Code 2 requires
         * the current thread to own it, and code 3 requires no transaction at all. A failed check,
         * or any other code, throws BadTransactionException; for example, code 3 called by the
         * owning thread throws.
         */
        public void checkTransaction(int value)throws BadTransactionException{
            if(!transactionsEnabled) {
                return;
            }

            String message = "Transaction Violation !!";

            switch(value) {
                case 0:
                    if(transactionThread == null) {
                        transactionThread = Thread.currentThread();

                        // activeStore is static, so the latest claim by any store replaces it, and
                        // any release sets it to null.
                        activeStore = this;

                        return;
                    }
                    break;
                case 1:
                    if(transactionThread == Thread.currentThread()) {
                        transactionThread = null;
                        activeStore = null;

                        return;
                    }
                    break;
                case 2:
                    if(transactionThread == Thread.currentThread()) {
                        return;
                    }
                    message = "Operation should be within transaction."
                            + "Called EntityStore#startTransaction()?";
                    break;
                case 3:
                    if(transactionThread == null) {
                        return;
                    }
                    message = "Operation should be out of transaction."
                            + "Call EntityStore#commitTransaction() first.";
                    break;
            }

            throw new BadTransactionException(message);
        }
        
        public String getDocumentName() {
            return this.documentName;
        }

        public void putEntry(String name, StateEditable entity) {
            root.setEntry(name, entity);
        }

        public StateEditable getEntry(String name) {
            return root.getEntry(name);
        }

        public int getEntityId(StateEditable entity) {
            return root.getId(entity);
        }

        public Iterator entityIterator() {
            return root.entityIterator();
        }

        public void fireBooleanChange(
                String                      property,
                boolean                     booleanOldValue,
                boolean                     booleanNewValue){
            // Fires only when the two values differ.
            if(booleanOldValue != booleanNewValue) {
                changeSupport.firePropertyChange(
                        property,
                        Boolean.valueOf(booleanOldValue),
                        Boolean.valueOf(booleanNewValue));
            }
        }

        public void fireChange(
                String                      property,
                Object                      oldValue,
                Object                      newValue) {
            // oldValue must be non-null, since equals is called on it.
            if(oldValue.equals(newValue)) {
                return;
            }

            changeSupport.firePropertyChange(property, oldValue, newValue);
        }

        public void addStoreListener(EditorPrintable listener){
            // Null listeners are ignored; a listener added twice is kept twice and called twice.
            if(listener == null) {
                return;
            }
            storeListeners.add(listener);
        }

        public void addUndoListener(UndoableEditListener listener){
            if(listener == null) {
                return;
            }
            undoListeners.add(listener);
        }

        public void removeStoreListener(EditorPrintable listener){
            storeListeners.remove(listener);
        }

        /**
         * Notifies queued Observable entities with the sequence number k, in rounds, because
         * observers may modify further entities that join the queue. Each round takes the queue
         * minus entities already notified in this call, clears it and notifies them, and the loop
         * stops when a round finds nothing new. Example: queue [A,B]; notifying B modifies C, so
         * round two notifies C, and round three is empty.
         */
        public void notifyPending(Long k) {
            if(editState != SUCCESS) {
                // Undo and redo do not go through modifyEntity, so the entities are taken from the edits.
                clearPending();
                Set aExclusion = new HashSet();
                for(Iterator aIterator = currentEdit.iterator(); aIterator.hasNext();) {
                    EntityEdit aEntityEdit = (EntityEdit)aIterator.next();
                    StateEditable aEntity = aEntityEdit.entity;

                    if(!(aEntity instanceof Observable)) {
                        continue;
                    }
                    // Entities of edits with operation 2 are left out of the notifications.
                    if(aEntityEdit.getOperation() == 2) {
        		        aExclusion.add(aEntityEdit.entity);
        		    } else {
                        pendingEntities.add(aEntity);
                    }
                }
                pendingEntities.removeAll(aExclusion);
                // They are told in the order of the edit undone, as its commit told them: a model
                // before the presentations that show it.
                if(editState == UNDO) {
                    Collections.reverse(pendingEntities);
                }
            }

            Set aExcluded = new HashSet();
            List aTargets = new ArrayList();
            do {
                aTargets.clear();
                for(Iterator iterator = pendingEntities.iterator(); iterator.hasNext();) {
                    Object o = iterator.next();
                    if(!aExcluded.contains(o)) {
                        aTargets.add(o);
                    }
                }
                clearPending();
    
                for(Iterator i = aTargets.iterator();i.hasNext();){
                    Observable entity = (Observable)i.next();
                    entity.notifyObservers(k);
		            aExcluded.add(entity);
                }
            } while(!aTargets.isEmpty());
        }

        private void clearPending() {
            pendingEntities.clear();
            pendingSet.clear();
        }

        public void fireStoreEvent(EntityStoreEvent e) {
            // Must run outside a transaction. Listeners are copied first so they may add or remove
            // listeners during the call, and they are called last added first: for [A,B,C] the
            // order is C, B, A.
            checkTransaction(3);
	        
            EditorPrintable[] listeners =
                (EditorPrintable[])storeListeners
                .toArray(new EditorPrintable[storeListeners.size()]);

            for(int i = listeners.length - 1; i >= 0; i--) {
                listeners[i].onEntityEvent(e);
            }
        }

        public void fireEditUnits() {
            checkTransaction(3);

            // Needs currentEdit to still be set; finishTransaction calls this before clearing it.
            EditRecord[] theUnits = currentEdit.toEditRecordArray();
            fireStoreEvent(new EntityStoreEvent(this, theUnits));
        }

        public void fireUndoableEdit() {
            checkTransaction(3);
            // The whole TransactionEdit goes out as one undoable edit, last added listener first.
            UndoableEditListener[] listeners = (UndoableEditListener[])
                    undoListeners.toArray(new UndoableEditListener[0]);

            UndoableEditEvent undoEvent = new UndoableEditEvent(this,
                currentEdit);
            for (int i = listeners.length - 1; i >= 0; i--) {
                listeners[i].undoableEditHappened(undoEvent);
            }
	    }

        public void addPropertyChangeListener(
                String                                      property,
                PropertyChangeListener                      listener){
            // Null listeners are ignored; removal passes straight to PropertyChangeSupport.
            if(listener == null) {
                return;
            }
            changeSupport.addPropertyChangeListener(property, listener);
        }

        public void removePropertyChangeListener(
                String                                      property,
                PropertyChangeListener                      listener){
            

            changeSupport.removePropertyChangeListener(property, listener);
        }

        /**
         * Written as two shorts after Java's stream header; readers reject any mismatch with
         * StreamCorruptedException, so changing either value makes files written earlier
         * unreadable.
         */
        public static final int MAGIC_NUMBER = 0xee;
        public static final int MAGIC_VERSION = 1;


        public EntityRoot getRoot(){
            return root;
        }

        /**
         * Swaps the root without transaction checks, edits or events.
         */
        public void setRoot(EntityRoot root) {
            this.root = root;
        }

        /**
         * Reads a root from a file as load does, zip or plain with the same header check, but only
         * returns it. There is no transaction check, no hooks, no onReadStore, no name or modified
         * change and no event.
         */
        public EntityRoot loadRoot(String name)
                throws ClassNotFoundException, IOException,
                CancelException, NonCompatibleException {

            // Opens the file as a zip archive, falling back to a plain file.
            class StreamSource {
                private String path = name;
                private ZipFile zip;

                public InputStream openStream()
                        throws IOException, FileNotFoundException {
                    String label = "Reading " + path;
                    InputStream stream = null;

                    try {
                        stream = openZipStream();
                    } catch (IOException e) {
                        stream = new FileInputStream(path);
                    }

                    return new BufferedInputStream(
                            filterInput(stream, label));
                }

                public InputStream openZipStream() throws IOException {
                    zip = new ZipFile(path);
                    ZipEntry entry = zip.getEntry("EntityStore");
                    return zip.getInputStream(entry);
                }

                public void closeZip() throws IOException {
                    if (zip != null) {
                        zip.close();
                        zip = null;
                    }
                }
            }
            StreamSource factory = new StreamSource();

            EntityRoot res = null;
            InputStream is = factory.openStream();
            try {
                ObjectInput in = new ObjectInputStream(is) {
                    public void readStreamHeader()
                            throws IOException, StreamCorruptedException {
                        super.readStreamHeader();
                        short magic_number = readShort();
                        short streamVersion = readShort();
                        if (magic_number != EntityStore.MAGIC_NUMBER) {
                            throw new StreamCorruptedException(
                                    "InputStream does not contain a EntityStore");
                        }
                        if (streamVersion != EntityStore.MAGIC_VERSION) {
                            throw new StreamCorruptedException(
                                    "EntityStore Version Mismatch, Expected " +
                                            EntityStore.MAGIC_VERSION +
                                            " and got " +
                                            streamVersion);
                        }
                    }
                };

                res = readRoot(in);
                in.close();
            } catch (IOException e) {
                throw e;
            } catch (ClassNotFoundException e) {
                throw e;
            } catch (CancelException e) {
                throw e;
            } catch (NonCompatibleException e) {
                throw e;
            } finally {
                is.close();
                factory.closeZip();
            }

            return res;
        }

         /**
          * Subclass hook for reading the root; it reads only the root object.
          */
         public EntityRoot readRoot(final ObjectInput in)
                throws ClassNotFoundException, IOException,
                CancelException, NonCompatibleException {
            return (EntityRoot) in.readObject();
        }

        public void setStreamContext(Context streamContext) {
            this.streamContext = streamContext;
        }
        
        public void clearStoreListeners(){
            this.storeListeners.clear();
        }
        
        /**
         * Static, so it switches the save format for every store.
         */
        public static void setZipped(boolean b) {
            zipped = b;
        }

        public static void setReadOnlyRegistry(ReadOnlyRegistry readOnlyRegistry){
            EntityStore.readOnlyRegistry = readOnlyRegistry;
        }

        public static ReadOnlyRegistry getReadOnlyRegistry(){
            return readOnlyRegistry;
        }     
   
        public static void setTransactionListener(Refreshable lis) {
            transactionListener = lis;
        }
        
        /**
         * Set and cleared by checkTransaction codes 0 and 1 and read by markActiveModified;
         * setActiveStore overwrites it directly.
         */
        public static EntityStore activeStore = null;

        public static void setActiveStore(EntityStore aStore) {
            activeStore = aStore;
        }        
        
        /**
         * Lets outside code reach the private filterInput of a given store.
         */
        public static InputStream filterStream(EntityStore jstore, 
                                        InputStream input, String label) {
            return jstore.filterInput(input, label);
        }

}
