package unnamed;

import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * ステレオタイプ定義タブです。"jude.profiles" プロファイルのステレオタイプ定義を一覧にし、
 * 追加、編集、削除のコマンドを実行します。編集と削除のコマンドはこのタブの選択中の定義を対象にします。
 */
public class StereotypeSelectionComponent extends PropertyPanel {

    private StereotypeTable table = null;

    /** 監視しているステレオタイプ定義 */
    private List definitions = new ArrayList();

    public void initComponents() {
        JPanel p = new JPanel(new BorderLayout());

        table = new StereotypeTable();
        JScrollPane pp = new JScrollPane(table);

        JButton create = new JButton(getLocalizedString("projectview.button.add.label"));
        JButton edit = new JButton(getLocalizedString("projectview.button.edit.label"));
        JButton delete = new JButton(getLocalizedString("projectview.button.delete.label"));
        // Edit and delete act on getStereotypeDefinition of this tab.
        create.addActionListener(new ToolAction("AddStereotypeDefinition"));
        edit.addActionListener(new ToolAction("EditStereotypeDefinition"));
        delete.addActionListener(new ToolAction("DeleteStereotypeDefinition"));

        // One row, with the buttons in equal widths.
        JPanel buttons = new JPanel(new GridLayout(1, 0));
        buttons.add(create);
        buttons.add(edit);
        buttons.add(delete);

        p.add("Center", pp);
        p.add("South", buttons);

        add(p);
    }

    /**
     * The table cannot be edited; definitions change only through the commands, so there are no
     * parameters to collect.
     */
    public List getElements() {
        // A new empty list is returned on each call.
        return new ArrayList();
    }

    public String getTitle() {
        return getLocalizedString("projectview.tab.stereotype_definition.label");
    }

    public void removeObserver() {
        // The watched definitions lose this tab's observer as well, so a removed tab is not
        // refreshed by later edits.
        super.removeObserver();
        for (int i = 0; i < definitions.size(); i++) {
            ((StereotypeDefinition) definitions.get(i)).deleteObserver(observer);
        }
    }

    public void refreshContent() {
        // This builds the table before it is used below.
        ensureInitialized();

        // The observers move from the old definitions to the current ones, so an edited or
        // deleted definition refreshes this tab.
        for (int i = 0; i < definitions.size(); i++) {
            ((StereotypeDefinition) definitions.get(i)).deleteObserver(observer);
        }
        // The list is copied, so the next refresh unobserves exactly the definitions observed now.
        definitions = new ArrayList(UMLProfileManager.instance().getProfile("jude.profiles")
                .getAllStereotypeDefinitions());
        for (int i = 0; i < definitions.size(); i++) {
            ((StereotypeDefinition) definitions.get(i)).addObserver(observer);
        }
        // setDefinitions clears the selection, so right after a refresh edit and delete get null.
        table.setDefinitions(definitions);
    }

    /**
     * 選択中のステレオタイプ定義を返します。
     *
     * @return 選択中の定義。選択がない場合は null
     */
    public StereotypeDefinition getStereotypeDefinition() {
        return table.getSelectedDefinition();
    }
}
