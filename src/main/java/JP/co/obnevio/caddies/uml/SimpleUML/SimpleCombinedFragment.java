/*
 * Wraps a combined fragment and keeps its operands, operator and gates consistent with the
 * EntityStore. createCombinedFragment builds a new fragment, registers and binds it, attaches it
 * to the enclosing interaction, sets the operator and adds one initial operand. Operand links are
 * two-way: the fragment lists the operand, and the operand points back through its enclosing
 * fragment. validate reports any operand or gate that is missing from the store or whose back-link
 * differs. Removal and validReferenceModel pass on to each operand's own wrapper, found with
 * SimpleUmlUtil.getSimpleUml.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragmentImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperator;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleCombinedFragment
       extends SimpleInteractionFragment {

  /**
   * Set by setElement only for combined fragments; the operand, operator and gate methods read it
   * directly.
   */
  public UCombinedFragment combinedFragment;

  public SimpleCombinedFragment() {
    super();
  }

  public SimpleCombinedFragment(EntityStore store) {
    super(store);
  }

  public SimpleCombinedFragment(EntityStore store, UCombinedFragment elem) {
    super(store, elem);
  }

  public void setElement(UElement elem) {
    if (elem instanceof UCombinedFragment) {
      combinedFragment = (UCombinedFragment) elem;
    }
    super.setElement(elem);
  }

  /**
   * Defaults the operator to ALT.
   */
  public UCombinedFragment createCombinedFragment(UInteraction enclosingFragment) {
    return createCombinedFragment(enclosingFragment, UInteractionOperator.ALT);
  }

  public UCombinedFragment createCombinedFragment(
    UInteraction enclosingFragment,
    UInteractionOperator operator) {
    UCombinedFragmentImp cf = new UCombinedFragmentImp();
    // setElement must run before setInteractionOperator, which writes through the combinedFragment
    // field.
    entityStore.addEntity(cf);
    setElement(cf);
    setEnclosingInteraction(enclosingFragment);
    setInteractionOperator(operator);
    // Every new fragment starts with one operand.
    new SimpleInteractionOperand(entityStore).createInteractionOperand(cf);
    return cf;
  }

  public void remove() {
    // Operands are removed first, while the fragment still lists them.
    removeAllOperands();
    super.remove();
  }

  private void removeAllOperands() {
    // Iterates a copied array so that removals which change the operand list do not disturb the
    // loop.
    Object[] ope = combinedFragment.getOperands().toArray();
    for (int i = 0; i < ope.length; i++) {
      UInteractionOperand operand = (UInteractionOperand) ope[i];
      SimpleUmlUtil.getSimpleUml(operand).remove();
    }
  }

  /**
   * Replaces rather than appends: current operands are removed first, and a null list leaves the
   * fragment with none.
   */
  public void setNewOperands(List ops) {
    removeAllOperands();
    if (ops != null) {
      for (Iterator iter = ops.iterator(); iter.hasNext();) {
        UInteractionOperand op = (UInteractionOperand) iter.next();
        addOperand(op);
      }
    }
  }

  /**
   * Compares by identity, not equals, and returns -1 when the operand is absent.
   */
  public int getOperandIndex(UInteractionOperand u) {
    int i = 0;
    for (i = 0; i < getOperands().size(); i++) {
      if (getOperands().get(i) == u) {
        return i;
      }
    }
    return -1;
  }

  public List getOperands() {
    return combinedFragment.getOperands();
  }

  /**
   * Links both directions, marking each side modified before it changes.
   */
  public void addOperand(UInteractionOperand operand) {
    EntityStore.markActiveModified(combinedFragment);
    combinedFragment.addOperand(operand);
    EntityStore.markActiveModified(operand);
    operand.setEnclosingFragment(combinedFragment);
  }

  /**
   * Only the fragment's list changes here; the operand's enclosing-fragment link is not reset.
   */
  public void removeOperand(UInteractionOperand operand) {
    EntityStore.markActiveModified(combinedFragment);
    combinedFragment.removeOperand(operand);
  }

  /**
   * Empties each operand of its messages and fragments but keeps the operands themselves.
   */
  public void removeAllChildElementsInOperands() {
    for (int i = 0; i < getOperands().size(); i++) {
      final SimpleInteractionOperand operand =
        (SimpleInteractionOperand) SimpleUmlUtil.getSimpleUml(
          (UInteractionOperand) getOperands().get(i));
      operand.removeAllMessages();
      operand.removeAllFragments();
    }
  }

  public void setInteractionOperator(UInteractionOperator type) {
    EntityStore.markActiveModified(combinedFragment);
    combinedFragment.setOperator(type);
  }

  /**
   * The "i52" entry carries the operator, and an absent or null entry leaves it as it was.
   */
  public void setParameters(Map param) {
    UInteractionOperator operator =
      (UInteractionOperator) param.get("i52");
    if (operator != null) {
      setInteractionOperator(operator);
    }
    super.setParameters(param);
  }

  /**
   * The operator is added only when set, so a null operator leaves "i52" out of the map.
   */
  public Map getParameters() {
    Map result = super.getParameters();
    UInteractionOperator operator = combinedFragment.getOperator();
    if (operator != null) {
      result.put("i52", operator);
    }
    return result;
  }

  /**
   * Each check reports and carries on, so one call can record several errors before the superclass
   * checks run.
   */
  public void validate() {
    validateOperands();
    validateOperator();
    validateCFragmentGates();
    super.validate();
  }

  /**
   * Each gate must be in the store and must name this fragment as its combined fragment.
   */
  private void validateCFragmentGates() {
    List list = combinedFragment.getAllCfragmentGates();
    for (Iterator i = list.iterator(); i.hasNext();) {
      UGate gate = (UGate) i.next();
      if (!entityStore.containsEntity(gate)) {
        entityStoreErrorMsg(gate, "cfragmentGate");
      }
      if (combinedFragment != gate.getCombinedFragment()) {
        inverseErrorMsg(gate, "cfragmentGate");
      }
    }
  }

  /**
   * An empty or null cover list is reported, and the superclass check still runs.
   */
  public void validateCovereds() {
    List covereds = interactionFragment.getCovereds();
    if (covereds == null || covereds.isEmpty()) {
      sizeErrorMsg(covereds, "CombinedFragment must cover at least one ClassifierRole");
    }
    super.validateCovereds();
  }

  /**
   * An empty operand list is reported, and each operand must be stored and point back to this
   * fragment.
   */
  private void validateOperands() {
    List operands = combinedFragment.getOperands();
    if (operands.isEmpty()) {
      nullErrorMsg(combinedFragment, "operands");
    }
    for (Iterator iter = operands.iterator(); iter.hasNext();) {
      UInteractionOperand element = (UInteractionOperand) iter.next();
      if (element == null) {
        nullErrorMsg(element, "operand");
      }
      if (!entityStore.containsEntity(element)) {
        entityStoreErrorMsg(element, element.getNameString());        
      }
      UCombinedFragment frag = element.getEnclosingFragment();
      if (frag == null) {
        nullErrorMsg(frag, "combinedFragment");
      }
      if (!entityStore.containsEntity(frag)) {
        entityStoreErrorMsg(element, element.getNameString());        
      }      
      if (frag != combinedFragment) {
        inverseErrorMsg(frag, "combinedFragment");
      }
    }
  }

  private void validateOperator() {
    if (combinedFragment.getOperator() == null) {
      nullErrorMsg(combinedFragment, "operator");
    }
  }

  /**
   * Repairs rather than checks: each operand is re-added to the store, its back-link reset to this
   * fragment, and its own wrapper asked to do the same for its contents.
   */
  public void validReferenceModel() {
    super.validReferenceModel();
    final List operands = this.getOperands();
    for (int i = 0; i < operands.size(); ++i) {
      Object obj = operands.get(i);
      if (obj instanceof UInteractionOperand) {
        UInteractionOperand operand = (UInteractionOperand) obj;
        entityStore.addEntity(operand);
        operand.setEnclosingFragment(combinedFragment);
        ((SimpleInteractionOperand) SimpleUmlUtil.getSimpleUml(operand))
          .validReferenceModel();
      }
    }
  }
}
