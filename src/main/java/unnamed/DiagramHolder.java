package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import com.sun.javadoc.Doc;
import com.sun.javadoc.PackageDoc;

/**
 * A doc that stands for a diagram of the model, for the doclets that draw it.
 */
public interface DiagramHolder extends Doc {

    /**
     * The diagram that the doclets draw for this doc.
     */
    UDiagram getDiagram();

    PackageDoc containingPackage();
}
