/*
 * Abstract base for validations that keep a result list; getResults returns null until reset
 * creates an empty one.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelingValidation {

    private List results;

    public ModelingValidation() {
        super();
    }

    public void reset() {
        results = new ArrayList();
    }

    public List getResults() {
        return results;
    }
}
