/*
 * Draws a UML object (a UObject instance) as a box labelled "name : first classifier" above a list
 * of its attribute links, and works out how large that box must be. getAttributeLinkInfos turns
 * each slot into a name/value string pair. Those pairs feed the width and height rules that
 * getDefaultWidth, getDefaultHeight and the getMinResize methods share. update and resize apply
 * these sizes, then let an enclosing label presentation re-fit. Display flags are set through
 * setters that mark the presentation changed, saved and restored through a Hashtable and through
 * Java serialization, and compared or copied between presentations. Inside a container, the
 * getMaxResize methods keep the box 15 units within the container's edges.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.StereotypeUtils;
import unnamed.LanguageAliasUtil;
import unnamed.TextMetrics;

public class ObjectClassPresentation
    extends InstancePresentation implements IObjectClassPresentation {
    public static final long serialVersionUID = -5875396673926373358L;
    /**
     * Extra space added after each attribute row in getDefaultHeight; at zero, rows are stacked by
     * line height alone.
     */
    public static final double LINE_OFFSET = 0;
    /**
     * Margins above and below the attribute block in getDefaultHeight; the bottom margin is added
     * even when attributes are hidden.
     */
    public static final double ATTR_BT_OFFSET = 4;
    public static final double ATTR_BB_OFFSET = 4;
    /**
     * Padding above and below the name text, so the name band is 8 units taller than the wrapped
     * label.
     */
    public static final double NAME_TOP_OFFSET = 4;
    public static final double NAME_BOTTOM_OFFSET = 4;

    /**
     *　クラス表示フラグ。
     */
    public boolean classifierVisibility = true;
    /**
    　*　名前表示フラグ。
     */
    public boolean nameVisibility = true;
    /**
     * When true, attribute rows show " = value" after the name, and in normal notation the value
     * text also widens the box in getDefaultWidth.
     */
    public boolean valueVisibility = true;
    /**
     * Shows or hides the whole attribute block; getDefaultHeight and getDefaultWidth count
     * attributes only while it is true.
     */
    public boolean allAttributeVisibility = true;
    /**
     * When false, attributes without a value are left out of the height count, and attributes with
     * a null value are left out of the width measurement.
     */
    public boolean noValueAttributeVisibility = true;
    /**
     * Cached activity flag; getActive overwrites it from the first classifier whenever that
     * classifier is a UClassifier, so a value from setActive lasts only while there is none.
     */
    public boolean isActive = false;

    /**
     * アイコン表示フラグ。
     */
    private boolean iconNotation = false;

    /**
     * Margin kept between this box and each edge of its container by the getMaxResize methods.
     */
    public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15.0;
    public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15.0;

    /**
     * Starts at the fixed minimum of 40 by 30.
     */
    public ObjectClassPresentation() {
        setWidth(getMinWidth());
        setHeight(getMinHeight());
    }

    /**
     * Accepts only UObject models that the superclass also accepts; the casts to UObject elsewhere
     * in this class rely on this.
     */
    public boolean isValidModel(UModelElement modelElement) {
        if (modelElement instanceof UObject) {
            if (super.isValidModel(modelElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds "name : classifier" from the instance name and the first classifier, each shown only
     * when its instance visibility flag is set; for example o1 of class Order gives "o1 : Order",
     * and with the name hidden gives " : Order". With no classifiers or the type hidden, only the
     * name, or an empty string, is returned.
     */
    public String getLabel() {
        String label = "";
        if (getInstanceNameVisibility()) {
            label = LanguageAliasUtil.formatName(getModel());
        }
        UObject objectModel = (UObject) getModel();
        if (objectModel != null) {
            List classifiers = objectModel.getAllClassifiers();
            if (classifiers != null && classifiers.size() != 0
                && getInstanceTypeVisibility()) {
                Object classifier = classifiers.get(0);
                if (classifier != null) {
                    label = label + " : " +
                        LanguageAliasUtil.formatName(classifier);
                }
            }
        }
        return label;
    }

    /**
     * Returns the label field as it stands, without rebuilding the text the way getLabel does.
     */
    public String getLabelForDBTest() {
        return label;
    }

    /**
     * Takes the first classifier of the object and returns null when there are none or the first
     * is not a UClassifier; the stereotype and icon methods all work from this result.
     */
    public UClassifier getBaseClass() {
        List classifiers = ((UObject) getModel()).getAllClassifiers();
        if (classifiers != null && classifiers.size() != 0) {
            Object classifier = classifiers.get(0);
            if (classifier instanceof UClassifier) {
                return (UClassifier) classifier;
            }
        }
        return null;
    }

    public UStereotype getStereotypeModel() {
        UClassifier baseClass = getBaseClass();
        if (baseClass != null) {
            return baseClass.getStereotype();
        }
        return null;
    }

    /**
     * Stereotype labels come from the base class, not from the object itself.
     */
    public List getStereotypes() {
        return StereotypeUtils.getStereotypeLabels(getBaseClass());
    }

    public double getMinWidth() {
        return 40;
    }

    public double getMinHeight() {
        return 30;
    }

    /**
     * [機 能] 自動リサイズ時に、このプレゼンテーションがとるべき幅を返します。<BR>
     *
     * @return 自動リサイズ時はそのときの幅を返します。
     * @see #resize()
     */
    public double getDefaultWidth() {
        // Used as-is only in the custom-icon branch, where the box never shrinks below its current
        // width.
        double defWidth = getWidth();

        // notationType: 0 = クラス表記, 1 = ステレオタイプアイコン表記, 2 = カスタムアイコン表記
        if (notationType == NOTATION_CUSTOMIZED_ICON
            && isValidCustomIcon()) {
            return Math.max(defWidth, getCustomIconWidth());
        } else {

            // Adds 10 units of padding on each side of the superclass width; for example a
            // superclass width of 60 gives 80.
            defWidth = 10.0 + super.getDefaultWidth() + 10.0;

            if (this.getBaseClass() != null) {

                if ((this.notationType == NOTATION_ICON)
                    && StereotypeUtils.canBeIcon(this.getBaseClass())) {
                    // In stereotype icon notation the box is at least as wide as the icon.
                    defWidth = Math.max(StereotypeUtils.getStereotypeWidth(
                        this.getBaseClass()), defWidth);
                }

                if (this.stereotypeVisibility == true) {
                    defWidth = Math.max(StereotypeUtils
                        .getMaxStereotypeWidth(this.getBaseClass(),
                                               this.getFont()), defWidth);
                }

                // Attribute text widens the box only in normal notation with attributes and values
                // shown; the extra 20 is the same side padding, so a widest row of 90 gives at
                // least 110.
                if (this.notationType == NOTATION_NORMAL
                    && this.getAllAttributeVisibility() == true
                    && this.getValueVisibility() == true) {
                    defWidth = Math.max(this.getAttrLinkMaxWidth() + 20.0, defWidth);
                }
            } else {
                // Without a base class only allAttributeVisibility is checked, not the notation or
                // valueVisibility.
                if (this.allAttributeVisibility == true) {
                    defWidth = Math.max(this.getAttrLinkMaxWidth() + 20.0, defWidth);
                }
            }
            return defWidth;
        }
    }

    public double getStereotypesHeight() {
        return StereotypeUtils.getStereotypeOffsetY(getBaseClass(), getFont());
    }

    public double getStereotypesWidth() {
        return StereotypeUtils.getMaxStereotypeWidth(getBaseClass(), getFont());
    }

    /**
     * [機 能] 自動リサイズが有効な場合、getDefaultHeight や getDefaultWidth を適用し、
     *         Body をリサイズします。<BR>
     * <BR>
     * @see #update(Observable, Object)
     */
    private void updateBody() {
        // Only grows the box: a box already larger than the default size keeps its size.
        if (doAutoResize) {
            if (getHeight() < getDefaultHeight()) {
                setHeight(getDefaultHeight());
            }
            if (getWidth() < getDefaultWidth()) {
                setWidth(getDefaultWidth());
            }
        }
    }

    /**
     * [機 能] 自動リサイズ時に、このプレゼンテーションがとるべき高さを返します。<BR>
     * <BR>
     * [備 考] 下記の順で高さを計算してプレゼンテーションの高さを求めます。<BR>
     * <BR>
     * 　　１．名称の高さ <BR>
     * <BR>
     * 　　２．ステレオタイプの高さ<BR>
     * <BR>
     * 　　３．属性の数だけ属性リンクの高さ (属性リンクリストを読み込む) <BR>
     * <BR>
     *
     * @return このプレゼンテーションがとるべき高さを返します。
     * @see #resize()
     */
    public double getDefaultHeight() {

        // A valid custom icon fixes the height to the icon's own height, ignoring name and
        // attributes.
        if (notationType == NOTATION_CUSTOMIZED_ICON
            && isValidCustomIcon()) {
            return getCustomIconHeight();
        }

        // In stereotype icon notation the height is the icon's center offset plus the name below
        // it.
        if (this.getBaseClass() != null &&
            this.notationType == NOTATION_ICON
            && StereotypeUtils.canBeIcon(this.getBaseClass())) {

            return StereotypeUtils.getStereotypeCenterY(this.getBaseClass())
                + getNameHeight();
        }

        //ステレオタイプ、名称の高さを計算する
        double defHeight = NAME_TOP_OFFSET + getNameHeight() + NAME_BOTTOM_OFFSET;
        // Stereotype labels add their vertical offset on top of the name band.
        if (stereotypeVisibility == true) {
            defHeight += StereotypeUtils.getStereotypeOffsetY(getBaseClass(),
                getFont());
        }

        //属性の高さを計算する
        double tempHeight = 0;

        // Each attribute row that passes getNoValueVisibility adds one line, at the single-line
        // height of the label text, plus LINE_OFFSET.
        if (this.allAttributeVisibility == true) {
            tempHeight += ATTR_BT_OFFSET;

            List attcolection = getAttributeLinkInfos();
            for (int i = 0; i < attcolection.size(); i++) {
                String attInfo[] = (String[]) attcolection.get(i);
                if (getNoValueVisibility(attInfo[1]) == true) {
                    tempHeight += getSingleLineStringHeight(getLabel())
                        + LINE_OFFSET;
                }
            }
        }

        // The bottom margin is added even when the attribute block is hidden.
        tempHeight += ATTR_BB_OFFSET;

        // ボディの高さを比較する
        defHeight += tempHeight;

        // Clamped to the 30-unit minimum; for example name height 14, no stereotypes and two shown
        // rows of 14 give 4+14+4 plus 4+14+14+4, which is 58, while with attributes hidden the 26
        // rises to 30.
        return Math.max(defHeight, getMinHeight());
    }

    public double getNameHeight() {
        // The name wraps within the box width less 10 units on each side, so a narrower box can
        // make the name, and therefore the default height, taller.
        double nameWidth = getWidth() - 20.0;
        // 複数行の場合、行数によっては高さが変化する。
        return TextMetrics.getMultiLineHeight(getFont(),
                                                  getLabel(), nameWidth, 0);
    }

    /**
     * Returns the default text font, independent of the getFont value used for measuring.
     */
    public Font getNameFont() {
        return TextMetrics.getDefaultFont();
    }

    /**
     * Hides a row only when no-value attributes are turned off and the value is null or empty;
     * otherwise every row counts.
     */
    private boolean getNoValueVisibility(String value) {
        boolean valueVisi = true;
        if (noValueAttributeVisibility == false) {
            if (value == null) {
                valueVisi = false;
            } else if (value.equals("")) {
                valueVisi = false;
            }
        }
        return valueVisi;
    }

    /**
     * [機 能] 値'nil'を含む属性が表示されるかを返します。<BR>
     * <BR>
     * @return 値'nil'を含む属性が表示される場合は <code>true</code> を、それ以外の場合は
     *         <code>false</code> を返します。
     */
    public boolean getNoValueVisibility() {
        return noValueAttributeVisibility;
    }

    /**
     * True when the base class's stereotype can be drawn as an icon.
     */
    public boolean isValidIcon() {
        return StereotypeUtils.canBeIcon(getBaseClass());
    }

    public boolean isIconNotation() {
        return iconNotation;
    }

    /**
     * 引数で渡された値を表記アイコン表示フラグにセットします。
     *
     * @param newIconNotation 表記アイコン表示フラグ。
     */
    public void setIconNotation(boolean newIconNotation) {
        // setChanged marks the presentation for the next notifyObservers; unlike the other setters
        // this one does not resize.
        setChanged();

        iconNotation = newIconNotation;
    }

    public boolean getClassifierVisibility() {
        return classifierVisibility;
    }

    /**
     * 引数の値をクラス表示フラグにセットします。
     *
     * @param newClassifierVisibility クラス表示フラグ。
     */
    public void setClassifierVisibility(boolean newClassifierVisibility) {
        // classifierVisibility and nameVisibility are not read by getLabel, which uses the
        // instance visibility flags; they are copied to and from those flags only during
        // serialization.
        setChanged();

        classifierVisibility = newClassifierVisibility;
        resize();
    }

    public boolean getNameVisibility() {
        return nameVisibility;
    }

    /**
     *　引数の値を名前表示フラグにセットします。
     *
     * @param newNameVisibility 名前表示フラグ。
     */
    public void setNameVisibility(boolean newNameVisibility) {
        setChanged();

        nameVisibility = newNameVisibility;
        resize();
    }

    /**
     *　[機 能] 能動要素であるかを返します。
     *
     * @return 能動要素の時は<code>true</code>を、それ以外の時は<code>false</code>を返します。
     */
    public boolean getActive() {
        // Refreshes the cached isActive from the first classifier when it is a UClassifier, so the
        // classifier's activity wins over a value set through setActive; with no classifier the
        // stored value is returned.
        List classifiers = ((UObject) getModel()).getAllClassifiers();
        if (classifiers != null && classifiers.size() != 0) {
            if (classifiers.get(0) instanceof UClassifier) {
                UClassifier c = (UClassifier) classifiers.get(0);
                if (c != null) {
                    isActive = c.isActive();
                }
            }
        }
        return isActive;
    }

    /**
     *　[機 能] 能動要素かどうかを設定します。
     *
     * @param newIsActive 能動要素かどうか。<code>true</code>：能動要素
     */
    public void setActive(boolean newIsActive) {
        setChanged();

        isActive = newIsActive;
        resize();
    }

    public boolean getValueVisibility() {
        return valueVisibility;
    }

    public void setValueVisibility(boolean newValueVisibility) {
        setChanged();

        valueVisibility = newValueVisibility;
        resize();
    }

    /**
     * Builds the row text as drawn: "name = value" when values are shown and the value is
     * non-empty, else just the name; for example {"count","3"} gives "count = 3".
     */
    public String getDummyDrawingAttrLinkStr(String attInfo[]) {
        StringBuffer aLabel = new StringBuffer();
        aLabel.append(attInfo[0]);

        if (valueVisibility == true) {
            if (attInfo[1] != null && attInfo[1].equals("") == false) {
                aLabel.append(" = " + attInfo[1]);
            }
        }
        return aLabel.toString();
    }

    /**
     * Like getDummyDrawingAttrLinkStr but includes any non-empty value regardless of
     * valueVisibility.
     */
    public String getFullSignatureString(String attInfo[]) {
        StringBuffer aLabel = new StringBuffer();
        aLabel.append(attInfo[0]);

        if (attInfo[1] != null && attInfo[1].equals("") == false) {
            aLabel.append(" = " + attInfo[1]);
        }

        return aLabel.toString();
    }

    /**
     * Measures the widest drawn row in the current font; rows with a null value are skipped only
     * when no-value attributes are hidden, and an empty list yields 0.
     */
    public double getAttrLinkMaxWidth() {
        double maxWidth = 0;
        List attcolection = getAttributeLinkInfos();
        for (int i = 0; i < attcolection.size(); i++) {
            String attInfo[] = (String[]) attcolection.get(i);
            if (noValueAttributeVisibility == true || attInfo[1] != null) {
                String aLabel = getDummyDrawingAttrLinkStr(attInfo);
                double strWidth
                    = TextMetrics.getStringWidth(getFont(), aLabel);
                if (strWidth > maxWidth) {
                    maxWidth = strWidth;
                }
            }
        }
        return maxWidth;
    }

    /**
     * Returns an empty string rather than null when the link has no value.
     */
    public String getAttrLinkValueString(UAttributeLink attribute) {
        if (attribute.getValue() != null) {
            return attribute.getValue().getNameString();
        } else {
            return "";
        }
    }

    /**
     * String配列のObjectName[属性名]、ObjectName[属性値の文字列]に情報を格納します。
     *
     * @param attrLinkObj UAttributeLinkコンテナ
     * @return String配列のObjectName[属性名]、ObjectName[属性値の文字列]
     */
    public String[] getAttributeLinkInfo(UAttributeLink attrLinkObj) {
        // info[1] stays null when the link has no value, which the visibility checks treat as a
        // missing value.
        String info[] = new String[2];
        info[0] = LanguageAliasUtil.formatName(attrLinkObj.getAttribute());
        if (attrLinkObj.getValue() != null) {
            info[1] = attrLinkObj.getValue().getNameString();
        }

        return info;
    }

    /**
     * String配列のObjectName[属性名]、ObjectName[属性値の文字列]に情報を格納したListを返します。
     *
     * @return info String配列のObjectName[属性名]、ObjectName[属性値の文字列]の変更不可List。
     *
     */
    public List getAttributeLinkInfos() {
        // Returns an empty list when the instance has no classifiers, even if it has slots;
        // otherwise one read-only pair per slot, in slot order, and each slot must be a
        // UAttributeLink.
        List info = new ArrayList();
        List classifiers = ((UInstance) model).getAllClassifiers();
        if (classifiers != null && classifiers.size() != 0) {
            List slots = ((UInstance)model).getAllSlots();
            for (int i = 0; i < slots.size(); ++i) {
                info.add(getAttributeLinkInfo((UAttributeLink)slots.get(i)));
            }
        }
        return Collections.unmodifiableList(info);
    }

    public boolean getAllAttributeVisibility() {
        return allAttributeVisibility;
    }

    public void setAllAttributeVisibility(boolean newAllAttributeVisibility) {
        // Skips setChanged and resize when the value is unchanged.
        if (allAttributeVisibility != newAllAttributeVisibility) {
            setChanged();
            allAttributeVisibility = newAllAttributeVisibility;
            resize();
        }
    }

    public boolean getNoValueAttributeVisibility() {
        return noValueAttributeVisibility;
    }

    /**
     * [機 能] 値'nil'を含む属性の表示/非表示を設定します。<BR>
     *
     * @param newNoValueAttributeVisibility 属性を表示する場合は <code>true</code> を、それ以外の場合は <code>false</code> を引数に指定します。
     */
    public void setNoValueAttributeVisibility(boolean newNoValueAttributeVisibility) {
        // Same guard as setAllAttributeVisibility, so an unchanged value triggers no resize.
        if (noValueAttributeVisibility != newNoValueAttributeVisibility) {
            setChanged();
            noValueAttributeVisibility = newNoValueAttributeVisibility;
            resize();
        }
    }

    public void restoreState(Hashtable state) {
        setChanged();

        Object info = null;

        // Each key is optional: a missing key keeps the current field value, and a present value
        // must be a Boolean; the superclass state is restored last.
        info = state.get("classifierVisibility");
        if (info != null) {
            classifierVisibility = ((Boolean) info).booleanValue();
        }

        info = state.get("nameVisibility");
        if (info != null) {
            nameVisibility = ((Boolean) info).booleanValue();
        }

        info = state.get("iconNotation");
        if (info != null) {
            iconNotation = ((Boolean) info).booleanValue();
        }

        info = state.get("allAttributeVisibility");
        if (info != null) {
            allAttributeVisibility = ((Boolean) info).booleanValue();
        }

        info = state.get("valueVisibility");
        if (info != null) {
            valueVisibility = ((Boolean) info).booleanValue();
        }

        info = state.get("noValueAttributeVisibility");
        if (info != null) {
            noValueAttributeVisibility = ((Boolean) info).booleanValue();
        }

        info = state.get("isActive");
        if (info != null) {
            isActive = ((Boolean) info).booleanValue();
        }

        super.restoreState(state);
    }

    public void storeState(Hashtable state) {
        // Booleans are autoboxed, and the keys must match those read by restoreState.
        state.put("allAttributeVisibility", allAttributeVisibility);
        state.put("valueVisibility", valueVisibility);
        state.put("nameVisibility", nameVisibility);
        state.put("classifierVisibility", classifierVisibility);
        state.put("noValueAttributeVisibility", noValueAttributeVisibility);
        state.put("iconNotation", iconNotation);
        state.put("isActive", isActive);

        super.storeState(state);
    }

    public void update(Observable o, Object arg) {
        // Does nothing for an invalid presentation.
        if (!isValid()) {
            return;
        }
        // Icon notation forces auto-resize on, so updateBody below grows the box to fit the icon.
        if (notationType == NOTATION_ICON) {
            setAutoResize(true);
        }
        updateBody();
        // The argument is not forwarded; the superclass receives null, and notifyObservers then
        // reaches observers only if setChanged was called.
        super.update(o, null);
        notifyObservers(null);
    }

    /**
     * [機 能] プレゼンテーションのサイズを調整します。
     *         自動リサイズではない場合、高さは getDefaultHeight() と、幅は "mm" の文字列幅と比較し、大きい方のサイズを採用します。<BR>
     *  @see #updateBody()
     */
    public void resize() {
        // While suppressResize is set nothing changes, not even the container.
        if (suppressResize) {
            return;
        }

        // In auto mode the superclass resize runs here and again below.
        if (doAutoResize) { //doAutoResize==trueの場合
            super.resize();
        } else {
            // Manual mode only grows: the height up to getDefaultHeight and the width up to the
            // width of "mm".
            double defHeight = getDefaultHeight();
            if (defHeight > getHeight()) {
                setHeight(defHeight);
            }
            double defWidth = TextMetrics.getStringWidth(getFont(), "mm");
            if (getWidth() < defWidth) {
                setWidth(defWidth);
            }
        }
        super.resize();
        // Lets an enclosing label presentation re-fit around the new size.
        resizeContainer();

    } //End of resize

    public void resizeContainer() {
        // Only containers that are label presentations are resized.
        if (container != null && container instanceof ILabelPresentation) {
            ((ILabelPresentation) container).resize();
        }
    }

    /**
     *  読み込んだクラス表示フラグ・名前表示フラグを
     *  インスタンス表示フラグに設定する。
     */
    private void readObject(ObjectInputStream stream)
        throws IOException, ClassNotFoundException {
        // ストリームに値が無い場合の既定値
        valueVisibility = true;
        noValueAttributeVisibility = true;
        stream.defaultReadObject();
        // Copies the deserialized flags into the instance flags that getLabel reads.
        instanceTypeVisibility = classifierVisibility;
        instanceNameVisibility = nameVisibility;
        // A stored iconNotation becomes NOTATION_ICON and is cleared, so the flag is not carried
        // forward alongside the notation type.
        if (iconNotation == true) {
            notationType = NOTATION_ICON;
            iconNotation = false;
        }
    }

    /**
     * クラス表示フラグにクラスインスタンス表示フラグをセットする。
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        // Mirrors the current instance flags into the serialized fields, so readObject restores
        // the same visibility.
        classifierVisibility = instanceTypeVisibility;
        nameVisibility = instanceNameVisibility;
        stream.defaultWriteObject();
    }

    /**
     * 【機能】親プレゼンテーションとして正当かを返す。
     * @param parent 親プレゼンテーション
     * @return 実現可能ならtrue。不可能ならfalse。
     */
    public boolean isLegalParent(IJomtPresentation parent) {
        // Objects may be nested only in component, component instance, node or node instance
        // presentations.
        if (parent instanceof IComponentPresentation
        || parent instanceof IComponentInstancePresentation
        || parent instanceof INodePresentation
        || parent instanceof INodeInstancePresentation) {
            return true;
        }
        return false;
    }

    public double getMaxResizeDownHeight() {
        // Without a container the growth is unbounded.
        double resizeMaxHeight = Double.MAX_VALUE;
        if (container != null) {
            // Distance from this box's top to the container's bottom less the margin; for example
            // a container at y 100 with height 200 and this box at y 150 gives 135.
            resizeMaxHeight = container.getLocation().getY() + container.getHeight()
                - this.getLocation().getY() - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }
        return resizeMaxHeight;
    }

    public double getMaxResizeRightWidth() {
        double resizeMaxWidth = Double.MAX_VALUE;
        if (container != null) {
            // Container right edge minus this box's left edge minus the margin.
            resizeMaxWidth = container.getMinX() + container.getWidth()
                - this.getMinX() - INTERNAL_BLOCK_HORIZON_OFFSET;
        }
        return resizeMaxWidth;
    }

    public double getMaxResizeUpHeight() {
        double resizeMaxHeight = Double.MAX_VALUE;
        if (container != null) {
            double locationY = container.getMinY();
            // This box's bottom edge minus the container's top edge minus the margin, so dragging
            // the top edge up stops 15 units below the container top.
            resizeMaxHeight = ( this.getMinY() + this.getHeight() )
                - locationY - INTERNAL_BLOCK_VERTICAL_OFFSET;
        }
        return resizeMaxHeight;
    }

    public double getMaxResizeLeftWidth() {
        double resizeMaxWidth = Double.MAX_VALUE;
        if (container != null) {
            double locationX = container.getMinX();
            // This box's right edge minus the container's left edge minus the margin, so dragging
            // the left edge stops 15 units inside the container.
            resizeMaxWidth = (this.getMinX() + this.getWidth())
                - locationX - INTERNAL_BLOCK_HORIZON_OFFSET;
        }
        return resizeMaxWidth;
    }

    public double getMinResizeDownHeight() {
        // A valid custom icon needs 20 units plus the name height; otherwise the fixed 30-unit
        // minimum applies.
        if (notationType == NOTATION_CUSTOMIZED_ICON
            && isValidCustomIcon()) {
            return 20.0 + getNameHeight();
        } else {
            return getMinHeight();
        }
    }

    public double getMinResizeRightWidth() {
        double minWidth = getMinWidth();
        // With a valid custom icon the width floor is 20; otherwise it is the largest of 40, the
        // widest attribute row plus 20, and the widest stereotype label.
        if (notationType == NOTATION_CUSTOMIZED_ICON
            && isValidCustomIcon()) {
            return 20.0;
        } else {
            minWidth = Math.max(minWidth, getAttrLinkMaxWidth() + 20.0);
            minWidth = Math.max(minWidth, getStereotypesWidth());

            return minWidth;
        }
    }

    public double getMinResizeUpHeight() {
        if (notationType == NOTATION_CUSTOMIZED_ICON
            && isValidCustomIcon()) {
            return 20.0 + getNameHeight();
        } else {
            return getMinHeight();
        }
    }

    /**
     * Same rule as getMinResizeRightWidth.
     */
    public double getMinResizeLeftWidth() {
        if (notationType == NOTATION_CUSTOMIZED_ICON
            && isValidCustomIcon()) {
            return 20.0;
        } else {
            double minWidth = getMinWidth();
            minWidth = Math.max(minWidth, getAttrLinkMaxWidth() + 20.0);
            minWidth = Math.max(minWidth, getStereotypesWidth());
            return minWidth;
        }
    }

    /**
     * 【機能】属性値を比較する。
     * @param presentation プレゼンテーション
     * @return 同じならtrue。異なるならfalse。
     */
    public boolean attributesEqual(UPresentation presentation) {
        // Compares only valueVisibility, allAttributeVisibility, noValueAttributeVisibility and
        // iconNotation here, not classifierVisibility, nameVisibility or isActive; other
        // presentation types are never equal.
        if (!(presentation instanceof ObjectClassPresentation)) {
            return false;
        }
        ObjectClassPresentation comp = (ObjectClassPresentation) presentation;
        if (valueVisibility != comp.valueVisibility) {
            return false;
        }

        if (allAttributeVisibility != comp.allAttributeVisibility) {
            return false;
        }

        if (noValueAttributeVisibility != comp.noValueAttributeVisibility) {
            return false;
        }

        if(iconNotation != comp.iconNotation){
            return false;
        }

        return super.attributesEqual(comp);
    }

    /**
     * 【機能】属性値をコピーする。
     * @param presentation プレゼンテーション
     */
    public void attributesCopy(UPresentation presentation) {
        // Superclass attributes are copied for any presentation type; the flags below are copied
        // only when the source is also an ObjectClassPresentation.
        super.attributesCopy(presentation);
        if (!(presentation instanceof ObjectClassPresentation)) {
            return;
        }
        ObjectClassPresentation comp = (ObjectClassPresentation) presentation;
        valueVisibility = comp.valueVisibility;
        allAttributeVisibility = comp.allAttributeVisibility;
        noValueAttributeVisibility = comp.noValueAttributeVisibility;

        iconNotation = comp.iconNotation;
    }

    public double getMultiLineStringHeight(String stringValue) {
        // Uses the same 20-unit padding as getNameHeight.
        double availableWidth = getWidth() - 20.0;
        return TextMetrics.getMultiLineHeight(getFont(), stringValue, availableWidth, 0.0);
    }

    /**
     * Height of one line of text, with no wrapping.
     */
    private double getSingleLineStringHeight(String stringValue) {
        return TextMetrics.getLineHeight(getFont(), stringValue);
    }

    /**
     * Estimates wrapped lines as the text width divided by the box width less 20, rounded down,
     * plus one; for example text 130 wide in a box 80 wide gives 130/60 = 2, so 3 lines. Null or
     * empty text gives 0.
     */
    public int getLineCount(String label) {
        int result = 0;
        if (label != null && !label.equals("")) {
            double width = TextMetrics.getStringWidth(getFont(),
                                                              label);
            result = (int) (width / (getWidth() - 20.0));
            result = result + 1;

        }
        return result;
    }
}
