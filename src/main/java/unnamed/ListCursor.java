package unnamed;

public class ListCursor extends CompareItem {

	public ListCursor(Object left, Object right, boolean selected) {
		super(left, right, selected);
		this.label = differentSwimlaneLabel;
	}

	/**
	 * Active object is the second part of the chosen reference, while the inactive and placeholder
	 * use the first part.
	 */
	public Object getActiveObject() {
		return (this.selected?(PresentationRef)this.leftObject:(PresentationRef)this.rightObject).getSecond();
	}

	public Object getInactiveObject() {
		return (this.selected?(PresentationRef)this.rightObject:(PresentationRef)this.leftObject).getFirst();
	}

	public Object getPlaceholder(boolean left) {
		return (left?(PresentationRef)this.leftObject:(PresentationRef)this.rightObject).getFirst();
	}
}
