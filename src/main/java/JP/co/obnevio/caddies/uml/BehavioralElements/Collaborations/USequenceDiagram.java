/*
 * Adds one boolean setting, with setter and getter, to interaction diagrams.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

public interface USequenceDiagram
    extends UInteractionDiagram {

  void setMessageReturnValueVisible(boolean v);

  boolean isMessageReturnValueVisible();

}
