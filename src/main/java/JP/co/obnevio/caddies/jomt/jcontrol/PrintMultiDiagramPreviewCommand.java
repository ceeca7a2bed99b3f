/*
 * Shows a print preview for several diagrams: after the MultiDiagramPrinter dialog is confirmed, a
 * PrintPreviewAction is evaluated inside a model transaction between startJob and endJob.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.PrintBase;
import unnamed.MultiDiagramPrinter;
import unnamed.ModelAction;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.PrintPreviewAction;
import unnamed.EntityStore;

/**
 * 複数ダイアグラム印刷プレビューコマンドクラス
 *
 *
 */
public class PrintMultiDiagramPreviewCommand extends BaseCommand {

    /**
     * コンストラクタ
     */
    public PrintMultiDiagramPreviewCommand() {
        super();
    }

    /**
     * 実行
     */
    public void execute() {
        PrintBase printJob = new MultiDiagramPrinter(false);
        if (printJob.showDialog()) {
            ModelAction previewAction = new PrintPreviewAction(printJob);
            printJob.startJob();
            EntityStore entityStore =
                AppContext.recentHistory.getCurrentProject().doc;
            // The transaction is committed when isEnabled returns true and rolled back otherwise;
            // endJob runs in both cases.
            entityStore.startTransaction();
            boolean action = previewAction.isEnabled();
            if (action) {
                entityStore.commitTransaction();
            } else {
                entityStore.rollbackTransaction();
            }
            printJob.endJob();
        }
    }

}
