package unnamed;

import java.io.File;

/**
 * A file as an ImportFileChooser shows it to its filter.
 */
public class ImportFileEntry {

    private final File file;

    public ImportFileEntry(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
