/*
 * Creates a file chooser rooted at the stored user directory and registers project-file extensions
 * read from resources. When a file is chosen, its parent folder becomes the new user directory.
 */
package unnamed;

import java.io.File;

public class ProjectOpenCommand implements Command {

    private FileChooser chooser;

    public ProjectOpenCommand() {
        String dir = AppContext.getUserDir();
        chooser = AppContext.FigureFactory.createFileChooser(dir, "Open Dialog");
        configureFilters();
    }

    private void configureFilters() {
        chooser.setDefaultNameAndDir(getExtension("product.file_extention_juth"), "Project Files ");
        if(!ModelDocument.modelProducer.equals("J.T")) {
            chooser.setTitleAndButton(getExtension("product.file_extention"), "Project Files ");
        }
    }


    private String getExtension(String sePropId) {
        String projectExtension = ResourceManager.getInstance().getString(sePropId);
        // Drops the first character of the resource value; an empty value would throw here.
        return projectExtension.substring(1);
    }


    public File chooseFile() {
        if(!chooser.isSaveMode()) return null;

        File file = chooser.getSelectedFile();
        String dir = file.getParent();
        AppContext.setUserDir(dir);
        return file;
    }


}
