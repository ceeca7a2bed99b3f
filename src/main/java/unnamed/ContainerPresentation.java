package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;

import java.util.List;

/**
 * A presentation that holds other presentations as its sub elements.
 */
public interface ContainerPresentation {

    List getAllSubElements();

    /**
     * Add and remove change the set that getAllSubElements returns.
     */
    void addSubElement(IJomtPresentation element);

    void removeSubElement(IJomtPresentation element);
}
