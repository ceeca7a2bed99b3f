/*
 * Resets fonts to the default when the project font differs from it. Presentations are gathered
 * from every non-null diagram except mind maps, with text presentations left out. They are handed
 * to one SetFontCommand with the default font's encoding. That command is limited to the given
 * presentations and runs without its own transaction, inside the one CorrectModelCommand.execute
 * opened.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ModelDocument;
import unnamed.TextMetrics;
import unnamed.ElementUtil;

/**
 * プロジェクトに関するフォントの視覚情報を一括で修正するコマンド。<br>
 *
 */
public class CorrectFontCommand extends CorrectModelCommand {

    private ModelDocument doc = null;

    /**
     * フォントの視覚情報を修正します。
     */
    public void doCorrect() throws IllegalModelTypeException {
        if (project == null) {
            return;
        }
        doc = project.doc;
        SimpleUmlUtil.setEntityStore(doc);

        // プレゼンテーションのフォントを修正
        applyFontToPresentations();
    }

    private void applyFontToPresentations() {
        // When the project font already equals the default, nothing is collected and no command
        // runs.
        if (!TextMetrics.getProjectFont().equals(TextMetrics.getDefaultFont())) {
            List diagrams = ElementUtil.getDiagrams(doc);
            List list = new ArrayList();
            Iterator iter = diagrams.iterator();
            while (iter.hasNext()) {
                UDiagram dgm = (UDiagram) iter.next();
                if (dgm != null) {
                    if (!(dgm instanceof UMindMapDiagram)) {
                        collectPresentations(list, dgm);
                    }
                }
            }
            UPresentation[] pre = (UPresentation[]) list.toArray(
                new UPresentation[list.size()]);
            SetFontCommand com = new SetFontCommand();
            com.setParameter(TextMetrics.getDefaultJFont().encode());
            com.setDocumentScope(false);
            com.setPresentations(pre);
            // doCorrect already runs between startTransaction and commitTransaction, so the font
            // change joins that single transaction.
            com.setUseTransaction(false);
            executeCommand(com);
    	}
    }

    private void collectPresentations(List list, UDiagram dgm) {
        // Only TextPresentation entries are skipped; every other presentation on the diagram is
        // added in list order.
        for(int i = 0 ; i < dgm.getPresentations().size() ; i++) {
            IUPresentation pre = (IUPresentation) dgm.getPresentations().get(i);
            if (!(pre instanceof TextPresentation)) {
                list.add(pre);
            }
        }
    }
}
