package JP.co.obnevio.caddies.uml.java;

import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

/**
 * A stereotype with an icon type code, which tells how elements carrying it are drawn.
 */
public interface JUStereotype extends UStereotype {

    /**
     * A new JUStereotypeImp returns 0 until setIconType is called.
     */
    int getIconType();

    void setIconType(int type);
}
