package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;

import java.util.List;

/**
 * 制約
 */
public interface UConstraint extends UModelElement {

    /**
     * A shared String constant. Compare it with equals, not ==.
     */
    public static final String NOT_NULL = "Not Null";

    /**
     * 本文を取得する。
     *
     * @return 本文の論理式。
     */
    UBooleanExpression getBody();

    /**
     * 本文を設定する。
     *
     * @param body 本文。
     */
    void setBody(UBooleanExpression body);

    /**
     * すべての制約を持つ要素を取得する。
     *
     * @return すべての制約にあたる UModelElement のリスト。
     */
    List getConstrainedElements();

    /**
     * 制約を持つ要素を追加する。
     *
     * @param element 制約を持つ要素。
     */
    void addConstrainedElement(UModelElement element);

    /**
     * 制約を持つ要素を削除する。
     *
     * @param element 制約を持つ要素。
     */
    void removeConstrainedElement(UModelElement element);

    /**
     * すべての「制約を持つ要素」を削除する。
     *
     */
    void removeAllConstrainedElements();

}
