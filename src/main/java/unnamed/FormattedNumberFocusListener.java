/*
 * Validates a spinner's formatted text field when it loses focus. Unless focus moved to the Cancel
 * button or out of the window, the text must be a whole number from 1 to 1000 that the field's
 * formatter also accepts. Otherwise an error is shown, focus is pulled back and the field is reset
 * to the stored preference for the key.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;

/**
 * Checks on focus loss that the entered page number is valid
 */
public class FormattedNumberFocusListener implements FocusListener
{
    /**
     * Preference key whose stored value is written back into the field after invalid input.
     */
    private String key = "";
    public FormattedNumberFocusListener(String key)
    {
        this.key = key;

    }
    public void focusGained(FocusEvent e)
    {
    }
    public void focusLost(FocusEvent e)
    {
        JFormattedTextField currentField = (JFormattedTextField)e.getSource();
        //do not prompt user when dialog is closed
        Component opposite = e.getOppositeComponent();
        // A null opposite component means focus left the window, so no check runs and no dialog
        // pops up.
        if(opposite != null)
        {
            String cancel = ResourceManager.getInstance().getString("projectview.button.cancel.label");
            // The Cancel button is recognised by its localized label text, so the label must match
            // this resource string.
            if(opposite instanceof JButton
                && ((JButton)opposite).getText().equals(cancel)) return;
            // Returning after the first failure keeps the same error from being shown twice.
            if(!isValidNumber(currentField.getText()))
            {
                MessageView.showError("app","print_unvalid_number.message");
                currentField.requestFocus();
                currentField.setText(AppContext.viewPreferences.getStringWithDefault(key));
                return;
            }
            if(!currentField.isEditValid())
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
            // Equal byte and char counts mean no character needs more than one byte in the
            // platform default charset, so multi-byte text is turned away before parsing.
            if(byteLength(number) == number.length())
            {
                int num = Integer.parseInt(number);
                // Range is 1 to 1000 inclusive, so "0" and "1001" fail and "1000" passes.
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
