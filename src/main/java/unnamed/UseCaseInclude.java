/*
 * Adapter that exposes a UML include relationship through IInclude: the wrapped include's addition
 * and base use case are each wrapped by ElementWrapperFactory and cast to IUseCase.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;

import com.fenralia.jude.api.inf.model.IInclude;
import com.fenralia.jude.api.inf.model.IUseCase;

public class UseCaseInclude extends NamedElementAdapter implements IInclude {
    public UseCaseInclude(UInclude include) {
        super(include);
        this.include = include;
    }

    @Override
    public IUseCase getAddition() {
        return (IUseCase) ElementWrapperFactory.getInstance().wrap(include.getAddition());
    }

    @Override
    public IUseCase getIncludingCase() {
        // The including case is the include's base.
        return (IUseCase) ElementWrapperFactory.getInstance().wrap(include.getBase());
    }

    public UInclude include = null;
}
