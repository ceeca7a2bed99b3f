/*
 * Opens a hyperlink information dialog for the object that a subclass returns from getObservable.
 * execute returns quietly when that object is null. Otherwise it builds a 500 by 400 dialog owned
 * by the project pane's top frame, centers it there, takes its title from the resource bundle and
 * shows it. Any exception, including one thrown by getObservable, is reported through MessageView
 * and not passed on.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Frame;
import java.util.MissingResourceException;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.HyperlinkInfoDialog;
import unnamed.ElementKey;
import unnamed.MessageView;
import unnamed.ResourceManager;

/**
 * ハイパーリンク情報を示す抽象コマンドクラスです。
 */
public abstract class HyperlinkInfoCommand extends BaseCommand {

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Constructor///////////////////////////////
    ////////////////////////////////////////////////////////////////////
    public HyperlinkInfoCommand() {
    }

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Abstract method///////////////////////////
    ////////////////////////////////////////////////////////////////////
    /**
     * 
     * @return IExObservable
     */
    public abstract IExObservable getObservable();

    ////////////////////////////////////////////////////////////////////
    //////////////////////////Method///////////////////////////
    ////////////////////////////////////////////////////////////////////
    public void execute() {
        try {
            IExObservable obj = getObservable();
            if (obj == null) {
                return;
            }
            // The project pane's wrapper must be an ElementKey whose component is a Frame; either
            // cast failing lands in the catch below.
            Frame topFrame = (Frame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper()).getComponent();
            HyperlinkInfoDialog dlg = new HyperlinkInfoDialog(topFrame, obj);
            dlg.setSize(500, 400);
            dlg.setLocationRelativeTo(topFrame);
            dlg.setTitle(getString("ui.hyperlink_information_dialog.title"));
            dlg.setVisible(true);
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * 
     * @param key String
     * @return String
     */
    public static String getString(String key) {
        // A missing key is not an error: its text falls back to the key itself, so the title would
        // read ui.hyperlink_information_dialog.title. Other exceptions from the lookup propagate
        // to the caller.
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (java.util.MissingResourceException ex) {
        }
        return key;
    }
}
