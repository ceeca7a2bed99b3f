/*
 * Listener interface through which a presentation visitor is passed to whoever handles it.
 */
package unnamed;

import java.util.EventListener;

public interface PresentationListener extends EventListener {

    /**
     * プレゼンテーションビジターを通知します。<br>
     * 
     * @param visitor プレゼンテーションビジター
     */
    public void handlePresentation(Visitor visitor);
}
