/*
 * Presentation for a subactivity state that reuses the submachine box but sizes it by name,
 * stereotypes and an optional reporter line instead of by included stubs. The displayed name may
 * gain a ":" suffix with the classifier reached through the model's first classifier-supplied
 * dependency, when a tagged value set to "true" maps to a non-empty "activity." option string.
 * getIncludeName returns null, so the inherited include line never appears. resize picks between
 * growing only the height and fitting the width to the name, then cascades to the container and
 * swimlanes.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;

import java.awt.Font;
import java.util.List;

import unnamed.IconLoader;
import unnamed.PresentationUtils;
import unnamed.TextMetrics;

/**
 * サブアクテビティ状態を表す presentationクラス。
 */
public class SubactivityStatePresentation
	extends SubmachineStatePresentation
	implements
		ISubactivityStatePresentation {

	public static final long serialVersionUID =
		-9164264425634782436L;
	private static final double MIN_WIDTH = 60;
	private static final double MIN_HEIGHT = 30;
	/**
	 * Horizontal padding on each side of the text, read once from settings when the class loads.
	 */
	public static double W_OFFSET
    = PresentationUtils.getClampedDoubleSetting("default_offset.sub_activity.horizontal_offset");

	/**
	 * コンストラクタ。
	 */
	public SubactivityStatePresentation() {
		super();
	}

	public Font getNameFont(){
		return getFont();
	}

	public double getNameHeight() {
		double maxWidth = getWidth() - W_OFFSET * 2;
		// Name height is measured wrapped to the inner width, so a narrower box yields a taller
		// name.
		return TextMetrics.getTextHeight(getFont(), getName(), maxWidth, 0.0);
	}

	public double getNameWidth(){
		if (model == null || model.getNameString() == null){
			return 0.0;
		}
		return TextMetrics.getTextWidth(getNameFont(), getLabel());
	}



	/**
	 * 最小幅を返す。
	 * @return 最小幅。
	 */
	public double getMinWidth() {
		return MIN_WIDTH;
	}

	/**
	 * 最小高さを返す。
	 * @return 最小高さ。
	 */
	public double getMinHeight() {
		return MIN_HEIGHT;
	}

	/**
	 * デフォルトの幅を返す。現在の幅とステレオタイプの幅の大きい方。
	 * @return デフォルトの幅。
	 */
	public double getDefaultWidth() {
		// Never below the current width, so the default never shrinks an already wider box.
		return Math.max(getWidth(), getStereotypesWidth() + W_OFFSET * 2);
	}

	/**
	 * デフォルトの高さを返す。
	 * @return デフォルトの高さ。
	 */
	public double getDefaultHeight() {
		// Uses the inherited top offset 5 and bottom offset 3 plus 15; e.g. name 12 and no extra
		// height gives 35, at least MIN_HEIGHT 30.
		return Math.max(NAME_TOP_OFFSET + getNameHeight() + NAME_BOTTOM_OFFSET + getAdditionalHeight() + 15.0,getMinHeight());
	}

	public String getIncludeName() {

		return null;
	}

	/**
	 * ステレオタイプの高さに、該当するタグ付き値があれば {reporter} の高さを加えて返す。
	 */
	public double getAdditionalHeight() {

		double StereotypeHeight = getStereotypesHeight();

	    List taggedValues = model.getTaggedValue();
	    UTaggedValue taggedValue = null;
	    String tagStatus = "";

	    for(int i =0; i < taggedValues.size(); i++){
	        taggedValue = (UTaggedValue)taggedValues.get(i);
	        // Only tagged values whose body is "true" count, and the tag name is looked up as an
	        // option to decide if the reporter line shows.
	        if(taggedValue.getValue().getBody().equals("true")){

	            tagStatus = IconLoader.getOptionalString(taggedValue.getTag().getName());

	            if(tagStatus != null && tagStatus.equals("true")){
	                // Returns on the first match, so at most one reporter line is added.
	                return StereotypeHeight + TextMetrics.getTextHeight(getFont(), "{reporter}");
	            }

	        }
	    }

		return StereotypeHeight;

	}

	public String getName() {
		if (model == null) {
			return null;
		}
		String instanceName = model.getName().getName();
	    List taggedValues = model.getTaggedValue();
	    UTaggedValue taggedValue = null;
	    String tagStatus = "";

	    for(int i =0; i < taggedValues.size(); i++){
	        taggedValue = (UTaggedValue)taggedValues.get(i);
	        // Each tagged value set to "true" whose "activity." option is non-empty appends the
	        // base class name again.
	        if(taggedValue.getValue().getBody().equals("true")){

	            String tagName = taggedValue.getTag().getName();
	            tagStatus = IconLoader.getOptionalString("activity."+tagName);
	            if(tagStatus != null && !tagStatus.equals("")){

	                UClassifier baseClass = getBaseClass((USubactivityState)model);
		            if(baseClass != null){
		                instanceName = instanceName + ":" + baseClass.getNameString();
		            }
	            }
		    }
	    }

		return instanceName;
	}

	/**
	 * 関連付けられたクラス情報を取得する。
	 * @return 関連付けられたクラス情報
	 */
	private UClassifier getBaseClass(USubactivityState subActivityState) {

	    UClassifier baseClass = null;
	    UClassifier senderBC = null;
	    List dependors = subActivityState.getClientDependencys();
	    UDependency dependor = null;
	    List senlist = null;

	    // Dependencies whose supplier list is null or empty, or whose first supplier is not a
	    // classifier, are skipped; the first classifier found wins.
	    for(int i =0; i< dependors.size(); i++){
	        dependor = (UDependency)dependors.get(i);
	        senlist = dependor.getSupplier();
	        if(senlist != null && !senlist.isEmpty()){
	            if(senlist.get(0) instanceof UClassifier){
	            	senderBC = (UClassifier)senlist.get(0);
	            	baseClass = senderBC;
	            	break;
	            }else{
		            continue;
	            }
	        }
	    }
		return baseClass;
	}

	/**
	 * 外側矩形の大きさを変更する。
	 */
	public void resize() {
		if (suppressResize) {
            return;
        }
        if (!isValid() || !doAutoResize) {
			// Without auto-resize the box only grows in height, to the default height less 12, and
			// the width is left unchanged.
			double adjustedHeight = getDefaultHeight() - 3.0 - 9.0;
			if (adjustedHeight > getHeight()) {
				setHeight(adjustedHeight);
			}
		}else {
			double preferredWidth = getDefaultWidth();
			// Caps the width at the name width plus padding; e.g. default 200, name 80 and padding
			// 10 gives 100.
			if (preferredWidth > getNameWidth() + W_OFFSET * 2) {
				preferredWidth = getNameWidth() + W_OFFSET * 2;
			}
			// The stereotypes line can still widen the box beyond the name width.
			setWidth(Math.max(preferredWidth, getStereotypesWidth() + W_OFFSET * 2));
			setHeight(getDefaultHeight());
		}
		// Container and lanes are refitted after the own size is set, as in the superclass.
		resizeContainer();
		resizeSwimlane();
	}

	public double getMinResizeRightWidth() {
			// Shrinking may not cut into the stereotypes line or go below 60.
			return Math.max(getStereotypesWidth() + W_OFFSET * 2, MIN_WIDTH);
	}

	public double getMinResizeLeftWidth() {
			return Math.max(getStereotypesWidth() + W_OFFSET * 2, MIN_WIDTH);
	}

	public double getMinResizeDownHeight() {
			// Uses the same reduced height as the non-auto-resize branch of resize.
			return  getDefaultHeight() - 3.0 - 9.0;
	}

	public double getMinResizeUpHeight() {
			return  getDefaultHeight() - 3.0 - 9.0;
	}

	public int getLineCount(String str) {
		if (str == null || str.equals("")) { return 0; }

		double lineWidth = getWidth() - W_OFFSET * 2;
		double stringWidth = TextMetrics.getTextWidth(getFont(), str);
		// Counts wrapped lines by width alone; e.g. text 250 wide in a 100-wide line gives 3.
		return (int)(stringWidth / lineWidth) + 1;
	}
}
