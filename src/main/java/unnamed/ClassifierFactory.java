/*
 * Creates UML and ER model elements inside a given namespace and applies the user's display
 * preferences to their diagram presentations. Each create method builds a Simple wrapper over the
 * supplied EntityStore and asks it to create the element in the namespace. It then sets the name
 * through that same wrapper and returns the element. When a method generates the name, the name is
 * a localized label for that kind plus a counter kept on the current project. The counter is
 * post-incremented, so the next call gets the next number. The apply methods read
 * AppContext.viewPreferences and push each setting onto a presentation object.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActor;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleArtifact;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifierRole;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInterface;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleNode;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

/**
 * クラス・
 * ユースケース・クラスロール等の要素を生成するメソッドを
 * 提供するクラスです。
 */
public class ClassifierFactory {

    /**
     * クラスを生成します。
     * @param context 要素のコンテクスト
     * @param namespace クラスを生成するパッケージ
     * @param name クラスの名前
     * @return 生成されたクラス
     */
    public static UClassifier createClass(
        EntityStore context,
        UNamespace namespace,
        String name) {

        // The class is created in the namespace before any counter is read. If createClass throws,
        // classNum is therefore not advanced and no number is used up.
        SimpleClass createdSimpleClass = null;
        createdSimpleClass = new SimpleClass(context);
        UClassifier dContainer = createdSimpleClass.createClass(namespace);
        // Only null triggers a generated name; an empty string is kept as given. Example: with
        // classNum at 3, the name becomes the class label followed by 3, and classNum moves to 4
        // for the next call.
        if (name == null) {
            name
                = ResourceManager.getInstance().getString("uml.class.label")
                    + AppContext.recentHistory.getCurrentProject().classNum++;
        }
        createdSimpleClass.setName(name);
        return dContainer;
    }

    /**
     * データタイプクラスを作成します。
     */
    public static UClassifier createDataTypeClass(
        EntityStore context,
        UNamespace namespace,
        String name) {

        // Same steps as createClass, and it shares the classNum counter. Generated names for plain
        // classes and data-type classes therefore draw from one number sequence.
        SimpleClass createdSimpleClass = null;
        createdSimpleClass = new SimpleClass(context);
        UClassifier dContainer = createdSimpleClass.createClass(namespace);
        if (name == null) {
            name
                = ResourceManager.getInstance().getString("uml.class.label")
                    + AppContext.recentHistory.getCurrentProject().classNum++;
        }
        createdSimpleClass.setName(name);
        // The data-type flag is set after naming, on the same wrapper that created the element.
        // This flag is the only step that differs from createClass.
        createdSimpleClass.setIsERDataType(true);
        return dContainer;
    }

    /**
     * ドメインを生成します。
     * @param context 要素のコンテクスト。
     * @param namespace ドメインを生成するパッケージ。
     * @param name ドメインの名前。nullはドメイン＋ドメイン連番に。
     * @return 生成されたドメイン。
     */
    public static UClassifier createDomain(
        EntityStore context,
        UNamespace namespace,
        String name) {

        // Like a class, a domain is built as a SimpleClass. The generated name uses the domain
        // label and erDomainNum, so domain numbering runs separately from classNum.
        SimpleClass simpleDomain = new SimpleClass(context);
        UClassifier container = simpleDomain.createClass(namespace);
        if (name == null) {
            name =
                ResourceManager.getInstance().getString("uml.domain.label")
                    + AppContext.recentHistory.getCurrentProject().erDomainNum++;
        }
        simpleDomain.setName(name);
        // Apart from the label and counter, setting the domain flag is the only step that differs
        // from createClass.
        simpleDomain.setIsDomain(true);
        return container;
    }

