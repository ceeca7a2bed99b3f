/*
 * Command-line entry point that starts the modeling API without a window, opens the project file
 * named by the first argument, and runs one export or maintenance command chosen by the second
 * argument. main handles the checks, startup and shutdown around runCommand. runCommand only
 * dispatches, by command word and argument count, to the helpers here or to methods inherited from
 * JudeRunner. Each XPDL helper builds a command object, gives it the target file and executes it.
 */
package JP.co.obnevio.caddies.jomt.extension.atelier;

import JP.co.obnevio.caddies.jomt.JudeRunner;
import JP.co.obnevio.caddies.jomt.api.JudeOpenAPI;
import JP.co.obnevio.caddies.jomt.extension.atelier.control.ExportApplicationCommand;
import JP.co.obnevio.caddies.jomt.extension.atelier.control.ExportXPDLCommand;

import java.io.File;

public class JudeMODEREARunner extends JudeRunner {
    
    public static void main(String[] args) {
        JudeMODEREARunner runner = new JudeMODEREARunner();
        // The Java version check runs before the argument check, and both run before the API
        // starts, so either failure only prints to stderr and returns.
        if (!runner.isJava14OrHigher()) {
            System.err.println("Jude needs Java 1.4 or higher.");
            return;
        } else if (args.length < 2) {
            System.err.println("no command!");
            return;
        }
        // Startup and open failures are reported and end the run without running the command.
        try {
            JudeOpenAPI.getInstance().run(false);
            JudeOpenAPI.getInstance().openProject(args[0]);
        } catch (Exception e) {
            System.err.println("cannot open project: " + args[0] + " (" + e + ")");
            try {
                JudeOpenAPI.getInstance().quit();
            } catch (Exception ex) {
            }
            return;
        }
        // Command problems such as a wrong argument count produce no message, and the run still
        // quits and prints "done.".
        runner.runCommand(args);
        try {
            // Quit failures are swallowed so the final message is still printed.
            JudeOpenAPI.getInstance().quit();
        } catch (Exception e) {
        }
        System.out.println("done.");
    }
    
    public void runCommand(String[] args) {
        // Command words are matched case-insensitively, and each branch requires an exact argument
        // count; any other count returns without running anything. Example: {"p", "xpdl",
        // "process", "out.xpdl"} has length 4 and reaches exportProcessesXpdl("out.xpdl").
        if (args[1].equalsIgnoreCase("xml")) {
            if (args.length != 3) {
                return;
            }
            exportXml(args[0], args[2]);
        } else if (args[1].equalsIgnoreCase("xpdl")) {
            if (args.length != 4) {
                return;
            }
            // An XPDL kind other than activity or process does nothing.
            if (args[2].equalsIgnoreCase("activity")) {
                exportActivitiesXpdl(args[3]);
            } else if (args[2].equalsIgnoreCase("process")) {
                exportProcessesXpdl(args[3]);
            } 
        } else if (args[1].equalsIgnoreCase("refresh-with-referred-files")) {
            // These two commands take no arguments beyond the project path and the command word.
            if (args.length != 2) {
                return;
            }
            refreshWithReferredFiles();
        } else if (args[1].equalsIgnoreCase("clear-referred-files-information")) {
            if (args.length != 2) {
                return;
            }
            clearReferredFilesInformation();
        }
    }
    
    /**
     * Activities go through ExportApplicationCommand and processes through ExportXPDLCommand; a
     * relative path is resolved by File against the working directory.
     */
    public void exportActivitiesXpdl(String path) {
        System.out.println("start to export xpdl of activities...");
        ExportApplicationCommand command = new ExportApplicationCommand();
        command.setFile(new File(path));
        command.execute();
    }
    
    public void exportProcessesXpdl(String path) {
        System.out.println("start to export xpdl of processes...");
        ExportXPDLCommand command = new ExportXPDLCommand();
        command.setFile(new File(path));
        command.execute();
    }
    
}
