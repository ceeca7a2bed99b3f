/*
 * Represents one difference between a left and a right model object; selected makes the left
 * object the active one, otherwise the right. Changing a selection propagates: collectSurvivors
 * gathers the elements that must survive with the active object, and any other item whose
 * placeholder is among them takes the same selection and drags its own survivors along.
 * collectSameNamed does the same for items of the same class and full name or id. Inactive, hidden
 * and read-only items get special handling when selecting, and the static order methods sort item
 * lists by category label.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UStructuralFeature;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Abstraction of different kinds of items to be compared.
 */
public class CompareItem {

    //The label of the "different name" item
    public static final String differentNameLabel = localize("projectview.item.different_name.label");
    
    //The label of the "different namespace" item
    public static final String differentNamespaceLabel = localize(
        "projectview.item.different_namespace.label");
    
    //The label of the "different attributes" item
    public static final String differentAttributesLabel = localize(
        "projectview.item.different_attributes.label");
    
    //The label of the "only exist in one entity store" item
    public static final String onlyInOneEntitystoreLabel = localize(
        "projectview.item.only_exist_in_one_entitystore.label");
    
    //The label of the "different relation" item 
    public static final String differentRelationLabel = localize(
        "projectview.item.different_relation.label");
    
    //The label of the  "same name different id" item
    public static final String sameNameDifferentIdLabel = localize(
        "projectview.item.same_name_different_id.label");
    
    //The label of the "same id diagram" item
    public static final String sameIdDiagramLabel = localize(
        "projectview.item.same_id_diagram.label");
    
    //The label of the "different swimlane" item
    public static final String differentSwimlaneLabel = localize(
        "projectview.item.different_swimlane.label");
    
    //The source model element
    public Object leftObject;
    
    //The target model element
    public Object rightObject;
    
    //The compare item label
    public String label;
    
    //A flag that represent if this item itself is selected
    public boolean selected;
    
    /**
     * A flag that represents if selection changes are applied to this item.
     */
    private boolean active = true;
    
    /**
     * A flag that represents if this item should be hidden.
     */
    private boolean hidden;
    
    /**
     * Consulted only by updateSelection, where it decides the selection of hidden or non-editable
     * items.
     */
    private boolean dirty;
    
    /**
     * Read and written only through isMarked and setMarked; it plays no part in selection or
     * ordering.
     */
    private boolean marked = false;

    /**
     * A flag that indicates whether or not this item can be edited.
     * The flag is initialized when the object is constructed using
     * the left object's "read-only" status.
     */
    private boolean editable = true;

    /**
     * A flag that indicates whether or not this item is currently
     * enabled.
     */
    private boolean enabled = true;

    /**
     * active decides whether applySelection and updateSelection act at all; editable turns false
     * only when the left object is a ReadOnlyEntity reporting read-only.
     */
    public CompareItem(Object leftObject, Object rightObject, boolean active) {
        // Initialize end points
        this.leftObject = leftObject;
        this.rightObject = rightObject;
        this.active = active;
        // Compare item is editable unless the left object is read-only
        if (leftObject instanceof ReadOnlyEntity) {
            editable = (!((ReadOnlyEntity) leftObject).isReadOnly());
        }
    }

    /**
     * @return Returns the left object of comparison
     */
    public Object getLeftObject() {
        return leftObject;
    }

    /**
     * @return Returns the selected.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected The selected to set.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * @return Returns the right object of comparison
     */
    public Object getRightObject() {
        return rightObject;
    }
    
    public void setRightObject( Object newRightObject ) {
        rightObject = newRightObject;
    }

    /**
     * @return Returns the label of this item
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return Returns the marked.
     * @uml.property  name="marked"
     */
    public boolean isMarked() {
        return marked;
    }

    /**
     * @param marked The marked to set.
     * @uml.property  name="marked"
     */
    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * @return Returns the list of items that must be selected if this item is selected
     */
    public List getSurvivors(List compareItems) {
        // Selection methods and both collect methods reach the survivors through this method.
        return collectSurvivors(compareItems);
    }

    /**
     * The inactive object is always the other end, so the two never return the same end.
     */
    public Object getActiveObject() {
        return selected ? leftObject : rightObject;
    }

    public Object getInactiveObject(){
        return selected ? rightObject : leftObject;
    }
    
    public String toString() {
        return label;
    }
    
    public String getDisplayText() {
        Object displayText = leftObject;
        // A null or String left object hands the text over to the right object; e.g. left null and
        // right a class gives that class's label.
        if (displayText == null || displayText instanceof String) {
            displayText = rightObject;
        }
        return ModelLabels.getObjectLabel(displayText, false);
    }
    
