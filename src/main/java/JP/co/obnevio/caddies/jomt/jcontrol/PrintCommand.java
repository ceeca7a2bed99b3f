/*
 * Prints one diagram with a SingleDiagramPrintJob built with true. Only after its dialog is
 * confirmed is the job wrapped in a PrintExecutor, with isEnabled called between startJob and
 * endJob.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.PrintBase;
import unnamed.ModelAction;
import unnamed.BaseCommand;
import unnamed.PrintExecutor;
import unnamed.SingleDiagramPrintJob;

/**
 * 印刷コマンドクラス
 *
 *
 */
public class PrintCommand extends BaseCommand {

    /**
     * コンストラクタ
     */
    public PrintCommand() {
        super();
    }

    /**
     * 実行
     */
    public void execute() {
        PrintBase printJob = new SingleDiagramPrintJob(true);
        // Cancelling the dialog ends the command without starting the job.
        if (printJob.showDialog()) {
            ModelAction printAction = new PrintExecutor(printJob);
            printJob.startJob();
            printAction.isEnabled();
            printJob.endJob();
        }
    }

}
