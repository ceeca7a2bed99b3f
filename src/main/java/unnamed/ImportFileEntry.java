package unnamed;

import java.io.File;

/**
 * A file as ImportFileChooser hands it to its JavaFileFilter to be accepted or not.
 */
public class ImportFileEntry {

    private File file;

    /**
     * Wraps the file for the filter; nothing about it is checked here.
     */
    public ImportFileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
