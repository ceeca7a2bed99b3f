/*
 * Base presentation for state nodes that adds one flag, allActionVisibility, on top of
 * StateVertexPresentation. The flag defaults to true, is saved to and restored from the property
 * Hashtable, and is forced to true before deserialization so streams lacking it still read as
 * visible. Changing it through the setter marks a change and calls resize, which subclasses such
 * as SimpleStatePresentation override.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

/**
 * ステートチャート図の状態ノードの抽象Presentationです。
 */
public class StatePresentation
    extends StateVertexPresentation
    implements IStatePresentation {

    /**
	 * serialVersionUID
	 */
	public static final long serialVersionUID = 963871240682417937L;

	/** 表示状態です。trueのとき表示します。 */
    public boolean allActionVisibility = true;

    /**
     * 指定のモデルに対して、有効か否かを返します。
     * 
     * 
     * @param me
     *            モデル
     * @return 有効ならtrue、そうでなければfalse
     */
    public boolean isValidModel(UModelElement me) {
        // Accepts only UState elements that also pass the superclass check.
        return me instanceof UState && super.isValidModel(me);
    }

    /**
     * ラベルを取得します。
     * 
     * 
     * @return ラベル
     */
    public String getLabel() {
        return getName();
    }

    /**
     * すべてのアクションの表示状態を取得します。
     * 
     * 
     * @return すべてのアクションの表示状態
     */
    public boolean getAllActionVisibility() {
        return allActionVisibility;
    }

    /**
     * すべてのアクションの表示状態を設定します。
     * 
     * 
     * @param allActionVisibility
     *            すべてのアクションの表示状態
     */
    public void setAllActionVisibility(boolean allActionVisibility) {
        if (this.allActionVisibility != allActionVisibility) {
            setChanged();
            this.allActionVisibility = allActionVisibility;
            // Layout is refreshed only on an actual change; an unchanged value does nothing.
            resize();
        }
    }

    /**
     * 状態のプロパティをHashtableに格納します。
     * 
     * 
     * @param props
     *            Hashtable
     */
    public void storeState(Hashtable props) {
        // Stored as a Boolean under "allActionVisibility", which restoreState casts back.
        props.put("allActionVisibility", Boolean.valueOf(allActionVisibility));
        super.storeState(props);
    }

    /**
     * 状態のプロパティをHashtableから復元します。
     * 
     * 
     * @param props
     *            ハッシュテーブル
     */
    public void restoreState(Hashtable props) {
        setChanged();
        Boolean bb = null;

        bb = (Boolean) props.get("allActionVisibility");
        // A missing entry keeps the current value; unlike the setter, no resize follows.
        if (bb != null) {
            allActionVisibility = bb.booleanValue();
        }

        super.restoreState(props);
    }

    /**
     * ストリームの復元。<br>
     * 「すべてのアクションの表示状態」がストリームに含まれない場合でも
     * デフォルト値がtrueになるよう、読み込み前にtrueを設定します。
     * 
     * 
     * @param s
     *            ObjectInputStream
     * @throws java.io.IOException
     *             IO例外
     * @throws java.lang.ClassNotFoundException
     *             クラス未検出例外
     */
    private void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException {

        // Field initializers do not run when a Serializable object is deserialized, so without
        // this assignment a stream lacking the field would leave it false; defaultReadObject
        // overwrites it when the field is present.
        this.allActionVisibility = true;

        s.defaultReadObject();
    }
}
