/*
 * Drives interactive resizing of an already selected diagram element through its handles, from
 * mouse press to command execution. mousePressed hit-tests the handles of the canvas selection,
 * records the figure and handle index, and sets minimum and maximum sizes for the presentation
 * type. mouseDragged and the Shift key handlers rebuild a temporary preview figure (box, polyline
 * or lifeline line) in the selection holder within those limits and report the drag direction.
 * mouseReleased turns the preview into a ResizeCommand or ResizeObjectCommand, runs it through
 * executeCommand and resets everything via cancelResize. All steps share state in instance fields,
 * so they rely on press, drag and release arriving in that order, with selectedFigure null when no
 * resize is under way.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jcontrol.ResizeCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ResizeObjectCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInteractionUsePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMEdgePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMLinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateVertexPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITerminationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITransitionPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.StateInvariantPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.CommandEvent;
import unnamed.ActiveFigure;
import unnamed.GeometryUtils;
import unnamed.StereotypeUtils;
import unnamed.TwoPointSegment;
import unnamed.PolylineFigure;
import unnamed.Figure;
import unnamed.CanvasPainter;
import unnamed.ShapeDefinition;
import unnamed.PresentationRef;
import unnamed.ExtensionPointFigure;
import unnamed.MouseButtonUtil;
import unnamed.BoxFigure;
import unnamed.MindMapUtil;
import unnamed.TextMetrics;
import unnamed.TopicView;
import unnamed.ErrorReporter;

/**
 * The controller class for resizing diagrams.
 */
public class ResizeMode extends DiagramMode {
    /**
     * Model coordinates of the press; later compared with handle points to pick the lifeline's
     * lower handle and, for ratio-keeping resizes, the handle nearest the grab.
     */
    private Pnt2d startPoint;
    /**
     * Model coordinates of the latest drag position, refreshed in applyResize; ratio-keeping
     * resizes overwrite it with the adjusted corner, and line resizes use it as the moving end.
     */
    private Pnt2d lastPoint;
    /**
     * Screen pixel position of the previous mouse event, read by computeDragDirection to tell
     * which way the cursor moved since the last drag.
     */
    private Pnt2d lastMousePoint;
    /**
     * Screen pixel position of the latest drag, kept so a Shift press or release can rerun
     * applyResize at the same spot without a mouse event.
     */
    private Point dragPoint;
    /**
     * Figure whose handle was grabbed; null means no resize is in progress, and the drag, release
     * and applyResize paths then return at once.
     */
    private ExtensionPointFigure selectedFigure;
    /**
     * Index into the figure's handle points, -1 when nothing is grabbed; the bounds and anchor
     * math treat 0..3 as the top-left, bottom-left, bottom-right and top-right corners.
     */
    private int handleIndex = -1;
    /**
     * Size limits for the preview box. resetBounds sets a 10 minimum and no maximum on each handle
     * hit, mousePressed then narrows them per presentation type, and the compute*Bounds helpers
     * clamp to them.
     */
    private double maxWidth = Double.MAX_VALUE;
    private double maxHeight = Double.MAX_VALUE;
    private double minWidth = 10.0D;
    private double minHeight = 10.0D;
    /**
     * Temporary preview figures held in the selection holder while dragging; applyResize swaps
     * them for fresh ones on every update, and mouseReleased reads the final geometry from them.
     */
    private BoxFigure rectHandle;
    private TwoPointSegment elementHandle;
    private PolylineFigure lineHandle;
    private PolylineFigure lifelineHandle;
    /**
     * True while Shift is held; turns on ratio-keeping resize for eligible shapes and axis
     * snapping for lines.
     */
    private boolean shiftPressed;
    /**
     * Classifier role presentations whose centre lies within the fragment preview's x range, each
     * mapped to the outline BoxFigure shown for it in the selection holder.
     */
    private Map selectedRoleHandles = new HashMap();
    /**
     * Presentations (or, for interaction uses, role models) to be resized together with a combined
     * fragment or interaction use; handed to the ResizeCommand on release.
     */
    private List selectedPresentations = new ArrayList(0);

    /**
     * Allocates the point holders once, so the handlers can overwrite their x and y in place on
     * every event.
     */
    public ResizeMode() {
        startPoint = new Pnt2d();
        lastPoint = new Pnt2d();
        lastMousePoint = new Pnt2d();
        dragPoint = new Point();
    }

    /**
     * True for a box figure carrying flag 1024 whose parent is a TopicView; for such a figure the
     * drag and release paths act on the topic's image presentation instead of the topic.
     */
    private boolean isResizeHandle(ExtensionPointFigure fig) {
        return fig.getParent() instanceof TopicView
                && fig instanceof BoxFigure
                && fig.hasFlag(1024);
    }