    public String getLeftText() {
        return ModelLabels.getObjectLabel(leftObject, false);
    }
    
    public String getRightText() {
        return ModelLabels.getObjectLabel(rightObject, false);
    }
    
    public Object getLeftValue() {
        return LabelFormatter.label(leftObject, false);
    }
    
    public Object getRightValue() {
        return LabelFormatter.label(rightObject, false);
    }
    
    public List collectSurvivors(List compareItems) {
        // Propagation always starts from the active object, with true choosing the placeholder
        // matching this item's own selection.
        return collectSurviveTogether(getActiveObject(), true, compareItems);
    }
    
    /**
     * The selected parameter hides the field and only picks which placeholder is compared: true
     * compares each item's placeholder for this.selected, false the one for the opposite. Matching
     * items adopt this.selected and their own survivors are appended after them.
     */
    public List collectSurviveTogether(Object source, boolean selected, List compareItems) {
        List survivors = new ArrayList();
        
        List survioveTogetherElements = findSurviveTogether(source, selected);
        if(survioveTogetherElements.isEmpty()) {
            return survivors;
        }
        Set survive2Together = new HashSet(survioveTogetherElements);
        for (Iterator iter = compareItems.iterator(); iter.hasNext();) {
            CompareItem item = (CompareItem) iter.next();
            // Items that already share this selection are skipped, which ends the recursion: an
            // item adopts the selection before its survivors are gathered, so items already
            // visited are passed over. Link, diagram, same-name and list-collector items are never
            // pulled in here.
            if (item.selected == this.selected) {
                continue;
            }
            if (item instanceof ModelLinkItem) {
                continue;
            }
            if (item instanceof DiagramItem) {
                continue;
            }
            if (item instanceof SameNameElementLink) {
                continue;
            }
            if (item instanceof ListCollector) {
                continue;
            }
            Object survioveTogetherElement = selected ?  item.getPlaceholder(this.selected) : item.getPlaceholder(!this.selected);
            // A null placeholder never matches, so such items are left untouched.
            if (survioveTogetherElement != null && survive2Together.contains(survioveTogetherElement)) {
                item.setSelected(this.selected);
                survivors.add(item);
                survivors.addAll(item.getSurvivors(compareItems));
            }
        }
        
        return survivors;
    }
    
    /**
     * Builds the extra elements passed to the source's own getSurviveTogetherElements: note-anchor
     * presentations answer alone, objects that are not UElements give an empty list, and comments
     * add the clients of their first presentation.
     */
    public List findSurviveTogether(Object source, boolean selected) {
        List surviveTogetherList = new ArrayList();
        if (source instanceof INoteAnchorPresentation) {
            return ((INoteAnchorPresentation)source).getSurviveTogetherElements(selected, surviveTogetherList);
        }
        if (!(source instanceof UElement)) {
            return surviveTogetherList;
        }
        
        if (source instanceof UComment) {
            List presentations = ((UComment)source).getPresentations();
            if (!presentations.isEmpty()) {
                IUPresentation presentation = (IUPresentation)presentations.get(0);
                surviveTogetherList.addAll(presentation.getClients());
            }
        } else if (source instanceof UModel) {
            SimpleModel source2SimpleModel = (SimpleModel)SimpleUmlUtil.
                getSimpleUml((UModel)source);
            // Selecting an ER model brings its data-type, domain and schema models, each only if
            // present; deselecting one of those three brings its parent package instead.
            if (selected && source2SimpleModel.isERModel()) {
                UModel erDatatype = source2SimpleModel.getERDatatype();
                if (erDatatype != null) {
                    surviveTogetherList.add(erDatatype);
                }
                UModel erDomain = source2SimpleModel.getERDomain();
                if (erDomain != null) {
                    surviveTogetherList.add(erDomain);
                }
                UPackage erSchema = source2SimpleModel.getERSchema();
                if (erSchema != null) {
                    surviveTogetherList.add(erSchema);
                }
            } else if (!selected && (source2SimpleModel.isERDataTypeModel() || 
                source2SimpleModel.isERDomainModel() || source2SimpleModel.isSchema())) {
                surviveTogetherList.add(source2SimpleModel.getParentPackage());
            }
        }
        return ((UElement)source).getSurviveTogetherElements(selected, surviveTogetherList);
    }
    
    /**
     * Returns null here, so an item using this version never matches in collectSurviveTogether.
     */
    public Object getPlaceholder(boolean b) {
        return null;
    }
    
