package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

/**
 * オーナーのスタイルに位置とサイズを反映する図形クラス
 */
public abstract class AbstractLinkShape extends ExtensionPointFigure {

	/** オーナーとなるスタイル */
	public Context owner;

	/** X 座標 */
	public double x;

	/** Y 座標 */
	public double y;

	/** 幅 */
	public double width;

	/** 高さ */
	public double height;

	private Pnt2d position = new Pnt2d();

	/**
	 * コンストラクタ
	 */
	public AbstractLinkShape() {
		this(null, 0, 0, 0, 0);
	}

	/**
	 * コンストラクタ・初期化
	 */
	public AbstractLinkShape(Context owner, double x, double y, double width,
			double height) {
		this.setOwner(owner);
		this.setBounds(x, y, width, height);
	}

	/**
	 * オーナ設定を行う。<br>
	 * オーナー(スタイル)を設定する。
	 * 
	 * @param shape
	 *            設定オブジェクト
	 */
	public void setOwner(Context shape) {
		this.owner = shape;
	}

	/**
	 * オーナーオブジェクト
	 * 
	 * @return オーナ設定が行われたスタイル
	 */
	public Context getOwner() {
		return this.owner;
	}

	/**
	 * 位置とサイズを設定する。
	 * 
	 * @param x
	 *            X 座標
	 * @param y
	 *            Y 座標
	 * @param width
	 *            幅
	 * @param height
	 *            高さ
	 */
	public void setBounds(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * 外接情報の変更。<br>
	 * 変換後の座標と幅・高さをスタイルに設定し、反映する。
	 * 
	 * @param context
	 *            描画コンテキスト
	 */
	public void updateBounds(DrawContext context) {

		// drawn ends false when hidden and true when visible, even if the context is not yet
		// initialized.
		this.drawn = false;
		if (this.visible) {
			this.drawn = true;
			if (!context.isInitialized()) {
				return;
			}

			FigureEdgeContext g = context.getGraphics();

			Painter maxPainter = null;

			// The first painter's transform is saved before all painters run, so their changes can
			// be undone afterward.
			int count = drawers.size();
			if (0 < count) {
				maxPainter = (Painter) drawers.get(0);
				maxPainter.saveTransform(g);
				for (int i = 0; i < count; i++) {
					Painter painter = (Painter) drawers.get(i);
					painter.paint(g);
				}
			}

			// Mapped while the painters' transform is still on g. Restoring first would give
			// untransformed coordinates.
			position.set(x, y);
			g.getTransform().transform(position, position);

			if (maxPainter != null) {
				maxPainter.restoreTransform(g);
			}

			// Only the position is transformed, while width and height are just rounded. Under
			// identity, x=10.4 and y=20.5 give 10 and 21. owner must be set when visible.
			this.owner.setBounds((int) Math.round(position.x),
					(int) Math.round(position.y),
					(int) Math.round(this.width),
					(int) Math.round(this.height));
			context.model.addComponent(owner);
		}
	}

	/**
	 * 何も行わない。
	 */
	public void applyShadows() {

	}
}
