package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * The view of a dependency: creates its presentation on the diagram.
 */
public class ElementProperty extends PresentationBase {

    public ElementProperty(SimpleDiagram dg) {
        super(dg);
    }

    /**
     * The view owns one presentation; createPresentation fills it and adds it to the diagram.
     */
    public IDependencyPresentation dependencyPresentation = new DependencyPresentation();

    public void createPresentation(UDependency model) {
        int size = points.size();
        // Drops the first and last points and keeps the interior bends, e.g. 4 points give 2.
        // Fewer than 2 points makes the size negative and throws.
        Pnt2d pArray[] = new Pnt2d[size - 2];
        for (int i = 0; i < size - 2; i++) {
            // Index i + 1 skips the first point, and the loop ends before the last point.
            pArray[i] = (Pnt2d) points.get(i + 1);
        }
        dependencyPresentation.setPoints(pArray);
        // Registered with the current editor's document before endpoints are linked and the
        // presentation is added to the diagram.
        AppContext.recentHistory.getCurrentProject().doc.addEntity(dependencyPresentation);
        // The endpoints come from the superclass fields and must be set before this call.
        dependencyPresentation.setSourcePresentation(sourcePresentation);
        dependencyPresentation.setTargetPresentation(targetPresentation);
        try {
            // The presentation is added with the dependency as its model.
            diagram.addPresentation(dependencyPresentation, model);
        } catch (IllegalModelTypeException e) {
            // A rejected model type is only logged. The presentation stays registered.
            ErrorReporter.debugPrint("ElementProperty#createPresentation: IllegalModelTypeException");
        }
    }
}
