/*
 * Imports Java source files into the current model. A file chooser restricted to .java files
 * collects the files, and the javadoc tool then runs in-process over them with a custom doclet and
 * an append option. Exits are disallowed through WaitCursorManager for the whole command, and the
 * exit status after a SecurityException decides whether a not-imported error appears. A static
 * flag lets only one import reach the tool.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import com.sun.tools.javadoc.Main;

import java.awt.Point;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramViewPanel;
import unnamed.ElementKey;
import unnamed.ImportFileChooser;
import unnamed.ImportFileEntry;
import unnamed.MessageView;
import unnamed.WaitCursorManager;

/**
 * OpenJavaFileCommand
 */
public class OpenJavaFileCommand extends BaseCommand {

    /** インポートを許可するかどうか */
    private static boolean importAllowed = true;

    public OpenJavaFileCommand() {
        super();
    }


    public void execute() {
        JFrame parent = (JFrame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
        try{
            // importAllowed is static and is set to false before the javadoc run; no code in this
            // class sets it back, so every later execution in the same class loader stops here
            // with the restriction message.
            if (!importAllowed) {
                MessageView.showError("app", "tell_ume_restrict.message");
                return;
            }
        // Exits stay disallowed from here until the outer finally, which covers the chooser, the
        // javadoc run and every early return.
        WaitCursorManager.getInstance().setExitAllowed(false);

        //Create the FileChooser
        ImportFileChooser fileChooser = new ImportFileChooser(parent, "\\");

        // Filter accepting only Java source files
        class JavaFileFilter implements JP.co.obnevio.caddies.jomt.jcontrol.JavaFileFilter {
            /**
             * The constructor sets the label "Java files" and the extension "java", then builds
             * the full description from them.
             */
            public JavaFileFilter() {
                super();

                description = "Java files";
                extensions = new String[]{"java"};

                buildDescription();
            }

            /**
             * Prefixes each extension with a dot and appends the extension
             * list to the description.
             */
            public void buildDescription() {
                // Dots are added in place, so buildDescription must run only once, since a second
                // call would give "..java". For example, "Java files" with {"java"} becomes "Java
                // files (*.java)", and {"a","b"} would give "(*.a; *.b)".
                for (int i = 0; i < extensions.length; i++) {
                    extensions[i] = "." + extensions[i];
                }

                StringBuffer buf = new StringBuffer(description);

                buf.append(" (");
                for (int i = 0; i < extensions.length - 1; i++) {
                    buf.append("*");
                    buf.append(extensions[i]);
                    buf.append("; ");
                }
                buf.append("*");
                // The last extension is appended without the "; " separator, which needs at least
                // one extension in the array.
                buf.append(extensions[extensions.length - 1]);
                buf.append(")");
                description = buf.toString();
            }

            /**
             * Accepts files whose name ends with one of the extensions.
             */
            public boolean accept(Object o) {

                // Only the file name is tested, by a case-sensitive suffix match, so "Foo.java"
                // passes and "Foo.JAVA" does not.
                String path = ((ImportFileEntry) o).getFile().getName();

                for (int i = 0; i < extensions.length; i++) {
                    if (path.endsWith(extensions[i])) {
                        return true;
                    }
                }
                return false;
            }

            /**
             * The description of this filter.
             */
            public String description;

            /**
             * The extensions of files, which are accepted by this file filter.
             * Extensions are specified like ".java".
             */
            public String[] extensions;

            public String getDescription() {
                return description;
            }

        }
        fileChooser.setFileFilter(new JavaFileFilter() );

        fileChooser.setLocation(new Point(150,150));
        fileChooser.setTitle("Select Java File");
        fileChooser.setSize(600,450);
        fileChooser.setVisible(true);
        if (!fileChooser.wasApproved()) {
            return;
        }

        List lst = fileChooser.getSelectedFiles();
        File sourceFiles[] = new File[lst.size()];
        lst.toArray(sourceFiles);

        // An approved dialog with no files chosen ends the command.
        if (sourceFiles.length <= 0) {
            return;
        }

        String pathSep = System.getProperty("path.separator");
        String sep = System.getProperty("file.separator");

        String strLogPath = null;
        // 引数
        String[] args = new String[6 + sourceFiles.length];
        args[0] = "-private";
        args[1] = "-classpath";
        // The classpath joins the JDK's tools.jar under java.home with the running application's
        // class path, using the platform separators.
        args[2] =   System.getProperty("java.home") + sep + "lib" + sep + "tools.jar"
               + pathSep + System.getProperty("java.class.path");

        args[3] = "-doclet";
        args[4] = "JP.co.obnevio.caddies.doclets.JavaToJudeDoclet";
        args[5] = "-appendToCurrentDoc";

        for (int i = 0; i < sourceFiles.length; i++) {
            args[6 + i] = sourceFiles[i].getAbsolutePath();
        }
        // Cleared before the tool runs, so even a failed import blocks later ones.
        importAllowed = false;
        try {
            DiagramViewPanel panel = AppContext.sessionManager.getDiagramWindow();
            if (panel != null) {
            	panel.getMainViewModel().setAutoRefresh(panel.getMainViewModel().getAutoRefresh());
            }
            // Runs javadoc in this JVM with the doclet named above; exceptions other than
            // SecurityException reach the outer catch after the inner finally.
            Main.main(args);
            if (panel != null) {
            	// Reached only when the tool returns normally.
            	panel.getMainViewModel().setAutoRefresh(panel.getMainViewModel().getSavedAutoRefresh());
            }
        } catch (SecurityException ex) {
            // A SecurityException from a vetoed System.exit shows the not-imported message only
            // when the blocked exit status is nonzero.
            if (WaitCursorManager.getInstance().getExitStatus() != 0) {
                MessageView.showError("app", "tell_not_imported.message");
            }
        } finally {
            // Shown in every case after the tool has run, including right after the not-imported
            // error.
            MessageView.showLine("app", "tell_imported.message");
        }


        } catch (Exception ex) {
            MessageView.reportException(ex);
        } finally {
            // The outer finally always calls setExitAllowed(true), including on the early returns.
            WaitCursorManager.getInstance().setExitAllowed(true);
        }
    }
}