    /**
     * コンポーネントを生成します。
     * @param context 要素のコンテクスト
     * @param namespace コンポーネントを生成するパッケージ
     * @return 生成されたコンポーネント
     */
    public static UComponent createComponent(
        EntityStore context,
        UNamespace namespace) {

        // No name parameter exists here, so every call generates one and advances componentNum.
        // Callers that need a chosen name use createNamedComponent instead.
        SimpleComponent createdSimpleComponent = null;
        createdSimpleComponent = new SimpleComponent(context);
        UComponent dContainer =
            createdSimpleComponent.createComponent(namespace);
        createdSimpleComponent.setName(
            ResourceManager.getInstance().getString("uml.component.label")
                + AppContext.recentHistory.getCurrentProject().componentNum++);
        return dContainer;
    }

    /**
     * コンポーネントを生成します。
     * @param context 要素のコンテクスト
     * @param namespace コンポーネントを生成するパッケージ
     * @param name コンポーネントの名前
     * @return 生成されたコンポーネント
     */
    public static UComponent createNamedComponent(
        EntityStore context,
        UNamespace namespace,
        String name) {

        SimpleComponent createdSimpleComponent = null;
        createdSimpleComponent = new SimpleComponent(context);
        UComponent dContainer =
            createdSimpleComponent.createComponent(namespace);
        // The given name is passed straight to setName, even when null, and no project counter is
        // read or changed.
        createdSimpleComponent.setName(name);
        return dContainer;
    }

    /**
     * クラシファイアを生成します。
     * @param context 要素のコンテクスト
     * @param namespace クラシファイアを生成するパッケージ
     * @return 生成されたクラシファイア
     */
    public static UClassifier createClassifier(
        EntityStore context,
        UNamespace namespace) {

        // It is built as a SimpleClass, like createClass, but the generated name uses the
        // classifier label and classifierNum. Classifier numbering therefore does not affect class
        // numbering.
        SimpleClass createdSimpleClass = null;
        createdSimpleClass = new SimpleClass(context);
        UClassifier dContainer = createdSimpleClass.createClass(namespace);
        createdSimpleClass.setName(
            ResourceManager.getInstance().getString("uml.classifier.label")
                + AppContext.recentHistory.getCurrentProject().classifierNum++);

        return dContainer;
    }

    /**
     * 名前のあるクラスを生成します。
     * @param context 要素のコンテクスト
     * @param namespace クラスを生成するパッケージ
     * @param name クラスの名前
     * @return 生成されたクラス
     */
    public static UClassifier createNamedClass(
        EntityStore context,
        UNamespace namespace,
        String name) {

        SimpleClass createdSimpleClass = null;
        createdSimpleClass = new SimpleClass(context);
        UClassifier dContainer = createdSimpleClass.createClass(namespace);
        // Unlike createClass, a null name is not replaced, and classNum stays unchanged.
        createdSimpleClass.setName(name);
        return dContainer;
    }

    /**
     * アーティファクトを生成します。
     * @param context 要素のコンテクスト
     * @param namespace アーティファクトを生成するパッケージ
     * @return 生成されたアーティファクト
     */
    public static UArtifact createArtifact(
        EntityStore context,
        UNamespace namespace) {

        SimpleArtifact createdSimpleArtifact = null;
        createdSimpleArtifact = new SimpleArtifact(context);
        UArtifact dContainer = createdSimpleArtifact.createArtifact(namespace);
        // The name is always generated. artifactNum advances once per call, even when the artifact
        // is later renamed.
        createdSimpleArtifact.setName(
            ResourceManager.getInstance().getString("uml.artifact.label")
                + AppContext.recentHistory.getCurrentProject().artifactNum++);
        return dContainer;
    }

    /**
     * アーティファクトを生成します。
     * @param context 要素のコンテクスト
     * @param namespace アーティファクトを生成するパッケージ
     * @param name アーティファクトの名前
     * @return 生成されたアーティファクト
     */
    public static UArtifact createNamedArtifact(
        EntityStore context,
        UNamespace namespace,
        String name) {

        SimpleArtifact createdSimpleArtifact = null;
        createdSimpleArtifact = new SimpleArtifact(context);
        UArtifact dContainer = createdSimpleArtifact.createArtifact(namespace);
        // The given name is used as is, with no null check and no counter.
        createdSimpleArtifact.setName(name);
        return dContainer;
    }

