/*
 * Presents a state-machine or activity transition as a line between two elements. It accepts only
 * UTransition models and reports whether either end is an object flow state. It adds
 * transition-specific style keys on top of those of the binary relation line. Updates and undo
 * restores are handed to the parent, with the update argument dropped.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Font;
import java.util.Hashtable;
import java.util.Observable;

import unnamed.TextMetrics;

/**
 * 遷移線図クラスです。<br>
 * 
 */
public class TransitionPresentation extends BinaryRelationPresentation
        implements
            ITransitionPresentation {
    public static final long serialVersionUID = 282392447573938866L;

    /**
     * モデル要素がUTransitionの派生か否かを返します。<br>
     * 
     * @param modelElement 判定対象のモデル要素
     * @return モデル要素がUTransitionの派生ならtrue
     */
    public boolean isValidModel(UModelElement modelElement) {
        if (modelElement instanceof UTransition && super.isValidModel(modelElement)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * オブジェクトの流れかどうかを判定します。<br>
     * 
     * @return オブジェクトの流れならtrue
     */
    public boolean isObjectFlow() {
        // Casts the model, so it must already be a UTransition; a transition counts as an object
        // flow when its source or its target is a UObjectFlowState.
        UTransition transition = (UTransition)model;
        if (transition.getSource() instanceof UObjectFlowState
                || transition.getTarget() instanceof UObjectFlowState) {
            return true;
        }
        return false;
    }

    /**
     * モデル要素の変更を通知するUpdate<br>
     * <p>
     * 親クラスのupdateメソッドには引数としてnullを渡します。
     * @param o 変更のあったObservableオブジェクト
     * @param arg 引数
     */
    public void update(Observable o, Object arg) {
        if (!isValid()) {
            return;
        }
        // Both the parent and this element's observers receive null, so whatever arg held is not
        // passed on.
        super.update(o, null);
        notifyObservers(null);
    }

    public void storeState(Hashtable ht) {
        super.storeState(ht);
    }

    public void restoreState(Hashtable ht) {
        setChanged();
        super.restoreState(ht);
    }

    public Object clone() {
        return ((ITransitionPresentation)super.clone());
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[Transition,");
        buf.append(super.toString());
        buf.append("]");
        return buf.toString();
    }

    public Font getNameFont() {
        // The name font is the default font, whatever "font" style is set.
        return TextMetrics.getDefaultFont();
    }

    public boolean isSupportedStyleKey(String key) {
        // These four keys are accepted here; every other key is decided by the parent.
        if (key.equals("line.type")
                || key.equals("line.arrow.type")
                || key.equals("line.color")
                || key.equals("font")) {
            return true;
        }
        return super.isSupportedStyleKey(key);
    }
}
