package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;

import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IGeneralization;

/**
 * プロジェクト API の汎化関係(IGeneralization)の実装です。<br>
 */
public class GeneralizationAdapter extends NamedElementAdapter implements IGeneralization {

    public UGeneralization generalization = null;

    public GeneralizationAdapter(UGeneralization generalization) {
        super(generalization);
        this.generalization = generalization;
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IGeneralization#getSuperType()
     */
    public IClass getSuperType() {
        // The wrapped supertype must be an IClass, or this cast throws ClassCastException.
        return (IClass) ElementWrapperFactory.getInstance().wrap(generalization.getSupertype());
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IGeneralization#getSubType()
     */
    public IClass getSubType() {
        // The same applies to the subtype: a wrapper that is not an IClass makes the cast throw.
        return (IClass) ElementWrapperFactory.getInstance().wrap(generalization.getSubtype());
    }
}
