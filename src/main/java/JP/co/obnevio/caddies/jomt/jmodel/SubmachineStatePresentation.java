/*
 * Presentation for a submachine state, drawn as a box showing its name, an "include /
 * <submachine>" line and optional actions, and holding the presentations of its stub states.
 * Default size is the larger of the text block and the padded bounding box of those stubs, so a
 * box cannot shrink past the stubs inside it. Depth changes and moves are passed on to each stub's
 * first presentation, so stubs stay drawn in front of the box and keep their place relative to it.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.Iterator;
import java.util.List;

import unnamed.BoxFigure;
import unnamed.TextMetrics;

public class SubmachineStatePresentation
    extends	CompositeStatePresentation
    implements ISubmachineStatePresentation {

    public static final long serialVersionUID =
        9011298764144327369L;

    /** TOP-OFFSET */
    public static final double NAME_TOP_OFFSET      = 5.0;
    /** Botom-OFFSET */
    public static final double NAME_BOTTOM_OFFSET   = 3.0;
    /** TOP-OFFSET */
    public static final double INCLUDE_TOP_OFFSET   = 3.0;
    /** Botom-OFFSET */
    public static final double INCLUDE_BOTTOM_OFFSET= 5.0;

    /**
     * Padding added around the stubs' bounding box and around the text width.
     */
    public static final double INTERNALBODYBLOCK_VERTICAL_OFFSET   = 10.0;
    public static final double INTERNALBODYBLOCK_HORIZON_OFFSET   = 10.0;

    /**
     * コンストラクタ。
     */
    public SubmachineStatePresentation() {
        super();
    }

    public USubmachineState getSubmachineState() {
        return (USubmachineState) getModel();
    }

    /**
     * モデル対して Validityを調べる。
     */
    public boolean isValidModel( UModelElement model ) {
        if (model instanceof USubmachineState
            && super.isValidModel(model)) {
            return true;
        }
        return false;
    }

    public String getIncludeName() {
        // Assumes the model is a submachine state; returns null when no submachine is referenced.
        USubmachineState submachine = (USubmachineState)model;
        String includeName = null;

        if (submachine.getSubmachine() != null) {
            includeName = submachine.getSubmachine().getNameString();
        }

        return includeName;
    }

    public String getDummyDrawingIncludeStr() {
        String includeName = getIncludeName();
        if (includeName != null) {
            // Builds the text of the include line; a null name leaves the line absent from the
            // size calculations.
            includeName = "include" + " / " + includeName;
        }

        return includeName;
    }

    /**
     * デフォルトの幅を返す。
     * @return デフォルトの幅。
     */
    public double getDefaultWidth() {
        double maxWidth = 0;

        maxWidth = TextMetrics.getTextWidth(getFont(), getName());

        if (getDummyDrawingIncludeStr() != null) {
            maxWidth = Math.max(TextMetrics.getTextWidth(getFont(), getDummyDrawingIncludeStr()), maxWidth);
        }

        if (allActionVisibility == true) {
            maxWidth = Math.max(getActionMaxWidth(), maxWidth);
        }

        return Math.max(Math.max(INTERNALBODYBLOCK_HORIZON_OFFSET + maxWidth + INTERNALBODYBLOCK_HORIZON_OFFSET, getInternalBodyBlockRect().getWidth()), getMinWidth());
    }

    /**
     * デフォルトの高さを返す。
     * @return デフォルトの高さ。
     */
    public double getDefaultHeight() {
        double nameHeight = TextMetrics.getTextHeight(getFont(), getName());
        double h = NAME_TOP_OFFSET + nameHeight + NAME_BOTTOM_OFFSET;

        if (getDummyDrawingIncludeStr() != null) {
            // The include line adds its own 3 above and 5 below.
            h = h + (INCLUDE_TOP_OFFSET + TextMetrics.getTextHeight(getFont(), getDummyDrawingIncludeStr()) + INCLUDE_BOTTOM_OFFSET);
        }

        double actionHeight = 0;

        if (allActionVisibility) {
            actionHeight = INCLUDE_TOP_OFFSET;

            int numOfVisibleAction = getNumOfAction();
            if (numOfVisibleAction > 0) {
                // Each visible action takes one name-line height; e.g. name 12 with two actions
                // adds 24.
                actionHeight += (nameHeight + 0.0) * numOfVisibleAction - 0.0;
            }

            actionHeight += INTERNALBODYBLOCK_VERTICAL_OFFSET;
        }
        // e.g. name 12, include 12 and two visible actions give 20 + 20 + 37 = 77, then at least
        // the stub block height and the minimum height.
        return Math.max(Math.max(h + actionHeight, getInternalBodyBlockRect().getHeight()),getMinHeight());
    }

    public BoxFigure getInternalBodyBlockRect() {
        BoxFigure max = new BoxFigure();

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        List subStates = getSubmachineState().getSubvertexes();

        Object[] st = null;

        if (!subStates.isEmpty()) {
            st = subStates.toArray();

            for (int i=0; i < st.length; i++) {
                // Every subvertex is assumed to be a stub state.
                UStubState uStubState = (UStubState)st[i];
                List presentations =uStubState.getPresentations();
                if (!presentations.isEmpty()) {
                    IStubStatePresentation stubState = (IStubStatePresentation)presentations.get(0);

                    Pnt2d location_ = stubState.getLocation();

                    // Grows the bounding box to cover each stub that has a presentation.
                    minX = location_.x < minX ? location_.x : minX;
                    maxX = (location_.x + stubState.getWidth()) > maxX ? (location_.x + stubState.getWidth()) : maxX;

                    minY = location_.y < minY ? location_.y : minY;
                    maxY = (location_.y + stubState.getHeight()) > maxY ? (location_.y + stubState.getHeight()) : maxY;
                }
            }

            // Padding is applied only if some stub had a presentation; otherwise the default
            // BoxFigure is returned, e.g. stubs at (100,50) and (200,80), each 40 by 20, give x
            // 90, y 40, width 160, height 70.
            if (minX != Double.POSITIVE_INFINITY) {
                minX = minX - INTERNALBODYBLOCK_HORIZON_OFFSET;
                minY = minY - INTERNALBODYBLOCK_VERTICAL_OFFSET;
                maxX = maxX + INTERNALBODYBLOCK_HORIZON_OFFSET;
                maxY = maxY + INTERNALBODYBLOCK_VERTICAL_OFFSET;
                max.setBounds(minX, minY, maxX - minX, maxY - minY);
            }
        }

        return max;
    }

    public void setDepth(int depth) {

        USubmachineState State = getSubmachineState();
        // A presentation without a model is left at its old depth.
        if (State == null) return;

        super.setDepth(depth);

        notifyObservers(null);
        // Set Relation depth
        setTransitionDepth(State);

        // Set subitem
        List subState = State.getSubvertexes();

        Object[] st = null;

        if (!subState.isEmpty()) {
            st = subState.toArray();

            for (int i = 0; i < st.length; i++) {
                List presentations = ((UStubState)st[i]).getPresentations();

                if (presentations.size() > 0) {
                    IStateVertexPresentation stubState = (IStateVertexPresentation)presentations.get(0);
                    // Reads back the depth the superclass stored and gives each stub one less, so
                    // stubs stay drawn in front of the box.
                    stubState.setDepth(getDepth()- 1);
                }
            }
        }
    }

    public void move(Vec2d vector) {
        setChanged();
        // Only the box's own location is shifted here; the stubs are moved separately below.
        location.add(vector);

        USubmachineState State = getSubmachineState();
        List subItems = State.getSubvertexes();

        for (Iterator i = subItems.iterator(); i.hasNext();) {
            UStubState uStubState = (UStubState)i.next();
            List presentations = uStubState.getPresentations();
            if (presentations.size() > 0) {
                IStubStatePresentation stubState =
                (IStubStatePresentation)presentations.get(0);
                // Each stub is marked changed before it moves, so it shifts by the same vector and
                // its observers are notified.
                stubState.setChanged();
                stubState.move(vector);
            }
        }
    }
}
