/*
 * Adapts an IUPresentation to the IPresentation interface by holding it in a public field; it adds
 * no behavior.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import com.fenralia.jude.api.inf.presentation.IPresentation;

public class PresentationWrapper implements IPresentation{
	
	public IUPresentation umlPresentation;
	
	public PresentationWrapper(IUPresentation presentation){
		this.umlPresentation = presentation;
	}

}
