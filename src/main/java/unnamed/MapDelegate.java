package unnamed;

import java.util.Map;

public class MapDelegate extends BaseDialog2 implements TemplateMap {
    
    public MapDelegate(GridDialog d) {
        super(d);
    }
    
    public void setMap(Map map) {
        ((GridDialog)wrapped).setValues(map);
    }
    
    /**
     * Returns the dialog's result value, not the number of map entries.
     */
    public int size() {
        return ((GridDialog)wrapped).getResult();
    }
    
    public Map getMap() {
        return ((GridDialog)wrapped).getValues();
    }
}
