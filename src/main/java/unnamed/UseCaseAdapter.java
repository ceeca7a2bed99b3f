/*
 * Exposes a UUseCase through the IUseCase API. Each getter reads a list from the wrapped use case,
 * wraps the list's elements through the shared ElementWrapperFactory and returns them as a typed
 * array. The base ClassAdapter receives the same object, while the useCase field keeps the more
 * specific type.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import com.fenralia.jude.api.inf.model.IExtend;
import com.fenralia.jude.api.inf.model.IExtentionPoint;
import com.fenralia.jude.api.inf.model.IInclude;
import com.fenralia.jude.api.inf.model.IUseCase;

import java.util.List;

public class UseCaseAdapter extends ClassAdapter
  implements IUseCase
{
  public UUseCase useCase = null;

  public UseCaseAdapter(UUseCase useCase) {
    super(useCase);
    this.useCase = useCase;
  }

  public IExtentionPoint[] getExtensionPoints()
  {
    List extensionPoints = this.useCase.getExtensionPoints();
    List wrapped = ElementWrapperFactory.getInstance().wrapList(extensionPoints);
    // An empty list gives a zero-length array, and a wrapped element of any other type makes
    // toArray throw ArrayStoreException.
    return (IExtentionPoint[])wrapped.toArray(new IExtentionPoint[0]);
  }

  public IInclude[] getIncludes()
  {
    List includes = this.useCase.getInclude();
    List wrapped = ElementWrapperFactory.getInstance().wrapList(includes);
    return (IInclude[])wrapped.toArray(new IInclude[0]);
  }

  public IInclude[] getAdditionInvs()
  {
    // Reads the use case's addition list rather than getInclude, so it returns the includes in the
    // other direction.
    List includes = this.useCase.getAdditionInvs();
    List wrapped = ElementWrapperFactory.getInstance().wrapList(includes);
    return (IInclude[])wrapped.toArray(new IInclude[0]);
  }

  public IExtend[] getExtends()
  {
    List extendList = this.useCase.getExtend();
    List wrapped = ElementWrapperFactory.getInstance().wrapList(extendList);
    return (IExtend[])wrapped.toArray(new IExtend[0]);
  }

  public IExtend[] getExtendedCaseInvs()
  {
    // Reads the extend-base list rather than getExtend, so it returns the extends in the other
    // direction.
    List extendList = this.useCase.getExtendBaseInv();
    List wrapped = ElementWrapperFactory.getInstance().wrapList(extendList);
    return (IExtend[])wrapped.toArray(new IExtend[0]);
  }
}
