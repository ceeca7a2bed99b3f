/*
 * Builds a usage presentation from the points and the source and target presentations held by the
 * base class, registers it with the current project and adds it to the diagram for the given usage
 * model.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

public class UsageView extends PresentationBase {

    public UsageView(SimpleDiagram dg) {
        super(dg);
    }

    public IUsagePresentation usagePresentation = new UsagePresentation();

    public void createPresentation(UUsage model) {
        // Copies only the interior points, skipping the first and last, e.g. 4 points give an
        // array of entries 1 and 2; at least two points are required.
        int size = points.size();
        Pnt2d pArray[] = new Pnt2d[size - 2];
        for (int i = 0; i < size - 2; i++) {
            pArray[i] = (Pnt2d) points.get(i + 1);
        }
        usagePresentation.setPoints(pArray);
        AppContext.recentHistory.getCurrentProject().doc.addEntity(usagePresentation);
        usagePresentation.setSourcePresentation(sourcePresentation);
        usagePresentation.setTargetPresentation(targetPresentation);
        try {
            diagram.addPresentation(usagePresentation, model);
        } catch (IllegalModelTypeException e) {
            ErrorReporter.debugPrint("PUsageView#create: IllegalModelTypeException");
        }
    }
}
