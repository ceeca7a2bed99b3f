/*
 * Modal print-settings dialog holding one PrintSettingsPanel tab per preference sub key under
 * "basic.print", with OK and Cancel buttons. createDialog builds the shared static instance, sets
 * each tab to the current mode and rebuilds it. OK runs applyChanges, which collects each tab's
 * style map. Values that differ from what is stored are written to the project model and the view
 * preferences, or to the diagram or use case open in the active editor when the static mode flag
 * is true. applyStyles pushes the same tab values onto a given list of diagrams and use cases, and
 * getResult and isModified report the outcome after the dialog is hidden.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

/**
 * 印刷設定のダイアログ。
 */
public class PrintConfigDialog extends JDialog implements ActionListener {

    /**
     * 1 means OK and 2 means cancel; it starts at 2, so a dialog closed without the OK button
     * reports cancel.
     */
    private int result = 2;

    private JTabbedPane tabs;

    /**
     * Set by storeStyles whenever a stored style value actually changes; createDialog clears it
     * after setup.
     */
    private boolean modified = false;

    /**
     * Static so that a mode set before createDialog is used when tabs are built and again when
     * styles are stored: true targets the active editor's diagram or use case, and false targets
     * the project model and preferences.
     */
    private static boolean projectMode = false;

    /**
     * Holds the last dialog created; applyChanges and applyStyles reach the tabs through it, so
     * createDialog must have run first.
     */
    private static PrintConfigDialog instance;

    /**
     * 設定の適用先モードを設定する。
     * @param mode trueは現在のダイアグラム(ユースケース)、falseはプロジェクト
     */
    public static void setPrintMode(boolean mode) {
        projectMode = mode;
    }

    /**
     * 本ダイアログ生成用のエントリ。
     * @param owner this->owner として設定される。
     */
    public static PrintConfigDialog createDialog(Frame owner) {
        instance = new PrintConfigDialog(owner);

        PrintSettingsPanel basicPanel = null;
        // Every tab gets the current mode and is rebuilt, and the first tab is remembered for the
        // check below.
        for (int i = 0; i < instance.tabs.getComponentCount(); i++) {
            PrintSettingsPanel panel =
                ((PrintSettingsPanel) instance.tabs.getComponent(i));
            panel.setProjectMode(projectMode);
            panel.rebuild();
            if(i == 0) {
                basicPanel = panel;
            }
        }

        // If the first tab has a component registered under "basic.print.project", it is passed to
        // updateEnabledState as a JCheckBox.
        Component comp = basicPanel.getComponent2("basic.print.project");
        if(comp != null) {
            basicPanel.updateEnabledState((JCheckBox) comp);
        }
        // Cleared after setup so that only writes made on OK count as modifications.
        instance.setModified(false);

        return instance;
    }

    /**
     * プライベートコンストラクタ。
     */
    private PrintConfigDialog(Frame owner) throws HeadlessException {
        // true makes the dialog modal to its owner frame.
        super(owner, true);

        tabs = createTabs("basic.print");

        Container content = getContentPane();
        content.add(tabs, BorderLayout.CENTER);
        content.add(createButtonPanel(), BorderLayout.SOUTH);

        pack();

        // pack lays out the content first, then the size is fixed at 600 by 280.
        setSize(600, 280);

        setTitle(
                AppContext.viewPreferences.getDefaultValue("basic.print.print_config.title")
                );
        setLocationRelativeTo(owner);
    }

    private Component createButtonPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton ok =
            new JButton(ResourceManager.getInstance().getString("projectview.button.ok.label"));
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        JButton cancel =
            new JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label"));
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(this);

        // On macOS Cancel is placed before OK; elsewhere OK comes first.
        if (ResourceManager.isMacOs()) {
            p.add(cancel);
            p.add(ok);
        }
        else {
            p.add(ok);
            p.add(cancel);
        }

