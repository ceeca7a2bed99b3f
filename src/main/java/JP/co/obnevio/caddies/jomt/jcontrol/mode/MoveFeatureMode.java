/*
 * Lets the user drag attribute or operation rows out of diagram boxes and drop them at a chosen
 * position in an ER entity, classifier or subsystem box. mousePressed builds the selection,
 * collects the features to move and adds a bounding box and a guide line to the selection holder.
 * onDrag recomputes insertIndex2 and sameEntityDrop against the inherited targetPresentation and
 * redraws the guide line at the matching row. canMove blocks some foreign-key moves, and
 * dispatchCompositePatternMove posts a MoveFeaturePatternCommand built from the state gathered
 * during the drag. resetDragState clears that state for the next gesture.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.MoveFeaturePatternCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CommandEvent;
import unnamed.IconLoader;
import unnamed.ActiveFigure;
import unnamed.PresentationUtil;
import unnamed.AppContext;
import unnamed.PolylineFigure;
import unnamed.CanvasPainter;
import unnamed.PresentationRef;
import unnamed.ExtensionPointFigure;
import unnamed.MessageView;
import unnamed.MouseButtonUtil;
import unnamed.BoxFigure;
import unnamed.TextMetrics;

/**
 * Relies on inherited drag state (selectedPresentations, targetPresentation, selectionHolder,
 * coordinateConverter, dragOrigin and others), which it reads and overwrites across the press,
 * drag and drop steps.
 */
public class MoveFeatureMode extends PluralMoveMode{

	/**
	 * Horizontal line drawn at the insertion row across the target's block width; both points are
	 * (0,0) when no insertion is possible.
	 */
	private PolylineFigure guideLine;

	/**
	 * selectedPresentations with connector-like entries removed by excludeConnectors; canMove
	 * returns false while this is null or empty.
	 */
	private List selectedFigures;

	/**
	 * Row position in the target's feature list, recomputed on every drag; -1 means no position
	 * was found. It is passed to the command and also read by the get*InsertY methods, so it must
	 * be set before they run.
	 */
	private int insertIndex2 = -1;

	/**
	 * 主キーエリアへのドロップかどうか
	 */
	private boolean sameEntityDrop;

	/**
	 * Distinct attribute and operation elements being moved, in order of first appearance; read by
	 * the command, the foreign-key checks and refreshView.
	 */
	private List movingAttributes;

	/**
	 * dragging is set before any early return, so it stays true even when the press is ignored.
	 * The preview is built only when every selected element is an attribute or every one is an
	 * operation.
	 */
	public void mousePressed(MouseEvent event) {
		dragging = true;
		if(!AppContext.viewPreferences.getBooleanWithDefault(
				"basic.move_attribute_on_diagram")) {
			return;
		}
		if(event.getClickCount() > 1 || !MouseButtonUtil.isLeftButtonClick(event)) {
			return;
		}
		finishEditing(event, false);
		// With nothing selected yet, the movable canvas items become the selection, but only if
		// the press lands on one of them.
		if(selectedPresentations == null) {
			List figs = filterMovable(diagramCanvas.getItemsAt(64));
			if(figs.isEmpty()) {
				return;
			}
			List onFigs = findElementsAt(event,64,true);
			if(onFigs == null || onFigs.isEmpty()) {
				return;
			}
			// onFigs is known to be non-empty here, so fig is always replaced by the shallowest
			// figure under the pointer.
			ExtensionPointFigure fig = new ExtensionPointFigure();
			if(onFigs.size() != 0) {
				fig = findShallowest(onFigs);
			}
			if(!figs.contains(fig)) {
				return;
			}
			selectedPresentations = figs;
			//起点取得
		}
		// Recomputed from selectedPresentations on every press, so a selection left over from an
		// earlier gesture is filtered again.
		selectedFigures = excludeConnectors();
		// When only connector-like figures were selected, the event is consumed and no drag state
		// is built.
		if(selectedFigures.isEmpty()) {
			event.consume();
			return;
		}
		// pressPoint stays in screen pixels, while dragOrigin and lastDragPoint are converted to
		// model coordinates; lastDragPoint starts as a copy of the origin, so the first drag delta
		// is measured from the press.
		pressPoint = new Pnt2d(event.getX(), event.getY());
		double originX = coordinateConverter.toModelX(event.getX());
		double originY = coordinateConverter.toModelY(event.getY());
		dragOrigin = new Pnt2d(originX, originY);
		lastDragPoint = new Pnt2d(dragOrigin.x, dragOrigin.y);

		// Mixed selections that hold both attributes and operations get no preview, and
		// movingAttributes is not refreshed for them.
		if(isAttributeMove() || isOperationMove()) {
			movingAttributes = collectMovingFeatures();
			//確定ラインを作成
			selectionBounds = getMovingBounds();
			//移動後の位置計算のための合計値を初期化
			totalMove = new Pnt2d(selectionBounds.x, selectionBounds.y);

			// The box outlines the union of the selected figures, and totalMove is seeded with its
			// top-left corner so later deltas can be added to it.
			selectionFigure = new BoxFigure(selectionBounds);
			guideLine = new PolylineFigure();

			// Clearing first keeps figures from an earlier press from piling up in the holder.
			selectionHolder.clearFigures();
			selectionHolder.addFigure(selectionFigure);
			selectionHolder.addFigure(guideLine);
			selectionFigure.setFlags(3);
			guideLine.setFlags(3);

			//移動した先の要素をハイライトする
			selectionHolder.addFigure(highlightRect);
			selectionHolder.addFigure(secondaryRect);

			CanvasPainter.repaint(diagramCanvas);
			event.consume();
		}
	}

