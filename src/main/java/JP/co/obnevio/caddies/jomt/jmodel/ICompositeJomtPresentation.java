package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

/**
 * Base of IGroupPresentation and IGeneralizationGroupPresentation; its elements are
 * IJomtPresentation objects.
 */
public interface ICompositeJomtPresentation extends IJomtPresentation {
    /**
     *
     * @param pre IJomtPresentation
     */
    public void add(IJomtPresentation pre);

    /**
     *
     * @param pre IJomtPresentation
     */
    public void remove(IJomtPresentation pre);

    /**
     *
     * @param pre IJomtPresentation
     * @return boolean
     */
    public boolean contains(IJomtPresentation pre);

    /**
     *
     * @return int
     */
    public int getElementNum();

    /**
     *
     * @return List
     */
    public List getElements();
}
