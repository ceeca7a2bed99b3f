package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

/**
 * ＜<JP>
 * Usage Class.
 * </JP><EN>
 * Usage Class.
 * </EN>
 *
 */
public class UsagePresentation extends DependencyPresentation implements IUsagePresentation {
    
    public static final long serialVersionUID = -1615976998854311146L;
    
    /**
     * ＜<JP>
     * 指定したモデル要素が UUsage であり、かつ
     * このプレゼンテーションオブジェクトに対するサブタイプ指定条件を満たせば、
     * true を返す。
     * </JP>
     *
     * @param	modelElement 適合性をチェックするモデル要素。
     * @return モデル要素がこのプレゼンテーションオブジェクトに適合すれば true。
     */
    public boolean isValidModel(UModelElement modelElement) {
        // The element must be a UUsage and must also pass the dependency checks in super.
        if (modelElement instanceof UUsage && super.isValidModel(modelElement)) {
            return true;
        }
        return false;
    }
    
    /**
     * ＜<JP>
     * モデル要素に対するオブザーバです。
     * </JP><EN>
     * The method of observer about model element.
     * </EN>
     * 
     * @param	o 通知元のモデル。
     * @param	arg 通知されるパラメータ。
     */
    public void update(Observable o, Object arg) {
        // Notifications are ignored while invalid. The model's argument is not passed on: super
        // and observers get null.
        if (isValid()) {
            super.update(o, null);
            notifyObservers(null);
        }
    }
    
    /**
     * ＜<JP>
     * プレゼンテーションオブジェクトの状態を取り込みます。
     * </JP><EN>
     * Input the state of presentation object.
     * </EN>
     * 
     * @param	state	プレゼンテーションオブジェクトの状態を示す Hashtable。
     */
    public void storeState(Hashtable state) {
        super.storeState(state);
    }
    
    /**
     * ＜<JP>
     * 状態を復元します。
     * </JP><EN>
     * Restore the state.
     * </EN>
     * 
     * @param	state	プレゼンテーションオブジェクトの状態を示す Hashtable。
     */
    public void restoreState(Hashtable state) {
        setChanged();
        super.restoreState(state);
    }
    
    /**
     * ＜<JP>
     * プレゼンテーションオブジェクトを複製します。
     * </JP><EN>
     * Duplicate the presentation object.
     * </EN>
     * 
     * @return	複製されたプレゼンテーションオブジェクト。
     */
    public Object clone() {
        return super.clone();
    }
    
    /**
     * @return	ステレオタイプを表示する場合 true
     */
    public boolean isShowStereotype() {
        if (!getStereotypeVisibility()) {
            return false;
        }
        return true;
    }
    
    /**
     * @return	ステレオタイプのリストを返す。先頭の<<use>>、<<realize>>を省く
     */
    public List getStereotypePresentations() {
        List result = new ArrayList();
        for (int i = 0; i < stereotypePresentations.size(); i++) {
            ILabelPresentation pr = (ILabelPresentation) stereotypePresentations.get(i);
            // Only a leading <<realize>> or <<use>> is hidden, so [<<use>>, <<x>>] gives [<<x>>].
            // The same label later in the list is kept.
            if (i == 0
                    && ("<<realize>>".equals(pr.getLabel()) || "<<use>>".equals(pr.getLabel()))) {
                continue;
            }
            result.add(pr);
        }
        return result;
    }
    
    /**
     * @return	先頭の use、realize を飛ばした位置のステレオタイプ
     */
    public UStereotype getStereotypeModel(int pos) {
        int offset = 0;
        // pos skips a leading use or realize stereotype, matching getStereotypePresentations: with
        // [use, x], pos 0 gives x. Names are compared without guillemets. The stereotype at index
        // 0 is dereferenced, so it must exist.
        if ("use".equals(super.getStereotypeModel(0).getNameString())
                || "realize".equals(super.getStereotypeModel(0).getNameString())) {
            offset++;
        }
        return super.getStereotypeModel(pos + offset);
    }
    
}
