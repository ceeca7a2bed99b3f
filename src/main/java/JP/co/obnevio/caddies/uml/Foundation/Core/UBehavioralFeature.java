package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * このインタフェースは、{@link UOperation} や {@link UMethod} など、
 * {@link UParameter} をもつ振る舞いフィーチャを表します。
 *
 */
public interface UBehavioralFeature extends UFeature {

	/**
	 * パラメータのリストを返します。
	 *
	 * @return {@link UParameter} のリスト
	 */
	public List getParameters();

	/**
	 * パラメータを追加します。
	 *
	 * @param parameter 追加するパラメータ
	 */
	public void addParameter(UParameter parameter);

	/**
	 * パラメータを削除します。
	 *
	 * @param parameter 削除するパラメータ
	 */
	public void removeParameter(UParameter parameter);

	/**
	 * 問い合わせ（状態を変えない）であれば true を返します。
	 *
	 * @return 問い合わせであれば true
	 */
	public boolean isQuery();

	/**
	 * 指定の振る舞いフィーチャと同じシグネチャをもつかを返します。
	 * シグネチャは名前と、戻り値以外のパラメータの型の並びです。
	 *
	 * @param feature 比較する振る舞いフィーチャ
	 * @return 同じシグネチャであれば true
	 */
	public boolean hasSameSignature(UBehavioralFeature feature);
}
