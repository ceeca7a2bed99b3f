/*
 * Draws a data-model entity as a frame, a name label, a primary-key divider line and one label
 * figure per structural feature, and keeps those child figures in step with the entity. Every
 * rebuild goes through initHooks. First initFigures creates or replaces the frame, name label and
 * divider, syncs the row list to the entity's features, and applies styles and depths. Then
 * layoutAll places the frame, name, key rows, divider and remaining rows from the presentation's
 * location and size. Rows pair with features by list index, and each row's owner carries "PK" or
 * "NON-PK", which the layout passes use.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.EREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * データモデル エンティティをあらわすフィギュア オブジェクトです。<br>
 */
public class EREntityFigure extends StereotypeIconNode {


	/**
	 * Row label figures for the entity's features; after bindRowModels, row i is owned by feature
	 * i.
	 */
	private List rowFigures;
	/**
	 * Created once in ensureKeyLine and moved below the primary-key rows on each layout.
	 */
	private PolylineFigure keyLine;		// 主キーラインの図形

	/**
	 * A RoundRectShape for a dependent entity, otherwise a BoxFigure; it is replaced when the
	 * dependency flag no longer matches the shape.
	 */
	private ShapeFigure relationLine;

	/**
	 * Set at the start of each initFigures when the row count differs from the feature count.
	 */
	private boolean structureChanged = false;
	/**
	 * True when no rows existed before the current sync; only on a non-empty entity can a new
	 * non-foreign-key row take the selection by that rule.
	 */
	private boolean entityEmpty = true;

	/**
	 * <p>データモデル エンティティを表すフィギュアを作成します。</p>
	 *
	 * @param presentation プレゼンテーション
	 */
	public EREntityFigure(IEREntityPresentation presentation) {
		super(presentation);
	}

	@Override
	public void setHighlighted(boolean visible) {
		// The frame's selection is set first so the rebuild can read it; for example, new rows
		// check it when deciding whether to take the selection.
		relationLine.setSelected(visible);
		initHooks();
	}

	@Override
	public void initHooks() {
		// The layer read here is the base from which applyDepths places the children.
		setLayer(presentation.getDepth());

		initFigures();

		// layoutAll runs afterwards and may hide the line again, so this only sets the default.
		setKeyLineVisible(true);

		layoutAll();
		layoutDiagramIcon();
	}

	private void setKeyLineVisible(boolean visible) {
		if(keyLine != null) {
			keyLine.setVisible(visible);
		}
	}

	public void update(Observable o, Object arg) {
		// An invalid presentation is left as it is, and no child figure is touched.
		if(!presentation.isValid()) return;

		// Records whether the stereotype box, or the frame when no box exists, held the selection
		// before the rebuild can change it.
		boolean changeSelect = false;
		if(stereotypeBox != null && stereotypeBox.isSelected()) {
			changeSelect = true;
		} else if(stereotypeBox == null && relationLine.isSelected()) {
			changeSelect = true;
		}

		initHooks();

		// Selection is restored only when it was held before the rebuild.
		if(changeSelect)
			updateSelection();
	}

	private void updateSelection() {
		// Acts only when neither the name label nor any row is selected; then the frame, or the
		// stereotype box with the frame cleared, becomes selected.
		if(!primaryNode.isSelected() && !hasSelectedRow()) {
			if(stereotypeBox == null)
				relationLine.setSelected(true);
			else {
				stereotypeBox.setSelected(true);
				relationLine.setSelected(false);
			}
		}
	}

	private boolean hasSelectedRow() {
		for(int i=0; i<rowFigures.size(); i++) {
			ActiveFigure row = (ActiveFigure) rowFigures.get(i);
			if(row.isSelected()) return true;
		}
		return false;
	}

	/**
	 * ERフィギュアを構築します。
	 *
	 * {@inheritDoc}
	 */
	public void initFigures() {
		// Created lazily, so the first build starts with no rows and entityEmpty true.
		if(rowFigures == null) {
			rowFigures = new ArrayList(0);
		}

		// Both flags are taken before syncRows changes the row list.
		structureChanged = rowCountChanged() ? true : false;
		entityEmpty = rowFigures.isEmpty() ? true : false;

		// The frame must exist before the name label, which registers itself as one of the frame's
		// listeners.
		ensureRelationLine();
		ensureNameLabel();
		ensureKeyLine();

		syncRows();

		updateDiagramIcon();
		layoutRows();
		applyRowStyles();

		applyDepths();
	}

