/*
 * Chooses the diagram to open from the first object selected in the active diagram editor. An
 * interaction use opens the diagram of its referred interaction's context, and a submachine state
 * opens its submachine's diagram. Any other element, no editor, no selection or a missing target
 * gives null instead of view info.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;

/**
 * OpenNestedDiagramCommand
 */
public class OpenNestedDiagramCommand extends OpenDiagramEditorCommand {

    /**
     * Constructor
     */
    public OpenNestedDiagramCommand() {
    }

    /**
     * 図の表示情報を取得する。
     *
     * @return　図の表示情報
     */
    public DiagramViewInfo getDiagramViewInfo() {
        DiagramEditorView current = AppContext.sessionManager.getActiveDiagramEditor();
        if (current == null) {
            return null;
        }
        Object[] objects = current.getSelectedObjects();
        if (objects == null) {
            return null;
        }
        if (objects.length < 1) {
            return null;
        }

        // Only the first selected object counts, and it must be a PresentationRef.
        PresentationRef ref = (PresentationRef) objects[0];
        UElement element = ref.getElement();
        UDiagram targetDgm = diagramOf(element);
        if (targetDgm == null) {
            return null;
        }
        return new DiagramViewInfo(targetDgm, null);
    }

    private UDiagram diagramOf(UElement element){
        UDiagram targetDgm = null;
        if (element instanceof UInteractionUse) {
            UInteraction interaction = ((UInteractionUse) element).getRefersTo();
            if (interaction != null) {
                // An interaction use with no referred interaction gives null.
                targetDgm = interaction.getContext().getDiagram();
            }
        } else {
            UStateMachine sm = submachineOf(element);
            if (sm != null) {
                targetDgm = sm.getDiagram();
            }
        }
        return targetDgm;
    }
    /**
     * ステートマシンを取得する。
     *
     * @param element 要素
     * @return ステートマシン
     */
    public UStateMachine submachineOf(UElement element) {
        // Every other element type gives null.
        if (element instanceof USubmachineState) {
            return ((USubmachineState) element).getSubmachine();
        }
        return null;
    }
}
