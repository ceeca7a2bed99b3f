/*
 * Static helpers that create instance-like model elements under an owner namespace and apply
 * preference defaults to their presentations. Each create method builds a Simple wrapper on the
 * given document, creates the element under the owner through that wrapper, names it through the
 * same wrapper and returns the created element. The unnamed variants build the name from a
 * localized label plus a counter held on the current project, and they increment that counter, so
 * every call uses up one number. The apply methods copy boolean visibility preferences onto a
 * presentation.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponentInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNodeInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleObject;

/**
 * インスタンス仕様ヘルパーです。
 */
public class InstanceHelper {
    /**
     * コンポーネントインスタンスを作成します。
     *
     * @param document プロジェクト
     * @param owner 所有者
     * @return コンポーネントインスタンス
     */
    public static UComponentInstance createComponentInstance(
            EntityStore document, UNamespace owner) {

        // The wrapper is bound to the document; the element it creates under owner is the one
        // returned.
        SimpleComponentInstance uci =
                new SimpleComponentInstance(document);
        UComponentInstance simpleCI = uci.createComponentInstance(owner);

        // The postfix increment uses the counter's current value and then raises it. With
        // componentInstanceNum at 3, the name is the label followed by "3", and the next call uses
        // 4. Components, nodes and objects each use their own counter.
        String ciName = ResourceManager.getProjectViewMessages().getString("uml.component.instance.label")
                        + AppContext.recentHistory.getCurrentProject().componentInstanceNum++;
        // The name is set through the wrapper after creation, so it applies to the element just
        // created.
        uci.setName(ciName);

        return simpleCI;
    }

    /**
     * ノードインスタンスを作成します。
     *
     * @param document プロジェクト
     * @param owner 所有者
     * @return ノードインスタンス
     */
    public static UNodeInstance createNodeInstance(
            EntityStore document, UNamespace owner) {
        SimpleNodeInstance uni = new SimpleNodeInstance(document);
        UNodeInstance simpleNI = uni.createNodeInstance(owner);

        // Uses nodeInstanceNum in the same way, so node numbering runs independently of component
        // numbering.
        String niName = ResourceManager.getProjectViewMessages().getString("uml.node.instance.label")
                        + AppContext.recentHistory.getCurrentProject().nodeInstanceNum++;
        uni.setName(niName);

        return simpleNI;
    }

    /**
     * オブジェクトを作成します。
     *
     * @param document プロジェクト
     * @param owner 所有者
     * @return オブジェクト
     */
    public static UObject createObjectInstance(
            EntityStore document, UNamespace owner) {
        SimpleObject uo =
                new SimpleObject(document);
        UObject simpleO = uo.createObject(owner);

        // Draws on objectNum; createNamedObject below does not touch this counter.
        String objectName = ResourceManager.getProjectViewMessages().getString(
                "uml.instance.specification.label")
                            + AppContext.recentHistory.getCurrentProject().objectNum++;
        uo.setName(objectName);

        return simpleO;
    }

    /**
     * オブジェクトを作成します。
     *
     * @param document プロジェクト
     * @param owner 所有者
     * @param name 名前
     * @return オブジェクト
     */
    public static UObject createNamedObject(
            EntityStore document, UNamespace owner, String name) {
        // Uses the given name unchanged and leaves every project counter alone.
        SimpleObject uo =
                new SimpleObject(document);
        UObject simpleO = uo.createObject(owner);
        uo.setName(name);
        return simpleO;
    }

    /**
     * オブジェクト表現のデフォルト値を反映。
     *
     * @param pres IObjectClassPresentation
     */
    public static void applyObjectClassDefaults(IObjectClassPresentation pres) {
        // Each flag is read through getBooleanWithDefault under its own preference key, so an
        // unset key takes that key's default instead of a fixed value.
        pres.setInstanceNameVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.instance.name_visibility"));
        pres.setInstanceTypeVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.instance.class_name_visibility"));
        pres.setAllAttributeVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.instance.attribute_link_visibility"));
        pres.setValueVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.instance.attribute_link_value_visibility"));
        pres.setNoValueAttributeVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.instance.no_value_attribute_link_visibility"));
    }

    /**
     * コンポーネントインスタンス表現のデフォルト値を反映。
     *
     * @param pres IComponentInstancePresentation
     */
    public static void applyComponentInstanceDefaults(
            IComponentInstancePresentation pres) {
        // Component instance presentations receive only name and type visibility; attribute
        // settings are applied only to object presentations.
        pres.setInstanceNameVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.component_instance.name_visibility"));
        pres.setInstanceTypeVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.component_instance.type_visibility"));
    }

    /**
     * ノードインスタンス表現のデフォルト値を反映。
     *
     * @param pres INodeInstancePresentation
     */
    public static void applyNodeInstanceDefaults(INodeInstancePresentation pres) {
        // Reads the node_instance keys, which are separate from the component_instance keys.
        pres.setInstanceNameVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.node_instance.name_visibility"));
        pres.setInstanceTypeVisibility(
                AppContext.viewPreferences.getBooleanWithDefault("uml.node_instance.type_visibility"));
    }
}
