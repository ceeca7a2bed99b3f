package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * モデルの変更履歴（追加・変更・削除）を要素のIDごとに保持するクラス。<br>
 * プロジェクトファイルに書き込まれ、読み込み時に復元される。<br>
 * 操作の種類は ModelParameters の ADD(0)、MODIFY(1)、DELETE(2) を使う。
 */
public class ModifyHistoryManager implements Serializable {

    private static final long serialVersionUID = -3190527784123946571L;

    /**
     * 現在の履歴マネージャー
     */
    private static ModifyHistoryManager manager = null;

    /**
     * 要素ID → 操作（Integer）
     */
    private Map histories = new HashMap();

    /**
     * 要素ID → 所有パッケージID
     */
    private Map ownerShips = new HashMap();

    /**
     * 削除されたパッケージID → 削除時のバージョン（Integer）
     */
    private Map deletedPackageVersions = new HashMap();

    /**
     * 履歴を記録するかどうか
     */
    private transient boolean isRecord = false;

    /**
     * 現在の履歴マネージャーを返す。無い場合は新しく作る。
     * @return 履歴マネージャー
     */
    public static ModifyHistoryManager getManager() {
        if (manager == null) {
            manager = new ModifyHistoryManager();
        }
        return manager;
    }

    /**
     * 履歴マネージャーを設定する。nullの場合は次のgetManagerで新しく作られる。
     * @param newManager 履歴マネージャー
     */
    public static void setManager(ModifyHistoryManager newManager) {
        manager = newManager;
    }

    /**
     * 履歴を記録するかどうかを返す。
     * @return 記録する場合true
     */
    public boolean isRecord() {
        return isRecord;
    }

    /**
     * 履歴を記録するかどうかを設定する。
     * @param record 記録する場合true
     */
    public void setIsRecord(boolean record) {
        // isRecord is transient, so a deserialized manager starts with recording off.
        isRecord = record;
    }

    /**
     * すべての履歴を消去する。
     */
    public void clearHistory() {
        histories.clear();
        ownerShips.clear();
        deletedPackageVersions.clear();
    }

    /**
     * 履歴を追加する。記録中でない場合は何もしない。<br>
     * 追加後の変更は追加のまま、追加後の削除は履歴を消し、削除後の追加は変更とする。
     * @param entity 要素またはプレゼンテーション
     * @param operation 操作（ADD、MODIFY、DELETE）
     */
    public void addHistory(Object entity, int operation) {
        if (!isRecord) {
            return;
        }
        // Only elements and presentations have IDs; any other object is ignored.
        String id = getId(entity);
        if (id == null) {
            return;
        }
        Integer old = (Integer) histories.get(id);
        int newOperation = operation;
        if (old != null) {
            int oldOperation = old.intValue();
            // Besides the merges described above, the new operation replaces the old, so MODIFY
            // then DELETE is recorded as DELETE.
            if (oldOperation == ModelParameters.ADD) {
                if (operation == ModelParameters.DELETE) {
                    histories.remove(id);
                    ownerShips.remove(id);
                    // No package version entry is left to remove, because recording the earlier
                    // ADD already cleared it.
                    return;
                }
                newOperation = ModelParameters.ADD;
            } else if (oldOperation == ModelParameters.DELETE
                       && operation == ModelParameters.ADD) {
                newOperation = ModelParameters.MODIFY;
            }
        }
        histories.put(id, new Integer(newOperation));
        // Only a package's deletion keeps its version; any other operation on it clears the entry.
        if (entity instanceof UPackage) {
            if (newOperation == ModelParameters.DELETE) {
                deletedPackageVersions.put(id, new Integer(((UPackage) entity).getVersion()));
            } else {
                deletedPackageVersions.remove(id);
            }
        }
    }

    /**
     * 要素の履歴を削除する。
     * @param entity 要素またはプレゼンテーション
     */
    public void deleteHistory(Object entity) {
        String id = getId(entity);
        if (id == null) {
            return;
        }
        // Unlike addHistory, removal works whether or not recording is on.
        removeHistory(id);
    }

    /**
     * 取り消された操作の履歴を削除する。記録されている操作が同じ場合のみ削除する。
     * @param entity 要素またはプレゼンテーション
     * @param operation 取り消された操作
     */
    public void deleteHistory(Object entity, int operation) {
        String id = getId(entity);
        if (id == null) {
            return;
        }
        Integer old = (Integer) histories.get(id);
        // Undoing a MODIFY that was merged into ADD leaves the ADD, since the recorded operation
        // differs.
        if (old != null && old.intValue() == operation) {
            removeHistory(id);
        }
    }

    /**
     * 図とその上のプレゼンテーションの履歴を削除する。
     * @param diagram 図
     */
    public void clearDiagramHistory(UDiagram diagram) {
        if (diagram == null) {
            return;
        }
        removeHistory(diagram.getId());
        List presentations = diagram.getPresentations();
        if (presentations == null) {
            return;
        }
        for (Iterator it = presentations.iterator(); it.hasNext();) {
            String id = getId(it.next());
            // Presentations without an ID are skipped.
            if (id != null) {
                removeHistory(id);
            }
        }
    }

