/*
 * Adapts a UComment to IComment and keeps its own typed reference to it for the body and annotated
 * elements.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;

import com.fenralia.jude.api.inf.model.IComment;
import com.fenralia.jude.api.inf.model.IElement;

public class CommentModel  extends NamedElementAdapter implements IComment {
	public UComment comment = null;
	public CommentModel(UComment modelElement) {
		super(modelElement);
		comment = modelElement;
	}

	public IElement[] getAnnotatedElements() {
		ElementWrapperFactory factory = ElementWrapperFactory.getInstance();
		// The shared factory wraps each annotated element, and the resulting list is copied into
		// an IElement array, which is empty when nothing is annotated.
		return (IElement[]) factory.wrapList(comment.getAnnotatedElement()).toArray(new IElement[0]);
	}

	public String getBody() {
		return comment.getBody();
	}

}
