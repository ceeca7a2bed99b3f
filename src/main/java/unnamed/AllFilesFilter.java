/*
 * Accepts every file it is asked about; the description defaults to "all files" and the extension
 * to "*".
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.JavaFileFilter;

/**
 * すべてのファイルフィルターのための実装
 */
public class AllFilesFilter implements JavaFileFilter {
    private String description;

    private String extension;

    public AllFilesFilter() {
       this("all files", "*");
    }

    public AllFilesFilter(String description, String extension) {
       this.description = description;
       this.extension = extension;
    }
    public boolean accept(Object obj) {
       // Returns true for any argument, null included.
       return true;
    }

    public String getDescription() {
       return description;
    }
}