    /**
     * パッケージの履歴を削除する。
     * @param packageId パッケージID
     * @param deep trueの場合、そのパッケージに所有を記録された要素の履歴も削除する
     */
    public void deleteHistoryOfPackage(String packageId, boolean deep) {
        if (packageId == null) {
            return;
        }
        if (deep) {
            // IDs are collected first because removeHistory changes ownerShips, and removing
            // during iteration over its entry set would throw ConcurrentModificationException.
            // Owned IDs are removed one level only, so what they own in turn is kept.
            List owned = new ArrayList();
            for (Iterator it = ownerShips.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (packageId.equals(entry.getValue())) {
                    owned.add(entry.getKey());
                }
            }
            for (Iterator it = owned.iterator(); it.hasNext();) {
                removeHistory((String) it.next());
            }
        }
        removeHistory(packageId);
    }

    /**
     * パッケージの履歴を削除する。
     * @param pkg パッケージ
     * @param deep trueの場合、そのパッケージに所有を記録された要素の履歴も削除する
     */
    public void deleteHistoryOfPackage(UPackage pkg, boolean deep) {
        if (pkg == null) {
            return;
        }
        deleteHistoryOfPackage(pkg.getId(), deep);
    }

    /**
     * 削除されたパッケージの削除時のバージョンを返す。
     * @param packageId パッケージID
     * @return 削除時のバージョン。削除の履歴が無い場合は-1
     */
    public int getDeletedPackageVersion(String packageId) {
        Integer version = (Integer) deletedPackageVersions.get(packageId);
        if (version == null) {
            return -1;
        }
        return version.intValue();
    }

    /**
     * 要素が追加されたものか判定する。
     * @param id 要素ID
     * @return 追加の履歴がある場合true
     */
    public boolean isAdded(String id) {
        Integer operation = (Integer) histories.get(id);
        return operation != null && operation.intValue() == ModelParameters.ADD;
    }

    /**
     * 要素が変更されたか判定する。図の場合はその上のプレゼンテーションの履歴も見る。
     * @param entity 要素またはプレゼンテーション
     * @return 履歴がある場合true
     */
    public boolean isModified(Object entity) {
        String id = getId(entity);
        if (id == null) {
            return false;
        }
        // Any record counts, including ADD and DELETE.
        if (histories.containsKey(id)) {
            return true;
        }
        if (entity instanceof UDiagram) {
            List presentations = ((UDiagram) entity).getPresentations();
            if (presentations != null) {
                for (Iterator it = presentations.iterator(); it.hasNext();) {
                    String presentationId = getId(it.next());
                    if (presentationId != null && histories.containsKey(presentationId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 要素の履歴の操作を返す。
     * @param entity 要素またはプレゼンテーション
     * @return 操作（ADD、MODIFY、DELETE）。履歴が無い場合はnull
     */
    public Integer getHistoryOperation(Object entity) {
        String id = getId(entity);
        if (id == null) {
            return null;
        }
        return (Integer) histories.get(id);
    }

    /**
     * 要素IDが変わった時に、履歴を新しいIDに移す。
     * @param oldId 元のID
     * @param newId 新しいID
     */
    public void changeId(String oldId, String newId) {
        if (oldId == null || newId == null || oldId.equals(newId)) {
            return;
        }
        // A record already held under newId is replaced by the one moved from oldId.
        moveKey(histories, oldId, newId);
        moveKey(ownerShips, oldId, newId);
        moveKey(deletedPackageVersions, oldId, newId);
        // Elements owned by the renamed package follow it to newId. setValue on an entry is
        // allowed during iteration.
        for (Iterator it = ownerShips.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (oldId.equals(entry.getValue())) {
                entry.setValue(newId);
            }
        }
    }

    /**
     * 要素の所有パッケージのIDを記録する。
     * @param entity 要素またはプレゼンテーション
     * @param packageId 所有パッケージID
     */
    public void saveOwnerShip(Object entity, String packageId) {
        String id = getId(entity);
        if (id == null) {
            return;
        }
        // A later call replaces the recorded owner.
        ownerShips.put(id, packageId);
    }

    private void removeHistory(String id) {
        histories.remove(id);
        ownerShips.remove(id);
        deletedPackageVersions.remove(id);
    }

    private static void moveKey(Map map, String oldId, String newId) {
        if (map.containsKey(oldId)) {
            map.put(newId, map.remove(oldId));
        }
    }

    private static String getId(Object entity) {
        if (entity instanceof UElement) {
            return ((UElement) entity).getId();
        } else if (entity instanceof IUPresentation) {
            return ((IUPresentation) entity).getId();
        }
        return null;
    }
}
