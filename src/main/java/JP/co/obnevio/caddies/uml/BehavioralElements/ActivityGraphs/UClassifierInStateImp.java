package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;

/**
 * 状態付き分類子の実装です。<BR>
 * 型となる分類子と、その分類子がとる状態の集合を保持します。逆方向の参照は呼び出し側が合わせます。
 */
public class UClassifierInStateImp extends UClassifierImp implements UClassifierInState {

    public static final long serialVersionUID = -3092467115032684516L;

    /**
     * 型となる分類子です。
     */
    public UClassifier type = null;

    /**
     * 状態の集合です。
     */
    public List inStates = new ArrayList(0);

    /**
     * 逆方向の状態の集合です。
     */
    public List inStatesInv = new ArrayList(0);

    public UClassifier getType() {
        return type;
    }

    public void setType(UClassifier c) {
        setChanged();
        type = c;
    }

    public List getInStates() {
        // The live list is returned, so changing it directly skips setChanged.
        return inStates;
    }

    public void addInState(UState state) {
        setChanged();
        inStates.add(state);
    }

    public void removeInState(UState state) {
        setChanged();
        inStates.remove(state);
    }

    public void removeAllInStates() {
        setChanged();
        inStates.clear();
    }

    public List getInStatesInv() {
        return inStatesInv;
    }

    public void addInStateInv(UState state) {
        setChanged();
        inStatesInv.add(state);
    }

    /**
     * 状態をハッシュテーブルへ書き込みます。
     *
     * @param hash 書き込み先
     */
    public void storeState(Hashtable hash) {
        // The superclass writes its keys first; restoreState reads this class's keys first and the
        // superclass's last.
        super.storeState(hash);
        // The type is written only when set; a missing key keeps the current type on restore.
        if (type != null) {
            hash.put("classifierInStateType", type);
        }
        hash.put("classifierInStateInStates", ColorParser.copyList(inStates));
        hash.put("classifierInStateInStatesInv", ColorParser.copyList(inStatesInv));
    }

    /**
     * 状態をハッシュテーブルから読み込みます。
     *
     * @param hash 読み込み元
     */
    public void restoreState(Hashtable hash) {
        // A missing key keeps the current type. Since storeState omits the key while the type is
        // null, restoring such a table leaves whatever type is set now.
        UClassifier type_ = (UClassifier) hash.get("classifierInStateType");
        if (type_ != null) {
            type = type_;
        }
        // A missing list key leaves the current list in place.
        List list_ = (List) hash.get("classifierInStateInStates");
        if (list_ != null) {
            inStates = ColorParser.copyList(list_);
        }
        list_ = (List) hash.get("classifierInStateInStatesInv");
        if (list_ != null) {
            inStatesInv = ColorParser.copyList(list_);
        }
        super.restoreState(hash);
    }

    /**
     * オブジェクトを複製します。複製の状態の集合は空です。
     *
     * @return 複製
     */
    public Object clone() {
        // The state lists are replaced so the copy starts with none of the original's states; the
        // type stays as super.clone left it.
        UClassifierInStateImp cloned = (UClassifierInStateImp) super.clone();
        cloned.inStates = new ArrayList();
        cloned.inStatesInv = new ArrayList();
        return cloned;
    }
}
