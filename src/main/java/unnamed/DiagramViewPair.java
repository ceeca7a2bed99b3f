/*
 * Pairs a diagram view info with its view element, and holds them as one figure group together
 * with a nested group for extension point figures. The two-argument constructor adds both children
 * and takes the canvas from the info's camera, and the remaining methods add, remove or clear
 * figures in the nested group.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;

public class DiagramViewPair extends FigureGroup {
    public DiagramViewInfo viewInfo;
    public DiagramViewElement viewElement;
    private ExtensionPointFigure elements = new ExtensionPointFigure();
    
    /**
     * With this constructor viewInfo and viewElement stay null, and the figures group is not added
     * as a child.
     */
    public DiagramViewPair (){
    }
    
    public DiagramViewPair(DiagramViewInfo info, DiagramViewElement elem){
        super();
        viewInfo = info;
        viewElement = elem;
        addChild(viewElement);
        addChild(elements);
        // The canvas comes from the info's camera, so info must be non-null here.
        setCanvas(info.getCamera());
    }
    
    public DiagramViewInfo getViewInfo(){
        return viewInfo;
    }
    
    public DiagramViewElement getViewElement(){
        return viewElement;
    }
    
    public void removeFigure(ExtensionPointFigure element){
        elements.removeChild(element);
    }
    
    public void addFigure(ExtensionPointFigure element){
        // A null figure is ignored, so no null child ever enters the group.
        if (element == null){
            return;
        }
        elements.addChild(element);
    }

    public void clearFigures(){
        elements.removeAllChildren();
    }

    /**
     * ViewElementの表示状態を設定します。<br>
     *
     * @param bool 表示状態(true)／非表示状態(false)
     */
    public void setVisible(boolean bool){
    	// Shows or hides the view element and sets its figures active to match; the group's own
    	// visibility is left as it is.
    	viewElement.setVisible(bool);
    	viewElement.setHighlighted(bool);
    }   

}
