/*
 * Label box for a qualifier on an association end. It accepts only association-end models and
 * treats its current size as its default. After deserialization it attaches itself again to its
 * association presentation as its composite parent. State storing, restoring and validation defer
 * to the base label.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;

import unnamed.ModelDocument;

/**
 * 修飾ボックス表現クラス。<br>
 */
public class QualifierBoxPresentation extends LabelPresentation
    implements IQualifierBoxPresentation {


    public static final long serialVersionUID = -1838022182851069782L;
    /**
     * 関連表現体
     */
    public IAssociationPresentation associationPresentation;

    /**
     * デフォルトの高さを取得する。<br>
     * 現在のサイズがデフォルト。
     * @return デフォルトの高さ
     */
    public double getDefaultHeight() {
        // Returning the current height means that sizing the box back to its default keeps its
        // present height; the width method works the same way.
        return getHeight();
    }

    /**
     * デフォルトの幅を取得する。<br>
     * 現在のサイズがデフォルト。
     * @return デフォルトの幅
     */
    public double getDefaultWidth() {
        return getWidth();
    }

    /**
     * モデル要素名表現が利用可能なモデル要素であるかを返す。<br>
     * @param me モデル要素
     * @return モデル要素名表現ならtrue、そうでなければfalse
     */
    public boolean isValidModel(UModelElement me) {
        // The model must be an association end and must also pass the base label's check.
        if ((me instanceof UAssociationEnd) && super.isValidModel(me)) {
            return true;
        }
        return false;
    }

    /**
     * ハッシュテーブルの値をクラスにレストアする。
     * @param tbl Hashtable
     */
    public void restoreState(Hashtable tbl) {
        // The object is marked changed before restoring, so observers treat the restored state as
        // a change at the next notification.
        setChanged();
        super.restoreState(tbl);
    }

    /**
     * クラスの値をハッシュテーブルにストアする。
     * @param state ストア先
     */
    public void storeState(Hashtable state) {
        super.storeState(state);
    }

    /**
     * デシリアライズ後自状態の不変条件が満たされるように内部状態を変更する。<br>
     * @exception IOException
     * @exception ClassNotFoundException
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // After the default fields are read, the composite-parent link is set again from the
        // deserialized association field. A null field leaves the box without a parent.
        stream.defaultReadObject();

        if (associationPresentation != null) {
            setCompositeParent(associationPresentation);
        }
    }

    /**
     * モデル情報を検証する。<br>
     * @param doc ModelDocument
     */
    public void validate(ModelDocument doc) {
        super.validate(doc);
    }

    public boolean isSupportedStyleKey(String key) {
        // No style key is accepted, so no style applies to this box.
        return false;
    }
}
