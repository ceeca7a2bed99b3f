/*
 * Presents a non-array type as an array type whose dimensions come from a UML multiplicity.
 * getArrayType returns the given type unchanged when the multiplicity has no ranges, and wraps it
 * otherwise. The wrapper passes name and class lookups straight to the element type and adds
 * bracket pairs only in dimension and toString.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 配列型のクラス型のラップクラス。
 */
public class ArrayTypeWrapper implements Type {

    private ArrayTypeWrapper(Type t, List dimensionRanges) {
        this.elementType = t;
        this.dimensionRanges = dimensionRanges;
    }

    /**
     * 要素型の ClassDoc オブジェクトを返します。
     * @return 要素型の ClassDoc オブジェクト
     */
    public ClassDoc asClassDoc() {
        return elementType.asClassDoc();
    }

    /**
     * 配列の次元を返します。
     * @return 配列の次元
     */
    public String dimension() {
        StringBuffer sbuf = new StringBuffer("");
        for( Iterator it = dimensionRanges.iterator(); it.hasNext(); ) {
            UMultiplicityRange r = (UMultiplicityRange) it.next();
            sbuf.append("[");
            // An upper bound below zero leaves the brackets empty, so ranges with upper bounds 3
            // and -1 yield "[3][]".
            if( r.getUpper() > -1 ) {
                sbuf.append(r.getUpper());
            }
            sbuf.append("]");
        }
        return sbuf.toString();
    }

    /**
     * 要素型をパッケージ（Javadoc 文法上では修飾名）を含めて返します。
     * @return 要素型の修飾名
     */
    public String qualifiedTypeName() {
        return elementType.qualifiedTypeName();
    }

    /**
     * 要素型の文字列に配列の次元を付けて返します。
     * @return 配列型の文字列
     */
    public String toString() {
        // For an element type printing as "int" and one range with upper bound 2, this gives
        // "int[2]".
        return elementType.toString() + dimension();
    }

    /**
     * 要素型をパッケージ（Javadoc 文法上では修飾名）を除いて返します。
     * @return 要素型のパッケージを除いた名前
     */
    public String typeName() {
        return elementType.typeName();
    }

    /**
     * UMLモデルを考慮した配列ラップをします。
     * 
     * @param type
     *            配列以外のタイプ
     * @param multiplicity
     *            多重度
     * @return 配列ラップ
     */
    public static Type getArrayType(Type type, UMultiplicity multiplicity) {
        List rangeList = multiplicity.getMultiplicityRanges();
        // An empty range list means no array dimension, so the original type is returned and no
        // wrapper is created.
        if( rangeList.isEmpty() ) {
            return type;
        } else {
            // Each range in the list becomes one bracket pair in dimension(), in list order.
            return new ArrayTypeWrapper(type, rangeList);
        }
    }

    /**
     * 要素型
     */
    public Type elementType;

    /**
     * 多重度
     */
    public List dimensionRanges = new ArrayList();

    public static List cachedArrayTypes = new ArrayList();

}
