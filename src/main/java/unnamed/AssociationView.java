/*
 * Holds one association presentation and, when createPresentation runs, fills it from the
 * inherited vertex list and end presentations. It then registers the presentation with the current
 * project's document and attaches it to the diagram together with its model. The inherited points,
 * sourcePresentation, targetPresentation and diagram must be set before that call.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.AssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

/**
 * 関連線のビュー。
 *
 */
public class AssociationView extends PresentationBase {

    /** プレゼンテーション。 */
    public IAssociationPresentation presentation
        = new AssociationPresentation();
    /**
     * コンストラクタ。
     * @param context ダイアグラム
     */
    public AssociationView(SimpleDiagram context) {
        // The diagram is handed to the base class, which provides the diagram field used when the
        // presentation is attached.
        super(context);
    }

    /**
     * 関連のプレゼンテーションを生成します。
     * @param association 関連
     * @param source 関連元クラシファイア
     */
    public void createPresentation(UAssociation association,
            UClassifier source) {
        // 頂点リストのサイズ
        int size = points.size();

        // 中間点
        Pnt2d[] insertPoints = new Pnt2d[size - 2];
        // The first and last vertices are the end points and are skipped; for example, five points
        // give three insert points taken from indexes 1 to 3.
        for (int i = 0; i < size - 2; i++) {
            insertPoints[i] = (Pnt2d) points.get(i + 1);
        }

        presentation.setPoints(insertPoints);
        AppContext.recentHistory.getCurrentProject()
        .doc.addEntity(
                                                      presentation);
        
        // 関連元、関連先を設定
        if (sourcePresentation.getModel() == source) {
            // The ends are compared by identity with the model source. When they differ, the two
            // presentations are swapped so that the presentation's source end always belongs to
            // the source classifier.
            presentation.setSourcePresentation(sourcePresentation);
            presentation.setTargetPresentation(targetPresentation);
        } else {
            presentation.setSourcePresentation(targetPresentation);
            presentation.setTargetPresentation(sourcePresentation);
        }
        // Model 関連付け
	try {
	    // A model type mismatch is only reported through ErrorReporter.debugPrint; the method
	    // returns normally and the presentation stays in the document.
	    diagram.addPresentation(presentation, association);
	} catch ( IllegalModelTypeException ex ) {
	    ErrorReporter.debugPrint( "PAssociationView#create: IllegalModelTypeException" );
	}
    }
}
