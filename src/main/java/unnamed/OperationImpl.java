/*
 * Adapts a UML operation to the IOperation interface by reading parameters, return type, modifiers
 * and visibility from the wrapped UOperation and returning model elements as ElementWrapperFactory
 * wrappers. Parameters of RETURN kind are left out of getParameters. Instead, the first of them,
 * found through SimpleOperation, supplies the return type and its expression. collectDiagrams
 * extends the superclass's diagram list with the diagrams of collaborations that represent this
 * operation.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.java.JUParameter;

import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IDiagram;
import com.fenralia.jude.api.inf.model.IOperation;
import com.fenralia.jude.api.inf.model.IParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 操作(モデル要素) と IOperationの対応付け
 */
public class OperationImpl extends NamedElementAdapter implements IOperation {
    public UOperation operation = null;
    public OperationImpl(UOperation elem){
        super(elem);
        operation = elem;
    }

    public IParameter[] getParameters(){
        // Each non-return parameter is wrapped in order and copied into a typed array, which is
        // empty when the operation has no parameters or only return ones.
        return (IParameter[])ElementWrapperFactory.getInstance().wrapList(
                getNonReturnParameters()).toArray(new IParameter[0]);
    }

    private List getNonReturnParameters(){
        List params = operation.getParameters();
        List result = new ArrayList();
        for(int i=0;i<params.size();i++){
            UParameter param = (UParameter)params.get(i);
            // Filters by direction kind: parameters [a, r], where only r is RETURN, yield [a].
            if(!param.getKind().equals(UParameterDirectionKind.RETURN)){
                result.add(param);
            }
        }
        return result;
    }

    public IClass getReturnType() {
        JUParameter ret = getReturnParameter();
        // Returns null when the operation has no return parameter, unlike getReturnTypeExpression,
        // which returns an empty string in that case.
        if(ret != null) return (IClass)ElementWrapperFactory.getInstance().wrap(ret.getType());
        return null;
    }

    public String getReturnTypeExpression() {
        JUParameter ret = getReturnParameter();
        if(ret != null) return ((IParameter)ElementWrapperFactory.getInstance().wrap(ret)).getTypeExpression();
        // Callers get "" rather than null when there is no return parameter.
        return "";
    }

    private JUParameter getReturnParameter(){
        // A fresh SimpleOperation is built on each call. If there are several return parameters,
        // only the first is used, and it must be a JUParameter for the cast to succeed.
        List returns = new SimpleOperation(null, operation).getReturnParameters();
        if(!returns.isEmpty()){
            return (JUParameter)returns.get(0);
        }
        return null;
    }

    public boolean isLeaf() {
        // Leaf and abstract flags come from a SimpleOperation view built on each call rather than
        // from the UOperation directly.
        return new SimpleOperation(null, operation).getIsLeaf();
    }

    public boolean isAbstract() {
        return new SimpleOperation(null, operation).getAbstract();
    }

    public boolean isStatic() {
        // An operation counts as static when its owner scope is CLASSIFIER.
        return operation.getOwnerScope().equals(UScopeKind.CLASSIFIER);
    }

    public boolean isPublicVisibility() {
        // Each visibility check compares against a single UVisibilityKind constant.
        return operation.getVisibility().equals(UVisibilityKind.PUBLIC);
    }

    public boolean isProtectedVisibility() {
        return operation.getVisibility().equals(UVisibilityKind.PROTECTED);
    }

    public boolean isPrivateVisibility() {
        return operation.getVisibility().equals(UVisibilityKind.PRIVATE);
    }

    public boolean isPackageVisibility() {
        return operation.getVisibility().equals(UVisibilityKind.PACKAGE);
    }

    public List collectDiagrams(){
        // Diagrams are appended to the list returned by the superclass without checking for
        // duplicates.
        List results = super.collectDiagrams();
        Iterator iterator = operation.getRepresentedOperationInv().iterator();
        while(iterator.hasNext()){
            UCollaboration coll = (UCollaboration)iterator.next();
            IDiagram diagram = (IDiagram)ElementWrapperFactory.getInstance().wrap(coll.getDiagram());
            // Collaborations whose diagram wraps to null are skipped.
            if(diagram != null) results.add(diagram);
        }
        return results;
    }

}
