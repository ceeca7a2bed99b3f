package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import com.fenralia.jude.api.inf.presentation.IPresentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that turns presentations into API IPresentation wrappers: topics of a mind map become
 * ITopicPresentation, any other presentation a plain IPresentation. Wrappers are not cached.
 */
public class PresentationFactory {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static PresentationFactory instance = new PresentationFactory();

    private PresentationFactory() {
    }

    public static PresentationFactory getInstance() {
        return instance;
    }

    /**
     * Returns null for null input, for example the parent of a root topic.
     */
    public IPresentation wrap(IUPresentation presentation) {
        if (presentation == null) {
            return null;
        }
        // The topic check must come before the fallback, which accepts any presentation.
        if (presentation instanceof IMMTopicPresentation) {
            return new TopicPresentationWrapper((IMMTopicPresentation) presentation);
        }
        return new PresentationWrapper(presentation);
    }

    /**
     * One wrapper per presentation, in list order.
     */
    public List wrap(List presentations) {
        List result = new ArrayList();
        for (int i = 0; i < presentations.size(); i++) {
            // A null element yields null at the same index, so the result always has the size of
            // the input.
            result.add(wrap((IUPresentation) presentations.get(i)));
        }
        return result;
    }
}
