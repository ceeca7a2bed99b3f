package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import com.fenralia.jude.api.inf.model.IERDiagram;

/**
 * プロジェクト API のER図の実装です。<br>
 */
public class ERDiagramAdapter extends AbstractDiagramAdapter implements IERDiagram {

    public ERDiagramAdapter(UDiagram diagram) {
        // Nothing ER-specific is added here; all behaviour comes from AbstractDiagramAdapter.
        super(diagram);
    }
}
