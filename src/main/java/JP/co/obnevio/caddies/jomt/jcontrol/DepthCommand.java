/*
 * Reorders the depth of the given presentations on a diagram. execute sorts them by current depth
 * in ascending order and writes new depths counting down from the diagram's presentation count,
 * skipping presentations whose model is read-only. It then reapplies depths across the diagram and
 * notifies each presentation. setDiagram and setPresentations must both be called before execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CollectionUtils;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;
import unnamed.PresentationUtils;

/**
 * プレゼンテーションのZ(Depth)オーダーを変更するクラスです。
 *
 */
public class DepthCommand extends BaseCommand {

    private UDiagram diagram;
    private List presentations;

    /**
     * ダイアグラムを設定します。
     *
     * @param d
     *            ダイアグラム
     */
    public void setDiagram(UDiagram d) {
        diagram = d;
    }

    /**
     * プレゼンテーションの Listを設定します。
     *
     * @param list
     *            プレゼンテーションの List
     */
    public void setPresentations(List list) {
        presentations = list;
    }

    /**
     * プレゼンテーションの順序を変更します。
     */
    public void execute() {
        if (presentations == null || diagram == null) {
            ErrorReporter
                    .reportImpossibleActionDetail("Parameter invalid ; DepthCommand # execute() ");
        }
        if (presentations.size() == 0) {
            return;
        }
        try {
            if (AppContext.recentHistory.getCurrentProject().doc == null) {
                return;
            }
            // This is an insertion sort: each presentation goes before the first one with a
            // greater depth, so equal depths keep their input order. For example, with depths 5, 2
            // and 7 the list becomes [5], then 2 goes before 5 to give [2,5], then 7 is appended
            // to give [2,5,7].
            List newList = new ArrayList();
            newList.add(presentations.get(0));
            for (int i = 1; i < presentations.size(); i++) {
                IJomtPresentation plain = (IJomtPresentation) presentations.get(i);
                int d = plain.getDepth();
                boolean inserted = false;
                for (int j = 0; j < newList.size(); j++) {
                    if (d < ((IJomtPresentation) newList.get(j)).getDepth()) {
                        newList.add(j, plain);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    newList.add(plain);
                }
            }
            // Continuing the example, with 10 presentations on the diagram the new depths 9, 8 and
            // 7 go to the presentations that had 2, 5 and 7, so the lowest old depth gets the
            // highest new one.
            int nPres = PresentationUtils.countPresentations(diagram);
            for (int i = 0; i < newList.size(); i++) {
                IJomtPresentation plain = (IJomtPresentation) newList.get(i);
                // 読み取り専用の要素はZオーダーを変更できない
                if (plain.getModel() == null
                        || !plain.getModel().isReadOnly()) {
                    // The presentation is marked as modified in the active store before its depth
                    // is changed.
                    EntityStore.markActiveModified(plain);
                    plain.setDepth(nPres - i - 1);
                }
            }
            // After the raw assignment the diagram-wide depth helper runs, and the mind map
            // variant runs as well only for mind map diagrams.
            CollectionUtils.assignDepths(diagram);
            if (diagram instanceof UMindMapDiagram) {
                CollectionUtils.assignMindMapDepths((UMindMapDiagram) diagram);
            }
            // Observers are notified only after every depth has its final value.
            for (int i = 0; i < newList.size(); i++) {
                ((IJomtPresentation) newList.get(i)).notifyObservers(null);
            }
        } catch (final Exception ex) {
            MessageView.reportException(ex);
        }
    }

}
