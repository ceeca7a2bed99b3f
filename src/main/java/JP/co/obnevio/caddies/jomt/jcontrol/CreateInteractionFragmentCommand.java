/*
 * Shared state and helpers for commands that create interaction fragments, with execute left to
 * subclasses. Callers set the diagram, the fragment's label presentation, the selected
 * presentations, a vertical threshold and, optionally, an enclosing combined-fragment
 * presentation. hasTerminationBelowThreshold lets a subclass test the selected lifelines against
 * the threshold before creating anything. After creation, linkEnclosingFragments uses findOperand
 * to pick the operand of the enclosing fragment that the label lies in, then runs a
 * SetEnclosingCombinedFragmentsCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseCommand;

public abstract class CreateInteractionFragmentCommand extends BaseCommand {
 public UDiagram diagram;
 public boolean updateFlag = false;
 /**
  * Starts as an empty list and is replaced as a whole by the setter. Entries that are not
  * classifier-role presentations are skipped by the checks here and in subclasses.
  */
 public List selectedPresentations = new ArrayList();
 private ICombinedFragmentPresentation combinedFragment = null;
 private ILabelPresentation labelPresentation;
 /**
  * Y coordinate used by hasTerminationBelowThreshold; it is 0.0 until setThreshold is called.
  */
 private double threshold;
 public void setLabelPresentation(ILabelPresentation labelPresentation) {
  this.labelPresentation = labelPresentation;
 }
 public void setDiagram(UDiagram diagram) {
  this.diagram = diagram;
 }
 public void setUpdateFlag(boolean updateFlag) {
  this.updateFlag = updateFlag;
 }
 public void setSelectedPresentations(List selectedPresentations){
     this.selectedPresentations = selectedPresentations;
 }
 public abstract void execute();
 public void setThreshold(double threshold){
  this.threshold = threshold;
 }
 /**
  * Returns true on the first classifier role with a termination that meets either test. For
  * example, with a threshold of 300, a termination whose minY is 250 matches, and so does one
  * whose related activation ends at maxY 280.
  */
 public boolean hasTerminationBelowThreshold(){
  boolean result = false;
  for(Object obj : selectedPresentations){
   if(obj instanceof IClassifierRolePresentation){
    IClassifierRolePresentation crPres = (IClassifierRolePresentation)obj;
    if(crPres.hasTermination()){
     ITerminationPresentation tPres = crPres.getTermination();
     IActivationPresentation apPres = tPres.getRelatedAp();
     // With no related activation, only the termination's own minY is compared.
     if(apPres != null){
      if(apPres.getMaxY() < threshold){
       result = true;
       break;
      }
     }
     if(tPres.getMinY() <= threshold){
      result = true;
      break;
     }
    }
   }
  }
  return result;
 }
 public void setCombinedFragment(ICombinedFragmentPresentation combinedFragment){
  this.combinedFragment = combinedFragment;
 }
 public void linkEnclosingFragments(){
  if(combinedFragment != null){
   SetEnclosingCombinedFragmentsCommand command = new SetEnclosingCombinedFragmentsCommand();
   // labelPresentation must be set and must have a UInteractionFragment model before this runs.
   command.setFragment((UInteractionFragment)labelPresentation.getModel());
   command.setOperand(findOperand(combinedFragment, labelPresentation));
   command.setCombinedFragmentPresentation(combinedFragment);
   executeCommand(command);
  }
 }
 public UInteractionOperand findOperand(ICombinedFragmentPresentation combinedFragment, ILabelPresentation labelPresentation){
  UInteractionOperand result = null;
  int operatorIndex = 0;
  Pnt2d fragmentP = combinedFragment.getLocation();
  Pnt2d labelP = labelPresentation.getLocation();
  // Operand offsets are read from index 1. A lower bound of 0 means the range is open below, which
  // covers the last operand.
  for(int i = 0; i < combinedFragment.getOperandOffsets().size(); i++){
   double from = combinedFragment.getOperandOffset(i + 1);
   double to = combinedFragment.getOperandOffset(i + 2);
   // For example, with the fragment at y 100, offsets of 50 and then 0, a label at y 170 passes
   // both tests and selects index 1. A label at y 120 matches no range, so the index stays 0.
   if(labelP.y > fragmentP.y + from){
    if(to == 0 || labelP.y < fragmentP.y + to){
     operatorIndex = i + 1;
     break;
    }
   }
  }
  List operands = ((UCombinedFragment)combinedFragment.getModel()).getOperands();
  // When no range matched, the first operand of the combined fragment is used.
  result = (UInteractionOperand)operands.get(operatorIndex);
  return result;
 }
}
