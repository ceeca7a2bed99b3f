package unnamed;

/**
 * 引数のオブジェクトのクラスを返すクラスリゾルバ。
 * 
 */
public class ObjectClassResolver implements ClassResolver {

    /**
     * 引数のオブジェクトのクラスを返します。
     * 
     * @param target
     *            対象オブジェクト
     * 
     * @return 引数オブジェクトのクラス
     */
    public Class resolve(Object target) {
        // Returns the runtime class, not the declared type. A null target throws
        // NullPointerException.
        return target.getClass();
    }
}
