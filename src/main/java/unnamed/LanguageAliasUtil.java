/*
 * Builds display names for model elements and diagram presentations from a format pattern kept as
 * a tagged value on the current model. It also reads and writes the two alias values that such
 * patterns name. formatName expands the pattern by putting the raw name or an alias in place of
 * each token, and getDisplayName, getQualifiedName and getTypeExpression build on it. Aliases live
 * as tagged values on model elements and as extension properties on presentations, so reads check
 * both sources and writes go to whichever kind of object is passed. isAliasEnabled reads a view
 * preference for each element kind to decide whether alias display applies.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IExtendPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IGeneralizationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

public class LanguageAliasUtil {

    /**
     * Expands the pattern token by token. ALIAS1, ALIAS2 and NAME load a value into tmp, and ">"
     * locks tmp when it is non-empty so later tokens are skipped. Any other character is appended
     * to tmp and ends the group. Each group is added to the result and the lock is cleared, so a
     * fallback chain reaches only to the next literal. With alias1 "Kunde" and name "Customer",
     * "ALIAS1>NAME" gives "Kunde", or "Customer" when alias1 is empty, and "ALIAS1 (NAME)" gives
     * "Kunde (Customer)". Null input gives an empty string.
     */
    public static String formatName(Object o) {
        if (o == null) {
            return "";
        }

        String rv = "";
        String tmp = "";
        boolean found = false;
        // フォーマットパターンの取得
        String pattern = getAliasPattern();
        // Any pattern that does not start with ALIAS1 or ALIAS2, including a missing one, is
        // replaced by plain NAME. A pattern that begins with NAME or with a literal is therefore
        // never used.
        if (pattern.equals("") || !isAliasPattern(pattern)) {
            // フォーマットパターンの規定値
            pattern = "NAME";
        }
        // 連結
        while (pattern.length() > 0) {
            while (pattern.length() > 0) {
                // Each token assigns to tmp rather than appending to it. Adjacent tokens with
                // nothing between them keep only the last value, so "ALIAS1NAME" yields just the
                // name.
                if (pattern.startsWith("ALIAS1")) {
                    // ALIAS1 が有効な場合置換
                    pattern = pattern.substring("ALIAS1".length());
                    if (!found) {
                        tmp = getAlias1(o);
                    }
                } else if (pattern.startsWith("ALIAS2")) {
                    // ALIAS2 が有効な場合置換
                    pattern = pattern.substring("ALIAS2".length());
                    if (!found) {
                        tmp = getAlias2(o);
                    }
                } else if (pattern.startsWith("NAME")) {
                    // NAME 置換
                    pattern = pattern.substring("NAME".length());
                    if (!found) {
                        tmp = getRawName(o);
                    }
                } else if (pattern.startsWith(">")) {
                    // '>' の前で置換文字列が得られていれば、以降の置換を行わない
                    pattern = pattern.substring(">".length());
                    // An empty value leaves the lock off, so the next token gets its turn; this is
                    // what makes ">" act as a fallback separator.
                    if (tmp.length() > 0) {
                        found = true;
                    }
                } else {
                    // The literal joins the current group, and the break flushes that group into
                    // the result before the next token can overwrite tmp.
                    tmp += pattern.substring(0, 1);
                    pattern = pattern.substring(1);
                    break;
                }
            }
            rv += tmp;
            tmp = "";
            found = false;
        }

        return rv;
    }

    /**
     * 物理名／内容名切換えを考慮した表示名を返す.
     * 引数のどちらかが NULL の場合は、formatName() の結果を返す.
     * An alternative version of formatName() that supports ER diagram's display mode (internal names vs physical names.)
     * 
     * @param o UModelElement
     * @param d UERDiagram
     * @return String
     */
    public static String getDisplayName(UModelElement o, UERDiagram d) {
        // 物理名／内容名切換え処理の対象だったら
        if (o instanceof EREntity || o instanceof ERAttribute) {
            // Only ER entities and attributes shown on a non-null diagram in "Physical Model" mode
            // take this path; every other case goes to formatName.
            if (d != null) {
                // ER図の表示種別が物理論理の場合のみ
                if ("Physical Model".equals(d.getModelType())) {
                    // 内容名取得
                    String rv = getAlias3(o);
                    // 内容名未設定の場合
                    if ("".equals(rv)) {
                        // NAME
                        rv = "(" + o.getNameString() + ")";
                    }
                    // 物理名表示 -> 別名表示処理を追加
                    String pattern = getAliasPattern();
                    // フォーマットパターンに別名１設定が有効な場合
                    if (pattern.startsWith("ALIAS1")) {
                        // 別名１有効な場合のみ
                        String tmp = getAlias1(o);
                        // Here the pattern only decides which alias may override the logical name,
                        // which comes from alias3 or from the bracketed name. Literals, ">" and
                        // NAME tokens have no effect, the pattern is not checked as it is in
                        // formatName, and an empty alias keeps the earlier value. For example, an
                        // empty alias3 and the name CUST give "(CUST)", but a pattern starting
                        // with ALIAS1 plus alias1 "Customer" gives "Customer".
                        if (!tmp.equals("")) {
                            rv = tmp;
                        }
                    // フォーマットパターンに別名２設定が有効な場合
                    } else if (pattern.startsWith("ALIAS2")) {
                        // 別名２有効な場合のみ
                        String tmp = getAlias2(o);
                        if (!tmp.equals("")) {
                            rv = tmp;
                        }
                    }
                    // Returns here, so the physical-mode name never passes through formatName.
                    return rv;
                }
            }
        }
        return formatName(o);
    }

    /**
     * Also accepts an empty pattern, although formatName has already turned an empty pattern into
     * NAME before calling this.
     */
    private static boolean isAliasPattern(String pattern) {
        if (pattern.startsWith("ALIAS1") ||
            pattern.startsWith("ALIAS2") ||
            pattern.equals("")) {
            return true;
        }
        return false;
    }

    /**
     *
     * モデルから現在のフォーマットパターンを取得する
     * @return String
     */
    public static String getAliasPattern() {
        // Returns an empty string when there is no current model or the model has no pattern tag;
        // formatName turns that into the NAME default.
        UModel umodel = ElementUtil.getCurrentModel();
        if (umodel == null) {
            return "";
        }
        UTaggedValue taggedValue = SimpleModelElement.getTaggedValue(umodel, "jude.multi_language.indicatory");
        if (taggedValue == null) {
            return "";
        }

        return taggedValue.getValue().getBody();
    }

    private static String getRawName(Object o) {
        // The checks run in order. Text presentations give their text, comments their body, and
        // transitions the name from their simple-UML wrapper. Other model elements give their name
        // string, and anything else gives an empty string.
        if (o instanceof ITextPresentation) {
            return ((ITextPresentation) o).getText();
        } else if (o instanceof UModelElement) {
            // コメントの場合
            if (o instanceof UComment) {
                return ((UComment) o).getBody();

            } else if (o instanceof UTransition) {
                return SimpleUmlUtil.getSimpleUml((UModelElement) o).getName();
            }

            return ((UModelElement) o).getNameString();
        }
        return "";
    }

    private static String getAliasValue(Object o, String key) {
        // The model element's tagged value is tried first and the presentation's extension
        // property second. An object of both kinds that has the tag never reaches its property. An
        // empty string means no alias.
        if (o instanceof UModelElement) {
            UTaggedValue taggedValue = SimpleModelElement.getTaggedValue((UModelElement) o, key);
            if (taggedValue != null) {
                return taggedValue.getValue().getBody();
            }
        }
        if (o instanceof IUPresentation) {
            String val = ((IUPresentation) o).getExtensionProperty(key);
            if (val != null) {
                return val;
            }
        }
        return "";

    }
    
    /**
     * “別名 1”の文字列を取得します。
     * 
     * @param o Object
     * @return String “別名 1”
     */
    public static String getAlias1(Object o) {
        // Both aliases are read through getAliasValue, so the value may come from a tagged value
        // or from a presentation property.
        return getAliasValue(o, "jude.multi_language.alias1");
    }

    /**
     * “別名 2”の文字列を取得します。
     * 
     * @param o Object
     * @return String “別名 2”
     */
    public static String getAlias2(Object o) {
        return getAliasValue(o, "jude.multi_language.alias2");
    }

    public static String getAlias3(Object o) {
        // Reads the key "alias3", which getDisplayName uses as the logical name of ER elements.
        return getAliasValue(o, "alias3");
    }
    
    private static void setTaggedValue(UModelElement element, String key, String value) {
        // Edits go through the current project's document, so a current project must exist.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        UTaggedValue tv = SimpleModelElement.getTaggedValue(element, key);
        // An empty value means no alias: nothing is created when the tag is absent, and the tag is
        // removed when it is present. A null value throws NullPointerException when the tag is
        // absent.
        if (tv == null) {
            if (!value.equals("")) {
                SimpleTaggedValue stv = new SimpleTaggedValue(doc);
                stv.createTaggedValue(element);
                stv.setTag(key);
                stv.setValue(value);
            }
        } else {
            SimpleTaggedValue stv = (SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(tv);
            if ("".equals(value)) {
                stv.remove();
            } else {
                stv.setValue(value);
            }
        }
    }

    private static void setPresentationProperty(IUPresentation ip, String key, String value) {
        // Unlike the tagged-value path, an empty string is stored as it is and not removed.
        ip.putExtensionProperty(key, value);
        ip.update(null, null);
    }

    /**
     * “別名１”の文字列を設定します。
     * 
     * @param ip IUPresentation
     * @param value “別名１”に設定する文字列
     */
    public static void setAlias1(IUPresentation ip, String value) {
        // The overload is chosen by the argument's declared type. Presentations store the alias as
        // an extension property, and model elements store it as a tagged value.
        setPresentationProperty(ip, "jude.multi_language.alias1", value);
    }

    /**
     * “別名２”の文字列を設定します。
     * 
     * @param ip IUPresentation
     * @param value “別名２”に設定する文字列
     */
    public static void setAlias2(IUPresentation ip, String value) {
        setPresentationProperty(ip, "jude.multi_language.alias2", value);
    }

    /**
     * “別名１”の文字列を設定します。
     * 
     * @param element UModelElement
     * @param value “別名１”に設定する文字列
     */
    public static void setAlias1(UModelElement element, String value) {
        setTaggedValue(element, "jude.multi_language.alias1", value);
    }

    /**
     * “別名２”の文字列を設定します。
     * 
     * @param element UModelElement
     * @param value “別名２”に設定する文字列
     */
    public static void setAlias2(UModelElement element, String value) {
        setTaggedValue(element, "jude.multi_language.alias2", value);
    }

    /**
     * 修飾名を返します。 例）hoge::pkg::name
     * 
     * @param element UModelElement
     * @return 修飾名
     */
    public static String getQualifiedName(UModelElement element) {
        // Walks outward through the enclosing namespaces and stops at the current model or when
        // none is left. Each raw name is inserted at the front with "::", so outer names come
        // first. Only the element itself is formatted with aliases. Order in package sales inside
        // package app gives "app::sales::Order", and an element placed directly in the model gives
        // just its formatted name.
        UNamespace space = element.getNamespace();
        StringBuffer buf = new StringBuffer();

        while (space != null) {
            // The check is a reference comparison, and the current model's own name is left out.
            if (space == ElementUtil.getCurrentModel()) {
                break;
            }
            buf.insert(0, space.getNameString() + "::");
            space = space.getNamespace();
        }
        buf.append(formatName(element));
        return buf.toString();
    }

    /**
     * フォーマットパターンに基づく型表示文字列を取得します。
     * 
     * @param type UClassifier 型
     * @param mult UMultiplicity 多重度
     * @return フォーマットパターンに基づく型表示文字列
     */
    public static String getTypeExpression(UClassifier type, UMultiplicity mult) {
        // Primitive types keep their plain expression with no alias substitution. Other types use
        // the formatted name followed by the dimension suffix derived from the multiplicity.
        if (type instanceof UPrimitive) {
            return TypeExpression.getExpression(type, mult);
        }
        return formatName(type) + TypeExpression.getDimention(mult);
    }

    /**
     * エイリアス表示の対象かどうかを判定します。<br>
     * <ul>
     * <li>下記以外の場合は true を返す</li>
     * </ul>
     * 
     * @param o Object 判定対象
     * @return true 対象アイテム、false 対象外
     */
    public static boolean isAliasEnabled(Object o) {
        // Branch order matters because one object can match several tests. Domain classifiers are
        // tested before other classifiers, ER attributes before plain attributes, and usages with
        // realize or use stereotypes before generic dependencies. Attributes with and without an
        // owner read different preference keys. Frames are turned off only on sequence and state
        // machine diagrams; other frames and every unmatched object fall through to true.
        if (o instanceof IFramePresentation) {
            UDiagram diagram = ((IFramePresentation) o).getDiagram();
            if (diagram instanceof UInteractionDiagram) {
                // シーケンス図
                return false;
            } else if (diagram instanceof UStateChartDiagram) {
                // ステートマシン図
                return false;
            }
        } else if (o instanceof IModelPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.model");

        } else if (o instanceof ISubsystemPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.subsystem");

        } else if (o instanceof IPackagePresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.package");

        } else if (o instanceof UDiagram) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.diagram");

        } else if (o instanceof UUseCase || o instanceof IUseCasePresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.usecase");

        } else if (o instanceof EREntity || o instanceof EREntityPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.entity");

        } else if (o instanceof UClassifier && SimpleClassifier.isDomain((UClassifier) o)) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.domain");

        } else if (o instanceof UClassifier || o instanceof IClassifierPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.class");

        } else if (o instanceof ERAttribute && ((UAttribute) o).getOwner() != null) {
            // Primary-key attributes and other ER attributes are switched by separate preferences.
            if (((ERAttribute) o).isPrimaryKey()) {
                return AppContext.viewPreferences.getBooleanWithDefault(
                        "ui.alias.group.basic.primary_key");
            }
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.other_key");

        } else if (o instanceof UAttribute && ((UAttribute) o).getOwner() != null) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.attribute");

        } else if (o instanceof UOperation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.operation");

        } else if (o instanceof UParameter) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.parameter");

        } else if (o instanceof UAssociation || o instanceof IAssociationPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.association");

        } else if (o instanceof UGeneralization || o instanceof IGeneralizationPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.generalization");

        } else if ((o instanceof UUsage && StereotypeUtils.isRealizeStereotype((UUsage) o))
                || (o instanceof IUsagePresentation &&
                        StereotypeUtils.isRealizeStereotype(((IUsagePresentation) o).getModel())
                ) ) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.realization");

        } else if ((o instanceof UUsage && StereotypeUtils.isUseStereotype((UUsage) o))
                || (o instanceof IUsagePresentation &&
                        StereotypeUtils.isUseStereotype(((IUsagePresentation) o).getModel())
                ) ) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.usage");

        } else if (o instanceof UDependency || o instanceof IDependencyPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.dependency");

        } else if (o instanceof UAssociationEnd) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.roll");

        } else if (o instanceof UAttribute && ((UAttribute) o).getOwner() == null) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.qualifier");

        } else if (o instanceof UConstraint) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.constraint");

        } else if (o instanceof UObject || o instanceof IObjectClassPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.object");

        } else if (o instanceof ULink || o instanceof IObjectLinkPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.link");

        } else if (o instanceof ULinkEnd) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.link_roll_name");

        } else if (o instanceof UComment || o instanceof INotePresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.note");

        } else if (o instanceof IMMTopicPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.topic");

        } else if (o instanceof UClass || o instanceof ITextPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.text");

        } else if (o instanceof UExtend || o instanceof IExtendPresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.extend");

        } else if (o instanceof UInclude || o instanceof IIncludePresentation) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.include");

        } else if (o instanceof UExtensionPoint) {
            return AppContext.viewPreferences.getBooleanWithDefault(
                    "ui.alias.group.basic.extension_point");
        }

        // 上記以外は処理する
        return true;
    }
}
