/*
 * Property tab for an activity diagram. initComponents builds one labelled name field.
 * refreshContent copies the name of the diagram's activity graph into that field, and getElements
 * wraps the edited text in a ModelParameters entry for the model update. refreshContent does
 * nothing unless the displayed element is a UActivityDiagram. The diagram class passed in the
 * parameters is resolved by name on first use and then cached in a static field.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class ActivityGraphPanel extends PropertyPanel {

    /** アクティビティグラフ名編集フィールド */
    public ModelUpdateTextField nameField = null;

    /**
     * Holds the result of loadClass for the diagram class. getElements fills it lazily, and every
     * instance shares it.
     */
    public static Class diagramClass;

    /**
     * タブの内容を構築する。
     */
    public void initComponents() {

        // 基本となるパネル
        JPanel base = new JPanel(new BorderLayout());

        // プロパティ表示パネル
        JPanel p = new JPanel();

        // 内部のコンポーネント配置用レイアウトマネージャ
        ColumnLayout l = new ColumnLayout();
        p.setLayout(l);

        // アクティビティグラフ名テキストフィールド
        nameField = new ModelUpdateTextField();
        nameField.setBackground(Color.white);
        addLabeledField(
            p,
            l,
            "projectview.item.activitygraph.label",
            nameField);

        // プロパティパネルの配置
        base.add("North", p);
        add(base);
    }

    public List getElements(){
        List elements = new ArrayList();

        // The conditional assignment loads the class only while the cache is still null, so later
        // calls reuse the same Class object.
        ModelParameters mp = new ModelParameters(this.modelElement, 1,
                (diagramClass != null) ? diagramClass : (diagramClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram")));
        mp.put("s16", nameField.getText());

        elements.add(mp);
        return elements;
    }

    /**
     * タブのタイトルを取得する。
     * @return タブのタイトル
     */
    public String getTitle() {
        return getLocalizedString("projectview.tab.activitygraph.label");
    }

    /**
     * 表示する要素を元に他のコンポーネントを更新する。
     */
    public void refreshContent() {
        ensureInitialized();
        if (!(modelElement instanceof UActivityDiagram)) {
            return;
        }

        setAllEnabled(false);

        UActivityDiagram ac = (UActivityDiagram) modelElement;
        if (ac.getActivityGraph() != null) {
            nameField.setText(ac.getActivityGraph().getNameString());
        } else {
            // If the diagram has no activity graph, the field is cleared so that text from an
            // earlier element does not stay.
            nameField.setText("");
        }

        setAllEnabled(true);

    }

    public static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into NoClassDefFoundError, which is unchecked, so callers
            // need no catch block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
