/*
 * Sizes a stub state's box from its name text, adding fixed margins and a filled-bar height; it
 * inherits the container and swimlane resize behaviour from StateVertexPresentation, and those
 * defaults also become its shrink limits.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import unnamed.TextMetrics;

/**
 * スタブ状態を表す presentationクラス。
 */
public class StubStatePresentation
	extends	StateVertexPresentation
	implements
		IStubStatePresentation {

	public static final long serialVersionUID =
		-7393288561475033250L;

	/** Up-margin */
	public static final double NAME_TOP_OFFSET		= 3.0;
	/** Height of filled rectangle */
	public static final double FILLED_RECT_HEIGHT	= 3.0;
	/** Down-margin */
	public static final double NAME_BOTTOM_OFFSET	= 3.0;


	/**
	 * コンストラクタ。
	 */
	public StubStatePresentation() {
		super();
	}

	public UStubState getStubState() {
		return (UStubState) getModel();
	}

	/**
	 * モデル対して Validityを調べる。
	 */
	public boolean isValidModel( UModelElement model ) {
		// Narrows the accepted model to stub states on top of the superclass checks.
		if (model instanceof UStubState
			&& super.isValidModel(model)) {
			return true;
		}
		return false;
	}

	/**
	 * name の label
	 */
	public String getLabel(){
		return getName();
	}
	
	public double getDefaultWidth() {
		// Text width plus 20, but never below getMinHeight(); e.g. a 40-unit name gives 60.
		return Math.max(TextMetrics.getTextWidth(getFont(), getName()) + 20, getMinHeight());
	}
	
	public double getDefaultHeight() {
		// Top margin, filled bar, name height and bottom margin, 3 + 3 + h + 3; e.g. a 12-unit
		// name gives 21, raised to getMinHeight() if that is larger.
		return Math.max(NAME_TOP_OFFSET + (FILLED_RECT_HEIGHT + TextMetrics.getTextHeight(getFont(), getName()) + NAME_BOTTOM_OFFSET), getMinHeight());
	}


}
