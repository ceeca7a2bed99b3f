/*
 * Exposes an IMMTopicPresentation through the ITopicPresentation interface. The label passes
 * straight through, and parent and children are wrapped through the shared PresentationFactory.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;

import com.fenralia.jude.api.inf.presentation.ITopicPresentation;

public class TopicPresentationWrapper extends PresentationWrapper
    implements ITopicPresentation {

    public IMMTopicPresentation presentation;

    public TopicPresentationWrapper(IMMTopicPresentation presentation) {
        super(presentation);
        this.presentation = presentation;
    }

    public String getLabel() {
        return presentation.getLabel();
    }

    public ITopicPresentation getParent() {
        return (ITopicPresentation) PresentationFactory.getInstance().wrap(presentation.getParent());
    }

    public ITopicPresentation[] getChildren() {
        // Every object in the factory's wrapped list must be an ITopicPresentation, or the array
        // copy fails.
        return (ITopicPresentation[]) PresentationFactory.getInstance().wrap(presentation.getChildren()).toArray(new ITopicPresentation[0]);
    }

}
