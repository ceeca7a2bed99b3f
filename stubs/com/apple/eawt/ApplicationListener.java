/*
 * Stand-in for com.apple.eawt.ApplicationListener, which only a Mac's Java served: the handlers
 * that MacJude implements. Application delivers the events to them.
 */
package com.apple.eawt;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {

    void handleAbout(ApplicationEvent event);

    /**
     * This stub's Application never calls this, handlePrintFile or handleReOpenApplication.
     */
    void handleOpenApplication(ApplicationEvent event);

    void handleOpenFile(ApplicationEvent event);

    void handlePreferences(ApplicationEvent event);

    void handlePrintFile(ApplicationEvent event);

    void handleQuit(ApplicationEvent event);

    void handleReOpenApplication(ApplicationEvent event);
}
