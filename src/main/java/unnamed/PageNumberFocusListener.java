/*
 * Validates a plain text field when it loses focus; the print settings panel attaches it to its
 * margin fields. The text must be a whole number from 1 to 1000. Validity is worked out before the
 * focus target is examined. Then, unless focus went to the Cancel button or out of the window,
 * invalid input shows an error, takes focus back and restores the stored preference for the key.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Checks on focus loss that the entered page number is valid
 */
public class PageNumberFocusListener implements FocusListener
{
    /**
     * Preference key whose stored value replaces invalid input.
     */
    private String key = "";
    public PageNumberFocusListener(String key)
    {
        this.key = key;

    }
    public void focusGained(FocusEvent e)
    {
    }
    public void focusLost(FocusEvent e)
    {
        boolean isValid = true;
        JTextField currentField = (JTextField)e.getSource();
        try
        {
            // Non-numeric text such as "abc" or "" throws here and is caught below as invalid.
            int pageNumber = Integer.parseInt(currentField.getText());
            if(pageNumber < 1)
            {
                isValid = false;
            }
            // Adds the upper bound of 1000 and the byte-length test, so "1001" fails here after
            // passing the check above.
            if(!isValidNumber(currentField.getText()))
            {
                isValid = false;
            }

        }
        catch(NumberFormatException ex)
        {
            isValid = false;
        }

        //do not prompt user when dialog is closed
        Component opposite = e.getOppositeComponent();
        // A null opposite component means focus left the window, so nothing is reported.
        if(opposite != null)
        {
            String cancel = ResourceManager.getInstance().getString("projectview.button.cancel.label");
            // Cancel is recognised by its localized label text, so the user can leave the dialog
            // without being blocked by an invalid value.
            if(opposite instanceof JButton
                && ((JButton)opposite).getText().equals(cancel)) return;
            if(!isValid)
            {
                MessageView.showError("app","print_unvalid_number.message");
                currentField.requestFocus();
                currentField.setText(AppContext.viewPreferences.getStringWithDefault(key));
            }
        }
    }
    private boolean isValidNumber(String number)
    {
        boolean isValid = true;
        try
        {
            // Equal byte and char counts mean every character is one byte in the default charset,
            // rejecting multi-byte text before parseInt runs.
            if(byteLength(number) == number.length())
            {
                // Range is 1 to 1000 inclusive, so "0" fails and "1000" passes.
                int num = Integer.parseInt(number);
                if(num < 1 || num > 1000)
                {
                    isValid = false;
                }
            }
            else
            {
                isValid = false;
            }
        }
        catch(NumberFormatException ex)
        {
            return false;
        }
        return isValid;
    }

    /**
     *
     * @param str source string
     * @return -1 if there is an exception
     */
    private int byteLength(String str)
    {
        if(str == null) return -1;
        try
        {
            byte[] value = str.getBytes();
            return value.length;
        }
        catch(Exception ex)
        {
            return -1;
        }
    }

}
