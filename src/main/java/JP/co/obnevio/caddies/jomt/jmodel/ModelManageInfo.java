package JP.co.obnevio.caddies.jomt.jmodel;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * プロジェクトファイルに書き込まれるモデルの管理情報。<br>
 * モデルバージョン、最大モデルバージョン、モデルを作った製品、
 * そのモデルを使った製品バージョンの履歴を保持する。
 */
public class ModelManageInfo implements Serializable {

    private static final long serialVersionUID = 4386722165018357230L;

    /**
     * 現在のモデルバージョン
     */
    private int currentModelVersion = 0;

    /**
     * これまでの最大モデルバージョン
     */
    private int maxModelVersion = 0;

    /**
     * 現在のモデルを作った製品
     */
    private String currentModelProducer = null;

    /**
     * 製品バージョンの履歴。要素は {バージョン, 使用開始日時} の String 配列で、使用開始順に並ぶ。
     */
    private List versionHistory = new ArrayList();

    public int getCurrentModelVersion() {
        return currentModelVersion;
    }

    public void setCurrentModelVersion(int version) {
        currentModelVersion = version;
    }

    public int getMaxModelVersion() {
        return maxModelVersion;
    }

    public void setMaxModelVersion(int version) {
        maxModelVersion = version;
    }

    public String getCurrentModelProducer() {
        return currentModelProducer;
    }

    public void setCurrentModelProducer(String producer) {
        currentModelProducer = producer;
    }

    /**
     * 製品バージョンを履歴に追加する。既に履歴にあるバージョンは追加しない。
     * @param version 製品バージョン
     */
    public void addJudeVersionHistory(String version) {
        for (int i = 0; i < versionHistory.size(); i++) {
            String[] entry = (String[]) versionHistory.get(i);
            // A version already listed keeps its first start time, and a repeated call changes
            // nothing.
            if (entry[0].equals(version)) {
                return;
            }
        }
        // The time is in the default time zone, as year/month/day with a 24-hour clock.
        String startedTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        versionHistory.add(new String[] {version, startedTime});
    }

    /**
     * 使用開始順に並んだ製品バージョンの履歴を返す。
     * @return {バージョン, 使用開始日時} の String 配列のリスト
     */
    public List getSortedVersionHistory() {
        // This returns a new list holding the same arrays. Insertion order already is start order,
        // so nothing is sorted here. Changing an array changes the history.
        return new ArrayList(versionHistory);
    }
}
