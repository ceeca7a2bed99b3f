/*
 * Prints several diagrams with a MultiDiagramPrinter built with false. Only after its dialog is
 * confirmed is it wrapped in a PrintExecutor, with isEnabled called between startJob and endJob.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.PrintBase;
import unnamed.MultiDiagramPrinter;
import unnamed.ModelAction;
import unnamed.BaseCommand;
import unnamed.PrintExecutor;

/**
 * 複数印刷コマンドクラス
 *
 *
 */
public class PrintMultiDiagramCommand extends BaseCommand {

    /**
     * コンストラクタ
     */
    public PrintMultiDiagramCommand() {
        super();
    }

    /**
     * 実行
     */
    public void execute() {
        PrintBase printJob = new MultiDiagramPrinter(false);
        if (printJob.showDialog()) {
            ModelAction printAction = new PrintExecutor(printJob);
            printJob.startJob();
            printAction.isEnabled();
            printJob.endJob();
        }
    }

}
