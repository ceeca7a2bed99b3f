/*
 * Static helpers for the ER diagram. They read cardinality labels from the first multiplicity
 * range of an association end, look up data types and domains, and copy a parent domain's settings
 * onto a child classifier. They also check Length/Precision input against the NONE, OPTIONAL and
 * REQUIRED combo values and turn entities and attributes into display strings. The label constants
 * are read from resource bundles once, when the class initializes. Model-wide lookups go through
 * the current project's document in AppContext and return an empty list or null when there is
 * none; several per-element getters build a short-lived Simple wrapper with a null store only to
 * read one value.
 */
package JP.co.obnevio.caddies.er.util;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERDataTypeProperty;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleEREntity;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.regex.Pattern;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

/**
 * ER図のユーティリティメソッドです。
 */
public class ERUtilities {
	/**
	 * リレーションシップの濃度 0-1です。
	 */
	public static final String IS_ZERO_TO_ONE
		= ResourceManager.getDiagramEditorMessages().getString
		("diagramview.popupmenu.multiplicity01.label");

	/**
	 * リレーションシップの濃度 0-*です。
	 */
	public static final String IS_ZERO_TO_MULTI
		= ResourceManager.getDiagramEditorMessages().getString
		("diagramview.popupmenu.multiplicity_0x.label");

	/**
	 * リレーションシップの濃度 1-*です。
	 */
	public static final String IS_ONE_TO_MULTI
		= ResourceManager.getDiagramEditorMessages().getString
		("diagramview.popupmenu.multiplicity_1x.label");

	/**
	 * リレーションシップの濃度 定数です。
	 */
	public static final String IS_CONSTANT = "isconstant";

    /**
     * Length/PrecisionのNone値です。
     */
    public static final String NONE     = getItem("er_datatype.table.combo.item.none");

    /**
     * Length/PrecisionのOptional値です。
     */
    public static final String OPTIONAL = getItem("er_datatype.table.combo.item.optional");

    /**
     * Length/PrecisionのRequired値です。
     */
    public static final String REQUIRED = getItem("er_datatype.table.combo.item.required");

    /**
	 * ERRelationshipのLabelを返します。
	 * @param ae 引数
	 * @return 結果値
	 */
	public static String getERRelationshipEndCardinality(UAssociationEnd ae){
		// Only the first range decides the label. For example, 0..1 gives IS_ZERO_TO_ONE,
		// 1..UNLIMITED gives IS_ONE_TO_MULTI, 3..3 gives IS_CONSTANT, and 0..UNLIMITED or 2..5
		// gives an empty string.
		UMultiplicityRange[] mr = getMultiplicityRangeArray(ae);

		if ((mr[0].getLower() == 0) && (mr[0].getUpper() == 1)) {
			return IS_ZERO_TO_ONE;
		} else if ((mr[0].getLower() == 1) && (mr[0].getUpper() == UMultiplicityRange.UNLIMITED)) {
			return IS_ONE_TO_MULTI;
		} else if (mr[0].getLower() == mr[0].getUpper()) {
			return IS_CONSTANT;
		} else {
			return "";
		}
	}

	/**
	 * MultiplicityRangeを配列で取得します。
	 * @param ae 対象関連終端
	 * @return Range配列
	 */
	private static UMultiplicityRange[] getMultiplicityRangeArray(UAssociationEnd ae) {
        // The ranges are copied into an array in list order; callers read only index 0, so the end
        // must carry at least one range.
        List mRanges = ae.getMultiplicity().getMultiplicityRanges();

		UMultiplicityRange[] mr = new UMultiplicityRange[mRanges.size()];
		mRanges.toArray(mr);

		return mr;
	}

	/**
	 * 定数の場合、定数値を取得します。
	 * @param ae 対象の関連終端
	 * @return 定数値
	 */
	public static int getERRelationshipEndConstantNum(UAssociationEnd ae){
		// This is meaningful when the label is IS_CONSTANT, where lower equals upper, so 3..3
		// gives 3; for any other range only the lower bound is returned.
		UMultiplicityRange[] mr = getMultiplicityRangeArray(ae);
		return mr[0].getLower();
	}

