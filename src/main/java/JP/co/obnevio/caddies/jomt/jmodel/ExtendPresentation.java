/*
 * Presents a UML extend relationship between two use cases as a binary relation. The base use case
 * is stored as the source and the extension as the target, and the getters cast those
 * presentations back. The model must be a `UExtend` that also passes the superclass check. Updates
 * and restores notify observers so that the drawing refreshes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Hashtable;
import java.util.Observable;

/**
 * Extendプレゼンテーションクラス
 * 
 */
public class ExtendPresentation extends BinaryRelationPresentation implements
        IExtendPresentation {

    public static final long serialVersionUID = 8536220414495842702L;

    /**
     * 表現モデルの有効性検査
     * 
     * @param o
     *            検査するモデル
     * @return true or false
     */
    public boolean isValidModel(UModelElement o) {
        // Both conditions must hold, so a `UExtend` that the superclass rejects is invalid.
        if (o instanceof UExtend && super.isValidModel(o)) {
            return true;
        }
        return false;
    }

    /**
     * Baseを設定
     * 
     * @param base
     */
    public void setBase(IUseCasePresentation base) {
        // If the source is replaced with something that is not an `IUseCasePresentation`,
        // `getBase` fails on its cast. The same holds for the target and `getExtension`.
        setSourcePresentation(base);
    }

    /**
     * Baseを返却
     * 
     * @return base
     */
    public IUseCasePresentation getBase() {
        return (IUseCasePresentation) getSourcePresentation();
    }

    /**
     * Extensionを設定
     * 
     * @param extension
     */
    public void setExtension(IUseCasePresentation extension) {
        setTargetPresentation(extension);
    }

    /**
     * Extensionを返却
     * 
     * @return extension
     */
    public IUseCasePresentation getExtension() {
        return (IUseCasePresentation) getTargetPresentation();
    }

    /**
     * ステレオタイプを返却
     * 
     * @return ステレオタイプ
     */
    public String getStereotypeString() {
        // The label includes the angle brackets, while `getStereotype` returns the bare name.
        return "<<extend>>";
    }

    public String getStereotype() {
        return "extend";
    }

    /**
     * モデルが変更された場合このメソッドが呼び出されます。 各自この表現の更新に必要な処理をここに記述してください。
     * 
     * @param arg
     *            自身が監視しているオブジェクトから渡された引数
     */
    public void update(Observable o, Object arg) {
        if (isValid()) {
            // The superclass always receives a null argument, and nothing is updated or notified
            // while the presentation is invalid.
            super.update(o, null);
            notifyObservers(null);
        }
    }

    /**
     * Hashtable hash に状態を保存します。
     * 
     * @param hash
     *            状態を保存しておくHashtable
     */
    public void storeState(Hashtable hash) {
        super.storeState(hash);
    }

    /**
     * Hashtable hash から状態を復帰します。
     * 
     * @param hash
     *            状態を保存してあるHashtable
     */
    public void restoreState(Hashtable hash) {
        // The presentation is marked as changed before restoring, so a later `notifyObservers`
        // call actually reaches observers.
        setChanged();
        super.restoreState(hash);
    }

    /**
     * この表現のクローンを作成して返します。
     * 
     * @return Object
     */
    public Object clone() {
        return super.clone();
    }

    /**
     * 関係図種類文字列を返します。
     * 
     * @return String
     */
    public String toString() {
        // The superclass text is wrapped, giving "[Extend," followed by it and a closing "]".
        StringBuffer str = new StringBuffer();
        str.append("[Extend,");
        str.append(super.toString());
        str.append("]");
        return str.toString();
    }
}
