/*
 * Builds the line presentation for a generalization between two diagram elements and registers it
 * with the project and the diagram. The constructor prepares an empty GeneralizationPresentation.
 * createPresentation fills in the bend points and both end presentations from the inherited
 * points, sourcePresentation and targetPresentation fields. It adds the line to the current
 * project's document and to the diagram, then joins it to a group if setGroupPresentation supplied
 * one. Model-type and presentation errors are only printed as debug output.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.GeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.PresentationException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * 汎化ビュー
 */
public class GeneralizationView extends PresentationBase {
    /** 汎化線 */
    public IGeneralizationPresentation presentation;

    /** グループ×(0..1) */
    public IGeneralizationGroupPresentation groupPresentation;

    /** コンストラクタ。
     * @param diagram 親ダイアグラム。
     */
    public GeneralizationView(SimpleDiagram diagram) {
        super(diagram);

        presentation = new GeneralizationPresentation();
        groupPresentation = null;
    }

    /** 汎化線を生成します。
     * @param element 関連するUMLの汎化
     */
    public void createPresentation(UGeneralization element) {
        // points holds the two end points plus the bend points; only the inner ones are stored.
        int count = this.points.size();

        // Needs at least two points, else the array size is negative. With four points, indices 1
        // and 2 are copied into a two-element array.
        Pnt2d[] points = new Pnt2d[count - 2];

        for (int i = 0; i < count - 2; i++) {
            points[i] = (Pnt2d) this.points.get(i + 1);
        }

        presentation.setPoints(points);
        // The line is registered with the current project's document, then given its end
        // presentations, then added to the diagram against the UML element.
        AppContext.recentHistory.getCurrentProject().doc.addEntity(presentation);
        presentation.setSourcePresentation(sourcePresentation);
        presentation.setTargetPresentation(targetPresentation);

        try {
            diagram.addPresentation(presentation,
                element);
        } catch (IllegalModelTypeException e) {
            ErrorReporter.debugPrint(
                "PGeneralizationView#create: IllegalModelTypeException");
        }

        // Without a group set, the line stays ungrouped.
        if (groupPresentation != null) {
            try {
                groupPresentation.add(presentation);
            } catch (PresentationException e) {
                ErrorReporter.debugPrint(
                    "PGeneralizationView#create: PresentationException");
            }
        }
    }

    /** グループプレゼンテーションをセットします。
     * @param groupPresentation IGeneralizationGroupPresentation
     */
    public void setGroupPresentation(
        IGeneralizationGroupPresentation groupPresentation) {
        this.groupPresentation = groupPresentation;
    }
}
