/*
 * Modal dialog that shows a growing text log while a background action runs. Text accumulates in a
 * StringBuilder, and the whole buffer is pushed into the editor pane after each log call. reset
 * clears the buffer and disables Close, and finish re-enables Close. doActionWithLogging ties this
 * together: a worker runs the callback, a watcher waits for it and then calls onActionFinished and
 * finish, while the calling thread blocks showing the dialog.
 */
package net.lorrono.ctdp06.modderiver.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LogWindow extends JDialog {

	private static final long serialVersionUID = -8581698426436222513L;

	private final JEditorPane tfLog;
	private final JButton btnClose;
	private final StringBuilder sb = new StringBuilder();

	/**
	 * doAction runs on the worker thread; onActionFinished runs on a second thread after doAction
	 * has ended, whether it returned or threw.
	 */
	public interface ActionCallback {
		void doAction();
		void onActionFinished();
	}
	
	public void reset() {
		setTitle("Deriving Mod...");
		sb.setLength(0);
		tfLog.setText("");
		btnClose.setEnabled(false);
	}

	public void log(Object... data) {
		// Arguments after the first are joined with tabs. If the first argument is a Throwable,
		// its class and message and then one stack frame per line are written instead, and the
		// other arguments are ignored.
		if( data == null || data.length == 0 ) return;

		if( data[0] instanceof Throwable ) {
			Throwable t = (Throwable) data[0];
			logln(t.getClass() + ": " + t.getMessage());
			StackTraceElement[] stackTrace = t.getStackTrace();
			for(StackTraceElement ste : stackTrace) {
				logln(ste);
			}
			return;
		}
		
		for(int i=0; i<data.length; i++) {
			if( i > 0 )
				sb.append('\t');
			sb.append(data[i]);
		}
		// The full buffer replaces the pane text on every call, so the pane always shows
		// everything logged since reset.
		tfLog.setText(sb.toString());
	}

	public void logln(Object... data) {
		if( data == null ) return;
		log(data);
		// Lines end with CR LF.
		log("\r\n");
	}

	public void finish() {
		setTitle("Mod derived.");
		btnClose.setEnabled(true);
	}
	
	public LogWindow(JFrame owner, String title) {
		super(owner, title, true);
		// The window's close control does nothing, so the dialog can only be dismissed with Close,
		// which stays disabled until finish.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		tfLog = new JEditorPane();
		tfLog.setEditable(false);
		
		setLayout(new BorderLayout(5,5));
		add(new JScrollPane(tfLog), BorderLayout.CENTER);
		
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		btnClose = new JButton("Close");
		btnClose.setEnabled(false);
		btnClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(btnClose);
		
		add(buttons, BorderLayout.SOUTH);
		
		setSize(800, 600);
	}
	
	/**
	 * setVisible on this modal dialog blocks until it is closed, so the worker waits until the
	 * dialog is visible before it starts. Once the action has ended, a second thread calls
	 * onActionFinished and enables Close.
	 */
	public static void doActionWithLogging(final ActionCallback callback, final LogWindow logWindow, Window mainWindow) {
		logWindow.reset();
		final AtomicBoolean ready = new AtomicBoolean();
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Polls every 10 ms until setVisible on the calling thread has shown the dialog.
				while( !logWindow.isVisible() ) {
					try {
						Thread.sleep(10);
					}
					catch(InterruptedException e) {}
				}
				
				try {
					callback.doAction();
				}
				catch(Throwable t) {
					logWindow.log(t);
				}
				// Set even after a throw, so the watcher thread always goes on to finish.
				ready.set(true);
			}
		};
		thread.start();
		
		Thread thread2 = new Thread() {
			@Override
			public void run() {
				while( !ready.get() ) {
					try {
						Thread.sleep(50);
					}
					catch(InterruptedException e) {}
				}
				
				callback.onActionFinished();
				logWindow.finish();
			}
		};
		thread2.start();
		
		logWindow.setLocationRelativeTo(mainWindow);
		// The call blocks here until Close hides the dialog.
		logWindow.setVisible(true);
	}
}
