/*
 * A swimlane partition that keeps its member model elements in contents, its nested partitions in
 * subGroup, a superPartition link to its parent, its owning activity graph, and isDimension and
 * isExternal flags. storeState and restoreState carry these through a Hashtable. Null references
 * are simply not written there, and a missing key on restore keeps the current value. getLevel
 * walks the superPartition chain to find the nesting depth. getParentName builds a qualified name
 * from the diagram of the first presentation. mergeClone, getMergeSubset and
 * getSurviveTogetherElements extend the superclass merge behaviour.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

public class UPartitionImp extends UModelElementImp implements UPartition {

	public static final long serialVersionUID = 6056679042194861678L;

	/**
	 * この一次元の要素のコレクション。
	 */
	private List contents = new ArrayList();
	/**
	 * このパーティションが所属するアクティビティグラフへの参照。
	 */
	private UActivityGraph activityGraph = null;
	
	/**
	 * Parent partition in the nesting, or null for a top-level lane; getLevel counts how many of
	 * these links can be followed.
	 */
	private UPartition superPartition = null;

    /**
     * Child partitions. addSubGroup does not set the child's superPartition, so callers keep both
     * links in step themselves.
     */
    private List subGroup = new ArrayList();
	
	public void addContent(UModelElement modelElement) {
		contents.add(modelElement);
		this.setChanged();
	}

	public void removeContent(UModelElement modelElement) {
		contents.remove(modelElement);
		this.setChanged();
	}

	public void removeAllContents() {
		contents.clear();
		this.setChanged();
	}

	public List getContents() {
		return contents;
	}

	public void setActivityGraph(UActivityGraph graph) {
		activityGraph = graph;
		this.setChanged();
	}

	public UActivityGraph getActivityGraph() {
		return activityGraph;
	}
	
	public void setSuperPartition(UPartition partition) {
		superPartition = partition;
		this.setChanged();
	}

	public UPartition getSuperPartition() {
		return superPartition;
	}

    public void addSubGroup(UPartition partition){
		subGroup.add(partition);
		this.setChanged();
    }

    public void removeSubGroup(UPartition partition){
        subGroup.remove(partition);
		this.setChanged();
    }

	public void removeAllSubGroup() {
		subGroup.clear();
		this.setChanged();
	}

	public List getSubGroup() {
		return subGroup;
	}

	/**
	 * isDimension and isExternal are always written, boxed as Boolean. The activity graph, super
	 * partition and both lists are written only when non-null, because a Hashtable rejects null
	 * values.
	 */
	public void storeState(final Hashtable f) {
		super.storeState(f);
		//dimension
		f.put("i50",isDimension);
		//external
		f.put("i51",isExternal);		
		//activityGraph
		if(activityGraph!=null){
			f.put("a16",activityGraph);
		}
		//superPartition
		if(superPartition!=null){
			f.put("s22",superPartition);
		}
		// contents
		if (contents != null) {
			List o = ColorParser.copyList(contents);
			f.put("c13",o);
		}
		//subGroup
		if (subGroup != null) {
			List o = ColorParser.copyList(subGroup);
			f.put("s21",o);
		}
	}
	
	/**
	 * Each field is replaced only when its key holds a non-null value; otherwise the current value
	 * stays. The superclass state is restored after this class's fields.
	 */
	public void restoreState(final Hashtable f) {
	    setChanged();
		//isdimension
		Boolean tempdim = (Boolean) f.get("i50");
		if(tempdim!=null){
			this.isDimension = tempdim.booleanValue();
		}
		//isExternal
		Boolean temiexternal = (Boolean) f.get("i51");
		if(temiexternal!=null){
			this.isExternal = temiexternal.booleanValue();
		}
		//activityGraph
		UActivityGraph tempag = (UActivityGraph) f.get("a16");
		if(tempag!=null){
			activityGraph=tempag;
		}
		//superPartition
		UPartition tempsp = (UPartition) f.get("s22");
		if(tempsp!=null){
			superPartition=tempsp;
		}
		// contents
		List c = (List) f.get("c13");
		if (c != null) {
			contents = ColorParser.copyList(c);
		}
		// subGroup
		List sg = (List) f.get("s21");
		if (sg != null) {
			subGroup = ColorParser.copyList(sg);
		}
		super.restoreState(f);
	}

	private void readObject(java.io.ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
			if (subGroup == null) {
				subGroup = new ArrayList();
			}
			stream.defaultReadObject ();
	}

	/**
	 * Membership follows List.contains, so the test uses equals.
	 */
	public boolean containsContent(UModelElement modelElement) {
		return contents.contains(modelElement);
	}

	/**
	 * superPartition is shared with the clone rather than cloned. contents and subGroup are
	 * rebuilt through IconLoader.cloneObservables.
	 */
	public Object clone() {
		UPartitionImp cloneObject = (UPartitionImp) super.clone();
		//superPartition
		cloneObject.superPartition = superPartition;
		cloneObject.isDimension = isDimension;
		cloneObject.isExternal = isExternal;
		//contents
		cloneObject.contents = IconLoader.cloneObservables (contents);
		//subGroup
		cloneObject.subGroup = IconLoader.cloneObservables (subGroup);
		return cloneObject;
	}

    /**
     * Only the first presentation's diagram is used. For example, a diagram "Flow" whose parent
     * name is "Pkg" gives "Pkg::Flow", and a null or empty parent name gives just "Flow". No
     * presentations, or no diagram, gives "".
     */
    public String getParentName() {
        List presentations = getPresentations();
        if (presentations == null || presentations.size() <= 0) {
            return "";  // 色々な理由でparentDiagramが取得できない場合は空文字列を返す
        }
        
        IUPresentation presentation = (IUPresentation)presentations.get(0);
        UDiagram parentDiagram = presentation.getDiagram();
        if (parentDiagram != null) {
            String diagramName = parentDiagram.getNameString();
            String parentNameOfDiagram = parentDiagram.getParentName();
            if (parentNameOfDiagram != null) {
                if (!parentNameOfDiagram.equals("")) {
                    diagramName = parentNameOfDiagram + "::" + diagramName;
                }
            }
            return diagramName;
        } else {
            return "";  // 色々な理由でparentDiagramが取得できない場合は空文字列を返す
        }
    }
    
    public String getSearchableTypeString() {
        return "Swimlane";
    }
    
    /**
     * A partition never counts as equivalent to any element.
     */
    public boolean equivalent(UElement element){
    	return false;
    }
    
    /**
     * The owning activity graph serves as the XMI namespace.
     */
    public UElement getXMINamespace(){
		return activityGraph;
	}
    
	public boolean isNameCopied(){
		return true;
	}
	
	/**
	 * マージ対象として必要なディープクローンを生成する。<br>
	 *
	 * @return オブジェクトのディープクローン。
	 */
	public Object mergeClone(){
		// The merge clone keeps the superclass's deep copy but drops all member elements.
		UPartition clone = (UPartition)super.mergeClone();
		clone.removeAllContents();
		return clone;
	}
	
    /**
     * Child partitions are added to the superclass subset.
     */
    public List getMergeSubset(){
    	List set = super.getMergeSubset();
    	set.addAll(getSubGroup ());
    	return set;
    }
    
    /**
     * The superclass is called first. The candidates are then the owning activity graph when
     * includeParent is true, or the member elements otherwise. They are passed to
     * addSubElementsIntoSurviveTogetherElements, and the same previousElements list passed in is
     * returned.
     */
    public List getSurviveTogetherElements(boolean includeParent, List previousElements) {
		super.getSurviveTogetherElements(includeParent, previousElements);
		List possibleElements = new ArrayList();
		if(includeParent){
			// アクティビティグラフ
			possibleElements.add(activityGraph);
		} else {
			possibleElements.addAll(contents);
		}
		
		addSubElementsIntoSurviveTogetherElements(includeParent, previousElements, possibleElements);
		return previousElements;
	}
    
    /**
     * Beyond the inherited attributes, only visibility is compared.
     */
    public boolean attributesEqual(UElement element) {
		if (super.attributesEqual(element)) {
			UPartition partition = (UPartition) element;

			// UPartition should have no attributes except inherited ones.

			if (!visibilityEqual(partition))
				return false;
			return true;
		}
		return false;
	}
    
    /* 次元を意味するか(defaultはfalse) */
    private boolean isDimension = false;
    /**
     * Default false, like isDimension; it marks an external lane.
     */
    private boolean isExternal = false;
    
	public boolean isDimension() {
		return isDimension;
	}
	
	public void setDimension(boolean isDimension) {
		this.isDimension = isDimension;
		this.setChanged();
	}
	
	public boolean isExternal(){
		return isExternal;
	}
	
	public void setExternal(boolean isExternal){
		this.isExternal = isExternal;
	}
	
	/* スイムレーンのネストレベルを返します。 */
	public int getLevel() {
		return getLevel(0);
	}
	
	/**
	 * Recursion adds one per ancestor. A top-level lane gives 0, and a lane nested inside a child
	 * of a top-level lane gives 2. Each super partition must be a UPartitionImp for the cast to
	 * succeed.
	 */
	private int getLevel(int level) {
		UPartitionImp superPartition = (UPartitionImp) getSuperPartition();
		if (superPartition == null) {
			return level;
		}
		return superPartition.getLevel(++level);
	}
}