    /**
     * クリックされた場所に図形があるか判断する。
     * さらに、その図形がクリックされた場所にどのようなタイプの
     * ハンドルを持っているかを判断する。
     */
    public void mousePressed(MouseEvent e) {
        // Set before the button check, so every press sets dragging and clears keyConsumed, which
        // keeps Shift from rerunning applyResize until mouseDragged sets it again.
        dragging = true;
        keyConsumed = false;
        if (!MouseButtonUtil.isLeftButtonClick(e)) {
            return;
        }

        // A mind map edge left selected from an earlier gesture is dropped so it is not resized;
        // the drag and release paths also bail out for edges.
        if (selectedFigure != null
                && ((PresentationRef) selectedFigure.getPresentationRef())
                    .getPresentation() instanceof IMMEdgePresentation) {
            selectedFigure = null;
        }

        // Ends any in-place edit and empties the selection holder of preview figures before the
        // new gesture is hit-tested.
        finishEditing(e, false);
        selectionHolder.clearFigures();
        // The press is kept in model coordinates, for comparison with handle points, and in screen
        // pixels, as the first reference for drag direction.
        startPoint.x = coordinateConverter.toModelX(e.getX());
        startPoint.y = coordinateConverter.toModelY(e.getY());
        lastPoint.x = startPoint.x;
        lastPoint.y = startPoint.y;
        lastMousePoint.x = e.getX();
        lastMousePoint.y = e.getY();

        // Only figures already selected on the canvas are hit-tested; with nothing selected the
        // press is left unconsumed.
        List<ExtensionPointFigure> selectedFigs = diagramCanvas.getSelectedItems();

        if (selectedFigs == null || selectedFigs.isEmpty()) {
            return;
        }

        for (int n = 0; n < selectedFigs.size(); n += 1) {
            // A figure is hit-tested only if it passes at least one of five tests: a BoxFigure
            // whose element is a UTransition, flag 4 on a non-ActiveFigure with an odd z-order,
            // flag 256, isResizeHandle, or a label whose composite parent is a mind map link.
            ExtensionPointFigure figure = selectedFigs.get(n);
            // 遷移・リサイズハンドル・インタラクション・ライフラインなど以外は
            // フォーカスを当てない
            if ((!(figure instanceof BoxFigure)
                        || figure.getPresentationRef() == null
                        || !(((PresentationRef) figure.getPresentationRef())
                            .getElement() instanceof UTransition))
                    && !(figure.hasFlag(4)
                        && !(figure instanceof ActiveFigure)
                        && (figure.getZOrder() & 1) != 0)
                    && !figure.hasFlag(256)
                    && !isResizeHandle(figure)
                    && !(figure.getPresentationRef() != null
                        && ((PresentationRef) figure.getPresentationRef())
                            .getPresentation() instanceof ILabelPresentation
                        && ((LabelPresentation) ((PresentationRef) figure
                            .getPresentationRef()).getPresentation())
                            .getCompositeParent()
                                instanceof IMMLinkPresentation)) {
                continue;
            }
            // A figure without handle points ends the scan over the remaining selected figures.
            Pnt2d[] handles = figure.getHandlePoints();

            if (handles == null) {
                break;
            }

            // Handles are tried in array order and the first hit wins for this figure; the outer
            // loop goes on, so a later selected figure with a hit handle replaces the choice.
            for (int n2 = 0; n2 < handles.length; n2 += 1) {
                Rectangle2d area = handleArea(figure, handles[n2]);

                if (!area.contains(startPoint.x, startPoint.y)) {
                    continue;
                }

                // ハンドルをクリックした場合に呼ばれる箇所
                resetBounds();
                // Limits were just reset; each branch below overrides only what its type needs,
                // and a branch that sets selectedFigure back to null and returns refuses the
                // resize for this press.
                selectedFigure = figure;
                handleIndex = n2;
                PresentationRef pref =
                    (PresentationRef) selectedFigure.getPresentationRef();
                IUPresentation pres = pref.getPresentation();

                // The first matching instanceof branch decides, so a presentation implementing
                // several of these interfaces gets the limits of the earliest one.
                if (pres instanceof ILabelPresentation) {
                    ILabelPresentation rpres =
                        (ILabelPresentation) pref.getPresentation();
                    if (pres instanceof IStateVertexPresentation) {
                        selectLimits(rpres);
                    } else if (pres instanceof IUseCasePresentation) {
                        // A use case in notation type 0 gets its presentation's minimum sizes, a
                        // height cap of Integer.MAX_VALUE and unlimited width; other notations use
                        // the per-corner limits.
                        if (rpres.getNotationType() == 0) {
                            minWidth = rpres.getMinWidth();
                            minHeight = rpres.getMinHeight();
                            maxHeight = 2147483647;
                        } else {
                            selectLimits(rpres);
                        }
                    } else if (pres instanceof ISwimlanePresentation) {
                        // 水泳レーンは選択ハンドル拡大縮小禁止
                    } else if (pres instanceof IClassifierPresentation) {
                        selectLimits(rpres);
                    } else if (pres instanceof IPackagePresentation) {
                        selectLimits(rpres);
                    } else if (pres instanceof IFramePresentation) {
                        selectLimits(rpres);
                    } else if (pres instanceof IInstancePresentation) {
                        // An object class in notation type 1 whose base class can be shown as an
                        // icon is refused; other instances use the per-corner limits.
                        if (pres instanceof IObjectClassPresentation
                            && ((IObjectClassPresentation) pres)
                                    .getNotationType() == 1
                            && StereotypeUtils.canBeIcon(
                                ((IObjectClassPresentation) pres)
                                    .getBaseClass())) {
                            selectedFigure = null;
                            return;
                        }

                        selectLimits(rpres);
                    } else if (pres instanceof IObjectPresentation) {
                        if (pres instanceof IClassifierRolePresentation) {
                            IClassifierRolePresentation role =
                                (IClassifierRolePresentation) pres;

                            // The extra value on the presentation reference tells which part of
                            // the classifier role was grabbed: name, lifeline, object, or anything
                            // else.
                            if ("name".equals(pref.getExtra())) {
                                // Name parts in notation 0, or in notation 2 with an icon, keep a
                                // fixed size and refuse the resize.
                                if (role.getNotationType() == 0
                                    || role.getNotationType() == 2
                                        && role.getIconID() != null) {
                                    // オブジェクト名は長方形以外のリサイズはなし
                                    // それは固定サイズ
                                    selectedFigure = null;
                                    return;
                                }

                                // Height is pinned to the role's default height minus the
                                // stereotype's vertical offset, with minimum and maximum equal, so
                                // only width can change; for example default 40 and offset 12 fix
                                // it at 28. With no base classifier the defaults stay.
                                UClassifier base = ((UClassifierRole) role
                                    .getModel()).getBase();

                                if (base != null) {
                                    double diff =
                                        StereotypeUtils.getStereotypeOffsetY(
                                            base);

                                    minHeight = role.getDefaultHeight() - diff;
                                    maxHeight = minHeight;
                                }
                            } else if ("lifeline".equals(pref.getExtra())) {
                                // The lifeline stretches only when indexOfNearPoint picks handle 1
                                // for the press point; any other nearest handle refuses the
                                // resize.
                                if (GeometryUtils.indexOfNearPoint(
                                            startPoint, handles) != 1) {
                                    // ライフラインで伸ばせるのはラインの下端に接しているときのみ
                                    selectedFigure = null;
                                    return;
                                }

                                // Width is left unconstrained for a lifeline; its length may not
                                // drop below the role's minimum lifeline length.
                                minWidth = 0.0D;
                                minHeight = role.getLifelineMinLength();
                            } else if ("object".equals(pref.getExtra())) {
                                // オブジェクト部は長方形以外のリサイズはできない
                                if (role.getNotationType() != 0) {
                                    selectedFigure = null;
                                    return;
                                }

                                // The object part keeps its current height, since minimum and
                                // maximum both equal it, and only its width can change, down to
                                // the role's minimum.
                                minWidth = role.getMinWidth();
                                minHeight = role.getHeight();
                                maxHeight = role.getHeight();
                            } else {
                                // OBJECT
                                if (role.getNotationType() != 0) {
                                    // オブジェクト部は長方形以外のリサイズはできない
                                    selectedFigure = null;
                                    return;
                                }

                                minWidth = role.getMinWidth();
                                minHeight = role.getHeight();
                                maxHeight = role.getHeight();
                            }
                        } else {
                            // Plain objects in notation type 1 are refused; other notations use
                            // the per-corner limits.
                            if (((IObjectPresentation) pres).getNotationType()
                                    == 1) {
                                selectedFigure = null;
                                return;
                            }

                            selectLimits(rpres);
                        }
                    } else if (pres instanceof INotePresentation
                        || pres instanceof ITextPresentation) {
                        // Mind map image resize handles get a 16x16 minimum, topics a width from
                        // MindMapUtil and their own minimum height, other notes and texts their
                        // presentation minimums.
                        if (isResizeHandle(figure)) {
                            minWidth = 16.0D;
                            minHeight = 16.0D;
                        } else if (pres instanceof IMMTopicPresentation) {
                            minWidth = MindMapUtil.getTopicWidth(
                                (IMMTopicPresentation) pres);
                            minHeight =
                                ((IMMTopicPresentation) pres).getMinHeight();
                        } else {
                            minWidth = rpres.getMinWidth();
                            minHeight = rpres.getMinHeight();
                        }
                    } else if (pres instanceof IPartPresentation) {
                        selectLimits(rpres);
                    } else if (pref.getElement() instanceof UAssociationEnd) {
                        minWidth = rpres.getWidth();
                        maxWidth = rpres.getWidth();
                        minHeight = rpres.getHeight();
                        maxHeight = rpres.getHeight();
                    } else if (pres instanceof ICombinedFragmentPresentation) {
                        ICombinedFragmentPresentation cf =
                            (ICombinedFragmentPresentation) pres;

                        // Starts from the fragment's default minimum and then raises the minimum
                        // height so the drag keeps clear of the operand separators: top handles (0
                        // or 3) use the offset of operand 1, bottom handles the last offset.
                        minWidth = cf.getDefaultMinWidth();
                        minHeight = cf.getDefaultMinHeight();

                        if (handleIndex == 0 || handleIndex == 3) {
                            int lastIndex = 1; 

                            // Example: height 200, operand 1 offset 80 and default minimum 40 give
                            // minHeight 200 - 80 + 1 = 121, so the top edge stays above the first
                            // separator; with an offset of 0, or a larger default, nothing
                            // changes.
                            double diff = cf.getOperandOffset(lastIndex);
                            if (minHeight < cf.getHeight() - diff
                                    && diff > 0) {
                                minHeight = cf.getHeight()
                                        - diff + 1;
                            }
                        } else {
                            // Example: a last offset of 150 with default minimum 40 gives
                            // minHeight 151, so the bottom edge stays below the last separator.
                            if (minHeight < cf.getOperandOffset(
                                        cf.getOperandOffsets().size())) {
                                // diff 1 以下は縦につぶれる原因となるので 1 以上に設定
                                minHeight = 1 + cf.getOperandOffset(
                                        cf.getOperandOffsets().size());
                            }
                        }
                    } else if ((pres instanceof IInteractionUsePresentation)
                            || (pres instanceof IStateInvariantPresentation)
                            || (pres instanceof IPortPresentation)) {
                        selectLimits(rpres);
                    } else {
                        // Labels belonging to a transition or a mind map link use per-corner
                        // limits; any other label gets its default size as the minimum.
                        if (rpres.getCompositeParent() != null
                                && rpres.getCompositeParent()
                                    instanceof ITransitionPresentation) {
                            selectLimits(rpres);
                        } else if (rpres.getCompositeParent() != null
                                && rpres.getCompositeParent()
                                    instanceof IMMLinkPresentation) {
                            selectLimits(rpres);
                        } else {
                            minWidth = rpres.getDefaultWidth();
                            minHeight = rpres.getDefaultHeight();
                        }
                    }
                } else if (pres instanceof ILinePresentation) {
                } else {
                    // Reached for presentations that are neither labels nor lines: activations
                    // that are not normal activations are refused and everything else gets a 10x10
                    // minimum. Lines keep the reset limits.
                    if (pres instanceof IActivationPresentation
                            && !((IActivationPresentation) pres)
                                .isNormalActivationPresentation()) {
                        selectedFigure = null;
                        return;
                    }

                    minWidth = 10.0D;
                    minHeight = 10.0D;
                }

                // Stops checking this figure's remaining handles once one was hit.
                break;
            }
        }

        // The event is consumed only when a figure is selected for resizing, leaving other presses
        // to other listeners.
        if (selectedFigure == null) {
            return;
        }
        e.consume();
    }

    /**
     * Restores the defaults applied before each new handle hit: a 10x10 minimum and no maximum.
     */
    private void resetBounds() {
        maxWidth = Double.MAX_VALUE;
        maxHeight = Double.MAX_VALUE;
        minWidth = 10.0D;
        minHeight = 10.0D;
    }

