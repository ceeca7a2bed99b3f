package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;

import com.fenralia.jude.api.inf.model.IExtend;
import com.fenralia.jude.api.inf.model.IUseCase;

/**
 * プロジェクト API の拡張関係(IExtend)の実装です。<br>
 */
public class ExtendAdapter extends NamedElementAdapter implements IExtend {

    public UExtend extend = null;

    public ExtendAdapter(UExtend extend) {
        super(extend);
        this.extend = extend;
    }

    /**
     * The extended case is the base of the extend.
     * 
     * @see com.fenralia.jude.api.inf.model.IExtend#getExtendedCase()
     */
    public IUseCase getExtendedCase() {
        // The wrapper is cast to IUseCase, so the base must wrap as a use case or this throws
        // ClassCastException.
        return (IUseCase) ElementWrapperFactory.getInstance().wrap(extend.getBase());
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IExtend#getExtension()
     */
    public IUseCase getExtension() {
        // The same cast applies to the extension.
        return (IUseCase) ElementWrapperFactory.getInstance().wrap(extend.getExtension());
    }
}
