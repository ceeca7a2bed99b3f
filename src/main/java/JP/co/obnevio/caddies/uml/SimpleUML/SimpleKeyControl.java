/*
 * Creates, removes and checks key-control records that hang off a risk. Creation registers a new
 * record in the store, links it to its risk in both directions, then makes it the checked element.
 * Removal drops the risk's back link before the shared removal runs. Validation requires a risk
 * that is in the store and lists the record. A static helper gathers the key controls of every
 * risk found on the simple states directly under an activity graph's top state.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;

import com.fenralia.judebiz.model.KeyControl;
import com.fenralia.judebiz.model.KeyControlImp;
import com.fenralia.judebiz.model.Risk;

import java.util.ArrayList;
import java.util.List;

import unnamed.EntityStore;

/**
 * <p>
 * KeyControl をチェックするモデルを表すクラスです。
 * 
 */
public class SimpleKeyControl extends SimpleCommonDataObject {

	/**
	 * KeyControlがNULLで初期化されます。
	 */
	public SimpleKeyControl() {
		super();
	}

	/**
	 * <p>
	 * KeyControl をチェックする SimpleKeyControl を作成します。
	 * </p>
	 * 
	 * @param entityStore
	 *            参照する EntityStore
	 */
	public SimpleKeyControl(EntityStore entityStore) {
		super(entityStore);
	}

	public SimpleKeyControl(EntityStore entityStore, KeyControl element) {
		super(entityStore);
		setElement(element);
	}

	/**
	 * 重要統制事項モデルを作成します。
	 * 
	 * @param risk
	 *            オーナーのリスク
	 * @return 作成したモデル
	 */
	public KeyControl createKeyControl(Risk risk) {
		// The record enters the store before it is linked, and setElement comes last so the
		// returned instance is also the checked element.
		KeyControl impl = new KeyControlImp();
		entityStore.addEntity(impl);

		// The forward link is set on the record and the backward link is added on the risk, which
		// is marked modified because its list changes.
		impl.setRisk(risk);
		EntityStore.markActiveModified(risk);
		risk.addKeyControl(impl);
		
		setElement(impl);
		return impl;
	}

	/**
	 * 権限違反の重要統制事項モデルを初期化します。
	 * 
	 * @param impl
	 *            初期化するモデル
	 */
	public void initExclusiveRoleViolationKeyControl(KeyControl impl) {
		// 統制目的
		impl.setString("control_purpose", "");
		// 内容
		impl.setString("control_contents", "");
		// The remarks text, like the two fields above it, starts as an empty string, while every
		// flag below starts as false.
		impl.setString("control_remarks", "");
		// 重要統制項目の種類（予防）
		impl.setBoolean("control_type.prevention", false);
		// 重要統制項目の種類（発見）
		impl.setBoolean("control_type.heuristic", false);
		// 重要統制項目の種類（手作業）
		impl.setBoolean("control_type.humanity", false);
		// 重要統制項目の種類（自動）
		impl.setBoolean("control_type.systematic", false);
		// 主要な統制ポイント（集計漏れ防止）
		impl.setBoolean("control_point.summing_up_leakage_prevention", false);
		// 主要な統制ポイント（期間ズレ防止）
		impl.setBoolean("control_point.period_gap_prevention", false);
		// 主要な統制ポイント（二重入力防止）
		impl.setBoolean("control_point.double_input_prevention", false);
		// 主要な統制ポイント（データの正確性）
		impl.setBoolean("control_point.accuracy_of_data", false);
		// 主要な統制ポイント（承認の有無）
		impl.setBoolean("control_point.approval_presence", false);
		// 主要な統制ポイント（証拠を基に入力）
		impl.setBoolean("control_point.input_based_on_evidence", false);
		// 主要な統制ポイント（データのアクセス制限）
		impl.setBoolean("control_point.access_limitation_to_data", false);
		// 主要な統制ポイント（実モノのアクセス制限）
		impl.setBoolean("control_point.access_limitation_to_actual_thing", false);
		// 情報システムの利用状況
		impl.setBoolean("it_use", false);
	}

	/**
	 * <p>
	 * チェックするモデルを削除する際に呼ばれます。
	 * </p>
	 */
	public void remove() {
		KeyControl keyControl = (KeyControl) element;
		// A null risk is skipped, so a record with no owner is still removed by super.remove.
		Risk risk = keyControl.getRisk();
		if (risk != null) {
			EntityStore.markActiveModified(risk);
			risk.removeKeyControl(keyControl);
		}
		super.remove();
	}

	public void notifyObserverModels() {
		super.notifyObserverModels();
		KeyControl keyControl = (KeyControl) element;
		Risk risk = keyControl.getRisk();
		// After the superclass notifications, the owning risk is notified as well.
		notify(risk);
	}

	/**
	 * ActivityGraph配下のSimpleStateが持つ全リスクの重要統制事項のリストを返します。
	 */
	public static List getControlsFromActivityGraph(UActivityGraph activityGraph) {
		List controls = new ArrayList();
		// Treats the top state as composite and scans only its direct subvertexes, skipping any
		// that are not simple states. Example: two simple states, each with one risk holding two
		// controls, give four entries. addAll keeps repeats if the same risk is returned for two
		// states.
		List vertexes = ((UCompositeState) activityGraph.getTop()).getSubvertexes();
		for (Object obj : vertexes) {
			if (!(obj instanceof USimpleState))
				continue;
			USimpleState simpleState = (USimpleState) obj;
			List risks = SimpleRisk.getRisksFromSimpleState(simpleState);
			for (Object riskObject : risks) {
				Risk risk = (Risk) riskObject;
				controls.addAll(risk.getKeyControl());
			}
		}
		return controls;
	}

	public void validate() {
		super.validate();
		KeyControl keyControl = (KeyControl) element;
		Risk risk = keyControl.getRisk();
		// A null risk gives a null error. Otherwise the risk must be in the store and its
		// key-control list must contain this record, else an inverse error is reported.
		if (risk == null) {
			nullErrorMsg(keyControl, "risk");
		} else {
			if (!entityStore.containsEntity(risk))
				entityStoreErrorMsg(risk, "risk");
			List controls = risk.getKeyControl();
			if (!controls.contains(keyControl))
				inverseErrorMsg(risk, "risk"); // 逆方向がない
		}
	}
}
