/*
 * Presentation for a state-machine vertex that keeps its size in step with its surroundings: after
 * resizing itself it asks the enclosing composite state's presentation and, in activity diagrams,
 * the column and row swimlane presentations holding its model to resize too. The four
 * getMaxResize* methods bound how far a drag may stretch the shape, clamping it to the container
 * or to the lanes. The four getMinResize* methods fall back to getDefaultWidth and
 * getDefaultHeight, so subclasses set the shrink limits by overriding those defaults. Composite
 * and swimlane presentations are found as the first entry of the model's presentation list.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;
import java.util.Observable;

import unnamed.DefaultEntityStore;
import unnamed.SwimlaneUtils;

public class StateVertexPresentation
	extends	LabelPresentation
	implements IStateVertexPresentation {

	public static final long serialVersionUID =
		4721914834621860821L;

	public StateVertexPresentation() {
		super();
	}

	public UStateVertex getStateVertex() {
		return (UStateVertex) getModel();
	}

	/**
	 * モデル対して Validityを調べる。
	 */
	public boolean isValidModel( UModelElement model ) {
		// Both this type check and the superclass check must pass.
		if (model instanceof UStateVertex
			&& super.isValidModel(model)) {
			return true;
		}
		return false;
	}

	public String getLabel() {
		// The label shown is the model name, not the stored label field that getLabelForDBTest
		// returns.
		return getName();
	}

    /**
     * 各種DBテストケース用の Label取得メソッド
     */
    public String getLabelForDBTest() {
        return label;
    }

	/**
	 * 有効な場合のみ更新し、観察者に通知する。
	 */
	public void update(Observable o, Object arg) {
		// Invalid presentations ignore model changes completely, so observers of this presentation
		// hear nothing from them either.
		if (!isValid()) {
			return;
		}
		// The incoming argument is dropped and the superclass always receives null.
		super.update(o, null);
		notifyObservers(null);
	}

    public void setSize(double width, double height, boolean isSwimlaneDeleted) {
        super.setSize(width, height);
        // Only the swimlanes are refitted here, not the enclosing composite state as in resize().
        if (isSwimlaneDeleted) {
            resizeSwimlane();
        }
    }

    /**
     * 大きさを変更し、コンテナとスイムレーンの大きさも変更する。
     */
    public void resize() {
        // Lets callers turn off the whole cascade, including the container and swimlane updates.
        if (suppressResize) {
            return;
        }
        super.resize();

        // Own size is settled first so the container and lanes are recomputed around the new
        // bounds.
        resizeContainer();
        resizeSwimlane();
    }

    public void resizeSwimlane() {
        UDiagram diagram = getDiagram();
        // Only activity diagrams have partitions to refit.
        if (!(diagram instanceof UActivityDiagram)) return;
        UActivityDiagram activityDiagram = (UActivityDiagram)diagram;
        UPartition partition = SwimlaneUtils.verticalPartitionContaining(activityDiagram,
            getModel());
        ISwimlanePresentation swimlane;
        if (partition != null) {
            // The first presentation of a partition is taken as its swimlane; the partition is
            // assumed to have at least one.
            swimlane = (ISwimlanePresentation) partition.getPresentations().get(0);
            swimlane.resize();
        }
        // A vertex can sit in both a column and a row partition, so each is resized independently.
        partition = SwimlaneUtils.horizontalPartitionContaining(activityDiagram, getModel());
        if (partition != null) {
            swimlane = (ISwimlanePresentation) partition.getPresentations().get(0);
            swimlane.resize();
        }
    }

	/**
	 * 状態の大きさを変更する時、親状態に内包された状態の場合は
	 * 合成状態の大きさを再計算しこれを変更する。
	 */
	public void resizeContainer() {
		ICompositeStatePresentation compositeState
		      = getContainerPresentation();
		if (compositeState != null){
		    compositeState.resize();
		}
	}

	/**
	 * DragWindowを *右*へ伸ばす時のの最大値を取得する。
	 * @return ドラッグウインドウの *右*へ伸ばす時の最大値。
	 */
	public double getMaxResizeRightWidth() {
	    // Stays unbounded when neither a container nor a swimlane limits the drag.
	    double maxResizeRightWidth = Double.MAX_VALUE;

		ICompositeStatePresentation compositeState
            = getContainerPresentation();
        UDiagram diagram = getDiagram();


		if (compositeState != null) {
			// Right edge of the container minus own x, less a 10-unit margin; e.g. container at x
			// 100 with width 300 and this shape at x 150 gives 240.
			maxResizeRightWidth = compositeState.getLocation().getX()
					 + compositeState.getWidth()
					 - getLocation().getX()
					 - 10.0;
        } else if (diagram instanceof UActivityDiagram
                   && !(this instanceof IObjectFlowStatePresentation)) {
            //先にPartitionを取得
            UPartition partition = SwimlaneUtils.verticalPartitionContaining(
                (UActivityDiagram)diagram, model);
            //Partitionがない場合は
            if (partition == null) {
                maxResizeRightWidth = Double.MAX_VALUE;
            } else {
                ISwimlanePresentation swimlane = (ISwimlanePresentation) partition.getPresentations().get(0);
                // Unlike the container case, no margin is subtracted, so the shape may reach the
                // column's right edge exactly.
                maxResizeRightWidth = swimlane.getLocation().x + swimlane.getWidth() - getLocation().getX();
            }
        }
		return maxResizeRightWidth;
	}

	/**
	 * DragWindowを *下*へ伸ばす時のの最大値を取得する。
	 * @return ドラッグウインドウの *下*へ伸ばす時の最大値。
	 */
	public double getMaxResizeDownHeight() {
	    double maxResizeDownHeight = Double.MAX_VALUE;

		ICompositeStatePresentation compositeState = getContainerPresentation();

		if (compositeState != null) {
			// Only a containing composite state limits downward growth; swimlanes are not
			// considered here.
			maxResizeDownHeight = compositeState.getLocation().getY()
					+ compositeState.getHeight()
					- getLocation().getY()
					- 10.0;
		}
		return maxResizeDownHeight;
	}

	/**
	 * DragWindowを *左*へ伸ばす時のの最大値を取得する。
	 * @return ドラッグウインドウの *左*へ伸ばす時の最大値。
	 */
	public double getMaxResizeLeftWidth() {
	    UDiagram diagram = getDiagram();
	    ISwimlanePresentation swimlane;
        double maxResizeLeftWidth = Double.MAX_VALUE;

		// 親の Compositeを得る。
		ICompositeStatePresentation compositeState = getContainerPresentation();
		if (compositeState != null) {
			double containerX = compositeState.getLocation().getX();
			// Own right edge minus the container's left edge, less 10; e.g. x 150, width 60 and
			// container x 100 gives 100.
			maxResizeLeftWidth = getLocation().getX()
				 	 + getWidth()
					 - containerX
					 - 10.0;
		} else if (diagram instanceof UActivityDiagram
                   && !(this instanceof IObjectFlowStatePresentation)) {
            UPartition partition = SwimlaneUtils.verticalPartitionContaining(
                (UActivityDiagram)diagram, model);
            if (partition != null) {
                swimlane = (ISwimlanePresentation) partition.getPresentations().get(0);
                // Lets the left edge move as far as the column lane's left edge.
                maxResizeLeftWidth = getLocation().getX() + getWidth() - swimlane.getLocation().x;
            }
            UPartition partitionRow = SwimlaneUtils.horizontalPartitionContaining(
                (UActivityDiagram)diagram, model);
            if (partitionRow != null) {
                swimlane = (ISwimlanePresentation) partitionRow.getPresentations().get(0);
                // When a row lane also holds the model, its result replaces the column result, and
                // the lane's left edge is pushed right by the lane thickness from SwimlaneUtils.
                maxResizeLeftWidth = getLocation().getX() + getWidth() - (swimlane.getLocation().x +
                                              SwimlaneUtils.laneThickness((UActivityDiagram)swimlane.getDiagram(), swimlane));
            }
		}
		return maxResizeLeftWidth;
	}

	/**
	 * DragWindowを *上*へ伸ばす時のの最大値を取得する。
	 * @return ドラッグウインドウの *上*へ伸ばす時の最大値。
	 */
	public double getMaxResizeUpHeight() {
	    UDiagram diagram = getDiagram();
	    ISwimlanePresentation swimlane;
        double maxResizeUpHeight = Double.MAX_VALUE;

		ICompositeStatePresentation compositeState
            = getContainerPresentation();

		if (compositeState != null) {
			double containerY = compositeState.getLocation().getY();
			maxResizeUpHeight = getLocation().getY()
					 + getHeight()
					 - containerY
					 - 10.0;
		} else if (diagram instanceof UActivityDiagram) {
            UPartition partition = SwimlaneUtils.verticalPartitionContaining(
                (UActivityDiagram)diagram, model);
            if (partition != null) {
                swimlane = (ISwimlanePresentation) partition.getPresentations().get(0);
                // Own bottom minus the column lane's top plus its lane thickness.
                maxResizeUpHeight = getLocation().getY() + getHeight() -
                                              (swimlane.getLocation().y +
                                               SwimlaneUtils.laneThickness((UActivityDiagram) swimlane.getDiagram(), swimlane));
            }

            UPartition partitionRow = SwimlaneUtils.horizontalPartitionContaining(
                (UActivityDiagram)diagram, model);
            if (partitionRow != null) {
                swimlane = (ISwimlanePresentation) partitionRow.getPresentations().get(0);
                // A row lane, when present, replaces the column result and uses its top edge with
                // no thickness added.
                maxResizeUpHeight = getLocation().getY() + getHeight() - swimlane.getLocation().y;
            }
		}
		return maxResizeUpHeight;
	}

	/**
	 * コンテナの presentationを得る。
	 */
	private ICompositeStatePresentation getContainerPresentation() {
		List presentations;
		UStateVertex model = (UStateVertex) getModel();
		UCompositeState container;
		ICompositeStatePresentation pres = null;
		// Returns null when there is no model, no container, or the container has no presentation
		// yet; callers then fall back to the swimlane or unbounded limits.
		if (model != null && (container = model.getContainer()) != null ) {
			presentations = container.getPresentations();
			if (!presentations.isEmpty()){
				pres =
					(ICompositeStatePresentation) presentations.get(0);
			}
		}
		return pres;
	}

	/**
	 * DragWindowを *左* へ縮める時の最小値を取得する。デフォルトでは getDefaultWidthを取得。
	 * @return ドラッグウインドウの *左*へ縮める時の最小値。
	 */
	public double getMinResizeLeftWidth() {
		// Subclasses change all four shrink limits by overriding getDefaultWidth and
		// getDefaultHeight.
		return getDefaultWidth();
	}

	/**
	 * DragWindowを *上* へ縮める時の最小値を取得する。デフォルトでは getDefaultHeightを取得。
	 * @return ドラッグウインドウの *上* へ縮める時の最小値。
	 */
	public double getMinResizeUpHeight() {
		return getDefaultHeight();
	}

	/**
	 * DragWindowを *右* へ縮める時の最小値を取得する。デフォルトでは getDefaultWidthを取得。
	 * @return ドラッグウインドウの *右*へ縮める時の最小値。
	 */
	public double getMinResizeRightWidth() {
		return getDefaultWidth();
	}

	/**
	 * DragWindowを *下* へ縮める時の最小値を取得する。デフォルトでは getDefaultHeightを取得。
	 * @return ドラッグウインドウの *下* へ縮める時の最小値。
	 */
	public double getMinResizeDownHeight() {
		return getDefaultHeight();
	}

	public String toString() {
		StringBuffer   buffer  = new StringBuffer();
		buffer.append("[State,");
		buffer.append(super.toString());
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * 外部から変更可能なスタイルの種類かを返す．
	 */
	public boolean isSupportedStyleKey(String styleKey) {
		// Only fill colour and font may be changed from outside; every other key is refused.
		if (styleKey.equals("fill.color")
			|| styleKey.equals("font")) {
			return true;
		} else {
			return false;
		}
	}
    
}
