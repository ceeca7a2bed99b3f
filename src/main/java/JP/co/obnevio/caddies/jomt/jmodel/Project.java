/*
 * Undo manager for one model document that also exposes canUndo and canRedo as bound properties
 * and passes the document's "modified" property on to its own listeners. On construction it takes
 * the undo limit from a preference, with a fallback, and registers as the document's undo listener
 * and "modified" listener. Each new edit, undo, redo or discard then calls update, which fires
 * canUndo or canRedo only when the value flips. It also holds public creation counters, zeroed by
 * resetModelIndex, plus the project font and a read-only flag. Listeners live in a
 * PropertyChangeSupport created by the first addPropertyChangeListener call, and events fired
 * before then are dropped.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

import unnamed.AppContext;
import unnamed.ModelDocument;
import unnamed.ResourceManager;

/**
 * ひとつのUndo/Redoの単位となるProjectクラス。
 */
public class Project extends UndoManager
        implements PropertyChangeListener {
    /**
     * このプロジェクトの {@link ModelDocument}
     */
    public ModelDocument doc;// モデルドキュメント

    /**
     * Project内で発生したUndoableEditの記録の最大保持数
     */
    public static int undoLimit = 100;

    /**
     * undoできるか
     */
    private boolean canUndo;

    /**
     * redoできるか
     */
    private boolean canRedo;

    /**
     * PropertyChangeSupport
     */
    private PropertyChangeSupport changeSupport;

    /**
     * 関連クラスの作成数
     */
    public int associationClassNum = 0;
    /**
     * クラスの作成数
     */
    public int classNum = 0;
    /**
     * コンポーネントの作成数
     */
    public int componentNum = 0;
    /**
     * コンポーネントインスタンスの作成数
     */
    public int componentInstanceNum = 0;
    /**
     * クラス仕様の作成数
     */
    public int classifierNum = 0;
    /**
     * パートの作成数
     */
    public int partNum = 0;
    /**
     * 外部パートの作成数
     */
    public int externalPartNum = 0;

    /**
     * 成果物の作成数
     */
    public int artifactNum = 0;
    /**
     * 配置ノードの作成数
     */
    public int nodeNum = 0;
    /**
     * 配置ノードインスタンスの作成数
     */
    public int nodeInstanceNum = 0;
    /**
     * オブジェクトの作成数
     */
    public int objectNum = 0;
    /**
     * パッケージの作成数
     */
    public int packageNum = 0;
    /**
     * モデルの作成数
     */
    public int modelNum = 0;
    /**
     * サブシステムの作成数
     */
    public int subsystemNum = 0;
    /**
     * 属性の作成数
     */
    public int attributeNum = 0;
    /**
     * 操作の作成数
     */
    public int methodNum = 0;
    /**
     * インターフェースの作成数
     */
    public int interfaceNum = 0;
    /**
     * ｴﾝﾃｨﾃﾍ°の作成数
     */
    public int entityNum = 0;
    /**
     * 識別依存型ﾘﾚｰｼｮﾝｼｯﾌﾟの作成数
     */
    public int identifyingRelationshipNum = 0;
    /**
     * 非識別依存型ﾘﾚｰｼｮﾝｼｯﾌﾟの作成数
     */
    public int nonIdentifyingRelationshipNum = 0;
    /**
     * 多対多直接型ﾘﾚｰｼｮﾝｼｯﾌﾟの作成数
     */
    public int manyToMayRelationshipNum = 0;
    /**
     * 汎化型ﾘﾚｰｼｮﾝｼｯﾌﾟの作成数
     */
    public int subtypeRelationshipNum = 0;
    /**
     * バウンダリの作成数
     */
    public int boudaryNum = 0;
    /**
     * コントロールの作成数
     */
    public int controlNum = 0;
    /**
     * パラメータの作成数
     */
    public int parameterNum = 0;
    /**
     * ＥＲモデルの作成数
     */
    public int erModelNum = 0;
    /**
     * ＥＲドメインモデルの作成数
     */
    public int erDomainModelNum = 0;
    /**
     * ＥＲドメインの作成数
     */
    public int erDomainNum = 0;
    /**
     * クラス図の作成数
     */
    public int classDiagramNum = 0;
    /**
     * コンポーネント図の作成数
     */
    public int componentDiagramNum = 0;
    /**
     * 配置図の作成数
     */
    public int deploymentDiagramNum = 0;
    /**
     * ユースケース図の作成数
     */
    public int useCaseDiagramNum = 0;
    /**
     * ステートチャートの作成数
     */
    public int stateChartDiagramNum = 0;
    /**
     * ステートマシンの作成数
     */
    public int statemachineNum = 0;
    /**
     * アクティビティ図の作成数
     */
    public int activityDiagramNum = 0;
    /**
     * フローチャート図の作成数
     */
    public int flowchartNum = 0;
    /**
     * アクティビティグラフの作成数
     */
    public int activityGraphNum = 0;
    /**
     * シーケンス図の作成数
     */
    public int sequenceDiagramNum = 0;
    /**
     * コラボレーション図の作成数
     */
    public int collaborationDiagramNum = 0;
    /**
     * マインドマップの作成数
     */
    public int mindMapDiagramNum = 0;
    /**
     * ユースケースの作成数
     */
    public int useCaseNum = 0;
    /**
     * アクターの作成数
     */
    public int actorNum = 0;
    /**
     * 単純状態の作成数
     */
    public int simpleStateNum = 0;
    /**
     * サブマシン状態の作成数
     */
    public int submachineStateNum = 0;
    /**
     * 初期状態の作成数
     */
    public int initialStateNum = 0;
    /**
     * 最終状態の作成数
     */
    public int finalStateNum = 0;
    /**
     * 終了の作成数
     */
    public int terminationNum = 0;
    /**
     * 浅い履歴状態の作成数
     */
    public int shallowHistoryNum = 0;
    /**
     * 深い履歴状態の作成数
     */
    public int deepHistoryNum = 0;
    /**
     * フォークの作成数
     */
    public int forkNum = 0;
    /**
     * ジョインの作成数
     */
    public int joinNum = 0;
    /**
     * アクションステートの作成数
     */
    public int actionStateNum = 0;
    /**
     * スイムレーンの作成数
     */
    public int swimlaneNum = 0;
    /**
     * 寸法表示の作成数
     */
    public int dimensionNum = 0;
    /**
     * マージの作成数
     */
    public int mergeNum = 0;
    /**
     * チョイスの作成数
     */
    public int choiceNum = 0;
    /**
     * 判定
     */
    public int decisionNum = 0;
    /**
     * オブジェクトフローステートの作成数
     */
    public int objectFlowStateNum = 0;
    /**
     * スタブステートの作成数
     */
    public int stubStateNum = 0;
    /**
     * 拡張点の作成数
     */
    public int extensionPointNum = 0;
    /**
     * クラス仕様ロールの作成数
     */
    public int classifierRoleNum = 0;
    /**
     * メッセージの作成数
     */
    public int messageNum = 0;
    /**
     * MindMapTopicの作成数
     */
    public int mmTopicNum = 0;
    /**
     * サブアクティビティステートの作成数
     */
    public int subactivityStateNum = 0;
    /**
     * 合成構造図の作成数
     */
    public int compositestructureDiagramNum = 0;
    /**
     * ER図の作成数
     */
    public int erDiagramNum = 0;

    /**
     * プロジェクトが使うフォント
     */
    public Font projectFont = null;

    /**
     * 読み取り専用Projectか
     */
    private boolean readOnlyMode = false;

    /**
     * ERスキーマの作成数
     */
    public int schemaNum = 0;
    /**
     * ERエンティティの作成数
     */
    public int erEntityNum = 0;
    /**
     * ER属性の作成数
     */
    public int erAttributeNum = 0;
    /**
     * ER主キーの作成数
     */
    public int domainKeyNum = 0;

    /**
     * jomtの拡張子
     */
    public static String FILE_EXTENTION =
        ResourceManager.getInstance().getString("product.file_extention");

    /**
     * jutの拡張子
     */
    public static String FILE_EXTENTION_JUTH =
        ResourceManager.getInstance().getString("product.file_extention_juth");

    /**
     * コンストラクタ。
     */
    public Project() {
        // Starts the project with a new, empty ModelDocument.
        this(new ModelDocument());
    }

    /**
     * コンストラクタ。
     *
     * @param doc このプロジェクトの {@link ModelDocument}
     */
    public Project(ModelDocument doc) {
        // The document must be assigned before initProject, which registers this project as its
        // listener.
        this.doc = doc;
        initProject();
    }

    /**
     * プロジェクトの初期化。
     */
    private void initProject() {
        // undoの最大数
        int maxUndoTimes = AppContext.viewPreferences.getIntWithDefault("others.maximum_undo_times");
        // A positive preference value sets the limit; zero or a negative value falls back to
        // undoLimit, so with the preference at 0 the limit is 100.
        if (maxUndoTimes > 0) {
            super.setLimit(maxUndoTimes);
        } else {
            super.setLimit(undoLimit);
        }

        // With this registration, document edits reach undoableEditHappened, and only the
        // "modified" property reaches propertyChange.
        doc.addUndoListener(this);
        doc.addPropertyChangeListener("modified", this);

        // Both flags start false to match the empty edit list, so the first update that finds an
        // available undo fires false to true.
        canUndo = false;
        canRedo = false;

        readOnlyMode = false;
    }

    /**
     * モデルインデックスのリセット
     */
    public void resetModelIndex() {
        // Zeroes the creation counters named here; any counter not named keeps its value.
        associationClassNum = 0;
        classNum = 0;
        componentNum = 0;
        componentInstanceNum = 0;
        classifierNum = 0;
        partNum = 0;
        artifactNum = 0;
        nodeNum = 0;
        nodeInstanceNum = 0;
        objectNum = 0;
        packageNum = 0;
        modelNum = 0;
        subsystemNum = 0;
        attributeNum = 0;
        methodNum = 0;
        interfaceNum = 0;
        entityNum = 0;
        boudaryNum = 0;
        controlNum = 0;
        parameterNum = 0;
        classDiagramNum = 0;
        componentDiagramNum = 0;
        deploymentDiagramNum = 0;
        useCaseDiagramNum = 0;
        stateChartDiagramNum = 0;
        statemachineNum = 0;
        activityGraphNum = 0;
        activityDiagramNum = 0;
        sequenceDiagramNum = 0;
        collaborationDiagramNum = 0;
        useCaseNum = 0;
        actorNum = 0;
        simpleStateNum = 0;
        submachineStateNum = 0;
        subactivityStateNum = 0;
        initialStateNum = 0;
        finalStateNum = 0;
        terminationNum = 0;
        shallowHistoryNum = 0;
        deepHistoryNum = 0;
        forkNum = 0;
        joinNum = 0;
        actionStateNum = 0;
        swimlaneNum = 0;
        mergeNum = 0;
        choiceNum = 0;
        decisionNum = 0;
        objectFlowStateNum = 0;
        stubStateNum = 0;
        extensionPointNum = 0;
        classifierRoleNum = 0;
        messageNum = 0;
        compositestructureDiagramNum = 0;
        schemaNum = 0;
        erEntityNum = 0;
        erAttributeNum = 0;
        subtypeRelationshipNum =0;
    }


    /**
     * デフォルトのモデルを作成する。
     * createPackagesが指定され、デフォルトのモデルファイルを読み込めた場合はそれを使う。
     *
     * @param createPackages デフォルトモデル作成
     * @param modelIndex モデル番号
     */
    public void createDefaultModel(boolean createPackages, boolean modelIndex) {
        // With createPackages set, the default model file is read; only when that is not set or
        // the file cannot be read is the bare default model built.
        if (createPackages && doc.readDefaultModel()) {
            return;
        }
        doc.createDefaultModel(modelIndex);
    }

    /**
     * 直前の状態にウンドゥする。
     */
    public void undo() {
        // The flags are checked again after the state changes. Undoing the only edit turns canUndo
        // from true to false and canRedo from false to true, firing two events. If nothing can be
        // undone, UndoManager throws before update runs.
        super.undo();
        update();
    }

    /**
     * 直前の状態にリドゥする。
     */
    public void redo() {
        super.redo();
        update();
    }

    /**
     * UndoableEditListener処理。
     *
     * @param e UndoableEditEvent
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        // UndoManager adds the edit and drops any edits that could be redone, so canRedo goes to
        // false and canUndo to true when they change.
        super.undoableEditHappened(e);
        update();
    }

    /**
     * Propertyの同期をとる。
     */
    public void syncProperty() {
        // Fires true-to-false for both flags as a forced notification. The cached flags are then
        // reset to false, so update() fires false-to-true wherever undo or redo is available.
        firePropertyChange(
                "canUndo", true, false);
        firePropertyChange(
                "canRedo", true, false);
        canUndo = false;
        canRedo = false;
        update();
    }

    /**
     * すべての記録を消去する。
     */
    public void clearAllUndoableEdit() {
        // After the list is emptied, update fires true to false for whichever flag was set.
        super.discardAllEdits();
        update();
    }

    /**
     * canUndo、canRedoの状態を更新する。
     */
    public void update() {
        // The UndoManager queries decide the values; the setters fire events only on a change.
        setCanUndo(canUndo());
        setCanRedo(canRedo());
    }

    /**
     * 値に応じてcanUndoを設定する。
     *
     * @param canUndo boolean値
     */
    public void setCanUndo(boolean canUndo) {
        // An unchanged value returns early, so no event is fired.
        if (canUndo == this.canUndo) {
            return;
        }
        boolean old = this.canUndo;
        this.canUndo = canUndo;
        firePropertyChange("canUndo",
                old, this.canUndo);
    }

    /**
     * 値に応じてcanRedoを設定する。
     *
     * @param canRedo boolean値
     */
    public void setCanRedo(boolean canRedo) {
        if (canRedo == this.canRedo) {
            return;
        }
        boolean old = this.canRedo;
        this.canRedo = canRedo;
        firePropertyChange("canRedo",
                old, this.canRedo);
    }

    /**
     * プロパティの変更を通知する。
     *
     * @param propertyName プロパティ名
     * @param oldValue 旧値
     * @param newValue 新値
     */
    public void firePropertyChange(String propertyName, Object oldValue,
            Object newValue) {
        // With no listener registered yet, the event is dropped without error.
        if (changeSupport != null) {
            changeSupport.firePropertyChange(propertyName,
                    oldValue, newValue);
        }
    }

    /**
     * boolean値のプロパティの変更を通知する。
     *
     * @param propertyName プロパティ名
     * @param oldValue 旧値
     * @param newValue 新値
     */
    public void firePropertyChange(String propertyName,
            boolean oldValue, boolean newValue) {
        if (changeSupport != null) {
            // Events are fired only when the value really changes; the values are boxed because
            // PropertyChangeSupport takes objects.
            if (oldValue != newValue) {
                changeSupport.firePropertyChange(propertyName,
                        Boolean.valueOf(oldValue),
                        Boolean.valueOf(newValue));
            }
        }
    }

    /**
     * プロパティーリスナーを登録する。
     *
     * @param listener プロパティーリスナー
     */
    public synchronized void addPropertyChangeListener(
            PropertyChangeListener listener) {
        // The support object is created on the first registration, with this project as the event
        // source. Synchronization stops two threads from each creating one.
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * プロパティーリスナーを削除する。
     *
     * @param listener プロパティーリスナー
     */
    public synchronized void removePropertyChangeListener(
            PropertyChangeListener listener) {
        // Removing a listener before any was added does nothing.
        if (changeSupport != null) {
            changeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * PropertyChangeListener処理。
     *
     * @param evt PropertyChangeEvent
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        // Only "modified" is passed on, with the document's old and new values but this project as
        // the source.
        if (property.equals("modified")) {
            firePropertyChange("modified",
                                    evt.getOldValue(), evt.getNewValue());
        }

    }

    /**
     * 読み取り専用モードを設定する。
     *
     * @param active 読み取り専用モードか
     */
    public void setReadOnlyMode(boolean active) {
        // The flag is only stored; in this class only isReadOnlyMode reads it.
        readOnlyMode = active;
    }

    /**
     * 読み取り専用Projectか
     *
     * @return 読み取り専用Projectならtrue
     */
    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }
}
