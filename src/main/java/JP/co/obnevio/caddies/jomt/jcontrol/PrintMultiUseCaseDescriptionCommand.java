/*
 * Prints use case descriptions with a MultiUseCasePrinter built with true. Only after its dialog
 * is confirmed is it wrapped in a PrintExecutor, with isEnabled called between startJob and
 * endJob.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.PrintBase;
import unnamed.ModelAction;
import unnamed.MultiUseCasePrinter;
import unnamed.BaseCommand;
import unnamed.PrintExecutor;

/**
 * ユースケース記述印刷コマンドクラス
 *
 * 
 */
public class PrintMultiUseCaseDescriptionCommand extends BaseCommand {

    /**
     * コンストラクタ
     */
    public PrintMultiUseCaseDescriptionCommand() {
        super();
    }

    /**
     * 実行
     */
    public void execute() {
        PrintBase printJob = new MultiUseCasePrinter(true);
        // Cancelling the dialog ends the command without starting the job.
        if (printJob.showDialog()) {
            ModelAction printAction = new PrintExecutor(printJob);
            printJob.startJob();
            printAction.isEnabled();
            printJob.endJob();
        }
    }

}
