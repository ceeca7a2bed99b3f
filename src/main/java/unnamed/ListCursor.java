package unnamed;

public class ListCursor extends CompareItem {

	public ListCursor(Object left, Object right, boolean selected) {
		super(left, right, selected);
		this.label = differentSwimlaneLabel;
	}

	/**
	 * Active object is the presentation of the chosen reference, while the inactive and placeholder
	 * use the element of a reference.
	 */
	public Object getActiveObject() {
		return (this.selected?(PresentationRef)this.leftObject:(PresentationRef)this.rightObject).getPresentation();
	}

	public Object getInactiveObject() {
		return (this.selected?(PresentationRef)this.rightObject:(PresentationRef)this.leftObject).getElement();
	}

	public Object getPlaceholder(boolean left) {
		return (left?(PresentationRef)this.leftObject:(PresentationRef)this.rightObject).getElement();
	}
}
