package JP.co.obnevio.caddies.uml.Foundation.Core;

/**
 * Implementation for relationship.<p>
 *
 */
public class URelationshipImp extends UModelElementImp implements URelationship {
    /**
     * default serial version id
     */
    public static final long serialVersionUID = -7595204780880960020L;

    /**
     * Default Constructor.<p>
     */
    public URelationshipImp() {
    }

    /**
     * @see JP.co.obnevio.caddies.uml.Foundation.Core.UElementImp#attributesEqual(JP.co.obnevio.caddies.uml.Foundation.Core.UElement)
     * @param uel UElement
     * @return boolean
     */
    public boolean attributesEqual( final UElement uel ) {

        // A match needs the inherited attributes and the visibility to agree. This class adds no
        // attributes of its own.
        if( !super.attributesEqual( uel ) ) {
            return false;
        }

        /* 可視性も同一でなければならない */
        if( !visibilityEqual( (UModelElement)uel ) ) return false;

        return true;
    }

}
