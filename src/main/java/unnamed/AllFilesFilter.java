package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.ImportJavaFileCommand$2;

/**
 * すべてのファイルフィルターのための実装
 */
public class AllFilesFilter extends ImportJavaFileCommand$2 {
    public AllFilesFilter() {
       super("all files", "*");
    }
    /**
     * Accepts every entry, so no file is hidden.
     */
    public boolean accept(Object obj) {
       return true;
    }
}
