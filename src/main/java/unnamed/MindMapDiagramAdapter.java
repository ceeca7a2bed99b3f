/*
 * Exposes a UMindMapDiagram through IMindMapDiagram, keeping a typed reference beside the one
 * passed to the base adapter so getRootTopic can wrap the diagram's root through
 * PresentationFactory.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import com.fenralia.jude.api.inf.model.IMindMapDiagram;
import com.fenralia.jude.api.inf.presentation.ITopicPresentation;

/**
 * Adapter class for mind map diagram.
 */
public class MindMapDiagramAdapter extends AbstractDiagramAdapter implements
		IMindMapDiagram {

	public MindMapDiagramAdapter(UMindMapDiagram d) {
		super(d);
		diagram = d;
	}

	public UMindMapDiagram diagram;

	@Override
	public ITopicPresentation getRootTopic() {
		return (ITopicPresentation) PresentationFactory.getInstance().wrap(
				diagram.getRoot());
	}
}
