package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

/**
 * プロジェクト API のユースケース図の実装です。<br>
 */
public class UseCaseDiagramAdapter extends AbstractDiagramAdapter {

    /**
     * All behaviour comes from AbstractDiagramAdapter; the diagram passes through unchanged.
     */
    public UseCaseDiagramAdapter(UDiagram diagram) {
        super(diagram);
    }
}