	private void syncRows() {
		List elements = currentFeatures();
		syncRowFigures(rowFigures, elements);
		bindRowModels(rowFigures, elements);
	}

	private List currentFeatures() {
		EREntity entity = (EREntity) ((PresentationRef) getPresentationRef()).getElement();
		return entity.getStructuralFeatures();
	}

	private void syncRowFigures(List rows, List elements) {
		int elementSize = elements.size();
		int rowSize = rows.size();
		// Index of the first selected row, or -1; that row follows its feature when the feature
		// list has been reordered.
		int currentRow = findDirtyRow(rows);

		if(currentRow > -1) {
			ActiveFigure selectedRow = (ActiveFigure) rows.get(currentRow);
			int congNewIdx = elements.indexOf(((PresentationRef) selectedRow.getOwner()).getElement());
			// Example: rows bound to [a,b,c] with a selected and features now [b,c,a]; a's row is
			// removed and reinserted at index 2. When the target index is past the shortened
			// list's end, the row is appended instead, since add(index) would throw.
			if(currentRow != congNewIdx) {
				if(congNewIdx > -1) {
					rows.remove(currentRow);
					if(rows.size() < congNewIdx) {
						rows.add(selectedRow);
					} else {
						rows.add(congNewIdx, selectedRow);
					}
				}
			}
		}
		// Surplus rows are removed from the end, last first, so earlier indexes stay valid; for 5
		// rows and 3 features, indexes 4 and then 3 go.
		if(elementSize < rowSize) {

			for(int cnt = 0; cnt < rowSize - elementSize; cnt++) {
				removeChild((ExtensionPointFigure) rows.get(rowSize - 1 - cnt));
				rows.remove(rowSize - 1 - cnt);
			}

		} else if(elementSize > rowSize) {

			int flags = 0 | 0x40;

			// Only the first new row that qualifies takes the selection.
			boolean first = true;

			for(int cnt = 0; cnt < elementSize - rowSize; cnt++) {

				ActiveFigure newRowFigure =
					AppContext.FigureFactory.createLabel();

				// New features are taken from the list's tail: with 3 rows and 5 features,
				// features 3 and 4 get rows.
				ERAttribute currentElement = (ERAttribute) elements
						.get(rowSize + cnt);

				int congNewIdx = findInsertIndex(currentElement, rows, elements);

				if(congNewIdx >= 0) {

					rows.add(congNewIdx, newRowFigure);
				}

				// The figure becomes a child even when no insert index was found.
				addChild(newRowFigure);

				newRowFigure.setLineWidth(0.0F);
				newRowFigure.setFillStyle(1);
				newRowFigure.setStartPointIndex(2);
				newRowFigure.setHandleStyle(2);
				newRowFigure.setFlags(flags);

				// The row at the earlier selected index is deselected for each new row, whether or
				// not that row then takes the selection.
				if(currentRow >= 0) {
					ExtensionPointFigure currentRowFigure =
						(ExtensionPointFigure) rows.get(currentRow);

					currentRowFigure.setSelected(false);
				}

				// A new row takes selection and editing only on an editable figure whose frame,
				// name or a row was selected, or when the entity already had rows and the new
				// feature is not a foreign key.
				if(first && isEditable()
						&& (relationLine.isSelected() || primaryNode.isSelected()
								|| currentRow >= 0
								|| !entityEmpty && !currentElement.isForeignKey())) {

					newRowFigure.setSelected(true);
					newRowFigure.setEditable(true);

					first = false;

				} else {
					newRowFigure.setSelected(false);
					newRowFigure.setEditable(false);
				}

			}

		} else {

			if(currentRow >= 0 && structureChanged) {

				ExtensionPointFigure row =
					(ExtensionPointFigure) rows.get(currentRow);
				row.setSelected(false);
			}
		}
	}

	private boolean rowCountChanged() {
		// Compares against a fresh feature list read from the entity.
		return rowFigures.size() != currentFeatures().size();
	}

