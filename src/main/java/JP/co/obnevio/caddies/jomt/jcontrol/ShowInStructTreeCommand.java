/*
 * Selects a model element or presentation in the project tree, taking the target from an ID, from
 * a subclass's getTarget override, or by default from the active diagram editor's selection.
 * showInStructTree brings the main view forward, reopens a collapsed pane and selects the target.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.DiagramViewPanel;
import unnamed.ElementUtil;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;

/**
 * ダイアグラムエディタ内にある図要素をプロジェクトツリーにおいて選択
 * するクラス
 *
 */
public class ShowInStructTreeCommand extends BaseCommand {

    /**
     * 対象です。
     */
    private Object target;

    /**
     * コンストラクタです。
     */
    public ShowInStructTreeCommand() {
    }

  /**
   * ID からモデル要素を指定します。
   * @param id ID
   */
  public void setTargetById(String id) {
      // Leaves target null when no element has the ID, so execute then falls back to getTarget.
      target = ElementUtil.findElementById(AppContext.sessionManager.getCurrentProject().doc.getRoot(),id);
  }

    /**
     * コマンドを実行します。
     * 
     * @see unnamed.BaseCommand#execute()
     */
    public void execute() {
        // The resolved target stays in the field, so reusing this instance selects the same target
        // again.
        if (target == null) { // setTargetById()で指定されていない場合
            target = getTarget();
        }
        if (target != null) {
        	showInStructTree(target);
        }
    }

    /**
     * 対象を取得します。
     *
     * @return 対象
     */
    public Object getTarget() {
        return findDefaultTarget();
    }

    /**
     * 指定されたターゲット（モデル要素またはプレゼンテーション）をツリー上で選択状態にします。
     * @param target 選択されるモデル要素、またはプレゼンテーション
     */
    public static void showInStructTree(Object target) {
        DiagramViewPanel manager = AppContext.sessionManager.getDiagramWindow();
        if (manager != null) {
            manager.activateView(manager.getMainView());
            // A divider under 10 counts as collapsed; the pane is reopened at a 0.32 ratio before
            // the selection is made.
            if (isProjectViewCollapsed()) {
                AppContext.sessionManager.getProjectPane().getOutline()
                        .setDividerRatio(0.32);
            }
            manager.getMainViewModel().selectElement(target);
        }
    }
    
    private static boolean isProjectViewCollapsed() {
        return AppContext.sessionManager.getProjectPane().getOutline().getDividerPosition() < 10;
    }

    private Object findDefaultTarget() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        // Mind-map diagrams use the editor's first presentation when it is a topic; other diagrams
        // use the model element behind the first selected PresentationRef; anything else gives
        // null.
        if (editor.getDiagram2() instanceof UMindMapDiagram) {
            UPresentation[] result = editor.getPresentations();
            if (result != null && result.length != 0 && result[0] instanceof IMMTopicPresentation) {
                return result[0];
            }
            return null;
        } else {
            Object[] result = editor.getSelectedObjects();
            if (result != null && result.length != 0 && result[0] instanceof PresentationRef) {
                return ((PresentationRef) result[0]).getElement();
            }
            return null;
        }
    }
}
