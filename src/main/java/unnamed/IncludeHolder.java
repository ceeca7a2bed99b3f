/*
 * Contract for objects that hand out an iterator over their includes and accept a new UInclude.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;

import java.util.Iterator;

public interface IncludeHolder {
    public Iterator getIncludes();
    public void addInclude(UInclude include);
}