    /**
     * ノードを生成します。
     * @param context 要素のコンテクスト
     * @param namespace ノードを生成するパッケージ
     * @return 生成されたノード
     */
    public static UNode createNode(
        EntityStore context,
        UNamespace namespace) {

        SimpleNode createdSimpleNode = null;
        createdSimpleNode = new SimpleNode(context);
        UNode dContainer = createdSimpleNode.createNode(namespace);
        // The name is always generated from the node label and nodeNum. createNamedNode is the
        // variant that takes a name.
        createdSimpleNode.setName(
            ResourceManager.getInstance().getString("uml.node.label")
                + AppContext.recentHistory.getCurrentProject().nodeNum++);
        return dContainer;
    }

    /**
     * ノードを生成します。
     * @param context 要素のコンテクスト
     * @param namespace ノードを生成するパッケージ
     * @param name ノードの名前
     * @return 生成されたノード
     */
    public static UNode createNamedNode(
        EntityStore context,
        UNamespace namespace,
        String name) {

        SimpleNode createdSimpleNode = null;
        createdSimpleNode = new SimpleNode(context);
        UNode dContainer = createdSimpleNode.createNode(namespace);
        createdSimpleNode.setName(name);
        return dContainer;
    }

    /**
     * アクターを生成します。
     * @param context 要素のコンテクスト
     * @param ns アクターが生成されるNamespace
     * @param name アクター名
     * @return 生成されたアクター
     */
    public static UClassifier createActor(
                               EntityStore context,
                               UNamespace ns,
                               String name) {
        // The actor is created in ns before the counter is read. A null name becomes the actor
        // label plus actorNum, which is then incremented.
        SimpleActor sActor = new SimpleActor(context);
        UClassifier classifier = sActor.createActor(ns);
        if (name == null) {
            name = ResourceManager.getInstance().getString("uml.actor.label")
                + AppContext.recentHistory.getCurrentProject().actorNum++;
        }
        sActor.setName(name);

        return classifier;
    }

    /**
     * インターフェースを生成します。
     * @param context 要素のコンテクスト
     * @param ns インターフェースが生成されるNamespace
     * @param name インターフェース名
     * @return 生成されたインターフェース
     */
    public static UClassifier createInterface(
                                    EntityStore context,
                                    UNamespace ns,
                                    String name) {
        // A null name becomes the interface label plus interfaceNum. That counter is separate from
        // the free-name search in generateInterfaceName, which never reads or advances it.
        SimpleInterface sInterface = new SimpleInterface(context);
        UClassifier classifier = sInterface.createInterface(ns);
        if (name == null) {
            name = ResourceManager.getInstance().getString("uml.interface.label")
                + AppContext.recentHistory.getCurrentProject().interfaceNum++;
        }
        sInterface.setName(name);

        return classifier;
    }

    /**
     * 新しいインタフェース名を生成する。
     */
    public static String generateInterfaceName(
        EntityStore context,
        UNamespace namespace) {

        // Creates nothing and touches no counter. It only searches namespace for an unused name
        // built from the interface label.
        String interfaceName =
            ResourceManager.getInstance().getString("uml.interface.label");

        // Tries the label followed by 0, then 1, and so on. It returns the first candidate that
        // findClassifierByName does not find in namespace. Example: if the label plus 0 and the
        // label plus 1 both exist, the result is the label plus 2. The loop ends only through that
        // return.
        for (int i = 0; true; i++) {
            String candidate = interfaceName + i;
            if (ElementUtil.findClassifierByName(namespace, candidate) == null) {
                return candidate;
            }
        }
    }

