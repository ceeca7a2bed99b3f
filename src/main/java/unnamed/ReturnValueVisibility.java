package unnamed;

/**
 * 戻り値表示可能インターフェースです。
 */
public interface ReturnValueVisibility {

    /**
     * 戻り値の表示/非表示を設定します。
     */
    void setReturnValueVariableVisibility(boolean b);

    /**
     * 戻り値の表示/非表示を取得します。
     */
    boolean getReturnValueVariableVisibility();

}
