/*
 * Spinner number model whose arrows snap a value that is off the step grid to the nearest multiple
 * in that direction. For step 10 and value 23, next gives 30 and previous gives 20. Values already
 * on the grid move by a full step via SpinnerNumberModel.
 */
package unnamed;

import javax.swing.SpinnerNumberModel;

/**
 * Number model whose next and previous values snap to multiples of the step size.
 *
 */
public class StepSpinnerModel extends SpinnerNumberModel{

    public StepSpinnerModel(int value, int minimum, int maximum, int stepSize)
    {
        super(value, minimum, maximum, stepSize);
    }

    public Object getNextValue(){
        // Math.ceil picks the next multiple: 23 / 10 = 2.3, which rounds up to 3, giving 30.
        if (getNumber().intValue() % getStepSize().intValue() != 0){
            int index =(int)Math.ceil(getNumber().doubleValue()/getStepSize().doubleValue());
            int space = getStepSize().intValue();
            return new Integer(space * index);
        }
        return super.getNextValue();
    }

    public Object getPreviousValue(){
        if (getNumber().intValue() % getStepSize().intValue() != 0){
            // Math.floor picks the lower multiple: 23 / 10 rounds down to 2, giving 20.
            int index = (int)Math.floor(getNumber().doubleValue()/getStepSize().doubleValue());

            int space = getStepSize().intValue();
            return new Integer(space * index);
        }
        return super.getPreviousValue();
    }
}
