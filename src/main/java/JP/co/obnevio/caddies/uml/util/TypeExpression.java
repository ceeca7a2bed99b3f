/*
 * Builds and parses Java-style type strings with array brackets. Each constructor pairs a
 * classifier with a UMultiplicity holding one range per array dimension: taken as given, unlimited
 * for a dimension count, fixed sizes, or lower/upper pairs. void always ends up with no ranges.
 * toString and getExpression render the type name followed by one bracketed range per dimension.
 * parseType works the other way, peeling bracket groups off the end of a string into a name, a
 * dimension count and the contents of each bracket.
 */
package JP.co.obnevio.caddies.uml.util;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 型及び多重度表現を元に型文字列表現の操作ができます。<br>
 *
 */
public class TypeExpression {
    
    /** 型 */
    private UClassifier classifier;
    
    /** 多重度 */
    private UMultiplicity multiplicity;
    
    /**
     * コンストラクタ。 型と多重度を指定して、型定義文字列を生成するクラス。
     * 
     * @param classifier
     *            指定される型
     * @param multiplicity
     *            多重度
     */
    public TypeExpression(UClassifier classifier,
            UMultiplicity multiplicity) {
        this.classifier = classifier;
        // Clears the caller's multiplicity object itself, so void never renders with brackets; the
        // same object is then kept.
        if (classifier == JUPrimitive.VOID && multiplicity != null) {
            multiplicity.removeAllMultiplicityRanges();
        }
        this.multiplicity = multiplicity;
    }
    
    /**
     * コンストラクタ。 指定された classifier を基底とする型文字列を、配列の次元数で生成するためのクラス。
     * 
     * @param classifier 型
     * @param dimension  配列の次元数 (1以上)
     */
    public TypeExpression(UClassifier classifier, int dimension) {
        // void ignores the requested dimension, so no ranges are added and no brackets are
        // rendered.
        if (classifier == JUPrimitive.VOID) {
            dimension = 0;
        }
        UMultiplicity multiplicity = new UMultiplicity();
        // Each dimension gets an unlimited..unlimited range; a dimension of 0 or less adds none.
        for (int i = 0; i < dimension; i++) {
            multiplicity.addMultiplicityRange(
                    new UMultiplicityRange(UMultiplicityRange.UNLIMITED,
                            UMultiplicityRange.UNLIMITED));
        }
        this.classifier = classifier;
        this.multiplicity = multiplicity;
    }
    
