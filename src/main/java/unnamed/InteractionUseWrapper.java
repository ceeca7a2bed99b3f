/*
 * Adapts a UInteractionUse to the IInteractionUse interface, answering each query from the wrapped
 * element and converting returned model objects through the ElementWrapperFactory singleton.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;

import com.fenralia.jude.api.inf.model.IGate;
import com.fenralia.jude.api.inf.model.IInteractionUse;
import com.fenralia.jude.api.inf.model.ILifeline;
import com.fenralia.jude.api.inf.model.ISequenceDiagram;

/**
 * INTERACTION USE のラッパークラスを定義します。
 *
 */
public class InteractionUseWrapper
		extends NamedElementAdapter
		implements IInteractionUse {
	public UInteractionUse interactionUse;

	/**
	 * コンストラクタです。
	 *
	 * @param interactionUse INTERACTION USE
	 */
	public InteractionUseWrapper(UInteractionUse interactionUse) {
		super(interactionUse);
		this.interactionUse = interactionUse;
	}

	/** {@inheritDoc} */
	public String getArgument() {
		return interactionUse.getArgument();
	}

	/** {@inheritDoc} */
	public ISequenceDiagram getSequenceDiagram() {
		// 参照先が無い場合はnullを返す
		if (interactionUse.getRefersTo() == null) {
			return null;
		}
		// Follows refersTo to its context, then takes that context's diagram and wraps it.
		return (ISequenceDiagram) ElementWrapperFactory.getInstance().wrap(
		interactionUse.getRefersTo().getContext().getDiagram());
	}

	/** {@inheritDoc} */
	public ILifeline[] getLifelines() {
		// Passing a typed empty array makes toArray return an ILifeline array, so the runtime type
		// of the result matches the cast.
		return (ILifeline[]) ElementWrapperFactory.getInstance()
									.wrapList(interactionUse.getCovereds())
									.toArray(new ILifeline[0]);
	}

	/** {@inheritDoc} */
	public IGate[] getGates() {
		return (IGate[]) ElementWrapperFactory.getInstance()
									.wrapList(
											interactionUse.getAllActualGates())
									.toArray(new IGate[0]);
	}
}
