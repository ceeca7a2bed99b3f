package JP.co.obnevio.caddies.uml.util;

/**
 * 検索可能な要素のインターフェイスです。
 */
public interface Searchable {

    /**
     * このオブジェクトが検索対象かどうかを返します。 <br>
     * 
     * @return 真:検索対象、 偽:検索対象外
     */
    boolean isSearchable();

    /**
     * 親の名前を文字列として取得します。
     * <br>
     * 
     * @return 親の名前を示す文字列。
     */
    String getParentName();

    /**
     * このオブジェクトの名前を文字列として取得します。 <br>
     * 
     * @return 名前を表す文字列。
     */
    String getSearchableNameString();

    /**
     * このオブジェクトを表す（種類の）文字列を取得します。<br>
     * 
     * @return 種類を表す文字列。
     */
    String getSearchableTypeString();

}
