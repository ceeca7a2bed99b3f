/*
 * Turns model objects into display strings. label dispatches on kind: presentations are labelled
 * through their model element or their own kind, a PresentationRef uses its element's toString,
 * UElements get text specific to their kind, and anything else falls back to toString. Most
 * relationship labels share the shape "prefix:name ( first , second )". localizedLabel supplies
 * the prefix. It returns the localized resource string, or, when the flag is true, the resource
 * key itself wrapped in "[[" and "]]". Each private helper builds one of these shapes.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.MissingResourceException;

public class LabelFormatter {
    public LabelFormatter() {
    }

    /**
     * A null element yields an empty string. The checks run in this order, so an object matching
     * several types takes the first matching branch. The flag is passed down unchanged to every
     * prefix lookup.
     */
    public static String label(Object elem, boolean flag) {
        if (elem == null) {
            return "";
        } else if (elem instanceof IUPresentation) {
            return presentationLabel(elem, flag);
        } else if (elem instanceof PresentationRef) {
            PresentationRef ref = (PresentationRef)elem;
            return ref.getElement().toString();
        } else if (elem instanceof UElement) {
            return elementLabel(elem, flag);
        } else {
            return elem.toString();
        }
    }

    /**
     * The branch order decides which label wins. UUsage must be tested before UDependency, because
     * a usage is also a dependency (it is passed to dependencyDetail) and would otherwise get the
     * generic dependency prefix.
     */
    private static String elementLabel(Object elem, boolean flag) {
        if (elem instanceof UPackage) {
            UPackage pkg = (UPackage)elem;
            // Name followed by the version, for example name "core" and version "2" give
            // "core(v2)".
            return pkg.getNameString() + "(v" + pkg.getVersion() + ")";
        } else if (elem instanceof UElementOwnership) {
            UModelElement ownedElement = ((UElementOwnership)elem).getOwnedElement();
            if (ownedElement instanceof UAssociationEnd) {
                return associationEndLabel(flag, (UAssociationEnd)ownedElement);
            } else if (ownedElement instanceof UAssociation) {
                return associationLabel(flag, (UAssociation)ownedElement);
            } else if (ownedElement instanceof UAttribute) {
                return attributeLabel((UAttribute)ownedElement);
            } else {
                return ownedElement instanceof UOperation ? operationLabel((UOperation)ownedElement) : ownedElement.getNameString();
            }
        } else if (elem instanceof ULink) {
            ULink link = (ULink)elem;
            return linkDetail(localizedLabel("uml.link.label", flag), link);
        } else if (elem instanceof ULinkEnd) {
            ULinkEnd linkEnd = (ULinkEnd)elem;
            return linkEndDetail(localizedLabel("uml.link_end.label", flag), linkEnd, flag);
        } else if (elem instanceof UAttribute) {
            return attributeLabel((UAttribute)elem);
        } else if (elem instanceof UAttributeLink) {
            return attributeLinkLabel((UAttributeLink)elem);
        } else if (elem instanceof UOperation) {
            return operationLabel((UOperation)elem);
        } else if (elem instanceof UAssociationEnd) {
            return associationEndLabel(flag, (UAssociationEnd)elem);
        } else if (elem instanceof URelationship) {
            if (elem instanceof UAssociation) {
                return associationLabel(flag, (UAssociation)elem);
            } else if (elem instanceof UUsage) {
                UUsage usage = (UUsage)elem;
                // Checks for the realize stereotype first, then the use stereotype. A usage with
                // neither stereotype yields an empty string.
                return StereotypeUtils.isRealizeStereotype(usage) ? dependencyDetail(localizedLabel("uml.realization.label", flag), usage) : (StereotypeUtils.isUseStereotype(usage) ? dependencyDetail(localizedLabel("uml.usage.label", flag), usage) : "");
            } else if (elem instanceof UDependency) {
                UDependency dependency = (UDependency)elem;
                return dependencyDetail(localizedLabel("uml.dependency.label", flag), dependency);
            } else if (elem instanceof UExtend) {
                UExtend extend = (UExtend)elem;
                return extendDetail(localizedLabel("uml.extend.label", flag), extend);
            } else if (elem instanceof UInclude) {
                UInclude include = (UInclude)elem;
                return includeDetail(localizedLabel("uml.include.label", flag), include);
            } else if (elem instanceof UGeneralization) {
                UGeneralization generalization = (UGeneralization)elem;
                return generalizationDetail(localizedLabel("uml.generalization.label", flag), generalization);
            } else {
                // Relationship kinds not handled above are shown as an empty string, not through
                // toString.
                return "";
            }
        } else if (elem instanceof UComment) {
            // The prefix and the element text are joined by a bare colon with no spaces, for
            // example "Comment:text".
            return localizedLabel("uml.comment.label", flag) + ":" + elem.toString();
        } else if (elem instanceof CompareItem) {
            return ((CompareItem)elem).toString();
        } else if (elem instanceof UConstraint) {
            return localizedLabel("uml.constraint.label", flag) + ":" + elem.toString();
        } else if (elem instanceof UTransition) {
            UTransition transition = (UTransition)elem;
            return transitionLabel(localizedLabel("uml.transition.label", flag), transition);
        } else {
            return elem.toString();
        }
    }

    /**
     * Connectors, ER relationships and plain associations share one layout and differ only in
     * prefix. For example, with the flag true, an association "owns" whose ends are typed Person
     * and Car gives "[[uml.association.label]]:owns ( Person , Car )".
     */
    private static String associationLabel(boolean flag, UAssociation elem) {
        if (elem instanceof UConnector) {
            return associationDetail(localizedLabel("uml.connector.label", flag), elem);
        } else {
            return elem instanceof ERRelationship ? associationDetail(localizedLabel("er.er_relationship.label", flag), elem) : associationDetail(localizedLabel("uml.association.label", flag), elem);
        }
    }

    /**
     * A connector end names its role, while an ordinary association end names its type. Only the
     * prefix key and that middle value differ.
     */
    private static String associationEndLabel(boolean flag, UAssociationEnd elem) {
        if (elem instanceof UConnectorEnd) {
            UConnectorEnd connectorEnd = (UConnectorEnd)elem;
            return connectorEndDetail(localizedLabel("uml.connector_end.label", flag), connectorEnd);
        } else {
            return associationEndDetail(localizedLabel("uml.association_end.label", flag), elem);
        }
    }

    /**
     * When the presentation has a model, the label follows the model's kind. Unlike elementLabel,
     * a UUsage here always gets the usage prefix without any stereotype check. Without a model,
     * the presentation's own kind picks a fixed localized label, and an unknown kind shows its
     * class.
     */
    private static String presentationLabel(Object elem, boolean flag) {
        UModelElement model = ((IUPresentation)elem).getModel();
        if (model != null) {
            // UUsage is tested before UDependency here too, so usages are not labelled as plain
            // dependencies.
            if (model instanceof UGeneralization) {
                UGeneralization generalization = (UGeneralization)model;
                return generalizationDetail(localizedLabel("uml.generalization.label", flag), generalization);
            } else if (model instanceof UAssociation) {
                return associationLabel(flag, (UAssociation)model);
            } else if (model instanceof UUsage) {
                UUsage usage = (UUsage)model;
                return dependencyDetail(localizedLabel("uml.usage.label", flag), usage);
            } else if (model instanceof UDependency) {
                UDependency dependency = (UDependency)model;
                return dependencyDetail(localizedLabel("uml.dependency.label", flag), dependency);
            } else if (model instanceof UInclude) {
                UInclude include = (UInclude)model;
                return includeDetail(localizedLabel("uml.include.label", flag), include);
            } else if (model instanceof UExtend) {
                UExtend extend = (UExtend)model;
                return extendDetail(localizedLabel("uml.extend.label", flag), extend);
            } else if (model instanceof ULink) {
                ULink link = (ULink)model;
                return linkDetail(localizedLabel("uml.link.label", flag), link);
            } else if (model instanceof UTransition) {
                UTransition transition = (UTransition)model;
                return transitionLabel(localizedLabel("uml.transition.label", flag), transition);
            } else {
                return model.toString();
            }
        } else if (elem instanceof ITextPresentation) {
            return localizedLabel("uml.text.label", flag);
        } else if (elem instanceof INoteAnchorPresentation) {
            return localizedLabel("uml.comment.label", flag);
        } else if (elem instanceof IImagePresentation) {
            return localizedLabel("uml.user_image.label", flag);
        } else if (elem instanceof ILinePresentation) {
            return localizedLabel("uml.line.label", flag);
        } else if (elem instanceof IFramePresentation) {
            UDiagram diagram = ((IFramePresentation)elem).getDiagram();
            return diagramLabel(localizedLabel("uml.frame_presentation.label", flag), diagram);
        } else {
            return elem instanceof IRectPresentation ? localizedLabel("uml.rect_presentation.label", flag) : elem.getClass().toString();
        }
    }

    /**
     * No name precedes the parentheses. A prefix "Frame" and a diagram "Main" give "Frame: ( Main
     * )".
     */
    private static String diagramLabel(String prefix, UDiagram diagram) {
        StringBuffer sb = new StringBuffer();
        sb.append(prefix);
        sb.append(":");
        sb.append(" ( ");
        sb.append(diagram.getNameString());
        sb.append(" )");
        return sb.toString();
    }

    /**
     * Source state comes first and target second, for example "Transition:go ( Idle , Busy )".
     */
    private static String transitionLabel(String prefix, UTransition trn) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(trn.getNameString());
        buffer.append(" ( ");
        buffer.append(trn.getSource().getNameString());
        buffer.append(" , ");
        buffer.append(trn.getTarget().getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * The parentheses hold the end's type name and then the name of the association that owns the
     * end.
     */
    private static String associationEndDetail(String prefix, UAssociationEnd associationEnd) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(associationEnd.getNameString());
        buffer.append(" ( ");
        buffer.append(associationEnd.getType().getNameString());
        buffer.append(" , ");
        buffer.append(associationEnd.getAssociation().getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * Same layout as associationEndDetail, but the first name in parentheses is the connector
     * end's role instead of a type.
     */
    private static String connectorEndDetail(String prefix, UConnectorEnd connectorEnd) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(connectorEnd.getNameString());
        buffer.append(" ( ");
        buffer.append(connectorEnd.getRole().getNameString());
        buffer.append(" , ");
        buffer.append(connectorEnd.getAssociation().getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * Attributes and operations carry no prefix. Their text comes entirely from
     * ModelTextFormatter.
     */
    private static String attributeLabel(UAttribute attribute) {
        return ModelTextFormatter.formatAttribute(ModelTextFormatter.describeProperty(attribute));
    }

    private static String operationLabel(UOperation operation) {
        return ModelTextFormatter.formatOperation(ModelTextFormatter.describeOperation(operation));
    }

    /**
     * Shows the attribute name and the value name with no prefix, for example "size = 10".
     */
    private static String attributeLinkLabel(UAttributeLink attrLink) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(attrLink.getAttribute().getNameString());
        buffer.append(" = ");
        buffer.append(attrLink.getValue().getNameString());
        return buffer.toString();
    }

    /**
     * The parentheses hold the linked instance's name and then the name of the link that owns the
     * end.
     */
    private static String linkEndDetail(String prefix, ULinkEnd linkEnd, boolean flag) {
        StringBuffer sb = new StringBuffer();
        sb.append(prefix);
        sb.append(":");
        sb.append(linkEnd.getNameString());
        sb.append(" ( ");
        sb.append(linkEnd.getInstance().getNameString());
        sb.append(" , ");
        sb.append(linkEnd.getLink().getNameString());
        sb.append(" )");
        return sb.toString();
    }

    /**
     * Supertype first, subtype second. A generalization named "g" from Car to Vehicle gives
     * "prefix:g ( Vehicle , Car )".
     */
    private static String generalizationDetail(String prefix, UGeneralization generalization) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(generalization.getNameString());
        buffer.append(" ( ");
        buffer.append(generalization.getSupertype().getNameString());
        buffer.append(" , ");
        buffer.append(generalization.getSubtype().getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * Only the first client and the first supplier are named. Further ones are left out of the
     * label.
     */
    private static String dependencyDetail(String prefix, UDependency dep) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(dep.getNameString());
        buffer.append(" ( ");
        buffer.append(((UModelElement)dep.getClient().get(0)).getNameString());
        buffer.append(" , ");
        buffer.append(((UModelElement)dep.getSupplier().get(0)).getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * The addition comes before the base here, while extendDetail puts the base first. Keep this
     * order if the shapes are changed.
     */
    private static String includeDetail(String prefix, UInclude include) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(include.getNameString());
        buffer.append(" ( ");
        buffer.append(include.getAddition().getNameString());
        buffer.append(" , ");
        buffer.append(include.getBase().getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * The base comes first and the extension second.
     */
    private static String extendDetail(String prefix, UExtend extend) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(extend.getNameString());
        buffer.append(" ( ");
        buffer.append(extend.getBase().getNameString());
        buffer.append(" , ");
        buffer.append(extend.getExtension().getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * Only connections 0 and 1 appear. Each is resolved to a role or a type by
     * associationEndElement.
     */
    private static String associationDetail(String prefix, UAssociation association) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(association.getNameString());
        buffer.append(" ( ");
        buffer.append(associationEndElement(association, 0).getNameString());
        buffer.append(" , ");
        buffer.append(associationEndElement(association, 1).getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * A connector end resolves to its role, and any other end resolves to its type, so connectors
     * show role names where associations show type names.
     */
    private static UModelElement associationEndElement(UAssociation association, int index) {
        UAssociationEnd end = association.getConnection(index);
        return end instanceof UConnectorEnd ? ((UConnectorEnd)end).getRole() : end.getType();
    }

    /**
     * This shape has no space after the opening parenthesis. Link "l" between instances a and b
     * gives "prefix:l (a , b )".
     */
    private static String linkDetail(String prefix, ULink link) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(prefix);
        buffer.append(":");
        buffer.append(link.getNameString());
        buffer.append(" (");
        buffer.append(link.getConnection(0).getInstance().getNameString());
        buffer.append(" , ");
        buffer.append(link.getConnection(1).getInstance().getNameString());
        buffer.append(" )");
        return buffer.toString();
    }

    /**
     * With the flag true, no lookup happens and the key comes back wrapped, for example
     * "[[uml.link.label]]". Otherwise the key is looked up in ResourceManager, and a missing
     * resource yields the bare key instead of an exception.
     */
    private static String localizedLabel(String key, boolean flag) {
        try {
            return flag ? new StringBuffer().append("[[").append(key).append("]]").toString() : ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
