/*
 * Takes selected generalization presentations out of the shared group they are drawn in, resetting
 * each detached line's end values and bend points, all inside one transaction on the current
 * project's entity store. The first execute builds the generalization list from the editor
 * selection and captures the diagram; later calls on the same instance reuse that list. When a
 * group is left with one member or none, that remaining member is detached and reset too, and the
 * group presentation is removed from the captured diagram. A BadTransactionException is reported
 * and rolled back; any other exception is only reported.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationGroupPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * 一般化の分離を行うコマンドクラス。
 *
 *
 */
public class SeparateStyleCommand extends BaseCommand {
    /**
     * 選択された一般化。
     */
    private List generalizationPresentations = null;

    /**
     * ダイアグラム。
     */
    private UDiagram diagram;

    /**
     * 一般化の分離。
     */
    public void execute() {
        // The store is looked up outside the try block, so a failure here leaves execute uncaught
        // instead of being reported.
        EntityStore doc =
            AppContext.sessionManager.getCurrentProject().doc;

        try {
            //選択要素から一般化を取得
            if (generalizationPresentations == null) {
                DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
                diagram = editor.getDiagram2();
                Object[] selectedObjects = editor.getSelectedObjects();

                generalizationPresentations = new ArrayList();
                for (int i = 0; i < selectedObjects.length; i++) {
                    // Every selected object is cast to PresentationRef; anything that is not a
                    // generalization is dropped, so a selection with no generalizations leaves the
                    // list empty and execute returns before opening a transaction.
                    PresentationRef ref = (PresentationRef) selectedObjects[i];
                    IUPresentation presentation = ref.getPresentation();

                    if (presentation instanceof IGeneralizationPresentation) {
                        generalizationPresentations.add(presentation);
                    }
                }
            }

            if (generalizationPresentations.size() == 0) {
                return;
            }

            try {
                doc.startTransaction();
                //一般化の分離
                for (int i = 0; i < generalizationPresentations.size(); i++) {
                    IGeneralizationPresentation presentation =
                        (IGeneralizationPresentation) generalizationPresentations.get(i);
                    // Generalizations that are not shared are left exactly as they are.
                    if (presentation.isShared()) {
                        IGeneralizationGroupPresentation sharedGroup = presentation.getSharedGroup();
                        // 図要素としてグループを共有しているのみ。
                        sharedGroup.remove(presentation);
                        // プレゼンテーションをリセット。
                        presentation.setSourceEnd(0.5, 0.5);
                        presentation.setTargetEnd(0.5, 0.5);
                        presentation.setPoints(new Pnt2d[0]);
                        // Checked after this presentation was removed: a group of two drops to one
                        // here, and that last member is also removed and reset to ends 0.5, 0.5
                        // with no bend points.
                        if (sharedGroup.getElements().size() <= 1) {
                            // 一つしか入っていない場合はすべてリセットして
                            // グループは削除。
                            List elements = sharedGroup.getElements();
                            for (int j = 0; j < elements.size(); j++) {
                                IGeneralizationPresentation p1 =
                                    (IGeneralizationPresentation) elements.get(j);
                                sharedGroup.remove(p1);
                                // プレゼンテーションをリセット。
                                p1.setSourceEnd(0.5, 0.5);
                                p1.setTargetEnd(0.5, 0.5);
                                p1.setPoints(new Pnt2d[0]);
                            }
                            // The group presentation is removed through a SimpleDiagram wrapper
                            // over the diagram captured when the list was built.
                            SimpleDiagram sd = new SimpleDiagram(doc, diagram);
                            sd.removePresentation(sharedGroup);
                        }
                    }
                }
                // One commit covers every generalization handled in the loop.
                doc.commitTransaction();
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
