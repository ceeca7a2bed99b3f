/*
 * Holds a free text note on a diagram, keeping the raw text apart from the label that is displayed
 * and sizing the box from that label. setText and update both recompute the label through the
 * language-alias formatter, and setLabel always triggers resize. Sizing has two modes: with auto
 * resize the box follows the label's lines, otherwise the width is kept and the height only grows
 * to fit the wrapped text. The text also takes part in undo state, search, style keys prefixed
 * with "text." and serialization, where a missing text falls back to the label.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Observable;

import unnamed.ArrowStyleUtil;
import unnamed.ColorParser;
import unnamed.IconLoader;
import unnamed.FontConverter;
import unnamed.LanguageAliasUtil;
import unnamed.TextMetrics;

/**
 * テキストの図要素クラスです。<br>
 */
public class TextPresentation extends LabelPresentation implements ITextPresentation {

    
    public static final long serialVersionUID = -8871990796453639829L;
    
    /**
     * Raw text as entered; the displayed label is derived from it and may differ.
     */
    private String text;

    public static final double TOP_MARGIN = 4.0;
    
    public static final double BOTTOM_MARGIN = 4.0;
    
    public static final double LINE_SPACE = 8.0;
    
    /**
     * どのモデル要素に対しても有効とみなします。<br>
     * 
     * @param modelElement 判定対象のモデル要素
     * @return 常にtrue
     */
    public boolean isValidModel(UModelElement modelElement) {
        return true;
    }
    
    public void setText(String value) {
        setChanged();
        // The label is derived only after the text is stored, because the alias formatter reads
        // from this object.
        this.text = value;
        setAliasToLabel();
    }
    
    public void setAliasToLabel() {
        String aliasText = LanguageAliasUtil.formatName(this);
        setLabel(aliasText);
    }
    
    public String getText() {
        return text;
    }
    
    public void setLabel(String value) {
        super.setLabel(value);
        resize();
    }
    
    public void setLabelAsTextForXMI(String value) {
        setTextForXMI(value);
    }

    public void setTextForXMI(String value) {
        text = ColorParser.urlDecode(value);
    }
    
    public void resize() {
        if (suppressResize || !isValid()) {
            return;
        }
        if (doAutoResize) {
            super.resize();
        } else {
            // Without auto resize the height is only raised to fit the text, never lowered, and
            // the width is left unchanged.
            double areaHeight = getDefaultHeight();
            if (areaHeight > getHeight()) {
                setHeight(areaHeight);
            }
        }
    }
    
    public double getMinWidth() {
        // Width is three times that of an "m", at least 30: an "m" 8 wide gives 24, so 30 is used,
        // while one 12 wide gives 36.
        double textWidth = TextMetrics.getTextWidth(getFont(), "m");
        if (textWidth * 3.0 > 30.0) {
            return textWidth * 3.0;
        }
        else {
            return 30.0;
        }
    }

    public double getMinHeight() {
        // Height is one line of "m" text, but never below 15.
        double textHeight = TextMetrics.getTextHeight(getFont(), "m");
        if (textHeight > 15.0) {
            return textHeight;
        }
        return 15.0;
    }
    
    public double getDefaultWidth() {
        double maxStringWidth = 0.0;
        String[] labels = IconLoader.splitLines(getLabel());
        for (int i = 0; i < labels.length; i++) {
            maxStringWidth = Math.max(maxStringWidth,
                TextMetrics.getTextWidth(getFont(), labels[i]));
        }
        
        return Math.max(
            10.0 + maxStringWidth + 10.0,
            getMinWidth());
    }
    
    public double getDefaultHeight() {        
        if (doAutoResize) {
            double textMargin = LINE_SPACE;
            // Lines are separated by LINE_SPACE with the last gap removed, then both margins are
            // added: a 12-high font with three lines gives (12+8)*3-8+8 = 60.
            return Math.max((TextMetrics.getTextHeight(getFont(), "m") + textMargin) * 
                IconLoader.splitLines(getLabel()).length - textMargin + (TOP_MARGIN + BOTTOM_MARGIN), 
                getMinHeight());
        } else {
            // 左右の余白を除いた幅
            double areaWidth = getWidth() - 18.0;
            // Wraps the raw text, not the label, into the width left after 18 of side padding,
            // then adds the top and bottom margins.
            double areaHeight =
                TOP_MARGIN + TextMetrics.getWrappedTextHeight(getFont(), getText(), areaWidth, 0) 
                + BOTTOM_MARGIN;
            return areaHeight;
        }
    }
    
