/*
 * Shows the print settings dialog, owned by the main window, once a printer has been found.
 * setParameter sets two flags beforehand from the action name; they decide whether an editor is
 * opened first and which print mode the dialog uses. Changes made through the dialog sit in one
 * transaction, which is kept only when the dialog returns 1 and reports a change.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.awt.Frame;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

import unnamed.ModelEditorUtils;
import unnamed.ElementKey;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.PrintConfigDialog;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 印刷設定ダイアログを表示するコマンド。
 */
public class PrintConfigCommand extends BaseCommand {

    /**
     * コンストラクタ。
     */
    public PrintConfigCommand() {
        super();
    }

    /**
     * アクションモード(アクション名の接頭、接尾による区別を処理します。)。<br>
     */
    public void setParameter(String args) {
        // Prefix and suffix are tested separately, e.g. "dgmpop" sets both flags and "pop" only
        // fromPopup; neither flag is reset to false here.
        if (args.startsWith("dgm")) {
            fromDiagram = true;
        }
        if (args.endsWith("pop")) {
            fromPopup = true;
        }
    }

    /**
     * 印刷設定コマンドを実行します。<br>
     */
    public void execute() {
        try {
            EntityStore doc =
                AppContext.recentHistory.getCurrentProject().doc;
            ElementKey container =
                (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();

            // The main window's context must be an ElementKey around a Frame, which becomes the
            // dialog owner.
            Frame main = (Frame) container.getComponent();
            // 印刷プリンターが存在するかのチェック。
            PrinterJob pj = PrinterJob.getPrinterJob();
            PrintService ps = pj.getPrintService();
            // A null default print service means no printer, so a message is shown and the dialog
            // never opens.
            if (ps == null) {
                MessageView.showQuestion("app",
                    "system_no_printer.message");
                return;
            }

            if (fromPopup) {
                // From a popup, OpenUCDescriptionEditorCommand runs when nothing is selected and
                // OpenDiagramEditorFromPrjCommand otherwise, both before the dialog appears.
                Object entity = ModelEditorUtils.getInstance().getFirstSelectedObject();
                //何も選択されていない場合
                if (entity == null) {
                    OpenUCDescriptionEditorCommand cmd =
                        new OpenUCDescriptionEditorCommand();
                    executeCommand(cmd);
                } else {
                    OpenDiagramEditorFromPrjCommand openCmd =
                        new OpenDiagramEditorFromPrjCommand();
                    executeCommand(openCmd);

                }
            }
            PrintConfigDialog.setPrintMode(fromDiagram);
            PrintConfigDialog dialog = PrintConfigDialog.createDialog(main);

            // The transaction opens before the dialog is shown, so whatever it changes is
            // committed or undone as one step.
            doc.startTransaction();
            dialog.setVisible(true);
            int result = dialog.getResult();
            boolean action = result == 1
                && dialog.isModified();
            if (!action) {
                doc.rollbackTransaction();
                return;
            }
            doc.commitTransaction();
            // Reached only after a commit.
            AppContext.modeManager.update(false);
        } catch (Exception e) {
            // エラー発生時
            MessageView.reportException(e);
        }
    }

    /**
     * ダイアグラムエディタから呼ばれたかどうか。<br>
     */
    private boolean fromDiagram = false;

    /**
     * Set by setParameter when the action name ends in "pop"; makes execute run an editor-opening
     * command first.
     */
    private boolean fromPopup = false;

}
