/*
 * Dialog that runs a Cancelable task and polls it once a second with a Swing Timer, copying the
 * task's progress value and message into a bar and a text area. start() launches the task and the
 * timer, and cancel() asks the task to stop. close() hides and disposes the dialog and calls the
 * task's postOperation, but only while isRunningTask is false. The timer tick clears that flag
 * when the task completes or finishes cancelling, then either closes the dialog itself or
 * re-enables Close. Closing the window is refused while the task still runs.
 */
package JP.co.obnevio.caddies.golf.util;

import unnamed.Cancelable;
import unnamed.MessageView;
import unnamed.ResourceManager;

/**
 * Progress表示用のダイアログ
 *
 */
public class ProgressDialog extends javax.swing.JDialog {

	/**
	 * タイマーの更新間隔(ミリ秒)
	 */
	public final static int ONE_SECOND = 1000;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.Timer timer;
	private javax.swing.JButton startButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton closeButton;
	private Cancelable task;
	private javax.swing.JTextArea taskOutput;
	/**
	 * Set by start() and cleared when the task completes, finishes cancelling, or the window
	 * closes while idle; close() does nothing while it is true.
	 */
	private boolean isRunningTask = false;

	/**
	 * コンストラクタ
	 *
	 * @param parent   Frame
	 * @param modal    boolean
	 * @param task
	 * @param autoStart boolean
	 * @exception java.awt.HeadlessException
	 */
	public ProgressDialog(java.awt.Frame parent, boolean modal,
			Cancelable task, boolean autoStart) throws java.awt.HeadlessException {
		super(parent, "ProgressDialog", modal);

		this.task = task;
		startButton = new javax.swing.JButton("Start");
		startButton.setActionCommand("start");
		// All three listeners dispatch on the action command, so each button reaches only the
		// branch for the command set on it just above.
		startButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				String command = e.getActionCommand();
				if (command.equals("start")) {
					start();
				} else if (command.equals("cancel")) {
					cancel();
				} else if (command.equals("close")) {
					close();
				}
			}
		});

		cancelButton = new javax.swing.JButton(ResourceManager.getInstance().getString("projectview.button.cancel.label")); //$NON-NLS-1$
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				String command = e.getActionCommand();
				if (command.equals("start")) {
					start();
				} else if (command.equals("cancel")) {
					cancel();
				} else if (command.equals("close")) {
					close();
				}
			}
		});
		// Stays disabled until start(), and is left off the panel entirely when the task cannot
		// cancel.
		cancelButton.setEnabled(false);

		closeButton = new javax.swing.JButton("Close");
		closeButton.setActionCommand("close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				String command = e.getActionCommand();
				if (command.equals("start")) {
					start();
				} else if (command.equals("cancel")) {
					cancel();
				} else if (command.equals("close")) {
					close();
				}
			}
		});

		// The timer feeds getCurrentProgress straight in, and the bar's model clamps values to
		// this 0 to 100 range.
		progressBar = new javax.swing.JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		taskOutput = new javax.swing.JTextArea(5, 10);
		if (!autoStart) {
			taskOutput.setText("Push [Start] Button...");
		}
		taskOutput.setEditable(false);

		// now construct the interface
		javax.swing.JPanel panel = new javax.swing.JPanel();
		panel.add(startButton);
		panel.add(progressBar);
		if (task.canCancel()){
			panel.add(cancelButton);
		}
		panel.add(closeButton);

		javax.swing.JPanel panelAll = new javax.swing.JPanel();
		panelAll.setLayout(new java.awt.BorderLayout());
		panelAll.add(panel, java.awt.BorderLayout.NORTH);
		panelAll.add(new javax.swing.JScrollPane(taskOutput),
				java.awt.BorderLayout.CENTER);

		this.setContentPane(panelAll);

		// listen for when the window is being closed
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent windowevent) {
				if (isRunningTask()){
                    // The listener runs before JDialog applies its default close operation, so
                    // switching to DO_NOTHING here keeps the dialog open for this attempt.
                    ProgressDialog.this.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
                    MessageView.showError("app", "progress.task_running.message");
				} else {
					ProgressDialog.this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
					// timer is assigned later in the constructor, but this handler only runs after
					// construction has finished.
					timer.stop();
					isRunningTask = false;
					close();
				}
			}
		});

		// create the update timer
		timer = new javax.swing.Timer(ONE_SECOND,
				new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// Runs once per ONE_SECOND; the message replaces the text area's content
						// rather than appending to it.
						progressBar.setValue(task.getProgress().getCurrentProgress());
						taskOutput.setText(task.getProgress().getMessage());


						// Auto-close wins on successful completion; otherwise completion or a
						// finished cancel only stops polling and re-enables Close for the user.
						if (task.isAutoCloseProgressAfterFinishSucessfully()
								&& task.getProgress().isComplete()) {
							timer.stop();
                            // Must be cleared before close(), which would otherwise ignore the
                            // call.
                            isRunningTask = false;
							close();
						} else if (task.getProgress().isComplete() || task.isFinishedCancel()) {
							cancelButton.setEnabled(false);
							timer.stop();
                            isRunningTask = false;
							closeButton.setEnabled(true);
						}
					}
				});
		// Started only after the timer exists, because start() calls timer.start().
		if (autoStart){
			start();
		}
	}

	/**
	 * タスクが実行中かのフラグ。
	 * @return boolean
	 */
	private boolean isRunningTask() {
		// The flag alone is not enough: a task that has completed or finished cancelling since the
		// last tick counts as not running.
		if (!isRunningTask){
			return false;
		}
		if (task.getProgress().isComplete() || task.isFinishedCancel()){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param parent   Frame
	 * @param modal    boolean
	 * @param task
	 * @exception java.awt.HeadlessException
	 */
	public ProgressDialog(java.awt.Frame parent, boolean modal,
			Cancelable task) throws java.awt.HeadlessException {
		this(parent, modal, task, false);
	}

	/**
	 * タスクを開始し、進捗の更新を始める
	 */
	private void start() {
		// Set first so that close() is blocked; the timer starts only after go() returns.
		isRunningTask = true;
		startButton.setEnabled(false);
		closeButton.setEnabled(false);
		task.go();
		timer.start();
		cancelButton.setEnabled(true);
	}

	/**
	 * タスクをキャンセルする
	 */
	private void cancel() {
		cancelButton.setEnabled(false);
		task.cancel();
	}

	/**
	 * 終了処理
	 */
	private void close() {
		// Ignored while a task runs, so Close and the timer dismiss only an idle or finished
		// dialog; postOperation runs after dispose.
		if(isRunningTask){
			//Do Nothing!!
		}else{
			this.setVisible(false);
			this.dispose();
			task.postOperation();
		}
	}

}
