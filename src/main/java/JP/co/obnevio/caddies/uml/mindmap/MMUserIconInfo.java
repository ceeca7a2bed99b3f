package JP.co.obnevio.caddies.uml.mindmap;

import java.util.ArrayList;
import java.util.List;

/**
 * ユーザアイコンの集合を扱うクラス<br>
 * アイコンは登録した順に並び、uuid またはその順番(インデックス)で引くことができます。
 */
public class MMUserIconInfo {

    /** ユーザアイコンのリスト */
    private List userIcons = new ArrayList();

    /**
     * ユーザアイコンを追加する。
     * @param icon ユーザアイコン
     */
    public void addUserIcon(UserIcon icon) {
        userIcons.add(icon);
    }

    /**
     * ユーザアイコンを削除する。
     * @param icon ユーザアイコン
     */
    public void removeUserIcon(UserIcon icon) {
        // Removes only the first icon equal to the argument, and does nothing if there is none.
        userIcons.remove(icon);
    }

    /**
     * 指定した位置のユーザアイコンを置き換える。
     * @param index 位置
     * @param icon ユーザアイコン
     */
    public void setUserIcon(int index, UserIcon icon) {
        // The index must be in 0..size-1, or the list throws IndexOutOfBoundsException.
        userIcons.set(index, icon);
    }

    /**
     * 指定した位置のユーザアイコンを取得する。
     * @param index 位置
     * @return ユーザアイコン
     */
    public UserIcon getUserIcon(int index) {
        return (UserIcon) userIcons.get(index);
    }

    /**
     * 指定した uuid のユーザアイコンを取得する。
     * @param uuid ユーザアイコンの id
     * @return ユーザアイコン。ない場合は null
     */
    public UserIcon getUserIcon(String uuid) {
        for (int i = 0; i < userIcons.size(); i++) {
            UserIcon icon = (UserIcon) userIcons.get(i);
            // Icons with a null uuid never match, and a null argument matches nothing. With
            // duplicate uuids the first registered icon wins.
            if (icon.getUuid() != null && icon.getUuid().equals(uuid)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * 指定した uuid のユーザアイコンを取得する。getUserIcon(String) と同じです。
     * @param uuid ユーザアイコンの id
     * @return ユーザアイコン。ない場合は null
     */
    public UserIcon getUserIcons(String uuid) {
        return getUserIcon(uuid);
    }

    /**
     * すべてのユーザアイコンを登録順に取得する。
     * @return ユーザアイコンのリスト(このオブジェクトが持つリストそのもの)
     */
    public List getAllUserIcons() {
        // Changes to the returned list change this info directly.
        return userIcons;
    }

    /**
     * すべてのユーザアイコンを登録順に取得する。getAllUserIcons() と同じです。
     * @return ユーザアイコンのリスト
     */
    public List getUserIcons() {
        return getAllUserIcons();
    }
}
