package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import unnamed.EntityStore;

/**
 * ClassのController
 */
public class SimpleClass extends SimpleClassifier {

    /**
     * コンストラクタ
     */
    public SimpleClass() {
        super();
    }

    /**
     * コンストラクタ
     * @param entityStore エンティティストア
     */
    public SimpleClass(EntityStore entityStore) {
        super(entityStore);
    }

    /**
     * コンストラクタ
     * @param entityStore エンティティストア
     * @param uClass UClass
     */
    public SimpleClass(EntityStore entityStore, UClassifier uClass){
        super(entityStore, uClass);
    }

    /**
     * クラスを生成します．
     * @param namespace クラスを保存するパッケージ
     * @return UClassifier 生成したクラス
     */
    public UClassifier createClass(UNamespace namespace){
        // createClassifier is expected to set uClass, which both overloads return.
        createClassifier(namespace);
        return uClass;
    }

    /**
     * クラスを生成します．
     * @param namespace クラスを保存するパッケージ
     * @param name クラスの名前
     * @return UClassifier 生成したクラス
     */
    public UClassifier createClass(UNamespace namespace, String name){
        createClass(namespace);
        // The name is applied after the class exists and is bound to this controller.
        setName(name);

        return uClass;
    }

    /**
     * validationを行います。
     */
    public void validate(){
        // Adds no checks of its own and only delegates.
        super.validate();
    }
}
