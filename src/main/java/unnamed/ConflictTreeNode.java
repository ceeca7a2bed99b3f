/*
 * A Swing tree node that groups its children by a string label such as "class" or "package" and
 * keeps one public counter per label, updated whenever a child is inserted or removed. typeCount
 * turns those counters into an insertion index. Groups sit in a fixed order: the first few append
 * a new member at their end, and the rest place it by case-insensitive name through siblingIndex.
 * A trailing ER model child shifts the result back by one. Each child's user object is a
 * PresentationRef giving an element and a presentation, which the find methods match by identity
 * and toString renders, using aliases when the current view has tracking on. A child's label has
 * to be set before it is inserted, because insert and remove read it to pick the counter.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class ConflictTreeNode extends DefaultMutableTreeNode {

    /**
     * Each public counter holds how many children currently carry the matching label; insert
     * raises it and remove lowers it, and typeOffset and typeCount add them up in a fixed group
     * order to find where a group starts or ends.
     */
    public int classCount = 0;

    public int packageCount = 0;
    public int schemaCount = 0;
    public int modelCount = 0;
    public int subsystemCount = 0;

    public int usecaseCount = 0;
   
    public int actorCount = 0;

    public int mindmapCount = 0;

    public int usecaseDiagramCount = 0;
   
    public int classDiagramCount = 0;

    public int statechartDiagramCount = 0;

    public int activityDiagramCount = 0;

    public int sequenceDiagramCount = 0;

    public int collaborationDiagramCount = 0;

    public int componentDiagramCount = 0;

    public int deploymentDiagramCount = 0;
    
    public int compositeStructureDiagramCount = 0;

    public int erDiagramCount = 0;

    
    public int attributeCount = 0;
    
    public int methodCount = 0;

    public int associationEndCount = 0;

    public int interfaceCount = 0;

    /**
     * Topic children are counted, but this counter is added into neither typeOffset nor typeCount,
     * so topics shift no computed position.
     */
    public int topicCount = 0;
    
    public int objectCount = 0;

    public int parameterCount = 0;
    
    public int domainCount = 0;

    public int erEntityCount = 0;

    public int erAttributeCount = 0;
    
    public int erPrimaryKeyAttributeCount = 0;
    
    public int spareCount1 = 0;

    public int pendingCount = 0;
    
    public int spareCount2 = 0;
    public int spareCount3 = 0;

    public int otherCount = 0;
    
    public int frameCount = 0;
    

    /**
     * The group label of this node, compared with the exact strings in incrementCount,
     * decrementCount and siblingIndex; a parent's insert reads it at once, so it must be set
     * beforehand, and a null label throws NullPointerException there.
     */
    private String label = null;

    public ConflictTreeNode() {
    }

    public ConflictTreeNode(Object userObject) {
        super(userObject);
    }

    public ConflictTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    /**
     * A String is accepted only on a node without a parent, which includes a node not yet
     * inserted. On an attached child it is dropped silently. This keeps the PresentationRef that
     * siblingIndex, the find methods and toString cast to.
     */
    public void setUserObject(Object userObject) {
        if (userObject instanceof String && !isRoot()) {
            return;
        }
        super.setUserObject(userObject);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getTopicCount() {
        return topicCount;
    }

    /**
     * Returns the total count of children of the given type and of all types
     * ordered before it.
     */
    public int typeOffset(UElement e, String type) {
        // Each step adds one group's counter and returns once the requested label's group is
        // included, so the result is the index just past the end of that group. Example:
        // frameCount 1, attributeCount 2, methodCount 3 and type "method" give 1 + 2 + 3 = 6. The
        // element argument is not used, and a label not listed here, such as "topic", returns the
        // sum of every listed counter.
        int base = 0;
        base = base + frameCount;
        if (type.equals("frame")) {
            return base;
        }
        base = base + attributeCount;
        if (type.equals("attribute")) {
            return base;
        }
        base = base + methodCount;
        if (type.equals("method")) {
            return base;
        }

        base = base + associationEndCount;
        if (type.equals("association end")) {
            return base;
        }

        base = base + packageCount;
        if (type.equals("package")) {
            return base;
        }

        base = base + schemaCount;
        if (type.equals("schema")) {
            return base;
        }

        base = base + modelCount;
        if (type.equals("model")) {
            return base;
        }

        base = base + subsystemCount;
        if (type.equals("subsystem")) {
            return base;
        }

        base = base + mindmapCount;
        if (type.equals("mindmap")) {
            return base;
        }

        base = base + usecaseDiagramCount;
        if (type.equals("usecase diagram")) {
            return base;
        }

        base = base + classDiagramCount;
        if (type.equals("class diagram")) {
            return base;
        }

        base = base + componentDiagramCount;
        if (type.equals("component diagram")) {
            return base;
        }

        base = base + deploymentDiagramCount;
        if (type.equals("deployment diagram")) {
            return base;
        }

        base = base + statechartDiagramCount;
        if (type.equals("statechart diagram")) {
            return base;
        }

        base = base + activityDiagramCount;
        if (type.equals("activity diagram")) {
            return base;
        }

        base = base + sequenceDiagramCount;
        if (type.equals("sequence diagram")) {
            return base;
        }

        base = base + collaborationDiagramCount;
        if (type.equals("collaboration diagram")) {
            return base;
        }

        base = base + compositeStructureDiagramCount;
        if (type.equals("compositestructure diagram")) {
            return base;
        }

        base = base + erDiagramCount;
        if (type.equals("er diagram")) {
            return base;
        }

        base = base + actorCount;
        if (type.equals("actor")) {
            return base;
        }

        base = base + usecaseCount;
        if (type.equals("usecase")) {
            return base;
        }

        base = base + interfaceCount;
        if (type.equals("interface")) {
            return base;
        }

        base = base + classCount;
        if (type.equals("class")) {
            return base;
        }

        base = base + objectCount;
        if (type.equals("object")) {
            return base;
        }

        base = base + otherCount;
        if (type.equals("other")) {
            return base;
        }

        // The label strings must match those in incrementCount exactly. In this order ER primary
        // key attributes and ER attributes come near the end, whereas typeCount places them right
        // after association ends.
        base = base + erPrimaryKeyAttributeCount;
        if (type.equals("er primerty key attribute")) {
            return base;
        }

        base = base + erAttributeCount;
        if (type.equals("erattribute")) {
            return base;
        }

        base = base + erEntityCount;
        if (type.equals("erentity")) {
            return base;
        }

        base = base + domainCount;
        if (type.equals("domain")) {
            return base;
        }

        return base;
    }

    /**
     * Returns the child index at which an element of the given type is to be
     * inserted.
     */
    public int typeCount(UElement e, String type) {
        // The first five groups (attribute, method, association end, ER primary key attribute, ER
        // attribute) return the running sum including their own counter, so a new member goes
        // after the last one of its group. Every later group returns the sum before its own
        // counter plus siblingIndex, placing the element by name inside the group. Example:
        // attributeCount 2, methodCount 1, the next three counters 0 and packageCount 3; for
        // "schema" base is 3, becomes 6 after adding packages, and the result is 6 plus
        // siblingIndex.
        int base = 0;
        base = base + attributeCount;
        if (type.equals("attribute")) {
            return base;
        }

        base = base + methodCount;
        if (type.equals("method")) {
            return base;
        }

        base = base + associationEndCount;
        if (type.equals("association end")) {
            return base;
        }

        base = base + erPrimaryKeyAttributeCount;
        if (type.equals("er primerty key attribute")) {
            return base;
        }

        base = base + erAttributeCount;
        if (type.equals("erattribute")) {
            return base;
        }

        if (type.equals("package")) {
            return base + siblingIndex(e, type);
        }
        base = base + packageCount;

        if (type.equals("schema")) {
            return base + siblingIndex(e, type);
        }
        base = base + schemaCount;

        if (type.equals("model")) {
            return base + siblingIndex(e, type);
        }
        base = base + modelCount;

        if (type.equals("subsystem")) {
            return base + siblingIndex(e, type);
        }
        base = base + subsystemCount;

        if (type.equals("mindmap")) {
            return base + siblingIndex(e, type);
        }
        base = base + mindmapCount;

        if (type.equals("usecase diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + usecaseDiagramCount;

        if (type.equals("class diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + classDiagramCount;

        if (type.equals("component diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + componentDiagramCount;

        if (type.equals("deployment diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + deploymentDiagramCount;

        if (type.equals("statechart diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + statechartDiagramCount;

        if (type.equals("activity diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + activityDiagramCount;

        if (type.equals("sequence diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + sequenceDiagramCount;

        if (type.equals("collaboration diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + collaborationDiagramCount;

        if (type.equals("compositestructure diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + compositeStructureDiagramCount;

        if (type.equals("er diagram")) {
            return base + siblingIndex(e, type);
        }
        base = base + erDiagramCount;

        if (type.equals("actor")) {
            return base + siblingIndex(e, type);
        }
        base = base + actorCount;

        if (type.equals("usecase")) {
            return base + siblingIndex(e, type);
        }
        base = base + usecaseCount;

        if (type.equals("interface")) {
            return base + siblingIndex(e, type);
        }
        base = base + interfaceCount;

        if (type.equals("class")) {
            return base + siblingIndex(e, type);
        }
        base = base + classCount;

        if (type.equals("object")) {
            return base + siblingIndex(e, type);
        }
        base = base + objectCount;

        if (type.equals("parameter")) {
            return base + siblingIndex(e, type);
        }
        base = base + parameterCount;

        if (type.equals("erentity")) {
            return base + siblingIndex(e, type);
        }
        base = base + erEntityCount;

        if (type.equals("domain")) {
            return base + siblingIndex(e, type);
        }
        // A label that matches none of the checks above, such as "topic", "frame" or "other",
        // falls through to the sum of all counters used in this method, then the ER model rule
        // below.
        base = base + domainCount;

        // When the last child holds an ER model, one is taken off so the new node goes in front of
        // it and the ER model stays last. The last child's user object must be an PresentationRef.
        if (getChildCount() > 0 && getLastChild() instanceof ConflictTreeNode) {

            // The child count test matters because DefaultMutableTreeNode.getLastChild throws
            // NoSuchElementException on a node without children.
            ConflictTreeNode n = (ConflictTreeNode) getLastChild();
            PresentationRef elementHolder = (PresentationRef) n.getUserObject();
            UElement child = elementHolder.getElement();
            if (child instanceof UModel && SimpleModel.isERModel((UModel) child)) {
                return base - 1;
            }
        }

        return base;
    }

    /**
     * Returns the position of the given element among the children with the
     * same type label, ordered by name ignoring case.
     */
    public int siblingIndex(UElement e, String type) {

        // An element that is not a UModelElement has no name to sort by and goes first in its
        // group.
        if (!(e instanceof UModelElement)) {
            return 0;
        }

        // An ER model gets the full child count, which typeCount adds to its group start; the cast
        // needs SimpleUmlUtil to return a SimpleModel for a UModel.
        if (e instanceof UModel) {
            SimpleModel model = (SimpleModel) SimpleUmlUtil.getSimpleUml(e);
            if (model.isERModel()) {
                return getChildCount();
            }
        }

        String name = ((UModelElement) e).getNameString();

        // sibling elements that have a name in lexicographical order
        // that is less than or equal to the name of element e.

        int limit = 0;
        boolean found = false;
        // Only children whose label equals the type are counted. The loop counts them until the
        // first one whose name sorts after the new name ignoring case, and returns that count, so
        // an equal name lands after existing ones. Example: class children Alpha, beta, Delta and
        // new name Charlie; Alpha and beta are counted, Delta stops the loop, and 2 is returned. A
        // same-label child whose element is not a UModelElement is counted but never stops the
        // loop.
        for (Enumeration en = children(); en.hasMoreElements();) {
            Object obj = en.nextElement();
            if (!(obj instanceof ConflictTreeNode))
                continue;
            ConflictTreeNode node = (ConflictTreeNode) obj;
            String lbl = node.getLabel();
            if (lbl.equals(type)) {
                PresentationRef elementHolder = (PresentationRef) node.getUserObject();
                UElement child = elementHolder.getElement();
                if (child instanceof UModelElement) {
                    String name1 = ((UModelElement) child).getNameString();
                    if (name1.compareToIgnoreCase(name) > 0) {
                        return limit;
                    }
                }
                ++limit;
                found = true;
            }
        }

        // Reached only when no later name was found. One is taken off when the last child holds an
        // ER model, or holds any UModel and at least one same-label sibling was seen. Example: no
        // sibling of this label and an ER model last give limit 0, so -1 is returned and added by
        // typeCount to the group start.
        if (getChildCount() > 0 && getLastChild() instanceof ConflictTreeNode) {

            ConflictTreeNode n1 = (ConflictTreeNode) getLastChild();
            PresentationRef elementHolder = (PresentationRef) n1.getUserObject();
            UElement last = elementHolder.getElement();
            if (last instanceof UModel
                    && (SimpleModel.isERModel((UModel) last) || found)) {
                return limit - 1;
            }
        }
        return limit;
    }

    /**
     * The child must be a ConflictTreeNode with its label set; its counter is raised after
     * super.insert returns. DefaultMutableTreeNode.add also comes through here. When the child
     * already had a parent, super.insert detaches it through that parent's remove(int), so the old
     * parent's counter drops before this one rises.
     */
    public void insert(MutableTreeNode child, int index) {
        super.insert(child, index);

        ConflictTreeNode childNode1 = (ConflictTreeNode) child;
        String label1 = childNode1.getLabel();
        incrementCount(label1);
    }

    /**
     * The counter is lowered before the child is detached, while getChildAt can still reach it;
     * remove(MutableTreeNode) and removeAllChildren of DefaultMutableTreeNode also end up here.
     */
    public void remove(int i) {
        ConflictTreeNode childAt = (ConflictTreeNode) getChildAt(i);
        String label2 = childAt.getLabel();
        decrementCount(label2);
        super.remove(i);
    }

    /**
     * Matches by identity, not equals, and returns the first matching child, or null when none
     * holds the element. Every ConflictTreeNode child must hold an PresentationRef.
     */
    public ConflictTreeNode findChildByElement(UModelElement element) {
        ConflictTreeNode o2 = null;
        for (Enumeration en = this.children(); en.hasMoreElements();) {
            Object o1 = en.nextElement();
            if (!(o1 instanceof ConflictTreeNode))
                continue;
            ConflictTreeNode node = (ConflictTreeNode) o1;
            PresentationRef elementHolder = (PresentationRef) node.getUserObject();
            if (element == elementHolder.getElement()) {
                o2 = node;
                break;
            }
        }
        return o2;
    }

    /**
     * Same scan as findChildByElement, but compares the presentation object by identity; returns
     * the first match, or null when no child holds it.
     */
    public ConflictTreeNode findChildByPresentation(IUPresentation presentationObject) {
        ConflictTreeNode o2 = null;
        for (Enumeration en = this.children(); en.hasMoreElements();) {
            Object o1 = en.nextElement();
            if (!(o1 instanceof ConflictTreeNode))
                continue;
            ConflictTreeNode node = (ConflictTreeNode) o1;
            PresentationRef elementHolder = (PresentationRef) node.getUserObject();
            if (presentationObject == elementHolder.getPresentation()) {
                o2 = node;
                break;
            }
        }
        return o2;
    }

    private void incrementCount(String type) {

        // Labels are compared exactly and with case. A label that matches no branch changes no
        // counter, and no branch handles "parameter", so parameterCount is not raised here. A null
        // label throws NullPointerException.
        if (type.equals("class")) {
            ++classCount;
        } else if (type.equals("actor")) {
            ++actorCount;
        }

        else if (type.equals("usecase")) {
            ++usecaseCount;

        } else if (type.equals("package")) {
            ++packageCount;

        } else if (type.equals("schema")) {

            ++schemaCount;

        }

        else if (type.equals("model")) {
            ++modelCount;

        }

        else if (type.equals("subsystem")) {
            ++subsystemCount;

        }

        else if (type.equals("attribute")) {
            ++attributeCount;

        }

        else if (type.equals("method")) {
            ++methodCount;

        }

        else if (type.equals("association end")) {
            ++associationEndCount;
        }

        else if (type.equals("interface")) {
            ++interfaceCount;
        }

        else if (type.equals("class diagram")) {
            ++classDiagramCount;
        }

        else if (type.equals("component diagram")) {
            ++componentDiagramCount;
        }

        else if (type.equals("deployment diagram")) {
            ++deploymentDiagramCount;
        }

        else if (type.equals("mindmap")) {

            ++mindmapCount;

        }

        else if (type.equals("usecase diagram")) {
            ++usecaseDiagramCount;
        }

        else if (type.equals("statechart diagram")) {
            ++statechartDiagramCount;
        }

        else if (type.equals("activity diagram")) {
            ++activityDiagramCount;
        }

        else if (type.equals("sequence diagram")) {
            ++sequenceDiagramCount;
        }

        else if (type.equals("collaboration diagram")) {
            ++collaborationDiagramCount;
        }

        else if (type.equals("compositestructure diagram")) {
            ++compositeStructureDiagramCount;
        }

        else if (type.equals("er diagram")) {
            ++erDiagramCount;
        }

        else if (type.equals("topic")) {
            ++topicCount;
        }
        
        else if (type.equals("object")) {
            ++objectCount;
        }
        
        else if (type.equals("other")) {
            ++otherCount;
        }
        
        else if (type.equals("frame")) {
            ++frameCount;
        }
        
        else if (type.equals("erentity")) {
            ++erEntityCount;
        }
        else if (type.equals("erattribute")) {
            ++erAttributeCount;
        }
        else if (type.equals("er primerty key attribute")) {
            ++ erPrimaryKeyAttributeCount;
        }
        else if (type.equals("domain")) {
            ++domainCount;
        }
        
    }

    private void decrementCount(String type) {

        // Mirrors incrementCount with the same label strings, so each label lowers the counter
        // that insert raised for it; a counter is not held at zero.
        if (type.equals("class")) {
            --classCount;
        } else if (type.equals("actor")) {

            --actorCount;
        }

        else if (type.equals("usecase")) {

            --usecaseCount;

        } else if (type.equals("package")) {

            --packageCount;

        } else if (type.equals("schema")) {
            --schemaCount;
        }

        else if (type.equals("model")) {
            --modelCount;

        }

        else if (type.equals("subsystem")) {

            --subsystemCount;
        }

        else if (type.equals("attribute")) {
            --attributeCount;

        }

        else if (type.equals("method")) {
            --methodCount;

        }

        else if (type.equals("association end")) {

            --associationEndCount;

        }

        else if (type.equals("interface")) {

            --interfaceCount;
        }

        else if (type.equals("class diagram")) {

            --classDiagramCount;
        }

        else if (type.equals("component diagram")) {

            --componentDiagramCount;
        }

        else if (type.equals("deployment diagram")) {

            --deploymentDiagramCount;
        }

        else if (type.equals("mindmap")) {

            --mindmapCount;

        }

        else if (type.equals("usecase diagram")) {
            --usecaseDiagramCount;
        }

        else if (type.equals("statechart diagram")) {
            --statechartDiagramCount;
        }

        else if (type.equals("activity diagram")) {
            --activityDiagramCount;
        }

        else if (type.equals("sequence diagram")) {
            --sequenceDiagramCount;
        }

        else if (type.equals("collaboration diagram")) {
            --collaborationDiagramCount;
        }

        else if (type.equals("compositestructure diagram")) {
            --compositeStructureDiagramCount;
        }

        else if (type.equals("er diagram")) {
            --erDiagramCount;
        }

        else if (type.equals("topic")) {
            --topicCount;
        }
        
        else if (type.equals("object")) {
            --objectCount;
        }
        
        else if (type.equals("other")) {
            --otherCount;
        }

        else if (type.equals("frame")) {
            --frameCount;
        }

        else if (type.equals("erentity")) {
            --erEntityCount;
        }
        else if (type.equals("erattribute")) {
            --erAttributeCount;
        }
        else if (type.equals("er primerty key attribute")) {
            --erPrimaryKeyAttributeCount;
        }
        else if (type.equals("domain")) {
            --domainCount;
        }
    }

    /**
     * Nodes without an PresentationRef use the default text. ER entities, ER attributes and domain
     * classifiers get the formatted name only when name formatting is on and that name is not
     * empty. An ER relationship end shows "name:type", or "UnknownType" when its type is
     * undefined.
     */
    public String toString() {
    	// super.toString returns the user object's own toString, or null when there is no user
    	// object.
    	Object userObject = getUserObject();
    	if (userObject == null || !(userObject instanceof PresentationRef)) {
            return super.toString();
    	}

        UElement element = ((PresentationRef) userObject).getElement();
        if ((element instanceof EREntity)
                || (element instanceof ERAttribute)
                || ((element instanceof UClassifier) && 
                    SimpleClassifier.isDomain((UClassifier) element))) {

            // With formatting off, these elements fall through to the user object's own text. On
            // the non-empty path describeElement is evaluated twice.
            if (this.isNameFormatted()) {
                if (describeElement(element).equals("")) {
                    return super.toString();
                } else {
                    return describeElement(element);
                }
            }

        } else if (element instanceof ERRelationshipEnd) {

            ERRelationshipEnd relationshipEnd = (ERRelationshipEnd) element;
            SimpleProperty property = (SimpleProperty) SimpleUmlUtil.getSimpleUml(relationshipEnd);
            // An undefined type takes precedence over formatting. Otherwise the type is shown by
            // its alias when formatting is on, or by its own toString when it is off.
            if (property.isTypeUndefined()) {
                return "UnknownType";
            } else {
                if (this.isNameFormatted()) {
                    return relationshipEnd.getNameString() + ":"
                            + describeElement((UElement) ((ERRelationshipEnd) element).getType());
                } else {
                    return relationshipEnd.getNameString() + ":"
                            + ((ERRelationshipEnd) element).getType();
                }
            }
        }

        return super.toString();
    }

    private boolean isNameFormatted() {

        // Read on every toString call, so the same node renders differently once the current
        // view's tracking flag changes; with no current view the text stays unformatted.
        boolean nameFormatted = false;
        ModelTreeView currentView = IconLoader.getCurrentView();
        if (currentView != null) {
            boolean trackingEnabled = currentView.isTrackingEnabled();
            if (trackingEnabled)
                nameFormatted = true;
        }
        return nameFormatted;
    }

    private String describeElement(UElement element) {
        // Delegates to LanguageAliasUtil.getAlias3; toString treats an empty result as having no
        // alias.
        return LanguageAliasUtil.getAlias3(element);

    }

}
