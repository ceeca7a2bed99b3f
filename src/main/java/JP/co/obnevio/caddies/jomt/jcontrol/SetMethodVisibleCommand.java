package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;

/**
 * 操作の表示・非表示を設定するコマンド。
 */
public class SetMethodVisibleCommand extends SetVisibleForClassifierCommand {
    /**
     * 分類子の操作の表示設定を取得する。
     * @param p 分類子のプレゼンテーション。
     * @return 表示設定。
     * @see JP.co.obnevio.caddies.jomt.jcontrol.SetVisibleForClassifierCommand#isClassifierVisible(IClassifierPresentation)
     */
    public boolean isClassifierVisible(IClassifierPresentation p) {
        // This reads one flag for all operations of the classifier, not per operation.
        return p.getAllOperationVisibility();
    }
    
    /**
     * 分類子の操作の表示設定を行う。
     * @param p 分類子のプレゼンテーション。
     * @param value 表示設定。
     * @see JP.co.obnevio.caddies.jomt.jcontrol.SetVisibleForClassifierCommand#setClassifierVisible(IClassifierPresentation, boolean)
     */
    public void setClassifierVisible(IClassifierPresentation p, boolean value) {
        // This sets every operation of the classifier at once.
        p.setAllOperationVisibility(value);
    }
}
