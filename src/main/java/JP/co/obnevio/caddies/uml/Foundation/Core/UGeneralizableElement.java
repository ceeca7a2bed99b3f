package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * このインタフェースは、スーパーフラクスのメタクラスであり、親子関係を保持
 * 継承してするクラスに共通の性質を示します。<br>
 * UGeneralizableElementがもつ、ルート、リーフ、抽象の有無を表す UBooleanValue、
 * および、親子関係を表す {@link UGeneralization}、は、
 * この UGeneralizableElement 内において一意に定まるものです。
 * しかし、{@link UGeneralization} の指す先である親、子は、
 * {@link UMLPackage} をまたぐことも、UGeneralizableElement をまたぐこともできます。<br>
 * <dl><dt><b>2種類の {@link UGeneralizableElement} と {@link UGeneralization} の関連 :</b></dt>
 * <dd><table border="1">
 *     <caption> UGeneralization 有りの場合 </caption>
 *     <tr><td><b>名前 <alt>連番</alt></b></td>
 *         <td><b>クラス名</b></td>
 *         <td><b>コンポジット</b></td>
 *         <td><b>カーディナリティ</b></td>
 *         <td><b>名前</b></td>
 *     </tr>
 *     <tr ALIGN="CENTER">
 *         <td ALIGN="CENTER">super. <alt>1</alt> </td>
 *         <td ALIGN="CENTER">{@link UGeneralization} </td>
 *         <td ALIGN="CENTER">-- </td>
 *         <td ALIGN="CENTER">1 </td>
 *         <td ALIGN="CENTER">subtype </td>
 *     </tr>
 *     <tr ALIGN="CENTER">
 *         <td ALIGN="CENTER">subtype<alt>2</alt> </td>
 *         <td ALIGN="CENTER">{@link UGeneralizableElement} </td>
 *         <td ALIGN="CENTER">-- </td>
 *         <td ALIGN="CENTER">* </td>
 *         <td ALIGN="CENTER">general </td>
 *     </tr>
 *     <tr ALIGN="CENTER">
 *         <td ALIGN="CENTER">super. <alt>3</alt> </td>
 *         <td ALIGN="CENTER">{@link UGeneralization} </td>
 *         <td ALIGN="CENTER">-- </td>
 *         <td ALIGN="CENTER">1 </td>
 *         <td ALIGN="CENTER">generalization </td>
 *     </tr>
 *     <tr ALIGN="CENTER">
 *         <td ALIGN="CENTER">general <alt>4</alt> </td>
 *         <td ALIGN="CENTER">{@link UGeneralizableElement} </td>
 *         <td ALIGN="CENTER">-- </td>
 *         <td ALIGN="CENTER">* </td>
 *         <td ALIGN="CENTER">specialization </td>
 *     </tr>
 * </table>
 * <table border="1">
 *     <caption> UGeneralization 無しの場合 </caption>
 *     <tr><td><b>名前 <alt>連番</alt></b></td>
 *         <td><b>クラス名</b></td>
 *         <td><b>コンポジット</b></td>
 *         <td><b>カーディナリティ</b></td>
 *         <td><b>名前</b></td>
 *     </tr>
 *     <tr ALIGN="CENTER">
 *         <td ALIGN="CENTER">super. <alt>1</alt> </td>
 *         <td ALIGN="CENTER">{@link UGeneralizableElement} </td>
 *         <td ALIGN="CENTER">-- </td>
 *         <td ALIGN="CENTER">0..1 </td>
 *         <td ALIGN="CENTER">general </td>
 *     </tr>
 *     <tr ALIGN="CENTER">
 *         <td ALIGN="CENTER">subtype <alt>2</alt> </td>
 *         <td ALIGN="CENTER">{@link UGeneralizableElement} </td>
 *         <td ALIGN="CENTER">-- </td>
 *         <td ALIGN="CENTER">* </td>
 *         <td ALIGN="CENTER">specialization </td>
 *     </tr>
 * </table></dd>
 * </dl>
 * 
 */
public interface UGeneralizableElement  extends UModelElement {

	/**
	 * 親がもたれえない {@link UGeneralizableElement} ならば true を返し、
	 * それ以外ならば false を返します。
	 *
	 * @return  true ／ false。
	 * @see #setRoot(boolean)
	 */
	boolean isRoot();

