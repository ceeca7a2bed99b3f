/*
 * Opens a table editor for each model element given by setElements or openEditor, or else for the
 * elements behind the diagram window's selection. Before opening, execute closes the active
 * diagram editor, pauses the command handler and restores the saved mode. Between pausing and
 * restarting the handler, it either shows an existing editor for an element or creates, shows,
 * registers and activates a new one built with the bundle named by setBundleName.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDesktopPane;

import unnamed.AppContext;
import unnamed.AbstractDiagramView;
import unnamed.DesktopPaneView;
import unnamed.DetachableEntry;
import unnamed.DiagramEditorView;
import unnamed.PresentationRef;
import unnamed.ResourceLoader;

/**
 * モデルの共通テーブルエディタを開くコマンド
 */
public class OpenModelCommonTableEditorCommand extends AbstractEditorOpenCommand {

    /** エディタを開く要素一覧 */
    private List elements;

    /** バンドル名 */
    private String bundleName;

    /**
     * バンドル名を設定する。
     *
     * @param s　バンドル名
     */
    public void setBundleName(String s) {
        this.bundleName = s;
    }
    /**
     * 要素一つを対象として設定する。
     */
    public void openEditor(Object o) {
        // Any other object is ignored, and the element list keeps its previous value.
        if (o instanceof UModelElement) {
            List list = new ArrayList();
            list.add(o);
            setElements(list);
        }
    }

    /** 実行 */
    public void execute() {
        // check model state
        Project project = AppContext.recentHistory.getCurrentProject();
        if (project == null) {
            return;
        }
        if (project.doc == null) {
            return;
        }
        // Collected elements are kept in the field, so a later execute on the same command reuses
        // them rather than reading the selection again.
        if(elements == null){
            elements = collectElements();
        }
        // An empty list ends the command before any editor is closed.
        if (elements.isEmpty()) {
            return;
        }

        DiagramEditorView currentEditor = AppContext.sessionManager.getActiveDiagramEditor();
        if (currentEditor != null) {
            currentEditor.onClose();
        }

        AppContext.sessionManager.stopCommandHandler();

        AppContext.sessionManager.setCurrentMode(AppContext.sessionManager.getSavedMode());

        // check same editor if basic.allow_multi_editor is false
        boolean allowMultiEditor = AppContext.viewPreferences.getBooleanWithDefault("basic.allow_multi_editor");
        // The editor list is copied once before the loop, so editors created in this run are not
        // checked, and an element listed twice gets two editors.
        Object[] editors = AppContext.sessionManager.getEditors().toArray();
        for (Iterator iter2 = elements.iterator(); iter2.hasNext();) {
            UModelElement element = (UModelElement) iter2.next();
            boolean isOpened = false;

            // When multiple editors are not allowed, an editor already showing the same element is
            // shown (its tab selected, its window brought to the front) instead of a new one being
            // made. Elements are compared by identity.
            if (allowMultiEditor == false) {
                // Every matching editor is shown; the loop does not stop at the first match.
                for (int i = 0; i < editors.length; i++) {
                    AbstractDiagramView ed = (AbstractDiagramView) editors[i];
                    if (ed instanceof DetachableEntry
                            && ((DetachableEntry) ed).getElement() == element) {
                        AppContext.sessionManager.getProjectPane().showChild(ed);
                        isOpened = true;
                    }
                }
            }

            if (isOpened == false) {
                // The editor is placed in the desktop pane behind the project pane's palette.
                DetachableEntry newEditor = createEditor(element, (JDesktopPane) ((DesktopPaneView) AppContext.sessionManager.getProjectPane().getPalette()).getComponent());
                newEditor.show();
                AppContext.sessionManager.addEditor(newEditor);
                AppContext.sessionManager.activateEditor(newEditor);
            }
        }
        AppContext.sessionManager.startCommandHandler();
    }

    /**
     * エディタを生成する。
     *
     * @param model モデル
     * @param desk デスクトップペイン
     * @return エディタ
     */
    public DetachableEntry createEditor(UModelElement model, JDesktopPane desk) {
        // bundleName must be set before execute, since each new editor loads its bundle by that
        // name.
        ResourceBundle bundle = ResourceLoader.loadBundle(bundleName);
        return new DetachableEntry(model, new DesktopPaneView(desk), bundle);
    }


    /**
     * 要素を獲得する。
     *
     * @return 要素一覧
     */
    private List collectElements(){
        List list = new ArrayList();
        Object[] selected = AppContext.sessionManager.getDiagramWindow().getSelectedObjects();
        for (int j = 0; j < selected.length; j++) {
            // Every selected object must be a PresentationRef, and its element is what goes into
            // the list.
            PresentationRef ref = (PresentationRef) selected[j];
            list.add((UModelElement) ref.getElement());
        }
        return list;
    }

    /**
     * 要素一覧を設定する。
     * @param modelElements 要素一覧
     */
    public void setElements(List modelElements) {
        this.elements = modelElements;
    }
}