    /**
     * Returns the 10x10 square centred on a handle point that counts as a hit on it; a handle at
     * (100,50) takes presses from (95,45) to (105,55), so a press at (103,48) selects it.
     */
    private Rectangle2d handleArea(ExtensionPointFigure fig, Pnt2d handle) {
        Figure f = null;
        return new Rectangle2d(
            handle.x - 5.0D,
            handle.y - 5.0D,
            10.0D,
            10.0D);
    }

    /**
     * Picks the label's limit getters by the grabbed corner: up or down decides the height limits,
     * left or right the width limits; other indices keep the current limits.
     */
    private void selectLimits(ILabelPresentation rpres) {
        switch(handleIndex) {
        case 3:
            setUpRightLimits(rpres);
            break;
        case 2:
            setDownRightLimits(rpres);
            break;
        case 1:
            setDownLeftLimits(rpres);
            break;
        case 0:
            setUpLeftLimits(rpres);
        }

    }

    /**
     * Each set*Limits helper copies the maximum and minimum width and height limits matching one
     * corner from the label; this one serves handle 3, the top-right.
     */
    private void setUpRightLimits(ILabelPresentation rpres) {
        maxWidth = rpres.getMaxResizeRightWidth();
        maxHeight = rpres.getMaxResizeUpHeight();
        minWidth = rpres.getMinResizeRightWidth();
        minHeight = rpres.getMinResizeUpHeight();
    }

    private void setDownRightLimits(ILabelPresentation rpres) {
        maxWidth = rpres.getMaxResizeRightWidth();
        maxHeight = rpres.getMaxResizeDownHeight();
        minWidth = rpres.getMinResizeRightWidth();
        minHeight = rpres.getMinResizeDownHeight();
    }

    private void setDownLeftLimits(ILabelPresentation rpres) {
        maxWidth = rpres.getMaxResizeLeftWidth();
        maxHeight = rpres.getMaxResizeDownHeight();
        minWidth = rpres.getMinResizeLeftWidth();
        minHeight = rpres.getMinResizeDownHeight();
    }

    private void setUpLeftLimits(ILabelPresentation rpres) {
        maxWidth = rpres.getMaxResizeLeftWidth();
        maxHeight = rpres.getMaxResizeUpHeight();
        minWidth = rpres.getMinResizeLeftWidth();
        minHeight = rpres.getMinResizeUpHeight();
    }

    /**
     * Turns the final preview into a command. The presentation is resolved as during the drag,
     * rectangles record their pre-drag size for the anchor and movement math, and each type builds
     * its own command before the presentation is dispatched and all resize state cleared.
     */
    public void mouseReleased(MouseEvent e) {
        dragging = false;
        keyConsumed = false;
        if (selectedFigure == null) {
            return;
        }
        PresentationRef ref =
            (PresentationRef) selectedFigure.getPresentationRef();
        IUPresentation pres = null;
        // A mind map resize handle stands for the topic's image presentation, which is what gets
        // resized.
        if (isResizeHandle(selectedFigure)) {
            pres = ((IMMTopicPresentation) ref.getPresentation())
                .getImagePresentation();
        } else {
            pres = ref.getPresentation();
        }
        IRectPresentation rectPres = null;
        ILinePresentation linePres = null;
        // Pre-drag size of a rectangle presentation, used to place the anchored corner and to
        // measure how far the dragged corner moved.
        double previousWidth = 0.0D;
        double previousHeight = 0.0D;
        double maxXPos = 0.0D;
        double maxYPos = 0.0D;
        if (pres instanceof IRectPresentation) {
            rectPres = (IRectPresentation) pres;
            previousWidth = rectPres.getWidth();
            previousHeight = rectPres.getHeight();

            // EREntityPrestentationの場合は本体部のみを対象にする。

            if (pres instanceof IEREntityPresentation) {
                // For ER entities only the body counts here; the name height is added back before
                // the new size is sent.
                previousHeight = ((IEREntityPresentation) pres).getBodyHeight();
            }
        } else if (pres instanceof ILinePresentation) {
            linePres = (ILinePresentation) pres;
        }

        // Swimlanes get no command but still go through the dispatch and cleanup below.
        if (rectPres instanceof ISwimlanePresentation) {
            // 水泳レーンは大きさ固定
        } else {
            if (rectPres instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation role =
                    (IClassifierRolePresentation) rectPres;
                ResizeObjectCommand objCommand = new ResizeObjectCommand();

                // A lifeline drag sets a new length: the cursor's model y minus the lifeline's
                // top, raised to minHeight. Example: top 80 with minHeight 40 gives 40 for a
                // cursor at 60 and 120 for one at 200.
                if ("lifeline".equals(ref.getExtra())) {
                    if (lifelineHandle == null) {
                        cancelResize(e);
                        return;
                    }

                    Pnt2d pt = role.getLifelineLocation();
                    double height =
                        coordinateConverter.toModelY(e.getY()) - pt.getY();
                    if (height < minHeight) {
                        height = minHeight;
                    }

                    objCommand.setNewLifelineLength(height);
                } else if ("object".equals(ref.getExtra())
                    || "name".equals(ref.getExtra())) {
                    // Without a box preview there is no drag result, so the gesture is abandoned
                    // and all state reset.
                    if (rectHandle == null) {
                        cancelResize(e);
                        return;
                    }

                    double width = rectHandle.getWidth();
                    double height = rectHandle.getHeight();

                    // Example: a 30-high preview on a role in a non-zero notation with a 20-high
                    // icon sends a height of 50.
                    if (role.getNotationType() != 0) {
                        // 標準表記以外はアイコン部の高さを加算する。
                        height += role.getObjectIconHeight();
                    }

                    // A non-positive size ends the gesture without a command; here only the
                    // selected figure and handle index are cleared, not the other fields
                    // cancelResize resets.
                    if (width <= 0.0D || height <= 0.0D) {
                        // オブジェクト・名前部ともにウィンドウからはみ出す方向へ変形しようとした場合
                        selectedFigure = null;
                        handleIndex = -1;
                        e.consume();
                        return;
                    }

                    objCommand.setNewSize(width, height);
                }

                // Every role resize goes out as one ResizeObjectCommand wrapped in a CommandEvent
                // named Resize that carries the mouse event's source, id and modifiers.
                objCommand.setRolePresentation(role);

                executeCommand(new CommandEvent(e.getSource(),
                    e.getID(),
                    "Resize",
                    objCommand,
                    e.getModifiers()));
            } else if (rectPres instanceof ITerminationPresentation) {

                if (rectHandle == null) {
                    cancelResize(e);
                    return;
                }

                // A termination takes its new location and size straight from the preview box,
                // which applyResize already centred and clipped against the lifeline.
                double x = rectHandle.getX();
                double width = rectHandle.getWidth();
                double height = rectHandle.getHeight();

                Pnt2d pt = new Pnt2d(x, rectHandle.getY());

                if (width <= 0.0D || height <= 0.0D) {
                    // 終結点ともにウィンドウからはみ出す方向へ変形しようとした場合
                    selectedFigure = null;
                    handleIndex = -1;
                    e.consume();
                    return;
                }

                ResizeCommand resizeCommand = new ResizeCommand();
                resizeCommand.setPresentation(rectPres);
                resizeCommand.setNewSize(width, height);
                resizeCommand.setNewLocation(pt);

                executeCommand(new CommandEvent(e.getSource(),
                    e.getID(),
                    "Resize",
                    resizeCommand,
                    e.getModifiers()));
            } else if (rectPres instanceof IActivationPresentation) {
                if (rectHandle == null) {
                    cancelResize(e);
                    return;
                }

                // For activations the new top-left comes from the old location and the size change
                // at the grabbed corner, and is then pushed below the lowest point of the related
                // classifier roles.
                double width = rectHandle.getWidth();
                double height = rectHandle.getHeight();

                Pnt2d prevP0 = rectPres.getLocation();
                Pnt2d p0 = computeAnchorPoint(
                    prevP0, previousWidth, previousHeight, width, height);

                if (width <= 0.0D || height <= 0.0D) {
                    // 開始点ともにウィンドウからはみ出す方向へ変形しようとした場合
                    selectedFigure = null;
                    handleIndex = -1;
                    e.consume();
                    return;
                }

                IActivationPresentation act = (IActivationPresentation) rectPres;
                // Gathers the roles chained to this activation plus its owning role, added if
                // missing, and takes the largest getMaxY among them, starting from 0.
                List chainedParents =
                    act.getChainCRpsOfRelatedActivator(new ArrayList());
                IClassifierRolePresentation parent =
                    (IClassifierRolePresentation) act.getFather();
                if (!chainedParents.contains(parent)) {
                    chainedParents.add(parent);
                }
                double max = 0;

                Iterator ite = chainedParents.iterator();
                for (; ite.hasNext();) {
                    Object parentChildActivation = ite.next();
                    if (parentChildActivation instanceof IClassifierRolePresentation) {
                        double value =
                            ((IClassifierRolePresentation) parentChildActivation)
                                .getMaxY();
                        if (value > max) {
                            max = value;
                        }
                    }
                }

                // If that lowest point lies below the new top, the top moves down to it and the
                // height shrinks by the same amount; top 100, height 80 and max 130 give top 130
                // and height 50.
                if (max > p0.y) {
                    height -= max - p0.y;
                    p0.y = max;
                }

                ResizeCommand resizeCommand = new ResizeCommand();
                resizeCommand.setPresentation(rectPres);
                resizeCommand.setNewSize(width, height);
                resizeCommand.setNewLocation(p0);

                executeCommand(new CommandEvent(e.getSource(),
                    e.getID(),
                    "Resize",
                    resizeCommand,
                    e.getModifiers()));
            } else if (pres instanceof ILinePresentation) {
                if (lineHandle == null) {
                    cancelResize(e);
                    return;
                }

                // The preview polyline's points go to the command with the fixed end index
                // (handleIndex + 3) % 2 and the grabbed handle index; handle 0 fixes end 1 and
                // handle 1 fixes end 0.
                Pnt2d[] ptsHandle = lineHandle.getPoints();

                ResizeCommand command = new ResizeCommand();
                command.setPresentation(linePres);
                command.setPoints(
                    ptsHandle, (handleIndex + 3) % 2, handleIndex);

                executeCommand(new CommandEvent(e.getSource(),
                    e.getID(),
                    "Resize",
                    command,
                    e.getModifiers()));
            } else if (pres instanceof IMMEdgePresentation) {
                // Mind map edges are never resized; the method returns before dispatch and
                // cleanup.
                return;
            } else {
                if (rectHandle == null) {
                    cancelResize(e);
                    return;
                }

                // Combined fragments and interaction uses resize only when at least one role was
                // collected during the drag and, for combined fragments, no selected inner
                // fragment straddles an operand separator of the preview.
                if ((rectPres instanceof IInteractionUsePresentation
                        || rectPres instanceof ICombinedFragmentPresentation)
                    && (selectedRoleHandles.keySet().isEmpty()
                        || !isWithinFragment(rectPres))) {
                    // ライフラインが選択されていない場合やオペランドをまたぐ場合は何もしない
                    cancelResize(e);
                    return;
                }

                // Generic rectangles take their new top-left from computeAnchorPoint, with
                // overrides below for state invariants and combined fragments.
                Pnt2d prevP0 = rectPres.getLocation();
                double width = rectHandle.getWidth();
                double height = rectHandle.getHeight();

                Pnt2d p0 = computeAnchorPoint(
                    prevP0, previousWidth, previousHeight, width, height);

                // ここで、座標を変換する
                if (rectPres instanceof IStateInvariantPresentation) {
                    // 最小幅より狭くドラッグされても、最小幅はある
                    double textWidth = TextMetrics.textWidth(
                        TextMetrics.defaultFont(), "mm");

                    // A state invariant keeps its top y, and its left edge is placed half of
                    // max(preview width, width of "mm" in the default font) left of its current
                    // centre.
                    p0 = new Pnt2d(
                        rectPres.getCenterX() - Math.max(
                            rectHandle.getWidth(), textWidth) / 2.0,
                        rectPres.getLocation().y);
                } else if (rectPres instanceof ICombinedFragmentPresentation) {
                    // Combined fragments take the preview box's top-left directly.
                    p0.x = rectHandle.getX();
                    p0.y = rectHandle.getY();
                }

                if (width <= 0.0D || height <= 0.0D) {
                    // 複合フラグメントともにウィンドウからはみ出す方向へ変形しようとした場合
                    selectedFigure = null;
                    handleIndex = -1;

                    e.consume();
                    return;
                }

                // The command also receives the collected presentations and, as movement, the
                // displacement of the grabbed corner from computeResizeVector.
                ResizeCommand resizeCommand = new ResizeCommand();
                resizeCommand.setElements(selectedPresentations);
                resizeCommand.setPresentation(rectPres);
                resizeCommand.setMovement(
                    new Vec2d(computeResizeVector(
                        handleIndex,
                        width,
                        previousWidth,
                        height,
                        previousHeight)));
                // EREntityPrestentationではnameHeightを考慮する。

                if (pres instanceof IEREntityPresentation) {
                    // The name compartment's height goes back on top of the body height measured
                    // from the preview.
                    height += ((IEREntityPresentation) pres)
                        .getActualNameHeight();
                }

                resizeCommand.setNewSize(width, height);
                resizeCommand.setNewLocation(p0);

                executeCommand(new CommandEvent(e.getSource(),
                    e.getID(),
                    "Resize",
                    resizeCommand,
                    e.getModifiers()));
            }
        }

        // After any command the resized presentation, null when it was neither rectangle nor line,
        // is dispatched in a one-element array, then cancelResize clears the preview and state.
        UPresentation[] array = new UPresentation[1];

        if (rectPres != null) {
            array[0] = (UPresentation) rectPres;
        } else if (linePres != null) {
            array[0] = (UPresentation) linePres;
        }

        dispatchPresentations(array, e);
        cancelResize(e);
    }

