/*
 * Base for property panels that display and edit one UModelElement. A panel builds its components
 * once through ensureInitialized and follows its element by registering an Observer while
 * observing is on. On each new notification it refreshes its content and enables or disables its
 * components according to the element's read-only state. Static helpers fill combo boxes with
 * primitive types, classifiers, operations and visibilities from the current project's document.
 * Instance helpers resolve typed text, a type name with an optional path, into a classifier, and
 * ask whether to create a class when none is found.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * 基本定義ウインドウのパネル基底クラス
 */
public abstract class PropertyPanel extends JPanel {

    /**
     * モデル要素
     */
    public UModelElement modelElement;

    /**
     * createScrollTextArea のテキストArea のためのフォーカスリスナーです。
     */
    private static UpdateNotifier textAreaFocusHandler = new UpdateNotifier("ModelUpdate");

    /**
     * 観察者
     */
    public Observer observer = new Observer() {
        // Forwards every notification to the panel's update method, which applies the version,
        // initialization and observing checks.
        public void update(Observable oble, Object event) {
            PropertyPanel.this.update(oble, event);
        }
    };

    /**
     * 初期化処理が終了したらtrue
     */
    private boolean initialized = false;

    /**
     * 観察中であればtrue
     */
    private boolean observing = false;

    /**
     * 最後に反映したモデル要素のバージョン
     */
    private int lastValue = -1;

    /**
     * 無効ならtrue
     */
    public boolean invalid = false;

    /**
     * 親パネル
     */
    private PropertyPanel parentPanel;

    /**
     * コンストラクタ
     */
    public PropertyPanel() {
        setLayout(new BorderLayout());
    }

    /**
     * コンストラクタ
     */
    public PropertyPanel(UModelElement modelElement) {
        setLayout(new BorderLayout());
        // With a non-null element this also runs updateEnabledState, which walks the panel's
        // current components.
        setModelElement(modelElement);
    }

    /**
     * 対象となるモデル要素をセットします。
     * nullの場合は親パネルの内容を再表示します。
     */
    public void setModelElement(UModelElement me) {

        modelElement = me;
        if (me == null) {
            // A null element requires setParentPanel to have been called; the parent panel's
            // content is refreshed instead of this panel's.
            parentPanel.refreshContent();
            return;
        }

        // The observer is attached only while observing is on. The previously held element is not
        // detached here, so a caller switching elements calls removeObserver first if the old
        // element should stop notifying this panel.
        if (observing) {
            modelElement.addObserver(observer);
        }

        updateEnabledState();
    }

    /**
     * モデル要素を取得します。
     */
    public UModelElement getModelElement() {
        return modelElement;
    }

    /**
     * The diagram this panel shows: its model element when that is a diagram, otherwise null.
     */
    public UDiagram getOwnerDiagram() {
        if (modelElement instanceof UDiagram) {
            return (UDiagram) modelElement;
        }
        return null;
    }

    /**
     * このパネルを表示可能にします。
     */
    public void ensureInitialized() {
        // Repeated calls do nothing, so initComponents runs at most once unless
        // setInitialized(false) resets the flag.
        if (initialized) {
            return;
        }
        initComponents();
        initialized = true;
    }

    /**
     * 画面構成するコンポーネントを作成します。
     * このメソットはensureInitialized()メソットにより１度のみ呼び出されます。
     * 具象クラスでオーバーライドが必要です。
     */
    public abstract void initComponents();

    /**
     * 観察を開始/解除するか指定します。
     * @param pObserving trueなら観察開始
     */
    public void setObserving(boolean pObserving) {
        // The flag is stored even when no element is set, so a later setModelElement attaches the
        // observer.
        observing = pObserving;

        if (modelElement != null) {
            if (observing) {
                modelElement.addObserver(observer);
            } else {
                modelElement.deleteObserver(observer);
            }
        }
    }

    /**
     * このパネルに登録されているコンポーネントを表すエレメントのリストを作成します。
     */
    public abstract java.util.List getElements();

    /**
     * このパネルの名前を返します。
     */
    public abstract String getTitle();

