/*
 * Converts file paths between absolute form and a form relative to a base directory that the
 * preferences choose: either the current project file's folder or a user work directory, which
 * falls back to the config directory. toRelativePath lists the canonical ancestor names of the
 * base and the target and drops the names they share from the root end. It then emits one ".." per
 * leftover base name, followed by the leftover target names. relativizeToBase works the other way:
 * it climbs one parent per leading "..", then appends the rest. getBasePathForDialog follows
 * getBasePath, except that an untitled project yields a localized message instead of a path.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

public class PathUtil {

	public static boolean isAbsolutePath(String path) {

		return new File(path).isAbsolute();
	}

	public static boolean isRelativePath(String path) {

		return !new File(path).isAbsolute();
	}
	
	/**
	 * 絶対パスを基準パスからの相対パスに変換する。
	 * 成功した場合はその相対パスを返す。
	 * 基準パスが無い場合、または先頭の文字（ドライブ）が異なる場合は
	 * 絶対パスをそのまま返す。
	 * 例：
	 * C:/aaa （基準パス）
	 * D:/bbb/aaa.ext           →  D:/bbb/aaa.ext
	 */
	public static String toRelativePath(String absolutePath) {
	    String basePath = getBasePath();
		if (basePath == null) return absolutePath;
		// Only the first character is compared, so "C:/aaa" against "D:/bbb" returns the input
		// unchanged, while two paths that both start with "/" always pass; an empty absolutePath
		// throws StringIndexOutOfBoundsException here.
		if (absolutePath.charAt(0) != basePath.charAt(0))
    		return absolutePath;
	    
	    return relativePathBetween(new File(basePath), new File(absolutePath));
	}

	public static String relativizeToBase(String path) {
	    String basePath = getBasePath();
		if (basePath == null) return path;
		// The result is absolute, unless the path climbs above the filesystem root, in which case
		// the input comes back unchanged.
		return resolvePath(new File(basePath), path);
    }

    public static String getBasePath() {
        // The value "0" selects the project file's folder; any other value selects the user work
        // directory.
        if (AppContext.viewPreferences.getStringWithDefault("hyperlink.relative_path_type.selected").equals("0")) {/* 0: プロジェクトファイルのパス */
		    Project project = AppContext.recentHistory.getCurrentProject();
			// An untitled project has no file of its own, so the config directory stands in as its
			// folder.
			if ("no_title".equals(project.doc.getDocumentName())) {
				return ResourceManager.getConfigDirectory();
			}
			// File.getParent returns null for a bare file name, and toRelativePath and
			// relativizeToBase then return their input unchanged.
			return new File(project.doc.getDocumentName()).getParent();
		} else {
			return getUserWorkDir();
		}
    }

	public static String getBasePathForDialog() {
		if (AppContext.viewPreferences.getStringWithDefault("hyperlink.relative_path_type.selected").equals("0")) {/* 0: プロジェクトファイルのパス */
		    Project project = AppContext.recentHistory.getCurrentProject();
			if ("no_title".equals(project.doc.getDocumentName())) {
				return localize("ui.add_file_dialog.text.relative_path_unusable.label");
			}
			return new File(project.doc.getDocumentName()).getParent();
		} else {
			return getUserWorkDir();
		}
	}

    public static String getUserWorkDir() {
        String s = AppContext.viewPreferences.getStringWithDefault("hyperlink.user_work_dir");
    	// An empty setting is treated as unset, so the base path is never an empty string.
    	if (s.equals("")) {										//設定が空のときはアプリコンフィグフォルダを使う.
			s = ResourceManager.getConfigDirectory();
    	}
		return s;
    }
	/**
	 * relative path from file1 to file2
	 */
	private static String relativePathBetween(File file1, File file2) {
		List names1 = getAncestorNames(file1);
		List names2 = getAncestorNames(file2);
		return buildRelativePath(names1, names2);
	}

	/**
	 * 基準パスから相対パスを解決して絶対パスを作成する。
	 * 親をたどれない場合は相対パスをそのまま返す。
	 */
	private static String resolvePath(File basePath, String relativePath) {
		// The path is split on "/" only, and only leading ".." segments are counted; a ".." after
		// a name is appended literally. Example: base C:\x\y\z and "../../a/b" give two climbs to
		// C:\x, so the result is C:\x\a\b.
		String[] name = relativePath.split("/");
		int dotdotCnt = 0;
		for (int i=0; i<name.length; i++) {
			if (name[i].equals("..")) dotdotCnt++;
			else									break;
		}
		for (int i=dotdotCnt; i>0; i--) {
			basePath = basePath.getParentFile(); 
			if (basePath == null) return relativePath;
		}

		StringBuffer path = new StringBuffer();
		path.append(basePath.getAbsolutePath());
		// The absolute form of a drive root ends in a backslash, so that backslash is dropped to
		// avoid a doubled separator before the appended names.
		if(path.charAt(path.length() - 1) == '\\'){
			path.deleteCharAt(path.length() - 1);
		}

		for (int i=dotdotCnt; i<name.length; i++) {
			path.append(File.separator).append(name[i]);
		}

		return path.toString();
 	}

	/**
	 * Names run from the file up to the root, whose name is empty; for C:\a\b this is ["b", "a",
	 * ""]. Canonical form resolves "." and ".." first, so equal folders yield equal lists.
	 */
	private static List getAncestorNames(File file) {
		List names = new ArrayList();
		try {
			for (File f = file.getCanonicalFile(); f != null; f = f.getParentFile()) {
				names.add(f.getName());
			}
		} catch (IOException ioex) {
		    ioex.printStackTrace();
			names = null;
		}
		return names;
	}
	
	private static String buildRelativePath(List parents, List children) {
		String path = "";
		
		// Both lists are walked backwards from the root end while the names match. Example: base
		// [y, x, ""] and target [b, a, x, ""] match "" and x and stop at y/a, leaving i=0 and j=1,
		// which gives "../a/b".
		int i = parents.size() -1;
		int j = children.size() -1;
		for (; i>=0 && j>=0; i--,j--) {
			if (!parents.get(i).equals(children.get(j)))
				break;
		}

		for (; i >= 0; i--) {
			path = path + ".." + File.separator;
		}
		// Every target name except the last gets a trailing separator. When the target equals the
		// base, both indexes end at -1 and the result is "".
		for (; j >= 1 ; j--) {
			path = path + children.get(j) + File.separator;
		}
		if (j >= 0)
			path = path + children.get(j);
		return path;
 	}
    /**
     * If the bundle has no entry for the key, the key itself is returned.
     */
    private static String localize(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException ex) {
        }
        return key;
    }
}
