/*
 * Opens, saves, closes, imports and exports one model document held in projectData, and gives API
 * callers the root model as a wrapped IModel. Each load runs a ProjectLoadTask and each save a
 * local ProjectSaveTask on the Swing event thread: directly when already on it, through
 * invokeAndWait otherwise. The task records any exception, and the calling thread rethrows the
 * checked ones once the task has ended. The loading tasks install or clear projectData through the
 * protected accessors, and getProject, saveAs and exportXMI fail without it. A static block sets
 * process-wide application state once, when the class is first initialized.
 */
package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.golf.model.BadEntityException;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMIReader;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMIReaderFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMLImporter;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.writer.XMLExporter;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UModelImp;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import com.fenralia.jude.api.inf.exception.LicenseNotFoundException;
import com.fenralia.jude.api.inf.exception.NonCompatibleException;
import com.fenralia.jude.api.inf.exception.ProjectLockedException;
import com.fenralia.jude.api.inf.exception.ProjectNotFoundException;
import com.fenralia.jude.api.inf.model.IModel;
import com.fenralia.jude.api.inf.project.ProjectAccessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import unnamed.AppContext;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ElementWrapperFactory;
import unnamed.HyperlinkHolder;
import unnamed.MMTopicUtil;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ProjectLockManager;
import unnamed.ResourceManager;
import unnamed.ServiceFactory;
import unnamed.ViewPreferences;
import unnamed.WaitCursorManager;

/**
 * プロジェクトアクセッサのデフォルト実装です。
 * 
 */
public class ProjectAccessorImp implements ProjectAccessor {
    /**
     * Null before the first load and after any failed load or import, since those reset it to
     * null; close empties its content but keeps the reference.
     */
    private ModelDocument projectData = null; // 自身が持つプロジェクトデータ

    static {
        // JUDE起動時に1回だけされるべき処理をここに記述します。
        if(AppContext.viewPreferences == null) {
            // Keeps view preferences that already exist and creates them only when absent.
            AppContext.viewPreferences = new ViewPreferences();
        }
        // The static block runs once per class initialization, before any instance exists, so
        // every accessor shares the resources, figure factory, debug flag and profile manager set
        // here.
        ResourceManager.initialize();

        AppContext.FigureFactory = ServiceFactory.getInstance();
        AppContext.setDebugMode(true);

        // デバッグメッセージ出力を停止する。
        boolean isQuiet = true;
        // Message output is silenced for the whole process, not only for this accessor, even
        // though debug mode was just switched on.
        MessageView.setQuiet(isQuiet);

        // セキュリティマネージャ設定
        System.setSecurityManager(WaitCursorManager.getInstance());

        AppContext.profileManager = UMLProfileManager.instance();
    }

