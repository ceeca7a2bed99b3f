/*
 * Diagram text figure that splits its text into lines, measures their bounds, and draws them
 * either line by line or through TextLayout objects when wrapping or underlining is on. Two flags
 * connect these steps: dirty makes getLayouts rebuild its cached layouts, and the inherited
 * visible2 makes getBounds recompute the cached bounds. The setters raise these flags only when a
 * value actually changes. Measuring and drawing both need a FigureEdgeContext for its font render
 * context, so the bounds are only as current as the last getBounds call.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TextBlock extends Figure
{
	/**
	 * このTextを構成する文字列全体
	 */
	public String text;
	/**
	 * このTextを構成する文字列配列
	 */
	public String[] lines = null;
	/**
	 * このTextを構成する文字列配列の使用行数
	 */
	public int lineCount = 0;
	/**
	 * このTextで使用されているfontオブジェクト
	 */
	public Font font;
	/**
	 * このTextは下線付きかどうか
	 */
	public boolean underlined;
	/**
	 * このテキストの行間隔
	 */
	public double lineSpacing = 0;
	/**
	 * テキストの折り返し指定
	 */
	private boolean wrapped = false;
	/**
	 * 折り返し幅
	 */
	private float wrapWidth = 10;
	/**
	 * このテキストの領域4角形
	 */
	private Pnt2d[] corners;
	/**
	 * 文字列リストのレイアウト
	 */
	private java.util.List layouts;
	/**
	 * レイアウトの再作成が必要かどうか
	 */
	private boolean dirty = true;

	public TextBlock()
	{
		// Starts with no text and no font, so lines stays null and lineCount stays 0 until setText
		// receives a string.
		this(null,null);
	}

	public TextBlock(String text, Font f)
	{
		super();
		bounds = new Rectangle2d();
		setText(text);
		setFont(f);
	}
	public void moveTo(double dx, double dy)
	{
		super.moveTo(dx, dy);
		// Moving shifts the origin the bounds are measured from, so the cached bounds must be
		// recomputed.
		visible2 = true; // 外接矩形を再計算させる
	}

	public void setText(String text)
	{
		// Only a non-null text equal to the current one returns early; any other call, including
		// one with null, marks the layouts and bounds stale.
		if (this.text != null && text != null)
		{
			if (this.text.equals(text))
			{
				return;
			}
		}

		dirty = true;
		visible2 = true;
		this.text = text;

		if (text != null)
		{
			// 先に\nの数をカウント
			int nlines = 0;
			int len = text.length();

			// Each '\n' adds one slot to the array built in splitLines, which has nlines plus one
			// slots.
			for (int i = 0; i < len; i++)
			{
				if (text.charAt(i) == '\n')
				{
					nlines++;
				}
			}

			splitLines(text, nlines);
		}
	}
	/**
	 * Textを構成する文字列を改行で分割して文字列配列に格納する
	 * 連続する改行は空白一つの行とみなす
	 **/
	public void splitLines(String text, int nlines)
	{
		lines = new String[nlines + 1];

		// With no newline, the whole text, including any '\r', is the single line.
		if (nlines == 0)
		{ // 改行が一個もない場合
			lines[0] = text;
			lineCount = 1;
		}
		else
		{
			lineCount = 0;
			boolean lastNLine = true;
			// The tokenizer returns each '\n' and '\r' as a token of its own. For "a\n\nb", "a"
			// fills lines[0], the first '\n' adds nothing, and the second follows a newline and
			// adds " "; then "b" fills lines[2], so lineCount is 3. A trailing '\n' adds no line,
			// and '\r' tokens are dropped.
			StringTokenizer st = new StringTokenizer(text, "\n\r", true);
			while (st.hasMoreElements())
			{
				String token = st.nextToken();
				char tc = token.charAt(0);
				switch (tc)
				{
					case '\n' : // 改行の連続もスペース一つとみなす。
						if (lastNLine)
						{
							lines[lineCount++] = " ";
						}
						lastNLine = true;
						break;
					case '\r' :
						break;
					default :
						lastNLine = false;
						lines[lineCount++] = token;
						break;
				}
			}
		}
	}
	/**
	 * Textにfontを設定する
	 **/
	public void setFont(Font f)
	{
		// An equal non-null font changes nothing; setting null, or setting any font while none is
		// set, always invalidates the layouts and bounds.
		if (font == null || f == null || !font.equals(f))
		{
			font = f;
			visible2 = true;
			dirty = true;
		}
	}
	/**
	 * Textに設定されているfontオブジェクトを取得
	 **/
	public Font getFont()
	{
		return font;
	}
	/**
	 * Textの外接矩形を取得する
	 **/
	public Rectangle2d getBounds(FigureEdgeContext g)
	{
		// The cached rectangle is returned until a move or a setter raises visible2.
		if (!visible2)
		{
			return bounds;
		}

		Rectangle2D r;

		if (font == null)
		{
			r = getStringBounds(g, lines[0], null);
		}
		else
		{
			r = getStringBounds(g, lines[0], font);
		}

		double w = r.getWidth();
		double h = r.getHeight();
		// 基準点originYから1行目の高さ分上を矩形の上端とする
		double x = originX, y = originY - h;

		// Lines after the first are measured with this.font, or with the graphics' current font
		// when it is null.
		for (int i = 1; i < lineCount; i++)
		{
			r = getStringBounds(g, lines[i], font);
			h += r.getHeight();
			w = r.getWidth() > w ? r.getWidth() : w;
		}

		// Spacing is added only between lines: three lines with lineSpacing 2 add 4.
		h += lineSpacing * (lineCount - 1);
		// When wrapped, the bounds are taken from the wrapped layouts instead.
		java.util.List ls = isWrapped() && text != null && text.length() > 0 ? getLayouts(g) : null;
		// With wrap layouts, the top moves to originY and the height runs to the last layout's
		// baseline plus its descent and leading: baseline 24, descent 3 and leading 1 give a
		// height of 28.
		if (ls != null && ls.size() > 0)
		{
			w = 0;
			for (Iterator it = ls.iterator(); it.hasNext();)
			{
				w = Math.max(w, ((TextLayout) ((Object[]) it.next())[1]).getAdvance());
			}
			Object[] last = (Object[]) ls.get(ls.size() - 1);
			TextLayout tl = (TextLayout) last[1];
			y = originY;
			h = ((Pnt2d) last[0]).y + tl.getDescent() + tl.getLeading();
		}
		bounds.setRect(x, y, w, h);
		visible2 = false;
		return bounds;
	}

	/**
	 * Textの指定行の高さを取得
	 **/
	public double getLineHeight(FigureEdgeContext g, int idx)
	{
		Rectangle2D r;
		double h;

		if (font == null)
		{
			r = getStringBounds(g, lines[idx], null);
		}
		else
		{
			r = getStringBounds(g, lines[idx], font);
		}

		h = r.getHeight();
		return h;
	}
	/**
	 * 文字列の外接矩形を取得する。font が null ならグラフィックスの現在のフォントで測る
	 **/
	private static Rectangle2D getStringBounds(FigureEdgeContext g, String s, Font f)
	{
		Font measured = f == null ? g.getGraphics2D().getFont() : f;
		return measured.getStringBounds(s, g.getFontRenderContext());
	}
	/**
	 * Textの行間隔を取得する
	 **/
	public double getLineSpacing()
	{
		return lineSpacing;
	}
	/**
	 * このTextのハンドル表示位置（テキストの4角形の四隅）取得
	 **/
	public Pnt2d[] getHandlePoints()
	{
		// The four points are allocated once and overwritten on each call, so all callers share
		// one array. They follow the bounds from the last getBounds, in the order top-left,
		// bottom-left, bottom-right, top-right.
		if (corners == null)
		{
			corners = new Pnt2d[4];
			corners[0] = new Pnt2d();
			corners[1] = new Pnt2d();
			corners[2] = new Pnt2d();
			corners[3] = new Pnt2d();
		}

		corners[0].set(bounds.x, bounds.y);
		corners[1].set(bounds.x, bounds.y + bounds.height);
		corners[2].set(bounds.x + bounds.width, bounds.y + bounds.height);
		corners[3].set(bounds.x + bounds.width, bounds.y);

		return corners;
	}
	/**
	 * Textの行数取得
	 **/
	public int getLineCount()
	{
		return lineCount;
	}
	/**
	 * Textのある行の文字列取得
	 **/
	public String getLine(int i)
	{
		return lines[i];
	}
	/**
	 * Textの文字列をそのtextに設定
	 **/
	public void replaceText(String text)
	{
		setText(text);
	}
	/**
	 * Textの文字列を取得
	 **/
	public String getText()
	{
		return text;
	}
	/**
	 * テキスト折り返し設定
	 */
	public void setWrapped(boolean wrapped)
	{
		if (this.wrapped != wrapped)
		{
			this.wrapped = wrapped;
			dirty = true;
			visible2 = true;
		}
	}
	/**
	 * テキスト折り返し
	 */
	public boolean isWrapped()
	{
		return wrapped;
	}
	/**
	 * 折り返し幅
	 */
	public float getWrapWidth()
	{
		return wrapWidth;
	}
	/**
	 * 折り返し幅を設定
	 */
	public void setWrapWidth(float w)
	{
		if (wrapWidth != w)
		{
			wrapWidth = w;
			dirty = true;
			visible2 = true;
		}
	}
	/**
	 * textのレイアウトを得る
	 */
	public java.util.List getLayouts(FigureEdgeContext g2)
	{
		// createLayouts2 returns null when neither wrapping nor underlining is set, and a null
		// cache is rebuilt on every call.
		if (layouts == null || dirty)
		{
			layouts = createLayouts2(g2);
		}
		return layouts;
	}
	/**
	 * レイアウトを作成する。折り返しも下線も無い場合はnullを返す
	 * @param g2
	 * @return layout
	 **/
	private java.util.List createLayouts2(FigureEdgeContext g2)
	{
		dirty = false;
		AffineTransform save = g2.getTransform();
		// Layouts are measured under an identity transform so that the diagram's current transform
		// does not affect them; the saved transform is restored on both return paths.
		g2.setTransform(new AffineTransform());
		java.util.List layouts = new ArrayList();
		FontRenderContext frc = g2.getFontRenderContext();
		Map atr = createAttributes();

		if (isWrapped())
		{
			// 改行指定とWrapを混在
			double y = 0;
			for (int i = 0; i < getLineCount(); i++)
			{
				String line = getLine(i);

				//改行指定で空白の行は一行設定
				if (line.length() == 0)
				{
					y = getLineSpacing();
				}

				AttributedString text = new AttributedString(line, atr);
				LineBreakMeasurer lbm =
					new LineBreakMeasurer(text.getIterator(), frc);

				while (lbm.getPosition() < line.length())
				{
					// Each piece is at most wrapWidth wide, and y moves down by the ascent before
					// the point is stored, so each point is a baseline: with ascent 10, descent 3
					// and leading 1, the first baseline is at 10 and the second at 24.
					TextLayout layout = lbm.nextLayout(getWrapWidth());
					y += layout.getAscent();
					layouts.add(new Object[]{ new Pnt2d(0, y), layout });
					y += layout.getDescent() + layout.getLeading();
				}
			}
		}
		else
		{
			// 折り返しも下線も無ければレイアウトは作らない
			if (!underlined)
			{
				g2.setTransform(save);
				return null;
			}
			// 改行指定
			double y = 0;
			for (int i = 0; i < lineCount; i++)
			{
				String line = getLine(i);
				if (line.length() > 0)
				{
					AttributedString text = new AttributedString(line, atr);
					LineBreakMeasurer lbm =
						new LineBreakMeasurer(text.getIterator(), frc);
					while (lbm.getPosition() < line.length())
					{
						// An unbounded width keeps each line in one layout; on this path the
						// layouts exist only to carry the underline attribute.
						TextLayout layout =
							lbm.nextLayout(Float.MAX_VALUE);
						layouts.add(
							new Object[] { new Pnt2d(0, y), layout });
					}
				}
				// y grows by the line height plus the spacing between lines but not after the last
				// one, matching the line-by-line drawing in drawText.
				if (lineCount - i - 1 != 0)
				{
					y += getLineHeight(g2, i) + getLineSpacing();
				}
			}
		}

		g2.setTransform(save);

		return layouts;
	}
	/**
	 * 各Textの各文字列に対して必要な文字、線属性設定を返す
	 *
	 **/
	private Map createAttributes()
	{
		Map atr;
		if (font == null)
		{
			atr = new HashMap();
		}
		else
		{
			atr = font.getAttributes();
		}
		// Underlining adds the one-pixel low underline to the font's attribute map.
		if (underlined)
		{
			atr.put(
				TextAttribute.UNDERLINE,
				TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
		}

		return atr;
	}

	public boolean intersects(Rectangle2d mouseRect, FigureEdgeContext g2)
	{
		if (this == null)
		{
			return false;
		}
		else
		{
			// The test uses getBounds, which may first recompute the cached bounds.
			if (mouseRect.intersects(
				getBounds(g2)))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * テキストを描画する
	 **/
	public void drawShapes(
		FigureEdgeContext g,
		Paint linePaint,
		Paint fillPaint)
	{
		if (getLineCount() < 1)
		{
			return;
		}

		// Antialiasing is switched off while the text is drawn, and the previous hint is restored
		// afterwards.
		Object mode =
			g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

		g.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_OFF);

		Font font = getFont();

		// Without a font of its own, the text is drawn in the graphics' current font.
		if (font != null)
		{
			g.setFont(font);
		}

		g.setPaint(linePaint);

		drawText(g, getText());

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, mode);
	}

	// 文字列をレイアウトに従って描く。レイアウトが無ければ行ごとに描く
	private void drawText(FigureEdgeContext g, String text)
	{
		if (text == null || text.length() == 0)
		{
			return;
		}
		java.util.List layouts = getLayouts(g);
		if (layouts == null || layouts.size() == 0)
		{
			// 原点位置に合わせて描く
			DoublePoint p = new DoublePoint(originX, originY);
			p.saveState(g);
			p.copyTo(g);
			// Without layouts, each non-empty line is drawn at x 0 and height h after copyTo
			// applies originX and originY; h grows by the line height plus the spacing between
			// lines.
			double h = 0.0;

			for (int i = 0; i < lineCount; i++)
			{
				String line = getLine(i);
				if (line.length() > 0)
				{
					g.drawString(line, 0, (float) h);
				}
				if (lineCount - i - 1 != 0)
				{
					h += getLineHeight(g, i) + getLineSpacing();
				}
			}
			p.restoreState(g);
			return;
		}
		// '\r' is dropped as in splitLines, so the text matches the characters of the layouts.
		String r = text.replace("\r", "");
		// Layouts are drawn in order, and each call returns the text left after its characters, so
		// the layout order must follow the text.
		for (Iterator it = layouts.iterator(); it.hasNext();)
		{
			Object[] lay = (Object[]) it.next();
			r = drawLayout(g, r, (Pnt2d) lay[0], (TextLayout) lay[1]);
		}
	}

	private String drawLayout(
		FigureEdgeContext g,
		String r,
		Pnt2d p,
		TextLayout layout)
	{ // このレイアウトに対して描画し、残りの文字列を返す
		String rest = r;
		// The layout's character count tells how many leading characters of r it covers.
		int cc = layout.getCharacterCount();
		if (cc > 0)
		{
			// 原点位置に合わせて描く
			DoublePoint pt = new DoublePoint(originX, originY);
			pt.saveState(g);
			pt.copyTo(g);
			if (underlined)
			{
				Map atr = createAttributes();

				// Underlined pieces drop trailing blanks and then the whitespace at both ends; an
				// all-blank piece is not drawn, so no underline runs under spaces.
				String t = trimTrailingBlanks(r.substring(0, cc)).trim();
				if (t.length() != 0)
				{
					g.drawString(
						new AttributedString(t, atr).getIterator(),
						(float) p.x,
						(float) p.y);
				}
			}
			else
			{
				g.drawString(r.substring(0, cc), (float) p.x, (float) p.y);
			}
			pt.restoreState(g);
			rest = r.substring(cc);
		}

		// このレイアウトが改行で終わらず、残りが改行で始まる場合はその改行を読み飛ばす
		if (r.charAt(cc - 1) != '\n' && rest.startsWith("\n"))
		{
			rest = rest.substring("\n".length());
		}

		return rest;
	}

	public boolean hitTest(FigureEdgeContext g2d, Rectangle rect)
	{

		if (selectable)
		{

			Painter cs = null;

			// Each painter in drawers paints onto g2d before the test; the first painter saves the
			// transform, and that transform is restored on every exit below.
			if (drawers.size() > 0)
			{
				cs = (Painter)drawers.get(0);
				cs.saveTransform(g2d);

				for (int i = 0, n = drawers.size(); i < n; i++)
				{
					((Painter)drawers.get(i)).paint(g2d);
				}
			}

			Rectangle rr = rect;

			// A zero-width or zero-height rectangle, such as a single click at (5,7,0,0), is
			// widened to (5,7,1,1) so it can still intersect.
			if (rect.width == 0)
			{
				rr = new Rectangle(rect.x, rect.y, 1, rect.height == 0 ? 1 : rect.height);
			}
			else if (rect.height == 0)
			{
				rr = new Rectangle(rect.x, rect.y, rect.width, 1);
			}

			// The shape
			if (getLineCount() > 0)
			{
				if (overlaps(rr, g2d))
				{
					if (cs != null)
					{
						cs.restoreTransform(g2d);
					}

					return true;
				}
			}

			// The children
			for (int i = 0, n = children.size(); i < n; i++)
			{
				// Children are cast to ExtensionPointFigure and hit-tested with the same widened
				// rectangle.
				ExtensionPointFigure ept = (ExtensionPointFigure)children.get(i);
				if (ept.selectable && ept.hitTest(g2d, rr))
				{
					if (cs != null)
					{
						cs.restoreTransform(g2d);
					}

					return true;
				}
			}

			if (cs != null)
			{
				cs.restoreTransform(g2d);
			}
		}

		return false;
	}

	private boolean overlaps(Rectangle rr, FigureEdgeContext g2d)
	{
		Rectangle2d r2 = new Rectangle2d(rr.x, rr.y, rr.width, rr.height);
		if (intersects(r2, g2d))
		{
			return true;
		}
		else
		{

			return false;
		}
	}

	/**
	 * 下線付であるかどうか確認する
	 */
	public boolean isUnderlined()
	{
		return underlined;
	}

	/**
	 * 下線付を設定する
	 */
	public void setUnderlined(boolean underlined)
	{
		if (isUnderlined() != underlined)
		{
			this.underlined = underlined;
			dirty = true;
		}
	}
	// 末尾の空白文字を除いた文字列を返す
	public String trimTrailingBlanks(String text)
	{
		String result = "";
		int i;
		// Scans from the end and cuts at the last character that is neither an ASCII space nor an
		// ideographic space: "ab  " gives "ab", and an all-blank string gives "".
		for (i = text.length(); i > 0; i--)
		{
			if ("｡｡".equals(text.substring(i - 1, i)))
			{
				;
			}
			else if (" ".equals(text.substring(i - 1, i)))
			{
				;
			}
			else if ("　".equals(text.substring(i - 1, i)))
			{
				;
			}
			else
			{
				result = text.substring(0, i);
				return result;
			}
		}
		return result;
	}
}
