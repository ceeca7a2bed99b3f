/*
 * Declares a label presentation for a gate whose IMessagePresentation is set and read back through
 * one pair of methods.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * ゲートを表すプレゼンテーション要素のインタフェース
 */
public interface IGatePresentation extends ILabelPresentation {
    /** 初期表示サイズ */
    public static final double DEFAULT_WIDTH = 15.0;
    /**
     * With DEFAULT_WIDTH this gives a 15 by 15 starting size shared by all implementers.
     */
    public static final double DEFAULT_HEIGHT = 15.0;

    /**
     * ゲートの基となるメッセージプレゼンテーションを設定する
     *
     * @param pre メッセージプレゼンテーション
     */
    public void setMessage(IMessagePresentation pre);

    /**
     * ゲートの基となるメッセージプレゼンテーションを取得する
     *
     * @return IMessagePresentation メッセージプレゼンテーション
     */
    public IMessagePresentation getMessage();
}
