/*
 * Property panel for a node, editing only its name and definition. initComponents builds the name
 * field and a scrolling definition area, refreshContent fills them from the element through
 * SimpleNode, and createParameters collects their text into a single ModelParameters.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNode;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class NodePropertyPanel extends PropertyPanel {
    public ModelUpdateTextField nameField = null;
    public EditorTextArea definitionField = null;
    /**
     * Cached after the first createParameters call, so Class.forName runs once for all panels.
     */
    public static Class nodeClass;

    public NodePropertyPanel() {
    }

    public void initComponents() {
        // コンポーネントを無効化
        setAllEnabled(false) ;
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        
        JPanel infoPanel = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        infoPanel.setLayout(layout);
        
        // 名前フィールドを加える
        nameField = new ModelUpdateTextField(10);
        addLabeledField(infoPanel, layout,
                "projectview.item.name.label", nameField);
        
        // 定義ラベルと定義フィールドを加える
        addLabeledField(infoPanel, layout,
                "projectview.item.definition.label", null);
        mainPanel.add("North", infoPanel);
        
        // 定義タブを加える
        definitionField = createScrollTextArea(mainPanel);
        
        add(mainPanel);

        // コンポーネントを有効化
        setAllEnabled(true) ;
    }


    /**
     * modelElement must be a UNode or the cast throws ClassCastException; ensureInitialized runs
     * before the fields are used, since they stay null until initComponents.
     */
    public void refreshContent() {
        // 初期化をチェック
        ensureInitialized() ;

        // コンポーネントを無効化
        setAllEnabled(false) ;
        
        SimpleNode node = new SimpleNode(null, (UNode)modelElement);

        // 名前フィールド
        nameField.setText(node.getName());

        // 定義タブ
        configureLineWrap(definitionField);
        definitionField.setText(node.getDefinition());

        // コンポーネントを有効化
        setAllEnabled(true) ;
    }
    
    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }
    
    public List getElements() {
        List params = new ArrayList();
        params.add(createParameters());
        return params;
    }
    
    /**
     * Either key is left out when its field returns null text, so the map then carries only the
     * other value.
     */
    public ModelParameters createParameters() {
        ModelParameters params = new ModelParameters(
                modelElement, 1, nodeClass == null
                ? (nodeClass = loadClass(
                        "JP.co.obnevio.caddies.uml.Foundation.Core.UNode"))
                : nodeClass);
        
        if (nameField.getText() != null) {
            params.put("n0", nameField.getText());
        }
        if (definitionField.getText() != null) {
            params.put("d0", definitionField.getText());
        }
        return params;
    }
    
    /**
     * 指定された名前のクラスをロードします。
     */
    public static Class loadClass(String name) {
        // Rethrows the checked lookup failure as NoClassDefFoundError, keeping its message, so
        // createParameters needs no throws clause.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