        JPanel result = new JPanel(new BorderLayout());
        result.add(new JSeparator(), BorderLayout.NORTH);
        result.add(p, BorderLayout.SOUTH);
        return result;
    }

    /**
     * 指定キーのサブキーごとにタブを作成する。
     * タブラベルは各サブキーの".label"エントリから取得する。
     *
     * @param parentKey キーの親エントリ。
     * このエントリの下のサブエントリに対してタブを作成する。
     * @return パネル
     */
    private JTabbedPane createTabs(String parentKey) {
        // Assigns the field as well as returning it; the constructor stores the same object again.
        tabs = new JTabbedPane();

        String[] keys = AppContext.viewPreferences.getSubKeys(parentKey);
        // With no sub keys the tab pane stays empty.
        if(keys == null) {
            return tabs;
        }

        for (int i = 0; i < keys.length; i++) {
            String subKey = keys[i];

            PrintSettingsPanel comp = new PrintSettingsPanel(projectMode);
            String labelKey = subKey + ".label";
            String label =
                AppContext.viewPreferences.getDefaultString(labelKey);
            String[] sub = AppContext.viewPreferences.getSubKeys(subKey);

            // A sub key with no sub keys of its own gets no tab, and the panel made for it is
            // dropped.
            if (sub == null) {
                continue;
            }
            else {
                if(projectMode) {
                    AbstractDiagramView editor =
                        AppContext.sessionManager.getActiveDiagramEditor();
                    // In project mode only the tab for the current editor kind is kept: a
                    // DiagramEditorView drops the use case tab and a UseCasePresenter drops the
                    // diagram tab.
                    if(( editor instanceof DiagramEditorView &&
                        subKey.equals("basic.print.usecase_editor") )
                      ||
                      ( editor instanceof UseCasePresenter &&
                        subKey.equals("basic.print.diagram") )) {
                      continue;

                    }
                }
                // The tab's panel receives the list of the sub key's own sub keys.
                comp.setKeys(Arrays.asList(sub));
                tabs.addTab(label, comp);
            }
        }

        return tabs;
    }

    /**
     * アクションリスナ。
     * ダイアログ用のOK/Cancelボタンをハンドリングする。
     * OKが押された場合に変更を適用する。
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        if (cmd.equals("OK")) {
            // The result is set before the changes are applied and the dialog is hidden.
            result = 1;
            applyChanges();
            setVisible(false);
        }
        else if (cmd.equals("CANCEL")) {
            result = 2;
            setVisible(false);
        }
    }

    /**
     * 変更点を適用する。
     * 全タブのパネルに指定されているキー/値を適用し、設定を保存する。
     */
    private void applyChanges() {
        // For each tab the styles are stored and the preferences saved, so the preferences are
        // saved once per tab; the panel is then rebuilt and the dialog repainted.
        for (int i = 0; i < instance.tabs.getComponentCount(); i++) {
            PrintSettingsPanel panel =
                ((PrintSettingsPanel) instance.tabs.getComponent(i));
            Map m = panel.getStyles();

            storeStyles(m);
            AppContext.viewPreferences.store();
            panel.rebuild();
            doLayout();
            panel.doLayout();
            this.repaint();
        }
    }

    private void storeStyles(Map m) {
        // The project model is the root entry "ProjectModel" of the current project's document.
        UModel umodel =
            (UModel)AppContext.recentHistory.getCurrentProject().doc.getRoot()
            .getEntry("ProjectModel");
        SimpleModel model =
            (SimpleModel)SimpleUmlUtil.getSimpleUml(umodel);

        UDiagram udiagram = null;
        SimpleDiagram diagram = null;

        UUseCase ucase = null;
        SimpleUseCase usecase = null;

        // In this mode the target comes from the active editor; an editor that is neither kind
        // leaves both targets null, and then nothing is written.
        if(projectMode) {
            AbstractDiagramView editor =
                AppContext.sessionManager.getActiveDiagramEditor();

            if(editor instanceof UseCasePresenter) {
                ucase = ((UseCasePresenter) editor).getUseCase();
                usecase = (SimpleUseCase)SimpleUmlUtil.getSimpleUml(ucase);
            }
            else if(editor instanceof DiagramEditorView) {
                udiagram = ((DiagramEditorView) editor).getDiagram2();
                diagram = (SimpleDiagram)SimpleUmlUtil.getSimpleUml(udiagram);
            }
        }

        Iterator i = m.keySet().iterator();
        String key;
        Object value;

        while (i.hasNext()) {
            key = (String) i.next();
            value = m.get(key);

            if(projectMode) {
                if(udiagram != null) {
                    // A value is written only when the key is absent or its stored string differs
                    // from value.toString(). Example: a stored "true" against Boolean.TRUE
                    // compares equal, so nothing is written and modified stays unchanged.
                    if( udiagram.getStyleMapFromKey(key) == null ||
                        !(udiagram.getStyleMapFromKey(key)).equals(value.toString())
                        )
                    {
                        modified = true;
                        diagram.addStyleMap(key, (value.toString()));
                    }
                }
                else if(ucase != null) {
                        if( ucase.getStyleMapFromKey(key) == null ||
                            !(ucase.getStyleMapFromKey(key)).equals(value.toString())
                            )
                        {
                            modified = true;
                            usecase.addStyleMap(key, (value.toString()));
                        }
                }
            }
            else {
                if( (umodel.getStyleMapFromKey(key)) == null ||
                    !(umodel.getStyleMapFromKey(key)).equals(value.toString())) {
                    modified = true;
                    model.addStyleMap(key, (value.toString()));
                }
                // In project-model mode the preference is set for every key, changed or not.
                AppContext.viewPreferences.setValue(key, value);
            }

        }
    }

    /**
     * Each element is treated as a UDiagram if it is one and is otherwise cast to UUseCase, then
     * receives the changed values from every tab; unlike storeStyles, this does not touch modified
     * or the preferences.
     */
    public void applyStyles(List diagrams) {
            for(int j=0; j<diagrams.size(); j++) {
                UDiagram udiagram = null;
                SimpleDiagram diagram = null;

                UUseCase ucase = null;
                SimpleUseCase usecase = null;

                if(diagrams.get(j) instanceof UDiagram){
                    udiagram = (UDiagram) diagrams.get(j);
                    diagram = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(udiagram);
                }
                else {
                    ucase = (UUseCase) diagrams.get(j);
                    usecase = (SimpleUseCase) SimpleUmlUtil.getSimpleUml(ucase);
                }

                for (int i = 0; i < instance.tabs.getComponentCount(); i++) {
                    PrintSettingsPanel panel =
                        ((PrintSettingsPanel) instance.tabs.getComponent(i));
                    Map m = panel.getStyles();

                    Iterator it = m.keySet().iterator();
                    String key;
                    Object value;

                    while (it.hasNext()) {
                        key = (String) it.next();
                        value = m.get(key);

                            if(udiagram != null) {
                                if( udiagram.getStyleMapFromKey(key) == null ||
                                    !(udiagram.getStyleMapFromKey(key)).equals(value.toString())
                                    )
                                {
                                    diagram.addStyleMap(key, (value.toString()));
                                }
                            }
                            else if(ucase != null) {
                                    if( ucase.getStyleMapFromKey(key) == null ||
                                        !(ucase.getStyleMapFromKey(key)).equals(value.toString())
                                        )
                                    {
                                        usecase.addStyleMap(key, (value.toString()));
                                    }
                        }
                    }
                }
            }
    }

    /**
     * ダイアログの結果を取得する。
     * @return ダイアログの結果。
     * OKの場合は1、キャンセルの場合は2。
     */
    public int getResult() {
        // 1 after OK, 2 after Cancel or when the dialog was closed any other way.
        return result;
    }

    /**
     * True only if an OK wrote at least one changed style value.
     */
    public boolean isModified() {
        return modified;
    }

    private void setModified(boolean modified) {
        this.modified = modified;
    }
}