    /**
     * プロジェクトをオープンします。
     * 
     * @param projectFilePath
     *            プロジェクトファイルパス
     */
    public void open(String projectFilePath)
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        // Defaults force to false, so the version check is not skipped.
        this.open(projectFilePath, false);
    }

    public void open( String projectFilePath, boolean force )
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        // Defaults isLock to true and isReadOnly to false, so a locked file raises
        // ProjectLockedException instead of opening read-only.
        this.open(projectFilePath, force, true, false);
    }

    public void open( String projectFilePath, boolean force, boolean isLock,
            boolean isReadOnly )
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        openProjectFile(projectFilePath, force, isLock, isReadOnly);
    }

    private void openProjectFile( String projectFilePath, boolean force,
            boolean isLock, boolean isReadOnly )
            throws ProjectNotFoundException, LicenseNotFoundException,
            IOException, ClassNotFoundException, NonCompatibleException,
            ProjectLockedException {
        File projectFile = new File(projectFilePath);
        // Fails before any task runs, so a project that is already open stays in place when the
        // path does not exist.
        if (!projectFile.exists()) {
            throw new ProjectNotFoundException();
        }
        ProjectLoadTask projectLoadTask = new ProjectLoadTask(this,
                projectFile, force, isLock, isReadOnly);
        runTask(projectLoadTask);
    }

    private void openStream( InputStream stream, boolean force )
            throws ProjectNotFoundException, LicenseNotFoundException,
            IOException, ClassNotFoundException, NonCompatibleException,
            ProjectLockedException {
        // A stream gets no existence or lock check; the task detects whether it holds a zip
        // archive or a raw store.
        ProjectLoadTask projectLoadTask = new ProjectLoadTask(this, stream,
                force);
        runTask(projectLoadTask);
    }

    private void runTask( ProjectLoadTask projectLoadTask )
            throws NonCompatibleException, ClassNotFoundException, IOException,
            ProjectLockedException {
        // invokeAndWait blocks until the task finishes, so its failure can be read right after;
        // calling it from the event thread itself throws an Error, hence the direct call there.
        if (SwingUtilities.isEventDispatchThread()) {
            projectLoadTask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(projectLoadTask);
            } catch (InterruptedException e) {
                // On interruption or a reported invocation error only the stack trace is printed,
                // and the failure check below still runs.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // The task stores exceptions instead of throwing them across threads; the four checked
        // types are rethrown here on the caller's thread, while any other type is only printed and
        // the method returns normally.
        Exception exception = projectLoadTask.getFailure();
        if (exception instanceof ProjectLockedException) {
            throw (ProjectLockedException) exception;
        } else if (exception instanceof NonCompatibleException) {
            throw (NonCompatibleException) exception;
        } else if (exception instanceof ClassNotFoundException) {
            throw (ClassNotFoundException) exception;
        } else if (exception instanceof IOException) {
            throw (IOException) exception;
        } else if (exception != null) {
            exception.printStackTrace();
        }
    }

    /**
     * 開かれたプロジェクトを取得します。
     * 
     * @return 開かれたプロジェクト
     */
    public IModel getProject() throws ProjectNotFoundException {
        if (projectData == null) {
            throw new ProjectNotFoundException();
        }
        // The document keeps the root model under the key "ProjectModel"; the load and import code
        // both read and name it through this key.
        UModel model = (UModel) projectData.getEntry("ProjectModel");
        if (model == null) {
            throw new ProjectNotFoundException();
        }
        // Returns the API wrapper rather than the model itself; close clears the wrapper cache.
        return (IModel) ElementWrapperFactory.getInstance().wrap(model);
    }

    /**
     * プロジェクトをクローズします。
     */
    public void close() {
        // Does nothing without a document; otherwise it empties the document in place, clears the
        // cached wrappers and calls unlock on the lock manager.
        if (projectData != null) {
            projectData.newDocument();
            ElementWrapperFactory.getInstance().clearCache();
            ProjectLockManager.getInstance().unlock();
        }
    }

    /**
     * プロジェクトを別名で保存します。
     * 
     * @param projectFilePath
     *            プロジェクトファイルパス
     */
    public void saveAs(String projectFilePath)
            throws LicenseNotFoundException, ProjectNotFoundException,
            IOException, ProjectLockedException {
        if (projectData == null) {
            throw new ProjectNotFoundException();
        }
        // Refuses a target path that isLocked reports as locked, before anything is written.
        if (ProjectLockManager.getInstance().isLocked(projectFilePath, true)) {
            throw new ProjectLockedException();
        }

        //  ファイルの出力形式をzip形式に明示的に変更
        EntityStore.setZipped(true);

        // EntityStore.setZipped above changes a static setting, so it also holds for saves after
        // this one. This local class captures projectFilePath, which therefore must stay
        // effectively final.
        class ProjectSaveTask implements Runnable {
            private String filePath;
            private Exception failure;

            {
                filePath = projectFilePath;
            }

            /**
             * Runs on the event thread and keeps any exception in failure instead of letting it
             * escape through invokeAndWait.
             */
            public void run() {
                try {
                    saveWithRetry();
                } catch (Exception e) {
                    failure = e;
                }
            }

            /**
             * Maps save errors to IOException. A BadTransactionException rolls back the open
             * transaction and retries the save once. A SaveFailedException, or any other throwable
             * after its stack trace is printed, becomes a bare IOException.
             */
            private void saveWithRetry() throws IOException {
                try {
                    projectData.saveToFile(filePath);
                } catch (IOException e) {
                    throw e;
                } catch (BadTransactionException e) {
                    // The rollback sits outside the inner try, so an exception it throws is not
                    // converted and reaches run unchanged.
                    projectData.rollbackTransaction();
                    try {
                        // Second and last attempt; a failure here is not retried.
                        projectData.saveToFile(filePath);
                    } catch (SaveFailedException eSave) {
                        throw new IOException();
                    } catch (IOException eSave) {
                        throw eSave;
                    } catch (Throwable bug) {
                        // Other throwables are printed and reported to the caller as an
                        // IOException.
                        bug.printStackTrace();
                        throw new IOException();
                    }
                } catch (SaveFailedException e) {
                    throw new IOException();
                } catch (Throwable bug) {
                    bug.printStackTrace();
                    throw new IOException();
                }
            }

            public Exception getFailure() {
                return failure;
            }
        }
        // Same thread rule as runTask: run directly on the event thread, otherwise block in
        // invokeAndWait.
        ProjectSaveTask projectSaveTask = new ProjectSaveTask();
        if (SwingUtilities.isEventDispatchThread()) {
            projectSaveTask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(projectSaveTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        // Only IOException reaches the caller; any other recorded failure is printed and the
        // method returns normally.
        Exception exception = projectSaveTask.getFailure();
        if (exception instanceof IOException) {
            throw (IOException) exception;
        } else if (exception != null) {
            exception.printStackTrace();
        }
    }

    /**
     * XMIファイルをインポートします。
     * 
     * @param xmiFilePath XMIファイルパス
     */
    public void importXMI(String xmiFilePath) throws LicenseNotFoundException, ProjectNotFoundException,
    		NonCompatibleException, IOException, ClassNotFoundException {
        // Defaults force to false, keeping the version check.
        this.importXMI(xmiFilePath, false);
    }

    /**
     * プロジェクトをインポートします。
     * 
     * @param xmiFilePath XMIファイルパス
     * @param force バージョンチェックを省略する場合、true
     */
    public void importXMI(String xmiFilePath, boolean force)
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException {
    	importXmiFile(xmiFilePath, force);
    }

    private void importXmiFile( String xmiFilePath, boolean force )
            throws ProjectNotFoundException, LicenseNotFoundException,
            IOException, ClassNotFoundException, NonCompatibleException {
        File xmiProjectFile = new File(xmiFilePath);
        // As with open, a missing file fails before the current project is closed.
        if (!xmiProjectFile.exists()) {
            throw new ProjectNotFoundException();
        }
        // The anonymous subclass replaces loadProject with an XMI read but inherits run, failure
        // and the projectFile and mode fields from the three-argument constructor; its lockCheck
        // and readOnlyFallback are never read.
        ProjectLoadTask projectLoadTask = new ProjectLoadTask(this,
                xmiProjectFile, force) {
            private final ProjectAccessorImp accessor = ProjectAccessorImp.this;

            public void loadProject()
                    throws NonCompatibleException, ClassNotFoundException,
                    IOException {
                try {
                    // The previous document is closed and a fresh one is installed before reading,
                    // so a failed import leaves no project loaded.
                    if (projectData != null) {
                        accessor.close();
                    }
                    Project project = new Project();
                    accessor.setProjectData(project.doc);
                    accessor.getProjectData().setFilterStreams(false);
                    // Allows later model versions and, when force is true, skips the version
                    // check, the same setup as a normal load.
                    ModelDocument.setLaterModelAllowed(true);
                    accessor.getProjectData().setSkipVersionCheck(mode);

                    //XMIの読み込み
                    String fileString = XMLImporter.preRead(projectFile);
                    // modelManageInfo and the read-from value are static importer state, read only
                    // after preRead has processed the file.
                    accessor.getProjectData().setModelManageInfo(
                            XMLImporter.modelManageInfo);
                    int readFrom = XMLImporter.getReadFrom();
                    // A read-from value of 0 or a null text is treated as a failure and ends the
                    // import with IOException.
                    if (readFrom == 0
                            || fileString == null) {
                        throw new IOException();
                    }
                    XMIReader reader;
                    // Value 1 selects the reader built with true; every other non-zero value
                    // selects the one built with false.
                    if (readFrom == 1) {
                        reader = XMIReaderFactory.getDiagramReader(true);
                    } else {
                        reader = XMIReaderFactory.getDiagramReader(false);
                    }
                    // Text shorter than the chosen reader's minimum length is rejected before any
                    // parsing.
                    if (fileString.length() < reader.getShortestFileLength()) {
                        throw new IOException();
                    }
                    try {
                        accessor.getProjectData().loadPresentation(fileString,
                                reader, "");
                    } catch (SAXParseException e) {
                        // A parse error surfaces as an IOException without the parser's details.
                        throw new IOException();
                    }
                    try {
                        // Looked up only to test for presence, because getEntry throws
                        // BadEntityException when the key is missing.
                        accessor.getProjectData().getEntry("ProjectModel");
                    } catch (BadEntityException e) {
                        // プロジェクトモデルが無い場合は新規に作成する
                        accessor.getProjectData()
                                .setTransactionsEnabled(false);
                        // A missing root model is created and registered while transactions are
                        // switched off, then they are switched back on.
                        UModelImp model = new UModelImp();
                        accessor.getProjectData().addEntity(model);
                        accessor.getProjectData().putEntry("ProjectModel",
                                model);
                        accessor.getProjectData().setTransactionsEnabled(true);
                    }
                    // An imported project has no file, so the document gets a fixed name, which
                    // setProjectName later applies to the root model.
                    accessor.getProjectData().setDocumentName("no_title");
                    // These post-load steps need the root model to exist: mind map fonts, icons,
                    // synced properties, the correction commands, then the name.
                    fixMindMapPresentations(accessor.getProjectData());
                    IconLoader.initNewProject(accessor.getProjectData());
                    IconLoader.initProjectIcons(accessor.getProjectData());
                    project.syncProperty();
                    correctModels();
                    setProjectName(accessor.getProjectData()
                            .getDocumentName());
                } catch (ClassNotFoundException e) {
                    // Every failure clears projectData; ClassNotFoundException and IOException
                    // pass through, and anything else is printed and turned into IOException.
                    accessor.setProjectData(null);
                    throw e;
                } catch (IOException e) {
                    accessor.setProjectData(null);
                    throw e;
                } catch (Exception e) {
                    accessor.setProjectData(null);
                    e.printStackTrace();
                    throw new IOException();
                }
            }

            // Applies default font styles to every mind map diagram when the document has no
            // manage info or its model version is 19 or lower; version 19 is adjusted, version 20
            // is left as it is.
            private void fixMindMapPresentations( ModelDocument doc ) {
                ModelManageInfo modelInfo = doc.getModelManageInfo();
                boolean needsFix = false;
                if (modelInfo == null
                        || modelInfo.getCurrentModelVersion() <= 19) {
                    // 旧バージョンのモデルの場合はマインドマップのフォントスタイルを修正する。
                    needsFix = true;
                }
                for (Iterator iter = doc.entityIterator(); iter.hasNext();) {
                    Object entity = iter.next();
                    if (needsFix && entity instanceof UMindMapDiagram) {
                        MMTopicUtil
                                .applyDefaultFontStyles((HyperlinkHolder) entity);
                    }
                }
            }
        };
        // Same thread handling as runTask, but with no ProjectLockedException case, since the
        // import never checks locks.
        if (SwingUtilities.isEventDispatchThread()) {
            projectLoadTask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(projectLoadTask);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        Exception exception = projectLoadTask.getFailure();
        if (exception instanceof NonCompatibleException) {
            throw (NonCompatibleException) exception;
        } else if (exception instanceof ClassNotFoundException) {
            throw (ClassNotFoundException) exception;
        } else if (exception instanceof IOException) {
            throw (IOException) exception;
        } else if (exception != null) {
            exception.printStackTrace();
        }
    }

    /**
     * プロジェクトをXMIファイルでエクスポートします。
     * 
     * @param xmiFilePath XMIファイルパス
     */
    public void exportXMI(String xmiFilePath)
            throws LicenseNotFoundException, ProjectNotFoundException,
            IOException {

        if (projectData == null) {
            throw new ProjectNotFoundException();
        }

        File file = new File(xmiFilePath);
        // The file is opened, and truncated if it exists, before writing starts, so a failed
        // export can leave it partial or empty.
        FileOutputStream stream = new FileOutputStream(file);
        OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");

        try {
            // Switches an exporter-wide setting for this write only; the finally block switches it
            // back even when writing fails.
            XMLExporter.setXmiUsageAlsoForObfuscation();
            try {
                XMLExporter.writeAll(projectData, writer);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } catch (SAXException e) {
                e.printStackTrace();
                throw new IOException();
            }
        } finally {
            XMLExporter.setXmiUsageNeverForObfuscation();
            // Closing the writer also closes the file stream under it.
            writer.close();
        }
    }

    public void open( InputStream stream )
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        // Defaults force to false.
        open(stream, false);

    }

    public void open( InputStream stream, boolean force )
            throws LicenseNotFoundException, ProjectNotFoundException,
            NonCompatibleException, IOException, ClassNotFoundException,
            ProjectLockedException {
        openStream(stream, force);
    }

    /**
     * ProjectLoadTask and the import task use this accessor pair to read and replace the document.
     */
    protected ModelDocument getProjectData() {
        return projectData;
    }

    /**
     * Returns the value just stored, which is null when a failed load clears the document.
     */
    protected ModelDocument setProjectData( ModelDocument document ) {
        this.projectData = document;
        return projectData;
    }
}
