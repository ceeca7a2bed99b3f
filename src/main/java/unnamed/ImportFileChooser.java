package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.JavaFileFilter;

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

/**
 * A modal dialog to pick the files to import, several at once. It starts in the given folder, or
 * in the user's folder when that is none. The filter decides on each file, handed to it as an
 * ImportFileEntry; folders are always shown.
 */
public class ImportFileChooser extends JDialog {

    private final JFileChooser chooser;
    private boolean approved = false;

    public ImportFileChooser(JFrame parent, String directory) {
        super(parent, true);
        File dir = new File(directory);
        chooser = new JFileChooser(dir.isDirectory() ? dir : new File(AppContext.getUserDir()));
        chooser.setMultiSelectionEnabled(true);
        chooser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                approved = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand());
                setVisible(false);
            }
        });
        getContentPane().add(chooser);
    }

    public void setFileFilter(final JavaFileFilter filter) {
        FileFilter fileFilter = new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || filter.accept(new ImportFileEntry(f));
            }

            public String getDescription() {
                return filter.getDescription();
            }
        };
        chooser.addChoosableFileFilter(fileFilter);
        chooser.setFileFilter(fileFilter);
    }

    public boolean wasApproved() {
        return approved;
    }

    /**
     * @return the chosen files (File objects)
     */
    public List getSelectedFiles() {
        List files = new ArrayList(Arrays.asList(chooser.getSelectedFiles()));
        if (files.isEmpty() && chooser.getSelectedFile() != null) {
            files.add(chooser.getSelectedFile());
        }
        return files;
    }
}