	// 新しい行を挿入する位置を求める
	private int findInsertIndex(ERAttribute attr, List rowFigures, List elements) {

		// Collects the features that already have a bound row and are still in the entity.
		List tmp = new ArrayList(0);

		for(Iterator i = rowFigures.iterator(); i.hasNext();) {

			ExtensionPointFigure row = (ExtensionPointFigure) i.next();

			PresentationRef ref = (PresentationRef) row.getOwner();

			// Rows created in this sync have no owner yet and are skipped.
			if(ref == null) continue;

			UElement erAttr = ref.getElement();

			if(elements.contains(erAttr)) {

				tmp.add(erAttr);
			}
		}

		// Example: with features [a,b,c] and rows bound to a and c, the new b has no row, so its
		// own index 1 is returned. If attr already has a row, the index of the first feature
		// without one is used instead, and -1 when every feature has a row.
		if(!tmp.contains(attr)) {

			return elements.indexOf(attr);

		} else {

			for(Iterator i = elements.iterator(); i.hasNext();) {

				UFeature obj = (UFeature) i.next();

				if(!tmp.contains(obj)) {

					return elements.indexOf(obj);
				}
			}
		}
		return -1;
	}

	private int findDirtyRow(List rows) {

		for(int i = 0; i < rows.size(); i++) {

			ExtensionPointFigure row = (ExtensionPointFigure) rows.get(i);

			if(row.isSelected()) return i;

		}

		return -1;
	}

	/**
	 * 並び替えた行にモデルを再設定します。<br>
	 *
	 * @param rows 表フィギュアリスト
	 * @param elements 表のモデルのリスト
	 */
	private void bindRowModels(List rows, List elements) {
		// Rows and features pair by index, so after any move or insertion row i shows feature i;
		// this needs no more rows than features, since elements.get(i) throws otherwise. The "PK"
		// or "NON-PK" extra is read by layoutAttributeRows.
		for(int i = 0; i < rows.size(); i++) {
			// 行フィギュアを取得
			ActiveFigure rowFigure = (ActiveFigure) rows.get(i);
			ERAttribute element = (ERAttribute) elements.get(i);
			// 表のモデルを設定
			rowFigure.setOwner(new PresentationRef(
					element, presentation, element.isPrimaryKey() ? "PK"
							: "NON-PK"));
		}
	}

	/**
	 * 主キー区切り線の子フィギュアを準備する
	 *
	 */
	private void ensureKeyLine() {
		if(keyLine == null) {
			// Both points are placeholders; layoutKeyLine sets them on every layout.
			keyLine = new PolylineFigure();
			keyLine.setPoints(new Pnt2d[] { new Pnt2d(),
				new Pnt2d() });
			addChild(keyLine);
		}
	}

	/**
	 * 名前ラベル フィギュアを準備する
	 *
	 */
	private void ensureNameLabel() {
		if(primaryNode == null) {
			primaryNode = AppContext.FigureFactory.createLabel();
			primaryNode.setAlignment(1);
			primaryNode.setOwner(getPresentationRef());
			primaryNode.setLineWidth(0.0F);
			primaryNode.setFlags(0 | 0x40 | 0x80);
			// The label listens to the frame's figure events, which is why the frame must already
			// exist.
			relationLine.addFigureListener((FigureListener) primaryNode);
			addChild(primaryNode);
		}
	}

	/**
	 * 外枠線フィギュアを確立します。
	 *
	 */
	private void ensureRelationLine() {
		PresentationRef ref = (PresentationRef) getPresentationRef();
		// 未作成または種類が変わった場合
		if(relationLineKindMismatch()) {
			// 既存の外枠線を外す
			if(relationLine != null) {
				// The listeners added at creation are removed before the old frame leaves the
				// children, so it stops notifying itself, this figure and the name label.
				relationLine.removeFigureListener((FigureListener) relationLine);
				relationLine.removeFigureListener((FigureListener) this);
				if(primaryNode != null)
					relationLine.removeFigureListener((FigureListener) primaryNode);
				removeChild(relationLine);
			}
			int relationFlags = 0 | 4 | 1;
			// 依存エンティティは角丸
			if(((IEREntityPresentation) presentation).isDependency())
				relationLine = new RoundRectShape();
			else
				relationLine = new BoxFigure();

			relationLine.setFlags(relationFlags);
			relationLine.setSelectable(true);
			relationLine.setOwner(ref);
			relationLine.setLineWidth(2);

			// These three registrations mirror the removals above, so a later replacement can undo
			// them.
			relationLine.addFigureListener((FigureListener) relationLine);
			relationLine.addFigureListener((FigureListener) this);
			if(primaryNode != null)
				relationLine.addFigureListener((FigureListener) primaryNode);
			addChild(relationLine);
		}
	}

