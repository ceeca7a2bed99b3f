package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import JP.co.obnevio.caddies.jomt.jcontrol.JavaFileFilter;

/**
 * Modal dialog that chooses several files at once, for the Java import: files and folders are
 * selected together, and a folder stands for every file under it that the filter accepts. After
 * the dialog closes, wasApproved tells whether the files were confirmed and getSelectedFiles
 * returns them.
 */
public class ImportFileChooser extends JDialog {

    private JFileChooser chooser;

    private JavaFileFilter filter;

    /**
     * Set only by the chooser's action; closing the dialog by its window leaves the value it had.
     */
    private boolean approved = false;

    /**
     * @param owner the frame the dialog belongs to
     * @param directory the folder shown first
     */
    public ImportFileChooser(JFrame owner, String directory) {
        super(owner, true);
        chooser = new JFileChooser(directory);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both approve and cancel fire an action, and only APPROVE_SELECTION counts.
                // Either one hides the modal dialog, which returns control to whoever showed it.
                approved = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand());
                setVisible(false);
            }
        });
        getContentPane().add(chooser, BorderLayout.CENTER);
    }

    /**
     * Shows only the folders and the files that the filter accepts.
     */
    public void setFileFilter(final JavaFileFilter filter) {
        this.filter = filter;
        // Without the accept-all filter the list cannot show files that getSelectedFiles would
        // drop.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Folders stay visible so they can be opened and selected.
                return f.isDirectory() || filter.accept(new ImportFileEntry(f));
            }

            public String getDescription() {
                return filter.getDescription();
            }
        });
    }

    public boolean wasApproved() {
        return approved;
    }

    /**
     * @return the chosen files that the filter accepts, those under a chosen folder included
     */
    public List getSelectedFiles() {
        List files = new ArrayList();
        File[] selected = chooser.getSelectedFiles();
        // If the multi-selection array is empty, the single selected file, if any, is used
        // instead.
        if (selected.length == 0 && chooser.getSelectedFile() != null) {
            selected = new File[] {chooser.getSelectedFile()};
        }
        addFiles(files, selected);
        return files;
    }

    private void addFiles(List files, File[] selected) {
        // Sorted by path name, so files come in a fixed order, folder by folder.
        Arrays.sort(selected);
        for (int i = 0; i < selected.length; i++) {
            File f = selected[i];
            if (f.isDirectory()) {
                File[] children = f.listFiles();
                // listFiles gives null for a folder that cannot be listed; that folder adds
                // nothing.
                if (children != null) {
                    addFiles(files, children);
                }
            } else if (filter == null || filter.accept(new ImportFileEntry(f))) {
                files.add(f);
            }
        }
    }
}
