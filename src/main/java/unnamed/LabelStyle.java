package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

public abstract class LabelStyle {
	
	/**
	 * 指定 ID に対応するスタイルを作成する。
	 * @param styleId スタイルのリソースキー
	 * @return スタイル。作成できなかった場合は null
	 */
	public static LabelStyle create(String styleId) {
		// The class name is looked up under styleId. An absent resource, an unknown class or a
		// failed instantiation all give null.
		ConfigProperties lr = ResourceManager.getInstance();
		if (lr != null) {
			try {
				Class clazz = Class.forName(lr.getString(styleId));
				return (LabelStyle) clazz.newInstance();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * オートサイズ属性を判別する。
	 * @param laPr ラベルプレゼンテーション
	 * @return オートサイズプロパティの場合 true、それ以外の場合は false
	 */
	public abstract boolean isAutoSize(ILabelPresentation laPr);
	
	/**
	 * プレゼンテーションのサイズを設定し、必要に応じてトピックを移動する。
	 * @param laPr ラベルプレゼンテーション
	 */
	public abstract void applyLayout(ILabelPresentation laPr);
	
	/**
	 * プレゼンテーションの幅を取得する。
	 * @param laPr ラベルプレゼンテーション
	 * @return プレゼンテーションの幅
	 */
	public abstract double getWidth(ILabelPresentation laPr);
	
	/**
	 * プレゼンテーションの高さを取得する。
	 * @param p ラベルプレゼンテーション
	 * @return プレゼンテーションの高さ
	 */
	public abstract double getHeight(ILabelPresentation p);
	
	/**
	 * プレゼンテーションのX相対水平位置を取得する。
	 * @param p ラベルプレゼンテーション
	 * @return プレゼンテーションのX相対水平位置
	 */
	public abstract double getX(ILabelPresentation p);
	
	/**
	 * プレゼンテーションのY相対垂直位置を取得する。
	 * @param p ラベルプレゼンテーション
	 * @return プレゼンテーションのY相対垂直位置
	 */
	public abstract double getY(ILabelPresentation p);
}