    /**
     * Observableから通知されます。
     * 直前と同じバージョンの通知は無視します。
     */
    public void update(Observable observable, Object object) {

        // Long notifications carry a version, and a repeat of the last version is dropped; two
        // notifications carrying 7 in a row refresh at most once. The version is recorded before
        // the initialization and observing checks, so a version seen while the panel was not ready
        // is still skipped later.
        if (object instanceof Long) {
            // The long value is narrowed to int before it is compared.
            int version = ((Long) object).intValue();
            if (version == lastValue) {
                return;
            }
            lastValue = version;
        }

        if (!initialized) {

            return;
        }

        if (!observing) {
            return;
        }

        refreshContent();
        updateEnabledState();
    }

    /**
     * このパネルを表示します。
     */
    public void refresh() {
        // Unlike update, this does not check observing; it only needs an element and built
        // components.
        if (modelElement == null) {
            return;
        }

        if (!initialized) {
            return;
        }

        refreshContent();
        updateEnabledState();
    }

    /**
     * モデル要素の状態に応じてコンポーネントを有効/無効に設定します。
     */
    public void updateEnabledState() {
        // Needs a non-null model element; a read-only element disables every component that
        // setComponentsEnabled reaches.
        boolean readOnly = modelElement.isReadOnly();
        setComponentsEnabled(getComponents(), !readOnly);
    }

    /**
     * このパネルのコンポーネントを有効/無効に設定します
     */
    private void setComponentsEnabled(Component compo[], boolean enabled) {

        if (compo == null) {
            return;
        }

        for (int i = 0; i < compo.length; i++) {
            Component com = compo[i];

            // ラベルは無条件にスキップ。スクロールバーは無効のときだけスキップ。
            if (!(com instanceof JLabel) && (enabled || !(com instanceof JScrollBar))) {

                // A container is enabled or disabled itself and then its children recursively, so
                // nested panels follow the same rule; skipped labels and scroll bars are not
                // descended into.
                com.setEnabled(enabled);

                if (com instanceof Container) {
                    Container cont = (Container) com;
                    setComponentsEnabled(cont.getComponents(), enabled);
                }
            }
        }
    }

    /**
     * このパネルのコンポーネントをモデルの状態に応じて表示します
     */
    public abstract void refreshContent();

    /**
     * Observerを削除します。
     */
    public void removeObserver() {
        // Needs a non-null model element.
        modelElement.deleteObserver(observer);
    }

    /**
     * 初期化されているたらrefreshします。
     */
    public void refreshIfInitialized() {
        if (!initialized) {
            return;
        }
        // Only the content is refreshed; unlike refresh, enabled states are not recomputed here.
        refreshContent();
    }

    /**
     * このパネルの編集を許可するか確認します。
     * @return falseの場合、更新不可となります。
     */
    public boolean canEdit() {
        // Editing is allowed by default; subclasses may override this to return false.
        return true;
    }

    // -------------------------------------------------------------------------
    // staticメソッドの定義
    // -------------------------------------------------------------------------

    /**
     * 型使用のコンボボックスの内容を設定します。
     * @param visitOn 0以外なら, void を使用可能にする
     */
    public static void setupTypeCombo(JComboBox combo, int visitOn) {

        // The renderer is cleared before the items are removed, and fillDataTypes installs a
        // ClassifierRenderer again once filling is done.
        combo.setRenderer(null);
        combo.removeAllItems();
        combo.setRenderer(null);
        fillTypeCombo(combo, visitOn);
        combo.doLayout();

    }

    /**
     * 型使用のコンボボックスに内容を設定します。
     * @param visitOn 0以外なら, void を使用可能にする
     */
    public static void fillTypeCombo(JComboBox combo, int visitOn) {

        // The combo gets the eight primitive types first, then void when enabled, then the
        // document's classifiers.
        combo.addItem(new TypeExpression(JUPrimitive.BOOLEAN, null));
        combo.addItem(new TypeExpression(JUPrimitive.BYTE, null));
        combo.addItem(new TypeExpression(JUPrimitive.CHARACTER, null));
        combo.addItem(new TypeExpression(JUPrimitive.DOUBLE, null));
        combo.addItem(new TypeExpression(JUPrimitive.FLOAT, null));
        combo.addItem(new TypeExpression(JUPrimitive.INT, null));
        combo.addItem(new TypeExpression(JUPrimitive.LONG, null));
        combo.addItem(new TypeExpression(JUPrimitive.SHORT, null));

        if (visitOn != 0) {
            combo.addItem(new TypeExpression(JUPrimitive.VOID, null));
        }

        fillDataTypes(combo);
    }

