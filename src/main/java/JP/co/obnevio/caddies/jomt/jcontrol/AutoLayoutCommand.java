/*
 * Lays out presentations automatically by reusing PartialLayoutCommand. Its input is whatever
 * selectFreePresentations picks from all presentations of the editor's diagram, and its filter and
 * move steps are empty.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.List;

import unnamed.DiagramEditorView;

/**
 * プレゼンテーションを自動に配置するコマンドクラス。<br>
 */
public class AutoLayoutCommand extends PartialLayoutCommand {

    /**
     * コンストラクタです。
     */
    public AutoLayoutCommand() {
        
    }

    public List collectPresentations(DiagramEditorView editor) {
        return selectFreePresentations(
                editor.getDiagram2().getPresentations()
        );
    }
    
    public void filterValidPresentations() {
        // do nothing
        
    }
    
    public void movePresentations() {
        // do nothing
        
    }

}
