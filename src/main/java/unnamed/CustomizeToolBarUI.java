/*
 * Toolbar UI that keeps a customizable toolbar vertical. Floating switches it to vertical,
 * getOrientation always reports vertical, and canDock allows docking only near the left or right
 * edge of the target component.
 */
package unnamed;

import com.fenralia.judebiz.view.BasicCustomizeToolBarUI;

import java.awt.Component;
import java.awt.Point;

import javax.swing.SwingConstants;

/**
 * カスタマイズ可能なツールバー用のUIクラスです。
 * このUIはデフォルトと異なり、ツールバーが浮いた場合、
 * 常に縦配置になります。
 */
public class CustomizeToolBarUI extends BasicCustomizeToolBarUI {

    /*
     * @see javax.swing.plaf.basic.BasicToolBarUI#setFloating(boolean, java.awt.Point)
     */
    public void setFloating(boolean b, Point p) {
        super.setFloating(b, p);
        // 浮いた場合、縦配置に
        if(b){
            setOrientation(SwingConstants.VERTICAL);
        }
    }

    /**
     * このUIでは常に縦配置です。
     */
    public int getOrientation() {
        return SwingConstants.VERTICAL;
    }
    
    /**
     * dockableかどうかを戻します。
     * @see javax.swing.plaf.basic.BasicToolBarUI#canDock(java.awt.Component, java.awt.Point)
     */
    public boolean canDock(Component c, Point p) {
        // dockSize is the toolbar's thickness: its height when horizontal, else its width. With a
        // 30-pixel thickness on a 400×300 component, p=(10,150) docks, but p=(10,20) is refused
        // because the top band is tested first; points outside the component never dock.
        boolean ret = false;
        
        if(c.contains(p)){
            int dockSize = 
                toolBar.getOrientation() == SwingConstants.HORIZONTAL ? 
                        toolBar.getSize().height : toolBar.getSize().width;
            if(p.y < dockSize){
                ret = false;
            }else if(p.y > c.getSize().height - dockSize){
                ret = false;
            }else if(p.x < dockSize){
                ret = true;
            }else if(p.x > c.getSize().width - dockSize){
                ret = true;
            }
        }
        return ret;
    }
}
