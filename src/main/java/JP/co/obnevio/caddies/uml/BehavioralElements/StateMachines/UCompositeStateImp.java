/*
 * Composite state holding an ordered list of child vertices plus concurrent and region flags, both
 * true by default. Child changes go through add, remove and clear methods that mark the object
 * changed, but getSubvertexes also hands out the list field itself. The children are included in
 * the XMI and merge subsets, and in the survive-together set unless deleting. A merge clone starts
 * with no children.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class UCompositeStateImp extends UStateImp implements UCompositeState {

	public UCompositeStateImp() {
		super();
	}

	public static final long serialVersionUID = -4959795914272464929L;

	public boolean concurrent = true;

	public boolean region = true;

	public List subvertex = new ArrayList(0);

	@Override
	public boolean isConcurrent() {
		return concurrent;
	}

	@Override
	public void setConcurrent(boolean concurrent) {
		this.concurrent = concurrent;
		setChanged();
	}

	@Override
	public boolean isRegion() {
		return region;
	}

	@Override
	public void setRegion(boolean region) {
		this.region = region;
		setChanged();
	}

	@Override
	public List getSubvertexes() {
		return subvertex;
	}

	// 下位のサブ状態をすべてリストで返す
	@Override
	public List getAllSubSubvertexes(List st) {
		// Appends every direct child to st first and then recurses into each composite child. For
		// children [B, C] where B holds [D], st becomes [B, C, D]. The passed list is filled and
		// returned, and duplicates are not filtered.
		if (!(getSubvertexes().isEmpty())) {
			st.addAll(getSubvertexes());
			for (UModelElement me : (List<UModelElement>) getSubvertexes()) {
				if (me instanceof UCompositeState) {
					st = ((UCompositeState) me).getAllSubSubvertexes(st);
				}
			}
		}
		return st;
	}

	@Override
	public void addSubvertex(UStateVertex subvertex) {
		this.subvertex.add(subvertex);
		setChanged();
	}

	@Override
	public void removeSubvertex(UStateVertex subvertex) {
		this.subvertex.remove(subvertex);
		setChanged();
	}

	@Override
	public void removeallSubvertexes() {
		subvertex.clear();
		setChanged();
	}

	@Override
	public void storeState(Hashtable table) {
		super.storeState(table);
		// Both flags are written on every store, unlike the child list, which is skipped only when
		// the field is null.
		table.put("c3", Boolean.valueOf(concurrent));
		table.put("r5", Boolean.valueOf(region));
		if (subvertex != null) {
			table.put("s8", ColorParser.copyList(subvertex));
		}
	}

	@Override
	public void restoreState(Hashtable table) {
		Boolean b = (Boolean) table.get("c3");
		if (b != null) {
			concurrent = b.booleanValue();
		}
		b = (Boolean) table.get("r5");
		if (b != null) {
			region = b.booleanValue();
		}
		List list = (List) table.get("s8");
		if (list != null) {
			subvertex = ColorParser.copyList(list);
		}
		super.restoreState(table);
	}

	public Object clone() {
		UCompositeStateImp cloned = (UCompositeStateImp) super.clone();
		cloned.concurrent = concurrent;
		cloned.region = region;
		cloned.subvertex = IconLoader.cloneObservables(subvertex);
		return cloned;
	}

	@Override
	public boolean isSearchable() {
		// Searchable only when toString() produces non-empty text.
		if (toString().equals("")) {
			return false;
		}
		return true;
	}

	@Override
	public List getXMISubset() {
		List subset = super.getXMISubset();
		subset.addAll(subvertex);
		return subset;
	}

	@Override
	public List getMergeSubset() {
		List subset = super.getMergeSubset();
		subset.addAll(subvertex);
		return subset;
	}

	@Override
	public void copyAttributes(UElement element) {
		super.copyAttributes(element);
		UCompositeState state = (UCompositeState) element;
		concurrent = state.isConcurrent();
		region = state.isRegion();
	}

	@Override
	public boolean attributesEqual(UElement element) {
		if (super.attributesEqual(element)) {
			UCompositeState state = (UCompositeState) element;
			return (concurrent == state.isConcurrent())
					&& (region == state.isRegion());
		} else {
			return false;
		}
	}

	@Override
	public List getSurviveTogetherElements(boolean del, List elements) {
		super.getSurviveTogetherElements(del, elements);
		List list = new ArrayList();
		// When deleting, an empty list goes to the helper; otherwise all current children are
		// handed to addSubElementsIntoSurviveTogetherElements.
		if (!del) {
			list.addAll(this.subvertex);
		}
		addSubElementsIntoSurviveTogetherElements(del, elements, list);
		return elements;
	}

	@Override
	public Object mergeClone() {
		UCompositeState cloned = (UCompositeState) super.mergeClone();
		// The merge clone keeps what the parent's mergeClone produced, but its child list is
		// emptied.
		cloned.removeallSubvertexes();
		return cloned;
	}
}
