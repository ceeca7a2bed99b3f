/*
 * Checked exception for export failures, built with or without a message.
 */
package unnamed;

public class JudeExportException extends Exception {

    public JudeExportException() {
    }

    public JudeExportException(String str) {
        super(str);
    }
}
