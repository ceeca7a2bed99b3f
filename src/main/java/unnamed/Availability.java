package unnamed;

/**
 * オブジェクトの利用可否を判定する機能を提供するインタフェースです。
 */
public interface Availability {
    /**
     * オブジェクトが利用可能かを返します。
     * 
     * @return 利用可能 true、利用不可能 false
     */
    boolean isAvailable();
}