	private boolean relationLineKindMismatch() {
		// A missing frame counts as a mismatch, so the first build creates one.
		if(relationLine == null) return true;

		// A dependent entity needs a round frame and the others need a box; a change of that flag
		// forces a new frame.
		if(((IEREntityPresentation) presentation).isDependency()
				&& relationLine instanceof BoxFigure) {
			return true;
		}
		if(!((IEREntityPresentation) presentation).isDependency()
				&& relationLine instanceof RoundRectShape) {
			return true;
		}
		return false;
	}

	/**
	 * 各図形の線のスタイルを設定します。
	 *
	 */
	public void layoutRows() {

		relationLine.setStartPointIndex(2);
		relationLine.setFillColor(ArrowStyleUtil.getFillColorValue(presentation));
		relationLine.setHandleStyle(2);
		relationLine.setHandleSize(7);

		primaryNode.setStartPointIndex(2);
		primaryNode.setHandleStyle(2);

		for(int i = 0; i < rowFigures.size(); i++) {
			ActiveFigure rowFigure =
				(ActiveFigure) rowFigures.get(i);

			rowFigure.setStartPointIndex(2);
			rowFigure.setHandleStyle(2);
		}

		keyLine.setStartPointIndex(2);
	}

	/**
	 * 各図形の塗りのスタイルを適用します。
	 *
	 */
	public void applyRowStyles() {
		// The frame uses fill style 3, and the name and each row use style 1.
		relationLine.setFillStyle(3);
		primaryNode.setFillStyle(1);
		for(int i = 0; i < rowFigures.size(); i++) {
			((ActiveFigure) rowFigures.get(i)).setFillStyle(1);
		}
	}

	/**
	 * 深さを適用します。
	 *
	 */
	public void applyDepths() {
		int depth = getLayer();
		// Children sit one and two steps off the figure's layer: for layer 10 the frame gets 9,
		// and the name, key line and rows get 8.
		relationLine.setDepth(depth - 1);
		primaryNode.setDepth(depth - 2);
		setKeyLineDepth(depth - 2);
		setRowDepth(depth - 2);
		setDepth(depth);
	}

	/**
	 * 各行の深さを設定します。<br>
	 *
	 * @param depth 行の深さ
	 */
	private void setRowDepth(int depth) {
		for(int i = 0; i < rowFigures.size(); i++) {
			ActiveFigure rowFigure =
				(ActiveFigure) rowFigures.get(i);
			rowFigure.setDepth(depth);
		}
	}

	/**
	 * 主キーラインの深さを設定します。<br>
	 *
	 * @param depth 主キーラインの深さ
	 */
	private void setKeyLineDepth(int depth) {
		keyLine.setDepth(depth);
	}

	/**
	 * このフィギュアのすべての図形の位置、サイズ、文字などを
	 * レイアウトを行います。<br>
	 *
	 */
	private void layoutAll() {
		// This removes the icon figure and stereotype box and makes the figure, frame, key line
		// and rows visible, selectable and editable. layoutKeyLine then hides what the display
		// level leaves out, so this step must come first.
		setFlags(true);

		layoutRelationLine();
		layoutNameLabel();
		layoutKeyLine();
	}

	private void layoutRelationLine() {
		Pnt2d uLoc =
			presentation.getLocation();
		double width = presentation.getWidth();
		double height = presentation.getHeight();
		IEREntityPresentation pre = (IEREntityPresentation) presentation;

		double y = uLoc.y;
		double hei = height;

		// Below entity level the frame starts under the name label: for y 100, height 200 and
		// label height 16, the offset is 20, giving y 120 and height 180.
		if(!pre.isEntityLevel()) {
			y += labelOffset();
			hei -= labelOffset();
		}

		if(relationLine instanceof RoundRectShape)
			((RoundRectShape) relationLine).setBoundsWithArc(uLoc.x, y,
					width, hei, 16.0,
					16.0);
		else
			((BoxFigure) relationLine).setBounds(uLoc.x, y,
					width, hei);
	}

