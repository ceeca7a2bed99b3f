package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

/**
 * Single accessor for a Project; implementers decide its source.
 */
public interface ProjectHolder
{

    /**
     * ProjectHolder ‚©‚ç Project ‚ðŽæ“¾‚·‚é
     */
    public Project getProject();
}
