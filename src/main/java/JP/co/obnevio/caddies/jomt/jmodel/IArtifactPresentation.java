package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * The presentation interface of an artifact.
 */
public interface IArtifactPresentation extends IClassifierPresentation {

    /**
     * Reveals the visibility of the name of this presentation.
     * @return The name visibility.
     */
    public boolean getNameVisibility();

    /**
     * Tells whether the name 
     * of the presented classifier has to be visible.
     * @param v The visibility flag of the name.
     */
    public void setNameVisibility(boolean v);

    /**
     * Sets the visibilities of the names of this presentation.
     */
    public void setVisibilities();
}
