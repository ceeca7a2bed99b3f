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
        ElementContext context,
        UNamespace namespace,
        String name) {

        // The counter after the label advances only when no name is given. With classNum at 3, the
        // name is the label followed by 3, and classNum becomes 4. An explicit name leaves the
        // counter untouched.
        SimpleClass createdSimpleClass = null;
        createdSimpleClass = new SimpleClass(context);
        // The model element is created before its name is settled. The method returns what
        // createClass returns, not the SimpleClass wrapper.
        UClassifier dContainer = createdSimpleClass.createClass(namespace);
        if (name == null) {
            name
                = Localizer.getInstance().getString("uml.class.label")
                    + AppContext.session.getCounters().classNum++;
        }
        createdSimpleClass.setName(name);
        return dContainer;
    }

    /**
     * データタイプクラスを作成します。
     */
    public static UClassifier createDataTypeClass(
        ElementContext context,
        UNamespace namespace,
        String name) {

        SimpleClass createdSimpleClass = null;
        createdSimpleClass = new SimpleClass(context);
        UClassifier dContainer = createdSimpleClass.createClass(namespace);
        // Data type classes draw on the same classNum counter as createClass, so both kinds share
        // one numbering sequence.
        if (name == null) {
            name
                = Localizer.getInstance().getString("uml.class.label")
                    + AppContext.session.getCounters().classNum++;
        }
        createdSimpleClass.setName(name);
        // The data type flag is set only after the name.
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
        ElementContext context,
        UNamespace namespace,
        String name) {

        SimpleClass simpleDomain = new SimpleClass(context);
        UClassifier container = simpleDomain.createClass(namespace);
        // Domains use their own erDomainNum counter, separate from classNum.
        if (name == null) {
            name =
                Localizer.getInstance().getString("uml.domain.label")
                    + AppContext.session.getCounters().erDomainNum++;
        }
        simpleDomain.setName(name);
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
        ElementContext context,
        UNamespace namespace) {

        SimpleComponent createdSimpleComponent = null;
        createdSimpleComponent = new SimpleComponent(context);
        UComponent dContainer =
            createdSimpleComponent.createComponent(namespace);
        // This variant always consumes a componentNum value, even though no name can be passed in.
        createdSimpleComponent.setName(
            Localizer.getInstance().getString("uml.component.label")
                + AppContext.session.getCounters().componentNum++);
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
        ElementContext context,
        UNamespace namespace,
        String name) {

        SimpleComponent createdSimpleComponent = null;
        createdSimpleComponent = new SimpleComponent(context);
        UComponent dContainer =
            createdSimpleComponent.createComponent(namespace);
        // No default is applied here. A null name goes straight to setName, and componentNum is
        // not advanced.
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
        ElementContext context,
        UNamespace namespace) {

        SimpleClass createdSimpleClass = null;
        createdSimpleClass = new SimpleClass(context);
        UClassifier dContainer = createdSimpleClass.createClass(namespace);
        // Uses classifierNum, not classNum, so generic classifiers and classes are numbered
        // independently.
        createdSimpleClass.setName(
            Localizer.getInstance().getString("uml.classifier.label")
                + AppContext.session.getCounters().classifierNum++);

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
        ElementContext context,
        UNamespace namespace,
        String name) {

        SimpleClass createdSimpleClass = null;
        createdSimpleClass = new SimpleClass(context);
        UClassifier dContainer = createdSimpleClass.createClass(namespace);
        // No default is applied and no counter is advanced; the name is passed through as given,
        // including null.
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
        ElementContext context,
        UNamespace namespace) {

        SimpleArtifact createdSimpleArtifact = null;
        createdSimpleArtifact = new SimpleArtifact(context);
        UArtifact dContainer = createdSimpleArtifact.createArtifact(namespace);
        // Always consumes an artifactNum value.
        createdSimpleArtifact.setName(
            Localizer.getInstance().getString("uml.artifact.label")
                + AppContext.session.getCounters().artifactNum++);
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
        ElementContext context,
        UNamespace namespace,
        String name) {

        SimpleArtifact createdSimpleArtifact = null;
        createdSimpleArtifact = new SimpleArtifact(context);
        UArtifact dContainer = createdSimpleArtifact.createArtifact(namespace);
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
        ElementContext context,
        UNamespace namespace) {

        SimpleNode createdSimpleNode = null;
        createdSimpleNode = new SimpleNode(context);
        UNode dContainer = createdSimpleNode.createNode(namespace);
        // Always consumes a nodeNum value.
        createdSimpleNode.setName(
            Localizer.getInstance().getString("uml.node.label")
                + AppContext.session.getCounters().nodeNum++);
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
        ElementContext context,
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
                               ElementContext context,
                               UNamespace ns,
                               String name) {
        SimpleActor sActor = new SimpleActor(context);
        UClassifier classifier = sActor.createActor(ns);
        // actorNum advances only when no name is given.
        if (name == null) {
            name = Localizer.getInstance().getString("uml.actor.label")
                + AppContext.session.getCounters().actorNum++;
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
                                    ElementContext context,
                                    UNamespace ns,
                                    String name) {
        SimpleInterface sInterface = new SimpleInterface(context);
        UClassifier classifier = sInterface.createInterface(ns);
        // interfaceNum advances only when no name is given. generateInterfaceName below does not
        // use this counter.
        if (name == null) {
            name = Localizer.getInstance().getString("uml.interface.label")
                + AppContext.session.getCounters().interfaceNum++;
        }
        sInterface.setName(name);

        return classifier;
    }

    /**
     * 新しいインタフェース名を生成する。
     */
    public static String generateInterfaceName(
        ElementContext context,
        UNamespace namespace) {

        String interfaceName =
            Localizer.getInstance().getString("uml.interface.label");

        // Returns the first free suffix counting from 0, not a counter value. If the label
        // followed by 0 and by 2 already exist in the namespace, the label followed by 1 is
        // returned. Nothing is reserved, so two calls made before either name is used return the
        // same name.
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
        ElementContext context,
        UNamespace namespace) {

        SimpleClassifier createdSimpleClassifier = null;
        createdSimpleClassifier = new SimpleClassifier(context);
        UClassifier dContainer = createdSimpleClassifier.createClassifier(namespace);
        // The stereotype is added before the name is set. Only the stereotype string tells entity,
        // boundary and control apart, since all three are created through createClassifier.
        createdSimpleClassifier.addStereotype("entity");
        createdSimpleClassifier.setName(
            Localizer.getInstance().getString("uml.entity.label")
                + AppContext.session.getCounters().entityNum++);
        return dContainer;
    }

    /**
     * バウンダリを生成します。
     * @param context 要素のコンテクスト
     * @param namespace バウンダリを作成するパッケージ
     * @return 生成されたバウンダリ
     */
    public static UClassifier createBoundary(
        ElementContext context,
        UNamespace namespace) {

        SimpleClassifier createdSimpleClassifier = null;
        createdSimpleClassifier = new SimpleClassifier(context);
        UClassifier dContainer = createdSimpleClassifier.createClassifier(namespace);
        createdSimpleClassifier.addStereotype("boundary");
        // The counter field is named boudaryNum and is used here as it stands.
        createdSimpleClassifier.setName(
            Localizer.getInstance().getString("uml.boundary.label")
                + AppContext.session.getCounters().boudaryNum++);
        return dContainer;
    }

    /**
     * コントロールを生成します。
     * @param context 要素のコンテクスト
     * @param namespace コントロールが作成されるパッケージ
     * @return 生成されたコントロール
     */
    public static UClassifier createControl(
        ElementContext context,
        UNamespace namespace) {

        SimpleClassifier createdSimpleClassifier = null;
        createdSimpleClassifier = new SimpleClassifier(context);
        UClassifier dContainer = createdSimpleClassifier.createClassifier(namespace);
        createdSimpleClassifier.addStereotype("control");
        createdSimpleClassifier.setName(
            Localizer.getInstance().getString("uml.control.label")
                + AppContext.session.getCounters().controlNum++);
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
        ElementContext context,
        UNamespace ns,
        String name) {

        SimpleUseCase sUseCase = new SimpleUseCase(context);
        UUseCase uUC = sUseCase.createUseCase(ns);
        // useCaseNum advances only when no name is given.
        if (name == null) {
            name
                = Localizer.getInstance().getString("uml.usecase.label")
                    + AppContext.session.getCounters().useCaseNum++;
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
        ElementContext context,
        UNamespace ns,
        UClassifier co) {

        String s = "";
        SimpleClassifierRole simpleClassifierRole =
            new SimpleClassifierRole(context);
        UClassifierRole classifierRole =
            simpleClassifierRole.createClassifierRole(ns, co);
        // A role based on a UUseCase or USubsystem gets the empty name from s and consumes no
        // counter value. A null base fails both instanceof tests, so it gets a numbered name.
        if (!(co instanceof UUseCase) && !(co instanceof USubsystem)) {
            s =
                Localizer.getInstance().getString(
                    "uml.classifier_role.label")
                    + AppContext.session.getCounters().classifierRoleNum++;
        }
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
        ElementContext context,
        UNamespace namespace,
        String name) {

        SimpleEREntity createdSimpleClass = new SimpleEREntity(context);
        EREntity dContainer = createdSimpleClass.createEntity(namespace);
        // ER entities use erEntityNum, which is separate from the entityNum counter used by
        // createEntity.
        if (name == null) {
            name =
                Localizer.getInstance().getString("er.entity.label")
                    + AppContext.session.getCounters().erEntityNum++;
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
        ElementContext context,
        UNamespace ns,
        UClassifier co,
        String name) {

        SimpleClassifierRole simpleClassifierRole =
            new SimpleClassifierRole(context);
        UClassifierRole classifierRole =
            simpleClassifierRole.createClassifierRole(ns, co);
        // No default is applied here; the name is set exactly as passed.
        simpleClassifierRole.setName(name);
        return classifierRole;
    }

    /**
     * 設定値に従ってクラスの属性・操作の表示を設定する。
     */
    public static void
        applyClassifierDisplay(IClassifierPresentation classifierPresentation) {

        classifierPresentation.setAllAttributeVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.attribute_visibility"));
        classifierPresentation.setAttributeTypeVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.attribute_type_visibility"));
        classifierPresentation.setAttributeInitValueVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.attribute_initial_value_visibility"));
        classifierPresentation.setAttributeStereotypeVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.attribute_stereotype_visibility"));
        classifierPresentation.setAttributeConstraintVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.attribute_constraint_visibility"));
        classifierPresentation.setAllOperationVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.method_visibility"));
        classifierPresentation.setParameterVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.method_param_visibility"));
        classifierPresentation.setParameterTypeVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.method_param_type_visibility"));
        classifierPresentation.setReturnTypeVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.method_return_type_visibility"));
        classifierPresentation.setOperationStereotypeVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.method_stereotype_visibility"));
        classifierPresentation.setOperationConstraintVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "uml.class.method_constraint_visibility"));

        // Each of these filters is either set or removed, never left unchanged. Reapplying to an
        // existing presentation therefore brings it back in line with the current preferences.
        if (AppContext.preferences.getBooleanWithDefault(
            "uml.class.attribute_public_visibility")) {
            classifierPresentation.setAttributeVisibilityFilter(
                "publicattribute");
        } else {
            classifierPresentation.removeAttributeVisibilityFilter(
                "publicattribute");
        }
        if (AppContext.preferences.getBooleanWithDefault(
            "uml.class.attribute_protected_visibility")) {
            classifierPresentation.setAttributeVisibilityFilter(
                "protectedattribute");
        } else {
            classifierPresentation.removeAttributeVisibilityFilter(
                "protectedattribute");
        }
        if (AppContext.preferences.getBooleanWithDefault(
            "uml.class.attribute_package_visibility")) {
            classifierPresentation.setAttributeVisibilityFilter(
                "packageattribute");
        } else {
            classifierPresentation.removeAttributeVisibilityFilter(
                "packageattribute");
        }
        if (AppContext.preferences.getBooleanWithDefault(
            "uml.class.attribute_private_visibility")) {
            classifierPresentation.setAttributeVisibilityFilter(
                "privateattribute");
        } else {
            classifierPresentation.removeAttributeVisibilityFilter(
                "privateattribute");
        }

        if (AppContext.preferences.getBooleanWithDefault(
            "uml.class.method_public_visibility")) {
            classifierPresentation.setOperationVisibilityFilter(
                "publicoperation");
        } else {
            classifierPresentation.removeOperationVisibilityFilter(
                "publicoperation");
        }
        if (AppContext.preferences.getBooleanWithDefault(
            "uml.class.method_protected_visibility")) {
            classifierPresentation.setOperationVisibilityFilter(
                "protectedoperation");
        } else {
            classifierPresentation.removeOperationVisibilityFilter(
                "protectedoperation");
        }
        if (AppContext.preferences.getBooleanWithDefault(
            "uml.class.method_package_visibility")) {
            classifierPresentation.setOperationVisibilityFilter(
                "packageoperation");
        } else {
            classifierPresentation.removeOperationVisibilityFilter(
                "packageoperation");
        }
        if (AppContext.preferences.getBooleanWithDefault(
            "uml.class.method_private_visibility")) {
            classifierPresentation.setOperationVisibilityFilter(
                "privateoperation");
        } else {
            classifierPresentation.removeOperationVisibilityFilter(
                "privateoperation");
        }

        // This property is only ever added, never removed. If the toggle is off, a value put by an
        // earlier call stays in place.
        if (FeatureToggles.isSpecifiedTaggedValueAvailable()) {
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

        // The display level comes from a string preference; all the other settings here are
        // boolean.
        erPresentation.setDisplayLevel(
            AppContext.preferences.getStringWithDefault(
                "basic.er_displaylevel.selected"));
        erPresentation.setTypeAndLengthVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "er.entity.type_and_length_visibility"));
        erPresentation.setAttributeInitValueVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "er.entity.default_value_visibility"));
        erPresentation.setForeignKeySignVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "er.entity.foreign_key_sign_visibility"));
        erPresentation.setNullOptionVisibility(
            AppContext.preferences.getBooleanWithDefault(
                "er.entity.null_option_visibility"));
    }

    /**
     * オブジェクトの名前・ベース表示設定を適用する。
     */
    public static void applyObjectDisplay(IObjectPresentation object) {

        // Classifier roles are tested first so that they read the uml.classifier_role keys. Every
        // other object reads the uml.object keys.
        if (object instanceof IClassifierRolePresentation) {
            IClassifierRolePresentation roleObject =
                (IClassifierRolePresentation) object;
            roleObject.setNameVisibility(
                AppContext.preferences.getBooleanWithDefault(
                    "uml.classifier_role.name_visibility"));

            roleObject.setBaseVisibility(
                AppContext.preferences.getBooleanWithDefault(
                    "uml.classifier_role.class_name_visibility"));
        } else {
            object.setNameVisibility(
                AppContext.preferences.getBooleanWithDefault(
                    "uml.object.name_visibility"));

            object.setBaseVisibility(
                AppContext.preferences.getBooleanWithDefault(
                    "uml.object.class_name_visibility"));
        }
    }

}
