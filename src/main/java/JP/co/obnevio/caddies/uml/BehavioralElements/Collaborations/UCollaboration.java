/*
 * Declares a collaboration: a namespace and generalizable element that may be tied to a diagram
 * and to the operation or classifier it represents. It owns classifier roles and association
 * roles, and holds interactions and constraining elements. Each of these lists has a getter, an
 * add method, a single-remove method and a remove-all method.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;

import java.util.List;

/**
 * UCollaboration interface.
 * 
 */
public interface UCollaboration extends UNamespace, UGeneralizableElement {
    /**
     * @return Diagram;
     */
    UDiagram getDiagram();

    /**
     * @param diagram
     */
    void setDiagram(UDiagram diagram);

    /**
     * @return Operation;
     */
    UOperation getRepresentedOperation();

    /**
     * @param operation
     */
    void setRepresentedOperation(UOperation operation);

    /**
     * @return Classifier;
     */
    UClassifier getRepresentedClassifier();

    /**
     * @param classifier
     */
    void setRepresentedClassifier(UClassifier classifier);

    /**
     * @return List.
     */
    List getOwnedClassifierRoles();

    /**
     * @param classifierRole
     */
    void addOwnedClassifierRole(UClassifierRole classifierRole);

    /**
     * @param classifierRole
     */
    void removeOwnedClassifierRole(UClassifierRole classifierRole);

    /**
     * Clears every owned classifier role in one call.
     */
    void removeAllOwnedClassifierRoles();

    /**
     * @return List.
     */
    List getOwnedAssociationRoles();

    /**
     * @param associationRole
     */
    void addOwnedAssociationRole(UAssociationRole associationRole);

    /**
     * @param associationRole
     */
    void removeOwnedAssociationRole(UAssociationRole associationRole);

    /**
     * Clears every owned association role in one call.
     */
    void removeAllOwnedAssociationRoles();

    /**
     * @return List.
     */
    List getInteractions();

    /**
     * @param interaction
     */
    void addInteraction(UInteraction interaction);

    /**
     * @param interaction
     */
    void removeInteraction(UInteraction interaction);

    /**
     * Clears all interactions of this collaboration.
     */
    void removeAllInteractions();

    /**
     * @return List.
     */
    List getConstrainingElements();

    /**
     * @param modelElement
     */
    void addConstrainingElement(UModelElement modelElement);

    /**
     * @param modelElement
     */
    void removeConstrainingElement(UModelElement modelElement);

    /**
     * Clears every constraining element in one call.
     */
    void removeAllConstrainingElements();

}
