package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

/**
 * 四角形ノードをあらわしたクラスです。<br>
 */
public class RectNodeFigure extends AbstractLinePresenter {

	/** ノードモデル */
	private BodyShape shapeModel;

	/** 選択フラグ */
	private boolean selected = false;

	/** 対応するプレゼンテーション */
	private IRectPresentation presentation;

	/**
	 * ノードフィギュアを生成します。
	 *
	 * @param presentation 対応するプレゼンテーション
	 */
	public RectNodeFigure(IRectPresentation presentation) {
		this.presentation = presentation;
		shapeModel = new BodyShape();
		shapeModel.setSelectable(true);
		// The body shape is registered both as the body and as a shape listener of this figure.
		addChild(shapeModel, true);
		addFigureListener((FigureListener) shapeModel);

		// These setters write to shapeModel, so they must run after it is created above.
		setLineStyle(1);		// 線の種類を設定します。
		setArrowStyle(7);		// 矢印を設定します。
		setFillStyle(2);		// 塗りの種類を設定します。
	}

	/**
	 * The body shape always stays one depth value below the figure: setDepth(5) puts it at 4.
	 */
	public void setDepth(int d) {
		super.setDepth(d);
		shapeModel.setDepth(d - 1);
	}

	/**
	 * Only the body shape gets the width; the superclass value is left as it was.
	 */
	public void setLineWidth(int d) {
		shapeModel.setLineWidth(d);
	}

	/**
	 * Copies location and size from the presentation; nothing else is refreshed.
	 */
	public void refresh() {
		syncFromPresentation();
	}

	private void syncFromPresentation() {
		Pnt2d location = presentation.getLocation();
		shapeModel.setLocation(location.x, location.y);
		shapeModel.setWidth(presentation.getWidth());
		double height = presentation.getHeight();
		if (selected) {
			// With the name shown below the node, the node takes the height without it.
			height -= ((ILabelPresentation) presentation).getLabelHeight();
		}
		shapeModel.setHeight(height);
	}

	/**
	 * 塗りの設定をします。
	 *
	 * @param fillStyle 塗りの設定
	 */
	public void setFillStyle(int fillStyle) {
		// Unlike the arrow and line setters, fill goes to both the shape and the superclass.
		shapeModel.setFillStyle(fillStyle);
		super.setFillStyle(fillStyle);
	}

	/**
	 * 端点矢印の設定をします。
	 *
	 * @param arwStyle 端点矢印の設定
	 */
	public void setArrowStyle( int arwStyle) {
		shapeModel.setHandleSize(arwStyle);
	}

	/**
	 * 線のスタイルを設定します。
	 *
	 * @param lineStyle 線のスタイル
	 */
	public void setLineStyle( int lineStyle) {
		shapeModel.setStartPointIndex(lineStyle);
	}

	/**
	 * 位置モードを設定します。
	 *
	 * @param posStyle 位置モード
	 */
	public void setPosition(Paint posStyle) {
		shapeModel.setFillColor(posStyle);
	}

	/**
	 * 選択されたかを設定します。
	 *
	 * @param change 選択フラグ
	 */
	public void  setSelected(boolean change) {
		// Only the flag is stored; the shape's own selection is not touched.
		selected = change;
	}
}
