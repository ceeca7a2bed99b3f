/*
 * Runs a cancelable task behind a ProgressMonitor while an invisible modal dialog holds the
 * caller. startAfter creates the monitor, starts a once-per-second poll timer and the task, then
 * opens the dialog. Each tick does one of three things: it cancels the task, it closes everything
 * once the task reports complete or cancelled, or it copies the task's percentage into the
 * monitor.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

public class LongTaskProgress {
    private Component parent;
    private Cancelable task;
    private Timer pollTimer;
    private ProgressMonitor monitor;
    private JDialog blockingDialog;

    /**
     * コンストラクタ
     */
    public LongTaskProgress(Component parent, Cancelable task) {
	this.parent = parent;
	this.task = task;
	pollTimer = new Timer(1000, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    // A cancel from the monitor is checked first, so the task's cancel is called before
		    // its own status is read.
		    if (monitor.isCanceled()) {
			pollTimer.stop();
			task.cancel();
			monitor.close();
			closeDialog();
		    } else if (task.getProgress().isComplete()
				   || task.getProgress().isCancelled()) {
			pollTimer.stop();
			monitor.close();
			closeDialog();
		    } else {
			int progress = task.getProgress().getCurrentProgress();
			monitor.setProgress(progress);
			monitor.setNote("Completed " + progress + "%.");
		    }
		}
	    });
    }

    public void start() {
	startAfter(0);
    }

    public void startAfter(int milliToShowProgress) {
	this.monitor = new ProgressMonitor(parent, "Running a Long Task", "", 0, 100);
	monitor.setProgress(0);
	// The argument is multiplied by 1000, so passing 2 gives a 2000 ms delay before the monitor
	// decides whether to pop up.
	monitor.setMillisToDecideToPopup(milliToShowProgress * 1000);
	pollTimer.start();

	task.go();
	// Opening the modal dialog does not return until a timer tick calls closeDialog, so start
	// blocks its caller for as long as the task runs.
	showBlockingDialog();
    }

    public void showBlockingDialog() {
	blockingDialog = new JDialog() {
		public Dimension getPrefferedSize() {
		    return new Dimension(0, 0);
		}

		public int getWidth() {
		    return 0;
		}

		public int getHeight() {
		    return 0;
		}
	    };
	// The overridden zero size keeps the modal dialog from showing anything; its only job is to
	// block input and the calling thread.
	blockingDialog.setModal(true);
	blockingDialog.setVisible(true);
    }

    public void closeDialog() {
	blockingDialog.setVisible(false);
	blockingDialog.dispose();
    }
}
