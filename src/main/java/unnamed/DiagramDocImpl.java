package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import com.sun.javadoc.PackageDoc;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers every instance in a static map keyed by qualified name, and adds it to its package on
 * construction.
 */
public class DiagramDocImpl extends DocElement implements DiagramHolder {

    private static Map diagramsByName;

    static {
    	init();
    }

	private UDiagram diagram;

	private String qualifiedNameValue;

	public DiagramDocImpl(String name, PackageDoc containingPackage, UDiagram diagram) {
		super(name, 0, containingPackage);
	    // Diagrams in the root package are keyed by bare name; all others get "package.name".
	    if (containingPackage == DiagramPackageDoc.defaultPackage) {
	        qualifiedNameValue = name();
		}
		else {
	        qualifiedNameValue =
	            containingPackage.name() + "." +
	            name();
		}
	    // A second diagram with the same qualified name replaces the first in the map.
	    diagramsByName.put(qualifiedNameValue, this);
	    ((DiagramPackageDoc)containingPackage).addDiagram(this);

	    this.diagram = diagram;
	}

	/**
	 *  Returns the diagram registered under the given qualified name.
     *
     *  @return The <code>DiagramDocImpl</code> identified by the
     *          text key, or null.
     *  @param qualifiedName  The text key which identifies the diagram
     *                        to be retrieved.
     */
	public static DiagramDocImpl getDiagramDocImpl(String qualifiedName) {
	    return (DiagramDocImpl) diagramsByName.get(qualifiedName);
	}

	/**
	 * Resets the diagramsByName map.
     */
	public static void init() {
		// Discards all registered diagrams. Instances created later will be the only ones found.
		diagramsByName = new HashMap();
	}

	/**
     *  Get array of all the diagrams.
     *
     * @return Array of all the diagrams
     */
	public static DiagramDocImpl[] diagrams() {
	    // Ordering follows HashMap iteration, so it is unspecified.
	    DiagramDocImpl [] c = new DiagramDocImpl [diagramsByName.size()];
	    return (DiagramDocImpl []) diagramsByName.values().toArray(c);
	}

	public void ready() {
	}

    /**
     *  Return the qualified name of this diagram.
     *
     * @return the qualified name of this diagram.
     */
    public String qualifiedName() {
        return qualifiedNameValue;
    }

    public boolean isIncluded() {
        return DiagramFilter.isIncluded(this);
    }

    public UDiagram getDiagram() {
        return this.diagram;
    }
}
