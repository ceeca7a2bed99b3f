/*
 * Shows or hides the name label of path presentations. isApplicable lets every presentation
 * through, so anything that is not a path passes the filter. For such a presentation getVisibility
 * reports false and setVisibility changes nothing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 名前の表示・非表示設定コマンドです。
 *
 */
public class SetNameVisibleCommand extends SetVisibleCommand {


    /**
     * 指定された図オブジェクトが操作可能かチェックします。
     * このクラスでは常に true が返されます。
     *
     * @param p  図オブジェクト
     * @return  操作可能かどうか
     */
    public boolean isApplicable(IUPresentation p) {
        return true;
    }


    /**
     * 指定された図オブジェクトの名前の表示/非表示設定の状態を取得します。
     *
     * @param p  図オブジェクト
     * @return  名前の表示/非表示
     */
    public boolean getVisibility(IUPresentation p) {
        if (p instanceof IPathPresentation == false) { return false; }

        IPathPresentation path = (IPathPresentation) p;
        ILabelPresentation namePresentation = path.getNamePresentation();
        // A path with no name label counts as hidden.
        return (namePresentation != null) ? namePresentation.getVisibility() : false;
    }


    /**
     * 指定された図オブジェクトに対し名前の表示/非表示を適用するメソッドです。
     *
     * @param p  図オブジェクト
     * @param visible  表示/非表示
     */
    public void setVisibility(IUPresentation p, boolean visible) {
        if (p instanceof IPathPresentation == false) { return; }

        IPathPresentation path = (IPathPresentation) p;
        ILabelPresentation namePresentation = path.getNamePresentation();

        // A path with no name label is skipped silently.
        if (namePresentation != null) {
            namePresentation.setVisibility(visible);
        }
    }
}