	/**
	 * キー ラインを設定する
	 *
	 */
	private void layoutKeyLine() {
		Pnt2d uLoc = presentation.getLocation();
		double width = presentation.getWidth();
		// First position of the divider, 8 below the label offset; it is replaced further down
		// when there are primary keys.
		double y = presentation.getLocation().y + 4 + 4 + labelOffset();
		Pnt2d[] segs = keyLine.getPoints();
		segs[0].set(uLoc.x, y);
		segs[1].set(uLoc.x + width, y);
		keyLine.setPoints(segs);
		keyLine.setVisible(true);

		// Key rows start 4 below the label offset.
		y = presentation.getLocation().y + 4 + labelOffset();

		IEREntityPresentation pre = (IEREntityPresentation) presentation;

		// Key pass: below entity level it lays out only primary-key rows; at entity level it hides
		// all rows and the divider and returns y unchanged.
		y = layoutAttributeRows(!pre.isEntityLevel(), true, y);

		if(!((EREntity) pre.getModel()).getPrimaryKeys().isEmpty()
				&& !pre.isEntityLevel()) {
			// The divider sits 4 below the last key row, but at least 19 below the top. With top
			// 100, label offset 20 and one key row of height 14, y is 138, the line goes at
			// max(142, 119) = 142, and the following rows start at 146.
			double lineY = Math.max(y + 4, presentation.getLocation().y
					+ 4 + 15);

			segs = keyLine.getPoints();
			segs[0].set(uLoc.x, lineY);
			segs[1].set(uLoc.x + width, lineY);
			keyLine.setPoints(segs);
			keyLine.setVisible(true);

			y = lineY + 4;
		}
		// Without primary keys, attribute level leaves an 8-unit gap before the other rows.
		if(((EREntity) pre.getModel()).getPrimaryKeys().isEmpty()) {
			if(pre.isAttributeLevel())
				y = y + 8;
		}

		// Second pass: at attribute level it lays out the non-key rows; otherwise it hides them
		// and the divider, leaving key rows as the first pass set them.
		layoutAttributeRows(pre.isAttributeLevel(), false, y);
		if(pre.isEntityLevel()) {
			keyLine.setVisible(false);
		}
	}

	private double layoutAttributeRows(boolean isAttr, boolean isKey,
			double startY) {
		double y = startY;
		IEREntityPresentation pre =
			(IEREntityPresentation) presentation;
		Pnt2d uLoc = pre.getLocation();
		double width = presentation.getWidth();

		// 属性行を配置する場合
		if(isAttr) {
			double startX = uLoc.x + 10;
			double rowWidth = width - 20;

			List allAttrs = ((EREntity) pre.getModel()).getStructuralFeatures();

			List infos = pre.getAttributeInfos();

			int idx = 0;

			// infos and rowFigures are walked by the same index, so the presentation's attribute
			// infos must line up with the rows.
			for(int i = 0; i < infos.size(); i++, idx++) {
				String[] attrs = (String[]) infos.get(i);

				ActiveFigure rowFigure = (ActiveFigure) rowFigures.get(idx);

				ERAttribute attr = (ERAttribute) ((PresentationRef) rowFigure
						.getOwner()).getElement();
				// A skipped row keeps its previous bounds and does not advance y.
				if(isExcludedRow(attr, isKey)) {
					continue;
				}

				// The row height comes from the presentation's dummy drawing string measured in
				// the presentation font.
				String dummyStr = pre.getDummyDrawingAttrStr(attrs);
				rowFigure.setTextValue(dummyStr);

				double rowHeight = TextMetrics.getTextHeight(
						presentation.getFont(), dummyStr);

				rowFigure.setName(getAttributeText(attr));
				rowFigure.setFont(presentation.getFont());

				rowFigure.setVisible(true);
				rowFigure.setSelectable(true);
				rowFigure.setEditable(true);

				rowFigure.setBounds(startX, y, rowWidth, rowHeight);

				y += rowHeight;

				// A row bound to a feature the entity no longer lists stays visible, but it is
				// made non-editable and deselected.
				if(!allAttrs.contains(attr)) {
					rowFigure.setEditable(false);

					rowFigure.setSelected(false);
				}
			}

		} else {
			// This branch hides the divider whenever it runs.
			keyLine.setVisible(false);

			for(int i = 0; i < rowFigures.size(); i++) {
				ExtensionPointFigure row =
					(ExtensionPointFigure) rowFigures.get(i);

				String attrP = (String) ((PresentationRef) ((ActiveFigure) row).getOwner())
					.getExtra();
				// In the non-key pass, primary-key rows are left untouched.
				if(!isKey && "PK".equals(attrP))
					continue;

				row.setVisible(false);
				row.setSelectable(false);
				row.setEditable(false);
				row.setSelected(false);
			}
		}
		return y;

	}

