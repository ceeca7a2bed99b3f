/*
 * Presents a UML action state as a diagram node and derives its label, name size, minimum and
 * default sizes and depth from the model and its tagged values. Most sizing methods walk the
 * tagged values whose body is "true" and look up "activity.<tag>.base", ".width", ".height" or
 * ".depth" through IconLoader; the first tag with a usable setting decides the result. When the
 * shared resizeLogic reports auto-size for this node, name size, minimum size, stereotype size and
 * resizing go through it instead of the inherited logic. The only extra instance state is the
 * signal-reverse flag, which storeState and restoreState carry under the key "signalReverse".
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;

import unnamed.IconLoader;
import unnamed.LabelStyle;
import unnamed.PresentationUtils;
import unnamed.TextMetrics;

public class ActionStatePresentation extends SimpleStatePresentation implements
        IActionStatePresentation {
    public static final long serialVersionUID = -4929915538544448222L;

    /**
     * ラベル位置調整用
     */
    public static double W_OFFSET = PresentationUtils
            .getClampedDoubleSetting("default_offset.action_state.horizontal_offset");
    /**
     * Horizontal padding that getOffset uses instead of W_OFFSET for icon-notation nodes with the
     * stereotype "signal sending"; like the other offsets it is read once, when the class loads.
     */
    public static double SENDING_W_OFFSET = PresentationUtils
            .getClampedDoubleSetting("default_offset.signal_sending.horizontal_offset");
    /**
     * Padding that getOffset uses for icon-notation nodes with the stereotype "signal receipt".
     */
    public static double RECEIPT_W_OFFSET = PresentationUtils
            .getClampedDoubleSetting("default_offset.signal_receipt.horizontal_offset");

    /**
     * 信号の向きが逆向きかどうか。
     */
    private boolean signalReverse = false;

    /**
     * One style object is shared by every instance. Each use below checks it for null first, so
     * without it the inherited sizing applies.
     */
    private static LabelStyle resizeLogic = LabelStyle.create(
            "jude.action_state_custom_resize_logic");

    public UActionState getActionState() {
        // Casts the model, so a model that is not a UActionState raises ClassCastException;
        // isValidModel admits only UActionState models.
        return (UActionState) getModel();
    }

    public boolean isValidModel(UModelElement modelElement) {
        if (modelElement instanceof UActionState) {
            if (super.isValidModel(modelElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty string when there is no model. Special action states use the inherited label.
     * Others show the entry action's name, or an empty string when there is no entry action.
     */
    public String getLabel() {
        String label = "";
        if (getActionState() != null) {
            if (isSpecialActionState()) {
                label = super.getLabel();
            } else if (getActionState().getEntry() != null) {
                String name = getActionState().getEntry().getNameString();
                label = name;
            }
        }
        return label;
    }

    /**
     * Example: a tag "foo" whose value body is "true" and a setting "activity.foo.base" make this
     * true. Tags with any other body are ignored.
     */
    private boolean isSpecialActionState() {
    	UActionState state = getActionState();
        List<UTaggedValue> v = state.getTaggedValue();
        String baseNameTag;
        for (int i = 0; i < v.size(); i++) {
            UTaggedValue tagged = v.get(i);
            if (tagged.getValue().getBody().equals("true")) {
                String name = tagged.getTag().getName();
                baseNameTag = IconLoader.getOptionalString
                        ("activity." + name + ".base");
                if (baseNameTag != null) {
                	return true;
                }
            }
        }
        return false;
    }

    /* ==================================================================== */

    /**
     * DBテスト用にラベルを返す。
     * @return ラベル
     */
    public String getLabelForDBTest() {
        // Reads the label field directly, without the model lookup that getLabel does.
        return this.label;
    }
    /* ==================================================================== */

    public double getNameHeight() {
        // Three cases: the resize logic's wrapped label height under auto-size; a single unwrapped
        // line in auto-resize mode or with a valid custom icon; otherwise the name wrapped to the
        // node width.
        double d;
        // If the AutoResize logic is installed, then we call it.
        if (resizeLogic != null && resizeLogic.isAutoSize(this)) {
            d = resizeLogic.getY(this);
        } else if (getAutoResize()
                || (this.notationType == NOTATION_CUSTOMIZED_ICON
                        && isValidCustomIcon())) {
            d = TextMetrics.getHeight(getNameFont(), getName());
        } else {
            // 以下namewrap有効時のみ(AutoResize無しかつ非CustomIcon場合)
            double wPadding = getOffset();
            // The wrap width leaves padding on both sides. Example: a 100-wide node with an offset
            // of 8 wraps the name within 84.
            double w = getWidth() - wPadding * 2;
            d = TextMetrics.getWrappedHeight(getFont(), getName(), w, 0);
        }
        return d;
    }

    /**
     * ステレオタイプに応じて、左右それぞれのオフセット値を返す。
     * @return オフセット値
     */
    private double getOffset() {
        // Starts from W_OFFSET and changes only for icon notation, where the stereotype is matched
        // without regard to case.
        double wPadding = W_OFFSET;
        if (getNotationType() == NOTATION_ICON) {
            if ("signal sending".equalsIgnoreCase(this.getStereotype())) {
                wPadding = SENDING_W_OFFSET;
            } else if ("signal receipt".equalsIgnoreCase(this.getStereotype())) {
                wPadding = RECEIPT_W_OFFSET;
            }
        }
        return wPadding;
    }

    public double getNameWidth() {
    	// Under auto-size this is the widest label line. Otherwise it is the width of getLabel,
    	// although the check is on the model's name string. It is 0 when there is no model or no
    	// name.
    	double d;
        // If the AutoResize logic is installed, then we call it.
        if (resizeLogic != null && resizeLogic.isAutoSize(this)) {
            d = resizeLogic.getX(this);
        }
        else if (model != null && model.getNameString() != null) {
            // 状態変換文字列の幅で返す
            d = TextMetrics.getWidth(getNameFont(), getLabel());
        }
        else d = 0.0;
        return d;
    }

    /**
     * 状態変換文字列の描画フォントを返す。
     * @return 状態変換文字列描画フォント
     */
    public Font getNameFont() {
        Font font;
		font = getFont();
        return font;
    }

    /**
     * Under auto-size, the minimum comes from the shape definition. Otherwise it is the first
     * positive "activity.<tag>.width" setting, or else 60. A setting that is not a number makes
     * Double.parseDouble throw NumberFormatException.
     */
    public double getMinWidth() {
        if (resizeLogic != null && resizeLogic.isAutoSize(this))
            return resizeLogic.getWidth(this);

        UActionState mod = getActionState();
        List<UTaggedValue> v = mod.getTaggedValue();
        String widthString;
        for (int i = 0; i < v.size(); ++i) {
            UTaggedValue tagged = v.get(i);
            if (tagged.getValue().getBody().equals("true")) {
                String name = tagged.getTag().getName();
                widthString = IconLoader.getOptionalString
                        ("activity." + name + ".width");
                if (widthString != null) {
                    double d = Double.parseDouble(widthString);
                    if (d > 0) {
                        return d;
                    }
                }
            }
        }
        return 60;
    }

    /**
     * 高さを指定された時の最低限以下には縮めないようにするために
     * 最小高さを取得する
     * @return 高さを指定された時の最低限以下には縮めないための高さ
     */
    public double getMinHeight() {
        // Same search as getMinWidth with ".height" keys; the fallback is 20.
        if (resizeLogic != null && resizeLogic.isAutoSize(this)) {
            return resizeLogic.getHeight(this);
        }

        UActionState mod = getActionState();
        List<UTaggedValue> v = mod.getTaggedValue();
        String heightString;
        for (int i = 0; i < v.size(); ++i) {
            UTaggedValue tagged = v.get(i);
            if (tagged.getValue().getBody().equals("true")) {
                String name = tagged.getTag().getName();
                heightString = IconLoader.getOptionalString
                        ("activity." + name + ".height");
                if (heightString != null) {
                    double d = Double.parseDouble(heightString);
                    if (d > 0) {
                        return d;
                    }
                }
            }
        }
        return 20.0;
    }

    /**
     * カスタムアイコン適用時は左右方向の最小サイズを20とする。
     * @return 左右方向の最小サイズ
     * @see #getMinResizeUpHeight()
     */
    public double getMinResizeLeftWidth() {
        // Custom-icon minimums are fixed and leave out the tag-based minimum width; the right-hand
        // variant below follows the same rule.
        if (this.notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return 20.0;
        }
        return getMinWidth();
    }

    /**
     * カスタムアイコン適用時は左右方向の最小サイズを20とする。
     * @return 左右方向の最小サイズ
     * @see #getMinResizeUpHeight()
     */
    public double getMinResizeRightWidth() {
        if (this.notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return 20.0;
        }
        return getMinWidth();
    }

    /**
     * カスタムアイコン適用時は上下方向の最小サイズを35とする。
     * @return 上下方向の最小サイズ
     * @see #getMinResizeLeftWidth()
     * @see #getMinResizeRightWidth()
     */
    @Override
    public double getMinResizeUpHeight() {
        // The same rule holds for both vertical directions: 35 for a valid custom icon, otherwise
        // getMinHeight.
        if (this.notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return 35.0;
        }
        return getMinHeight();
    }

    @Override
    public double getMinResizeDownHeight() {
        if (this.notationType == NOTATION_CUSTOMIZED_ICON && isValidCustomIcon()) {
            return 35.0;
        }
        return getMinHeight();
    }

    public double getDefaultWidth() {
        // Order of precedence: a positive tag-specified width, then the custom icon's width, then
        // the text width plus padding on both sides.
        double d = getSpecialWidth();
        if (d > 0) {
            return d;
        }
        if (this.notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            return getCustomIconWidth();
        }
        // Covers the stereotype width and, for reporter tags, the width of the "{reporter}" text.
        double rw = getAdditionalWidth();

        // If the AutoResize logic is installed, then we call it.
        if (resizeLogic != null && resizeLogic.isAutoSize(this)) {
            // Under auto-size the widest label line is used, and stereotypes count as zero width.
            // Example: a name width of 50 with an offset of 8 gives 66, which beats an rw of 40.
            return Math.max(getNameWidth() + getOffset() * 2, rw);
        } else {
            return Math.max(super.getDefaultWidth() + getOffset() * 2, rw);
        }
    }

    /**
     * アクション状態の属性が指定されている場合に幅を返す。
     * @return 属性で指定された幅
     */
    private double getAdditionalWidth() {
    	// Unlike the other lookups, the setting key here is the bare tag name, with no "activity."
    	// prefix. A value of "true" widens the result to at least the width of "{reporter}".
    	double rw = getStereotypesWidth();
        UActionState mod = getActionState();
        List<UTaggedValue> v = mod.getTaggedValue();
        String reporter;
        String baseNameTag;
        for (int i = 0; i < v.size(); i++) {
            UTaggedValue tagged = v.get(i);
            if (tagged.getValue().getBody().equals("true")) {
                baseNameTag = tagged.getTag().getName();
                reporter = IconLoader.getOptionalString(baseNameTag);
                if (reporter != null) {
                    if (reporter.equals("true")) {
                    	double d = TextMetrics.getWidth(getFont(), "{reporter}");
                    	return Math.max(d, rw);
                    }
                }
            }
        }
        return rw;
    }

    /**
     * アクション状態が属性によって指定されている特別なものの場合に
     * 指定された幅を返す。該当しない場合は0を返す。
     * @return 指定された幅
     */
    private double getSpecialWidth() {
        // The same lookup as getMinWidth, but 0 means no tag applies; getDefaultWidth relies on
        // this to fall through.
        UActionState mod = getActionState();
        List<UTaggedValue> v = mod.getTaggedValue();
        String widthString;
        for (int i = 0; i < v.size(); ++i) {
            UTaggedValue tagged = v.get(i);
            if (tagged.getValue().getBody().equals("true")) {
                String name = tagged.getTag().getName();
                widthString = IconLoader.getOptionalString
                        ("activity." + name + ".width");
                if (widthString != null) {
                    double d = Double.parseDouble(widthString);
                    if (d > 0) {
                        return d;
                    }
                }
            }
        }
        return 0.0;
    }

    /**
     * Returns null without a model. A special action state gets ":" and its base name appended.
     * Example: the name "Check" and the supplier "Order" give "Check:Order"; with no matching
     * dependency the result is "Check:".
     */
    public String getName() {
        String nm;
        if (model == null) {
            nm = null;
        } else {
            UActionState mod = getActionState();
            String tmp = model.getName().getName();
            List<UTaggedValue> v = mod.getTaggedValue();
            String baseNameTag;
            for (int i = 0; i < v.size(); ++i) {
                UTaggedValue tagged = v.get(i);
                if (tagged.getValue().getBody().equals("true")) {
                    String name = tagged.getTag().getName();
                    baseNameTag = IconLoader.getOptionalString
                            ("activity." + name + ".base");
                    if (baseNameTag != null) {
                        String baseName = getBaseName(mod);
                        return tmp + ":" + baseName;
                    }
                }
            }
            nm = tmp;
        }
        return nm;
    }

    /**
     * Searches the client dependencies for the first one that carries a "true" tag with an
     * "activity.<tag>.base" setting, and returns the name of that dependency's first supplier.
     * Returns "" if none matches.
     */
    private String getBaseName(UActionState mod) {
        List<UDependency> v = mod.getClientDependencys();
        String baseNameTag;
        for (int i = 0; i < v.size(); ++i) {
            UDependency dep = v.get(i);
            List<UTaggedValue> vv = dep.getTaggedValue();
            for (int ii = 0; ii < vv.size(); ++ii) {
                UTaggedValue tagged = vv.get(ii);
                if (tagged.getValue().getBody().equals("true")) {
                    String name = tagged.getTag().getName();
                    baseNameTag = IconLoader.getOptionalString
                            ("activity." + name + ".base");
                    if (baseNameTag != null) {
                        List<UClassifier> vvv = dep.getSupplier();
                        UClassifier classifier = vvv.get(0);
                        return classifier.getNameString();
                    }
                }
            }
        }
        return "";
    }

    public double getDefaultHeight() {
        // Precedence: a tag-specified height, then the custom icon's height plus the name height,
        // then the stacked text height.
        double d = getSpecialHeight();
        if (d > 0) {
            return d;
        }
        if (this.notationType == NOTATION_CUSTOMIZED_ICON
                && isValidCustomIcon()) {
            return getCustomIconHeight() + getNameHeight();
        }
        double taggedVHeight = getTaggedValuesHeight(true);
        double rh = getAdditionalHeight();
        // 5 above the name, 3 below it, then the reporter and stereotype height and the
        // tagged-values height, never less than getMinHeight. Example: a name height of 12 with
        // nothing else gives 20.
        return Math.max(5.0
                + getNameHeight()
                + 3.0
                + 0
                + rh
                + taggedVHeight,
                getMinHeight());
    }

    /**
     * アクション状態の属性が指定されている場合に高さを返す。
     * @return 属性で指定された高さ
     */
    public double getAdditionalHeight() {
        // The stereotype height, plus the height of "{reporter}" when a "true" tag name is itself
        // a setting whose value is "true".
        double sh = getStereotypesHeight();
        UActionState mod = getActionState();
        List<UTaggedValue> v = mod.getTaggedValue();
        String reporter;
        String baseNameTag;
        for (int i = 0; i < v.size(); i++) {
            UTaggedValue tagged = v.get(i);
            if (tagged.getValue().getBody().equals("true")) {
                baseNameTag = tagged.getTag().getName();
                reporter = IconLoader.getOptionalString(baseNameTag);
                if (reporter != null) {
                    if (reporter.equals("true")) {
                        return TextMetrics.getHeight(getFont(), "{reporter}") + sh;
                    }
                }
            }
        }
        return sh;
    }

    @Override
    public double getStereotypesHeight() {
        // Under auto-size the stereotypes take no space, so the additional width and height
        // computed above drop them as well.
        if (resizeLogic != null && resizeLogic.isAutoSize(this))
            return 0;

        return super.getStereotypesHeight();
    }

    @Override
    public double getStereotypesWidth() {
        if (resizeLogic != null && resizeLogic.isAutoSize(this))
            return 0;

        return super.getStereotypesWidth();
    }

    /**
     * アクション状態が属性によって指定されている高さを返す。
     * @return 属性で指定された高さ
     */
    private double getSpecialHeight() {
        // Returns the first positive "activity.<tag>.height" setting, or 0 when no tag supplies
        // one.
        UActionState mod = getActionState();
        List<UTaggedValue> v = mod.getTaggedValue();
        for (int i = 0; i < v.size(); ++i) {
            UTaggedValue tagged = v.get(i);
            if (tagged.getValue().getBody().equals("true")) {
                String name = tagged.getTag().getName();
                String heightString = IconLoader.getOptionalString
                        ("activity." + name + ".height");
                if (heightString != null) {
                    double d = Double.parseDouble(heightString);
                    if (d > 0) {
                        return d;
                    }
                }
            } else {
                String tagText = tagged.getTag().getName() + "=" + tagged.getValue().getBody();
            }
        }
        return 0.0;
    }

    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        // Only default field deserialization; no derived value is rebuilt here.
        ois.defaultReadObject();
    }

    /**
     * 信号の向きが逆向きかどうかを返す。
     * @return true:信号の向きが逆向きの場合、false:逆向きでない場合
     */
    public boolean isSignalReverse() {
        return this.signalReverse;
    }

    /**
     * 信号の向きが逆向きかどうかを判断するプロパティを設定して有効に変更をセットする。
     * @param reverse true:信号の向きが逆向きの場合、false:逆向きでない場合
     */
    public void setSignalReverse(boolean reverse) {
        // Marks the presentation changed before writing the flag; the flag does not trigger a
        // resize.
        setChanged();
        this.signalReverse = reverse;
    }

    public void storeState(Hashtable ss) {
        // Stored as a Boolean under the key that restoreState reads back.
        ss.put("signalReverse", this.signalReverse);
        super.storeState(ss);
    }

    public void restoreState(Hashtable rs) {
        setChanged();
        Object v;

        v = null;
        // When the table lacks this key, the current flag value is kept.
        v = rs.get("signalReverse");
        if (v != null) {
            this.signalReverse = ((Boolean) v).booleanValue();
        }

        super.restoreState(rs);
    }

    /**
     * このクラスのデバッグ用の文字列を返す。
     *
     * @return デバッグ用の文字列
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("[ActionState,");
        buf.append(super.toString());
        buf.append("]");

        return buf.toString();
    }

    /**
     * 深さを返す。
     * @return プレゼンテーションの深さ
     */
    public int getDepth() {
    	// The first "activity.<tag>.depth" setting found is parsed as an int, and a non-numeric
    	// value throws NumberFormatException. Otherwise the inherited depth is used.
    	UActionState state = getActionState();
        List v = state.getTaggedValue();
        String baseNameTag;
        for (int i = 0; i < v.size(); ++i) {
            UTaggedValue tagged = (UTaggedValue) v.get(i);
            if (tagged.getValue().getBody().equals("true")) {
                String name = tagged.getTag().getName();
                baseNameTag = IconLoader.getOptionalString
                        ("activity." + name + ".depth");
                if (baseNameTag != null) {
                    return Integer.parseInt(baseNameTag);
                }
            }
        }
        return super.getDepth();
    }

    /**
     * Ignored while invalid. The change is forwarded with a null argument, then the node is
     * resized to fit the updated model.
     */
    public void update(Observable o, Object arg) {
        if (isValid()) {
            super.update(o, null);
            resize();
        }
    }

    public void resize() {
        // Skipped while resizing is suppressed or the presentation is invalid. Under auto-size the
        // style lays out the node and the swimlane is resized, bypassing the inherited resize.
        if (suppressResize || !isValid()) {
            return;
        }
        if (resizeLogic != null && resizeLogic.isAutoSize(this)) {
            resizeLogic.applyLayout(this);
            resizeSwimlane();
            return;
        }
        super.resize();
    }

}
