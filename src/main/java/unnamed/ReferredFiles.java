package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The projects the current project refers to (its read-only reference models). They are kept as
 * tagged values of the current model: "jude.ref_prj.num" holds their number and
 * "jude.ref_prj.path.&lt;i&gt;" the path of each, absolute or relative to the directory of the
 * current project file.
 */
public class ReferredFiles {

    private ReferredFiles() {
    }

    /**
     * Returns the body of a tagged value of the current model, or null when it has none.
     */
    private static String getTaggedValueBody(String key) {
        UModel model = ElementUtil.getCurrentModel();
        if (model == null) {
            return null;
        }
        UTaggedValue tag = SimpleModelElement.getTaggedValue(model, key);
        if (tag == null || tag.getValue() == null) {
            return null;
        }
        return tag.getValue().getBody();
    }

    /**
     * Returns the number of referred projects ("jude.ref_prj.num"), 0 when there is no current
     * project or the value is missing or not a number.
     */
    public static int getReferencedProjectCount() {
        String num = getTaggedValueBody("jude.ref_prj.num");
        if (num == null) {
            return 0;
        }
        try {
            return Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the paths of the referred projects as they are stored. A missing path gives "".
     */
    public static String[] getReferencedProjectPaths() {
        int count = getReferencedProjectCount();
        String[] paths = new String[count];
        for (int i = 0; i < count; i++) {
            String path = getTaggedValueBody("jude.ref_prj.path." + i);
            paths[i] = (path == null) ? "" : path;
        }
        return paths;
    }

    /**
     * Returns the directory of the current project file, against which relative paths are
     * resolved; the user directory when no project file is open.
     */
    public static String getBaseDirectoryForDialog() {
        if (AppContext.recentHistory != null
                && AppContext.recentHistory.getCurrentProject() != null) {
            String name = AppContext.recentHistory.getCurrentProject().doc.getDocumentName();
            if (name != null) {
                File parent = new File(name).getAbsoluteFile().getParentFile();
                if (parent != null) {
                    return parent.getPath();
                }
            }
        }
        return AppContext.getUserDir();
    }

    public static boolean isAbsolutePath(String path) {
        return new File(path).isAbsolute();
    }

    /**
     * Resolves a path against a base directory. An absolute path is kept. The result uses
     * forward slashes.
     */
    public static String resolvePath(File baseDirectory, String path) {
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(baseDirectory, path);
        }
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            file = file.getAbsoluteFile();
        }
        return IconLoader.toForwardSlashes(file.getPath());
    }

    /**
     * Resolves a path against the directory of the current project file.
     */
    public static String toAbsolutePath(String path) {
        return resolvePath(new File(getBaseDirectoryForDialog()), path);
    }

    /**
     * Returns the file a stored path names.
     */
    public static File resolveFile(String path) {
        return new File(toAbsolutePath(path));
    }

    /**
     * Makes a path relative to the directory of the current project file, with forward slashes
     * ("../lib/a.jude"). A path on another root is returned absolute.
     */
    public static String makeRelativePath(String path) {
        String[] base = splitPath(new File(toAbsolutePath(getBaseDirectoryForDialog())));
        String[] target = splitPath(new File(toAbsolutePath(path)));
        // The first element is the root; paths on different roots have no relative form.
        if (base.length == 0 || target.length == 0 || !base[0].equals(target[0])) {
            return toAbsolutePath(path);
        }
        int common = 0;
        while (common < base.length && common < target.length
                && base[common].equals(target[common])) {
            common++;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = common; i < base.length; i++) {
            sb.append("../");
        }
        for (int i = common; i < target.length; i++) {
            sb.append(target[i]);
            if (i < target.length - 1) {
                sb.append('/');
            }
        }
        return sb.toString();
    }

    /**
     * Splits a path into its root and its names, from the root down.
     */
    private static String[] splitPath(File file) {
        List names = new ArrayList();
        File current = file;
        while (current != null) {
            File parent = current.getParentFile();
            names.add(0, parent == null ? current.getPath() : current.getName());
            current = parent;
        }
        return (String[]) names.toArray(new String[names.size()]);
    }
}
