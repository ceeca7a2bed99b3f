/*
 * A property tab that shows and edits a state's name. refreshContent copies the state's name into
 * the text field. getElements turns the field back into a one-item list of ModelParameters for the
 * change command. The UState class object is loaded once by name and kept in a static cache shared
 * by every panel.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * ステートの
 * 「基本」プロパティタブのコンポーネントです。
 */
public class StateBaseTabPanel extends PropertyPanel {

    /** 名前テキストフィールド */
    public ModelUpdateTextField nameField = null;

    /**
     * Filled lazily on the first getElements call. Being static, one lookup serves all instances.
     */
    public static Class classCache = null;

    /**
     * コンポーネントを初期化します。
     */
    public void initComponents() {

        JPanel basePanel = new JPanel(new BorderLayout());
        JPanel gridPanel = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        gridPanel.setLayout(layout);

        // 名前フィールド
        nameField = new ModelUpdateTextField();
        nameField.setBackground(Color.white);
        addLabeledField(
            gridPanel,
            layout,
            "projectview.item.name.label",
            nameField);

        basePanel.add("North", gridPanel);

        // コンポーネント登録
        add(basePanel);
    }

    /**
     * テキストフィールドの値から変更コマンド発行に必要なデータオブジェクトの
     * リストを生成します。
     * リスト格納オブジェクトは以下のオブジェクトです。
     * <ol>
     * <li>基本情報データオブジェクト</li>
     * </ol>
     */
    public List getElements() {

        List elements = new ArrayList();

        // 基本情報
        ModelParameters baseData =
            new ModelParameters(
                modelElement,
                1,
                classCache == null
                    ? (classCache =
                          loadClass(
                              "JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState"))
                    : classCache);
        // The field text is stored as is under the n0 key, so an emptied field sends an empty
        // string.
        baseData.put("n0", nameField.getText());
        elements.add(baseData);
        return elements;
    }

    /**
     * タブの名前をリソースから取得して返します。
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * パネルのコンテンツを更新します。
     */
    public void refreshContent() {

        ensureInitialized();
        // Controls are disabled while the field is filled and re-enabled afterwards. The cast
        // assumes modelElement is a UState, and a null name shows as an empty field.
        setAllEnabled(false);
        UState state = (UState) modelElement;

        // 名前テキストフィールドの更新
        if (state.getNameString() != null) {
            nameField.setText(state.getNameString());
        } else {
            nameField.setText("");
        }
        setAllEnabled(true);
    }

    /**
     * クラスをロードします。
     *
     *
     * @param className クラス名
     * @return ロード後のクラス
     */
    public static Class loadClass(String className) {
        // A missing class is rethrown as NoClassDefFoundError, which is unchecked, so callers such
        // as getElements need no checked exception handling.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
