/*
 * Wraps a state chart diagram (UStateChartDiagram) and keeps it tied to its state machine.
 * Creating a diagram also creates the machine, gives it a new composite top state and links the
 * diagram and the machine in both directions. Name edits, parent changes, notification, removal
 * and validation are forwarded to that machine, either directly or through its SimpleUml wrapper.
 * Most methods dereference stateChartDgm, so a UStateChartDiagram must have been bound through
 * setElement or createDiagram first.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

public class SimpleStateChartDiagram extends SimpleDiagram {
    
    /**
     * Set only when setElement receives a UStateChartDiagram. getParameters is the only method
     * that checks it for null.
     */
    private UStateChartDiagram stateChartDgm = null;

    public SimpleStateChartDiagram(){
        super();
    }
    
    public SimpleStateChartDiagram(EntityStore es){
        super(es);
    }
    
    public SimpleStateChartDiagram(EntityStore es, UDiagram elem){
        super(es, elem);
        setElement(elem);
    }
    
    public void setElement(UElement elem){
        if((elem instanceof UStateChartDiagram))
            stateChartDgm = (UStateChartDiagram)elem;
        super.setElement(elem);
    }
    
    /**
     * Notifies each element in the machine's getSubmahinceInvs list.
     */
    public void notifyObserverModels() {
        List list = stateChartDgm.getStateMachine().getSubmahinceInvs();
        for(int i=0; i<list.size(); i++){
            notify((UModelElement)list.get(i));
        }
    }
    
    public UState getTop(){
        return stateChartDgm.getStateMachine().getTop();
    }
    
    /**
     * After the superclass runs, a non-null "s16" value renames the state machine through its
     * SimpleUml wrapper. Without a machine, the key is ignored.
     */
    public void setParameters(Map map){
        super.setParameters(map);
        String name = (String)map.get("s16");
        UStateMachine machine = stateChartDgm.getStateMachine();
        if(name != null && machine != null){
            EntityStore.markActiveModified(stateChartDgm);
            SimpleUml simpleSm = SimpleUmlUtil.getSimpleUml(machine);
            simpleSm.setName(name);
        }
    }
    
    /**
     * Reports the machine name under "s16", or an empty string when no machine is attached.
     */
    public Map getParameters(){
        Map map = super.getParameters();
        if(stateChartDgm != null){
            UStateMachine machine = stateChartDgm.getStateMachine();
            if(machine == null){
                map.put("s16", "");
            }else{
                map.put("s16", machine.getNameString());
            }
        }
        return map;
    }

    public UDiagram createDiagram(UModelElement contextElement) {
        return createDiagram(contextElement, true);
    }

    /**
     * The diagram is stored and bound before addNewFrame runs. The machine is then created for the
     * given context and pointed at the diagram, its top state is a new composite state created
     * with a null argument, and finally the diagram is pointed at the machine.
     */
    public UDiagram createDiagram(UModelElement contextElement, boolean withFrame) {
        UStateChartDiagram diagram = new UStateChartDiagramImp();
       entityStore.addEntity(diagram);
        setElement(diagram);
        if(withFrame){
            addNewFrame();
        }
        
        SimpleStateMachine simpleSm = new SimpleStateMachine(entityStore);
        UStateMachine machine = simpleSm.createStateMachine(contextElement);
        machine.setDiagram(diagram);
        
        SimpleCompositeState simpleState = new SimpleCompositeState(entityStore);
                
        simpleSm.setTop(simpleState.createCompositeState(null));
        diagram.setStateMachine(machine);
        return diagram;
    }

    /**
     * Moves attached comments through changeCommentParent and makes the new parent the machine's
     * context.
     */
    public void setParent(UModelElement obj) {
        changeCommentParent(obj);
        EntityStore.markActiveModified(stateChartDgm);
        new SimpleStateMachine(entityStore,stateChartDgm.getStateMachine()).setContext(obj);
    }

    /**
     * Returns the machine's context, or null when no machine is attached.
     */
    public UModelElement getParent() {
        if(stateChartDgm.getStateMachine()==null)return null;
        return stateChartDgm.getStateMachine().getContext();
    }

    /**
     * Removes the machine through its wrapper, if SimpleUmlUtil finds one, before the diagram
     * itself. setEntityStore receives this diagram's store first.
     */
    public void remove(){
        SimpleUmlUtil.setEntityStore(entityStore);
        
        UStateMachine machine = stateChartDgm.getStateMachine();
        EntityStore.markActiveModified(machine);
        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(machine);
        if(simpleUml != null){
            simpleUml.remove();
        }
        
        EntityStore.markActiveModified(stateChartDgm);
        super.remove();
    }
    
    /**
     * A null or UModelElement owner becomes the new machine context, and other owners are ignored.
     */
    public void changeMergeParent(UElement ownerNode){
        if(ownerNode == null || ownerNode instanceof UModelElement){
            SimpleStateMachine simpleSm = (SimpleStateMachine) SimpleUmlUtil.getSimpleUml(stateChartDgm.getStateMachine());
            simpleSm.setContext((UModelElement) ownerNode);
        }
    }
    
    public void validate() {
        validateStateMachine();
        super.validate();
    }

    /**
     * A missing machine is printed to standard output. Otherwise the machine must be in the store
     * and point back to this diagram through getDiagram.
     */
    private void validateStateMachine() {
        UStateMachine stm = stateChartDgm.getStateMachine();
        if(stm == null){
            System.out.println("ERROR: stateMachine is null.");
        }else{
            if(!entityStore.containsEntity(stm)){
                entityStoreErrorMsg(stm, "stateMachine");
            }
            UDiagram inv = stm.getDiagram();
            if(stateChartDgm != inv){
                inverseErrorMsg(stm, "stateMachine");
            }
        }
    }
}
