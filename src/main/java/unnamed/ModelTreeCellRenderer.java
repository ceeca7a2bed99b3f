/*
 * Tree cell renderer for the model tree. It returns a panel holding this label plus three gray
 * labels: one for a lock icon or version suffix, one for a status icon and one for a use case
 * level icon. Each call first clears the extra labels, then picks a base icon from the leaf or
 * expanded state. It then refines icon and text from the element or presentation held in the
 * node's PresentationRef. Logged-in sessions add version text and a modified marker. Package ids
 * set through setOwnerPackageIds and setSubPackageIds choose a red or a blue lock.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModifyHistoryManager;
import JP.co.obnevio.caddies.jomt.jmodel.Template;
import JP.co.obnevio.caddies.jomt.jmodel.TemplateItem;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionProperty;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplateItem;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.IExObservable;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * モデルツリー用のセルレンダラ
 */
public class ModelTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Iconを表示するかしないかのフラグ。
     */
    private boolean showIcon = true;

    /**
     * This panel is what the tree actually receives. It holds this renderer followed by the
     * status, suffix and level labels, in one left-aligned row without gaps.
     */
    public JPanel panel;

    private JLabel suffixLabel;    // ロックアイコン表示用ラベル

    public JLabel statusLabel;     // 状態アイコン表示用ラベル

    public JLabel levelLabel;      // レベルアイコン表示用ラベル

    /**
     * Ids of packages shown with the red lock. The array starts empty and is replaced as a whole
     * by setOwnerPackageIds.
     */
    private String[] ownerPackageIds = {};

    /**
     * Ids of packages shown with the blue lock. The array starts empty and is replaced as a whole
     * by setSubPackageIds.
     */
    private String[] subPackageIds = {};

    private UCDescriptionProperty descriptionProperty;

    /**
     * コンストラクタ。
     */
    public ModelTreeCellRenderer() {
        this.suffixLabel = new JLabel();
        this.statusLabel = new JLabel();
        this.levelLabel  = new JLabel();
        this.descriptionProperty = UCDescriptionProperty.getInstance();

        FlowLayout flow = new FlowLayout(FlowLayout.LEFT, 0, 0);
        this.panel = new JPanel(flow);

        // The panel and labels are non-opaque, so they paint no background of their own.
        this.panel.setOpaque(false);
        this.setOpaque(false);

        this.statusLabel.setOpaque(false);
        this.statusLabel.setForeground(Color.GRAY);
        this.suffixLabel.setOpaque(false);
        this.suffixLabel.setForeground(Color.GRAY);
        this.levelLabel.setOpaque(false);
        this.levelLabel.setForeground(Color.GRAY);

        // Adding the renderer itself makes it the first cell of the row, ahead of the three extra
        // labels.
        this.panel.add(this);
        this.panel.add(this.statusLabel);
        this.panel.add(this.suffixLabel);
        this.panel.add(this.levelLabel);
    }

    /**
     * レンダリングする際のコンポーネント取得メソッド。
     *
     * @param tree  レンダリングの対象となっているJTree
     * @param value ツリーに表示される諸値
     * @param sel   ノードが選択されているかどうか
     * @param expanded  ノードが展開されているかどうか
     * @param leaf  ノードが葉であるかどうか
     * @param row   行
     * @param hasFocus  該当ノードがフォーカスを持っているかどうか
     * @return Component
     */
    public Component getTreeCellRendererComponent(
            JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {

        // The text comes from the tree's conversion of the node, which uses its toString, before
        // any element-specific override below.
        String stringValue = tree.convertValueToText(value, sel,
                                 expanded, leaf, row, hasFocus);
        // One renderer serves every row, so the extra labels are cleared first; otherwise an icon
        // or suffix from the previous row would remain.
        this.suffixLabel.setIcon(null);
        this.suffixLabel.setText("");
        this.statusLabel.setIcon(null);
        this.levelLabel.setIcon(null);
        this.setEnabled(tree.isEnabled());
        this.setText(stringValue);

        if (sel) {
            this.setForeground(getTextSelectionColor());
        } else {
            this.setForeground(getTextNonSelectionColor());
        }

        this.setIconValue(ProjectViewIcons.getClassIcon());

        if (leaf){
            this.setIconValue(getLeafIcon());
        }else if (expanded){
            this.setIconValue(getOpenIcon());
        }else{
            this.setIconValue(getClosedIcon());
        }

        // An entry named ".." always shows the closed folder icon, and an entry named "Relation"
        // shows the relation icon, even when it is a leaf.
        if (stringValue != null) {
            if (stringValue.equals("..")) {
                this.setIconValue(getClosedIcon());
            }

            if (stringValue.equals("Relation")) {
                this.setIconValue(ProjectViewIcons.getRelationIcon());
            }

        }

        if (value instanceof DefaultMutableTreeNode){
            Object nodeObj = ((DefaultMutableTreeNode)value).getUserObject();

            // Only nodes holding a PresentationRef get element-specific rendering; other user
            // objects keep the generic icon and text.
            if (nodeObj != null && nodeObj instanceof PresentationRef) {
                UElement element = ((PresentationRef) nodeObj).getElement();

                // A reference with no element is a presentation-only node. Mind map topics and
                // text get their own icons and hyperlink markers, and frames get an icon only. Any
                // other presentation is resolved to its model element, which the later checks then
                // use.
                if (element == null) {
                    IUPresentation presentation =
                        ((PresentationRef) nodeObj).getPresentation();

                    if (presentation instanceof IMMTopicPresentation) {
                        this.setIconValue(ProjectViewIcons.getMindmapTopicIcon());
                        updateReferenceIcon((IExObservable) presentation);

                    } else {
                        if (presentation instanceof ITextPresentation) {
                            this.setIconValue(ProjectViewIcons.getTextIcon());
                            updateReferenceIcon((IExObservable) presentation);

                        } else {
                            if (presentation instanceof IFramePresentation) {
                                this.setIconValue(ProjectViewIcons.getFrameIcon());

                            } else {
                                // presentetionに対応するモデル要素を取得する
                                element = (UElement)presentation.getModel();
                                this.setIconValue(ProjectViewIcons.getElementIcon(element));
                            }
                        }
                    }

                } else {
                    this.setIconValue(ProjectViewIcons.getElementIcon(element));
                }

                // Version text and the modified marker appear only while logged in. For example, a
                // modified package whose getVersion gives 3 gets the suffix " [ver.3](*)" and red
                // text.
                if (AppContext.loginState.loggedIn) {
                    boolean isMod = isModified2(((PresentationRef)nodeObj).getPresentation(),
                            element);
                    String suffix = isMod ? "(*)" : "";
                    this.suffixLabel.setText(this.getVersionText(element)
                            + suffix);
                    if (isMod) {
                        this.setForeground(Color.RED);
                    }
                }

                // Model elements get the hyperlink marker when they have links. Use cases may also
                // get a level icon, but only when built-in description templates exist.
                if (element instanceof UModelElement) {
                    updateReferenceIcon((IExObservable) element);

                    if (element instanceof UUseCase) {
                        if (UCDescriptionTemplate.getBuiltInTemplates().size() != 0) {
                            UUseCase useCase = (UUseCase) element;
                            updateUseCaseLevelIcon(useCase);
                        }

                    } else if ((element instanceof EREntity) ||
                               (element instanceof UClassifier &&
                                SimpleClassifier.isDomain((UClassifier) element))) {

                        // The cast assumes the tree is a ModelTreeView.
                        if (((ModelTreeView) tree).isTrackingEnabled()) {
                            // With tracking on, ER entities and domain classifiers show their
                            // alias, or their toString in parentheses when the alias is empty.
                            setElementText(element);
                        }
                    }
                }

                // This check runs after the model element branch, so for tagged values the forced
                // icon and label replace anything set above.
                if (element instanceof UTaggedValue) {
                    // 概要仕様のデフォルトアイコンと表示名を強制的に設定する
                    if (UCDescriptionTemplate.getBuiltInTemplates().size() != 0) {
                        this.setIcon(ProjectViewIcons.getDefaultDescriptionIcon());
                        String name = localize("uml.usecase_description.label");
                        this.setText(name);
                    }
                }

                // ER attributes and relationship ends choose their text format by the tree's
                // tracking mode. Any other property changes its text only when it has a type.
                if (element instanceof UProperty) {
                    UProperty prop = (UProperty)element;
                    if (prop instanceof ERAttribute) {
                        if (((ModelTreeView) tree).isTrackingEnabled()) {
                            setElementText((UElement) prop);

                        } else {
                            this.setText(getPropertyText(prop));
                        }

                    } else if (element instanceof ERRelationshipEnd) {
                        ERRelationshipEnd end = (ERRelationshipEnd)element;

                        // A relationship end without a type keeps the tree's default text.
                        if (end.getType() != null) {
                            if(((ModelTreeView) tree).isTrackingEnabled()){
                                this.setText(getTypedRelationshipEndText(end));
                            }else{
                                this.setText(getRelationshipEndText(end));
                            }
                        }

                    } else if (prop.getType() != null) {
                        this.setText(getPropertyText(prop));
                    }
                }

                if (element != null) {
                    // ReadOnly属性のアイコンを表示
                    if ((element instanceof UDiagram)   ||
                        (element instanceof UClassifier)) {

                        // Read-only diagrams and classifiers get the read-only icon. It shares
                        // statusLabel with the hyperlink icon, so it replaces any hyperlink icon
                        // set earlier.
                        if (element.isReadOnly()) {
                            updateReadOnlyIcon((IExObservable) element);
                        }
                    }

                }
                // Sub-package membership is tested first, so an id in both lists gets the blue
                // lock. The suffix label's enabled state follows the tree.
                if(element instanceof UPackage){
                    if(isInSubList((UPackage)element)){
                        this.suffixLabel.setIcon(ProjectViewIcons.getLockBlueIcon());
                        this.suffixLabel.setEnabled(tree.isEnabled());
                    }else if(isInOwnerList((UPackage)element)){
                        this.suffixLabel.setIcon(ProjectViewIcons.getLockRedIcon());
                        this.suffixLabel.setEnabled(tree.isEnabled());
                    }
                }
            }
            // Set the Project Icon
            if (((DefaultMutableTreeNode) value).isRoot()){
                this.setIconValue(ProjectViewIcons.getProjectPackageIcon());
            }
        }

        // selected is the inherited field that DefaultTreeCellRenderer reads when painting the
        // selection highlight.
        this.selected =  sel;
        // Laying out the panel here sizes and places the labels for this row's text and icons
        // before the tree paints them.
        this.panel.doLayout();
        return this.panel;
    }

    /**
     * With an element, the shared ModifyHistoryManager is asked about the element; without one, it
     * is asked about the presentation. A tagged value whose body is "create_description" is never
     * reported as modified.
     */
    private boolean isModified2(IUPresentation presentation, UElement element) {
        boolean isMod;
        if (element != null) {
            ModifyHistoryManager history = ModifyHistoryManager.getManager();
            isMod = history.isModified(element);
            if (element instanceof UTaggedValue) {
                UUninterpreted value = ((UTaggedValue) element).getValue();
                if (value != null  &&
                    value.getBody().equals("create_description")) {

                    isMod = false;
                }
            }

        } else {
            ModifyHistoryManager history = ModifyHistoryManager.getManager();
            isMod = history.isModified(presentation);
        }

        return isMod;
    }

    /**
     * Uses the alias from LanguageAliasUtil and falls back to the toString in parentheses when the
     * alias is empty. ER attributes append ":" and their type name; for example, alias "Order"
     * with type "Date" gives "Order:Date".
     */
    private void setElementText(UElement element) {
        String name = LanguageAliasUtil.getAlias3(element);
        name = "".equals(name) ? "(" + element.toString() + ")" : name;

        if (element instanceof ERAttribute) {
            name += ":" + this.getTypeName((UProperty) element);
        }

        this.setText(name);
    }

    private String getRelationshipEndText(ERRelationshipEnd end) {
        StringBuffer name = new StringBuffer();

        name.append(end.getNameString());
        name.append(":");
        name.append(this.getTypeName((UProperty) end));
        name.append(this.getMultiplicityText(end));

        return name.toString();
    }

    /**
     * Like getRelationshipEndText, except that the type is shown by its alias, or by its name in
     * parentheses when the alias is empty. An undefined type shows as UnknownType.
     */
    private String getTypedRelationshipEndText(ERRelationshipEnd end) {
        SimpleProperty sprop =
            (SimpleProperty) SimpleUmlUtil.getSimpleUml(end);

        StringBuffer name = new StringBuffer();

        name.append(end.getNameString());
        name.append(":");

        if (sprop.isTypeUndefined()) {
            name.append("UnknownType");
        } else {
            String alias = LanguageAliasUtil.getAlias3(end.getType());
            alias = "".equals(alias) ? "(" + end.getType().getNameString() + ")" : alias;
            name.append(alias);
        }

        name.append(this.getMultiplicityText(end));

        return name.toString();
    }

    /**
     * Builds the name, a colon, the type name and the multiplicity text. The multiplicity text is
     * empty unless the property is a UAttribute.
     */
    private String getPropertyText(UProperty prop) {
        StringBuffer name = new StringBuffer();

        name.append(prop.getNameString());
        name.append(":");
        name.append(this.getTypeName(prop));
        name.append(this.getMultiplicityText(prop));

        return name.toString();
    }

    private String getMultiplicityText(UProperty prop) {
        if (prop instanceof UAttribute) {
            // 多重度[x]のみ取得
            return TypeExpression.getDimention(prop.getMultiplicity());

        } else {
            return "";
        }
    }

    /**
     * バージョン番号を取得する。<br/>
     *
     * @param element 要素
     * @return バージョン番号(ex.:" [ver.1.0]"）
     */
    private String getVersionText(UElement element) {
        // Only packages that are not ER sub-packages get version text. Everything else yields the
        // empty string, and the caller then appends the modified marker to it.
        String text = "";
        if (element instanceof UPackage
                && !SimplePackage.isERSubPackage((UPackage) element)) {
            // 未解決フラグがオフの場合
            if (!element.isUnsolvedFlag()) {
                // バージョン情報を付加
                text = " [ver." + element.getVersion() + "]";

            } else { // 未解決フラグがオンの場合
                // <未解決>インジケータを付加
                String unsolved = localize("ui.text.unsolved_indecator.label");
                text = " [" + unsolved + "]";
            }
        }
        return text;
    }

    /**
     * The type is checked through the SimpleProperty view. A property with an undefined type
     * yields "UnknownType" without calling getType.
     */
    private Object getTypeName(UProperty prop) {
        SimpleProperty sprop =
            (SimpleProperty) SimpleUmlUtil.getSimpleUml(prop);

        return (sprop.isTypeUndefined()) ? "UnknownType"
                                         : prop.getType().getNameString();
    }

    /**
     * Scans the applied template in order and returns the tag of the first item whose option is
     * the use case level type. Returns null when no item has that option.
     */
    private String getUseCaseLevelTag() {

        Template appliedTemplate = UCDescriptionTemplate.getAppliedTemplate();
        int size = appliedTemplate.size();

        for (int i = 0; i < size; i++) {
            TemplateItem item = appliedTemplate.getTemplateItem(i);
            String option = item.getOption();

            if (option.equals(UCDescriptionTemplateItem.USECASE_LEVEL_TYPE)) {
                return item.getTag();
            }
        }

        return null;
    }

    /**
     * レンダリングを行うコンポーネントに Icon をセットする。
     *
     * @param icon コンポーネントに対してセットするアイコン
     */
    private synchronized void setIconValue(Icon icon) {
        this.setIcon(icon);
    }

    /**
     * 相互参照アイコンの表示状態を更新する。
     *
     * @param element 更新対象の要素
     */
    private void updateReferenceIcon(IExObservable element) {

        // The hyperlink icon is set only when links exist. Since statusLabel was cleared at the
        // start of rendering, nodes without links show no icon.
        if (!HyperlinkUtil.getHyperlinks(element).isEmpty()) {
            Icon icon = ProjectViewIcons.getHyperlinkIcon();
            this.statusLabel.setIcon(icon);
        }
    }

    /**
     * レベルアイコンの表示状態を更新する。
     *
     * @param useCase 更新対象のユースケース
     */
    private void updateUseCaseLevelIcon(UUseCase useCase) {

        // タグを取得する。
        String tag = getUseCaseLevelTag();
        // If the applied template has no level tag, no level icon is shown.
        if (tag == null) {
            return;
        }

        // タグ値を取得する。
        String[] level = UCDescriptionTemplateItem.getUseCaseLevelOptions();
        // The loop stops at the first tagged value with the matching tag whose body qualifies.
        // That body is the key for the icon lookup in UCDescriptionProperty.
        for (UTaggedValue value : (List<UTaggedValue>) useCase.getTaggedValue()) {
            if (tag.equals(value.getTag().getName())) {
                String option = value.getValue().getBody();
                if (option != level[0] && option.length() != 0) {
                    // タグ値にアイコンが登録されているか調べる。
                    Icon icon = descriptionProperty.getUseCaseLevelIcon(option);
                    this.levelLabel.setIcon(icon);
                    return;
                }
            }
        }
    }

    private void updateReadOnlyIcon(IExObservable element) {
        Icon icon = ProjectViewIcons.getReadOnlyIcon();
        this.statusLabel.setIcon(icon);
    }

    private boolean isInOwnerList(UPackage up){
        boolean result = false;
        if(containsId(up.getId(), this.ownerPackageIds)){
            result = true;
        }
        return result;
    }

    private boolean isInSubList(UPackage up){
        boolean result = false;
        if(containsId(up.getId(), this.subPackageIds)){
            result = true;
        }
        return result;
    }

    /**
     * Linear search by exact id match; an empty array never matches.
     */
    private boolean containsId(String id,String[] ids){
        for (int i = 0; i < ids.length; i++) {
            if(id.equals(ids[i])){
                return true;
            }
        }
        return false;
    }

    public boolean isShowIcon() {
        return this.showIcon;
    }

    public void setShowIcon(boolean show) {
        this.showIcon = show;
    }

    /**
     * The array is stored as given, so later changes made by the caller show up in rendering.
     */
    public void setOwnerPackageIds(String[] ownerPackageElements) {
        this.ownerPackageIds = ownerPackageElements;
    }

    public void setSubPackageIds(String[] subPackageElements) {
        this.subPackageIds = subPackageElements;
    }

    /**
     * Resolves a resource key through the shared ResourceManager instance.
     */
    public static String localize(String key) {
        return ResourceManager.getInstance().getString(key);
    }
}