	// キー行の配置では主キー以外、それ以外では主キーを除外する
	private boolean isExcludedRow(ERAttribute attr, boolean isKeyOnly) {
		return isKeyOnly ? !attr.isPrimaryKey() : attr.isPrimaryKey();
	}

	private void layoutNameLabel() {
		EREntityPresentation pre = (EREntityPresentation)
				((PresentationRef) getPresentationRef()).getPresentation();

		Pnt2d uLoc = pre.getLocation();
		double height = pre.getHeight();
		double width = pre.getWidth();

		primaryNode.setVisible(true);
		primaryNode.setTextValue(pre.getLabel());
		primaryNode.setName(pre.getName());

		Font nfont = pre.getNameFont();
		primaryNode.setFont(nfont);

		// At entity level the name is centred vertically with 10-unit side insets: top 100, height
		// 60 and label height 16 give y 122.
		if(pre.isEntityLevel()) {
			double x = uLoc.x + 10;
			double y = uLoc.y + height / 2 - pre.getLabelHeight() / 2;
			double rowWidth = width - 20;

			primaryNode.setBounds(x, y, rowWidth, pre.getLabelHeight());

		} else {
			// Otherwise the name sits at the top-left corner, as wide as the label text in the
			// name font.
			double x = uLoc.x;
			double y = uLoc.y;
			double rowWidth = TextMetrics.getTextWidth(pre.getNameFont(),
					pre.getLabel());

			primaryNode.setBounds(x, y, rowWidth, pre.getLabelHeight());
		}
	}

	private double labelOffset() {
		// Label height plus a 4-unit gap; the frame below entity level, the key rows and the
		// divider are all placed below it.
		return 4 + presentation.getLabelHeight();
	}

	private void setFlags(boolean isOnLayoutMode) {
		// The icon and stereotype box are removed only when the flag is true; the name label's
		// visibility is not changed here.
		if(isOnLayoutMode) {
			if(iconFigure != null) {
				removeChild(iconFigure);
				iconFigure = null;
			}
		}

		if(isOnLayoutMode) {
			if(stereotypeBox != null) {
				removeChild(stereotypeBox);
				stereotypeBox = null;
			}
		}
		setVisible(isOnLayoutMode);
		relationLine.setVisible(isOnLayoutMode);
		relationLine.setSelectable(isOnLayoutMode);
		relationLine.setEditable(isOnLayoutMode);
		keyLine.setVisible(isOnLayoutMode);

		for(int i = 0; i < rowFigures.size(); i++) {
			ExtensionPointFigure rowFigure =
				(ExtensionPointFigure) rowFigures.get(i);
			rowFigure.setVisible(isOnLayoutMode);
			rowFigure.setSelectable(isOnLayoutMode);
			rowFigure.setEditable(isOnLayoutMode);
		}
	}

	/**
	 * 配置変更の時
	 *
	 */
	public void onLayout() {
		// Hides and disables the whole figure, frame, key line and rows.
		setFlags(false);
		clearPendingLine(false);
	}

	/**
	 * アイコン フィギュアを取り除く
	 *
	 * @param layoutModeOn レイアウト モード
	 */
	private void clearPendingLine(boolean layoutModeOn) {
		if(layoutModeOn) {
			if(iconFigure != null) {
				removeChild(iconFigure);
				iconFigure = null;
			}
		}
	}

