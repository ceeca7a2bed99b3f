package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UGate;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUseImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

/**
 * <p>
 * InteractionUse を読み込むモデルを表すクラスです。
 * </p>
 */
public class SimpleInteractionUse extends SimpleInteractionFragment {

	/**
	 * 読み込まれた InteractionUse
	 */
	public UInteractionUse interactionUse;

	/** 未設定を示す<code>&lt;&lt;Unspecified></code> */
	public static final String UNSPECIFIED = "<<Unspecified>>";

	/**
	 * 新しく作成する InteractionUse のためのコンストラクタです。
	 */
	public SimpleInteractionUse() {
		super();
	}

	/**
	 * <p>
	 * InteractionUse をチェックする SimpleInteractionUse を作成します。
	 * </p>
	 * 
	 * @param entityStore
	 *            参照する EntityStore
	 */
	public SimpleInteractionUse(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * <p>
	 * InteractionUse をチェックする SimpleInteractionUse を作成します。
	 * </p>
	 * 
	 * @param entityStore
	 *            参照する EntityStore
	 * @param interactionUse
	 *            読み込まれている InteractionUse
	 */
	public SimpleInteractionUse(EntityStore entityStore,
			UInteractionUse interactionUse) {
		super(entityStore);
		// The interactionUse field is set, and the element is stored through setElement.
		this.interactionUse = interactionUse;
		setElement(interactionUse);
	}

	/**
	 * <p>
	 * 格納すべきモデルがチェックすべき UML 要素の型に適合しているなら格納します。
	 * </p>
	 * 
	 * @param element
	 *            格納すべきモデル
	 */
	public void setElement(UElement element) {
		if (element instanceof UInteractionUse) {
			interactionUse = (UInteractionUse) element;
		}
		super.setElement(element);
	}

	/**
	 * <p>
	 * InteractionUse モデルを作成します。
	 * </p>
	 * 
	 * @param enclosingInteraction
	 *            含んでいる Interaction
	 * @param refersToInteraction
	 *            参照された Interaction
	 * 
	 * @return 作成された InteractionUse
	 * 
	 */
	public UInteractionUse createInteractionUse(
			UInteraction enclosingInteraction, UInteraction refersToInteraction) {
		// Passes no covered ClassifierRoles, so the new InteractionUse starts with none.
		return createInteractionUse(enclosingInteraction, refersToInteraction,
				null);
	}
	
	/**
	 * InteractionUseのモデルを作成します。
	 * 
	 * @param enclosingInteraction
	 *            親のInteraction
	 * @return 作成されたInteractionUse
	 */
	public UInteractionUse createInteractionUse(UInteraction enclosingInteraction) {
		// Passes no referred Interaction; setRefersto(null) only clears, so the InteractionUse
		// starts with no reference.
		return createInteractionUse(enclosingInteraction, null);
	}

	/**
	 * <p>
	 * InteractionUse モデルを作成します。
	 * </p>
	 * 
	 * @param interaction
	 *            含んでいる Interaction
	 * @param refersto
	 *            参照された Interaction
	 * @param covereds
	 *            カバーされている ClassifierRole
	 * 
	 * @return 作成された InteractionUse
	 * 
	 */
	public UInteractionUse createInteractionUse(UInteraction interaction,
			UInteraction refersto, List covereds) {
		// InteractionUseImp を生成し、setElement して、
		// 方向を作る
		UInteractionUse interUse = new UInteractionUseImp();
		// The new element is registered, then passed to setElement. setElement must come before
		// setRefersto and setEnclosingInteraction because setRefersto reads and writes the
		// interactionUse field that setElement fills.
		entityStore.addEntity(interUse);
		// 生成した InteractionUse インスタンスをチェックする SimpleInteractionUse の
		// elementに格納する
		setElement(interUse);

		// interUseとrefertoの関連付け
		setRefersto(refersto);

		// interactionとinteractionFragmentの方向関係を設定する
		setEnclosingInteraction(interaction);

		// interUseと関連付けられているclassifierRolesの情報を設定する
		setNewCovered(covereds);

		// 生成した InteractionUse インスタンスを返す
		return interUse;
	}

	/**
	 * <p>
	 * チェックするモデルを削除する際に呼ばれます。
	 * </p>
	 */
	public void remove() {

		// ActualGate を削除します。
		removeAllGates();
		// RefersTo をリセットします。
		setRefersto(null);

		// Gates and the inverse reference on the referred Interaction are both cleared before the
		// base removal runs.
		super.remove();
	}

	/**
	 * <p>
	 * 付属 Gate を削除します。
	 * </p>
	 */
	public void removeAllGates() {
		// Set before the loop because removeMessage looks up SimpleMessage wrappers through
		// SimpleUmlUtil.
		SimpleUmlUtil.setEntityStore(entityStore);
		// Copied to an array, so the loop does not depend on the gate list while messages are
		// removed.
		Object[] gates = interactionUse.getAllActualGates().toArray();
		for (int i = 0; i < gates.length; i++) {
			removeMessage((UGate) gates[i]);
		}
		// Each model object is marked modified before it is changed; the same rule holds
		// throughout this class.
		EntityStore.markActiveModified(interactionUse);
		interactionUse.removeAllActualGates();
	}

	/**
	 * <p>
	 * ActualGate を追加します。
	 * </p>
	 * 
	 * @param actualgate
	 *            追加する ActualGate
	 */
	public void addActualGate(UGate actualgate) {
		// A null gate is ignored.
		if (actualgate == null) {
			return;
		}
		// actualGatesにActualGateが格納されていなければ格納する
		if (!interactionUse.getAllActualGates().contains(actualgate)) {
			// Each direction is added only if missing, so calling this twice for one gate adds no
			// duplicate.
			EntityStore.markActiveModified(interactionUse);
			interactionUse.addActualGate(actualgate);
		}
		// actualgateが逆方向の関連を持っていないなら設定する
		if (actualgate.getInteractionUse() != interactionUse) {
			EntityStore.markActiveModified(actualgate);
			actualgate.setInteractionUse(interactionUse);
		}
	}

	/**
	 * <p>
	 * Gate に接続された Message を削除します。
	 * </p>
	 * 
	 * @param gate
	 *            Message を持つ Gate
	 */
	private void removeMessage(UGate gate) {
		// A null or empty list is skipped. Only the first sender message and the first receiver
		// message of each gate are removed.
		if (gate.getSenderInvs() != null && gate.getSenderInvs().size() > 0) {
			SimpleMessage simple = (SimpleMessage) SimpleUmlUtil
					.getSimpleUml((UMessage) gate.getSenderInvs().get(0));
			simple.remove();
		}

		if (gate.getReceiverInvs() != null && gate.getReceiverInvs().size() > 0) {
			SimpleMessage simple = (SimpleMessage) SimpleUmlUtil
					.getSimpleUml((UMessage) gate.getReceiverInvs().get(0));
			simple.remove();
		}
	}

	/**
	 * <p>
	 * パラメータを設定します。
	 * <p>
	 * 
	 * @param param
	 *            パラメータ
	 */
	public void setParameters(Map param) {
		// Anything other than a UInteraction clears the reference. For example, the UNSPECIFIED
		// string written by getParameters reads back as no reference.
		Object value = param.get("r27"); // Refersto
		if (value instanceof UInteraction) {
			setRefersto((UInteraction) value);
		} else {
			setRefersto(null);
		}
		// InteractionFragmentのパラメータをセット
		super.setParameters(param);

		// A missing key or a non-String value clears the argument. getParameters leaves this key
		// out when the argument is null, so a round trip keeps the null.
		value = param.get("a27"); // Argument
		if (value instanceof String) {
			interactionUse.setArgument((String) value);
		} else {
			interactionUse.setArgument(null);
		}
	}

	/**
	 * <p>
	 * 参照先を設定します。
	 * </p>
	 * 
	 * @param interaction
	 *            参照先
	 */
	public void setRefersto(UInteraction interaction) {
		// 元の参照先が存在しているなら逆方向を削除する
		UInteraction old = interactionUse.getRefersTo();
		// The old inverse is removed before the new one is added. Passing the current reference
		// removes it and then adds it back, so the net result is unchanged.
		if (old != null) {
			EntityStore.markActiveModified(old);
			old.removeRefersToInv(interactionUse);
		}
		// 参照先を変更する
		EntityStore.markActiveModified(interactionUse);
		interactionUse.setRefersTo(interaction);
		// 新しい参照先があるなら逆方向の関連を作成する
		if (interaction != null) {
			EntityStore.markActiveModified(interaction);
			interaction.addRefersToInv(interactionUse);
		}
	}

	/**
	 * <p>
	 * パラメータを返します。
	 * </p>
	 * 
	 * @return パラメータ
	 */
	public Map getParameters() {
		Map param = super.getParameters();

		// 参照先
		UInteraction colla = interactionUse.getRefersTo();
		// With no reference, the UNSPECIFIED placeholder is stored instead of null.
		if (colla != null) {
			param.put("r27", colla);
		} else {
			param.put("r27", UNSPECIFIED);
		}

		// 引数
		String arg = interactionUse.getArgument();
		// The key is omitted when there is no argument.
		if (arg != null) {
			param.put("a27", arg);
		}

		return param;
	}

	/**
	 * 引数を設定します。
	 * <p>
	 * 
	 * @param argument
	 *            引数
	 */
	public void setArgument(String argument) {
		EntityStore.markActiveModified(interactionUse);
		interactionUse.setArgument(argument);
	}

	/**
	 * 引数を返します。
	 * 
	 * @return 引数
	 */
	public String getArgument() {
		return interactionUse.getArgument();
	}

	/**
	 * refersTo is checked first, then the actual gates, then the shared fragment rules.
	 */
	public void validate() {
		// referstoに関するチェックを先に行う
		validateRefersTo();
		// actualGatesに関するチェックを行う
		validateActualGates();

		super.validate();
	}

	public void validateCovereds() {

		// coveredsを取得する
		List covereds = interactionFragment.getCovereds();
		// A null or empty list reports a size error, and the base covered check still runs
		// afterward.
		if (covereds == null || covereds.isEmpty())
			sizeErrorMsg(covereds,
					"InteractionUse must cover at least one ClassifierRole");
		super.validateCovereds();
	}

	/**
	 * <p>
	 * Refersに関して検証します。
	 * </p>
	 */
	private void validateRefersTo() {
		// referstoが存在するかチェックする
		UInteraction referstoInteraction = interactionUse.getRefersTo();
		// A missing reference is allowed and reports nothing.
		if (referstoInteraction != null) {
			// EntityStore にあるかどうか
			if (!(entityStore.containsEntity(referstoInteraction)))
				entityStoreErrorMsg(referstoInteraction, "interaction");
			// 逆方向が存在するかどうか
			List referstoInvs = referstoInteraction.getRefersToInv();
			// A null inverse list is reported as a null error, not as an inverse error.
			if (referstoInvs == null)
				nullErrorMsg(referstoInteraction, "referstoInv");
			else // 逆方向の方に自分が含まれているかどうか
			if (!referstoInvs.contains(interactionUse))
				inverseErrorMsg(referstoInteraction, "interaction");
		}
	}

	/**
	 * <p>
	 * ActualGates に関して検証します。
	 * </p>
	 */
	private void validateActualGates() {
		// 含まれている actualGate に関して検証します。

		List actualGates = interactionUse.getAllActualGates();
		for (Iterator it = actualGates.iterator(); it.hasNext();) {
			UGate ag = (UGate) it.next();
			// EntityStore にあるかどうか
			if (!entityStore.containsEntity(ag))
				entityStoreErrorMsg(ag, "actualGate");
			// Every actual gate must point back to this InteractionUse.
			if (interactionUse != ag.getInteractionUse()) {
				inverseErrorMsg(ag, "actualGate");
			}
		}
	}
}
