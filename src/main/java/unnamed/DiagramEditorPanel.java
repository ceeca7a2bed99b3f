/*
 * Diagram panel whose controller is used as an ActorFactoryImpl, the kind that createController
 * obtains from AppContext.elementFactory. The constructor hands the tool to that controller and
 * redraws. propagateElement pushes an element to the controller and then, recursively, to every
 * child view that is itself a DiagramEditorPanel. The other methods delegate to the controller.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.awt.event.FocusEvent;
import java.util.List;

public class DiagramEditorPanel extends DiagramComponentBase {

    /**
     * コンストラクタ。
     */
    public DiagramEditorPanel(PresentationHandle tool) {
        super();

        // The controller is used as an ActorFactoryImpl. The tool is set before the first redraw.
        ActorFactoryImpl model = getDiagramModel();
        // getDiagramModel casts the controller, so it must already be an ActorFactoryImpl when the
        // constructor runs.
        model.setTool(tool);

        refreshLayout();
    }

    public void refreshLayout() {
        ActorFactoryImpl model = getDiagramModel();
        model.redraw();
    }
    
    /**
     * 要素を設定し、子のパネルにも伝播する。
     * 
     * @param newElement 要素
     */
    public void propagateElement(UElement newElement) {
        // An element that is not in the current project's document is ignored, and neither this
        // panel nor its views change.
        if (!AppContext.recentHistory.getCurrentProject().doc.containsEntity(newElement)) {
            return;
        }

        ActorFactoryImpl model = (ActorFactoryImpl) controller;
        model.setElement(newElement);

        List views = getViews();
        // Only views that are DiagramEditorPanel receive the element, and each of them passes it
        // on to its own views.
        for (int i = 0; i < views.size(); i++) {
            DiagramObserver element = (DiagramObserver) views.get(i);
            if (element instanceof DiagramEditorPanel) {
                DiagramEditorPanel cast = (DiagramEditorPanel) element;
                cast.propagateElement(newElement);
            }
        }
    }

    /**
     * 図に設定されているモデルを取得する。
     * 
     * @return モデル
     */
    public PresentationHandle getModelHandle() {
        // Returns the controller's tool, which the constructor set.
        return getDiagramModel().getTool();
    }

    /**
     * モデルを初期化し、ビューを更新する。
     */
    public void finishEditing() {
        // The model is reset before the view is updated, so the view shows the reset state.
        getDiagramModel().init();

        // ビューを更新する。
        updateView();
    }

    /**
     * 編集可能状態を返す。
     * 
     * @return boolean 図の編集状態
     */
    public boolean canEdit() {
        return getDiagramModel().isEditable();
    }

    /**
     * 図のモデルを取得する。
     * 
     * @return モデル
     */
    private ActorFactoryImpl getDiagramModel() {
        return (ActorFactoryImpl) controller;
    }

    public void onFocus(FocusEvent e) {
        // Focus events are handed to the base class's handleFocus.
        super.handleFocus(e);
    }

    public ProjectEventListener createController() {
        return AppContext.elementFactory.createActorFactory();
    }
}