	/**
	 * Maps every figure in selectedFigures to its model element and asks IconLoader whether all
	 * are operations; it is evaluated afresh on each call and needs selectedFigures to be set by
	 * mousePressed.
	 */
	private boolean isOperationMove() {
		List newSelected = new ArrayList();
		for(Iterator ite = selectedFigures.iterator(); ite.hasNext();) {
			ExtensionPointFigure fig = (ExtensionPointFigure)ite.next();
			newSelected.add(((PresentationRef)fig.getPresentationRef()).getElement());
		}
		return IconLoader.allOperations(newSelected);
	}

	/**
	 * Same mapping as isOperationMove, tested with IconLoader.allAttributes instead.
	 */
	private boolean isAttributeMove() {
		List newSelected = new ArrayList();
		for(Iterator ite = selectedFigures.iterator(); ite.hasNext();) {
			ExtensionPointFigure fig = (ExtensionPointFigure)ite.next();
			newSelected.add(((PresentationRef)fig.getPresentationRef()).getElement());
		}
		return IconLoader.allAttributes(newSelected);
	}

	/**
	 * Takes the union of the figures' origin and size; the first figure seeds the extremes so that
	 * 0 never becomes a false bound. Example: (10,20,30,5) and (5,30,30,5) give x1=5, y1=20,
	 * x2=40, y2=35, so the result is (5,20,35,15). An empty list yields (0,0,0,0).
	 */
	public Rectangle2d getMovingBounds() {
		boolean firstFigure = true;
		double x1 = 0;
		double y1 = 0;
		double x2 = 0;
		double y2 = 0;
		for(int i = 0; i < selectedFigures.size(); i++) {
			ActiveFigure figure = (ActiveFigure)selectedFigures.get(i);
			double x = figure.originX;
			double y = figure.originY;
			double width = figure.width;
			double height = figure.height;
			if(firstFigure) {
				x1 = x;
				y1 = y;
				x2 = x + width;
				y2 = y + height;
				firstFigure = false;
			}
			x1 = Math.min(x1, x);
			y1 = Math.min(y1, y);
			x2 = Math.max(x2, x + width);
			y2 = Math.max(y2, y + height);
		}
		return new Rectangle2d(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	 * The parameter shadows the field: the loop walks the field (this.selectedPresentations) and
	 * keeps the elements of entries whose presentation appears in the parameter list, then asks
	 * PresentationUtil for the container at a copy of the point.
	 */
	public IRectPresentation findDropPresentation(List selectedPresentations, Pnt2d pnt, UDiagram diagram) {
		List elems = new ArrayList();
		for(int i = 0; i < this.selectedPresentations.size(); i++) {
			PresentationRef ref = (PresentationRef)((ExtensionPointFigure)this.selectedPresentations.get(i)).getPresentationRef();
			if(selectedPresentations.contains(ref.getPresentation())) {
				elems.add(ref.getElement());
			}
		}

		return PresentationUtil.findContainerAtPoint(diagram, elems, new Pnt2d(pnt.x, pnt.y));
	}

	/**
	 * The target list, point and move amount are ignored; the drop is handled by posting the
	 * feature command built from the drag state.
	 */
	public void dispatchCompositePatternMove(MouseEvent event, List targetPresens, Pnt2d pointInObj,
			Vec2d moveAmount) {
		postMoveCommand(event);
	}

	/**
	 * Passes the moving features, sameEntityDrop as the primary-key flag and insertIndex2. The
	 * target presentation is attached only when its model is a UClassifier, and the source, id and
	 * modifiers of the mouse event are carried into the CommandEvent.
	 */
	private void postMoveCommand(MouseEvent event) {
		MoveFeaturePatternCommand command = new MoveFeaturePatternCommand();
		command.setFeatures(movingAttributes);
		command.setPrimaryKey(sameEntityDrop);
		command.setIndex(insertIndex2);

		if(targetPresentation != null && (targetPresentation.getModel() instanceof UClassifier)){
			command.setPresentation(targetPresentation);
		}
		executeCommand(new CommandEvent(
				event.getSource(), event.getID(),
				"MoveFeaturePatternCommand", command,
				event.getModifiers()));
	}

	//選択されたエレメントから属性・操作を取り出す
	//コネクタは除く
	private List collectMovingFeatures() {
		// Walks selectedPresentations and keeps only attribute and operation elements; an element
		// referenced by several figures is added once.
		List elements = new ArrayList();
		for(int i = 0; i < selectedPresentations.size(); i++) {
			PresentationRef ref = (PresentationRef)((ExtensionPointFigure)selectedPresentations.get(i)).getPresentationRef();
			UElement elem = ref.getElement();
			if((elem instanceof UAttribute || elem instanceof UOperation) && !elements.contains(elem)) {
				elements.add(elem);
			}
		}
		return elements;
	}


	//挿入インデックスと線を更新
	public void onDrag(MouseEvent event) {
		// Runs on each drag event, so the last pointer position decides the index, the primary-key
		// flag and the line.
		Pnt2d[] points = new Pnt2d[2];
		if(targetPresentation != null) {
			double x = coordinateConverter.toModelX(event.getX());
			double y = coordinateConverter.toModelY(event.getY());
			Pnt2d pnt = new Pnt2d(x, y);
			Rectangle2d bounds = targetPresentation.getRect();

			// The index must be stored before getInsertY runs, because the Y calculations read
			// insertIndex2. The index is kept even when isInsertable is false and no line is
			// drawn.
			insertIndex2 = findInsertIndex(bounds, pnt);
			sameEntityDrop = isDropOnEntity(bounds, pnt);
			if(isInsertable(bounds, pnt)) {
				double pX1 = bounds.x;
				double pY1 = getInsertY(bounds, pnt);
				double pX2 = bounds.x + getBlockWidth();
				double pY2 = pY1;
				points[0] = new Pnt2d(pX1, pY1);
				points[1] = new Pnt2d(pX2, pY2);
			} else {
				// Both points at (0,0) collapse the guide line to a single point.
				points[0] = new Pnt2d(0, 0);
				points[1] = new Pnt2d(0, 0);
			}
		} else {
			points[0] = new Pnt2d(0, 0);
			points[1] = new Pnt2d(0, 0);
		}
		guideLine.setPoints(points);
	}

	/**
	 * For a subsystem the width is the horizontal extent of the specification block line (P1.x=40,
	 * P2.x=140 gives 100); other targets use their full width.
	 */
	private double getBlockWidth() {
		double blockWidth = 0.0;
		if(targetPresentation instanceof ISubsystemPresentation) {
			Line2d line = ((ISubsystemPresentation)targetPresentation).getSpecificationBlockLine();
			blockWidth = Math.abs(line.getP1().getX() - line.getP2().getX());
		} else {
			blockWidth = targetPresentation.getWidth();
		}
		return blockWidth;
	}

	/**
	 * Entity presentations are tested first, so a presentation matching several of these
	 * interfaces is handled by the first one that matches; any other target yields -1.
	 */
	private int findInsertIndex(Rectangle2d bounds, Pnt2d pnt) {
		int index = -1;
		if(targetPresentation instanceof IEREntityPresentation) {
			index = findEntityIndex(bounds, pnt);
		} else if(targetPresentation instanceof IClassifierPresentation) {
			index = findClassifierIndex(bounds, pnt);
		} else if(targetPresentation instanceof ISubsystemPresentation) {
			index = findSubsystemIndex(bounds, pnt);
		}
		return index;
	}

	/**
	 * Rows start below the name label, at location.y + 4 + 4 + labelHeight. With keys shown
	 * alongside other attributes, the key area bottom splits the box: points above it index into
	 * the primary keys, points below it index into the non-key attributes, and points outside the
	 * box stay at -1.
	 */
	private int findEntityIndex(Rectangle2d bounds, Pnt2d pnt) {
		int index = -1;
		IEREntityPresentation presentation = (IEREntityPresentation)targetPresentation;
		EREntity entity = (EREntity)presentation.getModel();
		// Entity-level display shows no attribute rows, so the index stays -1.
		if(presentation.isEntityLevel()) {
		} else if(presentation.isPrimaryKeyLevel()) {
			//主キー上にドロップ
			double top =
				presentation.getLocation().y + 4.0 + 4.0 + presentation.getLabelHeight();
			double height =
				presentation.getLabelHeight();
			// An entity without primary keys always takes index 0 in the key list.
			if(entity.getPrimaryKeys().isEmpty()) {
				index = 0;
			} else {
				index = indexAtY(pnt, top, height, entity.getPrimaryKeys());
			}
		} else {
			//非主キーの上にドロップ
			double keyBottom = getKeyAreaBottom(presentation);
			double height =
				presentation.getLabelHeight();

			if(pnt.y <= keyBottom && pnt.y >= bounds.y) {
				double top =
					presentation.getLocation().y + 4.0 + 4.0 + presentation.getLabelHeight();

				index = indexAtY(pnt, top, height, entity.getPrimaryKeys());
			} else if(pnt.y > keyBottom && pnt.y <= bounds.y + bounds.height) {
				double top = 0.0;
				double nonKeyTop =
					presentation.getLocation().y + 4.0 + 15.0;
				// The non-key rows start at whichever is lower of 4 below the key area and
				// location.y + 19; with location.y=100 and keyBottom=130 that is max(134,119)=134.
				top = Math.max(keyBottom + 4.0, nonKeyTop);
				index = indexAtY(pnt, top, height, entity.getNonPrimaryKeys());
			}
		}
		return index;
	}

	/**
	 * Only notation type 0 with a class type other than 1 gets an index; every other combination
	 * returns -1. A hidden compartment, or a point past the moved kind's area, appends at the end
	 * of that feature list, while a point above the area inserts at 0.
	 */
	private int findClassifierIndex(Rectangle2d bounds, Pnt2d pnt) {
		int index = -1;
		IClassifierPresentation presentation = (IClassifierPresentation)targetPresentation;
		UClassifier classifier = (UClassifier)presentation.getModel();

		if(presentation.getNotationType() == 0 &&
				presentation.getClassType() != 1) {
			double attributeTop = getAttributeAreaTop();
			double operationTop = getOperationAreaTop();

			if(isAttributeMove()) {
				if(!presentation.getAllAttributeVisibility()) {
					index = classifier.getStructuralFeatures().size();
				} else if(pnt.y >= bounds.y && pnt.y <= attributeTop) {
					//属性エリアの先頭にドロップ
					index = 0;
				} else if(pnt.y >= operationTop && pnt.y <= bounds.y + bounds.height) {
					index = classifier.getStructuralFeatures().size();

				} else if(pnt.y > attributeTop && pnt.y < operationTop) {
					//属性モードの場合、ドロップポイントに対応する属性を調べる
					double top =
						attributeTop + 4.0;
					index = indexAtY(pnt, top, presentation.getLabelHeight(), classifier.getStructuralFeatures());
				}
			} else if(isOperationMove()) {
				if(!presentation.getAllOperationVisibility()) {
					index = classifier.getBehavioralFeatures().size();
				} else if(pnt.y >= bounds.y && pnt.y <= operationTop) {
					//操作モードの場合、操作エリアの先頭にドロップ
					index = 0;
				} else {
					//ドロップポイントに対応する操作を調べる
					double top =
						operationTop + 4.0;
					// Any point below operationTop, including one below the box, is mapped through
					// indexAtY, which returns the list size past the last row.
					index = indexAtY(pnt, top, presentation.getLabelHeight(), classifier.getBehavioralFeatures());
				}
			}
		}
		return index;
	}

	/**
	 * Rows start at location.y + 15 + 4 + stereotypesHeight + labelHeight + 4 + 4, the same top
	 * getSubsystemInsertY uses, so the two must change together. A point left of the box with
	 * operations present leaves -1.
	 */
	private int findSubsystemIndex(Rectangle2d bounds, Pnt2d pnt) {
		ISubsystemPresentation presentation = (ISubsystemPresentation)targetPresentation;
		int index = -1;
		USubsystem subsystem = (USubsystem)presentation.getModel();
		List features = subsystem.getBehavioralFeatures();
		// With details hidden there are no visible rows, so a drop always appends.
		if(presentation.getDetailVisibility()) {
			Pnt2d loc = presentation.getLocation();
			double rightX = getRealizationRight(presentation);
			double bottomY = getSpecificationBottom(presentation);
			double top =
				loc.y +
				15.0 +
				4.0 +
				presentation.getStereotypesHeight() +
				presentation.getLabelHeight() +
				4.0 +
				4.0;

			double height = presentation.getLabelHeight();
			if(features.isEmpty()) {
				index = 0;
			} else if(pnt.x >= loc.x && pnt.x <= rightX) {
				if(pnt.y > bottomY) {
					//サブシステムの操作の後にドロップ
					index = features.size();
				} else {
					//サブシステムの操作の間にドロップ
					index = indexAtY(pnt, top, height, features);
				}
			} else if(pnt.x > rightX) {
				//サブシステムの操作の後にドロップ
				index = features.size();
			}
		} else {
			//	サブシステムの操作を表示しない場合、常に操作の後へドロップ
			index = features.size();
		}
		return index;
	}

	/**
	 * リスト上のどのインデックスに対応するか
	 */
	private int indexAtY(Pnt2d pnt, double top, double height, List features) {
		double dis = 0.0;
		int index = -1;

		for(int i = 0; i < features.size(); i++) {
			dis = pnt.y - top - height * i;
			if(dis <= height) {
				index = i;
				break;
			}
		}
		// No row reached means the point lies below the last one, so the feature is appended.
		if(index == -1) {
			index = features.size();
		} else if(dis >= height / 2.0 && dis <= height){
			index++;//ドロップ位置によってインデックスを変える
		}
		return index;

	}

	/**
	 * True for a primary-key-level entity, or for a full entity when the point is between the box
	 * top and the key area bottom; this is the flag sent as the primary-key setting and it exempts
	 * the drop from hasSubTypeForeignKey.
	 */
	private boolean isDropOnEntity(Rectangle2d bounds, Pnt2d pnt) {
		boolean dropOnEntity = false;
		if(targetPresentation instanceof IEREntityPresentation) {
			IEREntityPresentation presentation = (IEREntityPresentation)targetPresentation;
			if(presentation.isEntityLevel()) {
			} else if(presentation.isPrimaryKeyLevel()) {
				dropOnEntity = true;
			} else {
				double keyBottom = getKeyAreaBottom(presentation);
				if(pnt.y <= keyBottom && pnt.y >= bounds.y) {
					dropOnEntity = true;
				}
			}
		}
		return dropOnEntity;
	}

	/**
	 * Other target types give 0, but isInsertable is false for them, so that value is never drawn.
	 */
	private double getInsertY(Rectangle2d bounds, Pnt2d pnt) {
		double pointY = 0;
		if(targetPresentation instanceof IEREntityPresentation) {
			pointY = getEntityInsertY(bounds, pnt);
		} else if(targetPresentation instanceof IClassifierPresentation) {
			pointY = getClassifierInsertY(bounds, pnt);
		} else if(targetPresentation instanceof ISubsystemPresentation) {
			pointY = getSubsystemInsertY(bounds, pnt);
		}
		return pointY;
	}

	/**
	 * Uses the same tops as findEntityIndex and places the line at top + index * labelHeight; with
	 * location.y=100 and labelHeight=12, top is 120 and index 2 gives 144.
	 */
	private double getEntityInsertY(Rectangle2d bounds, Pnt2d pnt) {
		double pointY = 0;
		IEREntityPresentation presentation =
			(IEREntityPresentation)targetPresentation;
		if(presentation.isEntityLevel()) {

		} else if(presentation.isPrimaryKeyLevel()) {
			//主キー上にドロップ
			double top =
				presentation.getLocation().y + 4.0 + 4.0 + presentation.getLabelHeight();
			double height =
				presentation.getLabelHeight();

			pointY = top + insertIndex2 * height;
		} else {
			//非主キーの上にドロップ
			double keyBottom = getKeyAreaBottom(presentation);

			double height = presentation.getLabelHeight();
			if(pnt.y <= keyBottom && pnt.y >= bounds.y) {
				//キーエリアの上にドロップ
				double top =
					presentation.getLocation().y + 4.0 + 4.0 + presentation.getLabelHeight();

				pointY = top + insertIndex2 * height;
			} else if(pnt.y > keyBottom && pnt.y <= bounds.y + bounds.height) {
				//非キーエリアの上にドロップ
				double top = 0.0;
				double nonKeyTop =
					presentation.getLocation().y + 4.0 + 15.0;
				top = Math.max(keyBottom + 4.0, nonKeyTop);
				pointY = top + insertIndex2 * height;
			}
		}
		return pointY;
	}

	/**
	 * A drop at the start of a compartment uses a fixed Y 4 below its top, and a drop at the end
	 * of the attributes uses 4 above operationTop; in-between drops follow insertIndex2.
	 */
	private double getClassifierInsertY(Rectangle2d bounds, Pnt2d pnt) {
		double pointY = 0;
		IClassifierPresentation presentation =
			(IClassifierPresentation)targetPresentation;

		if(presentation.getNotationType() == 0 &&
				   presentation.getClassType() != 1) {
			double attributeTop = getAttributeAreaTop();
			double operationTop = getOperationAreaTop();

			if(isAttributeMove() && presentation.getAllAttributeVisibility()) {
				if(pnt.y >= bounds.y && pnt.y <= attributeTop) {
					//属性エリアの先頭にドロップ
					pointY = attributeTop + 4.0;
				} else if(pnt.y >= operationTop && pnt.y <= bounds.y + bounds.height) {
					//属性エリアの最後にドロップ
					pointY = operationTop - 4.0;
				} else if(pnt.y > attributeTop && pnt.y < operationTop) {
					//ドロップポイントに対応する属性を調べる
					double top =
						attributeTop + 4.0;
					double height =
						presentation.getLabelHeight();

					pointY = top + insertIndex2 * height;
				}
			} else if(isOperationMove() && presentation.getAllOperationVisibility()) {
				if(pnt.y >= bounds.y && pnt.y <= operationTop) {
					//操作エリアの先頭にドロップ
					pointY = operationTop + 4.0;
				} else {
					//ドロップポイントに対応する操作を調べる
					double top =
						operationTop + 4.0;
					double height =
						presentation.getLabelHeight();

					pointY = top + insertIndex2 * height;
				}
			}
		}
		return pointY;
	}

	/**
	 * Places the line at top + insertIndex2 * labelHeight; with details hidden it returns 0,
	 * matching isInsertable's refusal.
	 */
	private double getSubsystemInsertY(Rectangle2d bounds, Pnt2d pnt) {
		double pointY = 0;
		ISubsystemPresentation presentation =
			(ISubsystemPresentation)targetPresentation;

		if(presentation.getDetailVisibility()) {
			double top =
				presentation.getLocation().y + 15.0 + 4.0 +
				presentation.getStereotypesHeight() + presentation.getLabelHeight() +
				4.0 + 4.0;
			double height = presentation.getLabelHeight();
			pointY = top + insertIndex2 * height;
		}
		return pointY;
	}

	/**
	 * Without keys the bottom is 4 below the key rows' start; with keys it is the lower of 4 below
	 * the last key and location.y + 19. Example: location.y=100, labelHeight=12 and one 12-high
	 * key give a key bottom of 132, so the result is max(136,119)=136.
	 */
	private double getKeyAreaBottom(IEREntityPresentation presentation) {
		EREntity entity = (EREntity)presentation.getModel();
		double keyBottom = getPrimaryKeyBottom();

		if(entity.getPrimaryKeys().isEmpty()) {
			keyBottom += 4.0;
		} else {
			double nonKeyTop =
				presentation.getLocation().y + 4.0 + 15.0;
			keyBottom = Math.max(keyBottom + 4.0, nonKeyTop);
		}
		return keyBottom;
	}

	/**
	 * Decides only whether the guide line is drawn. For classifiers the three y ranges match the
	 * branches of findClassifierIndex that produce a row position, an operation move is accepted
	 * anywhere, and the subsystem test matches the cases of findSubsystemIndex that yield an
	 * index.
	 */
	private boolean isInsertable(Rectangle2d bounds, Pnt2d pnt) {
		boolean insertable = false;
		if(targetPresentation instanceof IEREntityPresentation) {
			if(!((IEREntityPresentation)targetPresentation).isEntityLevel()) {
				insertable = true;
			}
		} else if(targetPresentation instanceof IClassifierPresentation) {
			IClassifierPresentation presentation =
				(IClassifierPresentation)targetPresentation;
			if(presentation.getNotationType() == 0 &&
			   presentation.getClassType() != 1) {
				if(isAttributeMove() && presentation.getAllAttributeVisibility()) {
					double attributeTop = getAttributeAreaTop();
					double operationTop = getOperationAreaTop();

					if((pnt.y >= bounds.y && pnt.y <= attributeTop) ||
							(pnt.y >= operationTop && pnt.y <= bounds.y + bounds.height) ||
							(pnt.y > attributeTop && pnt.y < operationTop)) {
						insertable = true;
					}
				} else if(isOperationMove() && presentation.getAllOperationVisibility()) {
					insertable = true;
				}
			}
		} else if(targetPresentation instanceof ISubsystemPresentation) {
			ISubsystemPresentation presentation = (ISubsystemPresentation)targetPresentation;
			USubsystem subsystem = (USubsystem)presentation.getModel();
			if(presentation.getDetailVisibility()) {
				Pnt2d loc = presentation.getLocation();
				double rightX = getRealizationRight(presentation);

				if(subsystem.getBehavioralFeatures().isEmpty() || (pnt.x >= loc.x && pnt.x <= rightX)
						|| pnt.x > rightX) {
					insertable = true;
				}
			}

		}
		return insertable;
	}

	/**
	 * Casts targetPresentation, so it may only run for classifier targets; the attribute area
	 * starts after a 4 margin, the stereotypes, the name label and another 4.
	 */
	private double getAttributeAreaTop() {
		IClassifierPresentation presentation =
			(IClassifierPresentation)targetPresentation;
		return presentation.getLocation().y + 4.0 + presentation.getStereotypesHeight() +
		presentation.getLabelHeight() + 4.0;
	}

	/**
	 * Adds one text height per primary key, measured on a sample string built from the first
	 * attribute info, so getAttributeInfos must not be empty when keys exist.
	 */
	private double getPrimaryKeyBottom() {
		IEREntityPresentation presentation =
			(IEREntityPresentation)targetPresentation;
		EREntity entity = (EREntity)presentation.getModel();
		double primaryKeyBottom =
			presentation.getLocation().y + 4.0 + 4.0 +
			presentation.getLabelHeight();

		//主キーがある場合
		if(!entity.getPrimaryKeys().isEmpty()) {
			String str =
				presentation.getDummyDrawingAttrStr(
						(String[])presentation.getAttributeInfos().get(0));
			primaryKeyBottom += TextMetrics.getHeight(
							presentation.getFont(), str) * entity.getPrimaryKeys().size();
		}
		return primaryKeyBottom;
	}

	/**
	 * With attributes hidden the attribute compartment takes no space, so operations start where
	 * the attributes would.
	 */
	private double getOperationAreaTop() {
		double top = 0.0;
		if(((IClassifierPresentation)targetPresentation).getAllAttributeVisibility()) {
			top = getAttributeAreaBottom() + 4.0;
		} else {
			top = getAttributeAreaTop();
		}

		return top;
	}

	/**
	 * Adds labelHeight once per attribute info; with area top 130, labelHeight 12 and 3 infos the
	 * bottom is 134 + 36 = 170, which puts operationTop at 174.
	 */
	private double getAttributeAreaBottom() {
		double attributeBottom = getAttributeAreaTop() + 4.0;
		if(((IClassifierPresentation)targetPresentation).getAllAttributeVisibility()) {
			double height = ((IClassifierPresentation)targetPresentation).getLabelHeight();
			List attrList =
				((IClassifierPresentation)targetPresentation).getAttributeInfos();

			for(int i = 0; i < attrList.size(); i++) {
				attributeBottom += height;
			}
		}
		return attributeBottom;
	}

	/**
	 * Takes the larger X of the two endpoints, so the line's direction does not matter.
	 */
	private double getRealizationRight(ISubsystemPresentation presentation) {
		Line2d realizationLine = presentation.getRealizationBlockLine();
		return Math.max(realizationLine.getP1().getX(), realizationLine.getP2().getX());
	}

	/**
	 * Takes the larger Y of the two endpoints, the lowest point of the specification block.
	 */
	private double getSpecificationBottom(ISubsystemPresentation presentation) {
		Line2d specificationLine = presentation.getSpecificationBlockLine();
		return Math.max(specificationLine.getP1().getY(), specificationLine.getP2().getY());
	}

	/**
	 * When a foreign-key rule is broken, an error message is shown before the move is refused.
	 */
	public boolean canMove() {
		if(selectedFigures == null || selectedFigures.isEmpty()) {
			return false;
		}
		if(hasForeignKeyConflict() ||
		   hasSubTypeForeignKey()) {
			MessageView.showError("er", "fk_move_error.message");
			return false;
		}

		return true;
	}

	/**
	 * Compares the target model with each foreign key's namespace by reference, so any foreign key
	 * dropped on a different owner counts; a null target never conflicts.
	 */
	private boolean hasForeignKeyConflict() {
		// 移動させる属性の中に、外部キーを別のエンティティへ移動するものが存在するか
		if(targetPresentation == null) {
			return false;
		}
		UModelElement targetEntity = targetPresentation.getModel();
		for(Iterator ite = movingAttributes.iterator(); ite.hasNext();) {
			UFeature feature = (UFeature)ite.next();
			if(feature instanceof ERAttribute) {
				ERAttribute attr = (ERAttribute)feature;
				if(attr.isForeignKey() && targetEntity != attr.getNamespace()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A drop on the key area is exempt; otherwise any ER attribute with a non-null subtype
	 * foreign-key link blocks the move.
	 */
	private boolean hasSubTypeForeignKey() {
		// サブタイプの外部キーを主キーエリア以外へ移動する場合
		if(sameEntityDrop) {
			return false;
		}
		for(Iterator ite = movingAttributes.iterator(); ite.hasNext();) {
			UFeature feature = (UFeature)ite.next();
			if(feature instanceof ERAttribute &&
			   ((ERAttribute)feature).getSubTypeForeignKeyInv() != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The parent state is reset first, then this mode's own fields go back to their starting
	 * values, with the index back at -1.
	 */
	public void resetDragState() {
		super.resetDragState();
		guideLine = null;
		selectedFigures = null;
		insertIndex2 = -1;
		sameEntityDrop = false;
	}

	/**
	 * Drops message, activation and swimlane presentations, plus attributes that have no
	 * namespace. removeAll removes every occurrence, and the result is a new list, so
	 * selectedPresentations itself is left unchanged.
	 */
	public List excludeConnectors() {
		//コネクタの場合はELEMENTが属性だとしても、除外する
		List connectors = new ArrayList();
		for(int i = 0; i < selectedPresentations.size(); i++) {
			PresentationRef ref = (PresentationRef)((ExtensionPointFigure)selectedPresentations.get(i)).getPresentationRef();
			IUPresentation presentation = ref.getPresentation();
			if(presentation instanceof IMessageCLPresentation ||
			   presentation instanceof IActivationPresentation ||
			   presentation instanceof ISwimlanePresentation    ) {
				connectors.add(selectedPresentations.get(i));
			}
			Object obj = ref.getElement();
			UModelElement umelem = (UModelElement)obj;
			if(umelem instanceof UAttribute) {
				if(umelem.getNamespace() == null) {
					connectors.add(selectedPresentations.get(i));
				}
			}
		}
		List newSelected = new ArrayList();
		newSelected.addAll(selectedPresentations);
		newSelected.removeAll(connectors);
		return newSelected;
	}

	/**
	 * Batches the changes between beginUpdate and endUpdate and fills every figure whose element
	 * is being moved; figures without a reference or an element are skipped.
	 */
	public void refreshView() {
		CanvasPainter.beginUpdate(diagramCanvas);
		Object[] figs = editor.getPresentationObjects();
		for(int index = 0; index < figs.length; index++) {
			if(figs[index] instanceof ActiveFigure) {
				ActiveFigure fig = (ActiveFigure)figs[index];
				PresentationRef ref = (PresentationRef)fig.getPresentationRef();
				if(ref != null && ref.getElement() != null) {
					if(movingAttributes.contains(ref.getElement())) {
						fig.setFilled(true);
					}
				}
			}
		}
		CanvasPainter.endUpdate(diagramCanvas);
	}
}