    /**
     * Only diagram, same-name and related items with the other selection are candidates; one joins
     * when its active object has the same runtime class and either the same full name or the same
     * id as this item's active object. Joined items adopt this selection and bring their
     * survivors.
     */
    public List collectSameNamed(List compareItems) {
        List sameNameds = new ArrayList();
        Object source = getActiveObject();
        // Active objects that are not supported model elements have no counterparts, giving an
        // empty list.
        if (!(source instanceof UModelElement)) {
            return sameNameds;
        }
        UModelElement source2UModelElement = (UModelElement)source;
        
        if (!isSupportedElement(source2UModelElement)) {
            return sameNameds;
        }
        
        for (Iterator iter = compareItems.iterator(); iter.hasNext();) {
            CompareItem item = (CompareItem) iter.next();
            if (this.selected == item.selected) {
                continue;
            }
            if (!(item instanceof DiagramItem) && !(item instanceof SameNameElementLink) &&
                !(item instanceof RelatedItem)) {
                continue;
            }
            
            if(!(item.getActiveObject() instanceof UModelElement)) {
                continue;
            }
            UModelElement sameNamedObject = (UModelElement)item.getActiveObject();
 
            if (hasSameClass(source2UModelElement, sameNamedObject) &&
                    (hasSameFullName(source2UModelElement, sameNamedObject)||
                            source2UModelElement.getId().equals(sameNamedObject.getId()))) { 
                item.setSelected(this.selected);
                sameNameds.add(item);
                sameNameds.addAll(item.getSurvivors(compareItems));
            }
            
        }
        return sameNameds;
    }

    public boolean hasSameFullName(UModelElement source2UModelElement, 
                                   UModelElement sameNamedObject) {
        return source2UModelElement.getFullName().equals(sameNamedObject.getFullName());
    }

    /**
     * Accepts packages, classifiers and structural features other than association ends and ER
     * attributes, plus diagrams except state-chart diagrams that are not also interaction
     * diagrams.
     */
    private boolean isSupportedElement(UModelElement source2UModelElement) {
        boolean result = false;
        if(source2UModelElement instanceof UPackage ||
                source2UModelElement instanceof UClassifier ||
                ((source2UModelElement instanceof UStructuralFeature &&
                        !(source2UModelElement instanceof UAssociationEnd) &&
                                !(source2UModelElement instanceof ERAttribute)))) {
            result = true;
        } else if (source2UModelElement instanceof UDiagram) {
            if (!(source2UModelElement instanceof UStateChartDiagram) ||
                    source2UModelElement instanceof UInteractionDiagram) {
                result = true;
            }
        }
        return result;
    }

    private boolean hasSameClass(UModelElement source,
            UModelElement sameNameObject) {
        // Exact runtime classes are compared, so a subclass instance does not match its
        // superclass.
        return source.getClass().equals(sameNameObject.getClass());
    }
        
