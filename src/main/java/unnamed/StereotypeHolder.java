package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.Iterator;

/**
 *
 * ステレオタイプを保有する要素のインタフェース。
 *
 */

public interface StereotypeHolder {
    /**
     * 現在保有しているステレオタイプを取得します。
     * @return 現在保有しているステレオタイプコレクション
     */
    Iterator getStereotypes();
    /**
     * ステレオタイプを追加する。
     * @param newStereotype 追加するステレオタイプ
     */
    void addStereotype(UStereotype newStereotype);
}
