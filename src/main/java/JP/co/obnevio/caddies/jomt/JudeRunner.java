/*
 * Holds the operations behind the command-line commands: refreshing or clearing referred-file
 * information and saving, exporting to XML, and updating every project under a directory. The
 * update path first collects project files recursively. It then opens each one once to record the
 * project files it refers to, and walks that map depth-first so that referred projects are updated
 * before the projects that refer to them. The export and update paths write progress and skips to
 * a time-stamped log through ReadOnlyUpdateLogWriter, which is initialized before each run and
 * closed after it.
 */
package JP.co.obnevio.caddies.jomt;

import JP.co.obnevio.caddies.jomt.api.JudeOpenAPI;
import JP.co.obnevio.caddies.jomt.api.ReadOnlyUpdateLogWriter;
import JP.co.obnevio.caddies.jomt.jcontrol.ClearReferenceModelInformationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ExportXMICommand;
import JP.co.obnevio.caddies.jomt.jcontrol.UpdateReferedModelsCommand;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.ReferredFiles;

public abstract class JudeRunner {

    /**
     * Performs the update with the reference paths from ReferredFiles, then saves, reporting
     * almost no save failures.
     */
    public void refreshWithReferredFiles() {
        System.out.println(
            "start to refresh with referred files...");
        final UpdateReferedModelsCommand cmd = new UpdateReferedModelsCommand();
        cmd.setReferencePaths(ReferredFiles.getReferencedProjectPaths());
        cmd.perform();
        saveProjectQuietly();
    }

    public void clearReferredFilesInformation() {
        System.out.println(
            "start to clear referred files information...");
        final ClearReferenceModelInformationCommand cmd =
            new ClearReferenceModelInformationCommand();
        cmd.perform();
        saveProjectQuietly();
    }

    /**
     * Every save failure is swallowed; only ProjectLockedException also prints a message, and the
     * other three checked cases end silently.
     */
    public void saveProjectQuietly() {

        try {
            JudeOpenAPI.getInstance().saveProject();
        } catch (JP.co.obnevio.caddies.jomt.api.JudeNotActiveException e) {
        } catch (JP.co.obnevio.caddies.jomt.api.ProjectNotActiveException e) {
        } catch (JP.co.obnevio.caddies.jomt.api.FailedToSaveException e) {
        } catch (JP.co.obnevio.caddies.jomt.api.ProjectLockedException e) {
            System.err.println("failed to save");
        }
    }

    public void exportXml(String project, String path) {

        // The target is made absolute before its parent is taken, so a bare name such as out.xml
        // puts the log in the working directory.
        System.out.println("start to export xml...");
        // The log goes next to the export target.
        ReadOnlyUpdateLogWriter.initalize(
            createLogFilePath(new File(path).getAbsoluteFile().getParent()));
        ReadOnlyUpdateLogWriter.showInfoString("Start Command. args=["
                                               + "\""
                                               + project
                                               + "\" xml "
                                               + "\""
                                               + path
                                               + "\"]");
        final ExportXMICommand xmlCmd = new ExportXMICommand();
        xmlCmd.setFile(new File(path));
        xmlCmd.execute();
        ReadOnlyUpdateLogWriter.showInfoString("End Command");
        ReadOnlyUpdateLogWriter.close();
    }

