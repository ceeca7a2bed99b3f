/*
 * Rebuilds the horizontal stacking of nested activation bars in sequence diagrams. doCorrect
 * visits every activation. collectActivations walks back from it through the source of each first
 * incoming call and groups the activations it meets by classifier role. alignByRole then passes
 * the list for the starting activation's role to layoutActivations, which repositions those bars
 * and relinks their left and right neighbours. That list runs from the starting activation outward
 * to its outermost caller on the same role.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessageEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CorrectNestedActivationCommand extends CorrectModelCommand{

	public void doCorrect() throws IllegalModelTypeException{
		SimpleUmlUtil.setEntityStore(project.doc);
		for(Object next : project.doc.getAllElements()){
			if(next instanceof IActivationPresentation){
				// A fresh map per activation, so roles gathered for one chain never leak into the
				// next.
				Map map = new HashMap();
				collectActivations(map,(IActivationPresentation)next);
				alignByRole(map,(IActivationPresentation)next);
			}
		}
	}

	/**
	 * The walk stops when no role is found, at a bar with no incoming message, or at a return
	 * message. It also stops at an asynchronous call, unless that call is a self call and only the
	 * current role is in the map. For example, an async self call met first lets the walk
	 * continue, but once another role has been collected it ends the walk.
	 */
	private void collectActivations(Map map,IActivationPresentation pre){
		UClassifierRole role = findRole(pre);
		if(role == null){return;}
		List list = (List)map.get(role);
		if(list == null){
			list = new ArrayList();
		}
		list.add(pre);
		map.put(role,list);
		
		if(pre.getAllIncomeMessages().isEmpty()){return;}
		IMessagePresentation msg = (IMessagePresentation)pre.getAllIncomeMessages().get(0);
		if(msg.isReturnMsgPresentation()){return;}
		if (null != msg.getMessage()
				&& null != msg.getMessage().getAction()
				&& msg.getMessage().getAction().isAsynchronous()
				&& (!msg.isSelfMsgPresentation() || hasOtherRole(map, role))) {
			return;
		}
		IActivationPresentation srcPre = (IActivationPresentation)msg.getSourcePresentation();
		collectActivations(map,srcPre);
	}

	//マップに指定ロール以外のロールが含まれるかを調べる。
	private boolean hasOtherRole(Map map, UClassifierRole role){
		for (Object key : map.keySet()) {
			if (key != role) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Prefers the receiver of the first incoming message and falls back to the sender of the first
	 * outgoing one; returns null when neither end is a classifier role.
	 */
	private  UClassifierRole findRole(IActivationPresentation pre){
		if(!pre.getAllIncomeMessages().isEmpty()){
			IMessagePresentation msg = (IMessagePresentation)pre.getAllIncomeMessages().get(0);
			UMessageEnd end = msg.getMessage().getReceiver();
			if(end instanceof UClassifierRole){
				return (UClassifierRole)end;
			}
		}
		if(!pre.getAllOutMessages().isEmpty()){
			IMessagePresentation msg = (IMessagePresentation)pre.getAllOutMessages().get(0);
			UMessageEnd end = msg.getMessage().getSender();
			if(end instanceof UClassifierRole){
				return (UClassifierRole)end;
			}
		}
		return null;
	}
	
	
	private void alignByRole(Map map,IActivationPresentation pre){
		UClassifierRole role = findRole(pre);
		// This also covers a null role, because collectActivations never stores one as a key.
		if(!map.containsKey(role)){return;}
		List list = (List)map.get(role);
		layoutActivations(
				(IClassifierRolePresentation)role.getPresentations().get(0),
				list);
	}
	
	/**
	 * Iterates from the outermost caller inward: with a role centre at x 100, the bars land at x
	 * 95, 105 and 115. Each bar's old left links are cut on both sides before it is chained as the
	 * right neighbour of the previous bar.
	 */
	private void layoutActivations(IClassifierRolePresentation crPre,List list){
		int xOffset = 5;
		IActivationPresentation older = null;
		double basisX = crPre.getCenterX() - xOffset;
		for(int i = list.size() - 1;i >= 0;i --){
			IActivationPresentation pre = (IActivationPresentation)list.get(i);
			//座標を書き換え。
			Pnt2d pnt = pre.getLocation();
			pnt.x = basisX;
			pre.setLocation(pnt);
			
			basisX += 10.0;
			
			//繋がりを書き換え。
			Object[] leftArray = pre.getAllLeftActivation().toArray();
			for(int j = 0;j < leftArray.length;j ++){
				((IActivationPresentation)leftArray[j]).removeRightActivation(pre);
			}
			pre.removeAllLeftActivations();
			if(older != null){
				// The check keeps the right list free of duplicates when the link already existed.
				if(!older.getAllRightActivations().contains(pre)){
					older.addRightActivation(pre);
				}
				pre.addLeftActivation(older);
				older = pre;
			}else{
				older = pre;
			}
		}
	}
	
}
