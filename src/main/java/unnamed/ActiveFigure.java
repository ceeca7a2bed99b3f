/*
 * Base for labels drawn on a diagram: each figure owns three children, a text block, a box shape
 * and a frame, built once by the constructors, and most setters pass their value to one or more of
 * them. Geometry lives in originX, originY, width and height; setBounds and moveTo update these,
 * move the shape and frame, then call layoutText, which places the text block from alignment, font
 * and text. A disabled label is neither drawn nor hit unless its editor is showing. Subclasses
 * supply setupEditor, which runs last in initialize.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Font;

/**
 * JOMT フィギュアの親クラス
 *
 */
public abstract class ActiveFigure extends Figure implements TextBoxFigure {

	public int lineHeight = 13;

	public double originX = 0;
	public double originY = 0;
	public double width = 0;
	public double height = 0;

	public String text = "";
	public String name = "";
	public java.awt.Font font;

	/**
	 * Read by layoutText: 0 puts the text at the left edge, 1 centres it by the font's measured
	 * width, 2 only reports a warning, and any other value is reported as impossible.
	 */
	public int alignment = 0;

    private boolean flagged;

	/**
	 * 文字列のレイアウト用ノード。
	 */
	public TextBlock textNode;
	/**
	 * 矩形ノード。
	 */
	public BoxFigure shapeNode;

	public FrameFigure frameNode;
	/**
	 * Chooses which child setFilled fills besides the frame: 101, the starting value, fills the
	 * shape, 102 the text block, any other value neither.
	 */
	private int anchorMode = 101;
	public boolean visible3 = true;

	/**
	 * Null unless assigned; hasEditor and isEditorActive test for null, while applyName needs it
	 * set.
	 */
	public TextView editor;

	/**
	 * initialize calls the abstract setupEditor, so subclass overrides run before the subclass's own
	 * field initializers.
	 */
	public ActiveFigure() {
		setFlags(64);
        initialize();
	}

	/**
	 * setOwner runs before initialize, so the children are still null and setOwner skips them;
	 * initialize then hands each new child the owner through getOwner.
	 */
	public ActiveFigure(PresentationRef base) {
		setOwner(base);
		setFlags(64);
        initialize();
	};

    /**
     * Each child is built only if its field is still null, so a child already assigned is kept.
     * The text block starts empty, hidden and with wrap width 1; children are added text, shape,
     * frame in that order, and setupEditor runs only after all three exist.
     */
    private void initialize() {
		if (textNode == null) {
			textNode = new TextBlock();
			textNode.replaceText("");
			textNode.setWrapWidth(1);
			textNode.setOwner(this.getOwner());
			textNode.setStartPointIndex(2);
			textNode.setTextVisible(false);
			addChild(textNode);
		}
		if (shapeNode == null) {
			shapeNode = new BoxFigure();
			shapeNode.setOwner(this.getOwner());
			shapeNode.setShapeMode(2);
			// The shape listens both to its own figure events and, through the next line, to this
			// figure's.
			shapeNode.addFigureListener((FigureListener) shapeNode);
			addFigureListener((FigureListener) shapeNode);
			addChild(shapeNode);
		}
		if (frameNode == null) {
			frameNode = new FrameFigure();
			frameNode.setOwner(this.getOwner());
			addChild(frameNode);
		}
        setupEditor();
	}

	public abstract void setupEditor();

	public void setLineWidth(int width) {
		setShapeLineWidth(width);
	}

	/**
	 * The width also goes to the shape, so width 0 draws the label without a frame line.
	 */
	public void setLineWidth(float width) {
		super.setLineWidth(width);
		shapeNode.setLineWidth(width);
	}

	/**
	 * Hands the value to both the text block and the frame through applyTextLineWidth.
	 */
	public void setStartPointIndex(int lineHeight) {
		applyTextLineWidth(lineHeight);
	}

	public void setHandleStyle(int padding) {
		applyShapeStyle(padding);
	}

	public void setShapeLineWidth(int sw) {
		shapeNode.setLineWidth(sw);
	}

	public void applyShapeStyle(int style) {
		shapeNode.setShapeMode(style);
	}

