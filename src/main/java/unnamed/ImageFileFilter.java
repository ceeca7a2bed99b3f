/*
 * File chooser filter that accepts directories and files whose lowercased extension is registered.
 * It also builds a display description listing those extensions. Extensions are stored as keys of
 * a Hashtable. Changing them or the description clears the cached full description, so
 * getDescription rebuilds it. Two shared instances are provided for project and model files.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter {

	private Hashtable extensions = null;

	private String description = null;

	private String fullDescription = null;

	private boolean showExtensions = true;

	/**
	 * The project file extension with its first character dropped.
	 */
	public static String EXTENSION = Project.FILE_EXTENTION.substring(1);

	/**
	 * プロジェクトファイル読み込み用フィルタ。
	 */
	public static final ImageFileFilter PROJECT_FILTER = new ImageFileFilter(
			EXTENSION, "Project Files ");

	/**
	 * Roseモデルファイル読み込み用フィルタ。
	 */
	public static final ImageFileFilter MODEL_FILTER = new ImageFileFilter(
			"mdl", " Rose Model Files ");

	public ImageFileFilter() {
		this.extensions = new Hashtable();
	}

	public ImageFileFilter(String ext, String des) {
		this();
		if (ext != null) {
			addExtension(ext);
		}
		if (des != null) {
			setDescription(des);
		}
	}

	public ImageFileFilter(String[] exts, String des) {
		this();
		for (int i = 0; i < exts.length; i++) {
			addExtension(exts[i]);
		}
		if (des != null) {
			setDescription(des);
		}
	}

	public boolean accept(File f) {
		if (f != null) {
			// Directories always pass, so the chooser can still navigate into them.
			if (f.isDirectory()) {
				return true;
			}
			String extension = getExtension(f);
			if ((extension != null) && (this.extensions.get(getExtension(f)) != null)) {
				return true;
			}
		}
		return false;
	}

	public String getExtension(File f) {
		if (f != null) {
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			// The dot must be neither first nor last: "a.PNG" gives "png", while ".profile" and
			// "a." give null.
			if ((i > 0) && (i < filename.length() - 1)) {
				return filename.substring(i + 1).toLowerCase();
			}
		}
		return null;
	}

	public void addExtension(String extension) {
		if (this.extensions == null) {
			this.extensions = new Hashtable(5);
		}
		// Only the keys matter, and the value is this filter. Lowercasing the key here, along with
		// the lowercased getExtension result, makes matching case-insensitive.
		this.extensions.put(extension.toLowerCase(), this);
		// Clearing the cache makes the next getDescription call include the new extension.
		this.fullDescription = null;
	}

	public String getDescription() {
		if (this.fullDescription == null) {
			// With extensions shown, description "Images" and keys png and gif give "Images (.png,
			// .gif)" in Hashtable key order. Without a description the result is just the
			// bracketed list.
			if ((this.description == null) || (isShowExtensions())) {
				this.fullDescription = (this.description == null ? "("
						: this.description + " (");
				Enumeration extensions = this.extensions.keys();
				if (extensions != null) {
					this.fullDescription += "."
							+ ((String) extensions.nextElement());
					while (extensions.hasMoreElements()) {
						this.fullDescription += ", "
								+ ((String) extensions.nextElement());
					}
				}
				this.fullDescription += ")";
			} else {
				this.fullDescription = this.description;
			}
		}
		return this.fullDescription;
	}

	public void setDescription(String description) {
		this.description = description;
		this.fullDescription = null;
	}

	public boolean isShowExtensions() {
		return this.showExtensions;
	}

	public Hashtable getExtensions() {
		return this.extensions;
	}

	/**
	 * フィルタの等値性を判定。<br>
	 * 以下の基準において等値であるとされる。
	 * <ul>
	 * <li>extensions に登録されている拡張子が同一</li>
	 * <li>description が同一</li>
	 * <li>showExtensions が共にtrueあるいはfalse</li>
	 * </ul>
	 * 
	 * @param obj
	 *            比較用オブジェクト
	 * @return 一致の可否
	 */
	public boolean equals(Object obj) {
		if (obj instanceof ImageFileFilter) {
			ImageFileFilter that = (ImageFileFilter) obj;
			if (this.extensions == null && that.extensions != null) {
				return false;
			} else if (this.extensions != null && that.extensions == null) {
				return false;
			} else if (!this.extensions.keySet().equals(that.extensions.keySet())) {
				return false;
			} else if (this.description == null && that.description != null) {
				return false;
			} else if (this.description != null
					&& !this.description.equals(that.description)) {
				return false;
			} else if (this.showExtensions != that.showExtensions) {
				return false;
			}
			return true;
		}
		return false;
	}

}
