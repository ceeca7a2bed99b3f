package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter for the AWT file dialog used on Mac OS. Each image format is accepted once it
 * is switched on; while none is, project files (both project extensions) are accepted. The
 * extension check ignores case.
 */
public class FileExtensionFilter implements FilenameFilter {

    private boolean acceptJpeg = false;

    private boolean acceptGif = false;

    private boolean acceptPng = false;

    private boolean acceptEmf = false;

    public FileExtensionFilter() {
    }

    public void setAcceptJpeg(boolean accept) {
        this.acceptJpeg = accept;
    }

    public void setAcceptGif(boolean accept) {
        this.acceptGif = accept;
    }

    public void setAcceptPng(boolean accept) {
        this.acceptPng = accept;
    }

    public void setAcceptEmf(boolean accept) {
        this.acceptEmf = accept;
    }

    public boolean accept(File dir, String name) {
        // Lower-casing once makes every endsWith test ignore case, so "A.PNG" passes the ".png"
        // test.
        String lower = name.toLowerCase();
        // With no image format switched on, only the two project extensions pass and every image
        // file is rejected.
        if (!acceptJpeg && !acceptGif && !acceptPng && !acceptEmf) {
            return lower.endsWith(Project.FILE_EXTENTION)
                || lower.endsWith(Project.FILE_EXTENTION_JUTH);
        }
        // Once any format is on, project files are rejected. JPEG accepts both ".jpg" and ".jpeg".
        return (acceptJpeg && (lower.endsWith(".jpg") || lower.endsWith(".jpeg")))
            || (acceptGif && lower.endsWith(".gif"))
            || (acceptPng && lower.endsWith(".png"))
            || (acceptEmf && lower.endsWith(".emf"));
    }
}