    /**
     * Converts a size change into the displacement of the grabbed corner with the opposite corner
     * held still. Example: a 100x50 box grown to 120x60 gives (20,10) from handle 2 and (-20,-10)
     * from handle 0; other indices give (0,0).
     */
    private Vec2d computeResizeVector(
        int handleIdx,
        double currentWidth,
        double previousWidth,
        double currentHeight,
        double previousHeight) {
        double dx = 0.0D;
        double dy = 0.0D;
        switch (handleIdx) {
        case 0:
            dx = previousWidth - currentWidth;
            dy = previousHeight - currentHeight;
            break;
        case 1:
            dx = previousWidth - currentWidth;
            dy = currentHeight - previousHeight;
            break;
        case 2:
            dx = currentWidth - previousWidth;
            dy = currentHeight - previousHeight;
            break;
        case 3:
            dx = currentWidth - previousWidth;
            dy = previousHeight - currentHeight;
        }

        return new Vec2d(dx, dy);
    }

    /**
     * Only combined fragments are checked: the first selected presentation whose model is an
     * interaction fragment decides the result, and with none the answer is true.
     */
    private boolean isWithinFragment(IRectPresentation rectPres) {
        if (rectPres instanceof ICombinedFragmentPresentation) {
            ICombinedFragmentPresentation cfp =
                (ICombinedFragmentPresentation) rectPres;

            for (int i = 0; i < selectedPresentations.size(); i++) {
                IUPresentation selectedPres =
                    (IUPresentation) selectedPresentations.get(i);

                if (selectedPres.getModel() instanceof UInteractionFragment) {
                    return isOutsideOperands(
                        cfp, (ILabelPresentation) selectedPres);
                }
            }
        }

        return true;
    }

    /**
     * Walks the operand bands of the fragment translated into the preview box: offsets are
     * relative to the fragment's current top and get shifted by how far the preview's top moved.
     * Returns false when the selected fragment starts inside a band but ends below it, straddling
     * a separator.
     */
    private boolean isOutsideOperands(
            ICombinedFragmentPresentation pres, ILabelPresentation selectedPres) {
        int size = pres.getOperandOffsets().size();
        Pnt2d p0 = pres.getLocation();

        for (int i = 0; i <= size; i++) {
            double diffAbove = pres.getOperandOffset(i);
            double diffBelow = pres.getOperandOffset(i + 1);

            // An offset of 0 below means no further separator, so the band runs to the preview's
            // bottom; an offset of 0 above leaves the band starting at the preview's top.
            if (diffBelow == 0) {
                diffBelow = rectHandle.getHeight();
            } else {
                diffBelow = p0.y - rectHandle.getY() + diffBelow;
            }

            if (diffAbove != 0) {
                diffAbove = p0.y - rectHandle.getY() + diffAbove;
            }

            // Example: fragment top 100, preview top 90 and offsets 0 and 60 give the band 90 to
            // 160; a fragment at y 150 with height 30 ends at 180, straddles it, and yields false.
            if (selectedPres.getLocation().y > rectHandle.getY()
                    + diffAbove
                && selectedPres.getLocation().y < rectHandle.getY()
                    + diffBelow
                && selectedPres.getLocation().y + selectedPres.getHeight()
                    > rectHandle.getY() + diffBelow) {
                return false;
            }
        }

        return true;
    }

