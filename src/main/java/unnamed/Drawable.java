package unnamed;

import JP.co.obnevio.caddies.jomt.jutil.JFont;

/**
 * フォント設定ダイアログのインターフェースです。
 * ColorSettings.createDrawable() が生成し、ViewSettings が保持します。
 */
public interface Drawable {

    /**
     * ダイアログを初期状態に戻します。
     */
    void reset();

    /**
     * フォント設定ダイアログを表示します。
     * @param dx 表示の指定
     * @param dy 表示の指定
     */
    void setSpacing(int dx, int dy);

    /**
     * @return ダイアログの結果。getMarginWidth() または getMarginHeight() と等しい場合は取り消し
     */
    int getLineSpacing();

    /**
     * @return キャンセルされた場合の結果
     */
    int getMarginWidth();

    /**
     * @return 閉じられた場合の結果
     */
    int getMarginHeight();

    /**
     * @return ダイアログで指定されたフォント
     */
    JFont getFont();

    /**
     * The dialog's font is set and read as one JFont, apart from the name, style and size setters
     * below.
     */
    void setFont(JFont font);

    void setFontEnabled(boolean enabled);

    void setFontName(String fontName);

    void setFontStyle(String fontStyle);

    void setFontSize(int fontSize);

    /**
     * Name, style and size each have their own auto flag, read and set apart from their value
     * setters.
     */
    boolean isFontNameAuto();

    void setFontNameAuto(boolean auto);

    boolean isFontStyleAuto();

    void setFontStyleAuto(boolean auto);

    boolean isFontSizeAuto();

    void setFontSizeAuto(boolean auto);

    /**
     * @param text 見本に表示する文字列
     */
    void setSampleText(String text);

    /**
     * The six effect flags below are independent booleans.
     */
    void setBold(boolean value);

    void setItalic(boolean value);

    void setUnderline(boolean value);

    void setStrikeThrough(boolean value);

    void setShadow(boolean value);

    void setOutline(boolean value);
}
