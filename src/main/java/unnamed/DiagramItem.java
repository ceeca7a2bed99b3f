package unnamed;

import java.util.List;

public class DiagramItem extends CompareItem {

    /**
     * コンストラクタ
     * @param beforeObject 比較前のオブジェクト
     * @param afterObject 比較後のオブジェクト
     */
    public DiagramItem(
        Object beforeObject,
        Object afterObject) {
        // The right-hand side is treated as the new one by default.
        this(beforeObject, afterObject, true);
    }

    /**
     * コンストラクタ
     * @param beforeObject 比較前のオブジェクト
     * @param afterObject 比較後のオブジェクト
     * @param rightIsNew trueなら右を新しいもの
     */
    public DiagramItem(
        Object beforeObject,
        Object afterObject,
        boolean rightIsNew) {
        super(beforeObject, afterObject, rightIsNew);
        // Items of this kind always start with the different-name label.
        label = differentNameLabel;
    }

    /**
     * 同じ名前の配下のコンテンツを抽出する
     * @param list このアイテムに含まれる候補
     * @return このアイテムに含まれるアイテム
     */
    public List getSurvivors(List list) {
        return collectSameNamed(list);
    }
}