    /**
     * Ends a gesture: repaints, empties the selection holder, toggles canvas activation and
     * restores the active figure's items if there was one, then clears the figure, handle index,
     * minimum sizes, rect and line previews, role handles and collected presentations, consumes
     * the event and drops the Shift flag.
     */
    private void cancelResize(MouseEvent e) {
        diagramCanvas.repaintView();
        selectionHolder.clearFigures();
        // The active figure is read before activate and deactivate run, so the check below
        // reflects the state before the toggle.
        ActiveFigure af = editor.getActiveFigure();
        diagramCanvas.activate();
        diagramCanvas.deactivate();
        diagramCanvas.repaintView();
        if (af != null) {
            diagramCanvas.resetItems();

            diagramCanvas.activate();
        }
        selectedFigure = null;
        handleIndex = -1;
        // Minimums go to 0 here; mousePressed restores the defaults through resetBounds before a
        // new handle takes effect.
        minWidth = 0;
        minHeight = 0;
        if (rectHandle != null) {
            rectHandle = null;
        }
        lineHandle = null;
        if (selectedRoleHandles != null) {
            selectedRoleHandles.clear();
        }
        selectedPresentations.clear();
        e.consume();
        shiftPressed = false;
    }

    /**
     * Each drag event may refresh sequence diagram selections or veto the move for mind maps, then
     * rebuilds the preview at the cursor, reports drag direction and repaints. Every exit after
     * beginUpdate goes through refreshView, which closes the canvas update.
     */
    public void mouseDragged(MouseEvent e) {
        if (selectedFigure == null) {
            return;
        }
        CanvasPainter.beginUpdate(diagramCanvas);
        PresentationRef ref =
            (PresentationRef) selectedFigure.getPresentationRef();
        IUPresentation pres = null;
        if (editor.getDiagram2() instanceof USequenceDiagram) {
            /*
             * 連結フラグメント・インタラクションのリサイズ中は、それらを含む矩形にかかる要素を選択状態にして
             * 一緒にリサイズできるようにする
             */
            pres = ref.getPresentation();
            // The role and fragment selection here uses the preview box from the previous drag
            // event, since applyResize runs later in this method; while no preview exists yet
            // nothing is selected.
            if (pres instanceof ICombinedFragmentPresentation) {
                ICombinedFragmentPresentation cfp =
                    ((ICombinedFragmentPresentation) pres);
                selectRolesInRange(e);
                updateFragmentSelection(cfp);
                // Covered roles are appended after the fragment scan so the command moves them
                // along with the fragment.
                selectedPresentations.addAll(collectSelectedElements(false));
            } else if (pres instanceof IInteractionUsePresentation) {
                selectRolesInRange(e);
                // For interaction uses the list is replaced with the models of the covered roles
                // rather than their presentations.
                selectedPresentations = collectSelectedElements(true);
            }
        }
        if (editor.getDiagram2() instanceof UMindMapDiagram) {
            if (isResizeHandle(selectedFigure)) {
                pres = ((IMMTopicPresentation) ref.getPresentation())
                    .getImagePresentation();
            } else {
                pres = ref.getPresentation();
            }

            if (pres instanceof IMMEdgePresentation) {
                refreshView();
                return;
            } else if (pres instanceof IMMTopicPresentation) {
                IMMTopicPresentation topicPres = (IMMTopicPresentation) pres;

                // A topic attached directly to the root may not be dragged across the root's
                // centre line: right-side topics ignore a cursor left of it and left-side topics
                // one right of it.
                if (!topicPres.isRoot()
                    && topicPres.getParent().isRoot()) {
                    double x = coordinateConverter.toModelX(e.getX());
                    double centerX = topicPres.getParent().getCenterX();
                    if (topicPres.getPosition().equals("right")) {
                        if (x < centerX) {
                            refreshView();
                            return;
                        }
                    } else if (topicPres
                        .getPosition()
                        .equals("left")) {
                        if (x > centerX) {
                            refreshView();
                            return;
                        }
                    }
                }
            }
        }
        // Marks a drag in progress so a Shift press or release during it reapplies the resize.
        keyConsumed = true;
        dragPoint.x = e.getX();
        dragPoint.y = e.getY();

        // applyResize must come first, because computeDragDirection reads the rect preview it
        // creates.
        applyResize();
        computeDragDirection(e);
        refreshView();

        e.consume();
    }

    /**
     * Lists the keys of selectedRoleHandles, as role presentations or, when isModelReturn is true,
     * as their models; an empty map gives an empty list.
     */
    private List collectSelectedElements(boolean isModelReturn) {
        List selectedPresentations = new ArrayList();
        if (selectedRoleHandles != null) {
            Iterator iterator = selectedRoleHandles.keySet().iterator();
            while (iterator.hasNext()) {
                IClassifierRolePresentation pres =
                    (IClassifierRolePresentation) iterator.next();
                if (isModelReturn) {
                    selectedPresentations.add(pres.getModel());
                } else {
                    selectedPresentations.add(pres);
                }
            }
        }
        return selectedPresentations;
    }

    /**
     * Keeps selectedPresentations in step with the fragment preview: each diagram presentation in
     * this fragment's scope is added when it lies inside the preview and removed when it does not;
     * the fragment itself is never added.
     */
    private void updateFragmentSelection(ICombinedFragmentPresentation cfp) {
        if (rectHandle == null) {
            return;
        }

        List presentations =
            editor.getDiagram2().getPresentations();

        for (Object obj : presentations) {
            if (!(obj instanceof IUPresentation)) {
                continue;
            }

            // Elements sitting in an operand of a different fragment are left out of the scan.
            if (isElementOutsideFragment(
                    ((IUPresentation) obj).getModel(),
                    (UCombinedFragment) cfp.getModel())) {
                continue;
            }

            if (cfp != obj) {
                if (isInsideFragmentArea(cfp, (IUPresentation) obj)) {
                    if (!selectedPresentations.contains(obj)) {
                        selectedPresentations.add(obj);
                    }
                } else {
                    selectedPresentations.remove(obj);
                }
            }
        }

    }