    /**
     * 所有されているデータタイプをコンボボックスに追加します。
     */
    public static void fillOwnedElements(JComboBox combo) {
        // Adds every owned element of the current ER datatype, without filtering or wrapping.
        Iterator itor = ElementUtil.getCurrentERDatatype().getAllOwnedElements().iterator();
        while (itor.hasNext()) {
            combo.addItem(itor.next());
        }
    }

    /**
     * 現在処理対象のクラスのすべての所有要素をコンボボックスに追加します
     */
    public static void fillCurrentItems(JComboBox combo) {

        Iterator itor = ElementUtil.getAllClassifiers().iterator();

        while (itor.hasNext()) {
            combo.addItem(itor.next());
        }
    }

    /**
     * 現在処理対象のクラスのすべてのデータタイプをコンボボックスに追加します
     */
    public static void fillDataTypes(JComboBox combo) {

        List classes = getDocument().getSortedClassifiers();

        Iterator itor = classes.iterator();

        while (itor.hasNext()) {
            UClassifier cls = (UClassifier) itor.next();

            // ER data types, domains and ER entities are left out; each remaining classifier is
            // wrapped in a TypeExpression with a null second argument.
            if (!SimpleClassifier.isERDataType(cls) &&
                !SimpleClassifier.isDomain(cls) &&
                !(cls instanceof EREntity)) {
                combo.addItem(new TypeExpression(cls, null));
            }
        }

        combo.setRenderer(new ClassifierRenderer(combo));
    }

    public void fillClassifiers(JComboBox combo) {

        // Uses the overridable getClassifiers and adds the classifiers themselves, while
        // fillDataTypes adds TypeExpression wrappers.
        Iterator itor = getClassifiers().iterator();

        while (itor.hasNext()) {
            UClassifier cls = (UClassifier) itor.next();

            if (!SimpleClassifier.isERDataType(cls) &&
                !SimpleClassifier.isDomain(cls) && !(cls instanceof EREntity)) {
                combo.addItem(cls);
            }
        }

        combo.setRenderer(new ClassifierRenderer(combo));
    }

    /**
     * 現在処理対象のクラスのすべてのデータタイプを取得します。
     * @see #fillClassifiers
     */
    public List getClassifiers() {
        return getDocument().getSortedClassifiers();
    }

    /**
     * document -- ModelDocument を取得します。
     */
    public static ModelDocument getDocument() {

        // Reads the current project from the shared recent history, so the static helpers here
        // work on whichever project is current.
        return AppContext.recentHistory.getCurrentProject().doc;
    }

    /**
     * 指定クラスから利用可能な操作をコンボボックスに追加します
     */
    public static void fillOperations(JComboBox combo, UClassifier classifier) {

        List operations = getDocument().getOperations();

        // The classifier's ancestors decide which inherited operations are offered.
        List ancestors = SimpleClassifier.getAncestors(classifier, new ArrayList());

        Iterator itor = operations.iterator();

        while (itor.hasNext()) {
            UOperation op = (UOperation) itor.next();

            UClassifier owner = op.getOwner();

            // Operations owned by the classifier are always added. An ancestor's operations are
            // added when public or protected, or when package-visible and in the classifier's
            // namespace. Private ones and operations of unrelated classifiers are skipped; for
            // example, a package operation of a parent in another namespace is not listed.
            if (owner.equals(classifier)) {
                combo.addItem(op);
            } else {
                // 親の場合はprivateを除く
                if (ancestors.contains(owner)) {
                    UVisibilityKind visibility = op.getVisibility();

                    if (visibility.equals(UVisibilityKind.PUBLIC) ||
                        visibility.equals(UVisibilityKind.PROTECTED) ||
                        (visibility.equals(UVisibilityKind.PACKAGE) &&
                         (owner.getNamespace() == classifier.getNamespace()))) {
                        combo.addItem(op);
                    }
                }
            }
        }

        combo.setRenderer(new ClassifierRenderer(combo));
    }