    public boolean isJava14OrHigher() {
        String sysver = System.getProperty("java.version");
        // Compares version strings character by character, so "1.8.0" is greater than "1.4"
        // because '8' is greater than '4' at the third position.
        if (sysver.compareTo("1.4") >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Names the log after the current time to the minute, so a run at 14:05 gives a name ending
     * "_1405_jude_convert_command.log", and two runs in the same minute share one file name.
     */
    public String createLogFilePath(String dirPath) {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmm");

        return dirPath + "/" + df.format(now) + "_jude_convert_command.log";
    }

    public void updateAllProjects(String directory, boolean forceUpdate) {
        System.out.println(
            "start to update all projects in directory...");
        // Any Throwable from collecting or updating is written to the log, and the finally block
        // still writes the end line and closes the log.
        try {
            ReadOnlyUpdateLogWriter.initalize(createLogFilePath(directory));
            if (forceUpdate) {
                ReadOnlyUpdateLogWriter.showInfoString(
                    "Start Command. args=["
                    + "\""
                    + directory
                    + "\" update-all-force]");
            } else {
                ReadOnlyUpdateLogWriter.showInfoString(
                    "Start Command. args=[" + "\"" + directory + "\" update-all]");
            }

            directory = IconLoader.toForwardSlashes(directory);
            List files = new ArrayList();
            files = collectJudeFiles(files, new File(directory), true);
            updateAllInDependencyOrder(files, forceUpdate);
        } catch (Throwable ex) {
            ReadOnlyUpdateLogWriter.showException(ex);
        } finally {
            ReadOnlyUpdateLogWriter.showInfoString("End Command");
            ReadOnlyUpdateLogWriter.close();
        }
    }

    /**
     * Adds matching paths to list in directory-listing order and returns that same list; a missing
     * path or a non-directory leaves it unchanged.
     */
    private List collectJudeFiles(final List list,
                                  final File directory,
                                  final boolean recursive) {
        if (directory.exists() && directory.isDirectory()) {
            String[] files = directory.list();
            for (int i = 0; i < files.length; i++) {
                String dir = directory.getAbsolutePath();
                dir = IconLoader.toForwardSlashes(dir);
                String temp = dir + '/' + files[i];
                // Only the all-lowercase or all-uppercase suffix matches, so Model.Jude is
                // skipped. A directory with such a name is added and also descended into.
                if (temp.endsWith(".jude") || temp.endsWith(".JUDE")) {
                    list.add(temp);
                }
                final File file = new File(temp);
                if (recursive && file.isDirectory()) {
                    collectJudeFiles(list, file, recursive);
                }
            }
        }
        return list;
    }

    /**
     * Builds the whole reference map first, then starts a depth-first update from each collected
     * path. The shared updated set makes later starts skip files that were already handled.
     */
    private void updateAllInDependencyOrder(List paths, boolean isForce) {
        Map map = buildDependencyMap(paths);
        Collection updated = new HashSet();
        for (Iterator it = paths.iterator(); it.hasNext();) {
            String path = (String) it.next();
            updateProjectRecursively(map, updated, path, isForce);
        }
    }

    /**
     * Opens each project only to read its references and closes it again. A file that fails to
     * open gets no entry. Only BadProjectException is written to the log; the other failures just
     * print stack traces.
     */
    private Map buildDependencyMap(List paths) {
        Map results = new HashMap();
        for (Iterator it = paths.iterator(); it.hasNext();) {
            String path = IconLoader.toForwardSlashes((String) it.next());
            // Keeps the trailing slash, so /work/a/p.jude gives /work/a/ as the base for relative
            // references.
            String baseDirectory = path.substring(0, path.lastIndexOf("/") + 1);
            try {
                JudeOpenAPI.getInstance().openProject(path, false, true);
                List referredFiles = getReferredFilePaths(baseDirectory);
                results.put(new File(path), referredFiles);
                JudeOpenAPI.getInstance().closeProject();
            } catch (JP.co.obnevio.caddies.jomt.api.JudeNotActiveException e) {
                e.printStackTrace();
            } catch (JP.co.obnevio.caddies.jomt.api.BadProjectException e) {
                ReadOnlyUpdateLogWriter.showInfoString("Fail to Open["
                                                       + path
                                                       + "]. Throws BadProjectException()");
                e.printStackTrace();
            } catch (JP.co.obnevio.caddies.jomt.api.ProjectNotFoundException e) {
                e.printStackTrace();
            } catch (JP.co.obnevio.caddies.jomt.api.ProjectActiveException e) {
                e.printStackTrace();
            } catch (JP.co.obnevio.caddies.jomt.api.ProjectNotActiveException e) {
                e.printStackTrace();
            } catch (JP.co.obnevio.caddies.jomt.api.ProjectLockedException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Absolute references are kept as given, and relative ones are resolved against the referring
     * project's folder by ReferredFiles.resolvePath. This method is called while that project is
     * open.
     */
    private List getReferredFilePaths(final String baseDirectory) {
        final String[] targets = ReferredFiles.getReferencedProjectPaths();
        final List result = new ArrayList();
        for (int i = 0; i < targets.length; i++) {
            File file = new File(targets[i]);
            if (file.isAbsolute()) {
                result.add(targets[i]);
                continue;
            }
            result.add(ReferredFiles.resolvePath(new File(baseDirectory), targets[i]));
        }
        return result;
    }

    /**
     * Post-order walk: the referred projects are updated before this one. result holds the File of
     * every path visited, whether or not an update ran for it.
     */
    private void updateProjectRecursively(Map map, Collection result, String path, boolean isForce) {
        File file = new File(path);
        // A file is marked visited before its dependencies are done, so a reference cycle ends
        // at the file it started from.
        if (result.contains(file)) {
            return;
        }

        // Keys are Files built from collected paths, so a referred path finds an entry only when
        // its File equals one of them. Otherwise it is treated like a project without references.
        List referredPathes = (List) map.get(file);
        if (referredPathes == null || referredPathes.isEmpty()) {
            result.add(file);
            // Map values are never null, so this is true only for a scanned project whose
            // reference list is empty. A path with no entry is skipped without a log line.
            if (map.containsValue(referredPathes)) {
                ReadOnlyUpdateLogWriter.showInfoString(
                    "Skipped Read-Only-Update ["
                    + path
                    + "] because of no read-only-path.");
            }
            return;
        }

        result.add(file);
        for (int i = 0; i < referredPathes.size(); i++) {
            updateProjectRecursively(map, result, (String) referredPathes.get(i),
                                     isForce);
        }

        updateReadOnlyProject(path, isForce);

        System.gc();
    }

    /**
     * Returns false on any failure, and true once the project has been updated or skipped and then
     * closed.
     */
    private boolean updateReadOnlyProject(String path, boolean isForce) {
        boolean again = true;
        // The open is retried only after a BadProjectException or ProjectActiveException whose
        // closeProject succeeds. Every other failure returns false.
        while (again) {
            try {
                JudeOpenAPI.getInstance().openProject(path, true, false);
                again = false;
            } catch (JP.co.obnevio.caddies.jomt.api.JudeNotActiveException e) {
                return false;
            } catch (JP.co.obnevio.caddies.jomt.api.BadProjectException e) {
                ReadOnlyUpdateLogWriter.showInfoString("Fail to Open["
                                                       + path
                                                       + "]. Throws BadProjectException()");
                try {
                    JudeOpenAPI.getInstance().closeProject();
                } catch (Exception ex) {
                    return false;
                }
            } catch (JP.co.obnevio.caddies.jomt.api.ProjectNotFoundException e) {
                return false;
            } catch (JP.co.obnevio.caddies.jomt.api.ProjectActiveException e) {
                try {
                    JudeOpenAPI.getInstance().closeProject();
                } catch (Exception ex) {
                    return false;
                }
            } catch (JP.co.obnevio.caddies.jomt.api.ProjectLockedException e) {
                // A locked project is logged and skipped, not retried.
                ReadOnlyUpdateLogWriter.showInfoString(
                    "Skipped Read-Only-Update ["
                    + path
                    + "] because of locked.(Someone open this project.)");
                return false;
            }
        }
        try {
            boolean[] updated =
                JudeOpenAPI.getInstance().updateReadOnly(isForce);
            // updated[0] decides whether the project is saved. The log then reports an update
            // error when updated[2] is set; otherwise updated[1] separates a finished or
            // up-to-date project from one whose referred project was not found. For example,
            // {false, true, false} logs the latest-timestamp skip.
            if (updated[0]) {
                JudeOpenAPI.getInstance().saveProject();
                if (updated[2]) {
                    ReadOnlyUpdateLogWriter.showInfoString(
                        "Skipped Read-Only-Update ["
                        + path
                        + "] because of update error.");
                } else {
                    if (updated[1]) {
                        ReadOnlyUpdateLogWriter.showInfoString(
                            "Finished Read-Only-Update ["
                            + path
                            + "]");
                    } else {
                        ReadOnlyUpdateLogWriter.showInfoString(
                            "Skipped Read-Only-Update ["
                            + path
                            + "] because of not found referd project.");
                    }
                }
            } else {
                if (updated[2]) {
                    ReadOnlyUpdateLogWriter.showInfoString(
                        "Skipped Read-Only-Update ["
                        + path
                        + "] because of update error.");
                } else if (updated[1]) {
                    ReadOnlyUpdateLogWriter.showInfoString(
                        "Skipped Read-Only-Update ["
                        + path
                        + "] because of latest timestamp.");
                } else {

                    ReadOnlyUpdateLogWriter.showInfoString(
                        "Skipped Read-Only-Update ["
                        + path
                        + "] because of not found referd project.");

                }
            }

            // The project is closed here on success; the catches below close it on failure.
            JudeOpenAPI.getInstance().closeProject();

        } catch (JP.co.obnevio.caddies.jomt.api.JudeNotActiveException e) {
            // These two failures return without closing the project, unlike the save and lock
            // failures below.
            return false;
        } catch (JP.co.obnevio.caddies.jomt.api.ProjectNotActiveException e) {
            return false;
        } catch (JP.co.obnevio.caddies.jomt.api.FailedToSaveException e) {
            // Any close failure is ignored, so the save failure alone decides the false result.
            closeProjectQuietly();
            return false;
        } catch (JP.co.obnevio.caddies.jomt.api.ProjectLockedException e) {
            closeProjectQuietly();
            ReadOnlyUpdateLogWriter.showInfoString(
                "Skipped Read-Only-Update ["
                + path
                + "] because of locked.(Someone open this project.)");
            return false;
        }
        return true;
    }

    /**
     * Discards any exception from closeProject; it is used on error paths that already return
     * false.
     */
    private void closeProjectQuietly() {
        try {
            JudeOpenAPI.getInstance().closeProject();
        } catch (Exception e) {
        }
    }
}
