package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;

import com.fenralia.jude.api.inf.model.IGate;
import com.fenralia.jude.api.inf.model.IInteraction;
import com.fenralia.jude.api.inf.model.ILifeline;

import java.util.List;

/**
 * プロジェクト API の相互作用(IInteraction)の実装です。<br>
 */
public class InteractionAdapter extends NamedElementAdapter implements IInteraction {

    public UInteraction interaction = null;

    public InteractionAdapter(UInteraction interaction) {
        super(interaction);
        this.interaction = interaction;
    }

    /**
     * The lifelines are the classifier roles owned by the interaction's collaboration.
     * 
     * @see com.fenralia.jude.api.inf.model.IInteraction#getLifelines()
     */
    public ILifeline[] getLifelines() {
        // getContext is dereferenced, so an interaction without a collaboration throws
        // NullPointerException here.
        List lifelines = ElementWrapperFactory.getInstance()
                                              .wrapList(interaction.getContext().getOwnedClassifierRoles());
        // Every wrapped element must implement ILifeline, or toArray throws ArrayStoreException.
        return (ILifeline[]) lifelines.toArray(new ILifeline[0]);
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IInteraction#getArgument()
     */
    public String getArgument() {
        return interaction.getArgument();
    }

    /**
     * @see com.fenralia.jude.api.inf.model.IInteraction#getGates()
     */
    public IGate[] getGates() {
        List gates = ElementWrapperFactory.getInstance().wrapList(interaction.getAllFormalGates());
        // Every wrapped gate must implement IGate, or toArray throws ArrayStoreException.
        return (IGate[]) gates.toArray(new IGate[0]);
    }
}
