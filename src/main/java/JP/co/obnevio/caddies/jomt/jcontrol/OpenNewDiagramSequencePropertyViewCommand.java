/*
 * After a new sequence diagram is created, puts it into the interaction-use tab that is active and
 * opens the diagram's own property dialog. Any other tab type gets no refresh and no dialog.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import unnamed.PropertyPanel;
import unnamed.AppContext;
import unnamed.InteractionUsePropertyView;

/**
 * DiagramSequencePropertyViewから、新規SequenceDiagram作成するコマンドクラスです。
 */
public class OpenNewDiagramSequencePropertyViewCommand extends CreateSequenceDiagramFromPrjCommand {

    /**
     * コンストラクタです。
     */
    public OpenNewDiagramSequencePropertyViewCommand() {
        super();
    }

    /**
     * プロパティダイアログで現在選択されている要素を返します。
     * @return プロパティダイアログで現在選択されている要素
     */
    public PropertyPanel getSelectedItem() {
        // Read again on each call, so the tab that is current when the diagram arrives is the one
        // updated.
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
    }




    /**
     * 新しく作られたSequenceDiagramを、別プロパティビューで開きます。
     * @param diagram 作成された SequenceDiagram
     */
    public void afterDiagramCreated(UDiagram diagram) {
        if (diagram == null) {
            return;
        }
        PropertyPanel panel = getSelectedItem();
        if (panel instanceof InteractionUsePropertyView) {
            InteractionUsePropertyView iupv = (InteractionUsePropertyView) panel;
            // The combo is refreshed before selection so the new diagram is available to select;
            // the cast assumes the diagram is a USequenceDiagram.
            iupv.refreshDiagramCombo();
            iupv.setSelectedDiagram((USequenceDiagram) diagram);
            OpenSequenceDiagramPropertyViewCommand cmd = new OpenSequenceDiagramPropertyViewCommand();
            cmd.setModelElement(diagram);
            executeCommand(cmd);
        } else {
            return;
        }
    }
}
