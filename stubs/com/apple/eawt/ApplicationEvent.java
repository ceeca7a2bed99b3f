/*
 * Stand-in for com.apple.eawt.ApplicationEvent, which only a Mac's Java served: one event of the
 * application menu or the desktop, with the file it names (open file) and whether a listener
 * handled it.
 */
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {

    private final String filename;

    private boolean handled = false;

    ApplicationEvent(Object source, String filename) {
        super(source);
        this.filename = filename;
    }

    /**
     * The file of an open-file event; null for the other events.
     */
    public String getFilename() {
        return filename;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
