/*
 * Presentation for a dependency line; the supplier is stored at the source end and the client at
 * the target end of the binary relation. On each observer update it refreshes through the parent,
 * hides itself when SimpleDependency reports the dependency as hidden, and notifies its own
 * observers. removeInterfaceWithoutRelation deletes an interface classifier at the supplier end
 * once only one distinct partner is left around it.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.StereotypeUtils;

/**
 * 依存Presentation
 */
public class DependencyPresentation
	extends BinaryRelationPresentation
	implements IDependencyPresentation {

	 /**
	 * serialVersionUID
	 */
	public static final long serialVersionUID = -4855614669122982292L;

	/**
	 * The argument becomes the source end, so getSupplierPresentation reads it back through
	 * getSourcePresentation.
	 */
	public void setSupplierPresentation(IUPresentation client){
		setSourcePresentation(client);
	}

	public IUPresentation getSupplierPresentation(){
		return getSourcePresentation();
	}

	public void setClientPresentation(IUPresentation client){
		setTargetPresentation(client);
	}

	public IUPresentation getClientPresentation(){
		return getTargetPresentation();
	}

	public boolean isValidModel(UModelElement model) {
		if (model instanceof UDependency) {
			if (super.isValidModel(model)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * アップデート
	 * @param o 入力
	 * @param arg 引数
	 */
	public void update(Observable o, Object arg) {
		// An invalid presentation ignores the update entirely. The parent receives null rather
		// than arg.
		if(isValid()){
			super.update(o, null);

			// This runs after the parent refresh. It can only switch visibility off, never back
			// on.
			updateHide();

			notifyObservers(null);
		}
	}

	/**
	 * @param map 入力map
	 */
	@SuppressWarnings("unchecked")
	public void storeState(Hashtable map) {
		super.storeState(map);
	}

	/**
	 * @param map 入力map
	 */
	@SuppressWarnings("unchecked")
	public void restoreState(Hashtable map) {
		// The change is marked before restoring, so a later notifyObservers reports the restored
		// state.
		setChanged();
		super.restoreState(map);
	}

	/**
	 * copy
	 * @return copy object
	 */
	public Object clone(){
		return (IDependencyPresentation)super.clone();
	}

	/**
	 * @return 文字列
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[Dependency,");
		buf.append(super.toString());
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Hideの依存の場合、非表示にする。
	 */
	private void updateHide() {
		// The cast assumes the model is a UDependency, as isValidModel requires.
		if( SimpleDependency.isHideDependency ( (UDependency)getModel() ) ) {
			setVisibility(false);
		}
	}

	/**
	 * インターフェースの関係先が1つのみの場合、
	 * インターフェースを削除する。
	 */
	public void removeInterfaceWithoutRelation() {
		List<IUPresentation> clientList = new ArrayList<IUPresentation>();
		IUPresentation supplier = getSupplierPresentation();
		if(supplier!=null
				&& StereotypeUtils.isInterfaceClassifier(supplier.getModel())){
			// The relations attached to the supplier are walked, and for each binary relation its
			// server ends are collected into clients.
			List servers = supplier.getClients();
			List clients = new ArrayList();
			for(int i = 0; i < servers.size(); i++){
				Object server = servers.get(i);
				if(server instanceof IBinaryRelationPresentation){
					IBinaryRelationPresentation branPre = (IBinaryRelationPresentation) server;
					List targets = branPre.getServers();
					for(Object targetObj : targets){
						if(targetObj instanceof IClassifierPresentation){
							IClassifierPresentation target = (IClassifierPresentation) targetObj;
							// Non-interface classifiers other than the supplier are counted once
							// each. Any end that is not a classifier presentation is added without
							// a duplicate check.
							if(!StereotypeUtils.isInterfaceClassifier(target.getModel())
									&& target != supplier) {
								if (!clients.contains(target)) {
									clients.add(target);
								}
							}
						}else{
							clients.add(targetObj);
						}
					}
				}
			}
			// Exactly one distinct partner triggers removal. For example, two relations whose
			// server ends are both class C give clients [C], size 1, so the supplier is separated
			// from its partner and removed alone.
			if(clients.size()==1){
				((IClassifierPresentation)supplier).separateFromPartner();
				((IClassifierPresentation)supplier).removeSelfOnly();
			}
		}
	}
}
