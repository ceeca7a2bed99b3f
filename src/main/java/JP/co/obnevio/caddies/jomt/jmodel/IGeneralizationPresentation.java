/*
 * Declares a binary relation presentation with a super end and a sub end, each an IUPresentation.
 * It also declares membership in an IGeneralizationGroupPresentation, which can be set, cleared
 * and read back, and an isShared check.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

/**
 * 閉じた三角矢印付きの実線によって描画されるファインダビリティ。
 *
 */
public interface IGeneralizationPresentation extends IBinaryRelationPresentation {
    /**
     *
     * @param sup IUPresentation
     */
    void setSuperPresentation(IUPresentation sup);

    /**
     *
     * @return IUPresentation
     */
    IUPresentation getSuperPresentation();

    /**
     *
     * @param sub IUPresentation
     */
    void setSubPresentation(IUPresentation sub);

    /**
     *
     * @return IUPresentation
     */
    IUPresentation getSubPresentation();

    /**
     *
     * @return boolean
     */
    boolean isShared();

    /**
     *
     * @param group IGeneralizationGroupPresentation
     */
    void setSharedGroup(IGeneralizationGroupPresentation group);

    /**
     * The group interface declares its own add and remove for generalization presentations, so
     * membership appears on both sides of these contracts.
     */
    void unsetSharedGroup();

    /**
     *
     * @return IGeneralizationGroupPresentation
     */
    IGeneralizationGroupPresentation getSharedGroup();
}
