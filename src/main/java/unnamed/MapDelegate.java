package unnamed;

import java.util.Map;

public class MapDelegate extends DialogWrapper implements TemplateMap {
    
    public MapDelegate(GridDialog d) {
        super(d);
    }
    
    public void setMap(Map map) {
        ((GridDialog)window).setValues(map);
    }
    
    /**
     * Returns the dialog's result value, not the number of map entries.
     */
    public int size() {
        return ((GridDialog)window).getResult();
    }
    
    public Map getMap() {
        return ((GridDialog)window).getValues();
    }

    /**
     * Shows or hides the dialog. The dialog is modal, so showing it returns once it is closed.
     */
    public void setConfirmed(boolean visible) {
        window.setVisible(visible);
    }
}
