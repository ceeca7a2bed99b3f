/*
 * Makes a JButton that keeps firing its action while held down. Pressing starts a Swing Timer
 * whose ticks call fireActionPerformed, first after 200 ms and then every 30 ms, until the mouse
 * is released or leaves the button. Coming back while still pressed resumes repeating at once, and
 * a disabled button stops the timer and resets its pressed state instead of firing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.Timer;

public class PlainButton extends JButton {

	private Timer repeatTimer;
	private boolean repeatEnabled = true;
	private int initialDelay = 200;
	private int repeatDelay = 30;
    
	public PlainButton()
	{
		this(null, null);
	}

	public PlainButton(Icon icon)
	{
		this(null, icon);
	}

	public PlainButton(String text)
	{
		this(text, null);
	}

	public PlainButton(String s, Icon icon)
	{
		super(s, icon);
		ActionListener listener = new ActionListener()
		{
		    public void actionPerformed(ActionEvent event)
		    {
		        // Timer ticks go through the override below, so its enabled check also guards
		        // repeated firings.
		        PlainButton.this.fireActionPerformed(event);
		    }

		};
		repeatTimer = new Timer(repeatDelay, listener);
		repeatTimer.setInitialDelay(initialDelay);
		addMouseListener(new MouseAdapter()
		{

		    public void mousePressed(MouseEvent event)
		    {
		        if(repeatEnabled)
		            getRepeatTimer().start();
		    }

		    public void mouseReleased(MouseEvent event)
		    {
		        if(getRepeatTimer().isRunning())
		            getRepeatTimer().stop();
		    }

		    public void mouseExited(MouseEvent event)
		    {
		        ButtonModel buttonmodel = getModel();
		        // Swing's default button model ignores setPressed while disabled, so the button is
		        // enabled briefly to clear the pressed state and then disabled again.
		        if(!isEnabled() && buttonmodel.isPressed())
		        {
		            setEnabled(true);
		            buttonmodel.setPressed(false);
		            setEnabled(false);
		            buttonmodel.setPressed(true);
		        }
		        if(getRepeatTimer().isRunning())
		            getRepeatTimer().stop();
		    }

		    public void mouseEntered(MouseEvent event)
		    {
		        if(repeatEnabled && getModel().isPressed() && !getRepeatTimer().isRunning())
		        {
		            // The initial delay is zeroed only for this start so repeating resumes
		            // immediately, then restored for the next press.
		            int delay = getRepeatTimer().getInitialDelay();
		            getRepeatTimer().setInitialDelay(0);
		            getRepeatTimer().start();
		            getRepeatTimer().setInitialDelay(delay);
		        }
		    }
		}
		);
	}
	
	public void fireActionPerformed(ActionEvent actionevent)
	{
		if(!isEnabled())
		{
			repeatTimer.stop();
			// Same reset as in mouseExited, applied when a tick or click arrives while disabled.
			ButtonModel buttonmodel = getModel();
			setEnabled(true);
			buttonmodel.setPressed(false);
			setEnabled(false);
			buttonmodel.setPressed(true);
		} else
		{
			super.fireActionPerformed(actionevent);
		}

	}

	private Timer getRepeatTimer()
	{
		return repeatTimer;
	}

}
