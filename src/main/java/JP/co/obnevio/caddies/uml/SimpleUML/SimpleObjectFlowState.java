/*
 * Wraps a UObjectFlowState whose type is treated as a UClassifierInState. The displayed name lives
 * on that type, and the type's in-states record the state the flowing object is in. Creation
 * registers a new UObjectFlowStateImp and binds it, optionally inside a composite state, and names
 * are written to both the flow state and its type. The parameter map exposes the type name and the
 * first in-state name, and setParameters writes them back by creating, renaming or removing that
 * first in-state. Removal takes down the type and parameters through their wrappers before the
 * superclass removes the flow state, while validReferenceModel and removeElementFromEntityStore
 * keep the type's entity store registration in step.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import java.util.List;
import java.util.Map;

import unnamed.EntityStore;

/**
 * オブジェクトフロー状態のmergeを行うクラス.
 * 
 */
public class SimpleObjectFlowState extends SimpleSimpleState {

	/** 委譲する先のUObjectFlowState. */
	private UObjectFlowState uObjectFlowState;

	/**
	 * 生成.
	 * 
	 */
	public SimpleObjectFlowState() {
		super();
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            SimpleObjectFlowStateを含むrootモデルのEntityStore
	 */
	public SimpleObjectFlowState(EntityStore entityStore) {
		super(entityStore);
	}

	/**
	 * 生成.
	 * 
	 * @param entityStore
	 *            SimpleObjectFlowStateを含むrootモデルのEntityStore
	 * @param uObjectFlowState
	 *            委譲する先のUObjectFlowState
	 */
	public SimpleObjectFlowState(EntityStore entityStore,
			UObjectFlowState uObjectFlowState) {
		super(entityStore);

		setElement(uObjectFlowState);
	}

	/**
	 * UObjectFlowStateを設定する.
	 * 
	 * @param element
	 *            UObjectFlowState
	 */
	@Override
	public void setElement(UElement element) {
		// Only a UObjectFlowState is kept. Null and other element types leave the delegate
		// unchanged but still reach super.setElement.
		if (element instanceof UObjectFlowState) {
			this.uObjectFlowState = (UObjectFlowState) element;
		}
		super.setElement(element);
	}
	
	/**
	 * 名前を取得する.
	 * 
	 * @return 名前
	 */
	public String getName() {
		// The name is read from the type, cast to UClassifierInState, not from the flow state
		// itself, so this method requires a type to be set.
		UClassifierInState cis = (UClassifierInState)this.uObjectFlowState.getType();
		return cis.getNameString();
	}

	/**
	 * 名前を設定する.
	 * 
	 * @param str 名前
	 */
	public void setName(String str) {
		EntityStore.markActiveModified(this.uObjectFlowState);
		// The flow state's own name is set first, then copied to the type when one exists, so both
		// report the same text.
		this.uObjectFlowState.setNameString(str);
		UClassifierInState cis = (UClassifierInState)this.uObjectFlowState.getType();
			if (cis != null) {
				EntityStore.markActiveModified(cis);
			cis.setNameString(str);
			}
	}

	/**
	 * オブジェクトフロー状態を生成する.
	 * 
	 * @return 生成したオブジェクトフロー状態
	 */
	public UObjectFlowState createObjectFlowState() {

		// オブジェクトフロー状態の生成作業
		UObjectFlowState uObjectFlowState = new UObjectFlowStateImp();
		entityStore.addEntity(uObjectFlowState);
		// No container or namespace is set, so the caller places the new flow state.
		setElement(uObjectFlowState);

		return uObjectFlowState;
	}

	/**
	 * 指定した複合状態にオブジェクトフロー状態を生成する.
	 * 
	 * @param uCompositeState
	 *            オブジェクトフロー状態が含まれる複合状態
	 * @return 生成したオブジェクトフロー状態
	 */
	public UObjectFlowState createObjectFlowState(UCompositeState uCompositeState) {

		// オブジェクトフロー状態の生成作業
		UObjectFlowState uObjectFlowState = new UObjectFlowStateImp();
		entityStore.addEntity(uObjectFlowState);
		setElement(uObjectFlowState);
		// setContainer runs even for a null composite state. Only a non-null one also receives the
		// flow state as a subvertex through its own wrapper.
		setContainer(uCompositeState);

		if (uCompositeState != null) {
			// 複合状態に所属させる
			SimpleCompositeState simpleCompositeState = new SimpleCompositeState(
					entityStore, uCompositeState);
			simpleCompositeState.addSubvertex(uObjectFlowState);
		}

		return uObjectFlowState;
	}

	/**
	 * 名前を指定してオブジェクトフロー状態を生成する.
	 * 
	 * @param mName
	 *            オブジェクトフロー状態の名前
	 * @return 生成したオブジェクトフロー状態
	 */
	public UObjectFlowState createObjectFlowState(String mName) {

		// オブジェクトフロー状態の生成作業
		UObjectFlowState uObjectFlowState = createObjectFlowState();
		// Right after creation there is no type yet, so only the flow state's own name is set.
		setName(mName);

		return uObjectFlowState;
	}

	/**
	 * オブジェクトフロー状態のタイプを設定する.
	 * 
	 * @param uClassifier
	 *            クラス化子
	 */
	public void setType(UClassifier uClassifier) {

		EntityStore.markActiveModified(this.uObjectFlowState);

		// 現在の関連先のタイプ逆関連を削除する
		if (this.uObjectFlowState.getType() != null) {
			// The old type drops this flow state from its inverse list before the new type is set,
			// so the flow state appears only in the current type's inverse list.
			EntityStore.markActiveModified(this.uObjectFlowState.getType());
			this.uObjectFlowState.getType().removeTypeInv(
					this.uObjectFlowState);
		}

		// 委譲するオブジェクトフロー状態からタイプを設定
		this.uObjectFlowState.setType(uClassifier);

		// The new classifier gains the inverse link, which validateType later checks for.
		EntityStore.markActiveModified(uClassifier);
		uClassifier.addTypeInv(this.uObjectFlowState);

	}

	/**
	 * パラメータを追加する.
	 * 
	 * @param uParameter
	 *            パラメータ
	 */
	public void addParameter(UParameter uParameter) {

		EntityStore.markActiveModified(this.uObjectFlowState);

		// パラメータを追加
		this.uObjectFlowState.addParameter(uParameter);
	}

	/**
	 * パラメータを削除する.
	 * 
	 * @param uParameter
	 *            パラメータ
	 */
	public void removeParameter(UParameter uParameter) {

		EntityStore.markActiveModified(this.uObjectFlowState);

		// パラメータを削除
		this.uObjectFlowState.removeParameter(uParameter);
	}

	/**
	 * このオブジェクトを削除する.
	 * 
	 */
	@Override
	public void remove() {

		// remove側モデルからEntityStore等を取得
		SimpleUmlUtil.setEntityStore(this.entityStore);

		EntityStore.markActiveModified(this.uObjectFlowState);

		// 削除前の委譲先を保持する
		UObjectFlowState uObjectFlowState = this.uObjectFlowState;

		// タイプを削除
		UClassifier uClassifier = this.uObjectFlowState.getType();
		if (uClassifier != null) {
			// The type is removed through its own wrapper first. A type without a wrapper is left
			// in place, but the reference is still cleared below.
			SimpleUml simpleClassiferInState = SimpleUmlUtil
					.getSimpleUml(uClassifier);
			if (simpleClassiferInState != null) {
				simpleClassiferInState.remove();
			}
			// Rebinds to the flow state saved above before clearing its type, so setType(null)
			// reaches that flow state.
			setElement(uObjectFlowState);
			this.uObjectFlowState.setType(null);
		}

		// パラメータを削除
		Object[] object = this.uObjectFlowState.getParameters().toArray();
		// Parameters are removed from an array copy, each through its registered wrapper. Any
		// parameter without a wrapper stays.
		for (int i = 0; i < object.length; i++) {
			UParameter uParameter = (UParameter) object[i];
			SimpleUml simpleParam = SimpleUmlUtil
					.getSimpleUml(uParameter);
			if (simpleParam != null) {
				simpleParam.remove();
			}
		}

		// 委譲するオブジェクトフロー状態の削除
		setElement(uObjectFlowState);
		// The flow state was rebound just before this, so the superclass removes the one saved at
		// the start.
		super.remove();
	}

	/**
	 * このステートの属性をまとめてMapに配置.
	 * 
	 * @return パラメータのString属性のMap
	 */
	@Override
	public Map getParameters() {

		Map parameters = super.getParameters();

		if (uObjectFlowState != null) {
			UClassifierInState cis = (UClassifierInState)uObjectFlowState.getType();
			
			// A missing type maps to an empty type name rather than leaving the key out.
			if (cis == null) {
				parameters.put("t9", "");
			} else {
				
				parameters.put("t9", (cis).getNameString());
			}

			// Only the first in-state is exposed. With no type or no in-states the value is empty.
			// In-states S1 and S2 give S1.
			List inStates = cis == null ? null : cis.getInStates();
			if(inStates == null || inStates.isEmpty()){
				parameters.put("i15", "");
			} else {
				parameters.put("i15", ((UState) inStates.get(0)).getNameString());
			}
			
		}

		return parameters;
	}

	/**
	 * このステートの属性を、パラメータのMapで設定.
	 * 
	 * @param parameters
	 *            パラメータのString属性のMap
	 */
	@Override
	public void setParameters(Map parameters) {

		String typeName = (String) parameters.get("t9");
		String inStateName = (String) parameters.get("i15");

		// The type name is applied before the in-state, and both setters treat null as no change.
		this.setTypeParam(typeName);
		this.setInStateParam(inStateName);
		super.setParameters(parameters);
	}


	/**
	 * タイプの属性をセットする.
	 * 
	 * @param typeName
	 *            名前
	 *  
	 */
	private void setTypeParam(String typeName) {
			if (typeName != null) {
				// Goes through setName, so the name is written to both the flow state and its
				// type.
				this.setName(typeName);
			}
	}
	
	/**
	 * インステートの更新
	 * @param inStateName インステートの名前
	 */
	private void setInStateParam(String inStateName) {
		// Null leaves the in-states untouched.
		if(inStateName!=null){
			
			// An empty name removes only the first in-state. Without a type, nothing is removed.
			if(inStateName.equals("")){
				UClassifierInState cis = (UClassifierInState)uObjectFlowState.getType();
				if (cis != null && cis.getInStates().size() > 0) {
					UState state= (UState)cis.getInStates().get(0);
					SimpleClassifierInState scis = new SimpleClassifierInState(entityStore, cis);
					scis.removeInState(state);
				}
				
			} else {
				
				// This branch requires a type. If the type has no in-state yet, a new state named
				// inStateName is created and added; otherwise the first in-state is renamed. With
				// in-states S1 and name S2, S1 becomes S2.
				UClassifierInState cis = (UClassifierInState)uObjectFlowState.getType();
				if(cis.getInStates().isEmpty()){
					SimpleState ss = new SimpleState(entityStore);
					UState state = ss.createState(inStateName);
					SimpleClassifierInState scis = new SimpleClassifierInState(entityStore, cis);
					scis.addInState(state);
				} else {
					UState us = (UState)cis.getInStates().get(0);
					SimpleState ss = new SimpleState(entityStore,us);
					ss.setName(inStateName);
				}
			}

		}

	}

	/**
	 * 参照モデルを有効にする.
	 * 
	 */
	public void validReferenceModel() {

		super.validReferenceModel();

		// タイプを有効化
		UClassifierInState cis = (UClassifierInState)this.uObjectFlowState.getType();
		if (cis != null) {
		// The type's inverse list is reset to hold only this flow state. The type is then
		// registered and its own references are revalidated.
		cis.removeAllTypeInv();
		cis.addTypeInv(this.uObjectFlowState);
		entityStore.addEntity(cis);
		SimpleClassifierInState scis = new SimpleClassifierInState(entityStore,cis);
		scis.validReferenceModel();
		}

		// パラメータをEntityStoreに登録
		List params = this.uObjectFlowState.getParameters();
		// Each parameter is registered in entityStore, and none are removed here.
		for (int i = 0; i < params.size(); i++) {
			UParameter uparm = (UParameter) params.get(i);
			entityStore.addEntity(uparm);
		}
	}

	/**
	 * EntityStoreからモデル要素を削除する.
	 * 
	 */
	public void removeElementFromEntityStore() {

		// タイプをEntityStoreから削除
		UClassifierInState cis = (UClassifierInState)this.uObjectFlowState.getType();
		// The type leaves entityStore through its own wrapper before the superclass removes the
		// rest.
		if (cis != null) {
			SimpleClassifierInState simpleClassiferInState = new SimpleClassifierInState(
					entityStore, cis);
			simpleClassiferInState.removeElementFromEntityStore();
		}
		super.removeElementFromEntityStore();
	}

	/**
	 * インスタンスの不整合チェックを行う.
	 * 
	 */
	public void validate() {
		// The checks run in this order: type, inverse, parameters, then the inherited ones.
		validateType();

		validateTypeInv();

		validateParameters();

		super.validate();
	}

	/**
	 * タイプの整合チェック.
	 * 
	 */
	private void validateType() {
		// タイプが存在しているか
		if (this.uObjectFlowState.getType() != null) {
			// ObjectFlowStateに対応するClassifierの有無
			if (!this.entityStore.containsEntity(this.uObjectFlowState
					.getType())) {
				// A type not registered in entityStore is reported as a store error.
				entityStoreErrorMsg(this.uObjectFlowState.getType(), "type");
			}
			// 関連の整合性
			if (!this.uObjectFlowState.getType().getTypeInv().contains(
					this.uObjectFlowState)) {
				// The type's inverse list must contain this flow state, which matches what setType
				// adds.
				inverseErrorMsg(this.uObjectFlowState.getType(), "type");
			}
		}
	}

	/**
	 * タイプ逆関連の整合チェック.
	 * 
	 */
	private void validateTypeInv() {
	}

	/**
	 * パラメータの整合チェック.
	 * 
	 */
	private void validateParameters() {
	}

}