    /**
     * ネームスペース単位で、モデル要素のフルパス（名前）を取得します。
     */
    public static String getNamespacePath(UModelElement me) {
        UNamespace namespace = me.getNamespace();

        StringBuffer namespacePath = new StringBuffer();

        // Namespace names are prepended from the innermost outward, and the walk stops at the
        // current model, so the model's own name never appears. For an element in B inside A
        // inside the model, the buffer becomes A::B:: and the trailing separator is trimmed to
        // A::B; an element directly in the model gives an empty string.
        while ((namespace != null) && (namespace != ElementUtil.getCurrentModel())) {
            namespacePath.insert(0, namespace.getNameString() + "::");
            namespace = namespace.getNamespace();
        }

        if (namespacePath.length() > 0) {
            namespacePath.setLength(namespacePath.length() - 2);
        }

        return namespacePath.toString();
    }

    /**
     * 可視性の種類のコンボボックスの内容を設定します
     */
    public static void fillVisibilities(JComboBox combo) {

        // Items are added from most to least visible.
        combo.addItem(UVisibilityKind.PUBLIC);
        combo.addItem(UVisibilityKind.PROTECTED);
        combo.addItem(UVisibilityKind.PACKAGE);
        combo.addItem(UVisibilityKind.PRIVATE);
    }

    // -------------------------------------------------------------------------

    /**
     * 更新リスナの有効/無効を切り替えます。
     */
    public void setAllEnabled(boolean enabled) {

        // コンボ
        ModelComboBox.getModelUpdateListener().setEnabled(enabled);

        // チェック・ボックス
        ModelUpdateCheckBox.getModelUpdateAction().setEnabled(enabled);

        // テキストField
        ModelUpdateTextField.getActionHandler().setEnabled(enabled);
        // These handlers come from static accessors, and the text area handler toggled next is a
        // static field, so the switch is not limited to this panel's own components.
        ModelUpdateTextField.getFocusHandler().setEnabled(enabled);

        // テキストArea
        textAreaFocusHandler.setEnabled(enabled);
    }

    // -------------------------------------------------------------------------

