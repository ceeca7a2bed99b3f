/*
 * Declares setting and querying whether a swimlane element is independent.
 */
package unnamed;

public interface SwimlaneElement {
    
    public void setSwimlaneIndepent(boolean value);
    public boolean isSwimlaneIndependent();

}