    /**
     * Messages are judged by their operand and interaction fragments by their enclosing operand;
     * any other element, or one with no operand, counts as inside.
     */
    private boolean isElementOutsideFragment(
            UModelElement element, UCombinedFragment cf) {

        if (element instanceof UMessage) {
            UInteractionOperand op = ((UMessage) element).getOperand();
            if (isOperandOutside(op, cf)) {
                return true;
            }
        } else if (element instanceof UInteractionFragment) {
            UInteractionOperand op =
                ((UInteractionFragment) element).getEnclosingOperand();
            if (isOperandOutside(op, cf)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An operand is outside unless it belongs to this fragment or is the operand the fragment
     * itself sits in; a null operand is never outside.
     */
    private boolean isOperandOutside(
            UInteractionOperand op, UCombinedFragment cf) {
        if (op != null
            && op.getEnclosingFragment() != cf
            && op != cf.getEnclosingOperand()) {
            return true;
        }
        return false;
    }

    /**
     * Judges containment against the preview box, edges included. A message needs its first judge
     * point inside the box and its second within the box's x range; an interaction fragment needs
     * both corners inside; state invariant presentations and all other kinds count as not inside.
     */
    private boolean isInsideFragmentArea(
            ICombinedFragmentPresentation cfp, IUPresentation mightInside) {
        double areaWidth = rectHandle.getWidth();
        double areaHeight = rectHandle.getHeight();

        if (mightInside instanceof IMessagePresentation) {
            Pnt2d[] points = ((IMessagePresentation) mightInside)
                .getPointsForJudge();

            return points[0].getX() >= rectHandle.getX()
                && points[0].getX() <= rectHandle.getX() + areaWidth
                && points[0].getY() >= rectHandle.getY()
                && points[0].getY() <= rectHandle.getY() + areaHeight
                && points[1].getX() >= rectHandle.getX()
                && points[1].getX() <= rectHandle.getX() + areaWidth;
        }

        if (mightInside.getModel() instanceof UInteractionFragment) {
            ILabelPresentation mightInside2 = (ILabelPresentation) mightInside;

            if (mightInside instanceof StateInvariantPresentation) {
                return false;
            }

            Pnt2d p0 = mightInside2.getLocation();
            Pnt2d p1 = new Pnt2d(
                p0.x + mightInside2.getWidth(),
                p0.y + mightInside2.getHeight());

            return p0.x >= rectHandle.getX()
                && p0.x <= rectHandle.getX() + areaWidth
                && p0.y >= rectHandle.getY()
                && p0.y <= rectHandle.getY() + areaHeight
                && p1.x >= rectHandle.getX()
                && p1.x <= rectHandle.getX() + areaWidth
                && p1.y >= rectHandle.getY()
                && p1.y <= rectHandle.getY() + areaHeight;
        }

        return false;
    }

    /**
     * Marks every classifier role whose centre x falls within the preview's x range and unmarks
     * the rest; a preview at x 100 with width 200 covers roles centred from 100 to 300. Popup
     * clicks and a missing preview change nothing.
     */
    private void selectRolesInRange(MouseEvent e) {
        if (MouseButtonUtil.isPopupClick(e)) {
            return;
        }
        if (rectHandle == null) {
            return;
        }

        List presentations =
            editor.getDiagram2().getPresentations();
        Iterator ite = presentations.iterator();
        while (ite.hasNext()) {
            Object obj = ite.next();

            if (obj instanceof IClassifierRolePresentation) {
                IClassifierRolePresentation role =
                    (IClassifierRolePresentation) obj;

                boolean compose = rectHandle.getX()
                    <= role.getCenterX()
                    && rectHandle.getX() + rectHandle.getWidth()
                        >= role.getCenterX();
                if (compose) {
                    addRoleHandle((IRectPresentation) role);
                } else {
                    removeRoleHandle((IRectPresentation) role);
                }
            }
        }
    }

    /**
     * Adds an outline box matching the role's bounds to the map and the selection holder, then
     * rebuilds the canvas items; a role already present is left alone.
     */
    private void addRoleHandle(IRectPresentation role) {
        if (selectedRoleHandles.containsKey(role)) {
            return;
        }
        Pnt2d pt = role.getLocation();
        double width = role.getWidth();
        double height = role.getHeight();
        BoxFigure f = new BoxFigure(pt.x, pt.y, width, height);
        selectedRoleHandles.put(role, f);
        f.setHandleStyle(11);
        f.setLineStyle(0);
        f.setHandleSize(2);
        selectionHolder.addFigure(f);
        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
    }

    /**
     * Removes a role's outline from the map and the selection holder and rebuilds the canvas
     * items; a role not in the map changes nothing.
     */
    private void removeRoleHandle(IRectPresentation role) {
        if (selectedRoleHandles != null
            && selectedRoleHandles.containsKey(role)) {
            BoxFigure figure = (BoxFigure) selectedRoleHandles.remove(role);
            selectionHolder.removeFigure(figure);
            figure = null;
        } else {
            return;
        }

        diagramCanvas.clearItems();
        diagramCanvas.refreshItems();
    }

    /**
     * Works out which of left, right, up and down to report with the event. Type rules clear
     * directions that do not apply to the grabbed part or that point past the preview, then only
     * directions matching the cursor's motion since the last event survive.
     */
    public void computeDragDirection(MouseEvent e) {
        boolean up = true;
        boolean down = true;
        boolean le = true;
        boolean ri = true;
        PresentationRef ref =
            (PresentationRef) selectedFigure.getPresentationRef();
        IUPresentation pres = null;
        if (isResizeHandle(selectedFigure)) {
            pres = ((IMMTopicPresentation) ref.getPresentation())
                .getImagePresentation();
        } else {
            pres = ref.getPresentation();
        }
        double x = coordinateConverter.toModelX(e.getX());
        double y = coordinateConverter.toModelY(e.getY());
        // Activations resize only vertically; up is cleared when the cursor is above the preview's
        // anchored top and down when it is below its bottom.
        if (pres instanceof IActivationPresentation) {
            IActivationPresentation return_ = (IActivationPresentation) pres;
            Pnt2d prevP0 = return_.getLocation();

            double width = rectHandle.getWidth();
            double height = rectHandle.getHeight();

            Pnt2d p0 = computeAnchorPoint(
                prevP0,
                return_.getWidth(),
                return_.getHeight(),
                width,
                height);

            double dragY = coordinateConverter.toModelY(e.getY());
            // オブジェクトの左側などからのドラッグに対応

            if (dragY < p0.getY()) {
                up = false;
            }
            // オブジェクトの左側などでのドラッグに対応

            if (dragY > p0.getY() + rectHandle.getHeight()) {
                down = false;
            }
            le = false;
            ri = false;
        } else if (ref.getExtra() != null
            && ref.getExtra().equals("lifeline")) {
            // A lifeline only grows downward; up is cleared when the cursor would make it shorter
            // than minHeight.
            IClassifierRolePresentation role =
                (IClassifierRolePresentation) pres;
            Pnt2d pt = role.getLocation();
            double height = coordinateConverter.toModelY(e.getY()) - pt
                    .getY();
            if (height < minHeight) {
                up = false;
                height = minHeight;
            }
            ri = false;
            le = false;
        } else if (pres instanceof IClassifierRolePresentation) {
            // Other role parts resize only horizontally; a side is cleared when the cursor is
            // beyond that edge of the preview.
            up = false;
            down = false;
            if (x < rectHandle.getX()) {
                le = false;
            }
            if (x > rectHandle.getX() + rectHandle.getWidth()) {
                ri = false;
            }
        } else if (pres instanceof IMessageCLPresentation) {
            // Presentations of this type report no direction at all.
            up = false;
            down = false;
            le = false;
            ri = false;
        } else if (rectHandle != null) {
            // Generic boxes clear a side when the cursor is past that edge of the preview; the
            // left edge is checked before the right, and the bottom before the top.
            double left = rectHandle.getX();
            double top = rectHandle.getY();
            double right = rectHandle.getX() + rectHandle.getWidth();
            double bottom = rectHandle.getY() + rectHandle.getHeight();
            if (x < left) {
                le = false;
            } else if (x > right) {
                ri = false;
            }
            if (y > bottom) {
                down = false;
            } else if (y < top) {
                up = false;
            }
        }
        // Motion in screen pixels keeps at most one horizontal and one vertical direction; with no
        // motion on an axis, right and down are the ones cleared. Moving from (200,150) to
        // (210,140) clears left and down.
        if (e.getX() > lastMousePoint.x) {
            le = false;
        } else {
            ri = false;
        }
        if (e.getY() > lastMousePoint.y) {
            up = false;
        } else {
            down = false;
        }
        dispatchMouseEvent(e, le, ri, up, down);
        lastMousePoint.x = e.getX();
        lastMousePoint.y = e.getY();
    }

    /**
     * Builds the lifeline preview from the lifeline's top straight down to the cursor, never
     * shorter than minHeight; top 80, minHeight 40 and cursor y 100 end it at 120. Only a
     * reference whose extra is "lifeline" gets real points.
     */
    private PolylineFigure createLifelineHandle(
        ExtensionPointFigure figure, double x, double y) {
        PresentationRef pref =
            (PresentationRef) selectedFigure.getPresentationRef();
        IClassifierRolePresentation role =
            (IClassifierRolePresentation) pref.getPresentation();

        Pnt2d[] pts = { new Pnt2d(), new Pnt2d() };

        String extra = (String) pref.getExtra();
        if (extra.equals("lifeline")) {
            double end = Math.max(y, role.getLifelineLocY() + minHeight);

            pts[0] = role.getLifelineLocation();
            pts[1].set(role.getLifelineLocX(), end);
        }

        PolylineFigure newFigure = new PolylineFigure(pts);
        newFigure.setHandleStyle(3);
        return newFigure;
    }

    /**
     * Builds the rectangle preview by holding the handle diagonally opposite the grabbed one,
     * (index + 2) % 4, and stretching toward the cursor within the limits; each corner index has
     * its own bounds helper, and other indices are reported through ErrorReporter.
     */
    private BoxFigure createRectHandle(
        ExtensionPointFigure figure, int selectedHandleIndex, double x, double y) {
        Rectangle2d bounds = null;
        Pnt2d[] fixedHandles = figure.getHandlePoints();
        // ドラッグ中のハンドルの対角にあるハンドルを固定点にする
        Pnt2d fixedHandlePoint =
            fixedHandles[(selectedHandleIndex + 2) % 4];

        switch(selectedHandleIndex) {
        case 3:
            bounds = computeUpHandleBounds(fixedHandlePoint, x, y);
            break;
        case 2:
            bounds = computeLeftHandleBounds(fixedHandlePoint, x, y);
            break;
        case 1:
            bounds = computeRightHandleBounds(fixedHandlePoint, x, y);
            break;
        case 0:
            bounds = computeDownHandleBounds(fixedHandlePoint, x, y);
            break;
        default:
            ErrorReporter.reportImpossibleAction();
        }

        BoxFigure newFigure = new BoxFigure(bounds);
        newFigure.setHandleStyle(3);
        newFigure.setLineStyle(0);
        return newFigure;
    }

    /**
     * Bounds for dragging handle 1: the fixed corner is the top-right, and the box runs left and
     * down to the cursor. Width clamping recomputes the left edge from the fixed corner, height
     * clamping keeps the top; fixed (200,50) and cursor (150,120) give x 150, y 50, 50x70.
     */
    private Rectangle2d computeRightHandleBounds(
        Pnt2d fixedHandle, double x, double y) {
        double px = x;
        double py = y;
        double prevDx = fixedHandle.x - x;
        double prevDy = fixedHandle.y - y;
        double dx = x;
        double dy = fixedHandle.y;
        double width = fixedHandle.x - x;
        double height = y - fixedHandle.y;
        if (width < minWidth) {
            width = minWidth;
            dx = fixedHandle.x - width;
        }
        if (width > maxWidth) {
            width = maxWidth;
            dx = fixedHandle.x - width;
        }
        if (height < minHeight) {
            height = minHeight;
        }
        if (height > maxHeight) {
            height = maxHeight;
        }

        return new Rectangle2d(dx, dy, width, height);
    }

    // ラインの場合のハンドル図形を作成する
    private PolylineFigure createLineHandle(
        ExtensionPointFigure figure, int selectedHandleIndex, Pnt2d freeHandle) {
        // The fixed end of a line is the other of its two handles: index 0 keeps point 1 and index
        // 1 keeps point 0.
        Pnt2d[] fixedHandles = figure.getHandlePoints();
        Pnt2d fixedHandle = fixedHandles[(selectedHandleIndex + 3) % 2];
        Pnt2d[] pts = new Pnt2d[] { fixedHandle, freeHandle };
        PolylineFigure newFigure = new PolylineFigure(pts);
        newFigure.setHandleStyle(3);
        newFigure.setLineStyle(0);
        return newFigure;
    }

    /**
     * Bounds for dragging handle 2: the fixed corner is the top-left, which the box keeps, and
     * width and height are the cursor's clamped distance from it. Fixed (10,20) and cursor
     * (110,70) give 100x50; a cursor at (12,70) with minWidth 10 still gives width 10.
     */
    private Rectangle2d computeLeftHandleBounds(
        Pnt2d fixedHandle, double x, double y) {
        double px = x;
        double py = y;

        double prevDx = fixedHandle.x - x;
        double prevDy = fixedHandle.y - y;

        double dx = fixedHandle.x;
        double dy = fixedHandle.y;
        double width = x - fixedHandle.x;
        double height = y - fixedHandle.y;

        if (width < minWidth) {
            width = minWidth;
        }
        if (width > maxWidth) {
            width = maxWidth;
        }
        if (height < minHeight) {
            height = minHeight;
        }
        if (height > maxHeight) {
            height = maxHeight;
        }

        return new Rectangle2d(dx, dy, width, height);
    }

    /**
     * Bounds for dragging handle 3: the fixed corner is the bottom-left, width grows right from it
     * and the top follows the cursor; height clamping moves the top to keep the bottom still.
     * Fixed (10,100), cursor (60,95) and minHeight 10 give y 90 and 50x10.
     */
    private Rectangle2d computeUpHandleBounds(
        Pnt2d fixedHandle, double x, double y) {
        double px = x;
        double py = y;
        double prevDx = fixedHandle.x - x;
        double prevDy = fixedHandle.y - y;
        double dx = fixedHandle.x;
        double dy = y;
        double width = x - fixedHandle.x;
        double height = fixedHandle.y - y;
        if (width < minWidth) {
            width = minWidth;
        }
        if (width > maxWidth) {
            width = maxWidth;
        }
        if (height < minHeight) {
            height = minHeight;
            dy = fixedHandle.y - height;
        }
        if (height > maxHeight) {
            height = maxHeight;
            dy = fixedHandle.y - height;
        }
        return new Rectangle2d(dx, dy, width, height);
    }

    /**
     * Bounds for dragging handle 0: the fixed corner is the bottom-right, the top-left follows the
     * cursor, and clamping moves it back to keep the fixed corner still. Fixed (100,80) and cursor
     * (40,30) give 60x50 at (40,30); a cursor at (95,30) with minWidth 10 gives x 90.
     */
    private Rectangle2d computeDownHandleBounds(
        Pnt2d fixedHandle, double x, double y) {

        double width = fixedHandle.x - x;
        double height = fixedHandle.y - y;
        double dx = x;
        double dy = y;
        if (width < minWidth) {
            width = minWidth;
            dx = fixedHandle.x - width;
        }
        if (width > maxWidth) {
            width = maxWidth;
            dx = fixedHandle.x - width;
        }
        if (height < minHeight) {
            height = minHeight;
            dy = fixedHandle.y - height;
        }
        if (height > maxHeight) {
            height = maxHeight;
            dy = fixedHandle.y - height;
        }

        return new Rectangle2d(dx, dy, width, height);
    }

    /**
     * Finds the new top-left after a size change with the corner opposite the grabbed handle held
     * still. (50,50) at 100x40 resized to 120x60 gives (30,30) from handle 0 and (50,30) from
     * handle 3; handle 2 returns a copy and any other index null.
     */
    private Pnt2d computeAnchorPoint(
        Pnt2d p0, double width, double height, double newWidth, double newHeight) {
        Pnt2d newP0 = null;
        switch (handleIndex) {
        case 0:
            newP0 = new Pnt2d(
                p0.x - (newWidth - width), p0.y - (newHeight - height));
            break;
        case 1:
            newP0 = new Pnt2d(p0.x - (newWidth - width), p0.y);
            break;
        case 2:
            newP0 = new Pnt2d(p0.x, p0.y);
            break;
        case 3:
            newP0 = new Pnt2d(p0.x, p0.y - (newHeight - height));
        }
        return newP0;
    }

    /**
     * Shift switches ratio-keeping and axis snapping on; during a drag the preview is rebuilt at
     * once at the last drag point, so the change shows without moving the mouse.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftPressed = true;
            if (keyConsumed) {
                applyResize();
                refreshView();
            }
            e.consume();
        }
    }

    /**
     * Closes the canvas update started with CanvasPainter.beginUpdate.
     */
    private void refreshView() {
        CanvasPainter.endUpdate(diagramCanvas);
    }

    /**
     * Releasing Shift rebuilds the preview the same way, now without the Shift constraints.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
            shiftPressed = false;
            if (keyConsumed) {
                applyResize();
                refreshView();
            }
            e.consume();
        }
    }

    /**
     * Rebuilds the preview for the latest drag point. The previous previews leave the selection
     * holder first so only one is shown, then a box, line or lifeline is built for the
     * presentation type, with type-specific clamping of the cursor before the bounds helpers apply
     * the limits.
     */
    private void applyResize() {
        if (selectedFigure == null) {
            return;
        }
        if (rectHandle != null) {
            selectionHolder.removeFigure(rectHandle);
        }
        if (elementHandle != null) {
            selectionHolder.removeFigure(elementHandle);
        }
        if (lifelineHandle != null) {
            selectionHolder.removeFigure(lifelineHandle);
        }
        if (lineHandle != null) {
            selectionHolder.removeFigure(lineHandle);
        }
        // dragPoint holds screen pixels and is converted here, so reruns from key events use the
        // same cursor position.
        double cx = coordinateConverter.toModelX(dragPoint.x);
        double cy = coordinateConverter.toModelY(dragPoint.y);
        lastPoint.x = cx;
        lastPoint.y = cy;

        PresentationRef ref =
            (PresentationRef) selectedFigure.getPresentationRef();
        IUPresentation pres = null;
        if (isResizeHandle(selectedFigure)) {
            pres = ((IMMTopicPresentation) ref.getPresentation())
                .getImagePresentation();
        } else {
            pres = ref.getPresentation();
        }
        if (pres instanceof ISwimlanePresentation) {
            // 水泳レーンは大きさ固定
        } else {
            // Lifelines get the lifeline preview; every other part of a role gets a box preview.
            if (pres instanceof IClassifierRolePresentation) {
                if ("lifeline".equals(ref.getExtra())) {
                    lifelineHandle =
                        createLifelineHandle(selectedFigure, cx, cy);
                    selectionHolder.addFigure(lifelineHandle);
                } else {
                    rectHandle =
                        createRectHandle(
                            selectedFigure, handleIndex, cx, cy);
                    selectionHolder.addFigure(rectHandle);
                }
            } else if (pres instanceof IActivationPresentation) {
                IActivationPresentation return_ =
                    (IActivationPresentation) pres;

                // An activation keeps x at getMinX and only y is clamped: top handles (0 or 3)
                // take max(cursor, getMinLimitY) capped at getResizeMinY, bottom handles
                // min(cursor, getMinLimitMaxY) raised to getResizeMaxY. A top handle with cursor
                // 50, limit 80 and cap 120 gives 80.
                double newY = 0;
                if (handleIndex == 3
                    || handleIndex == 0) {
                    double newHeihgt = Math.max(cy, return_.getMinLimitY());
                    newY = Math.min(newHeihgt, return_.getResizeMinY());
                } else {
                    double newHeihgt = Math.min(cy, return_.getMinLimitMaxY());
                    newY = Math.max(newHeihgt, return_.getResizeMaxY());
                }

                double newX = return_.getMinX();
                rectHandle =
                    createRectHandle(selectedFigure, handleIndex, newX, newY);
                selectionHolder.addFigure(rectHandle);
            } else if (pres instanceof ITerminationPresentation) {
                // The termination's own width shadows the minWidth field for the centring math
                // below.
                double minWidth = ((ITerminationPresentation) pres).getWidth();
                rectHandle =
                    createRectHandle(
                        selectedFigure, handleIndex, cx, cy);

                double newX = rectHandle.getX();
                IClassifierRolePresentation father =
                    ((ITerminationPresentation) pres).getFather();
                // The top may not rise above the owner role's getMinLifelineMaxY; when it would,
                // the top moves down to it and the height shrinks by the difference, so top 90,
                // height 40 and limit 100 give top 100 and height 30.
                double minY = father.getMinLifelineMaxY();

                double newY = Math.max(minY, rectHandle.getY());
                double newWidth = rectHandle.getWidth();
                double newHeight = Math.min(
                    rectHandle.getHeight() - (minY - rectHandle.getY()),
                    rectHandle.getHeight());
                // Handles 2 and 3 keep the old centre: x shifts by half the gap between old and
                // new width. Handles 0 and 1 snap to a 10-wide box centred on the lifeline when
                // the left edge lies right of the lifeline minus 5, or else widen to 2 * newWidth
                // - minWidth, so old 20 and preview 30 give 40.
                if (handleIndex != 0
                    && handleIndex != 1) {
                    rectHandle.setBounds(
                        newX + minWidth / 2 - newWidth / 2,
                        newY,
                        newWidth,
                        newHeight);
                } else {
                    if (newX > father.getLifelineLocX() - 5.0D) {
                        rectHandle.setBounds(
                            father.getLifelineLocX() - 5.0D,
                            newY,
                            10.0D,
                            newHeight);
                    } else {
                        rectHandle.setBounds(
                            newX, newY, 2.0D * newWidth - minWidth, newHeight);
                    }
                }
                selectionHolder.addFigure(rectHandle);
            } else if (pres instanceof IMessageCLPresentation) {
                // These presentations get an empty 0x0 box as their preview.
                rectHandle = new BoxFigure(0, 0, 0, 0);
                selectionHolder.addFigure(rectHandle);
            } else {
                if (pres instanceof ILinePresentation) {
                    // The line preview runs from the fixed end to lastPoint; with Shift held it is
                    // snapped to its dominant axis before being shown.
                    lineHandle = createLineHandle(
                        selectedFigure, handleIndex, lastPoint);
                    if (shiftPressed) {
                        snapLineToAxis();
                    }
                    selectionHolder.addFigure(lineHandle);
                    return;
                } else if (isResizeSupported(pres)) {
                    rectHandle = new BoxFigure();
                    selectionHolder.addFigure(rectHandle);
                } else if (pres instanceof ICombinedFragmentPresentation) {
                    // 連結フラグメントプレゼンテーション
                    ICombinedFragmentPresentation combFra =
                        (ICombinedFragmentPresentation) pres;
                    // Only fragments with operands clamp the cursor, keeping the dragged edge a
                    // margin of the label height plus 34 away from the nearest operand separator.
                    if (combFra.getOperandOffsets().size() > 0) {
                        if (handleIndex == 0 || handleIndex == 3) {
                            // 上側のハンドルを持っている場合
                            int lastIndex = 1;
                            double diff = combFra.getOperandOffset(lastIndex);
                            // Top handles: the cursor may go no lower than getMinY plus the
                            // operand 1 offset minus the label height and 34; getMinY 100, offset
                            // 80 and label 20 cap it at 126, so a cursor at 140 becomes 126.
                            if (!(combFra.getMinY() + diff
                                > cy + combFra.getLabelHeight() + 34)) {
                                cy = combFra.getMinY() + diff
                                        - combFra.getLabelHeight() - 34;
                            }
                        } else {
                            // 下側のハンドルを持っている場合
                            double diff = combFra.getOperandOffset(
                                combFra.getOperandOffsets().size());

                            // Bottom handles: the cursor is raised to at least getMinY plus the
                            // last offset plus the label height plus 34.
                            if (!(combFra.getMinY() + diff
                                    + combFra.getLabelHeight() + 34 < cy)) {
                                cy = combFra.getMinY() + diff + combFra
                                    .getLabelHeight() + 34;
                            }
                        }
                    }
                    rectHandle = createRectHandle(
                        selectedFigure, handleIndex, cx, cy);
                    selectionHolder.addFigure(rectHandle);
                } else if (pres instanceof IInteractionUsePresentation) {

                    // ゲートを越えないように調整
                    IInteractionUsePresentation interUse =
                        (IInteractionUsePresentation) pres;
                    // Top handles may not go below the top gate's y and bottom handles not above
                    // the bottom gate's y; a missing gate imposes no limit.
                    if (handleIndex == 0 || handleIndex == 3) {
                        // 上側のハンドルを持っている場合
                        if (interUse.getTopGatePs() != null
                            && cy > interUse.getTopGatePs().getLocation().y) {
                            cy = interUse.getTopGatePs().getLocation().y;
                        }
                    } else {
                        // 下側のハンドルを持っている場合
                        if (interUse.getBottomGatePs() != null
                            && cy < interUse.getBottomGatePs()
                                .getLocation().y) {
                            cy = interUse.getBottomGatePs().getLocation().y;
                        }
                    }

                    rectHandle =
                        createRectHandle(
                            selectedFigure, handleIndex, cx, cy);
                    selectionHolder.addFigure(rectHandle);

                } else {
                    // Ratio-keeping resize: the grabbed corner is the handle nearest the press
                    // point, its opposite corner is the base, and the cursor is projected so the
                    // box keeps its width-to-height ratio.
                    if (isFreeResizable(pres)) {
                        // 縦横比を保ったままリサイズする
                        Pnt2d[] handlePoint =
                            selectedFigure.getHandlePoints();

                        // Nearest handle by squared distance; ties keep the earlier index.
                        int pointIndex = 0;
                        double distance = -1;
                        for (int j = 0; j < handlePoint.length; j++) {
                            double temp = Math.pow(
                                startPoint.x - handlePoint[j].getX(), 2)
                                + Math.pow(
                                    startPoint.y - handlePoint[j].getY(), 2);
                            if (distance < 0) {
                                distance = temp;
                            } else if (distance > temp) {
                                distance = temp;
                                pointIndex = j;
                            }
                        }

                        // pointIndexは、最も近い位置にあるHandlePointsのインデックス
                        double baseX = handlePoint[(4 + pointIndex - 2) % 4].getX();
                        // The base is the diagonally opposite corner, templeX and templeY the box
                        // vector from it to the grabbed corner, and x and y below how many times
                        // that vector the cursor reaches on each axis.
                        double baseY = handlePoint[(4 + pointIndex - 2) % 4].getY();
                        double templeX =
                            handlePoint[pointIndex].getX() - baseX;
                        double templeY =
                            handlePoint[pointIndex].getY() - baseY;
                        double diffX = cx - baseX;
                        double diffY = cy - baseY;
                        double x = diffX / templeX;
                        double y = diffY / templeY;

                        // 縦横どちらかを調整
                        if (x < y && y > 0) {
                            // The larger positive ratio wins and the other axis is stretched to
                            // match: base (0,0), corner (100,50) and cursor (150,60) give ratios
                            // 1.5 and 1.2, so cy becomes 75 and the box is 150x75, still 2:1.
                            cx = baseX + templeX * y;
                        } else if (x > y && x > 0) {
                            cy = baseY + templeY * x;
                        }
                        // The adjusted corner is stored so lastPoint matches the preview.
                        lastPoint.x = cx;
                        lastPoint.y = cy;
                    }
                    rectHandle =
                        createRectHandle(selectedFigure, handleIndex, cx, cy);
                    selectionHolder.addFigure(rectHandle);
                }
            }
        }
    }

    /**
     * Action states whose stereotype has a shape definition with an icon always keep their ratio.
     * Everything else does so only while Shift is held, except use cases, which qualify only in
     * notation 2 with an icon id.
     */
    private boolean isFreeResizable(IUPresentation pres) {
        if (pres instanceof IActionStatePresentation) {
            ShapeDefinition def = ShapeDefinition
                            .forName(((IActionStatePresentation) pres)
                                .getStereotype());

            if (def != null && def.hasIcon()) {
                return true;
            }
        }
        return shiftPressed 
            && !(pres instanceof IUseCasePresentation
                && !(((IUseCasePresentation) pres).getNotationType() 
                    == 2
                && ((IUseCasePresentation) pres).getIconID() != null));
    }

    /**
     * Answers false for every presentation; applyResize asks it before its combined fragment,
     * interaction use and generic box branches.
     */
    public boolean isResizeSupported(IUPresentation pres) {
        return false;
    }

    /**
     * Makes the line preview horizontal or vertical by moving its second point onto the first
     * point's row or column, whichever axis the line spans more, with a tie going vertical; (0,0)
     * to (50,10) becomes (0,0) to (50,0). Lines without exactly two points are left alone.
     */
    private void snapLineToAxis() {
        Pnt2d[] points = lineHandle.getPoints();

        if (points == null || points.length != 2) {
            return;
        }

        Pnt2d p0 = points[0];
        Pnt2d p1 = points[1];

        double dx = Math.abs(p1.x - p0.x);
        double dy = Math.abs(p1.y - p0.y);

        if (dx > dy) {
            p1.y = p0.y;
        } else {
            p1.x = p0.x;
        }
        lineHandle.setPoints(points);
    }
}
