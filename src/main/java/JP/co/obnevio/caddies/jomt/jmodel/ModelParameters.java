/*
 * Carries a model element, an action code and a class type for repository add, modify and delete
 * handling. All three are set in the constructor and read through getters. It extends Hashtable,
 * but no shown code puts entries in it.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import java.util.Hashtable;

/**
 * 
 * モデルの追加・変更・削除の処理に利用されるパラメーター
 * 
 */

public class ModelParameters extends Hashtable {

    /**
     * Values for actionType; ADD_AND_MODIFY shares the value 1 with MODIFY.
     */
    public static final int ADD = 0;
    public static final int MODIFY = 1;
    public static final int DELETE = 2;

    /**
     * 新規追加か、アップデートか、削除かを意味するコンスタント
     */
    public static final int ADD_AND_MODIFY = 1;

    /**
     * リポジトリーにセットされるデータ
     */
    private UElement model;

    // コンストラクタ
    public ModelParameters(UElement model, int actionType, Class classType) {
        this.model = model;
        this.actionType = actionType;
        this.classType = classType;
    }

    /**
     * @return UElement
     */
    public UElement getModel() {
        return model;
    }

    /**
     * リポジトリーの処理の分岐
     */
    private int actionType;

    /**
     * @return int
     */
    public int getActionType() {
        return actionType;
    }

    /**
     * クラスタイプ
     */
    private Class classType;
    
    /**
     * @return Class
     */
    public Class getClassType() {
        return classType;
    }

}