    /**
     * A key missing from the resource bundle is returned as is, so an untranslated label shows as
     * its key.
     */
    public static String localize(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            // If resource not found return the key itself
            return key;
        }
    }
    public boolean isDirty() {
        return dirty;
    }
    
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    
    /**
     * Puts referenced presentation items first in their original order, then the remaining items
     * grouped by label in the fixed order below. Items whose label is none of these seven,
     * differentSwimlaneLabel among them, are left out; e.g. labels name, attributes, name come out
     * attributes, name, name.
     */
    public static List orderByCategory(List compareItems) {
        List orderedList = new ArrayList();
        
        String[] orders = new String[] {
            CompareItem.differentAttributesLabel, 
            CompareItem.differentNameLabel, 
            CompareItem.differentRelationLabel,
            CompareItem.differentNamespaceLabel,
            CompareItem.sameNameDifferentIdLabel,
            CompareItem.sameIdDiagramLabel,
            CompareItem.onlyInOneEntitystoreLabel,
            };
        
        List references = findReferencedPresentations(compareItems);
        List normalOrder = new ArrayList(compareItems);
        // Referenced items are removed here so they are not listed twice.
        normalOrder.removeAll(references);
        orderedList.addAll(references);
        for (int i = 0; i < orders.length; i++) {
            List ordered = filterByLabel(normalOrder, orders[i]);
            orderedList.addAll(ordered);
        }
        
        return orderedList;
    }
    
    /**
     * Picks the related items whose left placeholder is a presentation whose model element is an
     * end of a SameNameElementLink joining objects of different classes.
     */
    private static List findReferencedPresentations(List compareItems) {
        List list = new ArrayList();
        for (Iterator iter = compareItems.iterator(); iter.hasNext();) {
            CompareItem item = (CompareItem) iter.next();
            if (!(item instanceof RelatedItem)) {
                continue;
            }
            Object leftNode = item.getPlaceholder(true);
            if (leftNode instanceof IUPresentation) {
                UModelElement subject = ((IUPresentation)leftNode).getModel();
                if (subject != null) {
                    CompareItem orderCompareItem = findPairWithElement(compareItems, subject);
                    if (orderCompareItem != null) {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * Takes the first SameNameElementLink whose two ends have different runtime classes and either end of
     * which is identical to element. Both ends are cast to UModelElement, so other objects there
     * throw.
     */
    private static CompareItem findPairWithElement(List compareItems, UModelElement element) {
        for (Iterator iterator = compareItems.iterator(); iterator.hasNext();) {
            CompareItem item = (CompareItem) iterator.next();
            if (!(item instanceof SameNameElementLink)) {
                continue;
            }
            UModelElement left = (UModelElement)item.leftObject;
            UModelElement right = (UModelElement)item.rightObject;
            boolean endNotBelongToSameEnd = !((left.getClass().equals(right.getClass())));
            if(endNotBelongToSameEnd && (item.getLeftObject() == element || 
                    item.getRightObject() == element)) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Like orderByCategory, but the remaining items are ordered in two passes: every visible item
     * by label, then every hidden item by label; e.g. hidden A with different attributes and
     * visible B with different name give B, then A.
     */
    public static List orderByCategoryAndFlag(List compareItems) {
        List orderedList = new ArrayList();
        
        String[] orders = new String[] {
            CompareItem.differentAttributesLabel, 
            CompareItem.differentNameLabel, 
            CompareItem.differentRelationLabel,
            CompareItem.differentNamespaceLabel,
            CompareItem.sameNameDifferentIdLabel,
            CompareItem.sameIdDiagramLabel,
            CompareItem.onlyInOneEntitystoreLabel,
            };
        List references = findReferencedPresentations(compareItems);
        List normalOrder = new ArrayList(compareItems);
        normalOrder.removeAll(references);
        orderedList.addAll(references);
        // false first, so visible items come before hidden ones.
        boolean[] flags = new boolean[] {false, true};
        for (int j = 0; j < flags.length; j++) {
            for (int i = 0; i < orders.length; i++) {
                List ordered = filterByLabelAndFlag(normalOrder, orders[i], flags[j]);
                orderedList.addAll(ordered);
            }
        }
        
        return orderedList;
    }
    
    
    private static List filterByLabel(List compareItems, String label) {
        List orderedList = new ArrayList();
        for (Iterator iter = compareItems.iterator(); iter.hasNext();) {
            CompareItem item = (CompareItem) iter.next();
            if (item.getLabel().equals(label)) {
                orderedList.add(item);
            }
        }
        return orderedList;
    }
    
    private static List filterByLabelAndFlag(List compareItems, String label, boolean flag) {
        List orderedList = new ArrayList();
        for (Iterator iter = compareItems.iterator(); iter.hasNext();) {
            CompareItem item = (CompareItem) iter.next();
            if (item.isHidden() == flag && item.getLabel().equals(label)) {
                orderedList.add(item);
            }
        }
        return orderedList;
    }
    
    /**
     * @return Returns the editable.
     */
    public boolean isEditable() {
        return editable;
    }
    /**
     * Selects or deselects this item together with the items that survive with it.
     *
     * @param flag The selection to set.
     */
    public void applySelection( boolean flag , List compareItems ) {
        if(!active) {
            return;
        }
        
        // User can select only editable items.
        if ( !editable ) {
            return;
        }

        // Dependant items can be set automatically, if needed.
        if    ( !flag == selected ) {
            // Reached only when flag differs from the current selection, so repeating the current
            // value does nothing; getSurvivors is called for its side effect of selecting related
            // items, and its list is discarded.
            setSelected( !selected );
            getSurvivors( compareItems );
        }
    }

    /**
     * Inactive items stay unchanged. E.g. a hidden item whose dirty flag is false ends deselected
     * even when defaultSelectionFlag is true, and any change pulls its survivors along.
     */
    public void updateSelection( boolean defaultSelectionFlag , List compareItems ) {
        if ( !active ) {
            return;
        }
        // Hidden or NOT editable items take the dirty flag, others the transformed default flag.
        // The selection and its survivors are only updated when the flag changes.
        
        boolean newSelectedFlag = ( hidden || !editable ) ? dirty     // Hidden or NOT editable item selected only if dirty
                                                          : transformFlag( defaultSelectionFlag );

        if ( newSelectedFlag != selected ) {
            setSelected( newSelectedFlag );
            getSurvivors( compareItems );
        }
        
    }

    /**
     * The flag passes through unchanged here, so updateSelection applies the default as is.
     */
    public boolean transformFlag(boolean selected) {
        return selected;
    }

    /**
     * @return Returns the enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }
    /**
     * @param enabled The enabled to set.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }

    
}
