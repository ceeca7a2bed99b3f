/*
 * Parses a parameter such as "<kind>&true" into a visibility kind and an optional explicit visible
 * value, then serves as the classifier hook that SetVisibleCommand.execute calls for each
 * presentation. Reading asks the presentation's getter for operations of that kind. Writing adds
 * or removes the matching operation visibility filter. After every presentation is handled,
 * afterApply revalidates the active editor's selection view inside the same transaction.
 * setParameter must run before execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

import unnamed.AppContext;

/**
 * 可視性（演算子）コマンド
 */
public class SetVisibilityKindOperationVisibleCommand extends SetVisibleForClassifierCommand {

    /**
     * 対象とする可視性の種類
     */
    private UVisibilityKind visibilityKind = null;

    /**
     * 可視性の文字列を解析する。
     * '&' 以降は表示/非表示の指定として親クラスに渡す。
     *
     * @param visible 可視性を表す文字列
     */
    public void setParameter(String visible) {
        if (visible == null) return;
        // Only the first '&' splits the string: with "<kind>&false", the text after it reaches
        // SetVisibleCommand.setParameter and fixes visible to false, while the text before it
        // names the kind; without '&', no value is specified, so execute toggles each
        // presentation.
        int i = visible.indexOf('&');
        if (i != -1) {
            super.setParameter(visible.substring(i + 1));
            visible = visible.substring(0, i);
        }
        // Matching ignores case and compares against each kind's toString; text that matches no
        // kind leaves visibilityKind as it was, which is null if never set.
        if (visible.equalsIgnoreCase(UVisibilityKind.PUBLIC.toString()))
            visibilityKind = UVisibilityKind.PUBLIC;
        else if (visible.equalsIgnoreCase(UVisibilityKind.PROTECTED.toString()))
            visibilityKind = UVisibilityKind.PROTECTED;
        else if (visible.equalsIgnoreCase(UVisibilityKind.PRIVATE.toString()))
            visibilityKind = UVisibilityKind.PRIVATE;
        else if (visible.equalsIgnoreCase(UVisibilityKind.PACKAGE.toString()))
            visibilityKind = UVisibilityKind.PACKAGE;
    }

    /**
     * Template Method Pattern. 可視性を取得する。
     *
     * @param presentation 対象
     * @return 可視性(true:可視 false:不可視)
     */
    public boolean isClassifierVisible(IClassifierPresentation presentation) {
        // The result stays false only when visibilityKind is none of the four kinds; otherwise the
        // presentation's per-kind operation getter decides.
        boolean visible = false;
        // visibilityKind must have been set by setParameter before apply runs, or this call throws
        // NullPointerException.
        if (visibilityKind.equals(UVisibilityKind.PUBLIC))
            visible = presentation.isPublicOperationVisibility();
        else if (visibilityKind.equals(UVisibilityKind.PROTECTED))
            visible = presentation.isProtectedOperationVisibility();
        else if (visibilityKind.equals(UVisibilityKind.PRIVATE))
            visible = presentation.isPrivateOperationVisibility();
        else if (visibilityKind.equals(UVisibilityKind.PACKAGE))
            visible = presentation.isPackageOperationVisibility();
        return visible;
    }

    /**
     * Template Method Pattern. 可視性を設定する。
     *
     * @param presentation 対象
     * @param visible      可視性
     */
    public void setClassifierVisible(IClassifierPresentation presentation, boolean visible) {
        // Each kind maps to its own filter id, so showing and hiding operations of one visibility
        // never touches the filters of the other three kinds.
        if (visibilityKind.equals(UVisibilityKind.PUBLIC))
            applyOperationVisibilityFilter(presentation, visible, "publicoperation");
        else if (visibilityKind.equals(UVisibilityKind.PROTECTED))
            applyOperationVisibilityFilter(presentation, visible, "protectedoperation");
        else if (visibilityKind.equals(UVisibilityKind.PRIVATE))
            applyOperationVisibilityFilter(presentation, visible, "privateoperation");
        else if (visibilityKind.equals(UVisibilityKind.PACKAGE))
            applyOperationVisibilityFilter(presentation, visible, "packageoperation");
    }

    /**
     * 可視性フィルタを適用します。
     *
     * @param presentation 適用先プレゼンテーション
     * @param visible      true:適用 false:解除
     * @param filterId     フィルタ名
     */
    private void applyOperationVisibilityFilter
            (IClassifierPresentation presentation, boolean visible, String filterId) {
        // A true value installs the named filter on the presentation and false removes it; the
        // presentation decides how the filter affects what is drawn.
        if (visible) {
            presentation.setOperationVisibilityFilter(filterId);
        } else {
            presentation.removeOperationVisibilityFilter(filterId);
        }
    }

    /**
     * （継承）コマンドの後処理を行う。
     */
    public void afterApply() {
        // Called by execute after the loop and before commit, so the selection view is rebuilt
        // against the new operation visibility within the transaction; an active diagram editor is
        // required here.
        AppContext.sessionManager.getActiveDiagramEditor().getSelectionModel().validateView();
    }
}
