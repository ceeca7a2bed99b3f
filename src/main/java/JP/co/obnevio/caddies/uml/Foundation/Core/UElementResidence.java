package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;

/**
 * このインタフェースは、ある {@link UComponent} クラスに移動する
 * {@link UModelElement}、および {@link UModelElement} の
 * {@link UVisibilityKind} を示します。
 *
 */
public interface UElementResidence extends UElement {

	/**
	 * UElementResidence がもつ {@link UModelElement} を返します。
	 *
	 * @return  {@link UModelElement}。
	 * @see #setResident(UModelElement)
	 */
	UModelElement getResident();

	/**
	 * UElementResidence がもつ {@link UModelElement} を設定します。
	 *
	 * @param  element  {@link UModelElement}
	 * @see #getResident()
	 */
	void setResident(UModelElement element);

	/**
	 * UElementResidence がもつ {@link UComponent} を返します。
	 *
	 * @return  {@link UComponent}。
	 * @see #setContainer(UComponent)
	 */
	UComponent getContainer();

	/**
	 * UElementResidence がもつ {@link UComponent} を設定します。
	 *
	 * @param  residentContainer  {@link UComponent}
	 * @see #getContainer()
	 */
	void setContainer(UComponent residentContainer);

	/**
	 * {@link UElementResidence} の可視性を返します。
	 *
	 * @return  UElementResidence の可視性。
	 *
	 * @see #setVisibility(UVisibilityKind)
	 */
	UVisibilityKind getVisibility();

	/**
	 * {@link UElementResidence} の可視性を設定します。
	 *
	 * @param  visibility  UElementResidence の可視性
	 *
	 * @see #getVisibility()
	 */
	void setVisibility(UVisibilityKind visibility);
}