	public void applyTextLineWidth(int lineHeightInPixel) {
		textNode.setStartPointIndex(lineHeightInPixel);
		frameNode.setStartPointIndex(lineHeightInPixel);
	}

	/**
	 * The children get smaller paddings: 5 gives the text block 2 and the shape 3, while the -3
	 * FigureBase uses for stereotype nodes gives -6 and -5.
	 */
	public void setPadding(int padding) {
		super.setPadding(padding);
		textNode.setPadding(padding - 3);
		shapeNode.setPadding(padding - 2);
	}

	public void setStrokeWidth(float lineWidth) {
		shapeNode.setLineWidth(lineWidth);
	}

	/**
	 * The null checks matter because the constructor taking a base calls this before initialize
	 * has built any child.
	 */
	public void setOwner(Object object) {
		super.setOwner(object);
		if (shapeNode != null) {
			shapeNode.setOwner(object);
		}
		if (textNode != null) {
			textNode.setOwner(object);
		}
        if (frameNode != null) {
			frameNode.setOwner(object);
		}
	}

	/**
	 * Records the flag and shows or hides this figure; child nodes are not changed.
	 */
	public void setVisible(boolean visible) {
		visible3 = visible;
		super.setVisible(visible);
	}

	/**
	 * Unlike setVisible, the state goes to all three children as well.
	 */
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		shapeNode.setEnabled(state);
		textNode.setEnabled(state);
		frameNode.setEnabled(state);
	}

	/**
	 * A disabled label, one its figure hides (an empty or hidden name, role or multiplicity), draws
	 * nothing, nor the parts it holds, unless it is edited: then it draws its field.
	 */
	public void draw(DrawContext context) {
		// drawn is cleared so this figure does not count as drawn in this pass.
		if (!enabled && !isEditorActive()) {
			drawn = false;
			return;
		}
		super.draw(context);
	}

	/**
	 * A disabled label draws nothing, so a click finds it nowhere either.
	 */
	public boolean hitTest(FigureEdgeContext graphics, java.awt.Rectangle area) {
		return enabled && super.hitTest(graphics, area);
	}

	/**
	 * The frame always takes the value and anchorMode picks the second child. Unfilling while the
	 * frame is active calls onSelectChanged(false) before the superclass gets the value last.
	 */
	public void setFilled(boolean filled) {
		frameNode.setFilled(filled);
		if (anchorMode == 101) {
			shapeNode.setFilled(filled);
		} else if (anchorMode == 102) {
			textNode.setFilled(filled);
		}
		if (!filled && isFrameVisible()){
			onSelectChanged(false);
		}
		super.setFilled(filled);
	}

	public void setTextValue(String s) {
		text = s;
		textNode.replaceText(text);
	}

	/**
	 * Empty hook: FigureBase.selectAt calls it with true after filling a node, and setFilled calls
	 * it with false.
	 */
	public void onSelectChanged(boolean selected) {};

	public boolean isFrameVisible() {
		return frameNode.isActive();
	}

	/**
	 * Every case puts the text textHeight below originY. With alignment 1, width 100 and a text 40
	 * wide, x is originX + 30; without a font or text it falls back to the left edge. Case 2
	 * leaves the text block where it was.
	 */
	public void layoutText() {
		double labelWidth;

		switch (alignment) {
		case 0:
			textNode.moveTo(originX, originY + textHeight());
			break;

		case 1:
			if (font != null && text != null) {
				labelWidth = TextMetrics.stringWidth(font, text);
				textNode.moveTo(originX + (width - labelWidth) / 2, originY
						+ textHeight());
			} else {
				textNode.moveTo(originX, originY + textHeight());
			}
			break;

		case 2:
			//要実装
			ErrorReporter.warnNotImplemented("JomtTextNode # setPoint : case RIGHT ");
			break;

		default :
			ErrorReporter.reportImpossibleAction();
		}
	}

	public void setAlignment(int align) {
		alignment = align;
	}

	/**
	 * The frame is 4 taller than the shape and is then moved down by textHeight. Example: bounds
	 * (10, 20, 100, 30), no font, unwrapped text: shape (10, 20, 100, 30), frame 100 by 34 moved
	 * to (10, 33).
	 */
	public void setBounds(double x, double y, double w, double h) {
		width = w;
		height = h;
		originX = x;
		originY = y;

		shapeNode.setBounds(x, y, w, h);
		frameNode.setBounds(x, y, w, h + 4);
		frameNode.moveTo(x, y + textHeight());
		// Wrapped text breaks at the width of the figure.
		textNode.setWrapWidth((float) Math.max(w, 1));
		layoutText();
	}

	public void setAnchorMode(int mode) {
		anchorMode= mode;
	}

	public void setAutoSize(boolean adjustEnabled) {
		frameNode.setAutoSize(adjustEnabled);

	}

	/**
	 * Mode 0 keeps the frame at the size given; any other mode lets it grow to fit the text.
	 */
	public void setResizeMode(int mode) {
		setAutoSize(mode != 0);
	}

	public void setWordWrap(boolean enabled) {
		textNode.setWrapped(enabled);
		layoutText();
	}

	/**
	 * Wrapped text breaks at this width.
	 */
	public void setMaxWidth(int width) {
		textNode.setWrapWidth(width);
		layoutText();
	}

	public void setUnderline(boolean underline) {
		textNode.setUnderlined(underline);
	}


	/**
	 * Wrapped text gets 0, so it starts at originY itself. Otherwise the value is 80% of the
	 * font's height for "m", truncated, plus one: a height of 15 gives 12 + 1 = 13. Without a font
	 * it is 13.
	 */
	public int textHeight() {
		if (textNode.isWrapped()) {
			return 0;
		}

		if (font != null) {
			return (int) (TextMetrics.stringHeight(font, "m") * 0.8) + 1;
		}
		return 13;
	}

	public boolean isTextEmpty() {
		return textNode.isWrapped();
	}

	public void setRect(Rectangle2d rect) {
		setBounds(rect.x, rect.y, rect.width, rect.height);
	}

	public void setFrameVisible(boolean enabled) {
		frameNode.setFrameVisible(enabled);
	}

	public void setTextVisible(boolean textVisible) {
		super.setTextVisible(textVisible);
		textNode.setTextVisible(textVisible);
	}

	public void setTextEditable(boolean enabled) {
		textNode.setEditable(enabled);
	}

	public void setShapeFillStyle(int style) {
		shapeNode.setFillStyle(style);
	}

	/**
	 * 矩形ノードの塗りつぶし色を設定する
	 */
	public void setFillColor(Paint paint) {
		shapeNode.setFillColor(paint);
	}

	/**
	 * テキストノードの色を設定する
	 */
	public void setTextColor(Paint color) {
		textNode.setPrimaryColor(color);
	}

	public TextView getEditor() {
		return editor;
	}

	public boolean hasEditor() {
		return editor != null;
	}

	/**
	 * True while the text is being edited, that is while the editor is shown.
	 */
	public boolean isEditorActive() {
		return editor != null && editor.isVisible();
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Copies name, not text, into the editor, so editor must be set.
	 */
	public void applyName() {
		editor.setText2(name);
	}

	public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flg) {
        this.flagged = flg;
    }

    /**
     * No layout is redone here; the font takes effect in centring and textHeight at the next
     * setBounds, moveTo or layoutText.
     */
    public void setFont(java.awt.Font font) {
		this.font = font;
		textNode.setFont(this.font);
		frameNode.setFont(this.font);
	}

	public void setPosition(Pnt2d point) {
		double x = point.x;
		double y = point.y;
		moveTo( x, y);
	}

	/**
	 * Returns early when the origin is unchanged. Unlike setBounds, the frame is reset to the
	 * stored width and height, and the text block moves only through layoutText.
	 */
	public void moveTo(double x, double y) {
		if (originX == x && originY == y) {
			return;
		}
		originX = x;
		originY = y;

		shapeNode.moveTo(x, y);
		frameNode.setBounds(x, y, width, height);
		frameNode.moveTo(x, y + textHeight());
		layoutText();
	}

	public void setShapeVisible(boolean shapeVisible) {
		shapeNode.setShapeVisible(shapeVisible);
		super.setShapeVisible(shapeVisible);
	}
}
