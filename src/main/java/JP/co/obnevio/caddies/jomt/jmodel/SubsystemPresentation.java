/*
 * Draws and sizes a UML subsystem figure: a head holding the name and stereotypes, an operation
 * block under it, and two compartments for child figures, specification elements on the left and
 * realization elements on the right. A stored intersection point fixes where the horizontal line
 * under the operation block meets the vertical line between the compartments. Child figures are
 * sorted into one of two lists by where they sit. resize() drives layout: it re-derives the
 * intersection, builds an enclosing rectangle from the head, operation block and both
 * compartments, then shifts children so the intersection stays between them. storeState and
 * restoreState save and reload the lists, intersection and display flags through an undo table.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.AppContext;
import unnamed.ColorParser;
import unnamed.ModelDocument;
import unnamed.ModelTextFormatter;
import unnamed.TextMetrics;

/**
 * Subsystem figure that adds operation display flags and the two child lists to the package figure
 * it extends.
 */
public class SubsystemPresentation extends PackagePresentation
        implements ISubsystemPresentation {

    /**
     * 操作の可視性の表示フラグです。
     */
    public boolean visibilityKindVisibility = true;

    /**
     * 操作のパラメータの表示フラグです。
     */
    public boolean parameterVisibility = true;

    /**
     * 操作のパラメータのタイプの表示フラグです。
     */
    public boolean parameterTypeVisibility = true;

    /**
     * 操作のリターンタイプの表示フラグです。
     */
    public boolean returnTypeVisibility = true;

    /**
     * Subsystemのdetailの表示フラグです。
     * falseの場合は仕様要素/実現要素/操作の表示が省略されます。
     *
     */
    public boolean detailVisibility = true;

    /**
     * 操作のステレオタイプの表示フラグです。
     *
     */
    public boolean operationStereotypeVisibility = true;
    /**
     * 操作の制約の表示フラグです。
     *
     */
    public boolean operationConstraintVisibility = true;

    /**
     * Classifierのスコープを表します。
     */
    public static final String CLASSIFIER_SCOPE = "Classifier";
    /**
     * インスタンスのスコープを表します。
     */
    public static final String INSTANCE_SCOPE = "Instance";

    /**
     * 名前ブロックの上余白を表します。
     */
    public static final double NAME_TOP_OFFSET = 4;
    /**
     * 名前ブロックの下余白を表します。
     */
    public static final double NAME_BOTTOM_OFFSET = 4;

    /**
     * 操作部分の幅、高さの最小値を表します。
     */
    public static final double OPERATION_BLOCK_MIN_WIDTH = 80;
    /**
     * Lower bound returned by getDefaultOperationBlockHeight; setLocation also uses it to place
     * the first intersection below the head.
     */
    public static final double OPERATION_BLOCK_MIN_HEIGHT = 50;


    /**
     * Specificationブロックの幅、高さの最小値を表します。
     */
    public static final double SPECIFICATION_BLOCK_MIN_WIDTH = 80;
    /**
     * Minimum height of the specification compartment, used by getSpecificationResizeRect and by
     * the up and down resize limits.
     */
    public static final double SPECIFICATION_BLOCK_MIN_HEIGHT = 70;

    /**
     * Realizationブロックの幅、高さの最小値を表します。
     */
    public static final double REALIZATION_BLOCK_MIN_WIDTH = 120;
    public static final double REALIZATION_BLOCK_MIN_HEIGHT = 120;

    /**
     * The measured size of these two labels sets the smallest width, and for the specification
     * label also the height, that each compartment can take.
     */
    public static final String SPECIFICATION_STRING = "Specification Elements";
    public static final String REALIZATION_STRING = "Realization Elements";

    /**
     * Division Lineの位置をイメージします。
     */
    public static final double LINE_OFFSET = 1 - 1;

    /**
     * Added to the name block height to give the full head height used in every vertical offset
     * below.
     */
    public static final double HEAD_HEIGHT = 15;

    /**
     * Top and bottom padding in getDefaultOperationBlockHeight, placed around the stacked
     * operation lines.
     */
    public static final double METHOD_BT_OFFSET = 4;
    public static final double METHOD_BB_OFFSET = 7;

    /**
     * Child figures in the left (specification) compartment; changed through the add and remove
     * methods, replaced in restoreState, and reset to empty in clone.
     */
    private List specificationElements = new ArrayList(0);
    /**
     * Child figures in the right (realization) compartment, handled the same way as the
     * specification list.
     */
    private List realizationElements = new ArrayList(0);

    /**
     * Fixed so readObject can still load streams that lack the three flags it defaults.
     */
    public static final long serialVersionUID = 6629037376951576134L;

    /**
     * Corner where the dividing lines meet; stays null until setLocation runs, and most sizing
     * methods read it without a null check, so the figure must be placed before it is sized.
     */
    private Pnt2d intersection = null;

    /**
     * init() runs after the superclass constructor so both lists are there before any element is
     * added.
     */
    public SubsystemPresentation() {
        super();
        init();
    }

    /**
     * Only assigns a list when the field is null, so lists already set by the field initializers
     * are kept.
     */
    private void init() {
        if (this.specificationElements == null) {
            this.specificationElements = new ArrayList();
        }
        if (this.specificationElements == null) {
            this.specificationElements = new ArrayList();
        }
    }

    /* Subsystemのみを受け付けます。 */
    public boolean isValidModel(UModelElement model) {
        // Accepts only a USubsystem, and only when the package-level check also passes.
        if (model instanceof USubsystem) {
            if (super.isValidModel(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 与えられた座標に図形を移動します。<br>
     * 制約条件に基づき、適切に調整された値を設定します。
     * @param loc 座標
     */
    public void setLocation(Pnt2d loc) {
        // Moving first lets the sizing methods below read the new location.
        super.setLocation(loc);

        //resizeの前にIntersectionを設定する
        if (intersection == null) {
            // First placement puts the corner one minimum operation block to the right and below
            // the head; for example loc (100,100) with a 35 head gives (180,185). Later calls use
            // the current operation width or specification compartment width, whichever is larger,
            // and the current operation height, and that width is measured against the old
            // intersection since the field is only set after.
            intersection = new Pnt2d(loc.x
                    + getOperationBlockMinWidth(), loc.y
                    + getHeadNameBlockHeight() + getOperationBlockMinHeight());
        } else {
            //SpecificationBlockMinのチェック用
            intersection = new Pnt2d(loc.x + Math.max(getOperationBlockWidth(),
                    getSpecificationResizeRect().getWidth()), loc.y
                    + getHeadNameBlockHeight() + getOperationBlockHeight());
        }

        // Stores the point just computed so later sizing calls see it.
        setIntersection(intersection);
    }

    /**
     * Returns the live list, so changes made through it skip setChanged.
     */
    public List getAllSpecificationElements() {
        return specificationElements;
    }

    /**
     * Marks the figure changed but does not resize; ArrayList.add allows the same figure to be
     * added twice.
     */
    public void addSpecificationElement(IJomtPresentation elem) {
        setChanged();
        this.specificationElements.add(elem);
    }

    /**
     * List.remove drops only the first matching entry.
     */
    public void removeSpecificationElement(IJomtPresentation elem) {
        setChanged();
        this.specificationElements.remove(elem);
    }

    public void removeAllSpecificationElements() {
        setChanged();
        this.specificationElements.clear();
    }

    /**
     * Live list, like getAllSpecificationElements.
     */
    public List getAllRealizationElements() {
        return realizationElements;
    }

    public void addRealizationElement(IJomtPresentation elem) {
        setChanged();
        this.realizationElements.add(elem);
    }

    public void removeRealizationElement(IJomtPresentation elem) {
        setChanged();
        this.realizationElements.remove(elem);
    }

    public void removeAllRealizationElements() {
        setChanged();
        this.realizationElements.clear();
    }

    /**
     * Does nothing when the value does not change; otherwise marks the figure changed and resizes,
     * since the flag alters operation text width.
     */
    public void setVisibilityKindVisibility(boolean flag) {
        if (visibilityKindVisibility != flag) {
            setChanged();
            visibilityKindVisibility = flag;
            resize();
        }
    }

    public void setParameterVisibility(boolean flag) {
        if (parameterVisibility != flag) {
            setChanged();
            parameterVisibility = flag;
            resize();
        }
    }

    public void setParameterTypeVisibility(boolean flag) {
        if (parameterTypeVisibility != flag) {
            setChanged();
            parameterTypeVisibility = flag;
            resize();
        }
    }

    public void setReturnTypeVisibility(boolean flag) {
        if (returnTypeVisibility != flag) {
            setChanged();
            returnTypeVisibility = flag;
            resize();
        }
    }

    public boolean getVisibilityKindVisibility() {
        return this.visibilityKindVisibility;
    }

    public boolean getParameterVisibility() {
        return this.parameterVisibility;
    }

    public boolean getParameterTypeVisibility() {
        return this.parameterTypeVisibility;
    }

    public boolean getReturnTypeVisibility() {
        return this.returnTypeVisibility;
    }

    /**
     * 操作ブロックの幅の最小値を取得します。<br>
     * @return 幅
     */
    public static double getOperationBlockMinWidth() {
        // Static minimum; the instance width comes from getDefaultOperationBlockWidth.
        return OPERATION_BLOCK_MIN_WIDTH;
    }

    public static double getOperationBlockMinHeight() {
        return OPERATION_BLOCK_MIN_HEIGHT;
    }

    /**
     * 図形幅の最小値を取得します。<br>
     * @return 幅
     */
    public double getMinWidth() {
        // Fixed minimum size of the figure, separate from the compartment minimums used in detail
        // layout.
        return 35;
    }

    /**
     * 図形高さの最小値を取得します。<br>
     * @return 高さ
     */
    public double getMinHeight() {
        return 40;
    }

    /**
     * 要素配置のための仕切り線の交点を取得します。<br>
     * @return 交点
     */
    public Pnt2d getIntersection() {
        // Null until the first setLocation.
        return intersection;
    }

    /**
     * Keeps the given object itself, so later changes to that point move the dividing lines too.
     */
    public void setIntersection(Pnt2d pnt) {
        intersection = pnt;
    }

    public boolean getDetailVisibility() {
        return detailVisibility;
    }

    /**
     * Switching this flag moves resize between the compartment layout and the plain package
     * layout.
     */
    public void setDetailVisibility(boolean visibility) {
        if (detailVisibility != visibility) {
            setChanged();
            detailVisibility = visibility;
            resize();
        }
    }

    /**
     * 仕様要素ブロックのラベル幅
     * @ return 幅
     */
    public double getSpecBlockNameWidth() {
        // Label text width plus 20 of padding; a 110-wide label gives 130.
        double width = TextMetrics.measureWidth(getFont(), SPECIFICATION_STRING);
        return width + 5 * 4;
    }

    /**
     * 仕様要素ブロックのラベル高さ
     * @ return 高さ
     */
    public double getSpecBlockNameheight() {
        // Label text height plus 20 of padding, used as a floor in getSpecificationResizeRect.
        double height = TextMetrics.measureHeight(getFont(),
                SPECIFICATION_STRING);
        return height + 5 * 4;
    }

    /**
     * 実現要素ブロックのラベル幅
     * @return 幅
     */
    public double getRealBlockNameWidth() {
        // Width of the realization label plus 20, the smallest width allowed on the right of the
        // intersection.
        double width = TextMetrics.measureWidth(getFont(), REALIZATION_STRING);
        return width + 5 * 4;
    }

    /**
     * 仕様要素と実現要素の振り分けを行います。<br>
     *
     * @param fig
     *            振り分ける図形
     */
    public void addElementsDueToLocation(IJomtPresentation fig) {
        // Sorts the figure by its own current location.
        addElementsDueToLocation(fig.getLocation(), fig);
    }

    /**
     * The realization area is tested first, so it takes any point both areas report as contained;
     * a point in neither area joins no list and nothing is changed.
     */
    public void addElementsDueToLocation(Pnt2d loc, IJomtPresentation fig) {
        Rectangle2d realizationRect = getRectToCreateRealizationElements();
        Rectangle2d specificationRect = getRectToCreateSpecificationElements();

        if (realizationRect.contains(loc)) {
            addRealizationElement(fig);
        } else if (specificationRect.contains(loc)) {
            addSpecificationElement(fig);
        }

    }

    /**
     * 名前空間ブロックの高さを返します。<br>
     *
     * @return 名前空間ブロックの高さ
     */
    public double getHeadNameBlockHeight() {
        // The name block height plus HEAD_HEIGHT; every compartment top is measured below it.
        return getNameBlockHeight() + HEAD_HEIGHT;
    }

    /**
     * 仕様要素と実現要素を仕切る線を取得します。<br>
     *
     * @return 仕切り線
     */
    public Line2d getSpecificationBlockLine() {
        // Horizontal divider from the left edge at the top of the specification compartment to the
        // intersection's x.
        Pnt2d startLoc = getSpecificationBlockLocation();
        Pnt2d endLoc = new Pnt2d(getIntersection().getX(), startLoc.getY());
        return new Line2d(startLoc, endLoc);
    }

    /**
     * 仕様要素ブロックの位置を取得します。<br>
     *
     * @return 位置
     */
    private Pnt2d getSpecificationBlockLocation() {
        // Left edge, dropped below the head and the operation block.
        double x = getMinX();
        double y = getMinY() + getHeadNameBlockHeight()
                + getOperationBlockHeight();
        return new Pnt2d(x, y);
    }

    /**
     * 実現要素ブロックを仕切る線を取得します。<br>
     *
     * @return 実現要素ブロック
     */
    public Line2d getRealizationBlockLine() {
        // Vertical divider from the intersection's x at the bottom of the head down to the
        // figure's bottom edge.
        Pnt2d startLoc = getRealizationBlockLocation();
        Pnt2d endLoc = new Pnt2d(startLoc.getX(), getMaxY());
        return new Line2d(startLoc, endLoc);
    }

    /**
     * 実現要素ブロックの位置を取得します。<br>
     *
     * @return 実現要素ブロック
     */
    private Pnt2d getRealizationBlockLocation() {
        // The realization compartment starts right under the head, so it sits beside both the
        // operation block and the specification compartment.
        double x = getIntersection().getX();
        double y = getMinY() + getHeadNameBlockHeight();
        return new Pnt2d(x, y);
    }

    /**
     * Builds the full figure bounds from its parts. Width is the wider of the specification
     * compartment and the operation block, plus the realization width, but never below the name
     * block; height is operation plus specification height or realization height, whichever is
     * larger, plus the head. Example: widths 150, 120, 130 and name 90 give 280; heights 50+70 and
     * 120 with a 35 head give 155.
     */
    public Rectangle2d getResizeRect() {
        Rectangle2d specificationRect = getSpecificationResizeRect();
        Rectangle2d realRect = getRealizationResizeRect();

        double operationHeight = getOperationBlockHeight();

        double resizeX = getLocX();
        double resizeY = getLocY();

        double resizeWidth = Math.max(Math.max(specificationRect.getWidth(),
                getOperationBlockWidth())
                + realRect.getWidth(), getNameBlockWidth());
        double resizeHeight = Math.max(
                operationHeight + specificationRect.getHeight(),
                realRect.getHeight());
        resizeHeight += getHeadNameBlockHeight();

        return new Rectangle2d(resizeX, resizeY, resizeWidth, resizeHeight);
    }

    /**
     * リサイズ処理時のY座標を返します。<br>
     *
     * @return Y座標
     */
    private double getLocY() {
        // Starts from the current top and moves it up by how far specification children rise above
        // the intersection and how far realization children rise above the head bottom; both
        // shifts can add up.
        double size = getLocation().getY();

        Rectangle2d specIsResizeRect = getSpecificationResizeRect();
        Rectangle2d realResizeRect = getRealizationResizeRect();

        if (specIsResizeRect.getY() < getIntersection().getY()) {
            double diff = getIntersection().getY() - specIsResizeRect.getY();
            size = size - diff;
        }

        if (realResizeRect.getY() < getMinY() + getHeadNameBlockHeight()) {
            double diff = getMinY() + getHeadNameBlockHeight()
                    - realResizeRect.getY();
            size = size - diff;
        }

        // Caps the top so it lies no lower than the intersection minus the operation block and
        // head heights, keeping the operation block right above the divider.
        if (getIntersection().getY() - getOperationBlockHeight()
                - getHeadNameBlockHeight() < size) {
            size = getIntersection().getY() - getOperationBlockHeight()
                    - getHeadNameBlockHeight();
        }

        return size;
    }

    /**
     * リサイズ処理時のX座標を返します。<br>
     *
     * @return X座標
     */
    private double getLocX() {
        // Uses the specification compartment's left edge when it lies further left, then moves
        // further left by how far realization children reach past the intersection.
        double size = getLocation().getX();

        Rectangle2d specIsResizeRect = getSpecificationResizeRect();
        Rectangle2d realResizeRect = getRealizationResizeRect();

        if (specIsResizeRect.getX() < size) {
            size = specIsResizeRect.getX();
        }
        if (realResizeRect.getX() < getIntersection().getX()) {
            double diff = getIntersection().getX() - realResizeRect.getX();
            size = size - diff;
        }

        return size;
    }

    public double getDefaultOperationBlockWidth() {
        // Widest operation line plus 20, floored at 80; a 50-wide widest line gives 70, so 80 is
        // returned.
        double labelWith = getMethodMaxWidth() + 20;
        if (labelWith > OPERATION_BLOCK_MIN_WIDTH) {
            return labelWith;
        }
        return OPERATION_BLOCK_MIN_WIDTH;
    }

    public double getOperationBlockWidth() {
        return getDefaultOperationBlockWidth();
    }

    public double getDefaultOperationBlockHeight() {
        // Each line is measured with the height of the figure's label in the base font, and
        // LINE_OFFSET evaluates to zero, so the line pitch is just that height.
        double labelHeight = TextMetrics.measureHeight(getFont(), getLabel());
        // Four of top padding, one line per behavioral feature, seven of bottom padding; three
        // features at 14 high give 53, above the floor of 50. The model is cast to UClassifier
        // without a null check, so a model must be set.
        double baseHeight = METHOD_BT_OFFSET
                + (((UClassifier) model).getBehavioralFeatures().size()) *
                (labelHeight + LINE_OFFSET) + METHOD_BB_OFFSET;
        if (OPERATION_BLOCK_MIN_HEIGHT > baseHeight) {
            return OPERATION_BLOCK_MIN_HEIGHT;
        }
        return baseHeight;
    }

    public double getOperationBlockHeight() {
        return getDefaultOperationBlockHeight();
    }

    /**
     * Operationブロックの基準座標を取得します。<br>
     * @return 基準座標
     */
    public Pnt2d getOperationBlockLocation() {
        double locX = getLocation().getX();
        double locY = getLocation().getY() + getHeadNameBlockHeight();
        return new Pnt2d(locX, locY);
    }

    /**
     * 操作部分の幅の最大値を返します。<br>
     *
     * @return 操作部分の幅の最大値
     */
    public double getMethodMaxWidth() {
        // Measures each operation's display string and keeps the largest width; with no model or
        // no operations the result is 0.
        double maxWidth = 0;
        List operationDescriptors = getOperationInfos();
        for (int i = 0; i < operationDescriptors.size(); i++) {
            List operationInfo = (List) operationDescriptors.get(i);
            String nameStr = getDummyDrawingMethodStr(operationInfo);
            // The Boolean at index 5 picks the font style, since the width of italic text differs.
            boolean isStatic = ((Boolean) operationInfo.get(5)).booleanValue();

            Font font = null;
            int style = getFont().getStyle();

            // OR-ing in ITALIC keeps any bold already in the base style; the else branch clears
            // only the italic bit.
            if (isStatic) {
                font = getFont().deriveFont(style | Font.ITALIC);
            } else {
                font = getFont().deriveFont(style & ~Font.ITALIC);
            }

            double width = TextMetrics.measureWidth(font, nameStr);
            if (width > maxWidth) {
                maxWidth = width;
            }

        }

        return maxWidth;
    }

    /**
     * Builds the same text used for measuring from one descriptor, each part governed by a display
     * flag: entry 0, trimmed entry 1 when non-blank, entry 9, parenthesised parameters, entry 8
     * after " : ", then entry 6. Example: flags on except parameters, with "+", "", "getName",
     * "String", "" gives "+ getName() : String".
     */
    public String getDummyDrawingMethodStr(List operationInfo) {
        StringBuffer operationString = new StringBuffer();

        if (visibilityKindVisibility) {
            operationString.append(operationInfo.get(0));
            operationString.append(" ");
        }

        if (operationStereotypeVisibility) {
            // A stereotype of only whitespace adds nothing, not even the trailing space.
            String stereotypeStr = ((String) operationInfo.get(1)).trim();
            if (stereotypeStr.length() > 0) {
                operationString.append(stereotypeStr);
                operationString.append(" ");
            }
        }

        operationString.append(operationInfo.get(9));
        operationString.append("(");

        if (parameterVisibility) {
            operationString.append(ModelTextFormatter.formatTypedList(
                    operationInfo, parameterTypeVisibility));
        }

        operationString.append(")");

        String returnStr = (String) operationInfo.get(8);

        // An empty return entry prints nothing, even when return types are shown.
        if (!returnStr.equals("") && returnTypeVisibility) {
            operationString.append(" : ");
            operationString.append(returnStr);
        }

        String constraintStr = (String) operationInfo.get(6);

        // Appended after a single space when the flag is on and the entry is non-empty.
        if (operationConstraintVisibility && !constraintStr.equals("")) {
            operationString.append(" " + constraintStr);
        }

        return operationString.toString();
    }

    /**
     * 操作情報を返します。<br>
     *
     * @return 操作情報
     */
    public List getOperationInfos() {
        // One descriptor per behavioral feature, each cast to UOperation; an unset model yields an
        // empty list, and the result is unmodifiable.
        List operationInfos = new ArrayList();

        if (model != null) {
            List operations = ((UClassifier) model).getBehavioralFeatures();
            for (int i = 0; i < operations.size(); i++) {
                operationInfos.add(ModelTextFormatter.describeOperation(
                        (UOperation) operations.get(i)));
            }
        }
        return Collections.unmodifiableList(operationInfos);
    }

    /**
     * Element Rectangleを返します。<br>
     *
     * @return Element Rectangle
     */
    public Rectangle2d getInternalBlockRect(List subElements) {
        // An empty list returns a freshly constructed Rectangle2d at once, so the infinite
        // starting bounds never leak out.
        Rectangle2d resizeRect = new Rectangle2d();

        if (subElements.size() == 0) {
            return resizeRect;
        }

        //minX,minY,maxX,maxYの初期化
        double[] coord =
                {
                    Double.POSITIVE_INFINITY,
                    Double.POSITIVE_INFINITY,
                    Double.NEGATIVE_INFINITY,
                    Double.NEGATIVE_INFINITY
                };

        // Each child must be an IRectPresentation, as its width and height are read.
        IRectPresentation rectPresentation = null;
        for (int i = 0; i < subElements.size(); i++) {
            rectPresentation = (IRectPresentation)subElements.get(i);
            coord = getCorner(rectPresentation, coord);
        }

        // Example: children at (100,50) sized 40x30 and (160,90) sized 20x20 give min (100,50),
        // max (180,110), and with the 15 margin the rectangle (85,35) of size 110x90.
        double internalMinX = coord[0];
        double internalMinY = coord[1];
        double internalMaxX = coord[2];
        double internalMaxY = coord[3];

        //四辺に15の余白を付けて高さ、幅の設定を行う
        internalMinX -= 15;
        internalMinY -= 15;
        double internalRectWidth = internalMaxX + 15 - internalMinX;
        double internalRectHeight = internalMaxY + 15 - internalMinY;

        resizeRect.setRect(internalMinX, internalMinY, internalRectWidth,
                internalRectHeight);

        return resizeRect;
    }

    /**
     * 子要素の幅+配置座標の最小/最大値を算出します。<br>
     *
     * @param presentation
     * @param coord
     */
    private double[] getCorner(IRectPresentation presentation, double[] coord) {

        // Widens the running bounds array in place and returns the same array, so the caller can
        // chain the calls.
        Pnt2d loc = presentation.getLocation();

        double minX = coord[0];
        double minY = coord[1];
        double maxX = coord[2];
        double maxY = coord[3];

        if (loc.x < minX) {
            coord[0] = loc.x;
        }
        if (loc.x + presentation.getWidth() > maxX) {
            coord[2] = loc.x + presentation.getWidth();
        }

        if (loc.y < minY) {
            coord[1] = loc.y;
        }
        if (loc.y + presentation.getHeight() > maxY) {
            coord[3] = loc.y + presentation.getHeight();
        }

        return coord;
    }

    /**
     * 仕様要素の位置を移動します。
     *
     * @param dV
     *            移動量
     */
    private void moveAllSpecificationElements(Vec2d dV) {
        // Shifts every specification child by the same vector; resize uses this to keep them left
        // of the intersection.
        Iterator iter = getAllSpecificationElements().iterator();
        IJomtPresentation element = null;
        while (iter.hasNext()) {
            element = (IJomtPresentation) iter.next();
            element.move(dV);
        }

    }

    /**
     * 実現要素の位置を移動します。
     *
     * @param dV
     *            移動量
     */
    private void moveAllRealizationElements(Vec2d dV) {
        // Shifts every realization child by the same vector; resize uses this to keep them right
        // of the intersection.
        Iterator iter = getAllRealizationElements().iterator();
        IJomtPresentation element = null;
        while (iter.hasNext()) {
            element = (IJomtPresentation) iter.next();
            element.move(dV);
        }
    }

    /**
     * 名前ブロックの高さを返します。
     * @return 高さ
     */
    private double getNameBlockHeight() {
        // Stereotype height, four above, the label height in the name font, four below.
        double nameBlockHeight = getStereotypesHeight();
        nameBlockHeight += NAME_TOP_OFFSET;
        nameBlockHeight += TextMetrics.measureHeight(getCurrentFont(), getLabel());
        nameBlockHeight += NAME_BOTTOM_OFFSET;
        return nameBlockHeight;
    }


    /**
     * 名前ブロックの幅を返します。
     * @return 幅
     */
    private double getNameBlockWidth() {
        // The wider of the stereotypes and the label, plus 20; the figure is never made narrower
        // than this.
        double nameWidth = getStereotypesWidth();
        nameWidth = Math.max(nameWidth,
                TextMetrics.measureWidth(getCurrentFont(), getLabel()));
        nameWidth += 20;
        return nameWidth;
    }

    /**
     * 名前の描画に用いるフォントを返します。
     * @return フォント
     */
    private Font getCurrentFont() {
        // With preferences loaded the label font is forced bold or plain by the setting;
        // deriveFont(int) sets the whole style, so italic is dropped either way. Without
        // preferences the base font is used as is.
        Font currentFont = getFont();
        if (AppContext.viewPreferences != null) {
            if (AppContext.viewPreferences.getBooleanWithDefault("basic.class.set_font_bold")) {
                currentFont = currentFont.deriveFont(Font.BOLD);
            } else {
                currentFont = currentFont.deriveFont(Font.PLAIN);
            }
        }
        return currentFont;
    }

    /**
     * スコープがクラスの操作要素の数を返します。
     *
     * @return 操作要素の数
     */
    public int getNumOfStaticOp() {
        // Counts operations whose owner scope equals UScopeKind.CLASSIFIER; needs a model that is
        // a UClassifier.
        int nNumOfStaticOp = 0;

        List operations = ((UClassifier) model).getBehavioralFeatures();
        for (int i = 0; i < operations.size(); i++) {
            if (((UOperation) operations.get(i)).getOwnerScope().equals(
                    UScopeKind.CLASSIFIER)) {
                nNumOfStaticOp++;
            }
        }
        return nNumOfStaticOp;
    }

    /**
     * 実現要素が配置可能な矩形（実現ブロック）を算出し、返します。<br>
     * @return　矩形
     */
    public Rectangle2d getRectToCreateRealizationElements() {
        // From the intersection to the right edge, over the full height from the location's y, so
        // the head area counts as realization space.
        double x = getIntersection().getX();
        double y = getLocation().y;
        double width = getMaxX() - x;
        double height = getHeight();
        return new Rectangle2d(x, y, width, height);
    }

    /**
     * 仕様要素が配置可能な矩形（仕様要素ブロック）を算出し、返します。<br>
     * @return　矩形
     */
    public Rectangle2d getRectToCreateSpecificationElements() {
        // From the left edge to the intersection, over the full figure height.
        double x = getMinX();
        double y = getMinY();
        double width = getIntersection().getX() - getMinX();
        double height = getHeight();
        return new Rectangle2d(x, y, width, height);
    }

    /**
     * 図形の左側へ連続してリサイズが行えるよう、
     * リサイズ処理可能な幅のデフォルト値を返します。<br>
     *
     * @return 連続リサイズが可能な幅
     */
    public double getMinResizeLeftWidth() {
        // In detail layout the left bound is the intersection minus the wider of the specification
        // label and the operation block, moved further left if specification children reach past
        // it. Width runs from there to the right edge, at least the name width; e.g. intersection
        // x 200, width 120, right edge 350 gives 270.
        double width = 0;
        if (detailVisibility) {

            double specWidth = Math.max(this.getSpecBlockNameWidth(),
                    getOperationBlockWidth());

            double minX = getIntersection().getX() - specWidth;

            if (!specificationElements.isEmpty()) {
                minX = Math.min(getInternalBlockRect(specificationElements).getX(),
                        minX);
            }

            width = getMaxX() - minX;
            // 名前ブロックの幅を下回らないようにする
            width = Math.max(getNameBlockWidth(), width);
        } else {
            width = super.getMinResizeLeftWidth();
        }
        return width;
    }

    /**
     * 図形の上側へ連続してリサイズが行えるよう、
     * リサイズ処理可能な高さのデフォルト値を返します。<br>
     *
     * @return 連続リサイズが可能な高さ
     */
    public double getMinResizeUpHeight() {
        // Starts from the space below the intersection less the 70 minimum, then takes the smaller
        // offset of either compartment's children from that compartment's top; the result is the
        // figure height less that amount.
        double height = 0;
        if (detailVisibility) {
            //高さ設定
            double minY = getMaxY() - getIntersection().getY()
                    - SPECIFICATION_BLOCK_MIN_HEIGHT;

            // 仕様要素ブロックに内部ブロックがあるかチェック
            if (specificationElements != null
                    && !specificationElements.isEmpty()) {
                minY = Math.min(minY,
                        getInternalBlockRect(specificationElements).getMinY()
                        - getSpecificationBlockLocation().getY());
            }

            // 実現要素ブロックに内部ブロックがあるかチェック
            if (realizationElements != null && !realizationElements.isEmpty()) {
                minY = Math.min(minY,
                        getInternalBlockRect(realizationElements).getMinY()
                        - getRealizationBlockLocation().getY());
            }

            height = getHeight() - minY;
        } else {
            height = super.getMinResizeUpHeight();
        }
        return height;
    }

    /**
     * 図形の下側へ連続してリサイズが行えるよう、
     * リサイズ処理可能な高さのデフォルト値を返します。<br>
     *
     * @return 連続リサイズが可能な高さ
     */
    public double getMinResizeDownHeight() {
        // Bottom must reach 70 below the intersection, or further to enclose all sub elements; the
        // height is measured from the top edge.
        double height = 0;
        if (detailVisibility) {

            //高さ設定
            double maxY = getIntersection().getY()
                    + SPECIFICATION_BLOCK_MIN_HEIGHT;

            // サブエレメントを含むよう拡張
            if (subElements != null && !subElements.isEmpty()) {
                maxY = Math.max(getInternalBlockRect(subElements).getMaxY(), maxY);
            }

            height = maxY - getMinY();
        } else {
            height = super.getMinResizeDownHeight();
        }
        return height;
    }

    /**
     * 図形の右側へ連続してリサイズが行えるよう、
     * リサイズ処理可能な幅のデフォルト値を返します。<br>
     * @return 幅
     */
    public double getMinResizeRightWidth() {
        // Right bound is the intersection plus the realization label width, or further if
        // realization children reach past it, measured from the left edge and at least the name
        // width.
        double width = 0;
        if (detailVisibility) {

            double maxX = getIntersection().getX() + getRealBlockNameWidth();

            if (!realizationElements.isEmpty()) {
                maxX = Math.max(getInternalBlockRect(realizationElements).getMaxX(),
                        maxX);
            }

            width = maxX - getMinX();

            width = Math.max(getNameBlockWidth(), width);
        } else {
            width = super.getMinResizeRightWidth();
        }
        return width;
    }

    public void resize() {
        // Returns early while resizing is suppressed or no model is set, so the model casts below
        // are not reached in those cases.
        if (suppressResize) {
            return;
        }
        if (getModel() == null) {
            return;
        }

        if (detailVisibility) {
            // 位置を保証するためにsetLocationを設定
            setLocation(this.location);

            // リサイズ処理
            Rectangle2d resizeRect = getResizeRect();
            // Size is set before the new location so getMaxX and getMaxY below reflect the new
            // bounds.
            setSize(resizeRect.getWidth(), resizeRect.getHeight());

            Pnt2d loc = new Pnt2d(resizeRect.getX(), resizeRect.getY());
            // Calls the superclass directly so the override does not recompute the intersection
            // from the new location.
            super.setLocation(loc);

            double interX = getIntersection().getX();
            // The intersection must lie right of both the specification compartment and the
            // operation block; when it is short, realization children move right by the gap and
            // the intersection follows.
            double min = Math.max(
                    getSpecificationResizeRect().getMaxX(),
                    loc.x + getOperationBlockWidth());
            if(getIntersection().getX()<min){
                moveAllRealizationElements(new Vec2d(min - getIntersection().getX(), 0));
                interX = min;
            }

            // When the intersection passes the realization compartment's left edge, specification
            // children move left by the overlap and the intersection is set so the realization
            // compartment fits against the right edge.
            if(getIntersection().getX()>getRealizationResizeRect().getX()){
                moveAllSpecificationElements(new Vec2d(
                        getRealizationResizeRect().getX()	-getIntersection().getX(), 0));
                interX = getMaxX() - getRealizationResizeRect().getWidth();
            }

            // y is rebuilt from the new top so the horizontal divider sits right under the
            // operation block.
            setIntersection(new Pnt2d(interX, getMinY()
                    + getHeadNameBlockHeight() + getOperationBlockHeight()));

        } else {
            // Without details the package layout decides the bounds, and this class's setLocation
            // still refreshes the intersection.
            Rectangle2d resizeRect = super.getResizeRect();
            setSize(resizeRect.getWidth(), resizeRect.getHeight());
            setLocation(new Pnt2d(resizeRect.getX(), resizeRect.getY()));
        }

        // Lets the enclosing figure grow to fit this one after its bounds change.
        resizeContainer();
    }

    /**
     * 仕様要素を全て包含するケージの枠（集約ケージ）を取得します。<br>
     * 内部にある全ての仕様要素をサイズに含めます。<br>
     *
     * @return　集約ケージ
     */
    public Rectangle2d getSpecificationResizeRect() {

        // Width is the larger of the label width and the distance from the location to the
        // intersection; height is at least 70 and the label height, or the space from the
        // intersection to the bottom, floored at the padded label height when that space is
        // larger.
        Pnt2d loc = getLocation();
        Rectangle2d rect = new Rectangle2d();

        double width = Math.max(getSpecBlockNameWidth(),
                Math.abs(getIntersection().getX() - loc.getX()));

        double height = SPECIFICATION_BLOCK_MIN_HEIGHT;
        if (getSpecificationLabelHeight() > height) {
            height = getSpecificationLabelHeight();
        }

        if (getMaxY() - getIntersection().getY() > height) {
            height = Math.max(getMaxY() - getIntersection().getY(),
                    getSpecBlockNameheight());
        }

        // The compartment begins at the intersection height, then grows to enclose any
        // specification children with their margin.
        rect.setRect(getMinX(), getIntersection().getY(), width, height);

        if (!specificationElements.isEmpty()) {
            rect.add(getInternalBlockRect(specificationElements));
        }

        return rect;
    }

    /**
     * SPECIFICATION_STRINGのラベルの高さを返します。
     * @return　ラベルの高さ
     */
    private double getSpecificationLabelHeight() {
        // Bare text height without padding, used as a floor in getSpecificationResizeRect.
        return TextMetrics.measureHeight(getFont(), SPECIFICATION_STRING);
    }

    /**
     * 実現要素を全て包含するケージの枠（集約ケージ）を取得します。<br>
     * 内部にある全ての実現要素をサイズに含めます。<br>
     *
     * @return 集約ケージ
     */
    public Rectangle2d getRealizationResizeRect() {

        // Starts at the intersection under the head and runs to the bottom edge, at least as wide
        // as the realization label, then grows to enclose its children.
        Rectangle2d rect = new Rectangle2d();

        double width = Math.max(getRealBlockNameWidth(),
                Math.abs(getMaxX() - getIntersection().getX()));

        rect.setRect(getIntersection().getX(),
                getMinY() + getHeadNameBlockHeight(), width,
                getMaxY() - (getMinY() + getHeadNameBlockHeight()));

        if (!realizationElements.isEmpty()) {
            rect.add(getInternalBlockRect(realizationElements));
        }

        return rect;

    }

    /**
     * 図形を移動し、仕切り線の交点も同じだけ移動します。
     */
    public void move(Vec2d dV) {

        // The intersection is shifted by the same vector so the dividers travel with the figure.
        super.move(dV);

        // 仕様要素エリアと実現要素エリアの境界線を移動する
        setIntersection(new Pnt2d(getIntersection().getX() + dV.getX(),
                getIntersection().getY() + dV.getY()));
    }

    public void storeState(Hashtable table) {
        // Each list is passed through ColorParser.copyList before going in the table, so later
        // edits to the live lists are not made on the stored objects.
        List copySpecificationElements = ColorParser.copyList(this.
                specificationElements);
        List copyRealizationElements = ColorParser.copyList(this.
                realizationElements);

        table.put("realizationElements", copyRealizationElements);
        table.put("specificationElements", copySpecificationElements);

        //Nullの可能性があるのでチェックを行う
        if (intersection != null) {
            // Only stored when set; a Pnt2d copy keeps later moves from changing the saved point.
            table.put("intersection", new Pnt2d(intersection));
        }

        table.put("visibilityKindVisibility",
                Boolean.valueOf(visibilityKindVisibility));
        table.put("parameterVisibility",
                Boolean.valueOf(parameterVisibility));
        table.put("parameterTypeVisibility",
                Boolean.valueOf(parameterTypeVisibility));

        table.put("returnTypeVisibility",
                Boolean.valueOf(returnTypeVisibility));

        table.put("detailVisibility", Boolean.valueOf(detailVisibility));
        table.put("operationStereotypeVisibility", Boolean.valueOf(operationStereotypeVisibility));
        table.put("operationConstraintVisibility", Boolean.valueOf(operationConstraintVisibility));

        // Superclass state goes into the same table after these keys.
        super.storeState(table);
    }

    public void restoreState(Hashtable table) {
        // A missing key leaves that value as it is, so partial tables are accepted.
        setChanged();

        Object obj = null;

        obj = table.get("realizationElements");
        if (obj != null) {
            this.realizationElements = ColorParser.copyList((List) obj);
        }

        obj = table.get("specificationElements");
        if (obj != null) {
            this.specificationElements = ColorParser.copyList((List) obj);
        }

        obj = table.get("intersection");
        if (obj != null) {
            // The stored point itself is taken, not a copy.
            this.intersection = (Pnt2d) obj;
        }

        obj = table.get("visibilityKindVisibility");
        if (obj != null) {
            visibilityKindVisibility = ((Boolean) obj).booleanValue();
        }

        obj = table.get("parameterVisibility");
        if (obj != null) {
            this.parameterVisibility = ((Boolean) obj).booleanValue();
        }

        obj = table.get("parameterTypeVisibility");
        if (obj != null) {
            this.parameterTypeVisibility = ((Boolean) obj).booleanValue();
        }

        obj = table.get("returnTypeVisibility");
        if (obj != null) {
            this.returnTypeVisibility = ((Boolean) obj).booleanValue();
        }

        obj = table.get("detailVisibility");
        if (obj != null) {
            this.detailVisibility = ((Boolean) obj).booleanValue();
        }
        obj = table.get("operationStereotypeVisibility");
        if(obj != null) {
            this.operationStereotypeVisibility = ((Boolean)obj).booleanValue();

        }

        obj = table.get("operationConstraintVisibility");
        if(obj != null) {
            this.operationConstraintVisibility = ((Boolean)obj).booleanValue();
        }

        // Superclass state is restored last, from the same table.
        super.restoreState(table);
    }

    public void removeSubElement(IJomtPresentation elem) {
        setChanged();
        // An element is dropped from whichever list holds it, then from the superclass children.
        if (getAllRealizationElements().contains(elem)) {
            getAllRealizationElements().remove(elem);
        }
        if (getAllSpecificationElements().contains(elem)) {
            getAllSpecificationElements().remove(elem);
        }
        super.removeSubElement(elem);
    }

    public void remove() {
//      realizationElements
        Object[] objA = getAllRealizationElements().toArray();
        for (int i = 0; i < objA.length; i++) {
            IJomtPresentation navigationElement = (IJomtPresentation)
                    objA[i];
            navigationElement.remove();
        }

//      specificationElements
        objA = getAllSpecificationElements().toArray();
        for (int i = 0; i < objA.length; i++) {
            IJomtPresentation navigationElement = (IJomtPresentation)
                    objA[i];
            navigationElement.remove();
        }
        // Children go before the superclass removes this figure.
        super.remove();
    }

    public Object clone() {
        SubsystemPresentation o = (SubsystemPresentation) super.clone();
        //ケージ内部はコピーしない
        o.specificationElements = new ArrayList();
        o.realizationElements = new ArrayList();
        return o;
    }

    //特に初期化せずにプロパティセットがあった場合、falseとなってしまう
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Java deserialization does not run field initializers, and defaultReadObject sets only
        // fields present in the stream, so these defaults survive for streams without them.
        this.detailVisibility = true;
        this.operationStereotypeVisibility = true;
        this.operationConstraintVisibility = true;
        in.defaultReadObject();
    }

    /**
     * Checks the diagram link, then each child list, then the superclass state.
     */
    public void validate(ModelDocument document) {
        validateDiagram(document);

        validateSpecificationElements(document);

        validateRealizationElements(document);

        super.validate(document);
    }

    /**
     * 表示するダイアグラムとの相互参照チェックを行います。<br>
     *
     * @param document
     *            ドキュメント
     */
    private void validateDiagram(ModelDocument document) {
        UDiagram diagram = getDiagram();
        if (diagram != null) {
            // Reports when the diagram is not in the document, and separately when the diagram
            // does not list this figure.
            if (!document.containsEntity((StateEditable) diagram)) {
                entityErrorMsg(this , "diagram");
            }
            //相互参照チェック
            if (!(diagram.getPresentations()).contains(this)) {
                inverseErrorMsg(this , "diagram");
            }
        }
    }

    /**
     * 仕様要素ブロックの相互参照チェックを行います。<br>
     *
     * @param document
     *            ドキュメント
     */
    private void validateSpecificationElements(ModelDocument document) {
        // Each child must be in the document and name this figure as its container; each failure
        // is reported at once, not collected.
        Iterator iterator = this.getAllSpecificationElements().iterator();
        IJomtPresentation jomtElem = null;
        while (iterator.hasNext()) {
            jomtElem = (IJomtPresentation) iterator.next();
            if (!document.containsEntity(jomtElem)) {
                entityErrorMsg(this, "specification");
            }
            if (jomtElem.getContainer() != this) {
                inverseErrorMsg(this, "specification");
            }
        }
    }

    /**
     * 実現要素ブロックの相互参照チェックを行います。<br>
     *
     * @param document
     *            ドキュメント
     */
    private void validateRealizationElements(ModelDocument document) {
        // Same two checks as the specification list, reported under "realization".
        Iterator iterator = this.getAllRealizationElements().iterator();
        IJomtPresentation jomtElem = null;
        while (iterator.hasNext()) {
            jomtElem = (IJomtPresentation) iterator.next();
            if (!document.containsEntity(jomtElem)) {
                entityErrorMsg(this, "realization");
            }
            if (jomtElem.getContainer() != this) {
                inverseErrorMsg(this, "realization");
            }
        }
    }

    /** UMLの操作要素のステレオタイプ表示フラグを設定します。 */
    public void setOperationStereotypeVisibility(boolean operationStereotypeVisibility) {
        // Resizes only when the value changes, since stereotype text alters operation width.
        if(this.operationStereotypeVisibility != operationStereotypeVisibility) {
            setChanged();
            this.operationStereotypeVisibility = operationStereotypeVisibility;
            resize();
        }
    }
    /** UMLの操作要素のステレオタイプ表示フラグを返します。 */
    public boolean getOperationStereotypeVisibility() {
        return operationStereotypeVisibility;
    }
    /** UMLの操作要素の制約表示フラグを設定します。 */
    public void setOperationConstraintVisibility(boolean operationConstraintVisibility) {
        // Resizes only when the value changes, since constraint text lengthens each operation
        // line.
        if(this.operationConstraintVisibility != operationConstraintVisibility) {
            setChanged();
            this.operationConstraintVisibility = operationConstraintVisibility;
            resize();
        }
    }
    /** UMLの操作要素の制約表示フラグを返します。 */
    public boolean getOperationConstraintVisibility() {
        return operationConstraintVisibility;
    }
}
