/*
 * Generates HTML documentation for the current project's model by running the javadoc tool with a
 * UML doclet over the document. The output goes to a directory the user picks. It first checks
 * that the standard doclet class can be loaded. It then asks for the directory, confirms before
 * writing into a non-empty one, and records the choice as the user directory. The end of the
 * tool's run arrives as a SecurityException from the vetoed exit, after which the user is offered
 * the generated index.html.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.io.File;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.FileChooser;
import unnamed.JudeRootDocBuilder;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ErrorReporter;
import unnamed.ResourceManager;
import unnamed.WaitCursorManager;

/**
 * JUDE to HTMLコンバートコマンド
 */
public class JudeToHtmlCommand extends BaseCommand {

    /**
     * Static, so the last chosen output directory is shared by every instance and kept between
     * runs.
     */
    public static String outputPath = "";

    /**
     * 実行メソッド。
     */
    public void execute() {
        if (!isToolsAvailable()) {
            MessageView.showInfo("app", "not_found_tools_jar_error.message");
            return;
        }

        // System.exit is vetoed while the javadoc tool runs. This is paired with
        // setExitAllowed(true) in finally, which always runs, so exit is allowed again on every
        // path.
        WaitCursorManager.getInstance().setExitAllowed(false);
        try {
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            if (doc == null) {
                ErrorReporter.reportImpossibleAction();
                return;
            }

            String defaultDir = AppContext.getUserDir();

            FileChooser fileChooser = AppContext.FigureFactory
                    .createFileChooser(defaultDir, "Save Dialog");
            File defaultPath = fileChooser.getCurrentDirectory();

            fileChooser.setCurrentDirectory(defaultPath);
            fileChooser.setDialogTitle(ResourceManager.getInstance().getString(
                    "ui.dialog.select_directory.tooltip"));

            // Cancelling the chooser returns before anything is written, and the finally block
            // still allows exit again.
            if (!fileChooser.isApproved()) {
                return;
            }
            outputPath = fileChooser.getSelectedFile().getPath();
            AppContext.setUserDir(fileChooser.getSelectedFile()
                    .getPath());

            File file = new File(outputPath);
            // Only an existing directory with at least one entry asks for confirmation; any answer
            // other than 0 stops the export.
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] fileList = file.listFiles();
                    if (fileList != null && fileList.length > 0) {
                        int result = MessageView.countErrors("app",
                                "ask_overwrite_html.message");
                        if (result != 0) {
                            return;
                        }
                    }
                }
            }

            try {
                JudeRootDocBuilder docBuilder = new JudeRootDocBuilder();
                docBuilder.setEntityStore(doc);
                // The header script takes the page's file name after its last slash or backslash.
                // When that name has no hyphen, it writes a link to the same name prefixed with
                // uml-, so Foo.html links to uml-Foo.html while uml-Foo.html gets no link.
                docBuilder
                        .start(new String[] {
                                "-doclet",
                                "JP.co.obnevio.caddies.doclets.UMLDoclet",
                                "-d",
                                outputPath,
                                "-private",
                                "-header",
                                "<SCRIPT LANGUAGE=\"JavaScript\"> "
                                        + " <!--\n"
                                        + "s=document.URL;"
                                        + "m=s.lastIndexOf('\\\\');"
                                        + "n=s.lastIndexOf('/');"
                                        + "if(m>n)n=m;"
                                        + "if(n<0)n=0;"
                                        + "else n++;"
                                        + "c=s.substring(n);"
                                        + "if(s.lastIndexOf('-')<n)"
                                        + "document.write(\"<br><a href=uml-\"+c+\">[UML]</a>\");"
                                        + "// --> </SCRIPT>", "JUDE" });
            } catch (Exception e) {
                // A SecurityException is taken as the vetoed exit at the end of the javadoc run,
                // so it leads to the offer to open the result instead of an error report; an
                // answer of 0 opens file:<dir>/index.html.
                if (e instanceof SecurityException) {
                    String expContents = "file:" + outputPath
                            + File.separator + "index.html";

                    int msgReturn = MessageView.countWithArgs("app",
                            "open_exported_html.message",
                            new String[] { outputPath });
                    if (msgReturn == 0) {
                        openUrl(expContents);
                    }
                } else {
                    MessageView.reportException(e);
                }
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        } finally {
            WaitCursorManager.getInstance().setExitAllowed(true);
        }
    }

    public boolean isToolsAvailable() {
        try {
            // Class.forName never returns null, so this is true whenever the doclet class loads
            // and false only when it is absent.
            return Class
                    .forName("com.sun.tools.doclets.standard.Standard") != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private void openUrl(String urlString) {
        // Opening is delegated to OpenURLCommand, run through executeCommand.
        OpenURLCommand command = new OpenURLCommand();
        command.setUrl(urlString);
        executeCommand(command, 1);
    }

}