    /**
     * モデル要素の変更を通知するUpdate<br>
     * <p>
     * 親クラスのupdateメソッドには引数としてnullを渡します。
     * @param observable 変更のあったObservableオブジェクト
     * @param arg 引数
     */
    public void update(Observable observable, Object arg) {
        if (!isValid()) {
            return;
        }
        // The parent receives null instead of arg, while arg still goes to this element's
        // observers after the label and size are refreshed.
        super.update(observable, null);
        setAliasToLabel();
        resize();
        notifyObservers(arg);
    }
    
    public void storeState(Hashtable ht) {
        // Null text is not stored, and restoreState keeps the current text when the key is
        // missing, so undo never resets the text to null.
        if (text != null) {
            ht.put("text", text);
        }
        super.storeState(ht);
    }

    public void restoreState(Hashtable ht) {
        setChanged();
        Object restoreText = ht.get("text");
        if (restoreText != null) {
            text = (String)restoreText;
        }
        super.restoreState(ht);
    }

    public Object clone() {
        return super.clone();
    }
    
    public boolean isSearchable() {
        return true;
    }

    public String getParentName() {
        UDiagram diagram = getDiagram();
        if (diagram != null) {
            String diagramName = diagram.getNameString();
            
            String parentName = diagram.getParentName();
            // Example: parent "Pkg" and diagram "Main" give "Pkg::Main"; a null or empty parent
            // gives only the diagram name, and no diagram gives null.
            if (parentName != null && !parentName.equals("")) {
                diagramName = parentName + "::" + diagramName;
            }
            return diagramName;
        }
        return null;
    }

    public String getSearchableTypeString() {
        return "Text";
    }
    
    /**
     * ラベルの文字列を返します。<br>
     * 
     * @return この要素のラベル
     */
    public String toString() {
        return getLabel();
    }
    
    public Font getFont() {
        // The font is rebuilt from the current style on each call, so style changes apply to the
        // next measurement.
        return FontConverter.toFont(ArrowStyleUtil.createFont(this));
    }
    
    public boolean isSupportedStyleKey(String key) {
        // These twelve keys are the only styles a text note accepts; any other key returns false.
        if (key.equals("line.width") 
                || key.equals("line.type")
                || key.equals("line.color")
                || key.equals("shape")
                || key.equals("fill.color")
                || key.equals("font.name")
                || key.equals("font.size")
                || key.equals("font.color")
                || key.equals("font.struckthrough")
                || key.equals("font.style")
                || key.equals("font.underlined")
                || key.equals("font")) {
                return true;
        } else {
            return false;
        }
    }

    public String getStyleKeyForDiagram(String key) {
        // Example: "font.size" becomes "text.font.size"; the system-level key uses the same form.
        return "text." + key;
    }
    
    public String getStyleKeyForSystem(String key) {
        return getStyleKeyForDiagram(key);
    }
    
    public String getDefaultStyleFromSystem(String key) {
        if (key.equals("line.width")) {
            // Defaults are border width 2, no border shape, black line and font, white fill and a
            // solid line; other keys come from the parent.
            return "2";
        } else if (key.equals("shape")) {
            return "border_none";
        } else if (key.equals("line.color")) {
            return "#000000";
        } else if (key.equals("font.color")) {
            return "#000000";
        } else if (key.equals("fill.color")) {
            return "#FFFFFF";
        } else if (key.equals("line.type")) {
            return "line";
        } else {
            return super.getDefaultStyleFromSystem(key);
        }
    }
    
    public void setStyles(Map value) {
        super.setStyles(value);
        // With auto resize the normal resize path runs; otherwise the element is marked changed
        // and both auto-width and auto-height resizing are applied.
        if (getAutoResize()) {
            resize();
        } else {
            setChanged();
            resizeWithAutoWidth();
            resizeWithAutoHeight();
        }
    }
    
    public String getStyleForCopy(String key) {
        if (key.equals("fill.color")) {
            // Fill colour is read straight from the style, while other keys go through
            // getValueStringWithAuto.
            return ArrowStyleUtil.getStyleValue(this, key);
        } else {
            return getValueStringWithAuto(key);
        }
    }
    
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        
        // テキストが無い場合はラベルを使う
        stream.defaultReadObject();
        if (text == null) {
            // Objects read without a text value take it from the label, so getText and the
            // wrapped-height sizing still have text to work with.
            text = label;
        }
        
    }

}
