/*
 * Changes the auto-resize flag of the label presentations selected in the active diagram editor,
 * inside one transaction. With one selection the flag is flipped; with several, each label
 * presentation gets the value from setParameter. If any mind map topic was among them, the mind
 * map diagram's layout is restarted before commit.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * マインドマップダイアグラムのマインドマップトピックにおける、
 * AutoResizeモードを変更するコマンド。
 * 
 */
public class ChangeAutoResizeModeCommand extends BaseCommand {

    /**
     * コンストラクタです。
     */
    public ChangeAutoResizeModeCommand() {
        
    }

    /**
     * Only consulted when more than one object is selected; defaults to false.
     */
    private boolean autoResize = false;

    /**
     * AutoResizeモードを設定する。<br>
     * 
     * @param autoResize AutoResizeモード
     */
    public void setParameter(String autoResize) {
        // Matching is case-insensitive. null or any other text leaves the earlier value, so "yes"
        // keeps whatever was set before.
        if (autoResize != null && autoResize.equalsIgnoreCase("true")) {
            this.autoResize = true;
        }
        if (autoResize != null && autoResize.equalsIgnoreCase("false")) {
            this.autoResize = false;
        }
    }

    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            Object[] sels = editor.getSelectedObjects();
            // An empty or null selection returns before any transaction is started.
            if (sels == null || sels.length == 0) {
                return;
            }
            try {
                doc.startTransaction();
                int topicCount = 0;
                for (int i = 0; i < sels.length; i++) {
                    PresentationRef ref = (PresentationRef) sels[i];
                    IUPresentation presentation = ref.getPresentation();
                    if (presentation instanceof ILabelPresentation) {
                        ILabelPresentation topic = (ILabelPresentation) presentation;
                        boolean current = topic.getAutoResize();
                        // Example: one topic with auto-resize on becomes off regardless of the
                        // parameter; three selected with parameter "true" all become on.
                        if (sels.length == 1) {
                            topic.setAutoResize(!current);
                        } else {
                            topic.setAutoResize(autoResize);
                        }
                        if (presentation instanceof IMMTopicPresentation) {
                            // Only label presentations that are also mind map topics are counted.
                            topicCount++;
                        }
                    }
                }
                if (topicCount > 0) {
                    // IMMTopicの数が1つ以上の場合、レイアウトを更新
                    UMindMapDiagram diagram = (UMindMapDiagram) editor
                            .getDiagram2();
                    diagram.startLayout();
                }
                doc.commitTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }
}
