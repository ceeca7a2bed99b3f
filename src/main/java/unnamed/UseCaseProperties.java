/*
 * Base property tab for a use case, showing its namespace path, name, an optional alias and a
 * definition text area. refreshContent fills these from a SimpleUseCase view of the model element
 * and its "alias" tagged value. buildModelParameters gathers them back into one ModelParameters
 * for the UUseCase class. Alias handling depends on aliasSupported, which the constructor reads
 * from preferences. addExtraRows, refreshExtras and putExtras are empty public hooks called during
 * the build, refresh and gather steps, and they can be overridden to add rows and keys.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *UseCaseプロパティ編集用パネル
 */
public class UseCaseProperties extends PropertyPanel {

    /**
     * These components are created in initComponents and stay null until it runs; aliasField is
     * created only when alias support is on.
     */
    public JLabel namespaceLabel = null;
    public ModelUpdateTextField nameField = null;
    public ModelUpdateTextField aliasField = null;
    public EditorTextArea definitionArea = null;
    /**
     * Alias管理フラグ
     */
    public boolean aliasSupported = false;

    public static Class useCaseClass;

    public UseCaseProperties() {
        // aliasField is created only when this flag is true, and updateAliasField and putAlias
        // check the same flag before touching it, so the flag must not change after
        // initComponents.
        aliasSupported =
            AppContext.viewPreferences.getBooleanWithDefault(
                    "uml.model_element.alias.support");
    }

    public void initComponents() {
        setAllEnabled(false);
        JPanel content = new JPanel(new BorderLayout());
        JPanel north = new JPanel();
        ColumnLayout layout = new ColumnLayout();
        north.setLayout(layout);
        // The call order sets the row order: namespace, name, alias, extras, then a definition
        // label with no field; the definition area itself comes from createScrollTextArea on the
        // content panel.
        addNamespaceRow(north, layout);
        addNameRow(north, layout);
        addAliasRow(north, layout);
        addExtraRows(north, layout);
        addLabeledField(north, layout,
                        "projectview.item.definition.label", null);
        content.add("North", north);
        definitionArea = createScrollTextArea(content);
        add(content);
        setAllEnabled(true);
    }

    public void addNamespaceRow(JPanel north, ColumnLayout layout) {
        namespaceLabel = new JLabel();
        addLabeledField(north, layout,
                        "projectview.item.namespace.label",
                        namespaceLabel);
    }

    public void addNameRow(JPanel north, ColumnLayout layout) {
        nameField = new ModelUpdateTextField();
        addLabeledField(north, layout,
                        "projectview.item.name.label", nameField);
    }

    public void addAliasRow(JPanel north, ColumnLayout layout) {
        if (aliasSupported) {
            aliasField = new ModelUpdateTextField();
            addLabeledField(north, layout,
                            "projectview.item.alias.label",
                            aliasField);
        }
    }

    public void addExtraRows(JPanel north, ColumnLayout layout){
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.base.label");
    }

    /**
     * パネルの表示更新を行います。
     */
    public void refreshContent() {
        ensureInitialized();
        setAllEnabled(false);
        // Name and definition are read through a SimpleUseCase built with a null first argument;
        // the cast requires modelElement to be a UUseCase.
        SimpleUseCase suc = new SimpleUseCase(null, (UUseCase)modelElement);
        String namespace = getNamespacePath(modelElement);
        namespaceLabel.setText(namespace);
        // The path is set both as text and as tooltip, and the label's minimum size is fixed at
        // 100 by 10.
        namespaceLabel.setToolTipText(namespace);
        namespaceLabel.setMinimumSize(new Dimension(100,10));
        limitMinimumSize(definitionArea);
        definitionArea.setText(suc.getDefinition());

        nameField.setText(suc.getName());
        updateAliasField();
        refreshExtras();
        setAllEnabled(true);
    }

    /**
     * 別名部品の表示更新を行います。
     */
    public void updateAliasField() {
        if (aliasSupported) {
            UTaggedValue tagValue =
                SimpleModelElement.getTaggedValue(
                    modelElement, "alias");
            if (tagValue != null) {
                // Shows the body of the alias tag's value; when there is no alias tag the field is
                // cleared.
                aliasField.setText(tagValue.getValue().getBody());
            } else {
                aliasField.setText("");
            }
        }
    }

    public void refreshExtras() {
    }

    /**
     * モデルエレメントの変更を司るポリシークラスのリストを返します。
     * @return ModelParamListに含まれる各モデルエレメントのポリシークラス
     */
    public List getElements() {
        List elems =
            new ArrayList();
        ModelParameters parms = buildModelParameters();
        elems.add(parms);
        return elems;
    }

    /**
     * モデルパラメータを構築します。
     * @return 構築したモデルパラメータ
     */
    public ModelParameters buildModelParameters() {
        // The UUseCase class is resolved by name on the first call and cached in the static field
        // shared by all panels.
        ModelParameters parms =
            new ModelParameters(modelElement,
                                1,
                                useCaseClass == null ?
                                (useCaseClass = loadClass(
                               "JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase")) :
                                useCaseClass);

        // Name and definition are put only when non-null, so a missing text leaves its key absent;
        // alias and subclass keys are added in between.
        if (nameField.getText() != null) {
            parms.put("n0", nameField.getText());
        }
        putAlias(parms);
        putExtras(parms);
        if (definitionArea.getText() != null) {
            parms.put("d0", definitionArea.getText());
        }

        return parms;
    }

    /**
     * 別名をパラメータに設定します。
     * @param parms モデルパラメータ
     */
    public void putAlias(ModelParameters parms) {
        if (aliasSupported) {
            // Only the field text is stored; an empty alias is stored as is rather than removed.
            String alias = aliasField.getText();
            if (alias != null) {
                parms.put("a5",
                          alias);
            }
        }
    }

    public void putExtras(ModelParameters parms){
    }

    public static Class loadClass(String className) {
        try {
            // A missing class becomes a NoClassDefFoundError carrying the original message.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
