/*
 * Deletes mind map topics while keeping their child topics. First, each selected topic's children
 * have their level changed through MMChangeTopicLevelCommand, and then all the given presentations
 * are deleted through DeleteFromDgmCommand. A caller can set the diagram and presentations;
 * otherwise they are taken from the active editor. Both sub-commands are told not to open their
 * own transactions, so they share the one that execute opens when transactional is true. When
 * transactional is false, the caller owns the transaction and is responsible for committing it.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.DiagramOption;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * トピックを削除し、配下のトピックをレベルを上げるコマンドです。
 */
public class DeleteTopicItselfCommand extends BaseCommand {

    private UMindMapDiagram diagram;
    private IUPresentation[] presentations;
    private boolean transactional = true;

    /**
     * トピックを削除し、配下のトピックをレベルを上げます。
     */
    public void execute() {
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
        try {
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            // The active editor's diagram is used only if it is a mind map; otherwise diagram
            // stays null and the command returns.
            if (diagram == null && editor != null
                    && editor.getDiagram2() instanceof UMindMapDiagram) {
                diagram = (UMindMapDiagram) editor.getDiagram2();
            }
            if (presentations == null && editor != null) {
                presentations = editor.getPresentations();
            }
            if (diagram == null || presentations == null) {
                return;
            }
            if (transactional) {
                es.startTransaction();
            }
            // Only topic presentations have their children moved; every other presentation is
            // simply deleted below.
            for (int i = 0; i < presentations.length; i++) {
                IUPresentation presentation = presentations[i];
                if (presentation instanceof IMMTopicPresentation) {
                    changeTopicLevel((IMMTopicPresentation) presentation);
                }
            }
            // The level change runs on each topic's children before the topics themselves are
            // deleted.
            deletePresentations(presentations);
            if (transactional) {
                DiagramOption op = AppContext.sessionManager.getDiagramWindow()
                        .getMainViewModel();
                int mode = op.getRowOffset();
                // The row offset is set to 2 only for the commit, and then restored to its earlier
                // value.
                op.setRowOffset(2);
                es.commitTransaction();
                op.setRowOffset(mode);
            }
        } catch (final BadTransactionException ex) {
            MessageView.reportException(ex);
            es.rollbackTransaction();
        }
    }

    private void changeTopicLevel(IMMTopicPresentation presentation) {
        MMChangeTopicLevelCommand command = new MMChangeTopicLevelCommand();
        // A topic on the "right" side sends "LEFT", and every other position sends "RIGHT", so the
        // direction is always opposite to the topic's side.
        if (presentation.getPosition().equals("right")) {
            command.setParameter("LEFT");
        } else {
            command.setParameter("RIGHT");
        }
        command.setDiagram(diagram);
        command.setTransactional(false);
        // The topic's children, copied into an array, become the sub-command's selection.
        command.setSelection((IUPresentation[]) presentation.getChildren()
                .toArray(new IUPresentation[0]));
        executeCommand(command);
    }

    private void deletePresentations(IUPresentation[] pres) {
        DeleteFromDgmCommand command = new DeleteFromDgmCommand();
        // The delete command always receives "LEFT" here, whatever side the topics are on.
        command.setParameter("LEFT");
        command.setUseTransaction(false);
        command.setDiagram(diagram);
        command.setPresentations(pres);
        executeCommand(command);
    }

    /**
     * ダイアグラムを設定します。
     *
     * @param m
     *            ダイアグラム
     */
    public void setDiagram(UMindMapDiagram m) {
        diagram = m;
    }

    /**
     * プレゼンテーションを設定します。
     *
     * @param presentations
     *            プレゼンテーションの配列
     */
    public void setPresentations(IUPresentation[] presentations) {
        this.presentations = presentations;
    }

    /**
     * トランザクションを開始するかを設定します。
     *
     * @param b
     *            トランザクションを開始する場合はtrue そうでない場合はfalse
     */
    public void setTransactional(boolean b) {
        transactional = b;
    }

}