    /**
     * コンストラクタ。 指定された classifier 及び、各次元の要素数を基底とする型文字列を、配列の次元数で生成するためのクラス。
     * 
     * @param classifier 型
     * @param dimension  配列の次元数 (1以上)。dimensionsの長さより大きい場合はエラー。
     * @param dimensions 各次元の要素数
     */
    public TypeExpression(UClassifier classifier, int dimension,
            int[] dimensions) {
        if (classifier == JUPrimitive.VOID) {
            dimension = 0;
        }
        UMultiplicity multiplicity = new UMultiplicity();
        // dimensions[i] is read for i below dimension, so an array shorter than dimension throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < dimension; i++) {
            multiplicity.addMultiplicityRange(
                    new UMultiplicityRange(dimensions[i], dimensions[i]));
        }
        this.classifier = classifier;
        this.multiplicity = multiplicity;
    }
    
    /**
     * コンストラクタ。 指定された classifier 及び、各次元の範囲を基底とする型文字列を、配列の次元数で生成するためのクラス。
     * 各次元の範囲は {下限} 又は {下限, 上限} で指定する。
     * 
     * @param classifier 型
     * @param dimension  配列の次元数 (1以上)。dimensionsの長さより大きい場合はエラー。
     * @param dimensions 各次元の範囲
     */
    public TypeExpression(UClassifier classifier, int dimension,
            int[][] dimensions) {
        if (classifier == JUPrimitive.VOID) {
            dimension = 0;
        }
        UMultiplicity multiplicity = new UMultiplicity();
        for (int i = 0; i < dimension; i++) {
            int from = dimensions[i][0];
            // A one-element entry gives equal bounds, for example {3} gives 3..3, while {1, 5}
            // gives 1..5; elements after the second are ignored.
            int to = dimensions[i][dimensions[i].length == 1 ? 0 : 1];
            multiplicity.addMultiplicityRange(
                    new UMultiplicityRange(from, to));
        }
        this.classifier = classifier;
        this.multiplicity = multiplicity;
    }
    
    /**
     * 型表現を文字列にして返します。<br>
     */
    public String toString() {
        return getExpression(classifier, multiplicity);
    }
    
    /**
     * 指定された型と多重度の表現を文字列で返します。<br>
     * 
     * @param type
     *            型
     * @param multi
     *            多重度
     * @return 型表現
     */
    public static String getExpression(
            UClassifier type, UMultiplicity multi) {
        // A null type renders as "" whatever the multiplicity holds.
        if (type == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer(type.getNameString());
        // For void, the passed multiplicity's ranges are removed from the caller's object, not
        // just left out of the output.
        if (type == JUPrimitive.VOID && multi != null) {
            multi.removeAllMultiplicityRanges();
        }
        buffer.append(getDimention(multi));
        return buffer.toString();
    }
    
    /**
     * 型を返します。<br>
     * 
     * @return 型
     */
    public UClassifier getClassifier() {
        return classifier;
    }
    
    /**
     * 多重度を返します。<br>
     * 
     * @return 多重度
     */
    public UMultiplicity getMultiplicity() {
        return multiplicity;
    }
    
    /**
     * 型名から配列の次元数を求めます。<br>
     * 
     * @param type
     *            型名
     * @return 配列の次元数
     */
    public static int getArrayDimension(String type) {
        // Uses strict parsing, so empty brackets count: "int[][]" gives 2.
        return ((Integer) parseType(type)[1]).intValue();
    }
    
    /**
     * 文字列で与えられる型表現から (型名, 次元数, 各次元の要素数)を返します。
     * 
     * @param typeString
     *            多次元配列を含む型表現
     * @return 型名(文字列)、次元数(Integer)、各次元の要素数(Integer 又は文字列) を含むObject[]。
     */
    public static Object[] parseType(String typeString) {
        return parseType(typeString, true);
    }
    
    /**
     * 文字列で与えられる型表現から (型名, 次元数, 各次元の要素数)を返します。
     * 
     * @param typeString
     *            多次元配列を含む型表現。次元の配列式などが間違っていて解析出来ない場合は、基本型指定と見なす。
     * @param strict
     *            true の場合、空の配列次元を許し、全ての次元を解析する。 false の場合、空の配列次元を許さず、最後の次元のみを解析する。
     * @return 型名(文字列)、次元数(Integer)、各次元の要素数(Integer 又は文字列) を含むObject[]。
     */
    public static Object[] parseType(String typeString, boolean strict) {
        int dim = 0;
        boolean more = true; // ループ継続のフラグ
        List multiplicities = new ArrayList();
        while (more) {
            // 開き括弧と閉じ括弧の位置をチェック
            int openBracketPos = typeString.lastIndexOf('[');
            // No '[' left means the rest is the base name and the loop ends.
            if (openBracketPos == -1) {
                more = false;
            } else if (typeString.endsWith("]") && typeString.length() > 2) {
                int closeBracketPos = typeString.length() - 1;
                // Adjacent brackets mean an empty group such as "[]" at the end.
                if (openBracketPos == closeBracketPos - 1) {
                    // 括弧の中に整数が指定されていない場合。
                    if (strict) {
                        // 配列次元の中身が無い場合
                        multiplicities.add("");
                    } else {
                        // 解析不能なので、ループ終了。
                        more = false;
                    }
                } else {
                    // 最初の括弧と最後の括弧の間にある式を取り出します。
                    String strInBrackets = typeString.substring(
                            openBracketPos + 1, closeBracketPos).trim();
                    // Brackets holding only spaces, such as "[ ]", stop parsing; the text from
                    // that point stays in the name.
                    if (strInBrackets.equals("")) {
                        // 配列次元の指定が無い場合、解析出来ない。
                        more = false;
                    } else if (strInBrackets.matches("[\\d]*")) {
                        // 要素数の内容を調べる。
                        try {
                            int i = Integer.parseInt(strInBrackets);
                            // Leading zeros are rejected except for "0" itself: "[0]" and "[12]"
                            // are accepted, "[007]" stops parsing. i >= 0 always holds here, since
                            // only digits reach parseInt.
                            if (strInBrackets.equals("0")
                                    || (!strInBrackets.startsWith("0") && i >= 0)) {
                                multiplicities.add(new Integer(i));
                            } else {
                                more = false;
                            }
                        } catch (NumberFormatException ex) {
                            // Digits too large for an int, for example "[99999999999]", make
                            // parseInt fail and are reported as an invalid multiplicity instead of
                            // ending the parse.
                            throw new UMLSemanticsException(
                                    "invalid_multiplicity.message");
                        }
                    } else if (strInBrackets.matches("[\\d]+[\\.][\\.][\\d]+")
                            || strInBrackets.matches("[\\d]+[\\.][\\.][\\*]")
                            || strInBrackets.matches("\\*")) {
                        // 範囲表現などのテキストの場合。
                        // ここでは正しい値かどうかは検査しない。
                        multiplicities.add(strInBrackets);
                    } else {
                        // Any other bracket text, such as "[n]", stops parsing; groups already
                        // peeled are kept, so "int[n][2]" gives name "int[n]" with one dimension
                        // of 2.
                        more = false;
                    }
                }
            } else {
                // 解析出来ない場合、基本型指定と見なす為。
                more = false;
            }
            if (more) {
                // Drops the last bracket group just parsed, so the next pass looks at the group
                // before it.
                typeString = typeString.substring(0, openBracketPos);
                dim++;
                // Non-strict mode peels at most one group: "int[3][4]" gives name "int[3]",
                // dimension 1 and size 4.
                if (!strict) {
                    more = false;
                }
            }
        }
        Object[] ret = new Object[2 + multiplicities.size()];
        ret[0] = typeString;
        ret[1] = new Integer(dim);
        // Groups were collected from right to left, so they are copied in reverse. With strict
        // "int[3][]", the list is ["", 3] and the result is ["int", 2, 3, ""].
        for (int i = 2; i < ret.length; i++) {
            ret[i] = multiplicities.get(ret.length - i - 1);
        }
        return ret;
    }
    
    /**
     * 文字列で与えられる型表現から型名を返します。 多元の配列は、基本となるクラスの名前のみを返す。
     * 
     * @param typeString
     *            多次元配列を含む型表現
     * @return 基本となる型の名前を示す文字列
     */
    public static String getTypeName(String typeString) {
        // Strict parsing, so "String[][]" gives "String", while text that cannot be parsed, such
        // as "a[x]", is returned whole.
        return (String) parseType(typeString)[0];
    }
    
    /**
     * 多重度の次元文字列表現を取得します。<br>
     * 
     * @param multi
     *            多重度
     * @return 次元文字列表現
     */
    public static String getDimention(UMultiplicity multi) {
        StringBuffer buffer = new StringBuffer("");
        // A null multiplicity renders as no brackets, the same as one with no ranges.
        if (multi == null) {
            return buffer.toString();
        }
        for (Iterator i = multi.getMultiplicityRanges().iterator(); i
                .hasNext();) {
            UMultiplicityRange range = (UMultiplicityRange) i.next();
            buffer.append("[");
            // Each range is wrapped in its own bracket pair, in the multiplicity's range order;
            // the text inside comes from UMultiplicityRange.toRangeString.
            buffer.append(UMultiplicityRange.toRangeString(range));
            buffer.append("]");
        }
        return buffer.toString();
    }
    
}
