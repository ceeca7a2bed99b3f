package unnamed;

import java.util.List;

/**
 * ツリーや一覧に表示する要素を選別するフィルタです。
 * FilterManagerProvider がプロパティ jude.filter_manager の名前のクラスを生成します。
 */
public interface FilterManager {

    /**
     * @param obj 要素またはプレゼンテーション
     * @return 表示する場合は真
     */
    boolean accept(Object obj);

    /**
     * @param list 要素のリスト
     * @return 表示する要素だけのリスト
     */
    List filterElements(List list);
}