    public static String getLocalizedString(String key) {
        // A missing resource yields the key itself, so an untranslated label shows its key instead
        // of failing.
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void addLabeledField(
        JPanel panel, ColumnLayout layout, String labelKey, JComponent field) {

        JLabel label = new JLabel(getLocalizedString(labelKey));

        // The field's minimum width is reduced before it joins the layout, so it cannot force the
        // panel wider.
        limitMinimumSize(field);

        layout.addPair(panel, label, field);
    }

    public static EditorTextArea createScrollTextArea(JPanel panel) {
        EditorTextArea info = new EditorTextArea();
        // Every text area created here shares the one static focus handler that setAllEnabled
        // toggles.
        info.addFocusListener(textAreaFocusHandler);

        configureLineWrap(info);

        panel.add("Center", info);

        // Swing moves a component to its new parent, so building the scroll pane around the area
        // takes the area out of the panel; the panel keeps the scroll pane added next.
        JScrollPane pane = new JScrollPane(info);
        panel.add("Center", pane);

        return info;
    }

    public static void configureLineWrap(EditorTextArea info) {
        // One preference switches line wrap and word-boundary wrapping together.
        boolean activate = AppContext.viewPreferences.getBooleanWithDefault("basic.allow_line_wrap_in_base_definition");

        if (activate) {
            info.setLineWrap(true);
            info.setWrapStyleWord(true);
        } else {
            info.setLineWrap(false);
            info.setWrapStyleWord(false);
        }
    }

    public void performAction(String cmd) {
        // Runs a ToolAction for the command directly, with this panel as the event source and 0 as
        // the event id.
        ToolAction a = new ToolAction(cmd);
        a.actionPerformed(new ActionEvent(this, 0, cmd));
    }

    // -------------------------------------------------------------------------

    public TypeExpression parseTypeExpression(String typeExpr) {

        // Returns null unless the text resolves to a classifier. The type part before the
        // dash-separated path then supplies the range count at index 1 and the multiplicities.
        UClassifier classifier = findClassifier(typeExpr);

        if (classifier != null) {
            Object[] typeExprs = TypeExpression.parseType(IconLoader.splitDashSeparated(typeExpr)[0]);
            int ranges = ((Integer) typeExprs[1]).intValue();

            int[][] multis = UMultiplicityRange.getMultiplicityRanges(modelElement, typeExprs);

            return new TypeExpression(classifier, ranges, multis);
        }

        return null;
    }

    public UClassifier findClassifier(String typeExpr) {
        // Mode -1 is passed on to checkType, which does not use it.
        return resolveClassifier(typeExpr, -1);
    }

    public UClassifier resolveClassifier(String typeExpr, int mode) {

        String[] exprAndPath = IconLoader.splitDashSeparated(typeExpr);

        Object firstPart = null;

        // Association ends parse the type part with the second argument false.
        if (modelElement instanceof UAssociationEnd) {
            firstPart = TypeExpression.parseType(exprAndPath[0], false);
        } else {
            firstPart = TypeExpression.parseType(exprAndPath[0]);
        }

        UClassifier cls = null;

        // With a path, the classifier is looked up by the first parsed part and the path joined
        // with " - ", so type Foo and path pkg give "Foo - pkg". When nothing is found, invalid
        // takes the answer from checkType.
        if ((exprAndPath[1] != null) && !exprAndPath[1].equals("")) {
            String clsName = new StringBuffer().append(((Object[]) firstPart)[0]).append(" - ").append(exprAndPath[1]).toString();

            UClassifier c = IconLoader.findClassifierByPath(clsName);

            if (c == null) {
                invalid = checkType((Object[]) firstPart, mode, exprAndPath[1]);
            } else {
                cls = c;
            }
        } else {
            String firstElement = (String) ((Object[]) firstPart)[0];

            Object val = IconLoader.findClassifier(firstElement);

            if (val == null) {
                // An unknown name sets invalid from the creation prompt, except the literal text
                // UnknownType, which is marked valid with no classifier.
                invalid = "UnknownType".equals(typeExpr) ? false
                                                         : checkType((Object[]) firstPart, mode, exprAndPath[1]);
            } else if (val instanceof String) {
                // A cancel result returns null and leaves invalid as an earlier call set it.
                if (val.equals("cancel")) {
                    // -----------------------------------------------
                    // 選択キャンセルの場合
                    // -----------------------------------------------

                    // 何もしない

                } else if (val.equals(IconLoader.chooseTypeLabel)) {
                    // -----------------------------------------------
                    // クラス選択の場合
                    // -----------------------------------------------

                    invalid = true;
                }
            } else if (val instanceof UClassifier) {
                // Non-primitive classifiers are always accepted. A primitive is accepted only
                // while the element has no presentations; otherwise null is returned, with an
                // error message for properties.
                if (!(val instanceof JUPrimitive) || modelElement.getPresentations().isEmpty()) {
                    cls = (UClassifier) val;
                } else {
                    if (modelElement instanceof UProperty) {
                        MessageView.showError("app", "tell_no_changed.message");
                    }
                }
            }
        }

        // invalid is written only on some paths, so callers read it together with the returned
        // classifier.
        return cls;
    }

    /**
     * 型名に対応するクラスの新規作成を確認します。
     */
    public boolean checkType(
        Object[] typeExpr,
        int newKind,
        String remaining) {

        // Only the type name at index 0 is used; newKind and remaining do not affect the result.
        boolean createClass = IconLoader.confirmNewClassForType((String) typeExpr[0]);

        return createClass;
    }

    public void setParentPanel(PropertyPanel parentPanel) {
        this.parentPanel = parentPanel;
    }

    public boolean isObserving() {
        return observing;
    }

    /**
     * コンポーネントのMiniumSizeの横幅を小さくします。
     * これによりパネルの横幅はコンポーネントにひっぱれなくなります。
     * @param component
     */
    public void limitMinimumSize(JComponent component) {
        if (component != null && component.getPreferredSize() != null) {
            // The minimum width becomes 10 pixels and the preferred height is kept, so a component
            // 200 pixels wide can be squeezed down to 10.
            component.setMinimumSize(new Dimension(10, component.getPreferredSize().height));
        }
    }
}
