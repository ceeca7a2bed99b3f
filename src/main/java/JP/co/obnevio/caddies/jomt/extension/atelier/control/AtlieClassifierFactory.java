package JP.co.obnevio.caddies.jomt.extension.atelier.control;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;

import unnamed.EntityStore;

/**
 * ビジネスフローのクラス(アクティビティクラス・サブプロセスクラス)を生成するメソッドを
 * 提供するクラスです。
 * Each is a class that carries its business-flow tag with the value "true", as AtlieTags reads
 * it.
 */
public class AtlieClassifierFactory {

    /**
     * アクティビティクラスを生成します。
     * @param context 要素のコンテクスト
     * @param namespace クラスを生成するパッケージ
     * @param name クラスの名前
     * @return 生成されたアクティビティクラス
     */
    public static UClassifier createActivity(
        EntityStore context,
        UNamespace namespace,
        String name) {

        return createTaggedClass(context, namespace, name, "jude.atlie.activityClass");
    }

    /**
     * サブプロセスクラスを生成します。
     * @param context 要素のコンテクスト
     * @param namespace クラスを生成するパッケージ
     * @param name クラスの名前
     * @return 生成されたサブプロセスクラス
     */
    public static UClassifier createSubProcessClass(
        EntityStore context,
        UNamespace namespace,
        String name) {

        return createTaggedClass(context, namespace, name, "jude.atlie.sub_process");
    }

    /**
     * Shared by both factories: the tag passed in is the only thing that marks the new class as an
     * activity class or a subprocess class.
     */
    private static UClassifier createTaggedClass(
        EntityStore context,
        UNamespace namespace,
        String name,
        String tag) {

        SimpleClass createdSimpleClass = new SimpleClass(context);
        UClassifier dContainer = createdSimpleClass.createClass(namespace, name);
        // The value is the string "true", which is the form the class comment says AtlieTags
        // reads; any other value would not mark the class.
        createdSimpleClass.setTaggedValue(tag, "true");
        return dContainer;
    }
}
