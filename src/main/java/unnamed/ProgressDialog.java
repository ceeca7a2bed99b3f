/*
 * A dialog showing a localized label above an indeterminate progress bar while a Cancelable worker
 * runs. The window's close button does nothing; dispose closes only once the worker's progress
 * reports complete, while closeProgress closes it unconditionally and releases the worker. done is
 * true from start until closeProgress.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressDialog extends JDialog {
    private Cancelable worker;
    public boolean done = false;

    public ProgressDialog(Frame parent, boolean modal, Cancelable aTask) throws HeadlessException {
        super(parent, ResourceManager.getInstance().getString("ui.dialog.progress.title"), modal);
        worker = aTask;

        JProgressBar progressBar = new JProgressBar(0, 50);
        progressBar.setValue(0);
        progressBar.setIndeterminate(true);

        JLabel label = new JLabel();
		String text = getLabelText("ws.progress");
		label.setText(text);

		JPanel j = new JPanel();
		j.setLayout(new BorderLayout());
		j.add(label, BorderLayout.NORTH);
		j.add(progressBar, BorderLayout.CENTER);

		setContentPane(j);
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    }

	private String getLabelText(String key) {
		return AppContext.viewPreferences.getDefaultValue(key + ".label");
	}

	public void start() {
        done = true;
		worker.go();
	}

	public void dispose() {
		// After closeProgress the worker is null, so later dispose calls do nothing.
		if(worker == null || worker.getProgress() == null) {
			return;
		}
		if(worker.getProgress().isComplete()) {
			super.dispose();
		}
	}

    public void closeProgress() {
		// Calls super.dispose directly, skipping the completion check in the overridden dispose.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		done = false;
        super.dispose();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        worker = null;
    }

}