	/**
	 * 0, 1 のどちらかで、親がもたれえないことを意味します。
	 *
	 * @param  root  ( 1／0　→ true／false)。
	 * @see #isRoot()
	 */
	void setRoot(boolean root);

	/**
	 * 子がもたれえない、クラスやインタフェースなどのタイプの
	 * {@link UGeneralizableElement} ならば true を返し、
	 * それ以外ならば false を返します。
	 *
	 * @return（true ／ false）。
	 * @see #setLeaf(boolean)
	 */
	boolean isLeaf();

	/**
	 * 0, 1 のどちらかで、子がもたれえないことを意味します。
	 *
	 * @param   leaf  ( 1／0　→ true／false)
	 * @see     #isLeaf()
	 */
	void setLeaf(boolean leaf);

	/**
	 * クラス自身をインスタンス化できない {@link UGeneralizableElement}
	 * ならば true を返し、クラス自身をインスタンス化できる実装されたクラ
	 * ス {@link UGeneralizableElement} ならば false を返します。
	 *
	 * @return  true ／ false。
	 *
	 * @see #setAbstract(boolean)
	 */
	boolean isAbstract();

	/**
	 * 0, 1 のどちらかで、抽象であるか否かを意味します。
	 *
	 * @param   isAbstract  ( 1／0　→ true／false)。
	 * @see     #isAbstract()
	 */
	void setAbstract(boolean isAbstract);

	/**
	 * この UGeneralizableElement に結び付けられたすべての
	 * {@link UGeneralization}　の、親を指す側のセットを返します。
	 *
	 * @return  List としてのコレクション {@link UGeneralization}
	 * @see     #addGeneralization(UGeneralization)
	 * @see     #removeGeneralization(UGeneralization)
	 * @see     #removeAllGeneralizations()
	 */
	List getGeneralizations();

	/**
	 * この UGeneralizableElement に {@link UGeneralization} を結び付けます。
	 *
	 * @param   generalization  {@link UGeneralization}
	 * @see     #getGeneralizations()
	 * @see     #removeGeneralization(UGeneralization)
	 * @see     #removeAllGeneralizations()
	 */
	void addGeneralization(UGeneralization generalization);

	/**
	 * この UGeneralizableElement から {@link UGeneralization} を削除します。
	 *
	 * @param   generalization  {@link UGeneralization}
	 * @see     #getGeneralizations()
	 * @see     #addGeneralization(UGeneralization)
	 * @see     #removeAllGeneralizations()
	 */
	void removeGeneralization(UGeneralization generalization);

	/**
	 * この UGeneralizableElement からすべての {@link UGeneralization} を削除します。
	 *
	 * @see     #getGeneralizations()
	 * @see     #addGeneralization(UGeneralization)
	 * @see     #removeGeneralization(UGeneralization)
	 */
	void removeAllGeneralizations();

	/**
	 * この UGeneralizableElement に結び付けられたすべての
	 * {@link UGeneralization}　の、子を指す側のセットを返します。
	 * 
	 * @return  List としてのコレクション {@link UGeneralization}
	 * @see     #addSpecialization(UGeneralization)
	 * @see     #removeSpecialization(UGeneralization)
	 * @see     #removeAllSpecializations()
	 */
	List getSpecializations();

	/**
	 * この UGeneralizableElement に {@link UGeneralization} を結び付けます。
	 *
	 * @param   generalization  {@link UGeneralization}
	 * @see     #getSpecializations()
	 * @see     #removeSpecialization(UGeneralization)
	 * @see     #removeAllSpecializations()
	 */
	void addSpecialization(UGeneralization generalization);

	/**
	 * この UGeneralizableElement から {@link UGeneralization} を削除します。
	 *
	 * @param   generalization  {@link UGeneralization}
	 * @see     #getSpecializations()
	 * @see     #addSpecialization(UGeneralization)
	 * @see     #removeAllSpecializations()
	 */
	void removeSpecialization(UGeneralization generalization);

	/**
	 * この UGeneralizableElement からすべての {@link UGeneralization} を削除します。
	 * @see     #getSpecializations()
	 * @see     #addSpecialization(UGeneralization)
	 * @see     #removeSpecialization(UGeneralization)
	 */
	void removeAllSpecializations();

	/**
	 * 着目するEntityの継承関係において，一つでもループが存在する場合，
	 * TRUEを返します。
	 * @param  element  着目するEntity
	 *
	 */
	boolean isLoop(UGeneralizableElement element);
}
