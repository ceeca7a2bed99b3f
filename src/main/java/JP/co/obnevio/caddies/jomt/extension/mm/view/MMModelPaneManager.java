/*
 * Chooses the tab pane class for a model element. In edition "T", mind-map diagrams and packages
 * get pane classes loaded by name; every other case goes to ModelPaneManager. Each loaded class is
 * cached in a static field shared by all instances.
 */
package JP.co.obnevio.caddies.jomt.extension.mm.view;

import JP.co.obnevio.caddies.jomt.jview.ModelPaneManager;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.ResourceManager;

public class MMModelPaneManager extends ModelPaneManager {

    /**
     * Cached pane class; null until the first matching lookup.
     */
    public static Class mindMapDiagramClass;

    public static Class packageClass;

    public Class getPaneClass(UModelElement element) {
        if (ResourceManager.getEdition().equals("T")) {
            // The mind-map check comes first, so an element matching both types gets the mind-map
            // pane.
            if (element instanceof UMindMapDiagram) {
                if (mindMapDiagramClass == null) {
                    mindMapDiagramClass = loadClass("unnamed.MindMapDiagramTabPane");
                }
                return mindMapDiagramClass;
            }
            else if (element instanceof UPackage) {
                if (packageClass == null) {
                    packageClass = loadClass("unnamed.PackageTabPanel");
                }
                return packageClass;
            }
        }
        return super.getPaneClass(element);
    }
    
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
