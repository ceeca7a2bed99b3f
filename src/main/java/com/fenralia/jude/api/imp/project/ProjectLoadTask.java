/*
 * Loads a project into a ProjectAccessorImp as a Runnable meant for the Swing event thread. run
 * calls loadProject and stores any exception in failure, which the caller reads with getFailure
 * after the task ends. loadProject closes the accessor's current document and installs a fresh
 * one. It then either reads a stream or settles the lock and loads the file, and then syncs
 * properties, initializes icons, runs the model correction commands and names the root model after
 * the document. On any failure it resets the accessor's document to null before rethrowing.
 */
package com.fenralia.jude.api.imp.project;

import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForCommentAnnotatedElementCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForInvalidNamespaceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForProjectModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectPresentationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectUML2Command;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import com.fenralia.jude.api.inf.exception.NonCompatibleException;
import com.fenralia.jude.api.inf.exception.ProjectLockedException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.BaseCommand;
import unnamed.CommandDispatcher;
import unnamed.CommandEvent;
import unnamed.IconLoader;
import unnamed.Log;
import unnamed.ModelDocument;
import unnamed.ProjectLockManager;
import unnamed.ResourceManager;

public class ProjectLoadTask implements Runnable {
    private final ProjectAccessorImp accessor;
    /**
     * The file constructors set projectFile and the stream constructor sets inputStream;
     * loadProject uses projectFile == null to choose the stream path, and the XMI import subclass
     * reads projectFile and mode directly.
     */
    public File projectFile;
    public InputStream inputStream;
    /**
     * When true, the new document skips its version check.
     */
    public boolean mode;
    /**
     * Passed as the second argument of ProjectLockManager.isLocked.
     */
    public boolean lockCheck;
    /**
     * When true, a locked file opens read-only instead of raising ProjectLockedException.
     */
    public boolean readOnlyFallback;
    public Exception failure;

    public ProjectLoadTask( ProjectAccessorImp accessor, File projectFile,
            boolean force ) {
        this.accessor = accessor;
        // Every constructor first resets all fields to defaults, then sets the ones it takes.
        this.projectFile = null;
        this.inputStream = null;
        this.mode = false;
        this.lockCheck = false;
        this.readOnlyFallback = false;
        this.failure = null;

        this.projectFile = projectFile;
        // Fixes lockCheck to true and readOnlyFallback to false.
        this.mode = force;
        this.lockCheck = true;
        this.readOnlyFallback = false;
    }

    public ProjectLoadTask( ProjectAccessorImp accessor, File projectFile,
            boolean force, boolean isLock, boolean isReadOnly ) {
        this.accessor = accessor;
        this.projectFile = null;
        this.inputStream = null;
        this.mode = false;
        this.lockCheck = false;
        this.readOnlyFallback = false;
        this.failure = null;

        this.projectFile = projectFile;
        this.mode = force;
        this.lockCheck = isLock;
        this.readOnlyFallback = isReadOnly;
    }

    public ProjectLoadTask( ProjectAccessorImp accessor,
            InputStream inputStream, boolean force ) {
        this.accessor = accessor;
        this.projectFile = null;
        this.inputStream = null;
        this.mode = false;
        this.lockCheck = false;
        this.readOnlyFallback = false;
        this.failure = null;

        this.inputStream = inputStream;
        // lockCheck and readOnlyFallback stay false, and loadProject never checks locks for a
        // stream.
        this.mode = force;
    }

    public void run() {
        try {
            // Exceptions cannot leave run as checked types, so they are kept in failure for the
            // calling thread.
            loadProject();
        } catch (Exception e) {
            failure = e;
        }
    }

