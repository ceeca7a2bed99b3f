package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * このインタフェースは、
 * {@link UClassifier} 内の {@link UStructuralFeature} や
 * {@link UBehavioralFeature} に共通の属性を表します。
 * その属性とは、所有者スコープ、可視性、および所有者 {@link UClassifier} か
 * らなります。<br>
 *
 *  <dl><dt><b>{@link UClassifier} と UFeature}の関連 :</b></dt>
 * <dd>[UFeature]---(0..1 所有者)---[UClassifier]<br>
 * {@link UFeature} がもつ所有者 {@link UClassifier}（0...1）は、
 * <em>フューチャー</em>を有する {@link UClassifier}を指します。
 * </dd></dl>
 *
 */
public interface UFeature extends UModelElement {

	/**
	 * UFeature に対する所有者スコープを返します。
	 *
	 * @return  UFeature に対する所有者スコープ。
	 * @see     #setOwnerScope(UScopeKind)
	 */
	UScopeKind getOwnerScope();

	/**
	 * UFeatureに対する所有者スコープを設定します。
	 *
	 * @param   kind  UScopeKind オブジェクト
	 * @see     #getOwnerScope()
	 */
	void setOwnerScope(UScopeKind kind);

	/**
	 * UFeature の可視性を返します。
	 *
	 * @return UFeature の可視性オブジェクト。
	 * @see  #setVisibility(UVisibilityKind)
	 */
	UVisibilityKind getVisibility();

	/**
	 * UFeature の可視性を設定します。
	 *
	 * @param  kind  可視性オブジェクト
	 * @see #getVisibility()
	 */
	void setVisibility(UVisibilityKind kind);

	/**
	 * UFeature が所有する {@link UClassifier} を返します。
	 *
	 * @return  UFeature が所有する {@link UClassifier}。
	 * @see     #setOwner(UClassifier)
	 */
	UClassifier getOwner();

	/**
	 * この UFeature が所有する {@link UClassifier} を設定します。
	 *
	 * @param owner 所有者にしたい {@link UClassifier}
	 * @see #getOwner()
	 */
	void setOwner(UClassifier owner);
}