    /**
     * エンティティを生成します。
     * @param context 要素のコンテクスト
     * @param namespace エンティティを作成するパッケージ
     * @return 生成されたエンティティ
     */
    public static UClassifier createEntity(
        EntityStore context,
        UNamespace namespace) {

        // Entity, boundary and control are built the same way and differ only in the stereotype
        // string, label key and counter. All three always receive a generated name.
        SimpleClassifier createdSimpleClassifier = null;
        createdSimpleClassifier = new SimpleClassifier(context);
        UClassifier dContainer = createdSimpleClassifier.createClassifier(namespace);
        // The stereotype is added to the freshly created classifier before it is named.
        createdSimpleClassifier.addStereotype("entity");
        createdSimpleClassifier.setName(
            ResourceManager.getInstance().getString("uml.entity.label")
                + AppContext.recentHistory.getCurrentProject().entityNum++);
        return dContainer;
    }

    /**
     * バウンダリを生成します。
     * @param context 要素のコンテクスト
     * @param namespace バウンダリを作成するパッケージ
     * @return 生成されたバウンダリ
     */
    public static UClassifier createBoundary(
        EntityStore context,
        UNamespace namespace) {

        SimpleClassifier createdSimpleClassifier = null;
        createdSimpleClassifier = new SimpleClassifier(context);
        UClassifier dContainer = createdSimpleClassifier.createClassifier(namespace);
        // Same pattern as createEntity, using the boundary stereotype, label and counter.
        createdSimpleClassifier.addStereotype("boundary");
        createdSimpleClassifier.setName(
            ResourceManager.getInstance().getString("uml.boundary.label")
                + AppContext.recentHistory.getCurrentProject().boudaryNum++);
        return dContainer;
    }

    /**
     * コントロールを生成します。
     * @param context 要素のコンテクスト
     * @param namespace コントロールが作成されるパッケージ
     * @return 生成されたコントロール
     */
    public static UClassifier createControl(
        EntityStore context,
        UNamespace namespace) {

        SimpleClassifier createdSimpleClassifier = null;
        createdSimpleClassifier = new SimpleClassifier(context);
        UClassifier dContainer = createdSimpleClassifier.createClassifier(namespace);
        // Same pattern as createEntity, with the control stereotype and controlNum.
        createdSimpleClassifier.addStereotype("control");
        createdSimpleClassifier.setName(
            ResourceManager.getInstance().getString("uml.control.label")
                + AppContext.recentHistory.getCurrentProject().controlNum++);
        return dContainer;
    }

    /**
     * ユースケースを生成します。
     * @param context 要素のコンテクスト
     * @param ns ユースケースを生成するパッケージ
     * @param name ユースケースの名前。nullはユースケース＋ユースケース連番。
     * @return 生成されたユースケース
     */
    public static UClassifier createUseCase(
        EntityStore context,
        UNamespace ns,
        String name) {

        SimpleUseCase sUseCase = new SimpleUseCase(context);
        // The UUseCase is returned typed as UClassifier. A null name becomes the use case label
        // plus useCaseNum.
        UUseCase uUC = sUseCase.createUseCase(ns);
        if (name == null) {
            name
                = ResourceManager.getInstance().getString("uml.usecase.label")
                    + AppContext.recentHistory.getCurrentProject().useCaseNum++;
        }
        sUseCase.setName(name);
        return uUC;
    }

    /**
     * クラスロールを生成します。
     * クラスロールには指定したBaseが設定されますが、BaseがUSubsystemか
     * UUseCase以外の場合、クラスロールの名前が自動的に付与されます。
     * 
     * @param ns クラスロールが作成されるNamespace
     * @param co クラスロールが参照するBase
     * @return 生成されたクラスロール
     */
    public static UClassifier createClassifierRole(
        EntityStore context,
        UNamespace ns,
        UClassifier co) {

        // The empty default stays as the name when the base is a use case or a subsystem. Any
        // other base, including null, fails both instanceof checks, gets a generated name and
        // advances classifierRoleNum.
        String s = "";
        SimpleClassifierRole simpleClassifierRole =
            new SimpleClassifierRole(context);
        UClassifierRole classifierRole =
            simpleClassifierRole.createClassifierRole(ns, co);
        if (!(co instanceof UUseCase) && !(co instanceof USubsystem)) {
            s =
                ResourceManager.getInstance().getString(
                    "uml.classifier_role.label")
                    + AppContext.recentHistory.getCurrentProject().classifierRoleNum++;
        }
        // setName runs in both cases, so a role whose base is a use case or subsystem is
        // explicitly given the empty string.
        simpleClassifierRole.setName(s);
        return classifierRole;
    }

