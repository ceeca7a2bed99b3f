/*
 * Adds the selected simple state to an activity template that the user picks. execute reads the
 * template list from ActivityTemplateProperties into two parallel lists and shows a
 * TemplateSelectDialog over the project frame. It then either drops a template whose file is
 * unavailable or saves the state into the template as its next element. Icon views are refreshed
 * in both cases.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import com.fenralia.judebiz.model.ActivityTemplateProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ButtonModel;
import unnamed.ElementKey;
import unnamed.IconLoader;
import unnamed.MessageView;
import unnamed.PresentationRef;
import unnamed.ResourceManager;
import unnamed.TemplateSelectDialog;

/**
 * フローチャートにアクティビティテンプレートを挿入するためのコマンドクラス。
 * 
 */
public class InsertActivityTemplateCommand extends BaseCommand {

    private ActivityTemplateProperties templateProperties;

    /**
     * Templates and their names are appended in the same order, so position i in both lists refers
     * to the same template; the lists are not cleared between executions.
     */
    private List templateFiles = new ArrayList(0);

    private List templateFileNames = new ArrayList(0);

    private int templateIndex;

    /**
     * フローチャートにアクティビティテンプレートを挿入します。
     */
    public void execute() {
        templateProperties = ActivityTemplateProperties.getInstance();
        loadTemplates();

        JFrame frame = (JFrame) ((ElementKey) AppContext.sessionManager
                .getProjectPane().getWrapper()).getComponent();
        TemplateSelectDialog dlg = new TemplateSelectDialog(frame,
                templateFiles, templateFileNames);
        dlg
                .setTitle(getResourceString("ui.edit_activity_template_select_dialog.title"));
        dlg.setVisible(true);
        // The selection is read as soon as setVisible returns; null means the dialog closed
        // without a choice, and the command then does nothing.
        ButtonModel template = dlg.getSelectedTemplate();

        if(template == null) {
            return;            
        }

        // A template that is not available is removed from the properties, and the change is
        // stored before the views are refreshed.
        if (!template.isAvailable()) {
            MessageView.showInfo("app", "remove_missing_template_file.message");
            templateProperties.removeElement(template);
            templateProperties.store();
            IconLoader.refreshViews();
        } else {
            // The state becomes the template's next element: a template of 2 elements stores it
            // as element 3.
            templateIndex = template.getElementNum() + 1;
            template.saveState(templateIndex,
                    getSelectedSimpleState());
            template.setElementNum(templateIndex);
            template.store();
            IconLoader.refreshViews();
        }
    }

    private USimpleState getSelectedSimpleState() {
        // Only the first selected object is examined, and it must be a PresentationRef; if its
        // element is not a USimpleState, saveState receives null.
        PresentationRef ref = (PresentationRef)AppContext.sessionManager
                .getActiveDiagramEditor().getSelectedObjects()[0];
        UElement simpleState = ref.getElement();
        if (simpleState instanceof USimpleState) {
            return (USimpleState) simpleState;
        }
        return null;
    }

    private void loadTemplates() {
        // Keys are numbered from 1 up to template_num: with template_num 3, the keys
        // template.1.file to template.3.file are read.
        for (int i = 1; i <= getTemplateCount(); i++) {
            String path = templateProperties
                    .getDefaultString("template." + i + ".file");
            ButtonModel aTemplate = new ButtonModel(path, false);
            String name = aTemplate.getName();
            templateFiles.add(aTemplate);
            templateFileNames.add(name);
        }
    }

    private String getResourceString(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException ex) {
            // A missing key is returned unchanged, so the dialog title falls back to the key text.
            return key;
        }
    }

    private int getTemplateCount() {
        return templateProperties.getDefaultInt("template_num");
    }
}
