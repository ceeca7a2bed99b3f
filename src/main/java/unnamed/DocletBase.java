package unnamed;

import com.sun.javadoc.DocErrorReporter;
import com.sun.javadoc.RootDoc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a doclet the way the javadoc tool does, over a RootDoc that the subclass builds: it reads
 * the command line ("-doclet class", the access options "-public", "-protected", "-package",
 * "-private", the doclet's own options with the lengths its optionLength gives, and the files),
 * lets the doclet check its options (validOptions), and hands it the RootDoc (start). Like the
 * tool it ends with System.exit: 0 when the doclet succeeded, 1 through exit() otherwise.
 */
public abstract class DocletBase {

    /**
     * The RootDoc built from the files named on the command line.
     *
     * @param options   the options, each with its values
     * @param fileLists the arguments that are no options
     */
    public abstract RootDoc getRootDoc(String[][] options, ArrayList fileLists);

    public void start(String[] args) {
        if (!run(args)) {
            exit();
        }
        System.exit(0);
    }

    /**
     * Ends the run as failed.
     */
    public void exit() {
        System.exit(1);
    }

    private boolean run(String[] args) {
        // The doclet used when no "-doclet" is given.
        String docletName = "com.sun.tools.doclets.standard.Standard";
        // Stops one short so a trailing "-doclet" without a value is ignored; the last "-doclet"
        // wins.
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("-doclet")) {
                docletName = args[i + 1];
            }
        }
        Class doclet;
        try {
            doclet = Class.forName(docletName);
        } catch (ClassNotFoundException e) {
            MessageLogger.error("main.doclet_class_not_found", docletName);
            return false;
        }

        List options = new ArrayList();
        ArrayList files = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!arg.startsWith("-")) {
                files.add(arg);
                continue;
            }
            // The tool's own options come first, so the doclet is never asked about them. A length
            // counts the option itself, e.g. "-doclet x" is 2.
            int length = toolOptionLength(arg);
            if (length == 0) {
                Object docletLength = invoke(doclet, "optionLength", String.class, arg);
                // A doclet without optionLength knows no option, so any of its flags is rejected
                // below.
                length = docletLength == null ? 0 : ((Integer) docletLength).intValue();
            }
            if (length <= 0) {
                MessageLogger.error("main.invalid_flag", arg);
                return false;
            }
            // For example, a two-part option given as the last argument would run past the end.
            if (i + length > args.length) {
                MessageLogger.error("main.requires_argument", arg);
                return false;
            }
            String[] option = new String[length];
            System.arraycopy(args, i, option, 0, length);
            options.add(option);
            // Skips the option's values so they are not taken as files or as options.
            i += length - 1;
        }
        String[][] optionArray = (String[][]) options.toArray(new String[options.size()][]);

        try {
            Method valid = doclet.getMethod("validOptions", String[][].class, DocErrorReporter.class);
            // validOptions also receives the tool's options ("-doclet" and the access options).
            if (!((Boolean) valid.invoke(null, optionArray, new ProjectErrorReporter())).booleanValue()) {
                return false;
            }
        } catch (NoSuchMethodException e) {
            // a doclet without validOptions takes every option
        } catch (Exception e) {
            rethrowUnchecked(e);
            return false;
        }

        // The options passed here include the access options, which DiagramFilter reads.
        RootDoc root = getRootDoc(optionArray, files);
        if (root == null) {
            return false;
        }
        // A start that returns anything but TRUE, or a doclet with no start method, counts as a
        // failure.
        return Boolean.TRUE.equals(invoke(doclet, "start", RootDoc.class, root));
    }

    private static int toolOptionLength(String option) {
        if (option.equals("-doclet")) {
            return 2;
        }
        if (option.equals("-public") || option.equals("-protected")
                || option.equals("-package") || option.equals("-private")) {
            return 1;
        }
        return 0;
    }

    /**
     * Calls the doclet's static method; null when it has none.
     */
    private static Object invoke(Class doclet, String name, Class type, Object arg) {
        try {
            return doclet.getMethod(name, type).invoke(null, arg);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            rethrowUnchecked(e);
            return null;
        }
    }

    /**
     * What the doclet throws unchecked (the SecurityException of a vetoed System.exit among them)
     * goes on to the caller; anything else is printed.
     */
    private static void rethrowUnchecked(Exception e) {
        // The reflective call wraps what the doclet throws; the cause is the exception it actually
        // threw.
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        // Checked exceptions end here; the caller then reports the run as failed.
        cause.printStackTrace();
    }
}