    /**
     * 新しいER用エンティティを作成する。
     *
     * @param context 要素のコンテクスト
     * @param namespace パッケージ
     * @param name エンティティの名前。nullはエンティティ＋連番。
     * @return EREntity
     */
    public static EREntity createEREntity(
        EntityStore context,
        UNamespace namespace,
        String name) {

        // Built with SimpleEREntity rather than SimpleClass. A null name becomes the ER entity
        // label plus erEntityNum, which is a different counter from the entityNum used by
        // createEntity.
        SimpleEREntity createdSimpleClass = new SimpleEREntity(context);
        EREntity dContainer = createdSimpleClass.createEntity(namespace);
        if (name == null) {
            name =
                ResourceManager.getInstance().getString("er.entity.label")
                    + AppContext.recentHistory.getCurrentProject().erEntityNum++;
        }
        createdSimpleClass.setName(name);
        return dContainer;
    }

    /**
     * 名前のあるクラスロールを生成します。
     * @param context 要素のコンテクスト
     * @param ns クラスロールが作成されるNamespace
     * @param co クラスロールが参照するBase
     * @param name クラスロールの名前
     * @return 生成されたクラスロール
     */
    public static UClassifier createNamedClassifierRole(
        EntityStore context,
        UNamespace ns,
        UClassifier co,
        String name) {

        SimpleClassifierRole simpleClassifierRole =
            new SimpleClassifierRole(context);
        UClassifierRole classifierRole =
            simpleClassifierRole.createClassifierRole(ns, co);
        // Unlike createClassifierRole, the given name is always used whatever the base type, and
        // no counter changes.
        simpleClassifierRole.setName(name);
        return classifierRole;
    }

