/*
 * Stand-in for com.apple.eawt.Application, which only a Mac's Java served (nothing else serves
 * working classes for it). One application object keeps its listeners and the preferences-menu
 * flag. Where a Mac's application menu and desktop would send their events, the methods
 * openFile, about, preferences and quit deliver them here to every listener in turn.
 */
package com.apple.eawt;

import java.util.ArrayList;
import java.util.List;

public class Application {

    private static Application application = null;

    private final List<ApplicationListener> listeners = new ArrayList<ApplicationListener>();

    private boolean preferencesMenuEnabled = false;

    private Application() {
    }

    public static synchronized Application getApplication() {
        if (application == null) {
            application = new Application();
        }
        return application;
    }

    public synchronized void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
    }

    /**
     * Here this only decides whether preferences() reaches the listeners; on a Mac it enabled the
     * Preferences item of the application menu.
     */
    public void setEnabledPreferencesMenu(boolean enabled) {
        preferencesMenuEnabled = enabled;
    }

    /**
     * A file opened from the desktop.
     *
     * @return whether a listener handled the event
     */
    public boolean openFile(String filename) {
        ApplicationEvent event = new ApplicationEvent(this, filename);
        for (ApplicationListener listener : listeners()) {
            listener.handleOpenFile(event);
        }
        return event.isHandled();
    }

    /**
     * The application menu's About item.
     */
    public boolean about() {
        ApplicationEvent event = new ApplicationEvent(this, null);
        for (ApplicationListener listener : listeners()) {
            listener.handleAbout(event);
        }
        return event.isHandled();
    }

    /**
     * The application menu's Preferences item, which is there only while it is enabled.
     */
    public boolean preferences() {
        ApplicationEvent event = new ApplicationEvent(this, null);
        if (!preferencesMenuEnabled) {
            return false;
        }
        for (ApplicationListener listener : listeners()) {
            listener.handlePreferences(event);
        }
        return event.isHandled();
    }

    /**
     * The application menu's Quit item.
     */
    public boolean quit() {
        ApplicationEvent event = new ApplicationEvent(this, null);
        for (ApplicationListener listener : listeners()) {
            listener.handleQuit(event);
        }
        return event.isHandled();
    }

    private synchronized List<ApplicationListener> listeners() {
        return new ArrayList<ApplicationListener>(listeners);
    }
}
