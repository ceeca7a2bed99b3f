/*
 * Exposes a sequence diagram through the ISequenceDiagram interface and keeps the underlying
 * diagram for direct access.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;

import com.fenralia.jude.api.inf.model.IInteraction;
import com.fenralia.jude.api.inf.model.ISequenceDiagram;

public class SequenceDiagramAdapter extends AbstractDiagramAdapter implements ISequenceDiagram {
    public USequenceDiagram sequenceDiagram;

    public SequenceDiagramAdapter(USequenceDiagram sequenceDiagram){
        super(sequenceDiagram);
        this.sequenceDiagram = sequenceDiagram;
    }

    public IInteraction getInteraction() {
        // Wraps the first interaction of the diagram's collaboration; the collaboration must hold
        // at least one interaction, since get(0) throws otherwise.
        return (IInteraction) ElementWrapperFactory.getInstance().wrap((UInteraction) sequenceDiagram.getCollaboration().getInteractions().get(0));
    }
}
