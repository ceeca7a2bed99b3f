/*
 * Creates forks as the inherited mode does but swaps the initial width and height, so an initial
 * 60 by 8 becomes 8 by 60.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jmodel.IPseudoStatePresentation;

public class CreateRotatedForkMode extends CreateForkMode {

    public void initSize(IPseudoStatePresentation mPresentation) {
    	mPresentation.setWidth(mPresentation.getInitialHeight());
    	mPresentation.setHeight(mPresentation.getInitialWidth());
    }
}
