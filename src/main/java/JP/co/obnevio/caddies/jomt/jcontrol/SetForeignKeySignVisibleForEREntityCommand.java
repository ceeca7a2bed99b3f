/*
 * Supplies the foreign key mark as the visibility that the inherited ER entity visibility command
 * works with. isEREntityVisible reads the mark from the presentation and setEREntityVisible writes
 * it back, with no further logic.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;

/**
 *
 * 外部キー項目の表示を切り替えるアクションクラスです。
 *
 *
 */
public class SetForeignKeySignVisibleForEREntityCommand extends SetVisibleForEREntityCommand {

    /**
     * コンストラクタ
     */
    public SetForeignKeySignVisibleForEREntityCommand(){
    }

    /**
     * ERエンティティ表示クラスの外部キーマーク表示有無を取得します。
     *
     * @param presentation ERエンティティ表示クラス
     * @return 表示する場合 true
     */
    public boolean isEREntityVisible(IEREntityPresentation presentation) {
        return presentation.getForeignKeySignVisibility();
    }

    /**
     * ERエンティティ表示クラスの外部キーマーク表示有無を設定します。
     *
     * @param presentation ERエンティティ表示クラス
     * @param visibility 外部キーマークを表示するか
     */
    public void setEREntityVisible(IEREntityPresentation presentation, boolean visibility) {
        presentation.setForeignKeySignVisibility(visibility);
    }
}