	/**
	 * 矩形と交差するかどうか
	 */
	public boolean intersects(Rectangle2d rect) {
		// An empty rectangle counts as a hit.
		if(rect.isEmpty())
			return true;
		// A hidden frame means no hit; otherwise the frame's bounds or the name label's bounds are
		// tested.
		if(relationLine.isVisible()) {
			if(relationLine instanceof BoxFigure) {
				return intersectsRelation(rect, (BoxFigure) relationLine)
						|| rect.intersects(primaryNode.originX, primaryNode.originY,
								primaryNode.width, primaryNode.height);
			} else {
				return intersectsDependency(rect,
						(RoundRectShape) relationLine)
						|| rect.intersects(primaryNode.originX, primaryNode.originY,
								primaryNode.width, primaryNode.height);
			}

		}

		return false;

	}

	private boolean intersectsDependency(Rectangle2d rect, RoundRectShape shape) {
		return rect.intersects(shape.getX(), shape.getY(),
				shape.getWidth(), shape.getHeight());
	}

	private boolean intersectsRelation(Rectangle2d rect, BoxFigure box) {
		return rect.intersects(box.getX(), box.getY(),
				box.getWidth(), box.getHeight());
	}

	private String getAttributeText(ERAttribute attr) {
		// Stays empty on an ER diagram whose model type is neither of the two handled below.
		String attrText = "";

		UDiagram diagram = ((PresentationRef) getPresentationRef())
				.getPresentation().getDiagram();
		UERDiagram erDiagram = null;
		if(diagram instanceof  UERDiagram) {
			erDiagram =(UERDiagram) diagram;
		}

		if(erDiagram != null) {

			// The logical model shows the attribute name and the physical model the alias from
			// LanguageAliasUtil; a non-ER diagram falls back to the name.
			if("Logical Model".equals(erDiagram.getModelType())) {

				attrText = attr.getNameString();

			} else if("Physical Model".equals(erDiagram.getModelType())) {

				attrText = LanguageAliasUtil.getAlias3(attr);
			}

		} else {
			attrText = attr.getNameString();
		}
		return attrText;
	}

	@Override
	public void layoutDiagramIcon() {
		// Both the icon and its box are needed; the box gets the same position and 15-by-15 size
		// as the icon.
		if(diagramIcon == null || diagramIconBox == null) return;

		// When isDiagramIconOnLeft is true, the icon sits 5 inside the right edge and 10 above the
		// top. Otherwise, at entity level it sits on the right edge 15 above the top, and at other
		// levels on the right edge 4 below the top.
		if(isDiagramIconOnLeft()) {
			diagramIcon.moveTo(
					presentation.getLocation().x
					+ presentation.getWidth() - 5.0,
					presentation.getLocation().y
					- 15.0 + 5.0);
		} else {
			if(((IEREntityPresentation) presentation).isEntityLevel()) {
				diagramIcon.moveTo(
					presentation.getLocation().x
					+ presentation.getWidth(),
					presentation.getLocation().y
					- 15.0);
			} else {
				diagramIcon.moveTo(
						presentation.getLocation().x
						+ presentation.getWidth(),
						presentation.getLocation().y
						+ 4);
			}
		}
		diagramIcon.setWidth(15.0);
		diagramIcon.setHeight(15.0);

		diagramIcon.setFlags(512);
		if(isDiagramIconOnLeft()) {
			diagramIconBox.setLocation(presentation.getLocation().x
					+ presentation.getWidth() - 5.0,
					presentation.getLocation().y
					- 15.0 + 5.0);
		} else {
			if(((IEREntityPresentation) presentation).isEntityLevel()) {
				diagramIconBox.setLocation(
					presentation.getLocation().x
					+ presentation.getWidth(),
					presentation.getLocation().y
					- 15.0);
			} else {
				diagramIconBox.setLocation(
						presentation.getLocation().x
						+ presentation.getWidth(),
						presentation.getLocation().y
						+ 4);
			}
		}
		diagramIconBox.setWidth(15.0);
		diagramIconBox.setHeight(15.0);
		diagramIconBox.setLineWidth(0.0F);
		diagramIconBox.setFlags(512);
		diagramIconBox.setSelectable(true);
		diagramIconBox.setEditable(true);
		// The box is owned by the same presentation ref as this figure.
		diagramIconBox.setOwner(getPresentationRef());
	}

}