    public void loadProject() throws NonCompatibleException,
            ClassNotFoundException, IOException, ProjectLockedException {
        try {
            // Closing first empties the previous document, clears wrappers and unlocks before the
            // new Project replaces it.
            if (accessor.getProjectData() != null) {
                accessor.close();
            }
            Project project = new Project();
            accessor.setProjectData(project.doc);
            accessor.getProjectData().setFilterStreams(false);
            // A static setting, so it stays in effect for documents loaded afterwards.
            ModelDocument.setLaterModelAllowed(true);
            accessor.getProjectData().setSkipVersionCheck(mode);
            // The lock is checked before loading. A locked file opens read-only only when the
            // fallback is set; otherwise ProjectLockedException is thrown. A stream has no file
            // to lock.
            if (projectFile == null) {
                project.setReadOnlyMode(false);
                // The stream is read here; a file is read only after the lock decision below.
                loadStream(accessor.getProjectData());
            } else if (ProjectLockManager.getInstance().isLocked(projectFile.getAbsolutePath(),
                    this.lockCheck)) {
                if (!this.readOnlyFallback) {
                    throw new ProjectLockedException();
                } else {
                    project.setReadOnlyMode(true);
                }
            } else {
                project.setReadOnlyMode(false);
            }
            if (projectFile != null) {
                accessor.getProjectData().load(projectFile.getAbsolutePath());
            }
            // These steps run for both sources and work on the content just loaded.
            project.syncProperty();
            IconLoader.initNewProject(accessor.getProjectData());
            IconLoader.initProjectIcons(accessor.getProjectData());
            correctModels();
            this.setProjectName(accessor.getProjectData().getDocumentName());
        } catch (ProjectLockedException plE) {
            accessor.setProjectData(null);
            throw plE;
        } catch (JP.co.obnevio.caddies.golf.util.NonCompatibleException e) {
            accessor.setProjectData(null);
            throw new NonCompatibleException();
        } catch (ClassNotFoundException e) {
            accessor.setProjectData(null);
            throw e;
        } catch (IOException e) {
            accessor.setProjectData(null);
            throw e;
        } catch (Exception e) {
            // Other exceptions are printed and reported to the caller as an IOException.
            accessor.setProjectData(null);
            e.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Reads the project from the stream: the content of a project file, which is a zip archive
     * whose entry "EntityStore" holds the store, as EntityStore.load reads a file, or the store
     * itself.
     */
    private void loadStream( ModelDocument document ) throws Exception {
        InputStream in = new BufferedInputStream(inputStream);
        in.mark(4);
        // Zip archives begin with the bytes 'P' 'K', so two bytes are peeked and reset undoes the
        // read; anything else is loaded as a raw store.
        boolean zipped = in.read() == 'P' && in.read() == 'K';
        in.reset();
        if (zipped) {
            ZipInputStream zip = new ZipInputStream(in);
            ZipEntry entry;
            // Skips entries up to the one named "EntityStore"; the zip stream then yields only
            // that entry's content.
            while ((entry = zip.getNextEntry()) != null
                    && !entry.getName().equals("EntityStore")) {
            }
            if (entry == null) {
                throw new IOException("no EntityStore entry");
            }
            in = zip;
        }
        // beforeLoad and afterLoad bracket the read, and the freshly loaded document is marked
        // unmodified.
        document.beforeLoad();
        document.loadFromStream(in);
        document.afterLoad();
        document.setModified(false);
    }

    public void setProjectName( String projectFileName ) {
        String name = projectFileName;
        String projectName = "";
        String lowerCase = name.toLowerCase();

        /*
         * ターゲットによってプロジェクト拡張子が異なる
         */
        String extention;
        // Edition "T" uses its own file extension.
        if (ResourceManager.getEdition().equals("T")) {
            extention = Project.FILE_EXTENTION_JUTH;
        } else {
            extention = Project.FILE_EXTENTION;
        }
        // When the lower-cased name ends with the extension, the directory is dropped and the text
        // before the extension is kept, so /work/Demo plus the extension gives Demo; otherwise the
        // whole name is used.
        if (lowerCase.endsWith(extention)) {
            File tmpFile = new File(name);
            name = tmpFile.getName();
            lowerCase = name.toLowerCase();
            name = name.substring(0, lowerCase.indexOf(extention));
        }
        UModel model = (UModel) accessor.getProjectData().getEntry(
                "ProjectModel");
        // The root model is renamed only when the name differs.
        if (!name.equals(model.getNameString())) {
            model.setNameString(name);
        }
    }

    public Exception getFailure() {
        return this.failure;
    }

    /**
     * Runs five correction commands in a fixed order on a Project wrapping the loaded document,
     * each with the parameter "false", and logs after the presentation correction.
     */
    public void correctModels() {

        Project project = new Project(accessor.getProjectData());

        CorrectModelForProjectModelCommand correctModelForProjectModelCommand = new CorrectModelForProjectModelCommand();
        correctModelForProjectModelCommand.setProject(project);
        correctModelForProjectModelCommand.setParameter("false");
        this.runCorrection(correctModelForProjectModelCommand);

        CorrectModelForInvalidNamespaceCommand correctModelForInvalidNamespaceCommand = new CorrectModelForInvalidNamespaceCommand();
        correctModelForInvalidNamespaceCommand.setProject(project);
        correctModelForInvalidNamespaceCommand.setParameter("false");
        this.runCorrection(correctModelForInvalidNamespaceCommand);

        CorrectModelForCommentAnnotatedElementCommand correctModelForCommentAnnotatedElementCommand = new CorrectModelForCommentAnnotatedElementCommand();
        correctModelForCommentAnnotatedElementCommand.setProject(project);
        correctModelForCommentAnnotatedElementCommand.setParameter("false");
        this.runCorrection(correctModelForCommentAnnotatedElementCommand);

        CorrectModelCommand correctPresentationCommand = new CorrectPresentationCommand();
        correctPresentationCommand.setProject(project);
        correctPresentationCommand.setParameter("false");
        this.runCorrection(correctPresentationCommand);
        Log.log("CorrectPresentation");

        CorrectUML2Command correctUML2Command = new CorrectUML2Command();
        correctUML2Command.setProject(project);
        correctUML2Command.setParameter("false");
        this.runCorrection(correctUML2Command);
    }

    private void runCorrection( BaseCommand command ) {
        // Every correction is dispatched at index 1.
        runCorrectionAt(command, 1);
    }

    public void runCorrectionAt( BaseCommand command, int index ) {
        // Wraps the command in a CommandEvent whose source is this task.
        CommandEvent eve = new CommandEvent(this,
                0, "", command, 0, index);
        this.dispatchTask(eve);
    }

    private void dispatchTask( CommandEvent eve ) {
        // Without a dispatcher instance the event is dropped, so no correction runs.
        if (CommandDispatcher.getInstance() != null)
            CommandDispatcher.getInstance().dispatch(eve);
    }

}
