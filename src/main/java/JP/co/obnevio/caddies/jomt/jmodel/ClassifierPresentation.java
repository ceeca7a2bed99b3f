/*
 * Presents a UML classifier on a diagram, as a compartment box or as a stereotype icon, and works
 * out its default and minimum size from the name, the stereotypes and the visible attribute and
 * operation rows. Display flags live in public fields; their setters mark the object changed and
 * call resize. storeState/restoreState, clone, attributesCopy and attributesEqual each handle
 * overlapping sets of these flags, so a new flag has to be threaded through each of them by hand.
 * The class also keeps three groups of related presentations in step when it moves, resizes or
 * changes depth: nested sub-elements, ports among its clients, and "partner" presentations linked
 * to it by hidden dependencies for interface notation. update() is the observer entry point: it
 * resizes, syncs the italic name with abstractness, grows the body and repositions partners, in
 * that order.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import unnamed.AppContext;
import unnamed.ArrowStyleUtil;
import unnamed.ColorParser;
import unnamed.FontConverter;
import unnamed.HyperlinkHolder;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.ModelTextFormatter;
import unnamed.StereotypeUtils;
import unnamed.TextMetrics;
import unnamed.ElementUtil;

/**
 * クラスのプレゼンテーション。
 */
public class ClassifierPresentation extends LabelPresentation
    implements IClassifierPresentation {

    /**
     * Changing this value makes presentations serialized with the current value fail to
     * deserialize with InvalidClassException, because Java compares it against the stream's class
     * descriptor.
     */
    public static final long serialVersionUID = -6727406759728391645L;

    /**
     * When false, getAttrBlockHeight returns 0 and getDefaultWidth ignores attribute widths;
     * setAllAttributeVisibility changes it only while classType is NORMAL_CLASS.
     */
    public boolean allAttributeVisibility = true;
    /**
     * When false, getMethodBlockHeight returns 0 and getDefaultWidth ignores operation widths;
     * unlike the attribute flag, its setter does not depend on classType.
     */
    public boolean allOperationVisibility = true;
    /**
     * Decides whether the visibility marker (info index 0) is included in the dummy attribute and
     * operation strings, and therefore in the measured width.
     */
    public boolean visibilityKindVisibility = true;
    public boolean attributeTypeVisibility = true;
    public boolean attributeStereotypeVisibility = true;
    public boolean operationStereotypeVisibility = true;
    public boolean parameterVisibility = true;
    public boolean parameterTypeVisibility = true;
    public boolean returnTypeVisibility = true;
    /**
     * updateNameFont keeps this equal to the model's isAbstract on every update; getNameFont reads
     * it to choose ITALIC or BOLDITALIC.
     */
    public boolean isClassNameItalic = false;
    public boolean isActive = false;
    /**
     * 0 shows the bare name, 1 prefixes the immediate namespace, and 2 shows the qualified name;
     * getLabel treats any other value like 0 because neither branch matches.
     */
    public int pathVisibility = 0;
    /**
     * The initializer gives true for new objects, but readObject sets it to false before
     * defaultReadObject, so streams that lack this field load it as false.
     */
    public boolean attributeInitValueVisibility = true;

    /** 属性制約表示 */
    public boolean attributeConstraintVisibility = true;
    /** 操作制約表示 */
    public boolean operationConstraintVisibility = true;

    /**
     * Paddings in diagram units that are summed into heights; for example
     * getNameAndStereotypeHeight is 4 + stereotype height + name height + 4.
     */
    public static final double NAME_BT_OFFSET = 4;
    public static final double NAME_BB_OFFSET = 4;
    public static final double LINE_OFFSET = 0;
    public static final double ATTR_BT_OFFSET = 4;
    public static final double ATTR_BB_OFFSET = 4;
    public static final double METHOD_BT_OFFSET = 4;
    /**
     * The operation compartment gets 7 units of bottom padding, against 4 for the other
     * compartments, so the last operation row sits further above the bottom edge.
     */
    public static final double METHOD_BB_OFFSET = 7;
    /**
     * Added once per row whose scope string equals CLASSIFIER_SCOPE, leaving room below that row
     * for the class-scope underline.
     */
    public static final double UNDERLINE_OFFSET = 0.5;//クラススコープ用の下線のオフセット
    public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15;//クラスとクラス内に配置されるオブジェクトの水平オフセット
    public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15;//クラスとクラス内に配置されるオブジェクトの垂直オフセット
    // classType 1 のクラスの高さに加えるオフセット
    public static final double PART_BLOCK_OFFSET = 60;

    /**
     * getNameFont builds a fresh font from the style each time and does not read this field;
     * readObject only normalizes it.
     */
    public Font nameFont = null;

    /**
     * If a stream delivers this as true, readObject switches notationType to NOTATION_ICON and
     * resets it to false, so after loading it is false.
     */
    private boolean iconNotation = false;

    /**
     * Ids of features hidden one at a time. null means no list was ever created, which is kept
     * apart from an empty list by storeState (is_invisibleFeatures_exists) and by attributesEqual,
     * where null versus empty is unequal.
     */
    private List invisibleFeatures = null;

    /**
     * Compared with the scope string at index 3 of each attribute or operation info to decide
     * whether UNDERLINE_OFFSET is added to the row height.
     */
    public static final String CLASSIFIER_SCOPE  = "Classifier";
    public static final String INSTANCE_SCOPE    = "Instance";

    /**
     * NORMAL_CLASS adds the attribute and operation blocks to the default height and is the only
     * type for which resize calls super.resize; STRUCTURE_CLASS adds PART_BLOCK_OFFSET instead and
     * takes its width as 100 plus the name or stereotype width.
     */
    public int classType = NORMAL_CLASS;
    /**
     * setNotationType rewrites this for the icon and required-interface notations;
     * setInterfaceType sets it directly and does not mark the object changed.
     */
    public int interfaceType = NORMAL_INTERFACE;
    /**
     * Nested presentations. They move with this one, set its minimum resize bounds through
     * getInnerBodyBlockRect, and sit one depth below it; clone gives the copy an empty list.
     */
    public List subElements = new ArrayList(0);
    // 名前を非表示にするか
    public boolean isHideName;

    /**
     * Always true for this type, whatever its state.
     */
    public boolean isBindedByUMLNotation() {
        return true;
    }


    /**
     * 与えられたフィーチャが表示されるかを調べる。
     * @param feature フィーチャ
     * @return 表示されるならtrue
     */
    public boolean isFeatureVisible(UFeature feature) {
        // A feature is shown only when two checks pass: its id is not in invisibleFeatures, and
        // the style filter allows its visibility kind; the id check runs first.
        String id = feature.getId();
        // With a null list, no feature is hidden by id, so only the kind filter applies.
        if (invisibleFeatures != null) {
            for (String invisibleFeature : (List<String>) invisibleFeatures) {
                if (invisibleFeature.equals(id)) {
                    return false;
                }
            }
        }
        if (!isVisibilityKindVisible(feature)) {
            return false;
        }
        return true;
    }

    /**
     * 与えられたフィーチャのVisibilityKindがVisibleかを判定する
     * @param feature
     * @return
     */
    private boolean isVisibilityKindVisible(UFeature feature) {
        // Only attributes and operations are sorted by kind; any other UFeature subtype falls to
        // the final return false and is never shown.
        UVisibilityKind visibility = feature.getVisibility();
        if (feature instanceof UAttribute) {
            return this.isAttributeVisibilityKindVisible(visibility);
        } else if (feature instanceof UOperation) {
            return this.isOperationVisibilityKindVisible(visibility);
        }
        return false;
    }

    /**
     * 与えられたUVisibilityKindの操作が表示されるかを判定する
     * @param kind
     * @return
     */
    private boolean isOperationVisibilityKindVisible(UVisibilityKind kind) {
        // Each kind is looked up in the style through ArrowStyleUtil; a kind that is none of the
        // four listed keeps ret false and is hidden.
        boolean ret = false;
        if (kind.equals(UVisibilityKind.PRIVATE)) {
            ret = ArrowStyleUtil.isPrivateOperationShown(this);
        } else if (kind.equals(UVisibilityKind.PROTECTED)) {
            ret = ArrowStyleUtil.isProtectedOperationShown(this);
        } else if (kind.equals(UVisibilityKind.PUBLIC)) {
            ret = ArrowStyleUtil.isPublicOperationShown(this);
        } else if (kind.equals(UVisibilityKind.PACKAGE)) {
            ret = ArrowStyleUtil.isPackageOperationShown(this);
        }
        return ret;
    }

    /**
     * 与えられたUVisibilityKindの属性が表示されるかを判定する
     * @param kind
     * @return
     */
    private boolean isAttributeVisibilityKindVisible(UVisibilityKind kind) {
        // Same mapping as for operations, but it asks for the attribute filter settings, so
        // attributes and operations can be filtered separately.
        boolean ret = false;
        if (kind.equals(UVisibilityKind.PRIVATE)) {
            ret = ArrowStyleUtil.isPrivateAttributeShown(this);
        } else if (kind.equals(UVisibilityKind.PROTECTED)) {
            ret = ArrowStyleUtil.isProtectedAttributeShown(this);
        } else if (kind.equals(UVisibilityKind.PUBLIC)) {
            ret = ArrowStyleUtil.isPublicAttributeShown(this);
        } else if (kind.equals(UVisibilityKind.PACKAGE)) {
            ret = ArrowStyleUtil.isPackageAttributeShown(this);
        }
        return ret;
    }

    /**
     * すべての非表示フィーチャを削除する。
     */
    public void removeAllInvlisibleFeatures() {
        // Nothing is marked changed when no list exists. Afterwards the list is empty but not
        // null, so storeState still records is_invisibleFeatures_exists as true.
        if (invisibleFeatures != null) {
            setChanged();
            invisibleFeatures.clear();
            resize();
        }
    }

    /**
     * フィーチャの表示をオン・オフする。
     * @param feature フィーチャ
     * @param b 表示する
     */
    public void setFeatureVisibility(UFeature feature, boolean b) {
        // Compares against the combined visibility, which includes the kind filter. Hiding a
        // feature already hidden by its kind returns here without storing its id, and showing such
        // a feature only removes an id, so the kind filter still hides it.
        if (b == isFeatureVisible(feature)) {
            return;
        }
        setChanged();

        // The list is created lazily on the first change, so presentations that never hide a
        // feature keep null.
        if (invisibleFeatures == null) {
            invisibleFeatures = new ArrayList();
        }
        if (b) {
            // Only the first matching id is removed; the early return above stops the same id
            // being added twice through this method.
            invisibleFeatures.remove(feature.getId());
        } else {
            invisibleFeatures.add(feature.getId());
        }
        resize();
    }



    /**
     * 与えられたモデル要素を表現可能かチェックする。
     */
    @Override
	public boolean isValidModel(UModelElement modelElement) {
        // Anything that is not a classifier is rejected before the superclass check, and the rest
        // of the class casts model to UClassifier relying on this.
        if (!(modelElement instanceof UClassifier)) {
            return false;
        }

        if (super.isValidModel(modelElement)) {
            return true;
        } else {
            return false;
        }
    }

    private void updateNameFont() {
        // The italic flag follows abstractness: an abstract classifier makes the name italic on
        // the next update.
        boolean isItalic = ((UClassifier) model).isAbstract();
        if (isClassNameItalic != isItalic) {
            setChanged();
            this.setClassNameItalic(isItalic);
        }
    }

    /**
     * Marks the object changed but neither resizes nor notifies; a wider italic name is only taken
     * into account at the next resize.
     */
    public void setClassNameItalic(boolean isItalic) {
        setChanged();
        isClassNameItalic = isItalic;
    }

    /*
     * クラス名をイタリックにするかを、変更通知なしで設定する
     */
    public void setClassNameFont(boolean isItalic) {
        // Same assignment without setChanged, for use where no observers should learn of it.
        isClassNameItalic = isItalic;
    }

    @Override
	public Font getNameFont() {
        // The base font comes from the presentation's style, and the style is then replaced
        // according to the italic flag and the basic.class.set_font_bold preference, giving PLAIN,
        // BOLD, ITALIC or BOLDITALIC.
        JFont jFont = ArrowStyleUtil.createFont(this);

        boolean setFontBold = AppContext.viewPreferences.getBooleanWithDefault("basic.class.set_font_bold");

        if (isClassNameItalic){
            if (setFontBold){
                jFont.setFontStyle("BOLDITALIC");
            }else{
                jFont.setFontStyle("ITALIC");
            }
        }else{
            if (setFontBold){
                jFont.setFontStyle("BOLD");
            }else{
                jFont.setFontStyle("PLAIN");
            }
        }

        return FontConverter.toFont(jFont);
    }

    public boolean getClassNameItalic() {
        return isClassNameItalic;
    }

    /*
     * 表示するラベルを返す。パス表示の設定に応じて名前空間を付ける。
     */
    @Override
	public String getLabel() {
        // With the ID view on and the name view off, the alias alone is shown; in every other case
        // the formatted name is used, optionally qualified by pathVisibility.
        String buf="";

        if (isShowID() && !isShowName()){
            buf=getAliasName();
        }else{
            buf=LanguageAliasUtil.formatName(getModel());
            if (this.pathVisibility != 0) {
                if (this.pathVisibility == 1) {
                    // パッケージパスのみ表示の場合
                    UNamespace ns = getModel().getNamespace();
                    // Elements whose namespace is the current model stay unqualified; a class Foo
                    // in package p becomes "p::Foo" only under pathVisibility 1.
                    if (ns != null && ns != ElementUtil.getCurrentModel()) {
                        buf = LanguageAliasUtil.formatName(ns) + "::" + buf;
                    }
                } else if (this.pathVisibility == 2) {
                    // パスフル表示の場合
                    buf = LanguageAliasUtil.getQualifiedName(getModel());
                }
            }
        }
        return buf;
    }

	@Override
	public String getLabelForDBTest() {
        // Returns the stored label field rather than computing a label as getLabel does.
        return this.label;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public double getMinWidth() {
        // Interface and robustness-stereotype classifiers may shrink to 20 wide, others to 40;
        // getDefaultWidth never returns less than this in its box branch.
        if (isInterface() || isEntity() || isBoundary() || isControl()) {
            return 20;
        } else {
            return 40;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public double getMinHeight() {
        // The three robustness stereotypes allow 27.5 and others 30; getDefaultHeight clamps its
        // box branch to this.
        if (isEntity() || isBoundary() || isControl()) {
            return 27.5;
        } else {
            return 30;
        }
    }

    /**
     * Changes only on a real change, then resizes, since the active notation can affect the drawn
     * bounds.
     */
    public void setActive(boolean isActive) {
        if (this.isActive != isActive) {
            setChanged();
            this.isActive = isActive;
            resize();
        }
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * クラスとしての既定の幅を返す。
     * @return 幅
     */
    @Override
	public double getDefaultWidth() {
        // In the box branch the widest of name, stereotypes, attribute rows and operation rows is
        // taken, and 10 units are added on each side. Example: name 60, stereotypes 50, attributes
        // 80, operations 100 gives 100 + 20 = 120; a STRUCTURE_CLASS instead gets 100 + max(60,
        // 50) = 160; both are then raised to getMinWidth if smaller.
        double width;
        double minMethodWidth;
        double minAttrWidth;
        double minNameWidth;
        minNameWidth = TextMetrics.getStringWidth(getNameFont(),getLabel());
        // Only clamps a negative measurement to 0; the name width itself is still used unchanged
        // in the STRUCTURE_CLASS formula.
        double minStereotypeWidth = Math.max(minNameWidth, 0);

        // getStereotypeString is compared with exact strings such as "<<interface>>", so a
        // different bracket form or extra text falls through to the box branch.
        String stereotype = getStereotypeString();
        if ((stereotype.equals("<<interface>>") || 
                stereotype.equals("<<actor>>") ||
                stereotype.equals("<<control>>") ||
                stereotype.equals("<<boundary>>") ||
                stereotype.equals("<<entity>>") ||
                stereotype.equals("<<information>>")) && notationType == NOTATION_ICON) {
            // Icon notation for these stereotypes returns a fixed icon width from
            // getIconPreferStereotypeWidth and ignores the name, attributes and operations.
            return getIconPreferStereotypeWidth();
        } else if (notationType == NOTATION_REQUIRED_INTERFACE 
                && stereotype.equals("<<interface>>")) {
            return getIconPreferStereotypeWidth();
        } else if (notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            // A custom icon takes the icon's own width, skipping the minimum-width clamp used
            // below.
            width = getCustomIconWidth();
        } else {
            width = Math.max(
                getStereotypesWidth(), minStereotypeWidth);
            if (allAttributeVisibility) {
                minAttrWidth = getAttrMaxWidth();
                width = Math.max(minAttrWidth, width);
            }
            if (allOperationVisibility) {
                minMethodWidth = getMethodMaxWidth();
                width = Math.max(minMethodWidth, width);
            }
            // 10 units of horizontal padding on each side of the widest line.
            width = 10 + width
                    + 10;
            
            // This overwrites the padded width: a structure class ignores attribute and operation
            // widths.
            if (this.classType == STRUCTURE_CLASS) {
                width = 100 + Math.max(minNameWidth, getStereotypesWidth());
            }
            width = Math.max(width, getMinWidth());
        }
       return width;
    }

  private double getIconPreferStereotypeWidth() {
      // Fixed icon widths per stereotype: interface 20, actor/control/entity 40, boundary 60,
      // information 45; anything else returns 0.
      double result = 0.0;

      String stereotype = getStereotypeString();

      if (this.notationType == NOTATION_ICON) {
          if (stereotype.equals("<<interface>>")) {
              result = 20;
          } else if (stereotype.equals("<<actor>>")) {
              result = 40;
          } else if (stereotype.equals("<<control>>")) {
              result = 40;
          } else if (stereotype.equals("<<boundary>>")) {
              result = 60;
          } else if (stereotype.equals("<<entity>>")) {
              result = 40;
          } else if (stereotype.equals("<<information>>")) {
              result = 45;
          } 
      } else if (this.notationType == NOTATION_REQUIRED_INTERFACE
              && stereotype.equals("<<interface>>")) {
          result = 20;
      } 
      
      return result;

  }

  /**
   * Icon heights add the label height measured with getFont (not the name font) to a fixed icon
   * size, except <<information>>, which is a fixed 35 with no label added.
   */
  private double getIconPreferStereotypeHeight() {
      double result = 0;

      String stereotype = getStereotypeString();

      if (this.notationType == NOTATION_ICON) {
          if (stereotype.equals("<<interface>>")) {
              result = 20
                      + TextMetrics.getStringHeight(getFont(),
                              getLabel());
          } else if (stereotype.equals("<<actor>>")) {
              result = 55
                      + TextMetrics.getStringHeight(getFont(),
                              getLabel());
          } else if (stereotype.equals("<<control>>")) {
              result = 40
                      + TextMetrics.getStringHeight(getFont(),
                              getLabel());
          } else if (stereotype.equals("<<boundary>>")) {
              result = 40
                      + TextMetrics.getStringHeight(getFont(),
                              getLabel());
          } else if (stereotype.equals("<<entity>>")) {
              result = 40
                      + TextMetrics.getStringHeight(getFont(),
                              getLabel());
          } else if (stereotype.equals("<<information>>")) {
              result = 35;
          }
      } else if (this.notationType == NOTATION_REQUIRED_INTERFACE
              && stereotype.equals("<<interface>>")) {
          result = 20
                  + TextMetrics.getStringHeight(getFont(),
                          getLabel());
      } else {
          result = 0;
      }

      return result;
  }  
 
    /**
     * {@inheritDoc}
     */
    @Override
	public double getDefaultHeight() {
        // Box height is the name row plus padding, the stereotype lines, and, for NORMAL_CLASS,
        // the two compartments. Example: label 12, stereotypes 14, two instance attributes and one
        // static operation give 12+4+14+4 = 34, attributes 4+2*12+4 = 32, operations 4+12+0.5+7 =
        // 23.5, total 89.5.
        double height;
        final double nameHeight = getLabelHeight();

        // This first value is used only in the box branch; the icon branches return their own
        // heights and the custom-icon branch overwrites it.
        height = nameHeight + NAME_BT_OFFSET;
        String stereotype = getStereotypeString();
        if ((stereotype.equals("<<interface>>") || 
                stereotype.equals("<<actor>>") ||
                stereotype.equals("<<control>>") ||
                stereotype.equals("<<boundary>>") ||
                stereotype.equals("<<entity>>") ||
                stereotype.equals("<<information>>")) && notationType == NOTATION_ICON) {
            return getIconPreferStereotypeHeight();
        } else if (notationType == NOTATION_REQUIRED_INTERFACE 
                && stereotype.equals("<<interface>>")) {
            return getIconPreferStereotypeHeight();
        } else if (notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            // Custom icons stack the name height on the icon height, without NAME_BT_OFFSET or the
            // minimum-height clamp.
            height = nameHeight + getCustomIconHeight();
        } else {
            // ステレオタイプ部分の高さを見る。
            height = height + getStereotypesHeight() + NAME_BB_OFFSET;
            // Both blocks are computed for every class type, but only NORMAL_CLASS adds them to
            // the height.
            double attrHeight = getAttrBlockHeight(nameHeight);
            double methodHeight = getMethodBlockHeight(nameHeight);
            if (classType == NORMAL_CLASS) {
                height = height + attrHeight + methodHeight;
            }
            if (classType == STRUCTURE_CLASS) {
                height = height + PART_BLOCK_OFFSET;
            }
            height = Math.max(height, getMinHeight());
        }

        return height;
   }

   /**
 * メソッド情報を表示するために必要な高さを返す。
 *
 * @param nameHeight クラス名情報を表示するために必要な高さ
 * @return メソッド情報を表示するために必要な高さ
 */
    private double getMethodBlockHeight(double nameHeight) {
        // Each visible operation adds one label height; LINE_OFFSET is 0, so rows are packed
        // without gaps, and a class-scope row gets 0.5 more for its underline.
        double height = 0;
        if (allOperationVisibility) {
            height = height + METHOD_BT_OFFSET;
            List rows = getOperationInfos();
            for (int i = 0; i < rows.size(); i++) {
                height = height + nameHeight + LINE_OFFSET;
                List methodInfo = (List) rows.get(i);
                // Index 3 of the operation info list holds the scope string compared with
                // CLASSIFIER_SCOPE.
                if (methodInfo.get(3).equals(CLASSIFIER_SCOPE)) {
                    height = height + UNDERLINE_OFFSET;
                }
            }
            height = height + METHOD_BB_OFFSET;
        }
        return height;
    }

    /**
     * 属性情報を表示するために必要な高さを返す。
     *
     * @param nameHeight クラス名情報を表示するために必要な高さ
     * @return 属性情報を表示するために必要な高さ
     */
    public double getAttrBlockHeight(double nameHeight) {
        // Same layout rule as the operation block, except for the 4-unit bottom padding and
        // String[] rows from getAttributeInfos.
        double height = 0;
        if (allAttributeVisibility) {
            height = height + ATTR_BT_OFFSET;
            List rows = getAttributeInfos();
            for (int i = 0; i < rows.size(); i++) {
                String[] attrInfo = (String[]) rows.get(i);
                height = height + nameHeight + LINE_OFFSET;
                // For attributes the scope string is at array index 3, matching the operation
                // list's index 3.
                if (attrInfo[3].equals(CLASSIFIER_SCOPE)) {
                    height = height + UNDERLINE_OFFSET;
                }
            }
            height = height + ATTR_BB_OFFSET;
        }
        return height;
    }
    /**
     * 属性情報を表示するときに用いるDummy文字列
     * @param attrInfo
     * @return String
     */
    public String getDummyDrawingAttrStr( String[] attrInfo ){
        // Builds the text that will be measured for the attribute row, so the order of appends has
        // to match how the row is drawn or widths will differ. Index 1 and index 10 must be
        // non-null, since they are trimmed or compared without a null check.
        StringBuffer buf = new StringBuffer();
        // The index 9 prefix appears only when primary keys are shown and the entry is non-null.
        if( getPrimaryKeyVisibility() && attrInfo[9] != null ){
            buf.append( attrInfo[9] );
            buf.append( " " );
        }
        if( visibilityKindVisibility ){
            buf.append( attrInfo[0] );
            buf.append( " " );
        }
        // Index 13, when present, is followed by "::" before the stereotype and name parts.
        if( attrInfo[13] != null ){
            buf.append( attrInfo[13] );
            buf.append( "::" );
        }
        if (attributeStereotypeVisibility) {
            // Stereotype text is trimmed first, so an all-space entry adds nothing.
            String stereo = attrInfo[1].trim();
            if ( stereo.length() > 0 ) {
                buf.append(stereo);
                buf.append( " " );
            }
        }
        // Indexes 6 and 12 are appended back to back with no separator; the type from index 11
        // follows after " : " only when types are shown.
        buf.append( attrInfo[6] );
        buf.append( attrInfo[12] );
        if ( attributeTypeVisibility ) {
            buf.append( " : " );
            buf.append( attrInfo[11] );
        }
        // A null or empty initial value adds nothing, so no dangling " = " is measured.
        if ( attributeInitValueVisibility && attrInfo[5] != null && !attrInfo[5].equals( "" )) {
            String initValue = attrInfo[5];
			// When the preference is "false" and the value exceeds 50 characters, only the first
			// 10 are kept plus "...": a 60-character value is measured as " = " + 10 characters +
			// "...".
			if (AppContext.viewPreferences.getStringWithDefault(
                    "basic.attribute_long_initial_value_visibility").equals(
                    "false")
                    && initValue.length() > 50) {
                // 長い初期値は先頭10文字＋...で表示
                buf
                        .append(" = " + initValue.substring(0, 10)
                                + "...");

            } else {
			buf.append(" = " + attrInfo[5]);
            }
        }
        // Index 7 is appended only when non-null and constraints are shown.
        if (attributeConstraintVisibility && attrInfo[7]!=null){
            buf.append(" ");
            buf.append(attrInfo[7]);
        }

            // Tagged values depend on the attributeTaggedValueVisibility extension property, not
            // on a field of this class.
            if (getAttributeTaggedValueVisibility() && !attrInfo[10].equals("")) {
                buf.append(" ");
                buf.append(attrInfo[10]);
            }

        return buf.toString();
    }

    /**
     * すべての属性を表示する場合の最大の幅を取得する
     * @return
     */
    public double getAttrMaxWidth() {
        // Each visible attribute row is rendered as its dummy string and measured with getFont;
        // the widest row wins, and 0 is returned when there are no visible attributes.
        double width = 0;
        double lineWidth;
        // Dummy文字列にした場合の幅で比較する。
        List rows = getAttributeInfos();
        for (int i = 0; i < rows.size(); i++) {
            String[] nodes = (String[]) rows.get(i);
            String drawStr = getDummyDrawingAttrStr( nodes );

            // Attribute rows are measured in the body font, while the class name uses getNameFont.
            lineWidth = TextMetrics.getStringWidth(getFont(),drawStr);
            if (lineWidth > width) {
                width = lineWidth;
            }
        }
        return width;
    }

    /**
     * Operation counterpart of the attribute dummy string: visibility, stereotype, name at index
     * 9, the parameter list, return type from index 8 and constraint from index 6. Indexes 1, 6
     * and 8 are cast to String and must be non-null.
     */
    public String getDummyDrawingMethodStr( List operationInfo ){
        StringBuffer buf = new StringBuffer();

        if( visibilityKindVisibility ){
            buf.append( operationInfo.get(0) );
            buf.append( " " );
        }
        if( operationStereotypeVisibility ){
            // Trimmed so a whitespace-only stereotype does not add a stray space.
            String stereo = ((String)operationInfo.get(1)).trim();
            if ( stereo.length() > 0 ) {
                buf.append(stereo);
                buf.append( " " );
            }
        }
        // The parentheses are always added, so an operation with parameters hidden is still
        // measured as "name()".
        buf.append( operationInfo.get(9) );
        buf.append( "(" );
        // Parameter text comes from ModelTextFormatter.formatTypedList with the whole info list;
        // parameterTypeVisibility decides whether types are included.
        if( parameterVisibility ){
            buf.append( ModelTextFormatter.formatTypedList(operationInfo, parameterTypeVisibility) );
        }
        buf.append( ")" );

        // An empty return type adds nothing, even when return types are shown.
        String returnType = (String)operationInfo.get( 8 );
        if ( !returnType.equals("") && returnTypeVisibility ) {
            buf.append( " : " );
            buf.append( returnType );
        }

        // The constraint string is appended after one space only when it is non-empty and
        // operation constraints are shown.
        String constStr = (String)operationInfo.get(6);
        if (operationConstraintVisibility && !constStr.equals("")){
            buf.append(" " + constStr);
        }

        return buf.toString();
    }

    /**
     * すべての操作を表示する場合の最大の幅を取得する
     * @return
     */
    public double getMethodMaxWidth() {
        // Operations are measured one by one in a font derived from the body font, italic or not
        // per row, and the widest result is returned; an empty list gives 0.
        double width = 0;

        //まず、クラスが持つ操作インフォメーションのリストを取得する。
        List rows = getOperationInfos();
        for (int i = 0; i < rows.size(); i++) {
            List operationInfo = (List) rows.get(i);
            //操作インフォメーションを文字列にして取得する。
            String drawStr = getDummyDrawingMethodStr( operationInfo );
            //描画用のフォントを用意する。
            Font font = null;
            //5番目のフラグが立っていればイタリックで測る。
            boolean isZero = ((Boolean) operationInfo.get(5)).booleanValue();
            // The style bits are derived from the body font each time, so bold is kept while only
            // the italic bit is set or cleared.
            Font prevFont = getFont();
            //スタイルを取得する。
            int nowStyle = prevFont.getStyle();
            // Index 5 is a Boolean; true measures the row in italic.
            if (isZero) {
                //イタリックを付ける。
                font = prevFont.deriveFont(nowStyle |  Font.ITALIC);
            } else {
                //イタリックを外す。
                font = prevFont.deriveFont( (nowStyle |  Font.ITALIC) ^  Font.ITALIC);
            }
            // (style | ITALIC) ^ ITALIC above clears the italic bit whatever it was: BOLD|ITALIC
            // (3) becomes 3 ^ 2 = 1, plain BOLD.
            double lineWidth =TextMetrics.getStringWidth(font,drawStr);
            if (lineWidth > width) {
                width = lineWidth;
            }
        }
        return width;
    }

    /**
     * Each entry is a String[] of row parts, read by index in getDummyDrawingAttrStr and
     * getAttrBlockHeight.
     */
    public List getAttributeInfos() {
        return ModelTextFormatter.describeAttributes(this);
    }

    /**
     * 表示を許可されているスタティック属性の数を返す。
     * @return 数
     */
    public int getNumOfStaticAttr() {
        // Returns 0 whenever attributes are hidden or an icon notation is used, since then no
        // attribute rows are drawn.
        if (!getAllAttributeVisibility() || notationType == NOTATION_ICON
                || notationType == NOTATION_REQUIRED_INTERFACE) {
            return 0;
        }

        // Counts every structural feature with classifier scope, including ones hidden by id or by
        // kind, and casts each one to UAttribute.
        List features = ((UClassifier) model).getStructuralFeatures();
        int s = 0;
        for (int i = 0; i < features.size(); i++) {
            UAttribute a = (UAttribute) features.get(i);
            if (a.getOwnerScope().equals(UScopeKind.CLASSIFIER)) {
                s++;
            }
        }
        return s;
    }

    /**
     * 表示を許可されているスタティック操作の数を返す。
     * @return 数
     */
    public int getNumOfStaticOp() {
        // Mirrors getNumOfStaticAttr for behavioral features; each one is cast to UOperation.
        if (!getAllOperationVisibility() || notationType == NOTATION_ICON
                || notationType == NOTATION_REQUIRED_INTERFACE) {
            return 0;
        }

        List features = ((UClassifier) model).getBehavioralFeatures();
        int s = 0;
        for (int i = 0; i < features.size(); i++) {
            UOperation a = (UOperation) features.get(i);
            if (a.getOwnerScope().equals(UScopeKind.CLASSIFIER)) {
                s++;
            }
        }
        return s;
    }

    /**
     * クラスが持つ属性の数を取得する。
     *
     * @return int クラスが持つ属性
     */
    public int getNumOfAttribute(){
        // Counts every structural feature, visible or not; it is not the number of drawn rows.
        UClassifier classifier = (UClassifier)model;
        return classifier.getStructuralFeatures().size();
    }

    /**
     * クラスが持つ操作の数を取得する。
     *
     * @return int クラスが持つ操作
     */
    public int getNumOfMethod(){
        // Counts every behavioral feature, including ones hidden by the feature filters.
        UClassifier classifier = (UClassifier)model;
        return classifier.getBehavioralFeatures().size();
    }


    /**
     * オブジェクトが持つ操作の文字列のリストを返す。
     * @return リスト
     */
    public List getOperationInfos() {
        // Keeps the model's feature order, skips operations rejected by isFeatureVisible, and
        // turns each one into its display list through ModelTextFormatter.describeOperation.
        List rtn = new ArrayList();
        List features = ((UClassifier) model).getBehavioralFeatures();
        for (int i = 0; i < features.size(); i++) {
            UOperation op = (UOperation) features.get(i);
            if (isFeatureVisible(op)) {
                rtn.add(ModelTextFormatter.describeOperation(op));
            }
        }
        // The returned list is read-only, so callers cannot add rows; each row list is whatever
        // describeOperation produced.
        return Collections.unmodifiableList(rtn);
    }

    public void setAllAttributeVisibility(boolean b) {
        // Ignored for classes other than NORMAL_CLASS, since only that type draws the attribute
        // compartment in its height.
        if (allAttributeVisibility != b && classType == NORMAL_CLASS) {
            setChanged();
            allAttributeVisibility = b;
            resize();
        }
    }

    public void setAllOperationVisibility(boolean b) {
        // Like the other boolean setters below, it compares first, so repeating the same value
        // neither marks a change nor resizes.
        if (allOperationVisibility != b) {
            setChanged();
            allOperationVisibility = b;
            resize();
        }
    }

    public void setVisibilityKindVisibility(boolean b) {
        if (visibilityKindVisibility != b) {
            setChanged();
            visibilityKindVisibility = b;
            resize();
        }
    }

    public void setAttributeTypeVisibility(boolean b) {
        if (attributeTypeVisibility != b) {
            setChanged();
            attributeTypeVisibility = b;
            resize();
        }
    }

    public void setOperationStereotypeVisibility(boolean b) {
        if (operationStereotypeVisibility != b) {
            setChanged();
            operationStereotypeVisibility = b;
            resize();
        }
    }

    public void setAttributeStereotypeVisibility(boolean b) {
        if (attributeStereotypeVisibility != b) {
            setChanged();
            attributeStereotypeVisibility = b;
            resize();
        }
    }

    public void setParameterVisibility(boolean b) {
        if (parameterVisibility != b) {
            setChanged();
            parameterVisibility = b;
            resize();
        }
    }

    public void setParameterTypeVisibility(boolean b) {
        if (parameterTypeVisibility != b) {
            setChanged();
            parameterTypeVisibility = b;
            resize();
        }
    }

    public void setReturnTypeVisibility(boolean b) {
        if (returnTypeVisibility != b) {
            setChanged();
            returnTypeVisibility = b;
            resize();
        }
    }

    /**
     * The int is stored without range checking; only 1 and 2 change what getLabel shows.
     */
    public void setPathVisibility(int type){
        if(this.pathVisibility != type){
            setChanged();
            this.pathVisibility = type;
            resize();
        }
    }
    
    /**
     * 文字列で与えられた<code>pathVisibility</code>を設定する
     */
    public void setPathVisibility(String type){
    	// A non-numeric string throws NumberFormatException from Integer.parseInt before anything
    	// changes.
    	this.setPathVisibility(Integer.parseInt(type));
    }
    
    public void setAttributeInitValueVisibility(boolean visiblity) {
        if(this.attributeInitValueVisibility != visiblity) {
            setChanged();
            this.attributeInitValueVisibility = visiblity;
            resize();
        }
    }

    public boolean getAllAttributeVisibility() {
        return allAttributeVisibility;
    }

    public boolean getAllOperationVisibility() {
        return allOperationVisibility;
    }

    public boolean getVisibilityKindVisibility() {
        return visibilityKindVisibility;
    }

    public boolean getAttributeTaggedValueVisibility() {
        // Only the exact string "true" turns tagged values on; a missing property or any other
        // text means off.
        String key = "attributeTaggedValueVisibility";
        String value = getExtensionProperty(key);
        if (value != null && value.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getAttributeTypeVisibility() {
        return attributeTypeVisibility;
    }

    public boolean getAttributeStereotypeVisibility() {
        return attributeStereotypeVisibility;
    }

    public boolean getOperationStereotypeVisibility() {
        return operationStereotypeVisibility;
    }

    public boolean getParameterVisibility() {
        return parameterVisibility;
    }

    public boolean getParameterTypeVisibility() {
        return parameterTypeVisibility;
    }

    public boolean getReturnTypeVisibility() {
        return returnTypeVisibility;
    }

    public int getPathVisibility() {
        return pathVisibility;
    }

    public boolean getAttributeInitValueVisibility() {
        return attributeInitValueVisibility;
    }

    /**
     * ネームラベルの文字列の幅を返す。
     * @return ネームラベルの幅
     */
    public double getNameWidth() {

        //ネームモードで表示するラベル文字列を取得する。
        String label = LanguageAliasUtil.formatName(model);

        // Measures the plain formatted name in the name font, without pathVisibility, the ID view
        // or stereotypes; 0 when model is null or the name is empty.
        if ( ( model != null) && (!("".equals(label))) ) {
            return TextMetrics.getStringWidth(getNameFont(),label);
        } else {
            return 0.0;
        }
    }

    @Override
	public Rectangle2d getBoundsRect() {

        // For icon notations with a stereotype that can be an icon, the bounds are widened to
        // include the name drawn under the icon, so selection and hit areas cover the label.
        Rectangle2d rect = super.getBoundsRect();

        // アイコン表示時はラベルの文字もRect内に含める。
        if ((notationType == NOTATION_ICON
            || notationType == NOTATION_REQUIRED_INTERFACE) && hasIcon(model)) {

            // The label is centred on the icon: width 60 at centre x 100 spans 70 to 130.
            double width = getNameWidth();
            double x1 = getCenterX() - width / 2;
            double x2 = x1 + width;
            double labelHeight = getLabelHeight();
                  // アイコンとラベルの間の幅
                  double margin = labelHeight/4;
            // The label starts a quarter of its height below the icon; a 16-unit label sits from
            // maxY + 4 to maxY + 20.
            double y1 = getMaxY() + margin;
            double y2 = y1 + labelHeight;

            rect.add(x1, y1);
            rect.add(x2, y2);

        }

        return rect;
    }

    /**
     * ステレオタイプ、名前、アイコンを含んだラベルの高さの取得.
     * @return 高さ
     */
    public double getHeightAsIconWithLabel() {
        // Measured from getBoundsRect, so icon notations include the label band below the icon.
        Rectangle2d rect = this.getBoundsRect();
        return rect.getMaxY() - rect.getMinY();
    }


    /**
     * モデルがアイコンを持ちうるか否かを返す.<br>
     * @param model モデルエレメント
     * @return アイコンを持ちうるステレオタイプを持っている場合は、<br>
     *      true
     *      持っていない場合は、<br>
     *      false
     */
    public static boolean hasIcon(UModelElement model) {
        // Static so callers can ask about a model element before any presentation exists.
        return StereotypeUtils.canBeIcon(model);
    }

    @Override
	public double getMaxResizeRightWidth() {
        // Without a container the right edge is unlimited; inside one it must stay
        // INTERNAL_BLOCK_HORIZON_OFFSET short of the container's right limit. Example: container
        // spanning 0 to 300, this at minX 100 gives 300 - 100 - 15 = 185.
        double width = Double.MAX_VALUE;
        if (container != null) {
            double maxX = 0;
            // A subsystem showing its detail is split at getIntersection: its specification
            // elements stop at the intersection x, other elements at the subsystem's right edge.
            if (this.container instanceof ISubsystemPresentation) {
                ISubsystemPresentation subPres = (ISubsystemPresentation) this.container;
                
                if (subPres.getDetailVisibility()) {
                    List list = subPres.getAllSpecificationElements();
                    if (list.contains(this)) {
                        maxX = subPres.getIntersection().getX();
                    } else {
                        maxX = subPres.getMaxX();
                    }
                } else {
                    maxX = this.container.getMinX() + this.container.getWidth();
                }
            } else {
                maxX = this.container.getMinX() + this.container.getWidth();
            }

            width = maxX - getMinX() - INTERNAL_BLOCK_HORIZON_OFFSET;
        }

        return width;
    }

    @Override
	public double getMaxResizeDownHeight() {
        // Limited to the container's bottom minus 15, measured from this presentation's top;
        // Double.MAX_VALUE without a container.
        double height = Double.MAX_VALUE;
        if (container != null) {
            height = container.getLocation().getY() + container.getHeight() - getLocation().getY() - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }

        return height;
    }

    @Override
	public double getMaxResizeLeftWidth() {
        
        // Mirrors getMaxResizeRightWidth: the left limit is the subsystem's left edge for
        // specification elements and the intersection x for the others.
        double width = Double.MAX_VALUE;
        
        if (this.container != null) {
            double minX = 0;
            if (this.container instanceof ISubsystemPresentation) {
                ISubsystemPresentation subPres = (ISubsystemPresentation) this.container;
                if (subPres.getDetailVisibility()) {
                    List list = subPres.getAllSpecificationElements();
                    if (list.contains(this)) {
                        minX = subPres.getMinX();
                    } else {
                        minX = subPres.getIntersection().getX(); 
                    }
                } else {
                    minX = this.container.getMinX();
                }
            } else {
                minX = this.container.getMinX();
            }

            width = getMaxX() - minX - INTERNAL_BLOCK_HORIZON_OFFSET;
        }

        return width;
    }

    @Override
	public double getMaxResizeUpHeight() {
        // In a detailed subsystem, specification elements stop at the intersection y, and other
        // elements stop below the subsystem's name header, so they cannot be dragged over it.
        double height = Double.MAX_VALUE;
        if (this.container != null) {
            double Y = 0;
            if (this.container instanceof ISubsystemPresentation) {
                ISubsystemPresentation subPres = (ISubsystemPresentation) this.container;
                if (subPres.getDetailVisibility()) {
                    List list = subPres.getAllSpecificationElements();
                    if (list.contains(this)) {
                        Y = subPres.getIntersection().getY();
                    } else {
                        Y = subPres.getMinY() + subPres.getHeadNameBlockHeight();
                    }
                } else {
                    Y = this.container.getMinY();
                }
            } else {
                Y = this.container.getMinY();
            }

            height = getMaxY() - Y - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }
        
        return height;
    }

    @Override
	public double getMinResizeLeftWidth() {


        // The lower bound is the default width, or 20 for a valid custom icon. With sub-elements,
        // the left edge may not pass the inner block's left side, so the width must be at least
        // right edge minus inner rect x.
        double min = getDefaultWidth();
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            min = 20;
        }

        if (!subElements.isEmpty()) {
            Rectangle2d rect = getInnerBodyBlockRect();
            min = Math.max(min, getLocation().x + getWidth() - rect.getX());
        }

            return min;
    }

    @Override
	public double getMinResizeUpHeight() {
        // Same rule for height; a valid custom icon may shrink to 20 plus the plain name height.
        double min = getDefaultHeight();
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            min = 20 + getNameHeight();
        }

        if (!subElements.isEmpty()) {
            Rectangle2d rect = getInnerBodyBlockRect();
            min = Math.max(min, getLocation().y + getHeight() - rect.getY());
        }

        return min;
    }

    @Override
	public double getMinResizeRightWidth() {
        // With sub-elements the right edge must reach the inner block's right side: inner rect x +
        // width minus this x.
        double min = getDefaultWidth();
        // カスタムアイコン表示の場合は幅を 20px にできるようにする。
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            min = 20;
        }

        if (!subElements.isEmpty()) {
            Rectangle2d rect = getInnerBodyBlockRect();
            min = Math.max(min, rect.getX() + rect.getWidth() - getLocation().x);
        }

        return min;
    }


    @Override
	public double getMinResizeDownHeight() {
        // With sub-elements the bottom must reach the inner block's bottom: inner rect y + height
        // minus this y.
        double min = getDefaultHeight();
        if (notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            min = 20 + getNameHeight();
        }
        
        if (!subElements.isEmpty()) {
            Rectangle2d rect = getInnerBodyBlockRect();
            min = Math.max(min, rect.getY() + rect.getHeight() - getLocation().y);
        }
        
        return min;
    }


    /**
     * @param o
     * @param arg
     */
    public void update(Observable o, Object arg) {

        // Nothing runs while the presentation is invalid. Resizing comes first so that updateBody
        // compares against current defaults, and partners are repositioned after this body has
        // settled.
        if (isValid()) {
            resize();

            updateNameFont();
            updateBody();
            updatePartner();
            // The superclass gets a null argument, while this class's observers below receive the
            // original arg.
            super.update(o, null);

            notifyObservers(arg);
        }
    }

    private void updateBody() {
        // A valid custom icon keeps whatever size it has; no notation switch or auto-grow applies.
        if ( notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return;
        }
        // An interface in icon notation whose only source relations are «use» usages switches to
        // the required-interface notation.
        if (StereotypeUtils.isInterfaceClassifier(this.getModel())
            && needChangeToRequiredInterface()) {
            if (notationType == NOTATION_ICON) {
                notationType = NOTATION_REQUIRED_INTERFACE;
            }
        }
        // Auto-resize only grows the body to the default size and never shrinks it.
        if (doAutoResize) {
            if (getHeight() < getDefaultHeight()) {
                setHeight(getDefaultHeight());
            }

            if (getWidth() < getDefaultWidth()) {
                setWidth(getDefaultWidth());
            }
        }
    }

    @Override
	public void resize() {
        // Returns early while resizing is suppressed or before a model is set, because the size
        // calculations cast and read the model.
        if ( suppressResize ) {
            return;
        }
        if (this.getModel() == null) {
            return;
        }
        // The bounds before any change are kept so adjustPorts can move ports in proportion to the
        // old and new rectangles.
        Rectangle2d beforeBound = this.getBoundsRect();

        // Only NORMAL_CLASS runs the superclass resize; other class types are sized by
        // getClassResizeRect alone.
        if (this.getClassType() == NORMAL_CLASS) {
            super.resize();
        }

        // Robustness icons (isSpecialClass) keep their current size and position; every other case
        // is fitted to getClassResizeRect, which also covers nested elements.
        if (!this.isSpecialClass()) {
            Rectangle2d newBound = getClassResizeRect();

            this.setSize(newBound.getWidth(), newBound.getHeight());

            Pnt2d newLoc = new Pnt2d(newBound.getX(), newBound.getY());
            this.setLocation(newLoc);
            

        }
        // Ports are adjusted and the container is resized after this presentation's new bounds are
        // final, so both use the new geometry.
        adjustPorts(beforeBound, getBoundsRect());
        resizeContainer();

    }

    /**
     * リサイズ時に使用するBound
     */
    public Rectangle2d getClassResizeRect() {

        // Without contents the box is at least its default and current size, except a custom icon
        // with an icon id, which snaps to the default size under auto-resize and otherwise keeps
        // its size. With contents, it is the union of the current box and the inner block, at
        // least the default size.
        Rectangle2d rect = getInnerBodyBlockRect();
        Pnt2d loc = getLocation();
        double modWidth = 0.0;
        double modHeight = 0.0;

        // The width of the inner block rectangle selects the branch; a zero width takes the
        // no-contents path.
        if (rect.getWidth() == 0) {
            //内部に描画オブジェクトが無い場合のクラス領域を返す。
            if ((this.getNotationType() == NOTATION_CUSTOMIZED_ICON)
                && (this.getIconID() != null)) {
                modWidth = doAutoResize ? getDefaultWidth() : getWidth();
                modHeight = doAutoResize ? getDefaultHeight() : getHeight();
            } else {
                modWidth = Math.max(getDefaultWidth(), getWidth());
                modHeight = Math.max(getDefaultHeight(), getHeight());
            }

            rect.setRect(loc.x, loc.y, modWidth, modHeight);
        //内部の描画オブジェクトを含むクラス領域を返す。
        } else {
            // Example: box at (100,100) sized 120x80 with inner block (90,95,200,150) gives left
            // 90, top 95, right max(220,290) = 290, bottom max(180,245) = 245, so 200x150 at
            // (90,95), unless the defaults are larger.
            double left = Math.min(loc.x, rect.getX());
            double right = Math.max(loc.x + getWidth(),
                                    rect.getX() + rect.getWidth());

            double up = Math.min(loc.y, rect.getY());
            double down = Math.max(loc.y + getHeight(),
                                   rect.getY() + rect.getHeight());

            modWidth = Math.max(right - left, getDefaultWidth());
            modHeight = Math.max(down - up, getDefaultHeight());

            rect.setRect(left, up, modWidth, modHeight);
        }

        return rect;

    }

    /**
     * ステレオタイプを除いたクラス名の高さを返す
     */
    public double getNameHeight() {
        // Uses getName and the body font, so it differs from getLabelHeight, which measures
        // getLabelForSize in the name font.
        return TextMetrics.getStringHeight(getFont(), getName());
    }
    
    /**
     * ステレオタイプ・クラス名のブロックの高さを返す
     */
    public double getNameAndStereotypeHeight() {
        
        // Nested elements are laid out below this header band, so getInnerBodyBlockRect moves its
        // top up by this amount.
        return NAME_BT_OFFSET + this.getStereotypesHeight()
        + getNameHeight() + NAME_BB_OFFSET;
    }

    /**
    * クラス内部に配置された要素を囲む領域を返す
    *
    * @return クラス内部のブロックの領域
    */
   public Rectangle2d getInnerBodyBlockRect() {

       // The rectangle enclosing all sub-elements, padded 15 left, right and bottom and by the
       // name-and-stereotype band at the top. Example: one element at (50,80) sized 40x30 with a
       // 30-unit header gives (35, 50, 70, 75).
       Rectangle2d bound = new Rectangle2d();
       
       // An empty list returns the unset rectangle, which getClassResizeRect takes as having no
       // contents.
       if (this.subElements.size() == 0) {
           return bound;
       }

       // Starting from the infinities lets the first element set all four corners, whatever its
       // position.
       double topCornerX = Double.POSITIVE_INFINITY;
       double topCornerY = Double.POSITIVE_INFINITY;
       double bottomCornerX = Double.NEGATIVE_INFINITY;
       double bottomCornerY = Double.NEGATIVE_INFINITY;
       
       double[] corner = {topCornerX, topCornerY, bottomCornerX, bottomCornerY};

       for (int i = 0; i < this.subElements.size(); i++) {
           IRectPresentation pres = (IRectPresentation) this.subElements.get(i);

           corner = this.getCorner(pres, corner);

       }

       topCornerX = corner[0];
       topCornerY = corner[1];
       bottomCornerX = corner[2];
       bottomCornerY = corner[3];

       // Padding is applied to the raw extents here; the width and height below are computed from
       // the already padded top-left corner.
       topCornerX = topCornerX - INTERNAL_BLOCK_HORIZON_OFFSET;
       topCornerY = topCornerY - this.getNameAndStereotypeHeight();

       // From here on the bottom-corner variables hold width and height, not coordinates, as
       // setRect expects.
       bottomCornerX = bottomCornerX + INTERNAL_BLOCK_HORIZON_OFFSET - topCornerX;
       bottomCornerY = bottomCornerY + INTERNAL_BLOCK_VERTICAL_OFFSET - topCornerY;

       bound.setRect(topCornerX, topCornerY, bottomCornerX, bottomCornerY);

       return bound;
   }
   
   private double[] getCorner(IRectPresentation pres, double[] corner) {
       
       // Updates the array in place and returns the same array; entries 0 and 1 are the minimum x
       // and y, entries 2 and 3 the maximum right and bottom.
       Pnt2d loc = pres.getLocation();

       double topCornerX = corner[0];
       double topCornerY = corner[1];
       double bottomCornerX = corner[2];
       double bottomCornerY = corner[3];
       
       if (loc.x < topCornerX) {
           corner[0] = loc.x;
       }

       if (loc.x + pres.getWidth() > bottomCornerX) {
           corner[2] = loc.x + pres.getWidth();
       }

       if (loc.y < topCornerY) {
           corner[1] = loc.y;
       }

       if (loc.y + pres.getHeight() > bottomCornerY) {
           corner[3] = loc.y + pres.getHeight();
       }
       return corner;
   }
   
   /**
    * ネストされたクラスを含めてクラス内のすべてのサブエレメントを取得する。
    * @param subSubElements すべてのサブエレメントを格納するリスト
    * @return すべてのサブエレメントを格納したリスト
    */
   public List getAllSubSubElements(List subSubElements) {
	   // Direct children are appended first, then each nested classifier's own flattened list,
	   // depth first, so parents come before their descendants in the result.
	   subSubElements.addAll(subElements);
	   for (int i=0; i<subElements.size(); i++) {
		   IJomtPresentation pres = (IJomtPresentation) subElements.get(i);
		   if (pres instanceof IClassifierPresentation) {
			   IClassifierPresentation nest = (IClassifierPresentation)pres;
			   // The recursion passes each nested classifier a fresh list, then appends that whole
			   // result here.
			   subSubElements.addAll(nest.getAllSubSubElements(new ArrayList()));
		   }
	   }
	   return subSubElements;
   }

    /**
     * プレゼンテーションの状態を保存する。
     * <pre>
     * 保存先キー      意味
     * --------------------------------------
     * "allAttributeVisibility"
     * "allOperationVisibility"
     * "returnTypeVisibility"
     * invisibleFeatures
     * </pre>
     * @param h 保存先のテーブル
     */
    public void storeState(Hashtable h) {
        // Booleans are autoboxed to Boolean, and restoreState casts them back. Every key written
        // here must be read under the same name there.
        h.put("allAttributeVisibility", allAttributeVisibility);
        h.put("allOperationVisibility", allOperationVisibility);
        h.put("visibilityKindVisibility", visibilityKindVisibility);
        h.put("attributeTypeVisibility", attributeTypeVisibility);
        h.put("attributeStereotypeVisibility", attributeStereotypeVisibility);
        // The operation stereotype flag is stored under "methodStereoTypeVisibility"; restoreState
        // reads the same key, so renaming it on one side alone loses the setting.
        h.put("methodStereoTypeVisibility", this.operationStereotypeVisibility);
        h.put("parameterVisibility", parameterVisibility);
        h.put("parameterTypeVisibility", parameterTypeVisibility);
        h.put("returnTypeVisibility", returnTypeVisibility);
        h.put("iconNotation", iconNotation);
        h.put("isActive", isActive);
        h.put("pathVisibility", new Integer(pathVisibility));
        h.put("attributeInitValueVisibility", attributeInitValueVisibility);
        h.put("isClassNameItalic", isClassNameItalic);
        h.put("attributeConstraintVisibility", attributeConstraintVisibility);
        h.put("operationConstraintVisibility", operationConstraintVisibility);
        h.put("classType", new Integer(classType));
        // The flag key lets restoreState tell a stored null list from an absent entry, since a
        // null value cannot be put in a Hashtable.
        if (invisibleFeatures != null) {
            h.put("invisibleFeatures", ColorParser.copyList(invisibleFeatures));
            h.put("is_invisibleFeatures_exists", Boolean.TRUE);
        } else {
            h.put("is_invisibleFeatures_exists", Boolean.FALSE);            
        }
        
        h.put("isHideName", isHideName);
        
        // The stored list holds the sub-element presentations themselves, not copies of them.
        if (subElements != null) {
            h.put("subElements", ColorParser.copyList(subElements));
        }
        
        // Superclass state is stored after this class's keys, in the same table.
        super.storeState(h);
    }

    /**
     * 保存された状態を復旧する。
     * @param h 保存データのテーブル
     */
    public void restoreState(Hashtable h) {
        // Every key is optional: a missing key leaves the current value in place. Nothing here
        // resizes, so callers have to refresh layout after restoring.
        setChanged();
        
        Object obj = null;

        // Each value is cast without a type check, so a table with a wrong value type throws
        // ClassCastException partway through and leaves earlier fields already restored.
        obj = h.get("allAttributeVisibility");
        if(obj != null) {
            allAttributeVisibility = ((Boolean) obj).booleanValue();
        }

        obj = h.get("allOperationVisibility");
        if(obj != null) {
            allOperationVisibility = ((Boolean) obj).booleanValue();
        }

        obj = h.get("visibilityKindVisibility");
        if(obj != null) {
            visibilityKindVisibility = ((Boolean) obj).booleanValue();
        }

        obj = h.get("attributeTypeVisibility");
        if(obj != null) {
            attributeTypeVisibility = ((Boolean) obj).booleanValue();
        }
        
        obj = h.get("parameterVisibility");
        if(obj != null) {
            parameterVisibility = ((Boolean) obj).booleanValue();
        }

        obj = h.get("parameterTypeVisibility");
        if(obj != null) {
            parameterTypeVisibility = ((Boolean) obj).booleanValue();
        }

        obj = h.get("returnTypeVisibility");
        if(obj != null) {
            returnTypeVisibility = ((Boolean) obj).booleanValue();
        }

        obj = h.get("iconNotation");
        if(obj != null) {
            iconNotation = ((Boolean) obj).booleanValue();
        }

        obj = h.get("isActive");
        if(obj != null) {
            isActive = ((Boolean) obj).booleanValue();
        }

        // pathVisibility was stored as an Integer, so it is cast to Integer here rather than
        // Boolean.
        obj = h.get("pathVisibility");
        if ( obj != null ) {
            pathVisibility = ( ( Integer )obj ).intValue();
        }

        obj = h.get("attributeStereotypeVisibility");
        if(obj != null) {
            attributeStereotypeVisibility = ((Boolean) obj).booleanValue();
        }
        obj = h.get("methodStereoTypeVisibility");
        if(obj != null) {
            operationStereotypeVisibility = ((Boolean) obj).booleanValue();
        }

        obj = h.get("isClassNameItalic");
        if (obj != null) {
            this.isClassNameItalic = ((Boolean) obj).booleanValue();
        }

        // The list is read before the existence flag on purpose: a false flag then resets the
        // field to null even when an old list was present. A table without the flag keeps the
        // current list unless it also has the list key.
        obj = h.get("invisibleFeatures");
        if (obj != null) {
            invisibleFeatures = ColorParser.copyList(( List )obj);
        }
        
        obj = h.get("is_invisibleFeatures_exists");
        if (obj != null && ! ((Boolean)obj).booleanValue()) {
            invisibleFeatures = null;
        }
        
        obj = h.get("attributeConstraintVisibility");
        if (obj != null){
            this.attributeConstraintVisibility = ((Boolean)obj).booleanValue();
        }

        obj = h.get("operationConstraintVisibility");
        if (obj != null){
            this.operationConstraintVisibility = ((Boolean)obj).booleanValue();
        }

        obj = h.get("attributeInitValueVisibility");
        if (obj != null) {
			this.attributeInitValueVisibility = ((Boolean) obj).booleanValue();
		}

        obj = h.get("classType");
        if(obj != null){
        	this.classType = ((Integer) obj).intValue();    	
        }
        obj = h.get("isHideName");
        if (obj != null) {
            this.isHideName = ((Boolean) obj).booleanValue();
        }
        
        // Sub-elements are replaced only when present, so restoring a table without this key keeps
        // the current children.
        List subs =(List) h.get("subElements");
        
        if(subs != null) {
            this.subElements = ColorParser.copyList(subs);
        }

        // Superclass state is restored last, after this class's fields.
        super.restoreState(h);
    }

    /**
     * このクラスオブジェクトのクローンを生成する。
     */
    public Object clone() {
        // The copy gets its own invisible-feature list holding the same id strings, so later
        // hiding or showing on one does not change the other.
        ClassifierPresentation pre = (ClassifierPresentation) super.clone();

        if (invisibleFeatures != null) {
            pre.invisibleFeatures = new ArrayList();
            for (int i = 0; i < invisibleFeatures.size(); i++) {
                String feature = (String) invisibleFeatures.get(i);
                pre.invisibleFeatures.add(i, feature);
            }
        }
        
        // クローンはサブ要素を持たない
        pre.subElements = new ArrayList();

        // subElements was set to a fresh empty list above, so a clone never shares nested
        // presentations with the original.
        return pre;
    }
    
    /**
     * 移動のメソッド．内部要素が存在する場合は同時に移動させる．
     */
    @Override
	public void move(Vec2d offset) {
        // Moves this box, every sub-element, ports among the clients and the connectors attached
        // to parts and ports, then moves partners and re-aligns them.
        setChanged();
        // The location is shifted in place; sub-elements each receive the same offset through
        // their own move.
        location.add(offset);
        
        // Connectors are gathered into one list with duplicates left out, so a connector attached
        // at both ends to moved objects is moved once, not twice.
        List relations = new ArrayList();
        for (IJomtPresentation pres : (List<IJomtPresentation>) this.subElements) {
            pres.move(offset);
            if (pres instanceof IPartPresentation) {
                IPartPresentation part = (IPartPresentation) pres;
                addConnectors(relations, part);
            }
            
        }
        // ポートの移動を行う。
        List clients = this.clients;
        // Ports are clients rather than sub-elements, so they are moved in this separate loop.
        for (IJomtPresentation client : (List<IJomtPresentation>) clients) {
            
            if (client instanceof IPortPresentation) {
                client.move(offset);
                addConnectors(relations, (IPortPresentation) client);
            }   
        }
        
        Iterator iterator = relations.iterator();
        while (iterator.hasNext()) {
            IConnectorPresentation relation = 
                (IConnectorPresentation) iterator.next();
            relation.move(offset);
        }
        // Partners move by moveSelfOnly; updatePartner then snaps them to positions computed from
        // the center partner.
        movePartners(offset);
        updatePartner();

    }

    
    /**
     * 自身のみを移動する。
     */
    public void moveSelfOnly(Vec2d offset) {
        // Moves only this presentation's location, leaving sub-elements, ports, connectors and
        // partners in place; movePartners and updatePartner rely on this to avoid moving chains
        // twice.
        setChanged();
        location.add(offset);
    }
    
    private void addConnectors(List relations, ILabelPresentation client) {
        
        // Walks the clients of a part or port: nested ports are searched recursively, and
        // connectors are added if not already in the list.
        List cls = client.getClients();
        for (int i = 0; i < cls.size(); i++) {
            IUPresentation cl = (IUPresentation) cls.get(i);
            
            if (cl instanceof IPortPresentation) {
                this.addConnectors(relations, (IPortPresentation) cl);
            }   
            
            if (cl instanceof IConnectorPresentation 
                && !relations.contains(cl)) {
                
                if (client instanceof IPartPresentation) {
                    relations.add(cl);
                } else if (client instanceof IPortPresentation) {
                    relations.add(cl);
                }
            }    
        }   
    }


    /**
     * Fields set here before defaultReadObject keep these values only when the stream has no entry
     * for them; fields present in the stream overwrite them.
     */
    private void readObject(ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        // 読み込まれなかった項目の既定値
        this.pathVisibility = 0;
        // Streams without this field load with initial values hidden, unlike the true initializer
        // used for new objects.
        this.attributeInitValueVisibility = false;
        this.attributeStereotypeVisibility = true;
        this.attributeConstraintVisibility = true;
        this.operationStereotypeVisibility = true;
        this.operationConstraintVisibility = true;
        
        // The two visibility-filter style entries are added as empty strings only when absent, so
        // presentations read from older data still have the keys.
        if (!(getStyleMapFromKey("attribute.filter_by_visibility") != null)) {
            this.addStyleMap("attribute.filter_by_visibility",
                    "");
        }
        if (!(getStyleMapFromKey("operation.filter_by_visibility") != null)) {
            this.addStyleMap("operation.filter_by_visibility",
                    "");
        }
        ois.defaultReadObject();
        // 旧形式のアイコン表示フラグを表記種別に移す
        if (iconNotation) {
			// A stream with the legacy icon flag set is switched to NOTATION_ICON here, and the
			// flag is cleared so the conversion happens only once.
			notationType = NOTATION_ICON;
			iconNotation = false;
		}
         // Streams that did not carry subElements get an empty list, so code that iterates it
         // needs no null check.
         if (subElements == null) {
             this.subElements = new ArrayList(0);
         }
         // The name font is normalized after reading, so a null or unusual font from the stream is
         // passed through TextMetrics.normalizeFont.
         this.nameFont = TextMetrics.normalizeFont(this.nameFont);
    }

    /**
     * ドロップされたものがこれの親となりうるかを判定する。
     * @param parent ドロップされたもの
     * @return ネストするならtrue
     */
    public boolean isLegalParent(IJomtPresentation parent) {
        // Only components, packages, nodes and node instances may become containers of a class.
        return (parent instanceof IComponentPresentation
             || parent instanceof IPackagePresentation
             || parent instanceof INodePresentation
             || parent instanceof INodeInstancePresentation);
    }

    public boolean isClassNameItalic(){
        return isClassNameItalic;
    }

    private boolean isShowName(){

        // When the show_name preference string is null the name is shown; otherwise the boolean
        // preference decides.
        String tmp = AppContext.viewPreferences.getStringWithDefault("view.diagram.show_name");
        return tmp == null
            ? true
            : AppContext.viewPreferences.getBooleanWithDefault("view.diagram.show_name");
    }

    private boolean isShowID(){
        // Used by getLabel: only with the ID view on and the name view off does the alias replace
        // the name.
        return AppContext.viewPreferences.getBooleanWithDefault("view.diagram.show_id");
    }

    /**
     * デバッグ用文字列を返す。
     * @return デバッグ用文字列
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[Class,");
        buf.append(super.toString());
        buf.append("]");
        return buf.toString();
    }

    /**
     * ポートとパートを検証したうえで親の検証を行う。
     * @param doc 検証に用いるModelDocument
     */
    @Override
	public void validate(ModelDocument doc) {
        // Ports are checked first, then parts, then the superclass; each check reports through
        // nullErrorMsg or inverseErrorMsg rather than throwing.
        validatePorts();

        validateParts();

        super.validate(doc);
    }

    private void validateParts() {
        // Every sub-element has to name this presentation as its container; a mismatch is reported
        // as an inverse-reference error.
        List parts = getAllSubElements();
        for (ILabelPresentation part : (List<ILabelPresentation>) parts) {
            if (part == null) {
                nullErrorMsg(this, "partPresentation");
            }
            //親子関係の逆方向参照をチェックする。
            if (((IClassifierPresentation) part.getContainer()) != this) {
                inverseErrorMsg(this, "classPresentation");
            }

        }
    }

    private void validatePorts() {
        // Each port among the clients has to list this presentation as its first server.
        List deps = this.getClients();
        for (IUPresentation dep : (List<IUPresentation>) deps) {

            //親子関係の逆方向参照をチェックする。
            if (dep instanceof IPortPresentation) {
                if (dep == null) {
                    nullErrorMsg(this, "portPresentation");
                }
                if (((IClassifierPresentation) dep.getServers().get(0)) != this) {
                    inverseErrorMsg(this, "classPresentation");
                }
            }
        }
    }

    /**
     * 重複定義チェックのためオーバライド
     * @param pre     比較対象のプレゼンテーションオブジェクト
     * @return          同値の場合はtrue
     */
    @Override
	public boolean attributesEqual(UPresentation pre) {

        // Returns false for any other presentation type, then compares the display flags, then the
        // invisible-feature ids, and finally defers to the superclass.
        if (!(pre instanceof ClassifierPresentation)) {
            return false;
        }

        ClassifierPresentation AClassPre = (ClassifierPresentation) pre;

        // isActive and isClassNameItalic are not part of this comparison, so presentations
        // differing only in those compare equal here.
        if (
            (isHideName == AClassPre.isHideName) &&
            (allAttributeVisibility == AClassPre.allAttributeVisibility) &&
            (allOperationVisibility == AClassPre.allOperationVisibility) &&
            (visibilityKindVisibility == AClassPre.visibilityKindVisibility) &&
            (attributeTypeVisibility == AClassPre.attributeTypeVisibility) &&
            (parameterVisibility == AClassPre.parameterVisibility) &&
            (parameterTypeVisibility == AClassPre.parameterTypeVisibility) &&
            (returnTypeVisibility == AClassPre.returnTypeVisibility) &&
            (pathVisibility == AClassPre.pathVisibility) &&
            (attributeInitValueVisibility == AClassPre.attributeInitValueVisibility) &&
            (iconNotation == AClassPre.iconNotation) &&
            (attributeStereotypeVisibility == AClassPre.attributeStereotypeVisibility) &&
            (operationStereotypeVisibility == AClassPre.operationStereotypeVisibility) &&
            (attributeConstraintVisibility == AClassPre.attributeConstraintVisibility) &&
            (operationConstraintVisibility == AClassPre.operationConstraintVisibility) &&
            (classType == AClassPre.classType) && 
            (interfaceType == AClassPre.interfaceType)
        ) {
            // A null list and a non-null list are unequal even if the non-null one is empty.
            if ((invisibleFeatures != null) || (AClassPre.invisibleFeatures != null)) {
                if ((invisibleFeatures == null) || (AClassPre.invisibleFeatures == null)) {
                    return false;
                }

                // The ids are compared position by position, so ["a","b"] and ["b","a"] are
                // unequal.
                if (invisibleFeatures.size() != AClassPre.invisibleFeatures.size()) {
                    return false;
                }

                final int invisibleFeaturesSize = invisibleFeatures.size();

                for (int i = 0; i < invisibleFeaturesSize; i++) {
                    if (!((String) invisibleFeatures.get(i)).equals((String) AClassPre.invisibleFeatures.get(i))) {
                        return false;
                    }
                }
            }

            // Reached only when every flag and the invisible-feature lists match.
            return super.attributesEqual(AClassPre);
        } else {
            return false;
        }
    }


    /**
     * 重複定義チェックのためオーバライド
     * @param pre     コピー元のプレゼンテーションオブジェクト
     */
    @Override
	public void attributesCopy(UPresentation pre) {
        // The superclass part is copied for any presentation; the class-specific fields only when
        // pre is a ClassifierPresentation.
        super.attributesCopy(pre);

        if(!(pre instanceof ClassifierPresentation)) {
            return;
        }

        ClassifierPresentation AClassPre = (ClassifierPresentation) pre;
        //以下コピー
        this.isHideName=AClassPre.isHideName;
        // Plain field assignments: nothing is marked changed and no resize runs, so the caller
        // must refresh.
        this.allAttributeVisibility = AClassPre.allAttributeVisibility;
        this.allOperationVisibility = AClassPre.allOperationVisibility;        
        this.visibilityKindVisibility = AClassPre.visibilityKindVisibility;
        this.attributeTypeVisibility = AClassPre.attributeTypeVisibility;
        this.parameterVisibility = AClassPre.parameterVisibility;
        this.parameterTypeVisibility = AClassPre.parameterTypeVisibility;
        this.returnTypeVisibility = AClassPre.returnTypeVisibility;
        this.pathVisibility = AClassPre.pathVisibility;
        this.attributeInitValueVisibility = AClassPre.attributeInitValueVisibility;
        this.iconNotation = AClassPre.iconNotation;

        // The invisible-feature list is copied, not shared, so a later setFeatureVisibility on
        // either presentation changes only what that one shows.
        this.invisibleFeatures = AClassPre.invisibleFeatures == null ? null
                : ColorParser.copyList(AClassPre.invisibleFeatures);
        this.attributeStereotypeVisibility = AClassPre.attributeStereotypeVisibility;
        this.operationStereotypeVisibility = AClassPre.operationStereotypeVisibility;
        
        this.attributeConstraintVisibility = AClassPre.attributeConstraintVisibility;
        this.operationConstraintVisibility = AClassPre.operationConstraintVisibility;
        this.classType = AClassPre.classType;
        this.interfaceType = AClassPre.interfaceType;

    }

    /**
     * 不可視フィーチャーを返す。
     * @return 不可視フィーチャーがなければ null。
     */
    public List getInvisibleFeatures() {
        // Returns the live list or null, so callers' changes act directly on this presentation's
        // hidden features.
        return this.invisibleFeatures;
    }

    /**
     * コピーせず、そのまま参照を設定する。
     * @param invisibleFeatures
     */
    public void setInvisibleFeatures(List invisibleFeatures){
        // The list reference is stored as given and shared with the caller; nothing is marked
        // changed or resized.
        this.invisibleFeatures = invisibleFeatures;
    }

    /**
     * 属性制約表示ビジビリティをセット
     * @param visibility boolean 表示する
     */
    public void setAttributeConstraintVisibility(boolean visibility) {
        // Resizes because constraint text changes the measured attribute widths.
        if(this.attributeConstraintVisibility != visibility) {
            setChanged();
            this.attributeConstraintVisibility = visibility;
            resize();//リサイズさせる。
        }
    }
    /**
     * 属性制約表示ビジビリティを取得
     * @return boolean
     */
    public boolean getAttributeConstraintVisibility() {
        return this.attributeConstraintVisibility;
    }

    /**
     * 操作制約表示ビジビリティをセット
     * @param visibility boolean 表示する
     */
    public void setOperationConstraintVisibility(boolean visibility) {
        if(this.operationConstraintVisibility != visibility) {
            setChanged();
            this.operationConstraintVisibility = visibility;
            resize();//リサイズさせる。
        }
    }

    /**
     * 操作制約表示ビジビリティを取得
     * @return boolean
     */
    public boolean getOperationConstraintVisibility() {
        return this.operationConstraintVisibility;
    }

    /**
     * アイコンとして扱えるステレオタイプであるかを確認し、
     * 可能ならtrueを、不可能ならfalseを返す。
     * <p>
     * メソッド内でモデルが持つステレオタイプを判断し、
     * アイコンを持ちうるステレオタイプであれば、
     * true とする
     *
     * @return アイコンとして扱えるステレオタイプがある場合、<br>
     *      true
     *      ない場合、<br>
     *      false
     */
    public boolean isValidIcon() {
        return StereotypeUtils.canBeIcon(this.getModel());
    }

    /**
     * Primary Key の表示／非表示をセット
     *
     * @param visibility boolean 表示する
     */
    public void setPrimaryKeyVisibility( boolean visibility ) {
        // The flag is kept as the string "true" or "false" in the extension properties, not in a
        // field, so it is stored along with the other extension properties.
        if( this.getPrimaryKeyVisibility() != visibility ) {
            setChanged();
            this.putExtensionProperty( "primaryKeyVisibility", Boolean.toString( visibility ) );
            this.resize();
        }
    }

    /**
     * Primary Key の表示／非表示を取得
     * @return
     */
    public boolean getPrimaryKeyVisibility() {
        String key = "primaryKeyVisibility";
        String value = this.getExtensionProperty( key );
        // Only the exact string "true" counts; a missing property means hidden.
        if( value != null && value.equals( "true" ) ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Each filter change resizes straight away, since it changes which rows are measured.
     */
    public void setAttributeVisibilityFilter( String filter ){
        ArrowStyleUtil.addVisibleAttribute( this, filter );
        this.resize();
    }

    public void removeAttributeVisibilityFilter( String filter ){
        ArrowStyleUtil.removeVisibleAttribute( this, filter );
        this.resize();
    }

    public void setOperationVisibilityFilter( String filter ){
        ArrowStyleUtil.addVisibleOperation( (HyperlinkHolder) this, filter );
        this.resize();

    }


    public void removeOperationVisibilityFilter( String filter ){
        ArrowStyleUtil.removeVisibleOperation( this, filter );
        this.resize();
    }
    /*
     * Privateの属性ビジビリティがONになっているかを取得します。
     * 逆ではないので注意！
     * @return boolean Privateがビジブルの場合、true、そうでない場合、false。
     */
    public boolean isPrivateAttributeVisibility(){
        return ArrowStyleUtil.isPrivateAttributeShown( this );
    }
    public boolean isPrivateOperationVisibility(){
        return ArrowStyleUtil.isPrivateOperationShown( this );
    }

    public boolean isProtectedAttributeVisibility(){
        return ArrowStyleUtil.isProtectedAttributeShown( this );
    }
    public boolean isProtectedOperationVisibility(){
        return ArrowStyleUtil.isProtectedOperationShown( this );
    }
    public boolean isPackageAttributeVisibility(){
        return ArrowStyleUtil.isPackageAttributeShown( this );
    }
    public boolean isPackageOperationVisibility(){
        return ArrowStyleUtil.isPackageOperationShown( this );
    }
    public boolean isPublicAttributeVisibility(){
        return ArrowStyleUtil.isPublicAttributeShown( this );
    }
    public boolean isPublicOperationVisibility(){
        return ArrowStyleUtil.isPublicOperationShown( this );
    }
    public boolean isSupportedStyleKey( String key ){
        // Only these five style keys are accepted; any other key returns false.
        if( ! ( key.equals( "fill.color" ) ||
            key.equals( "attribute.filter_by_visibility" ) ||
            key.equals( "operation.filter_by_visibility" ) ||
            key.equals( "font" ) ||
            key.equals( "font.color" )
            )
            ){
            return false;
        }
        return true;
    }

    public void setStyles( Map map ) {
        // New styles can change fonts and filters, so the size is recomputed after the superclass
        // applies them.
        super.setStyles( map );
        this.resize();
    }

	/**
	 * Marks the change but does not resize; callers must call resize for the new class type to
	 * affect the size.
	 */
	public void setClassType(int classType){
		this.setChanged();
		this.classType = classType;
	}

	public int getClassType(){
		return classType;
	}
	/**
	 * Returns the live list, so changes through it bypass setChanged and the container link set by
	 * addSubElement.
	 */
	public List getAllSubElements() {
	    return subElements;
	}
	
	/**
	 * A presentation held by a combined fragment is detached from it first; duplicates are
	 * ignored, and the container link is set only when the presentation is actually added.
	 */
	public void addSubElement(IJomtPresentation pres) {
	    // The detach from the combined fragment runs even when the presentation is already in this
	    // list.
	    if (pres.getContainer() != null && pres.getContainer() instanceof ICombinedFragmentPresentation) {
	        ICombinedFragmentPresentation pre = (ICombinedFragmentPresentation) pres.getContainer();
	        pre.removeSubElement(pres);
	    }
	    
	    if(!this.subElements.contains(pres)) {
            this.setChanged();
            this.subElements.add(pres);
            pres.setContainer(this);
        }
	}

	/**
	 * Removes from the list only; the removed presentation keeps its container reference.
	 */
	public void removeSubElement(IJomtPresentation pres) {
	    this.setChanged();
        this.subElements.remove(pres);
	}
	
	/**
	 * Clears the list without resetting each child's container reference.
	 */
	public void removeAllSubElements() {
	    this.setChanged();
        this.subElements.clear();
	}

    /**
     * Example: setting depth 5 puts every sub-element at 4 and every port at 4, while relations
     * and note anchors are lowered to at most their owner's depth.
     */
    public void setDepth(int depth) {
        super.setDepth(depth);
        this.notifyObservers(null);
        setRelationsDepth(this);
        setNoteAnchorDepth(this);
        // サブ要素を自身より1つ下のdepthにする。
        if (subElements.isEmpty()) {
        } else {
            // Children are read from an array snapshot, so a child's setDepth that changes this
            // list cannot break the loop.
            int iobject_depth = 0;
            Object[] object_toarray = subElements.toArray();
            for (int i = 0; i < object_toarray.length; i++) {
                    IJomtPresentation object = (IJomtPresentation) object_toarray[i];
                    iobject_depth = getDepth();
                    object.setDepth(iobject_depth - 1);

                    // クラス以外の子要素は関連線と注釈のdepthもそろえる
                    if (!(object instanceof IClassifierPresentation)) {
                        // Nested classifiers set their own relations and anchors in their own
                        // setDepth; only other children are handled here.
                        object.notifyObservers(null);
                        setRelationsDepth(object);
                        setNoteAnchorDepth(object);
                    }
            }
        }
        // Ports are clients, not sub-elements, so they get depth - 1 in their own loop.
        List clients = this.getClients();
        for (Object client : clients) {
            if (client instanceof IPortPresentation) {
                IPortPresentation pre = (IPortPresentation) client;
                pre.setDepth(depth - 1);
                pre.notifyObservers(null);
            }
        }
    }
    /**
     * Only note anchors whose target is exactly pre get pre's depth; other anchors keep theirs.
     */
    private void setNoteAnchorDepth(IJomtPresentation pre) {
        UModelElement element = getModel();
        if (element == null) {
            return;
        }
        
        // Anchors are searched among the clients of presentations of all elements owned by this
        // model, not among this presentation's own clients.
        List client = getClient(element);
        
        int depth = pre.getDepth();
        
        Iterator iter = client.iterator();
        while(iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof INoteAnchorPresentation) {
                INoteAnchorPresentation anchor = (INoteAnchorPresentation) obj;
                if ((anchor.getTargetPresentation() != null)
                        && anchor.getTargetPresentation() == pre) {
                    anchor.setDepth(depth);
                    anchor.notifyObservers(null);
                }
            }
        }
    }


    private List getClient(UModelElement model) {
        // The model is cast to UClassifier, so this works only with classifier models.
        List elements = ((UClassifier) model).getAllOwnedElements();
        List presentations = new ArrayList();
        
        for (int i = 0; i < elements.size(); i++) {
            UModelElement element = (UModelElement) elements.get(i);
            presentations.addAll(element.getPresentations());
        }
        
        List client = new ArrayList();
        for (int j = 0; j < presentations.size(); j++) {
            IJomtPresentation pre = (IJomtPresentation) presentations.get(j);
            client.addAll(pre.getClients());
        }

        return client;
    }

    /**
     * Relations take part in depth only through the min rule of setIncomingsAndOutgoingsDepth.
     */
    public void setRelationsDepth(IJomtPresentation pres) {
        this.setIncomingsAndOutgoingsDepth(pres.getDepth(), pres.getClients());
    }
    /**
     * 与えられたリスト中のプレゼンテーションのdepthを、
     * 指定されたdepth以下にそろえる
     * @param depth
     * @param presentations
     */
    public void setIncomingsAndOutgoingsDepth(int depth, List presentations) {
        // Depths only go down: a relation at 7 with depth 4 becomes 4, while one at 2 stays 2;
        // entries that are not IJomtPresentation are skipped.
        if (presentations.isEmpty()) {
        } else {
            Object[] object_toarray = presentations.toArray();
            for (int i = 0; i < object_toarray.length; i++) {
                if (object_toarray[i] instanceof IJomtPresentation) {
                    IJomtPresentation object = (IJomtPresentation) object_toarray[i];
                    // Each relation notifies its observers even when its depth did not change.
                    object.setDepth(Math.min(object.getDepth(), depth));
                    object.notifyObservers(null);
                }
            }
        }
    }

    /**
     * モデルの所有属性のうち、型が与えられた要素と等しいもののリストを返す。
     * @return
     */
    public List getSameTypeProperty(UModelElement type) {
        // Matches by type.equals(property type), so type must be non-null; a property with a null
        // type is never matched.
        UClassifier classifier = (UClassifier) this.getModel();
        List sameTypeProperty = new ArrayList();
        List properties = classifier.getOwnedAttributes();
        for (int itemNum = 0; itemNum < properties.size(); itemNum++) {
            UProperty property = (UProperty) properties.get(itemNum);
            if (type.equals(property.getType())) {
                sameTypeProperty.add(property);
            }
        }
        return sameTypeProperty;
    }

    /**
     * 同じ型のプロパティのうち、コンポジットであるもののリストを返す。
     *
     * @param type 同じ型の識別
     * @return　同じ型のCompositePropertyのリスト result
     *
     */
    public List getSameTypeCompositeProp(UModelElement type) {
        // Returns the composite subset of getSameTypeProperty, in the same order.
        List result = new ArrayList();
        List properties = this.getSameTypeProperty(type);

        for (int itemNum = 0; itemNum < properties.size(); itemNum++) {
            UProperty property = (UProperty) properties.get(itemNum);
            if (property.isComposite()) {
                result.add(property);
            }
        }
        return result;
    }
    /**
     * 同じ型のプロパティのうち、コンポジットでないもののリストを返す。
     *
     * @param type 同じ型の識別
     * @return　同じ型のNonCompositePropertyのリスト result
     *
     */
    public List getSameTypeNonCompositeProp(UModelElement type) {
        List result = new ArrayList();
        List properties = this.getSameTypeProperty(type);

        for (int itemNum = 0; itemNum < properties.size(); itemNum++) {
            UProperty property = (UProperty) properties.get(itemNum);
            if (!property.isComposite()) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * 名前が一致し型が定義されたコンポジットな関連端のリストを返す。
     * @param name CompositePropertyを識別する名前
     * @return　リスト result
     */
    public List getCompositeRoleByName(String name) {
        // Keeps only association ends with the exact given name, composite aggregation and a
        // defined type, checked in that order.
        List result = new ArrayList();
        UClassifier classifier = (UClassifier) this.getModel();
        List properties = classifier.getOwnedAttributes();
        for (int itemNum = 0; itemNum < properties.size(); itemNum++) {
            UProperty property = (UProperty) properties.get(itemNum);
            SimpleProperty simpleProperty = (SimpleProperty) SimpleUmlUtil
                    .getSimpleUml(property);

            // Attribute は含まれないようにする。
            if (!(property instanceof UAssociationEnd)) {
                // Skipped before the name check, so a plain attribute with the given name is never
                // returned.
                continue;
            }

            if (!property.getNameString().equals(name)) {
                continue;
            }
            if (!property.isComposite()) {
                continue;
            }
            // The type check uses the simple wrapper obtained above, which is created for every
            // property, including ones already skipped.
            if (simpleProperty.isTypeUndefined()) {
                continue;
            }
            result.add(property);
        }
        return result;
    }

    /**
     * 非表示でない依存関係のうち、最初の依存関係を返す。
     *
     * @return 最初の依存関係。存在しない場合はnullを返す。
     */
    public IDependencyPresentation getFirstDependency() {
        // The first plain dependency in client order wins; usages and hidden dependencies are
        // skipped.
        for (Object obj : getClients()) {
            if (obj instanceof IDependencyPresentation
                && (!(obj instanceof IUsagePresentation))) {
                IDependencyPresentation dep = (IDependencyPresentation) obj;
                if ( !SimpleDependency.isHideDependency((UDependency) dep.getModel())) {
                    return dep;
                }
            }
        }
        return null;
    }

    /**
     * 「use」ステレオタイプの付けられている表示依存関係のうち、最初の表示依存関係を返す。
     *
     * @return クラスからのuseステレオタイプが付けられている表示依存関係のうちの最初の表示依存関係を返す。存在しない場合はnullを返す。
     */
    public IUsagePresentation getFirstUsage() {
        // Client order decides which «use» usage is returned when there are several.
        for (Object obj : getClients()) {
            if (obj instanceof IUsagePresentation
                && StereotypeUtils.isUseStereotype(((IUsagePresentation) obj).getModel())) {
                return (IUsagePresentation) obj;
            }
        }
        return null;
    }

    /**
     * True only when there is a «use» usage from this presentation and no plain dependency or
     * realization from it.
     */
    private boolean needChangeToRequiredInterface() {
        if (containsDependency() 
            || containsRealization()) {
            return false;
        }
        if (containsUsage()) {
            return true;
        } 
        return false;
    }
    
    /**
     * 「use」ステレオタイプの付けられていない表示依存関係のうち、最初の表示依存関係を返す。
     *
     * @return 最初の表示依存関係。存在しない場合はnullを返す。
     */
    public IUsagePresentation getFirstRealization() {
        // Any usage whose model lacks the «use» stereotype is taken as a realization here; client
        // order decides which one is returned.
        for (Object obj : getClients()) {
            if (obj instanceof IUsagePresentation
                && !StereotypeUtils.isUseStereotype(((IUsagePresentation) obj).getModel())) {
                return (IUsagePresentation) obj;
            }
        }
        return null;
    }

    /**
     * 二点の角度をもとにパートナーの位置を求める。
     * partnerLoc[0]: 角度の始点
     * partnerLoc[1]: 角度の終点
     */
    public Pnt2d getPartnerLoc(Pnt2d[] partnerLoc) {

        // Places the partner 10 units from this icon's centre along the angle between the two
        // points, away from the far point for required interfaces and towards it otherwise, then
        // converts the centre to a top-left corner.
        if (partnerLoc.length < 2) {
            return null;
        }
        // Fewer than two points yield null; extra points beyond the first two are ignored.
        Pnt2d rightPnt = partnerLoc[1];
        Pnt2d leftPnt = partnerLoc[0];
        // The centre y uses half the width, as for the x offset below. Example: width 20, centre
        // (100,100), angle 0: the normal case gives centre (110,100) and location (100,90); a
        // required interface gives (90,100) and location (80,90).
        Pnt2d centerPnt = new Pnt2d(this.getCenterX(), this.getLocation().y
                + this.getWidth() / 2);
        //二点間の角度を計算する。
        double angleValue = leftPnt.angle(rightPnt);
        //パートナーの中心を決める。
    	double offsetInit = 10;
    	// The angle is fed to Math.cos and Math.sin, which take radians.
    	Pnt2d offset = null;
    	if (getNotationType() == NOTATION_REQUIRED_INTERFACE) {
            offset = new Pnt2d((centerPnt.x - offsetInit * Math.cos(angleValue)), 
                    (centerPnt.y - offsetInit * Math.sin(angleValue)));
		} else {
            offset = new Pnt2d((centerPnt.x + offsetInit * Math.cos(angleValue)), 
                    (centerPnt.y + offsetInit * Math.sin(angleValue)));
    	}
    	//中心から左上の位置を求める。
		Pnt2d loc = new Pnt2d((offset.x - this.getWidth() / 2), (offset.y - this
				.getWidth() / 2));
		
		// Half the width is subtracted from both coordinates to get the top-left corner.
		return loc;
	}

    
    /**
     * Partners are the presentations at the other end of this one's hidden dependencies; with
     * none, the list is empty.
     */
    public List getPartner() {
        List partners = new ArrayList();
        List clients = this.getClients();

        for (Object client : clients) {
            if (client instanceof IDependencyPresentation
                && SimpleDependency.isHideDependency((UDependency) ((IDependencyPresentation) client).getModel())) {
                IDependencyPresentation dps = (IDependencyPresentation) client;
                // Whichever end is not this presentation is taken as the partner.
                if (dps.getTargetPresentation() == this) {
                    partners.add(dps.getSourcePresentation());
                } else {
                    partners.add(dps.getTargetPresentation());
                }
            }
        }
        return partners;
    }
    
    public void removePartner(IClassifierPresentation partner) {
        
        // Removes every hidden dependency among the partner's clients, not only the ones linking
        // it to this presentation, working from an array snapshot because removal changes the
        // client list.
        Object[] clients = partner.getClients().toArray();
        for (int i = 0; i < clients.length; i++) {
            IUPresentation client = (IUPresentation) clients[i];
            if (client instanceof IDependencyPresentation
                && SimpleDependency.isHideDependency((UDependency) client.getModel())) {
                SimpleUmlUtil.getSimpleUml((UDependency) client.getModel()).remove();
            }    
        }
    }

    
    public void removeAllPartner() {
        // getPartner returns a new list, so removing dependencies while iterating it does not
        // disturb the loop.
        List partners = getPartner();
        Iterator iterator = partners.iterator();
        
        while (iterator.hasNext()) {
            IClassifierPresentation partner = (IClassifierPresentation) iterator.next();
            this.removePartner(partner);
        }
    }

    /**
     * 表記種別を設定し、それに応じてインターフェース種別を更新する。
     *
     * @param notationType
     *            The new NotationType value
     */
    public void setNotationType(int notationType) {

        // Notation types other than icon and required interface leave interfaceType unchanged.
        super.setNotationType(notationType);

        // The icon notation maps to NORMAL_INTERFACE and the required-interface notation to
        // REQUIRED_INTERFACE.
        if (notationType == NOTATION_ICON) {
            this.interfaceType = NORMAL_INTERFACE;
        } else if (notationType == NOTATION_REQUIRED_INTERFACE) {
            this.interfaceType = REQUIRED_INTERFACE;
        }
    }

    public int getInterfaceType() {
        return this.interfaceType;
    }

    public void setInterfaceType(int interfaceType) {
        this.interfaceType = interfaceType;
    }


    @Override
	public void remove() {
        // Sub-elements are copied to a separate list first, because removing a child may change
        // subElements while it is being walked.
        List subElements = new ArrayList(0);
        
        IJomtPresentation pres = null;
        Iterator iterator = this.getAllSubElements().iterator();
        while (iterator.hasNext()) {
            pres = (IJomtPresentation) iterator.next();
            subElements.add(pres);
        }
        // Dependencies detach their interfaces before the children are removed and before this
        // presentation itself is removed.
        Object[] client = this.getClients().toArray();
        for (int i = 0; i < client.length; i++) {
            if (client[i] instanceof IDependencyPresentation) {
                IDependencyPresentation dep = (IDependencyPresentation)client[i];
                dep.removeInterfaceWithoutRelation();
            }
        }
        Object[] objects = subElements.toArray();
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] != null) {
                ((IJomtPresentation) objects[i]).remove();
            }
        }

        // The superclass removal comes last, after all sub-elements are gone.
        super.remove();
    }
    
    /**
     * Skips the sub-element and dependency cleanup that remove performs.
     */
    public void removeSelfOnly() {
        super.remove();
    }
    
    /**
     * Also sets each partner's name visibility, because setVisibility below is overridden to do
     * both.
     */
    public void setPartnerVisibility(boolean visibility) {
        
        List partnerList = getPartner();
        Iterator iterator = partnerList.iterator();
        while (iterator.hasNext()) {
            IClassifierPresentation partner = (IClassifierPresentation) iterator.next();
            partner.setVisibility(visibility);
        }
    }
    public void updatePartner() {
        
        //名前の表示・非表示を更新する。
        updatePartnerName();
        
        // The center is this presentation or one of its partners shown as an icon; every other
        // partner is placed around it.
        IClassifierPresentation pres = getCenterPartner();
        if (pres == null) {
            // Without a center, partner links are removed recursively and the names are refreshed
            // again, so a standalone interface shows its name.
            unCombined(this);
            updatePartnerName();
            return;
        }
        // Partners are placed relative to the center, and moveSelfOnly shifts each by the
        // difference between its current and computed location.
        List partner = pres.getPartner();
        Iterator iterator = partner.iterator();
        while (iterator.hasNext()) {
            IClassifierPresentation pre = (IClassifierPresentation) iterator.next();
            
            Pnt2d loc = pre.getLocation();
            
            Pnt2d newLoc = getNewLocation(pres, pre);
            pre.moveSelfOnly(new Vec2d(newLoc.x - loc.x, newLoc.y - loc.y));
        }
    }
    
    /**
     * Removes the hidden dependencies of each partner, then recurses into that partner, so linked
     * chains are split as a whole.
     */
    private void unCombined(IClassifierPresentation tagerPre) {
        
        Object[] partners = tagerPre.getPartner().toArray();
        for (int i = 0; i < partners.length; i++) {
            IClassifierPresentation partner = (IClassifierPresentation) partners[i];
            partner.removePartner(tagerPre);
            unCombined(partner);
        }
    }
    
    private void updatePartnerName() {
        
        // Only interface classifiers manage partner names; for others this does nothing.
        if (StereotypeUtils.isInterfaceClassifier(this.getModel())) {
            
            // While this presentation shows its name, every partner's name is hidden so that the
            // label appears once.
            if (this.isNameVisibility() && !getPartner().isEmpty()) {
                List partnerList = getPartner();
                Iterator iterator = partnerList.iterator();
                while (iterator.hasNext()) {
                    IClassifierPresentation partner = (IClassifierPresentation) iterator.next();
                    partner.setNameVisibility(false);
                }
            }
            // If there are no partners, or none of them shows a name, this one's name is shown so
            // one label always remains.
            if (getPartner().isEmpty() || noPartnerNameVisibale()) {
                this.setNameVisibility(true);
            }
        }
    }
    
    /**
     * True also when there are no partners at all.
     */
    private boolean noPartnerNameVisibale() {
        
        List partnerList = getPartner();
        Iterator iterator = partnerList.iterator();
        while (iterator.hasNext()) {
            IClassifierPresentation partner = (IClassifierPresentation) iterator.next();
            if (partner.isNameVisibility()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * An icon partner takes the center's location. Other partners are placed by angle, from the
     * first usage's or dependency's points, or else along the line from the center's middle to the
     * partner's rectangle centre.
     */
    private Pnt2d getNewLocation(IClassifierPresentation tagerPre, IClassifierPresentation tagetedPre) {
        
        Pnt2d[] anglePnt = null;
        Pnt2d newLoc = null;
        
        if (tagetedPre.getNotationType() == NOTATION_ICON) {
            
            newLoc = tagerPre.getLocation();
        } else {
            anglePnt = getAnglePnt(tagetedPre);
            // The fallback start point uses half the width for y as well as x, matching
            // getPartnerLoc's centre rule.
            if (anglePnt == null) {
                Pnt2d s = new Pnt2d(tagerPre.getCenterX(), tagerPre.getLocation().y + 
                        tagerPre.getWidth() / 2);
                Rectangle2D point = tagetedPre.getRect();
                Pnt2d e = new Pnt2d(point.getCenterX(), point.getCenterY());
                anglePnt = new Pnt2d[] {s, e};
            }
            // The position is computed by the center presentation's getPartnerLoc, so the center's
            // notation decides the direction.
            newLoc = tagerPre.getPartnerLoc(anglePnt);
        }
        return newLoc;
    }
    
    private Pnt2d[] getAnglePnt(IClassifierPresentation pre) {
        
        // «use» usages are preferred over plain dependencies as the angle source; all points of
        // the chosen line are passed on.
        if (pre.getFirstUsage() != null) {
            return pre.getFirstUsage().getAllPoints();
        } else if (pre.getFirstDependency() != null) {
            return pre.getFirstDependency().getAllPoints();
        } else {
            return null;
        }     
    }
    
    public IClassifierPresentation getCenterPartner() {
        
        // This presentation is its own center when it is an icon with at least one partner.
        if (!getPartner().isEmpty() && this.getNotationType() == NOTATION_ICON) {
            return this;
        }
        
        // Otherwise the first partner in icon notation is the center; none gives null.
        List partners = getPartner();
        Iterator iterator = partners.iterator();
        while (iterator.hasNext()) {
            IClassifierPresentation pre = (IClassifierPresentation) iterator.next();
            if (pre.getNotationType() == NOTATION_ICON) {
                return pre;
            }
        }
        return null;
    }
    
    /**
     * Derived entirely from isHideName, which storeState saves and attributesEqual compares.
     */
    public boolean isNameVisibility() {
        
        boolean result = false;
        if (!this.isHideName) {
            result = true;
        }
        return result;
    }
    
    /**
     * Sets the flag only; no change is marked and no resize runs.
     */
    public void setNameVisibility(boolean visibility) {
        
        if (visibility) {
            this.isHideName = false;
        } else {
            this.isHideName = true;
        }
    }
    
    /**
     * Hiding the presentation also hides its name, and showing it shows the name again.
     */
    public void setVisibility(boolean visibility) {
        
        super.setVisibility(visibility);
        this.setNameVisibility(visibility);
    }
    /**
     * プレゼンテーションが動いた際あるいはプレゼンテーションのサイズ
     * が変わった際にポートの位置を調整します。
     */
    public void adjustPorts(Rectangle2d rect, Rectangle2d newRect ) {
        // Every port among the clients recomputes its location from the old and new bounds.
        Iterator iterator = getClients().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof IPortPresentation) {
                IPortPresentation pre = (IPortPresentation) obj;
                pre.adjustLocation(rect,newRect);
            }
        }
    }

    /**
     * Counts only usages whose source is this presentation, so a usage pointing at it does not
     * match.
     */
    public boolean containsUsage() {
        
        Iterator iterator = this.getClients().iterator();
        while (iterator.hasNext()) {
            IUPresentation clint = (IUPresentation)iterator.next();
            // Relies on clients whose model is a UUsage being IUsagePresentation instances, for
            // the cast below.
            if (clint.getModel() instanceof UUsage
                && StereotypeUtils.isUseStereotype(clint.getModel())
                && (((IUsagePresentation) clint).getSourcePresentation() == this)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same as containsUsage but matches the realize stereotype instead of «use».
     */
    public boolean containsRealization() {
        
        Iterator iterator = this.getClients().iterator();
        while (iterator.hasNext()) {
            IUPresentation clint = (IUPresentation)iterator.next();
            if (clint.getModel() instanceof UUsage
                && StereotypeUtils.isRealizeStereotype(clint.getModel())
                && (((IUsagePresentation) clint).getSourcePresentation() == this)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Plain dependencies only; usages are excluded, and the source must be this presentation.
     */
    public boolean containsDependency() {
        
        Iterator iterator = this.getClients().iterator();
        while (iterator.hasNext()) {
            IUPresentation clint = (IUPresentation)iterator.next();
            // Clients whose model is a UDependency are cast to IDependencyPresentation.
            if (clint.getModel() instanceof UDependency
                && !(clint.getModel() instanceof UUsage)
                && (((IDependencyPresentation) clint).getSourcePresentation() == this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every binary relation's end at this presentation is set to (0.5, 0.3) in icon and
     * required-interface notations and to (0.5, 0.5) otherwise; target ends and source ends are
     * set separately.
     */
    public void changeEndPointForIF() {
        Iterator iterator = this.getClients().iterator();
        while (iterator.hasNext()) {
            IUPresentation clint = (IUPresentation)iterator.next();
            if (!(clint instanceof IBinaryRelationPresentation)) {
                continue;
            }
            IBinaryRelationPresentation rel = (IBinaryRelationPresentation) clint;
            // Which end is touched depends on whether this presentation is the relation's target.
            if (rel.getTargetPresentation() == this) {
                if (this.getNotationType() == NOTATION_ICON
                    || this.getNotationType() == NOTATION_REQUIRED_INTERFACE) {
                    rel.setTargetEnd(0.5, 0.3);
                } else {
                    rel.setTargetEnd(0.5, 0.5);
                }
            } else {
                if (this.getNotationType() == NOTATION_ICON
                    || this.getNotationType() == NOTATION_REQUIRED_INTERFACE) {
                    rel.setSourceEnd(0.5, 0.3);
                } else {
                    rel.setSourceEnd(0.5, 0.5);
                }
            }
        }
    }

    /**
     * For each partner, non-«use» usages are moved onto an icon partner and «use» usages onto a
     * required-interface partner, then that partner's end points are reset.
     */
    public void dispatchRelationsForInterface() {
        if (!StereotypeUtils.isInterfaceClassifier(this.getModel())) {
            return;
        }
        // Non-interface classifiers return before this point and are left unchanged.
        List partner = getPartner();
        Iterator iterator = partner.iterator();
        List clients = getClients();
        while (iterator.hasNext()) {
            IClassifierPresentation pre = (IClassifierPresentation) iterator.next();
            
            Object[] objects = clients.toArray();
            for (int i = 0; i < objects.length; i++) {
                IUPresentation clint = (IUPresentation) objects[i];
                if (clint instanceof IBinaryRelationPresentation) {
                    IBinaryRelationPresentation rel = (IBinaryRelationPresentation) clint;
                    // Realization-style usages go to the icon partner, if it is not already their
                    // source.
                    if (rel instanceof IUsagePresentation
                        && !StereotypeUtils.isUseStereotype(rel.getModel())
                        && (rel.getSourcePresentation() != pre)) {
                        if (pre.getNotationType() == NOTATION_ICON) {
                            rel.setSourcePresentation(pre);
                        }
                    }
                    // «use» usages go to the required-interface partner, if it is not already
                    // their source.
                    if (rel instanceof IUsagePresentation
                        && StereotypeUtils.isUseStereotype(rel.getModel())
                        && (rel.getSourcePresentation() != pre)) {
                        if (pre.getNotationType() == NOTATION_REQUIRED_INTERFACE) {
                            rel.setSourcePresentation(pre);
                        }
                    }
                }
            }
            // End points are fixed on the partner after the sources have been reassigned.
            pre.changeEndPointForIF();
        }
    }

    /**
     * False as soon as one binary relation does not reach center, unless it is a hidden
     * dependency. The partner check runs once per relation that reaches center, so with no such
     * relation the partners are never checked and the result is true.
     */
    public boolean canMoveTogether(IUPresentation center) {
        List clients = getClients();
        Iterator iterator = clients.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (!(obj instanceof IBinaryRelationPresentation)) {
                continue;
            }
            IBinaryRelationPresentation rel = (IBinaryRelationPresentation) obj;
            // Hidden dependencies are partner links and do not block moving together.
            if (!rel.getServers().contains(center)) {
                if (rel instanceof IDependencyPresentation
                    && SimpleDependency.isHideDependency((UDependency) rel.getModel())) {
                    continue;
                }
                return false;
            }
            List partner = getPartner();
            Iterator ite = partner.iterator();
            while (ite.hasNext()) {
                ClassifierPresentation pre = (ClassifierPresentation) ite.next();
                if (!pre.isMoveTogether(center)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Same relation rule as canMoveTogether, without looking at partners, so the recursion stops
     * at one level.
     */
    private boolean isMoveTogether(IUPresentation center) {
        List clients = getClients();
        Iterator iterator = clients.iterator();
        while (iterator.hasNext()) {
            // Clients that are no binary relation, such as ports, are skipped as in canMoveTogether.
            Object obj = iterator.next();
            if (!(obj instanceof IBinaryRelationPresentation)) {
                continue;
            }
            IBinaryRelationPresentation rel = (IBinaryRelationPresentation) obj;
            
            // A relation not connected to center is allowed only when it is a hidden dependency.
            if (!rel.getServers().contains(center)) {
                if (!(rel instanceof IDependencyPresentation
                    && SimpleDependency.isHideDependency((UDependency) rel.getModel()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when every client is either a hidden dependency or the given relation; no clients at
     * all also gives true.
     */
    public boolean isPartnerWithRelationOnly(IBinaryRelationPresentation relation) {
        List clients = getClients();
        Iterator iterator = clients.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            // Any client that is not a dependency, such as a port, makes the result false at once.
            if (!(obj instanceof IDependencyPresentation)) {
                return false;
            }
            IDependencyPresentation rel = (IDependencyPresentation) obj;
            if (!SimpleDependency.isHideDependency((UDependency) rel.getModel())
                && (rel != relation)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes this presentation's own hidden dependencies from an array snapshot, since removal
     * changes the client list.
     */
    public void separateFromPartner() {
        Object[] clients = this.getClients().toArray();
        for (int i = 0; i < clients.length; i++) {
            IUPresentation client = (IUPresentation) clients[i];
            if (client instanceof IDependencyPresentation
                && SimpleDependency.isHideDependency((UDependency) client.getModel())) {
                SimpleUmlUtil.getSimpleUml(
                    (UDependency) client.getModel()).remove();
            }    
        }
    }
    
    /**
     * Only an interface not in normal notation, with both a «use» usage and a realization from
     * itself, needs a partner.
     */
    public boolean needCreatePartner() {
         
        if (StereotypeUtils.isInterfaceClassifier(this.getModel())
            && this.getNotationType() != NOTATION_NORMAL) {
            if (containsUsage()
                && containsRealization()) {
                return true;
            }
        } 
        return false;
    }
    
    /**
     * The union of this presentation and all its partners; for a non-interface or one without
     * partners it is just getRect.
     */
    public Rectangle2d getCombinedInterfaceBound() {
        
        // getPartner never returns null as written, so the empty check is the one that applies.
        if (!StereotypeUtils.isInterfaceClassifier(this.getModel())
            || this.getPartner() == null || this.getPartner().isEmpty()) {
            return getRect();
        }
       
        boolean firstFlag = true;
        double leftPnt = 0.0;
        double topPnt = 0.0;
        double rightPnt = 0.0;
        double bottomPnt = 0.0;
        // A new list is made before this is added, so the partner list itself is not changed.
        List partners = new ArrayList(this.getPartner());
        partners.add(this);
        for (int i = 0; i < partners.size(); i++) {
            IRectPresentation rectPre = (IRectPresentation) partners.get(i);
            Pnt2d loc = rectPre.getLocation();
            double width = rectPre.getWidth();
            double height = rectPre.getHeight();
            // The first entry sets all four edges. Example: this at (0,0) 20x20 with a partner at
            // (30,5) 20x20 gives left 0, top 0, right 50, bottom 25.
            if (firstFlag) {
                leftPnt = loc.x;
                topPnt = loc.y;
                rightPnt = loc.x + width;
                bottomPnt = loc.y + height;
                firstFlag = false;
            }
            leftPnt = Math.min(leftPnt, loc.x);
            topPnt = Math.min(topPnt, loc.y);
            rightPnt = Math.max(rightPnt, loc.x + width);
            bottomPnt = Math.max(bottomPnt, loc.y + height);
        }
        // Right and bottom edges are turned into width and height for the result.
        return new Rectangle2d(leftPnt, topPnt, rightPnt - leftPnt, bottomPnt - topPnt);
    }

    /**
     * True only for interface classifiers drawn as an icon or as a required interface.
     */
    public boolean isInterfaceAndInIconStatus() {
        
        if (StereotypeUtils.isInterfaceClassifier(this.getModel())
            && (this.getNotationType() == NOTATION_ICON
            || this.getNotationType() == NOTATION_REQUIRED_INTERFACE)) {
            return true;
        }
        return false;
    }

    /**
     * Partners are shifted by the same offset with moveSelfOnly, so their own partners and
     * children do not move again.
     */
    private void movePartners(Vec2d offset) {
        List partners = getPartner();
        Iterator iterator = partners.iterator();
        while (iterator.hasNext()) {
            IClassifierPresentation pre = (IClassifierPresentation) iterator.next();
            pre.moveSelfOnly(offset);
        }
    }
    
    /**
     * Both defaults are computed from current content; setting the width first can change the
     * label layout that the height then measures.
     */
    public void resetToDefaultSize() {
        this.setWidth(getDefaultWidth());
        this.setHeight(getDefaultHeight());
    }
    
    /**
     * Each of these checks asks whether the classifier has a stereotype with exactly this name.
     */
    private boolean isInterface() {
        return SimpleModelElement.containsSpecifiedStereotype((UClassifier) this.getModel(), "interface");        
    }
    
    private boolean isBoundary() {
        return SimpleModelElement.containsSpecifiedStereotype((UClassifier) this.getModel(), "boundary");        
    }
    
    private boolean isEntity() {
        return SimpleModelElement.containsSpecifiedStereotype((UClassifier) this.getModel(), "entity");        
    }

    private boolean isControl() {
        return SimpleModelElement.containsSpecifiedStereotype((UClassifier) this.getModel(), "control");        
    }

    /**
     * Entity, boundary and control icons count as special only when their stereotype can be drawn
     * as a classifier icon; resize then leaves their size and location alone.
     */
    public boolean isSpecialClass() {
        if ((isEntity() || isBoundary() || isControl()) 
                && notationType == NOTATION_ICON
                        && StereotypeUtils.isClassifierIconStereotype(getStereotype())) {
            return true;
        }
        return false;
    }

    /**
     * 名前ラベルの高さを返す。
     * @return 文字の高さ
     */
   public double getLabelHeight(){
              // Measured with the name font on the text from getLabelForSize, and used as the row
              // height in getDefaultHeight.
              String str =  getLabelForSize();
              Font font = getNameFont();
              return TextMetrics.getStringHeight(font, str );
   }
   
   /**
    * Width counterpart of getLabelHeight, using the same text and the same name font.
    */
   public double getLabelWidth(){
       String str =  getLabelForSize();
              Font font = getNameFont();
       return TextMetrics.getStringWidth(font, str );
  }


}
