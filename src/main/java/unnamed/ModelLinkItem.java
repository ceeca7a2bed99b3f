package unnamed;

/**
 * 属性が異なる要素の比較アイテム。<br>
 * Compare item for an element or presentation that exists on both sides with different
 * attributes. Its survivors come from the base class.
 */
public class ModelLinkItem extends CompareItem {

    /**
     * コンストラクタです。
     * 初期状態で、このアイテムは 選択 とします。
     *
     * @param baseObject 比較元のオブジェクト
     * @param mergeObject 比較先のオブジェクト
     */
    public ModelLinkItem(Object baseObject, Object mergeObject) {
        super(baseObject, mergeObject, true);
        // Set after the superclass constructor, so it replaces any label set there.
        this.label = differentAttributesLabel;
    }
}
