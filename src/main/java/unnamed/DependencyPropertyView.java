/*
 * Shows a dependency model element's name and definition in an editable property tab, and turns
 * the edited text back into one parameter set. initComponents lays out a name field over a
 * scrolling definition area. refreshContent calls ensureInitialized, wraps modelElement in a
 * SimpleDependency and copies its name and definition into those fields, putting empty text in
 * place of null. getElements returns a list holding createParameters' result, which stores the
 * field texts under "n0" and "d0" against the dependency model class.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 依存関連ビュークラス
 */
public class DependencyPropertyView extends PropertyPanel {

    public ModelUpdateTextField nameField = null; // 名称
    public EditorTextArea definitionField = null; // 定義 

    /**
     * 依存関連プロパティ ビューを初期化します。
     */
    public void initComponents() {
        // プロパティを無効にします。
        setAllEnabled(false);
        // パネルを作成します。
        JPanel panel = new JPanel(new BorderLayout());
        // パネルを生成し北に配置します。
        JPanel northPanel = new JPanel();
        // レイアウトを設定します。
        ColumnLayout layout = new ColumnLayout();
        northPanel.setLayout(layout);
        // 名称
        nameField = new ModelUpdateTextField(10);
        //名称フィールド
        addLabeledField(northPanel, layout, "projectview.item.name.label",
                nameField);
        //定義フィールド
        addLabeledField(northPanel, layout,
                "projectview.item.definition.label", null);
        // The labelled rows sit at the top of the outer panel. The definition row has only a
        // label, and its text area is made next by createScrollTextArea.
        panel.add("North", northPanel);
        //定義テキストエリア
        definitionField = createScrollTextArea(panel);
        //パネルを追加します
        add(panel);
        // プロパティを有効にします。
        setAllEnabled(true);
    }

    /**
     * モデル要素のプロパティを表示します。
     */
    public void refreshContent() {
        // 初期化
        ensureInitialized();
        // プロパティを無効にします。
        setAllEnabled(false);
        // モデル要素に対応するSimpleDependencyを生成
        SimpleDependency simpleDependency = new SimpleDependency(null,
                (UDependency) modelElement);
        // プロパティの名前を取ってきてtext表示
        String name = simpleDependency.getName();
        // A null name clears the field's earlier text.
        if (name != null) {
            nameField.setText(name);
        } else {
            nameField.setText("");
        }
        // プロパティの定義を取ってきてtext表示
        String definition = simpleDependency.getDefinition();
        // A null definition clears the earlier text, and line wrapping is then not set.
        if (definition != null) {
            //定義テキストエリア
            configureLineWrap(definitionField);
            definitionField.setText(definition);
        } else {
            definitionField.setText("");
        }
        // プロパティを有効にします。
        setAllEnabled(true);
    }

    /**
     * 編集するパラメータのリストを戻します。
     * @return List
     */
    public List getElements() {
        // createParameters always returns a new object here, so the list holds exactly one
        // ModelParameters.
        List list = new ArrayList();
        ModelParameters mp = createParameters();
        if(mp != null) {
            list.add(mp);
        }
        return list;
    }

    /**
     * The tab title comes from the localized base-tab label.
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * 依存関連パラメータを作成します。
     * @return ModelParameters 依存関連パラメータ
     */
    public ModelParameters createParameters() {
        // The dependency class is loaded by name once and cached in the static modelClass for
        // later calls.
        ModelParameters mp = new ModelParameters(modelElement,
                1,
                (modelClass == null) ?
                (modelClass =
                loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UDependency"))
                : modelClass);
                
        // プロパティ名
        String name = nameField.getText();
        // A key is put only for non-null text, so null text leaves it out of the parameters.
        if (name != null) {
            mp.put("n0", name);
        }
        //プロパティ定義
        String definition = definitionField.getText();
        if (definition != null) {
            mp.put("d0", definition);
        }
        return mp;
    }

    //クラスを作成
    public static Class loadClass(String s) {
        try {
            // A missing class surfaces as NoClassDefFoundError carrying the original message, so
            // callers need no checked-exception handling.
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Static, so one loaded class is shared by every dependency view.
     */
    public static Class modelClass;
}
