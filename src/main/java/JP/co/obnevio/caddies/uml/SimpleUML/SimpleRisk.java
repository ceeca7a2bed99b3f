/*
 * Manages business risks, which are tied to a state by a dependency whose client is the state and
 * whose supplier is the Risk. createRisk builds that link. getSimpleState walks it back from the
 * risk, and the static lookups walk it forward from one simple state or from every simple state
 * directly under an activity graph's top state. Removal first removes each key control that has a
 * Simple wrapper, then the risk itself. setParameters and setBoolean flag the owning simple state
 * as changed before storing the edit. validate requires that the owning state exists and is in the
 * entity store.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import com.fenralia.judebiz.model.Risk;
import com.fenralia.judebiz.model.RiskImp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.EntityStore;
import unnamed.ResourceManager;

public class SimpleRisk extends SimpleCommonDataObject {

    public SimpleRisk() {
    }

    public SimpleRisk(EntityStore aEntityStore) {
        super(aEntityStore);
    }

    public SimpleRisk(EntityStore aEntityStore, Risk aRisk) {
        super(aEntityStore);
        setElement(aRisk);
    }

    //業務リスクの作成
    public Risk createRisk(String aName, UState aState) {
        // The steps run in order: register the risk, make it this wrapper's element, name it, then
        // link it. createDependency(aState, risk) makes aState the client, which is where
        // getSimpleState later finds it.
        Risk risk = new RiskImp();
        entityStore.addEntity(risk);
        setElement(risk);
        risk.setNameString(aName);
        SimpleDependency dependency = new SimpleDependency(entityStore);
        dependency.createDependency(aState, risk);
        return risk;
    }

    public boolean hasKeyControl() {
        // True when the risk's key control list has at least one entry. The current element must
        // be a Risk.
        return getKeyControl().size() > 0;
    }

    public Risk createExclusiveRoleViolationRisk(String aName, UState aState) {
        Risk risk = createRisk(aName , aState);
        initExclusiveRoleViolationRisk(risk);
        return risk;
    }

    //設定初期化
    public void initExclusiveRoleViolationRisk(Risk aRisk) {
        // Replaces the "brief" string with the localized label looked up under the resource key.
        aRisk.setString("brief", ResourceManager.getInstance().getString("biz.exclusive_role_violation.label"));
    }

    //SimpleStateに接続するリスクの取得
    public static List getRisksFromSimpleState(USimpleState aSimpleState) {
        List retList = new ArrayList();
        Iterator iter = aSimpleState.getClientDependencys().iterator();
        while(iter.hasNext()) {
            UDependency dependency = (UDependency)iter.next();
            // Only the first supplier of each client dependency is checked; dependencies that
            // point at anything other than a Risk are skipped.
            Object supplier = dependency.getSupplier().get(0);
            if (supplier instanceof Risk) {
                retList.add((Risk)supplier);
            }
        }
        return retList;
    }

    //業務リスクの取得
    public static List getRisksFromActivityGraph(UActivityGraph aGraph) {
        List retList = new ArrayList();
        // The top state is cast to UCompositeState, and only its direct subvertices that are
        // simple states are searched, so nested states are not visited.
        UCompositeState composit = (UCompositeState)aGraph.getTop();
        Iterator iter = composit.getSubvertexes().iterator();
        while(iter.hasNext()) {
            UStateVertex subVertex = (UStateVertex)iter.next();
            if (subVertex instanceof USimpleState) {
                retList.addAll(getRisksFromSimpleState((USimpleState)subVertex));
            }
        }
        return retList;
    }


    //業務リスクの削除
    public void remove() {

        Risk risk = (Risk)element;
        SimpleUmlUtil.setEntityStore(entityStore);
        //業務管理のリモーブ
        Object[] values = risk.getKeyControl().toArray();
        for(int i = 0 ; i < values.length ; i++) {
            SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml((UModelElement)values[i]);
            if (simpleUml != null) {
                simpleUml.remove();
            }
        }
        // The risk is set again as the element, so the superclass removal acts on this risk.
        setElement(risk);
        super.remove();
    }

    public java.util.List getKeyControl() {
        return ((Risk) (element)).getKeyControl();
    }

    //このRiskを依存に持たせるSimpleState(USimpleState)を返す
    public USimpleState getSimpleState() {

        USimpleState target = null;
        // Returns the client of the first supplier dependency that is a USimpleState, or null if
        // there is none.
        for (Iterator it = ((Risk) this.element).getSupplierDependencys().iterator(); it.hasNext();) {
            SimpleDependency dep = new SimpleDependency(this.entityStore, (UDependency) it.next());
            if (dep.getClient() instanceof USimpleState) {
                target = (USimpleState) dep.getClient();
                break;
            }
        }
        return target;
    }

    public void setParameters(java.util.Map aMap) {

        USimpleState state = getSimpleState();
        // The owning state is flagged as changed and marked modified, so an edit to the risk
        // registers on its state.
        state.setChanged();
        EntityStore.markActiveModified(state);

        super.setParameters(aMap);
    }


    public void setBoolean(String aKey, boolean aFlag) {

        USimpleState state = getSimpleState();
        state.setChanged();
        EntityStore.markActiveModified(state);

        super.setBoolean(aKey, aFlag);

    }

    public void validate() {
        super.validate();
        // After the superclass checks, a missing state is reported as a null error. A state that
        // is present but absent from the entity store gets a store error.
        USimpleState state = getSimpleState();
        if (state == null) {
            nullErrorMsg(state, "state");
        } else if (!entityStore.containsEntity(state)) {
            entityStoreErrorMsg(state, "state");
        }

    }
}
