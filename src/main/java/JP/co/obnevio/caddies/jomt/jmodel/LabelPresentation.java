/*
 * Models a rectangular presentation that holds a text label and sizes itself to that text,
 * measured with TextMetrics in a font built from the element's style on every call. The default
 * width and height come from the label, or from a one-character placeholder when the label is
 * empty, and the minimum size is the floor. resize applies that size when auto-resize is on, and
 * observer updates and stereotype-visibility changes both call it. Setters call setChanged only
 * when a value really changes. storeState and restoreState carry the label and the two flags
 * through a Hashtable before delegating upward, and the composite parent's type changes how height
 * and minimum width behave.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Observable;

import unnamed.ArrowStyleUtil;
import unnamed.FontConverter;
import unnamed.ColorParser;
import unnamed.ModelDocument;
import unnamed.TextMetrics;

/**
 * LabelPresentationのクラスです。
 * ラベルを持つ所を定義するクラスです。
 */
public class LabelPresentation extends RectPresentation
    implements ILabelPresentation {
    public static final long serialVersionUID = -5404483991848190661L;

    /**
     * 配置されたラベルの文字列です。
     */
    public String label = "";  //ラベルの文字列
    /**
     * Cached result of the most recent label-height measurement. Being transient, it is not
     * serialized and reads 0.0 after deserialization until updateLabelFontHeight or
     * getDefaultLabelHeight runs.
     */
    private transient double labelHeight = 0.0;

    /**
     * Placeholder text measured instead of an empty label, so an element with no text still gets a
     * nonzero width and height.
     */
    private static String DEFAULT_LABEL_FOR_SIZE = "m";

    /**
     * ラベルを表示するにあたってのデフォルトのFontです。
     */
    public Font font;

    /**
     * ラベルを表示するにあたってのデフォルトのJFontです。
     */
    public JFont jFont;

    /**
     * ラベルの領域を表示するかどうかです。【false】表示しない場合、【true】表示する場合。
     */
    public boolean visibility = true;  //ラベル領域の表示
    /**
     * ラベルの領域を自動で広げる場合。【false】広げない場合、【true】広げる。
     */
    public boolean doAutoResize = true;   //自動リサイズ

    /**
     * Both offsets are zero, so the default height is just the label height unless the minimum
     * height is larger.
     */
    public static final double LABEL_TOP_OFFSET = 0.0;
    public static final double LABEL_BOTTOM_OFFSET = 0.0;

    /**
     * デフォルトの幅を返します。
     */
    public double getDefaultWidth() {
        // The text width wins only when it exceeds the minimum; e.g. text 40 and min 60 give 60,
        // text 90 and min 60 give 90.
        return Math.max(getDefaultLabelWidth(), getMinWidth());
    }

    public double getDefaultLabelWidth() {
        String str = getLabelForSize();
        return TextMetrics.width(getFont(), str);
    }

    public double getDefaultHeight() {
        return Math.max(LABEL_TOP_OFFSET + getDefaultLabelHeight() + LABEL_BOTTOM_OFFSET, getMinHeight());
    }

    public void updateLabelFontHeight() {
        String str = getLabelForSize();
        // Writes the cached field only; getLabelHeight below measures again instead of reading it.
        labelHeight = TextMetrics.height(getFont(), str);
    }

    public double getLabelHeight() {
        String str = getLabelForSize();
        return TextMetrics.height(getFont(), str);
    }

    public double getLabelWidth() {
        String str = getLabelForSize();
        return TextMetrics.width(getFont(), str);
    }

    public double getDefaultLabelHeight() {
        // Under a transition parent, the current width and 0.0 are passed to the four-argument
        // TextMetrics.height overload; the result is cached before returning.
        if (getCompositeParent() instanceof ITransitionPresentation) {
            double result = 0.0;
            String str = getLabelForSize();
            labelHeight = TextMetrics.height(getFont(), str, getWidth(), result);
            return labelHeight;
        }
        // Every branch also refreshes the cached labelHeight as a side effect of computing the
        // default height.
        if (getCompositeParent() instanceof IPathPresentation
            || getCompositeParent() instanceof IMessageCLPresentation) {
            String str = getLabelForSize();
            labelHeight = TextMetrics.height(getFont(), str);
            return labelHeight;
        }
        String str = getLabelForSize();
        labelHeight = TextMetrics.height(getFont(), str);
        return labelHeight;
    }

    /**
     * ラベルの長さを取得するために使われるLabelを取得します。
     * @return ラベルの長さを取得するために使われるLabelを返します。
     */
    public String getLabelForSize() {
        String str = getLabel();
        // An empty label is swapped for the placeholder, so "" and "m" measure the same.
        if (str.equals("")) {
            str = DEFAULT_LABEL_FOR_SIZE;
        }
        return str;
    }

    /**
     * ラベルのサイズを再設定します。
     */
    public void resize() {
        // The inherited suppressResize flag stops every adjustment here, including the
        // parent-specific height growth below.
        if (suppressResize) {
            return;
        }

        // With auto-resize off, the size is left alone, but the transition or message-link step
        // that follows can still grow the height.
        if (isValid() && doAutoResize) {
            setWidth(getDefaultWidth());
            setHeight(getDefaultHeight());
        }

        // 遷移またはメッセージリンクのラベルの場合は高さを調整します。
        if (getCompositeParent() instanceof ITransitionPresentation
                || getCompositeParent() instanceof IMMLinkPresentation) {
            double dh = getDefaultHeight();

            // Only grows the height, never shrinks it; e.g. default 18 over current 12 sets 18,
            // while a current height of 30 stays.
            if (dh > getHeight()) {
                setHeight(dh);
            }
        }
    }

    /**
     * プロパティAutoResizeの設定を行います。
     * プロパティAutoResizeの値は、この関数によってのみ再設定することができます。
     * @param a 新しく設定する【AutoResize】
     */
    public void setAutoResize(boolean a) {
        // setChanged runs only on a real change. Switching on resizes at once; switching off keeps
        // the current size.
        if (doAutoResize != a) {
            setChanged();
            doAutoResize = a;

            if (doAutoResize) {
                resize();
            }
        }
    }

    /**
     * プロパティVisibilityの設定を行う。
     * プロパティVisibilityの値は、この関数によってのみ再設定することができる。
     * @param v 新しく設定する【Visibilityの値】
     */
    public void setVisibility(boolean v) {
        if (visibility != v) {
            setChanged();
            visibility = v;
        }
    }

    /**
     * プロパティVisibilityの取得を行う。
     * プロパティVisibilityの値は、この関数によってのみ取得することができる。
     * @return 取得する【Visibilityの値】
     */
    public boolean getVisibility() {
        return visibility;
    }

    public void setLabel(String label) {
        // A null or unchanged label is ignored and does not mark the object changed; no resize
        // happens here.
        if (label != null && !label.equals(getLabel()) ) {
            setChanged();
            this.label = label;
        }
    }
    /**
     * エンコードされたラベルをデコードしセットします
     * @param label 表示ラベル
     */
    public void setEncodeLabel(String label) {
        String tmp = "";
        // The decoded text goes through setLabel, so the same null and equality rules apply.
        setLabel(ColorParser.urlDecode(label));
    }

    /**
     * スタイルに設定されたテキストフォントを取得します。
     * @return テキストフォント
     */
    public Font getFont() {
        // The font is rebuilt from the style on each call; the public font and jFont fields are
        // not read.
        return FontConverter.toFont(ArrowStyleUtil.createFont(this));
    }

    /**
     * ラベルを返します。
     * @return ラベル
     */
    public String getLabel() {
        return label;
    }

    /**
     * プロパティAutoResizeの取得を行う。
     * プロパティAutoResizeの値は、この関数によってのみ取得することができる。
     * @return 取得する【AutoResize】
     */
    public boolean getAutoResize() {
        return doAutoResize;
    }

    /**
     * 通知されたイベントに対するアップデータを行います。
     * @param o 変更のあったオブジェクト
     * @param arg 通知イベント
     */
    public void update(Observable o, Object arg) {
        // The superclass receives null instead of arg, then the label size is recomputed.
        super.update(o, null);
        resize();
    }

    /**
     * プロパティ情報を格納するHashTableを作成します。
     * @param h プロパティ情報を格納するHashTable
     */
    public void storeState(Hashtable h) {
        // A null label is not stored, so a later restore keeps whatever label the target already
        // has. The keys must match those read in restoreState.
        if (label != null) {
            h.put("label", label);
        }
        h.put("visibility", Boolean.valueOf(visibility));
        h.put("doAutoResize", Boolean.valueOf(doAutoResize));
        super.storeState(h);
    }

    /**
     * プロパティの復元を行います。
     * 保存されたデータを復元させることが可能です。
     * @param h 復元させたいプロパティ情報が格納されたHashtable
     */
    public void restoreState(Hashtable h) {
        // Marks the object changed whether or not any key is present. Missing keys leave fields
        // untouched, and the values are cast to String and Boolean.
        setChanged();
        Object text = null;
        text = h.get("label");

        if (text != null) {
            this.label = (String) text;
        }
        Object vis = null;
        vis = h.get("visibility");

        if (vis != null) {
            visibility = ( (Boolean) vis).booleanValue();
        }
        Object res = null;
        res = h.get("doAutoResize");

        if (res != null) {
            doAutoResize = ( (Boolean) res).booleanValue();
        }
        super.restoreState(h);
    }

    /**
     * このオブジェクトの複製を返します。
     * @return このオブジェクトの複製
     */
    public Object clone() {
        LabelPresentation lp = (LabelPresentation) super.clone();
        // The label is assigned explicitly after the superclass clone.
        lp.label = label;
        return lp;
    }

    /**
     * このオブジェクトの右方向へのリサイズの可能な最大値を返します
     * @return 右方向へのリサイズの可能な最大値
     */
    public double getMaxResizeRightWidth() {
        // No upper limit is set in any of the four resize directions.
        return Double.MAX_VALUE;
    }

    /**
     * このオブジェクトの下方向へのリサイズの可能な最大値を返します
     * @return 下方向へのリサイズの可能な最大値
     */
    public double getMaxResizeDownHeight() {
        return Double.MAX_VALUE;
    }

    /**
     * このオブジェクトの左方向へのリサイズの可能な幅の最大値を返します。
     * @return 左方向へのリサイズの可能な最大値
     */
    public double getMaxResizeLeftWidth() {
        return Double.MAX_VALUE;
    }

    /**
     * このオブジェクトの上方向へのリサイズの可能な高さの最大値を返します。
     * @return 上方向へのリサイズの可能な最大値
     */
    public double getMaxResizeUpHeight() {
        return Double.MAX_VALUE;
    }

    /**
     * このオブジェクトの左方向へのリサイズの可能な最小幅を返します。
     * @return 左方向へのリサイズの可能な最小幅
     */
    public double getMinResizeLeftWidth() {
        // Labels on transitions or message links can be narrowed down to the minimum width. Others
        // cannot go narrower than their text width.
        if (getCompositeParent() instanceof TransitionPresentation ||
            getCompositeParent() instanceof IMMLinkPresentation) {
            return getMinWidth();
        }
        return getDefaultWidth();
    }

    /**
     * このオブジェクトの上方向へのリサイズの可能な最小高を返します。
     * @return 上方向へのリサイズの可能な最小高
     */
    public double getMinResizeUpHeight() {
        // The height cannot be dragged below the text height in either vertical direction.
        return getDefaultHeight();
    }

    /**
     * このオブジェクトの右方向へのリサイズの可能な最小幅を返します。
     * @return 右方向へのリサイズの可能な最小幅
     */
    public double getMinResizeRightWidth() {
        if (getCompositeParent() instanceof TransitionPresentation ||
            getCompositeParent() instanceof IMMLinkPresentation) {
            return getMinWidth();
        }
        return getDefaultWidth();
    }

    /**
     * このオブジェクトの下方向へのリサイズの可能な最小高を返します。
     * @return 下方向へのリサイズの可能な最小高
     */
    public double getMinResizeDownHeight() {
        return getDefaultHeight();
    }

    public double getIDWidth() {
        // Measures the alias name with the same style font as the label.
        return TextMetrics.width(getFont(), getAliasName());
    }

    public double getIDHeight() {
        return TextMetrics.height(getFont(), getAliasName());
    }

    public double getStereotypesHeight() {
        double result = 0;
        String str;

        // Sums one line height per stereotype, so two stereotypes of height 14 give 28. The result
        // is 0 when stereotypes are hidden, there is no model, or the list is null or empty.
        if (getStereotypeVisibility() && model != null &&
            model.getStereotypes() != null &&
            !model.getStereotypes().isEmpty()) {
            for (int i = 0; i < model.getStereotypes().size(); i++) {
                str = getStereotypeString(i);
                result += TextMetrics.height(getFont(), str);
            }
        }

        return result;
    }

    /**
     * Returns the widest single stereotype string rather than a sum, or 0 under the same
     * conditions as the height.
     */
    public double getStereotypesWidth() {
        double max = 0;
        double tmp = 0;
        String str;

        if (getStereotypeVisibility() && model != null &&
            model.getStereotypes() != null &&
            !model.getStereotypes().isEmpty()) {
            for (int i = 0; i < model.getStereotypes().size(); i++) {
                str = getStereotypeString(i);
                tmp = TextMetrics.width(getFont(), str);
                max = Math.max(max, tmp);
            }
        }

        return max;
    }

    public void setStereotypeVisibility(boolean show) {
        // Resizes after the change, since showing or hiding stereotypes may alter the needed size.
        super.setStereotypeVisibility(show);
        resize();
    }

    public void validate(ModelDocument model) {
        super.validate(model);
    }

    /**
     * このプレゼンテーションを指定されたプレゼンテーションと比較し、
     * プレゼンテーション固有の属性（位置など）を除いて等しければ
     * true を、そうでなければ false を返します。
     *
     * @param up 比較対象のプレゼンテーション
     */
    public boolean attributesEqual(UPresentation up) {
        // Only the two flags are compared here; the label text is not part of equality.
        if (! (up instanceof LabelPresentation)) {
            return false;
        }

        LabelPresentation lp = (LabelPresentation) up;
        if (lp.doAutoResize == doAutoResize && lp.visibility == visibility) {
            return super.attributesEqual(lp);
        }

        return false;
    }

    /**
     * 指定されたプレゼンテーションの固有属性をこのプレゼンテーションにコピーします。
     * ただし、位置などの固有情報はコピー対象外です。
     *
     * @param up コピー元のプレゼンテーション
     */
    public void attributesCopy(UPresentation up) {
        // Superclass attributes are copied first. Only the auto-resize and visibility flags are
        // copied from another LabelPresentation, not the label text.
        super.attributesCopy(up);
        if (! (up instanceof LabelPresentation)) {
            return;
        }

        LabelPresentation lp = (LabelPresentation) up;
        doAutoResize = lp.doAutoResize;
        visibility = lp.visibility;
    }

    /**
     * 描画深度を設定します。<br>
     * 親プレゼンテーションにも同じ描画深度を設定し、変更を通知します。
     * @param depth 設定する描画深度
     */
    public void setDepth(int depth) {
        super.setDepth(depth);
        // Pushes the same depth onto a composite parent that is an IJomtPresentation and asks that
        // parent to notify its observers.
        IUPresentation parent = getCompositeParent();
        if( parent instanceof IJomtPresentation ){
            ((IJomtPresentation)parent).setDepth(depth);
            parent.notifyObservers();
        }
    }

    /**
     * サポートされている標準スタイルか判定します。<br>
     * line.width、line.type、line.color、fontをサポートします。
     * @param targetStyleKey ターゲットのスタイルキー
     * @return サポートされていたらtrue
     */
    public boolean isSupportedStyleKey(String targetStyleKey){
        // Exact, case-sensitive matches only; a null key throws NullPointerException.
        return (targetStyleKey.equals("line.width") || targetStyleKey.equals("line.type")
            || targetStyleKey.equals("line.color")|| targetStyleKey.equals("font"));
    }

    /**
     * デフォルトの高さが現在の高さより大きい場合のみ、高さを再設定します。
     * 幅は変更しません。
     */
    public void resizeWithAutoHeight() {
        // Grows only the height, and unlike resize it ignores doAutoResize.
        if (suppressResize) {
            return;
        }

        if (isValid()) {
            double dh = this.getDefaultHeight();

            if (dh > getHeight()) {
                setHeight(dh);
            }
        }
    }

    /**
     * デフォルトの幅が現在の幅より大きい場合のみ、幅を再設定します。
     * 高さは変更しません。
     */
    public void resizeWithAutoWidth() {
        // Grows only the width, under the same suppressResize and isValid conditions.
        if (suppressResize) {
            return;
        }

        if (isValid()) {
            double dw = this.getDefaultWidth();

            if (dw > getWidth()) {
                setWidth(dw);
            }
        }
    }

    /**
     * 復元時にキャッシュされたフォントを破棄します。
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the fields, then clears both font fields, so neither keeps a deserialized
        // value.
        in.defaultReadObject();
        jFont = null;
        font = null;
    }
}
