package unnamed;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * FileChooser over a Swing JFileChooser. The dialog opens when the result is asked for:
 * isApproved shows the chooser's own kind (open, or save for a save chooser: see
 * GuiFactoryImpl.createFileChooser), isSaveMode an open dialog, isOverwrite a save dialog; each
 * returns true when the user approved a file. Filters are given as an extension (or several) and
 * a description.
 */
public class ChooserBase extends ComponentView implements FileChooser {

    /**
     * The wrapped chooser.
     */
    public JFileChooser fileChooser;

    /**
     * The filters added to the chooser, in the order they were added; getFilterIndex and
     * setFilterIndex count in this list.
     */
    private List filters = new ArrayList();

    public ChooserBase(JFileChooser fileChooser) {
        super(fileChooser);
        this.fileChooser = fileChooser;
    }

    /**
     * @return the wrapped Swing chooser, for settings FileChooser does not offer
     */
    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    public File getSelectedFile() {
        return fileChooser.getSelectedFile();
    }

    /**
     * Shows the dialog with the chooser's approve button.
     */
    public boolean isApproved() {
        // A null button text keeps the chooser's current dialog type and that type's own button
        // text.
        return fileChooser.showDialog(getDialogParent(), null)
                == JFileChooser.APPROVE_OPTION;
    }

    /**
     * Shows the open dialog.
     */
    public boolean isSaveMode() {
        // showOpenDialog sets the chooser's type to open, so a later isApproved also shows an open
        // dialog.
        return fileChooser.showOpenDialog(getDialogParent())
                == JFileChooser.APPROVE_OPTION;
    }

    /**
     * Shows the save dialog.
     */
    public boolean isOverwrite() {
        // showSaveDialog sets the chooser's type to save, so a later isApproved also shows a save
        // dialog.
        return fileChooser.showSaveDialog(getDialogParent())
                == JFileChooser.APPROVE_OPTION;
    }

    /**
     * Adds a filter for the extension and makes it the current one.
     */
    public void setDefaultNameAndDir(String extension, String description) {
        // The filter is both added to the list and made current.
        fileChooser.setFileFilter(addFilter(new ImageFileFilter(extension, description)));
    }

    /**
     * Adds one filter accepting all the extensions.
     */
    public void setFilters(String[] extensions, String description) {
        // Added only; the current filter stays as it was.
        addFilter(new ImageFileFilter(extensions, description));
    }

    /**
     * Adds a filter for the extension and makes it the current one: the project dialogs add the
     * project file filter after the template one, which then stays offered beside it.
     */
    public void setTitleAndButton(String extension, String description) {
        // The filter is both added to the list and made current.
        fileChooser.setFileFilter(addFilter(new ImageFileFilter(extension, description)));
    }

    /**
     * Adds one filter accepting all the extensions and makes it the current one.
     */
    public void setFilterDescriptions(String[] extensions, String description) {
        // The filter is both added to the list and made current.
        fileChooser.setFileFilter(addFilter(new ImageFileFilter(extensions, description)));
    }

    private FileFilter addFilter(FileFilter filter) {
        // Every call adds to both lists and nothing is replaced, so the list indexes follow the
        // order of the calls.
        filters.add(filter);
        fileChooser.addChoosableFileFilter(filter);
        return filter;
    }

    /**
     * @return the index of the current filter among the added ones, or -1 for another filter
     */
    public int getFilterIndex() {
        // The chooser's accept-all filter, or a filter set on the chooser directly, gives -1.
        return filters.indexOf(fileChooser.getFileFilter());
    }

    public void setFilterIndex(int index) {
        // The index must be one returned by getFilterIndex; a value outside the list throws
        // IndexOutOfBoundsException.
        fileChooser.setFileFilter((FileFilter) filters.get(index));
    }

    public void setDialogTitle(String title) {
        fileChooser.setDialogTitle(title);
    }

    public boolean isMultiSelection() {
        return fileChooser.isMultiSelectionEnabled();
    }

    public void setCurrentDirectory(File dir) {
        fileChooser.setCurrentDirectory(dir);
    }

    public File getCurrentDirectory() {
        return fileChooser.getCurrentDirectory();
    }

    public void setSelectedFile(File file) {
        fileChooser.setSelectedFile(file);
    }

    public FileFilter getFileFilter() {
        return fileChooser.getFileFilter();
    }

    /**
     * The dialog is parented on the component of the project window's current mode, as the
     * message dialogs are; null when there is no project window.
     */
    private Component getDialogParent() {
        ViewManager session = AppContext.sessionManager;
        // With a null parent the dialog is still shown, only without an owner window.
        if (session == null) {
            return null;
        }
        MainWindow base = session.getProjectPane();
        if (base == null) {
            return null;
        }
        // The wrapper must be an ElementKey; the dialog then takes its component as parent.
        return ((ElementKey) base.getWrapper()).getComponent();
    }
}
