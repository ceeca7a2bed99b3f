/*
 * Declares the model behind a file-selection dialog as a use-case context. Setters take the title
 * and button text, default name and directory, filters with their descriptions, and the filter
 * index. Getters report approval, save, overwrite and multi-selection modes, the selected file,
 * current directory and active filter.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ファイル選択ダイアログのモデルを表すインターフェイス。
 */

public interface FileChooser extends UseCaseContext {

    File getSelectedFile();

    boolean isApproved();

    boolean isSaveMode();

    boolean isOverwrite();

    void setDefaultNameAndDir(String defaultName, String path);

    void setFilters(String[] filters, String filterDesc);

    void setTitleAndButton(String title, String button);

    void setFilterDescriptions(String[] filters, String desc);

    int getFilterIndex();

    void setFilterIndex(int index);

    void setDialogTitle(String title);

    boolean isMultiSelection();

    void setCurrentDirectory(File dir);

    File getCurrentDirectory();

    void setSelectedFile(File dir);

    FileFilter getFileFilter();
}