	/**
	 * 基本データ型であるか
	 */
	public static boolean isBuiltInDataType(String type) {
		// The type is compared with the display label of each item in the current template. The
		// first match decides the result, and a type whose label matches no item counts as not
		// built in.
		ERDataTypeProperty property = ERDataTypeProperty.getInstance();
		String[] items = property.getDataTypeItems(property.getTemplateName());
		for (int i = 0; i < items.length; i++) {
			if (property.getLabel(items[i]).equals(type)) {
				return property.isBuiltIn(items[i]);
			}
		}
		return false;
	}

    /**
     * If the bundle lacks the key, the key itself is returned, so a missing entry does not throw
     * while the static constants above are initialized.
     */
    private static String getItem(String key) {
        try {
            return ResourceManager.getProjectViewMessages().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * 与えられたデータ型名のデータ型 Classifier を取得します。存在
     * しなければ null を返します。
     * @param typeName データ型名
     * @return データ型 Classifier
     */
    public static UClassifier getERDataType(String typeName) {
        // Linear search of the current ER datatype package. Every owned element is cast to
        // UClassifier, and the first one whose name equals typeName exactly is returned.
        UPackage currentDatatype = ElementUtil.getCurrentERDatatype();
        List ownedElements = currentDatatype.getAllOwnedElements();
        for (int i = 0; i < ownedElements.size(); i++) {
            UClassifier dataType = (UClassifier)ownedElements.get(i);
            if (dataType.getNameString().equals(typeName)) {
                return dataType;
            }
        }
        return null;

    }

    /**
     * 親Classifierのプロパティを子classifierに変更する
     * @param child
     * @param parent
     */
    public static void changeToParentProperties(UClassifier child, UClassifier parent) {
        // Works on the current project's document. Nothing changes unless parent is a domain.
        ModelDocument entityStore = AppContext.recentHistory.getCurrentProject().doc;
        SimpleClassifier simChild = new SimpleClassifier(entityStore, child);
        SimpleClassifier simParent = new SimpleClassifier(entityStore, parent);
        if (SimpleClassifier.isDomain(parent)) {
            // タイプを変更する
            simChild.setERDomainType(simParent.getERDomainType());

            // Length/Precision変更する
            if (simParent.getERDomainLengthAndPrecision() != null) {
                // A parent with no Length/Precision sets the child's to an empty string instead of
                // copying null; the default length below follows the same rule.
                simChild.setERDomainLengthAndPrecision(simParent.getERDomainLengthAndPrecision());
            } else {
                simChild.setERDomainLengthAndPrecision("");
            }

            // Not Nullを変更する
            if (parent.getConstraint("Not Null") != null) {
                // Not Null is added only when the child lacks it, so the constraint is not
                // duplicated, and it is removed from the child when the parent has none.
                if (child.getConstraint("Not Null") == null) {
                    simChild.addNotNullConstraint();
                }
            } else {
                simChild.removeNotNullConstraint();
            }

            // デフォルトを変更する
            if (simParent.getERDefaultLength() != null) {
                simChild.setERDefaultLength(simParent.getERDefaultLength());
            } else {
                simChild.setERDefaultLength("");
            }
            // 定義を変更する
            simChild.setDefinition(simParent.getDefinition());
        }
    }

    /**
     * Length/Precesionが条件と合っているかチェックします。
     * @param lengthPrecision 現在のLength/Precesion
     * @param paDomainLengthPre 親DomainのLength/Precesion
     * @param childDefaultLength 子DomainのLength/Precesion
     * @return
     */
    public static boolean isValideLengthAndPrecision(String lengthPrecision,
            String paDomainLengthPre,String childDefaultLength){
        // lengthPrecision is the mode being checked, paDomainLengthPre is the parent domain's
        // mode, and childDefaultLength is the value entered. Two forms are accepted: "n,m" and
        // "n". Under REQUIRED, a REQUIRED parent accepts only a form like "10,2", an OPTIONAL
        // parent accepts "10,2" or "10", and a NONE parent accepts only "10".
        if (lengthPrecision.equals(REQUIRED)) {
            if (paDomainLengthPre.equals(REQUIRED)) {
                if(!isLegalLettersForLengthAndPrecesion(childDefaultLength)){
                    return false;
                }
            } else if (paDomainLengthPre.equals(OPTIONAL)) {
                if (!isLegalLettersForLengthAndPrecesion(childDefaultLength)
                        && !isLegalLettersForLengthOrPrecesion(childDefaultLength))
                        {
                    return false;
                }
            } else if (paDomainLengthPre.equals(NONE)) {
                if (!isLegalLettersForLengthOrPrecesion(childDefaultLength)) {
                    return false;
                }
            }

        } else if (lengthPrecision.equals(OPTIONAL)) {
            // Under OPTIONAL, a REQUIRED parent needs either form, while an OPTIONAL parent also
            // allows an empty value and a NONE parent allows only a single number or an empty
            // value.
            if (paDomainLengthPre.equals(REQUIRED)) {
                if(!isLegalLettersForLengthAndPrecesion(childDefaultLength)
                        && !isLegalLettersForLengthOrPrecesion(childDefaultLength)){
                    return false;
                }
            } else if (paDomainLengthPre.equals(OPTIONAL)) {
                if(!childDefaultLength.equals("")
                        && !isLegalLettersForLengthAndPrecesion(childDefaultLength)
                        && !isLegalLettersForLengthOrPrecesion(childDefaultLength)){
                    return false;
                }
            } else if (paDomainLengthPre.equals(NONE)) {
                if(!childDefaultLength.equals("")
                        && !isLegalLettersForLengthOrPrecesion(childDefaultLength)){
                    return false;
                }
            }
        } else if (lengthPrecision.equals(NONE)) {
            // Under NONE, the value must be a single number when the parent is REQUIRED, may be a
            // number or empty when the parent is OPTIONAL, and must be empty when the parent is
            // NONE. A mode or parent mode outside the three constants always passes.
            if (paDomainLengthPre.equals(REQUIRED)) {
                if(!isLegalLettersForLengthOrPrecesion(childDefaultLength)){
                    return false;
                }
            } else if (paDomainLengthPre.equals(OPTIONAL)) {
                if(!childDefaultLength.equals("")
                        && !isLegalLettersForLengthOrPrecesion(childDefaultLength)){
                    return false;
                }
            } else if (paDomainLengthPre.equals(NONE)) {
                if(!childDefaultLength.equals("")){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Length/Precesion入力値は“数字, 数字 ”が合法です。
     * @param inputValue
     * @return
     */
    private static boolean isLegalLettersForLengthAndPrecesion(String inputValue) {
        // Null and empty input are rejected first, so a caller that allows an empty value must
        // test for it separately, as the method above does.
        if (inputValue == null) return false;
        if (inputValue.equals("")) return false;
        // Pattern.matches needs the whole string to match: "10,2" and "10, 2" pass, while "10 ,2",
        // "10," and "10.2" fail.
        String regix = "[0-9]+,\\s*[0-9]+";
        return Pattern.matches(regix, inputValue);
    }

    /**
     * Length/Precesion入力値は“数字”が合法です。
     * @param inputValue
     * @return
     */
    private static boolean isLegalLettersForLengthOrPrecesion(String inputValue) {
        if (inputValue == null) return false;
        if (inputValue.equals("")) return false;
        // The whole string must be digits: "10" passes, while "10,2", "-1" and " 10" fail.
        String regix = "[0-9]+";
        return Pattern.matches(regix, inputValue);
    }

    /**
     * すべて論理ER図エンティティ。
     * @return エンティティ
     */
    public static List getEREntityList() {
        // Collects entities from every ER model in the store: for each package among the model's
        // owned elements, the entities among that package's owned elements are added in iteration
        // order.
        List erEntitys = new ArrayList();
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
        // With no current document the result is an empty list, not null.
        if (es == null) {
            return erEntitys;
        }
        Iterator ite = es.entityIterator();
        while (ite.hasNext()) {
            Object obj = ite.next();
            if (obj instanceof UModel) {
                if (SimpleModel.isERModel(((UModel)obj))) {
                    Iterator packageI = ((UModel)obj).getAllOwnedElements().iterator();
                    while (packageI.hasNext()) {
                        Object packageO = packageI.next();
                        // Nested models are skipped; every other package is searched for entities.
                        if (packageO instanceof UPackage && !(packageO instanceof UModel)) {
                            getAllEntityInSchema(erEntitys, (UPackage)packageO);
                        }
                    }
                }
            }
        }
        return erEntitys;
    }

    /**
     * UPackage下の全部EREntity
     * @param erEntitys
     * @param p
     */
    private static void getAllEntityInSchema(List erEntitys, UPackage p) {
        // Only EREntity instances are kept; other owned elements, such as nested packages, are
        // ignored here.
        Iterator packageI = p.getAllOwnedElements().iterator();
        while (packageI.hasNext()) {
            Object packageO = packageI.next();
            if (packageO instanceof EREntity) {
                erEntitys.add(packageO);
            }
        }
    }

    /**
     * ERモデルの名前を取得
     * @return
     */
    public static String getERModelName() {
        // Returns the name of the first ER model found in the store's iteration order, or null
        // when there is no document or no ER model.
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
        if (es == null) {
            return null;
        }
        Iterator ite = es.entityIterator();
        while (ite.hasNext()) {
            Object obj = ite.next();
            if (obj instanceof UModel) {
                if (SimpleModel.isERModel(((UModel)obj))) {
                    return ((UModel)obj).getNameString();
                }
            }
        }
        return null;
    }

    /**
     * ERモデルの定義を取得
     * @return
     */
    public static String getERModelDefinition() {
        // Uses the same search as getERModelName, so it returns the definition of that same first
        // ER model, or null.
        EntityStore es = AppContext.recentHistory.getCurrentProject().doc;
        if (es == null) {
            return null;
        }
        Iterator ite = es.entityIterator();
        while (ite.hasNext()) {
            Object obj = ite.next();
            if (obj instanceof UModel) {
                if (SimpleModel.isERModel(((UModel)obj))) {
                    return((UModel)obj).getDefinitionString();
                }
            }
        }
        return null;
    }

    /**
     * エンティティの定義を取得
     * @param entity
     * @return
     */
    public static String getEntityDefinition(EREntity entity) {
        // The wrapper is built with a null store and is used here only to read the definition.
        SimpleEREntity sE = new SimpleEREntity(null, entity);
        return sE.getDefinition();
    }

    /**
     * エンティティの論理名を取得
     * @param entity
     * @return
     */
    public static String getEntityLogicalName(EREntity entity) {
        // Wrapper with a null store, used only to read the logical name.
        SimpleEREntity sE = new SimpleEREntity(null, entity);
        return sE.getName();
    }

    /**
     * エンティティの物理名を取得
     * @param entity
     * @return
     */
    public static String getEntityPhysicalName(EREntity entity) {
        return LanguageAliasUtil.getAlias3(entity);
    }

    /**
     * エンティティの種別を取得
     * @param entity
     * @return
     */
    public static String getEntityKindName(EREntity entity) {
        // Wrapper with a null store, used only to read the entity kind.
        SimpleEREntity sE = new SimpleEREntity(null, entity);
        return sE.getType();
    }

    /**
     * エンティティのAlias1を取得
     * @param entity
     * @return
     */
    public static String getEntityAlias1(EREntity entity) {
        return LanguageAliasUtil.getAlias1(entity);
    }

    /**
     * エンティティのAlias2を取得
     * @param entity
     * @return
     */
    public static String getEntityAlias2(EREntity entity) {
        return LanguageAliasUtil.getAlias2(entity);
    }

    /**
     * エンティティの属性を取得
     * @param entity
     * @return
     */
    public static List getEntityAttributes(EREntity entity) {
        return entity.getStructuralFeatures();
    }

    /**
     * エンティティの属性の論理名を取得
     * @param attribute
     * @return
     */
    public static String getAttributeLogicalName(ERAttribute attribute) {
        SimpleERAttribute sA = new SimpleERAttribute(null, attribute);
        return sA.getName();
    }

    /**
     * エンティティの属性の物理名を取得
     * @param attribute
     * @return
     */
    public static String getAttributePhysicalName(ERAttribute attribute) {
        return LanguageAliasUtil.getAlias3(attribute);
    }

    /**
     * エンティティの属性のAlias1を取得
     * @param attribute
     * @return
     */
    public static String getAttributeAlias1(ERAttribute attribute) {
        return LanguageAliasUtil.getAlias1(attribute);
    }

    /**
     * エンティティの属性のAlias2を取得
     * @param attribute
     * @return
     */
    public static String getAttributeAlias2(ERAttribute attribute) {
        return LanguageAliasUtil.getAlias2(attribute);
    }

    /**
     * エンティティの属性のドメインを取得
     * @param attribute
     * @return
     */
    public static String getAttributeDomain(ERAttribute attribute) {
        // Returns an empty string when the attribute's type is not a domain, for example a plain
        // data type.
        UClassifier attType = attribute.getType();
        String domain = "";
        if (SimpleClassifier.isDomain(attType)) {
            domain = attType.getNameString();
        }
        return domain;
    }

    /**
     * エンティティの属性のPKを取得
     * @param attribute
     * @return
     */
    public static String getAttributePK(ERAttribute attribute) {
        // Returns a localized yes or no label from ResourceManager rather than a boolean.
        if (attribute.isPrimaryKey()) {
            return ResourceManager.getAttributeIsPkYes();
        } else {
            return ResourceManager.getAttributeIsPkNo();
        }
    }

    /**
     * エンティティの属性のFKを取得
     * @param attribute
     * @return
     */
    public static String getAttributeFK(ERAttribute attribute) {
        if (attribute.isForeignKey()) {
            return ResourceManager.getAttributeIsFkYes();
        } else {
            return ResourceManager.getAttributeIsFkNo();
        }
    }

    /**
     * エンティティの属性のNotNullを取得
     * @param attribute
     * @return
     */
    public static String getAttributeNotNull(ERAttribute attribute) {
        if (attribute.isNotNull()) {
            return ResourceManager.getAttributeIsNotNullYes();
        } else {
            return ResourceManager.getAttributeIsNotNullNo();
        }
    }

    /**
     * エンティティの属性のRefer Entityを取得
     * @param attribute
     * @return
     */
    public static String getAttributeReferEntity(ERAttribute attribute) {
        // The result is the referenced key's owning entity name followed by the key name in
        // parentheses, for example "Customer (id)". The owner is cast to EREntity, and an
        // attribute that references no primary key gives an empty string.
        ERAttribute referPK = attribute.getReferencedPrimaryKey();
        if (referPK != null) {
            EREntity eREntity = (EREntity)referPK.getOwner();
            return eREntity.getNameString()
                    + " (" + referPK.getNameString() + ")";
        }
        return "";
    }

    /**
     * エンティティの属性のTypeを取得
     * @param attribute
     * @return
     */
    public static String getAttributeType(ERAttribute attribute) {
        // The attribute must have a type, since its name is read directly without a null check.
        return attribute.getType().getNameString();
    }

    /**
     * エンティティの属性のLengthを取得
     * @param attribute
     * @return
     */
    public static String getAttributeLength(ERAttribute attribute) {
        // Wrapper with a null store, used only to read the stored Length/Precision text.
        SimpleERAttribute sA = new SimpleERAttribute(null, attribute);
        return sA.getLengthAndPrecision();
    }

    /**
     * エンティティの属性のDefaultを取得
     * @param attribute
     * @return
     */
    public static String getAttributeInitialValue(ERAttribute attribute) {
        // Wrapper with a null store, used only to read the default value.
        SimpleERAttribute sA = new SimpleERAttribute(null, attribute);
        return sA.getDefault();
    }

    /**
     * エンティティの属性の定義を取得
     * @param attribute
     * @return
     */
    public static String getAttributeDefinition(ERAttribute attribute) {
        SimpleERAttribute sA = new SimpleERAttribute(null, attribute);
        return sA.getDefinition();
    }
}
