/*
 * Wraps a UML state invariant inside an interaction and manages the ClassifierRole it covers.
 * createStateInvariant builds one with a default name from ResourceManager, stores it, binds it as
 * this wrapper's element and links it to its enclosing interaction and covered role.
 * validateCovereds reports any covered count other than one before running the superclass checks.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariantImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.List;

import unnamed.EntityStore;
import unnamed.ResourceManager;

public class SimpleStateInvariant extends SimpleInteractionFragment {

    /**
     * Public, and assigned through setElement only for UStateInvariant elements. setCovered
     * dereferences it.
     */
    public UStateInvariant stateInvariant;
    public SimpleStateInvariant() {
        super();
    }
    public SimpleStateInvariant(EntityStore entityStore) {
        super(entityStore);
    }
    public SimpleStateInvariant(EntityStore entityStore, UStateInvariant element) {
        super(entityStore);
        setElement(element);
        stateInvariant = element;
    }
    
    public void setElement(UElement element) {
        if (element instanceof UStateInvariant) {
            this.stateInvariant = (UStateInvariant) element;
        }
        super.setElement(element);
    }
    

    /**
     * StateInvariantを生成します
     * 
     * @param enclosingInteraction 所属するInteraction
     * @param classifierRole 対象のClassifierRole
     * @return StateInvariant
     */    
    public UStateInvariant createStateInvariant(UInteraction enclosingInteraction, UClassifierRole classifierRole) {
        UStateInvariant invariant = new UStateInvariantImp();
        // The default name is read from ResourceManager under the key uml.StateInvariant.label.
        invariant.setNameString(ResourceManager.getInstance().getString("uml.StateInvariant.label"));
        entityStore.addEntity(invariant);
        setElement(invariant);
        setEnclosingInteraction(enclosingInteraction);
        setCovered(classifierRole);
        return invariant;
    }
    
    /**
     * 対となるClassifierRoleを設定します
     * <br>実体をセットしかつ参照を更新します
     * @param covered 対象のClassifierRole
     */
    private void setCovered(UClassifierRole covered) {
        // Only the first covered role is unlinked from its covered-by side, and then all covereds
        // are cleared before the new role is attached. For example, switching from R1 to R2
        // removes the invariant from R1's covered-by list and then calls setCovered with R2.
        if(! stateInvariant.getCovereds().isEmpty()) {
            // 既にCoveredを持っている場合：交換
            UClassifierRole ex = (UClassifierRole) stateInvariant.getCovereds().get(0);
            EntityStore.markActiveModified(ex);
            ex.removeCoveredBy(stateInvariant);
            EntityStore.markActiveModified(stateInvariant);
            stateInvariant.removeAllCovereds();
        }
        EntityStore.markActiveModified(covered);
        covered.addCoveredBy(stateInvariant);
        stateInvariant.setCovered(covered);
    }

    /**
     * A null list, or any size other than one, is reported through sizeErrorMsg, and the
     * superclass checks still run afterwards.
     */
    public void validateCovereds() {
        List covereds = interactionFragment.getCovereds();
        if(covereds == null || covereds.size() != 1) {
            sizeErrorMsg(covereds,"StateInvariant must cover one ClassifierRole");
        }
        super.validateCovereds();
    }
}