    /**
     * 設定値に従ってクラスの属性・操作の表示を設定する。
     */
    public static void
        applyClassifierDisplay(IClassifierPresentation classifierPresentation) {

        // Each setter receives the boolean read from its matching preference key. Calling this
        // again re-syncs the presentation with the current preferences in both directions.
        classifierPresentation.setAllAttributeVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.attribute_visibility"));
        classifierPresentation.setAttributeTypeVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.attribute_type_visibility"));
        classifierPresentation.setAttributeInitValueVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.attribute_initial_value_visibility"));
        classifierPresentation.setAttributeStereotypeVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.attribute_stereotype_visibility"));
        classifierPresentation.setAttributeConstraintVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.attribute_constraint_visibility"));
        classifierPresentation.setAllOperationVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.method_visibility"));
        classifierPresentation.setParameterVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.method_param_visibility"));
        classifierPresentation.setParameterTypeVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.method_param_type_visibility"));
        classifierPresentation.setReturnTypeVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.method_return_type_visibility"));
        classifierPresentation.setOperationStereotypeVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.method_stereotype_visibility"));
        classifierPresentation.setOperationConstraintVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "uml.class.method_constraint_visibility"));

        // Each of the four attribute visibility kinds is added as a filter when its preference is
        // true and removed when it is false. A filter left by an earlier call is therefore cleared
        // once its preference is turned off.
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "uml.class.attribute_public_visibility")) {
            classifierPresentation.setAttributeVisibilityFilter(
                "publicattribute");
        } else {
            classifierPresentation.removeAttributeVisibilityFilter(
                "publicattribute");
        }
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "uml.class.attribute_protected_visibility")) {
            classifierPresentation.setAttributeVisibilityFilter(
                "protectedattribute");
        } else {
            classifierPresentation.removeAttributeVisibilityFilter(
                "protectedattribute");
        }
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "uml.class.attribute_package_visibility")) {
            classifierPresentation.setAttributeVisibilityFilter(
                "packageattribute");
        } else {
            classifierPresentation.removeAttributeVisibilityFilter(
                "packageattribute");
        }
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "uml.class.attribute_private_visibility")) {
            classifierPresentation.setAttributeVisibilityFilter(
                "privateattribute");
        } else {
            classifierPresentation.removeAttributeVisibilityFilter(
                "privateattribute");
        }

        // Operations follow the same add-or-remove pattern, using their own four filter names.
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "uml.class.method_public_visibility")) {
            classifierPresentation.setOperationVisibilityFilter(
                "publicoperation");
        } else {
            classifierPresentation.removeOperationVisibilityFilter(
                "publicoperation");
        }
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "uml.class.method_protected_visibility")) {
            classifierPresentation.setOperationVisibilityFilter(
                "protectedoperation");
        } else {
            classifierPresentation.removeOperationVisibilityFilter(
                "protectedoperation");
        }
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "uml.class.method_package_visibility")) {
            classifierPresentation.setOperationVisibilityFilter(
                "packageoperation");
        } else {
            classifierPresentation.removeOperationVisibilityFilter(
                "packageoperation");
        }
        if (AppContext.viewPreferences.getBooleanWithDefault(
            "uml.class.method_private_visibility")) {
            classifierPresentation.setOperationVisibilityFilter(
                "privateoperation");
        } else {
            classifierPresentation.removeOperationVisibilityFilter(
                "privateoperation");
        }

        // The tagged-value property is only ever set to true here. When the check returns false,
        // the existing property is left as it was.
        if (VersionUtil.isSpecifiedTaggedValueAvailable()) {
            classifierPresentation.putExtensionProperty(
                "attributeTaggedValueVisibility",
                "true");
        }
    }

    /**
     * Diagram配置用の ER属性表示を設定する。
     *
     * @param erPresentation IEREntityPresentation
     */
    public static void applyEREntityDisplay(
        IEREntityPresentation erPresentation) {

        // The display level is a string preference passed through unchanged; the four settings
        // that follow are booleans.
        erPresentation.setDisplayLevel(
            AppContext.viewPreferences.getStringWithDefault(
                "basic.er_displaylevel.selected"));
        erPresentation.setTypeAndLengthVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "er.entity.type_and_length_visibility"));
        erPresentation.setAttributeInitValueVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "er.entity.default_value_visibility"));
        erPresentation.setForeignKeySignVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "er.entity.foreign_key_sign_visibility"));
        erPresentation.setNullOptionVisibility(
            AppContext.viewPreferences.getBooleanWithDefault(
                "er.entity.null_option_visibility"));
    }

    /**
     * オブジェクトの名前・ベース表示設定を適用する。
     */
    public static void applyObjectDisplay(IObjectPresentation object) {

        // Classifier-role presentations read the classifier_role keys, and every other object
        // reads the object keys. Both branches set the same two flags: name visibility and base
        // visibility.
        if (object instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation roleObject =
                (IClassifierRolePresentation) object;
            roleObject.setNameVisibility(
                AppContext.viewPreferences.getBooleanWithDefault(
                    "uml.classifier_role.name_visibility"));

            roleObject.setBaseVisibility(
                AppContext.viewPreferences.getBooleanWithDefault(
                    "uml.classifier_role.class_name_visibility"));
        } else {
            object.setNameVisibility(
                AppContext.viewPreferences.getBooleanWithDefault(
                    "uml.object.name_visibility"));

            object.setBaseVisibility(
                AppContext.viewPreferences.getBooleanWithDefault(
                    "uml.object.class_name_visibility"));
        }
    }

}
