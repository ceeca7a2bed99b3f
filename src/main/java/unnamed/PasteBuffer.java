/*
 * Holds one map of copied data and tells property listeners when new data arrives. setMap stores
 * what ColorParser.copyMap returns and, while pasting is allowed, fires an isPasteAble change from
 * false to true; isEmpty reports whether no map is held. Listener support is created on the first
 * registration, and firing before that does nothing.
 */
package unnamed;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

public class PasteBuffer {
    
    private Map map;
    private PropertyChangeSupport changeSupport;
    private boolean pasteAble=true;
    
	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		if(map==null) this.map=null;
		// The field holds whatever ColorParser.copyMap returns for the given map.
		this.map=ColorParser.copyMap(map);
		// Old and new values always differ here, so listeners are told on every call made while
		// pasteAble is true, and never while it is false.
		if(pasteAble) firePropertyChange("isPasteAble", false, true);
	}
	
	public boolean isEmpty(){
		return (this.map==null);
	}
	
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }
    
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {

        if (changeSupport == null) {
            return;
        }

        if (oldValue != newValue) {
            changeSupport.firePropertyChange(propertyName, Boolean.valueOf(oldValue), 
            		Boolean.valueOf(newValue));
        }

    }
    
    public void setPasteAble(boolean flag){
    	this.pasteAble=flag;
    }
}
