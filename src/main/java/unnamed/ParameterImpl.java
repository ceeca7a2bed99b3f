/*
 * Adapts a UParameter to the IParameter interface. The type and the owning behavioral feature are
 * returned as wrappers from ElementWrapperFactory.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.java.JUParameter;

import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IParameter;

public class ParameterImpl extends NamedElementAdapter implements IParameter {

    public UParameter parameter = null;

    public ParameterImpl(UParameter parameter) {
        super(parameter);
        this.parameter = parameter;
    }

    public IClass getType() {
        return (IClass) ElementWrapperFactory.getInstance().wrap(parameter.getType());
    }

    public String getTypeExpression() {
        // Java parameters report their own type string, and any other parameter reports its type's
        // name.
        if (parameter instanceof JUParameter) {
            return ((JUParameter) parameter).getTypeString();
        } else {
            return parameter.getType().getNameString();
        }
    }

    public com.fenralia.jude.api.inf.model.IElement getOwner() {
        return ElementWrapperFactory.getInstance().wrap(parameter.getBehavioralFeature());
    }

}
