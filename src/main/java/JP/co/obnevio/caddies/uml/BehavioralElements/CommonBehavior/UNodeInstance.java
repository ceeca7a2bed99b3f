/*
 * Extends an instance with a collection of resident component instances that can be listed, added,
 * removed one at a time or cleared together.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior;

import java.util.List;

public interface UNodeInstance extends UInstance {

    /**
     * 常駐しているコンポーネントインスタンスを取得する。
     * 
     * @return 常駐するコンポーネントインスタンスのリスト
     */
    List getAllResidents();

    /**
     * 常駐コンポーネントインスタンスを追加する。
     * 
     * @param resident
     *            追加するコンポーネントインスタンス
     */
    void addResident(UComponentInstance resident);

    /**
     * 常駐コンポーネントインスタンスを削除する。
     * 
     * @param resident
     *            削除するコンポーネントインスタンス
     */
    void removeResident(UComponentInstance resident);

    /**
     * 常駐コンポーネントインスタンスを全て削除する。
     */
    void removeAllResidents();

}
