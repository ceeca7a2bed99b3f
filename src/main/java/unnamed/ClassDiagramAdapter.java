/*
 * Exposes a UDiagram as an IClassDiagram through the base adapter, and also keeps it in the public
 * diagram3 field.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import com.fenralia.jude.api.inf.model.IClassDiagram;

public class ClassDiagramAdapter extends AbstractDiagramAdapter implements IClassDiagram {

    public ClassDiagramAdapter(UDiagram uDiagram) {
        super(uDiagram);
        diagram3 = uDiagram;
    }

    public UDiagram diagram3;
}
