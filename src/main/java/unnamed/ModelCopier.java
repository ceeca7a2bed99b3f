/*
 * Builds copies of UML and ER model elements inside the current project's entity store, carrying a
 * source element's features, relationships and annotations onto a target that already exists.
 * Entry points such as copyClassifier, copyUseCase, copyEntity, copyPackage and copySubsystem fan
 * out into copyOperation, copyAssociations, copyGeneralizations, copyDependencies and similar
 * helpers, and many of these end in copyModelElementDetails for definitions, stereotypes,
 * constraints and tagged values. All calls on one instance share a set of maps linking originals,
 * copies and their sources, which callers read afterwards through the getters. copyEntity must
 * copy attributes before relationships, because the copied foreign keys are found through
 * copyToSource.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jcontrol.CloneModelFromPrjCommand;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtensionPoint;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConstraint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtend;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleExtensionPoint;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelCopier {

  /**
   * Keyed by an original association class, holding the copy most recently made of it in
   * copyAssociationClass; a later copy of the same original overwrites the entry.
   */
  private Map assocClassToCopy;

  /**
   * Reverse of assocClassToCopy; copyAssociationClass checks it to detect that the association
   * class being copied is itself a copy, and in that case records the replacement in
   * replacedCopies.
   */
  private Map copyToAssocClass;

  /**
   * Created empty and handed out by getPendingRelationships; no method of this class writes to it.
   */
  private Map pendingRelationships;

  /**
   * Created empty and handed out by getPendingElements; no method of this class writes to it.
   */
  private Map pendingElements;

  /**
   * Original-to-copy entries for association ends and association classes; copyOperation and
   * copyStructuralAttribute put both directions here, so this map also holds copy-to-original
   * entries for operations and attributes.
   */
  private Map originalToCopy;

  /**
   * Copy-to-original entries, filled only for association ends and association classes.
   */
  private Map copyToOriginal;

  /**
   * Mostly copy-to-source for generalizations, dependencies, usages, includes, extends and
   * associations. copyEntity, however, stores original ER attribute to copied attribute, and that
   * is the direction copyRelationships and copySubtypeRelationships rely on to find copied foreign
   * keys.
   */
  private Map copyToSource;

  /**
   * When the element being copied was itself produced by an earlier copy (found as a key in
   * copyToSource or copyToAssocClass), maps that earlier copy's source to the new copy; e.g.
   * copying G0 into G1 records G1→G0 in copyToSource, and copying G1 into G2 then adds G0→G2 here.
   */
  private Map replacedCopies;

  /**
   * Resolved once, in the field initializer, from the current project; every element this instance
   * creates goes into this store, so switching projects later does not change where this instance
   * creates elements.
   */
  private EntityStore document = AppContext.recentHistory.getCurrentProject().doc;

  public ModelCopier() {
    assocClassToCopy = new HashMap();
    copyToAssocClass = new HashMap();
    pendingRelationships = new HashMap();
    pendingElements = new HashMap();
    originalToCopy = new HashMap();
    copyToOriginal = new HashMap();
    copyToSource = new HashMap();
    replacedCopies = new HashMap();
  }

  /**
   * For every generalization of source, creates one from copy to the same supertype, so the copy
   * gains the original's parents rather than copies of them. The name and details are carried
   * over, and the new generalization is recorded in copyToSource, plus in replacedCopies when gen
   * was itself a copy.
   */
  public void copyGeneralizations(UGeneralizableElement source,
  							      UGeneralizableElement copy) {

    List gens = source.getGeneralizations();
    for (int i = 0; i < gens.size(); i++) {
      UGeneralization gen = (UGeneralization) gens.get(i);
      UGeneralizableElement superType = gen.getSupertype();

      UGeneralization copyGen = createGeneralization3(copy, document, superType);
      copyGen.setName(gen.getName());
      ModelCopier.copyModelElementDetails(copyGen, gen);
      if (copyToSource.containsKey(gen))
        replacedCopies.put(copyToSource.get(gen), copyGen);
      copyToSource.put(copyGen, gen);
    }
  }

  /**
   * Creates the operation by name on copyClass, then creates each parameter with the original
   * parameter's type and copies that parameter's attributes; the pair is entered in originalToCopy
   * in both directions.
   */
  public void copyOperation(UClassifier copyClass, UOperation op) {
    UOperation copyOp = new SimpleOperation(document)
	    .createOperation(copyClass, op.getNameString());
    copyOp.copyAttributes(op);
    copyModelElementDetails(copyOp, op);
    for (UParameter param : (List<UParameter>) op.getParameters()) {
      JSimpleParameter simple = new JSimpleParameter(document);
      UParameter copyParam = simple.createParameter(copyOp, param.getType());
      copyParam.copyAttributes(param);

    }

    originalToCopy.put(op, copyOp);
    originalToCopy.put(copyOp, op);
  }

  /**
   * Creates a port of the same name on copyClassifier and carries over its attributes and details;
   * no map entry is recorded for ports.
   */
  private void copyPort(UClassifier copyClassifier, UPort port) {
    UPort copyPort = new SimplePort(document)
    .createPort(copyClassifier, port.getNameString());
    copyPort.copyAttributes(port);
    copyModelElementDetails(copyPort,port);
  }

  /**
   * For each extend held by src, creates a new extend with the same base and dst as the second
   * argument of createExtend, then copies its name and attributes; these extends are not recorded
   * in copyToSource.
   */
  public void copyExtends(UUseCase src, UUseCase dst) {
    List extensions = src.getExtend();
    SimpleExtend simple = new SimpleExtend(document);
    for(UExtend extend: (List<UExtend>) extensions) {
      UExtend ext = simple.createExtend(extend.getBase(), dst);
      ext.setNameString(extend.getNameString());
      ext.copyAttributes(extend);
    }
  }

  /**
   * Static and independent of the instance maps, so it records nothing. The definition string is
   * copied, stereotypes are re-added by name, constraints are re-created on copy through each
   * original constraint's wrapper, and tagged values are re-created with the same tag and value.
   */
  public static void copyModelElementDetails(UModelElement copy, UModelElement original) {
    SimpleModelElement simpleCopy =
    	 (SimpleModelElement) SimpleUmlUtil.getSimpleUml(copy);
    simpleCopy.setDefinition(original.getDefinitionString());
    
    for (UStereotype stereotype : (List<UStereotype>) original.getStereotypes())
      simpleCopy.addStereotype(stereotype.getNameString());
    for (UConstraint constraint : (List<UConstraint>) original.getConstraints()) {
      SimpleConstraint simple =
      	(SimpleConstraint) SimpleUmlUtil.getSimpleUml(constraint);
      UConstraint copyConstraint = simple.createConstraint(copy);
      copyConstraint.copyAttributes(constraint);
    }
    for (UTaggedValue taggedValue : (List<UTaggedValue>) original.getTaggedValue()) {
      // The tag name and value body are read from the original before createTaggedValue runs, then
      // set through the same wrapper after creation.
      String tag = taggedValue.getTag().getName();
      String value = taggedValue.getValue().getBody();
      SimpleTaggedValue simple =
      	(SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(taggedValue);
      simple.createTaggedValue(copy);
      simple.setTag(tag);
      simple.setValue(value);
    }
  }

  /**
   * The parameters here run (child, parent), but createGeneralization takes the parent first.
   */
  private UGeneralization createGeneralization3(UGeneralizableElement child,
  EntityStore document, UGeneralizableElement parent) {
    SimpleGeneralization simple = new SimpleGeneralization(document);
    return simple.createGeneralization(parent, child);
  }

  /**
   * Copies each distinct binary association that source takes part in onto dst: the partner end
   * keeps its classifier, and a self-association becomes a self-association of dst. Associations
   * with other than two ends are skipped, and renameAssoc only affects association classes.
   */
  public void copyAssociations(UClassifier source, UClassifier dst, boolean renameAssoc) {
    List connections = source.getAssociationEnds();
    List copiedRelationships = new ArrayList();
    for (int i = 0; i < connections.size(); i++) {
      UAssociationEnd end = (UAssociationEnd) connections.get(i);
      UAssociation assoc = end.getAssociation();
      // some classes appear multiple times in the association connections
      if (copiedRelationships.contains(assoc))
        continue;
      // Marking the association before the arity check also keeps an n-ary association from being
      // examined again when source holds several of its ends.
      copiedRelationships.add(assoc);
      List ends = assoc.getConnections();
      if (ends.size() != 2)
        continue; // more/less than 2 connections. only copy regular binary
      // associations
      UAssociation copyAssoc = null;
      // In the self case the ends are passed in the order 1 then 0, because copyAssociation and
      // copyAssociationClass put their externalEnd argument at connection 0 and diagramEnd at
      // connection 1, so the original end order is kept.
      if (((UAssociationEnd) ends.get(0)).getType() == ((UAssociationEnd) ends
          .get(1)).getType()) {
        // copy the association
        if (assoc instanceof UAssociationClass) {
          copyAssoc = copyAssociationClass(dst, dst, (UAssociationEnd) ends
              .get(1), (UAssociationEnd) ends.get(0),
              (UAssociationClass) assoc, renameAssoc);
        } else {
          copyAssoc = copyAssociation(dst, dst, (UAssociationEnd) ends.get(1),
              (UAssociationEnd) ends.get(0));
        }
      } else {
        // Whichever end is not typed by source names the partner classifier, which becomes newDst
        // and keeps its place; e.g. ends [Order end, source end] give a copy whose connection 0 is
        // Order with the Order end's properties and whose connection 1 is dst.
        UAssociationEnd diagramEnd = (UAssociationEnd) ends.get(0);
        UAssociationEnd externalEnd = (UAssociationEnd) ends.get(1);
        if (assoc instanceof UAssociationClass) {
          if (diagramEnd.getType() != source) {
            copyAssoc = copyAssociationClass(dst, diagramEnd.getType(),
                diagramEnd, externalEnd, (UAssociationClass) assoc, renameAssoc);
          } else {
            copyAssoc = copyAssociationClass(dst, externalEnd.getType(),
                externalEnd, diagramEnd, (UAssociationClass) assoc, renameAssoc);
          }
        } else {
          if (diagramEnd.getType() != source) {
            copyAssoc = copyAssociation(dst, diagramEnd.getType(), diagramEnd,	externalEnd);
          } else {
            copyAssoc = copyAssociation(dst, externalEnd.getType(), externalEnd, diagramEnd);
          }
        }
      }
      if (copyAssoc != null) {
        copyModelElementDetails(copyAssoc, assoc);
        // If assoc is itself a copy, the new copy is linked to assoc's recorded source instead of
        // assoc, so chains of copies all point back to the first source; replacedCopies is not
        // updated for associations.
        if (copyToSource.containsKey(assoc))
        copyToSource.put(copyAssoc,	copyToSource.get(assoc));
        else
        copyToSource.put(copyAssoc, assoc);
      }
    }
  }

  /**
   * Builds the connection types from the external end's association, replacing every type except
   * newDst with ns, and names the copy after the association. When ns equals newDst the ends are
   * assigned by position; otherwise each connection typed by newDst takes diagramEnd's properties
   * and the rest take externalEnd's.
   */
  private UAssociation copyAssociation(UClassifier ns, UClassifier newDst,
  UAssociationEnd diagramEnd,  UAssociationEnd externalEnd) {

    SimpleAssociation simple = new SimpleAssociation(document);
    UClassifier[] types = resolveConnectionTypes(externalEnd.getAssociation(), ns, newDst);
    UAssociation copyAssociation = simple.createAssociation(types);
    simple.setName(diagramEnd.getAssociation().getNameString());
    // In the self case every type is ns, so comparing types cannot tell the ends apart and
    // position decides instead.
    if (ns == newDst) {
      copyAssociationEnd(externalEnd, copyAssociation.getConnection(0));
      copyAssociationEnd(diagramEnd, copyAssociation.getConnection(1));
    } else {
      for (int i = 0; i < types.length; i++) {
        if (types[i] == newDst) {
          copyAssociationEnd(diagramEnd, copyAssociation.getConnection(i));
        } else {
          copyAssociationEnd(externalEnd, copyAssociation.getConnection(i));
        }
      }
    }
    return copyAssociation;
  }

  /**
   * Copies attributes first and maps each original attribute to its copy in copyToSource, then
   * copies relationships and subtype relationships, which look those copies up to relink foreign
   * keys; running those two before the loop would leave the copied foreign keys unlinked. A
   * referenced primary key is set on the copy to whatever the original attribute references.
   */
  public void copyEntity(EREntity original, EREntity copy) {
    List subElements = original.getStructuralFeatures();
    for (int i = 0; i < subElements.size(); i++) {
      ERAttribute attribute = (ERAttribute) subElements.get(i);
      ERAttribute copyAttr = copyEntityAttribute(copy, attribute);
      copyToSource.put(attribute, copyAttr);
      if (attribute.getReferencedPrimaryKey() != null) {
        SimpleERAttribute copyAttribute =
        		(SimpleERAttribute) SimpleUmlUtil.getSimpleUml(copyAttr);
        copyAttribute.setReferencedPrimaryKey(attribute.getReferencedPrimaryKey());
      }
    }
    copyRelationships(original, copy);
    copySubtypeRelationships(original, copy);
  }

  /**
   * For each subtype relationship, creates one from dst to the original supertype with the same
   * name and discriminator, then marks the copied subtype foreign keys with the new relationship.
   */
  public void copySubtypeRelationships(EREntity src, EREntity dst) {
    List generalizations = src.getGeneralizations();
    for (int i = 0; i < generalizations.size(); i++) {
      ERSubtypeRelationship gen = (ERSubtypeRelationship) generalizations.get(i);
      EREntity superType = (EREntity) gen.getSupertype();
      SimpleERSubtypeRelationship simpleSubtype = new SimpleERSubtypeRelationship(document);
      ERSubtypeRelationship copyGen = simpleSubtype.createERSubtypeRelationship(superType, dst);
      copyGen.setName(gen.getName());
      // The discriminator passed on is the original's discriminator attribute itself; it is not
      // looked up in copyToSource.
      simpleSubtype.setDiscriminatorAttribute(gen.getDiscriminatorAttribute());
      List fks = gen.getSubTypeFKs();
      for(ERAttribute fk: (List<ERAttribute>) fks) {
      	// A foreign key is skipped when copyEntity never copied it, or when its copy belongs to
      	// another entity, which happens when one copier has copied several entities and
      	// copyToSource holds all their attributes.
      	if (!copyToSource.containsKey(fk))
      	  continue;
      	ERAttribute dstAttr = (ERAttribute)copyToSource.get(fk);
      	if (dstAttr.getOwner() != dst)
      	  continue;
        SimpleERAttribute simple = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(dstAttr);
      	simple.setSubTypeForeignKeyInv(copyGen);
      }
      copyModelElementDetails(copyGen, gen);
    }
  }

  /**
   * ER counterpart of copyAssociation: types from externalEnd's relationship are kept when equal
   * to newDst and otherwise replaced by ns, the identifying flag is carried over, and when
   * setChild is true newDst is set as the child.
   */
  private ERRelationship createRelationship(EREntity ns, EREntity newDst,
		  ERRelationshipEnd diagramEnd,
  					ERRelationshipEnd externalEnd, boolean setChild) {
    SimpleERRelationship simpleRel = new SimpleERRelationship(document);
    ERRelationship diagramAssociation = (ERRelationship) externalEnd
    	.getAssociation();
    List externalEnds = diagramAssociation.getConnections();
    EREntity[] types = new EREntity[externalEnds.size()];
    for (int i = 0; i < externalEnds.size(); i++) {
      types[i] = (EREntity) ((ERRelationshipEnd) externalEnds.get(i)).getType();
      if (types[i] != newDst)
        types[i] = ns;
    }
    ERRelationship copyRelationship = simpleRel.createERRelationship(types);
    simpleRel.setName(diagramEnd.getAssociation().getNameString());
    copyRelationship.setIdentifying(diagramAssociation.isIdentifying());
    for (int i = 0; i < types.length; i++) {
      // In the self case ends are matched by identity with diagramEnd; otherwise by type, e.g.
      // types [copy, Customer] with newDst Customer give connection 1 diagramEnd's properties and
      // connection 0 externalEnd's.
      if (ns == newDst ? externalEnds.get(i) == diagramEnd : types[i] == newDst) {
        copyAssociationEnd(diagramEnd, copyRelationship.getConnection(i));
      } else {
        copyAssociationEnd(externalEnd, copyRelationship.getConnection(i));
      }
    }
    if (setChild)
      simpleRel.setChild(newDst);
    return copyRelationship;
  }

  /**
   * Creates an attribute with the same name and type on copy and copies its attributes and
   * details; unlike copyStructuralAttribute it records nothing, leaving the mapping to copyEntity.
   */
  private ERAttribute copyEntityAttribute(EREntity copy, ERAttribute attribute) {
    SimpleERAttribute simpleAttribute = new SimpleERAttribute(document);
    ERAttribute copyAttr = simpleAttribute.createERAttribute(copy,
        attribute.getNameString(), attribute.getType());
    copyAttr.copyAttributes(attribute);
    ModelCopier.copyModelElementDetails(copyAttr, attribute);
    return copyAttr;
  }

  /**
   * Uses the same end selection as copyAssociations, for two-ended relationships only. When the
   * original entity is the first end, the ends are passed in reverse and setChild is true: ends
   * [original, Customer] give connections [copy, Customer] with Customer set as child, while ends
   * [Customer, original] give [Customer, copy] with no child set.
   */
  public void copyRelationships(EREntity original, EREntity copy) {
    List connections = original.getAssociationEnds();
    List copiedRelationships = new ArrayList();
    for (int i = 0; i < connections.size(); i++) {
      ERRelationshipEnd end = (ERRelationshipEnd) connections.get(i);
      ERRelationship assoc = (ERRelationship) end.getAssociation();
      // some classes appear multiple times in association connections
      if (copiedRelationships.contains(assoc))
        continue;
      copiedRelationships.add(assoc);
      List ends = assoc.getConnections();
      ERRelationship copyAssoc = null;
      if (ends.size() == 2) {
        ERRelationshipEnd diagramEnd = (ERRelationshipEnd) ends.get(0);
        ERRelationshipEnd externalEnd = (ERRelationshipEnd) ends.get(1);
        if (diagramEnd.getType() == externalEnd.getType()) {

          copyAssoc = createRelationship(copy, copy, diagramEnd, externalEnd, false);
        } else if (diagramEnd.getType() != original) {
          copyAssoc = createRelationship(copy,
            		(EREntity) diagramEnd.getType(), diagramEnd, externalEnd, false);
        } else {
          copyAssoc = createRelationship(copy,
            		(EREntity) externalEnd.getType(), externalEnd, diagramEnd, true);
        }
      }
      if (copyAssoc != null) {
        copyModelElementDetails(copyAssoc, assoc);
        // Each foreign key of the original relationship whose copy lives on this copy entity is
        // pointed at the new relationship; this depends on copyEntity having filled copyToSource
        // first.
        List fks = assoc.getFKs();
        for(ERAttribute fk: (List<ERAttribute>) fks) {
        	if (!copyToSource.containsKey(fk))
        	  continue;
        	ERAttribute dstAttr = (ERAttribute)copyToSource.get(fk);
        	if (dstAttr.getOwner() != copy)
        	  continue;
          SimpleERAttribute simple = (SimpleERAttribute) SimpleUmlUtil.getSimpleUml(dstAttr);
        	simple.setReferencedRelationship(copyAssoc);
        }
      }
    }
  }

  /**
   * Every connection type other than newDst becomes dst; e.g. types [Order, Source] with newDst
   * Order give [Order, dst], and in a self-association with newDst equal to dst both ends become
   * dst.
   */
  private UClassifier[] resolveConnectionTypes(UAssociation association,
  UClassifier dst, UClassifier newDst) {
    List connections = association.getConnections();
    UClassifier[] types = new UClassifier[connections.size()];
    for (int i = 0; i < connections.size(); i++) {
      types[i] = ((UAssociationEnd) connections.get(i)).getType();
      if (types[i] != newDst)
        types[i] = dst;
    }
    return types;
  }

  /**
   * Copies the end properties one by one plus the details, and records the pair in originalToCopy
   * and copyToOriginal; if one source end is copied twice, the later copy replaces the earlier one
   * in originalToCopy.
   */
  public void copyAssociationEnd(UAssociationEnd srcEnd, UAssociationEnd dstEnd) {
    dstEnd.setAggregation(srcEnd.getAggregation());
    dstEnd.setNameString(srcEnd.getNameString());
    dstEnd.setMultiplicity(srcEnd.getMultiplicity());
    dstEnd.setChangeable(srcEnd.getChangeable());
    dstEnd.setNavigableType(srcEnd.getNavigableType());
    dstEnd.setTargetScope(srcEnd.getTargetScope());
    dstEnd.setInitialValue(srcEnd.getInitialValue());
    dstEnd.setVisibility(srcEnd.getVisibility());
    copyModelElementDetails(dstEnd, srcEnd);
    originalToCopy.put(srcEnd, dstEnd);
    copyToOriginal.put(dstEnd, srcEnd);
  }

  /**
   * Re-creates each constraint of srcEnd on dstEnd; the destination comes first in the parameter
   * list.
   */
  private void copyConstraints(UAssociationEnd dstEnd, UAssociationEnd srcEnd) {
    for (UConstraint constraint : (List<UConstraint>) srcEnd.getConstraints()) {
      SimpleConstraint simple = (SimpleConstraint) SimpleUmlUtil
    	  .getSimpleUml(constraint);
      UConstraint copyConstraint = simple.createConstraint(dstEnd);
      copyConstraint.copyAttributes(constraint);
    }
  }

  /**
   * The copy connects dst at connection 0 and newDst at connection 1, with externalEnd's
   * properties on connection 0 and diagramEnd's on connection 1, and it is placed in the
   * original's namespace.
   */
  private UAssociation copyAssociationClass(UClassifier dst,
													UClassifier newDst,
													UAssociationEnd diagramEnd,
													UAssociationEnd externalEnd,
													UAssociationClass srcAssociation,
													 boolean renameAssoc) {

    SimpleAssociationClass simpleMe = new SimpleAssociationClass(document);
    UAssociationClass copyAssociation = simpleMe
    	.createAssociationClass(new UClassifier[] { dst, newDst });
    if (renameAssoc) {
      // With renameAssoc the name is the original's plus an underscore and the shared counter,
      // which is post-incremented: counter 3 on "Order" yields "Order_3" and leaves 4 for the next
      // copy.
      copyAssociation.setName(new UName(srcAssociation.getName() + "_" +
      		(CloneModelFromPrjCommand.suffixCounter++)));
    } else
      copyAssociation.setName(new UName(srcAssociation.getName().toString()));
    simpleMe.setNamespace(srcAssociation.getNamespace(), copyAssociation);
    // copyClassifier also runs copyAssociations on the association class, so associations attached
    // to it are copied too, each possibly through this method again.
    copyClassifier(srcAssociation, copyAssociation, renameAssoc);
    copyAssociationEnd(diagramEnd, copyAssociation.getConnection(1));
    copyAssociationEnd(externalEnd, copyAssociation.getConnection(0));
    // If srcAssociation is itself a copy, the association class it was copied from now maps to
    // this newer copy in replacedCopies.
    if (copyToAssocClass.containsKey(srcAssociation)) {
      replacedCopies.put(copyToAssocClass.get(srcAssociation),
      		copyAssociation);
    }
    assocClassToCopy.put(srcAssociation, copyAssociation);
    copyToAssocClass.put(copyAssociation, srcAssociation);
    originalToCopy.put(srcAssociation, copyAssociation);
    copyToOriginal.put(copyAssociation, srcAssociation);
    return copyAssociation;
  }

  /**
   * Copies attributes, operations and ports, then visibility and the abstract, active and leaf
   * flags, then dependencies, generalizations, usages and associations. The copied relationships
   * point at the original partners, not at copies of them.
   */
  public void copyClassifier(UClassifier classifier, UClassifier copyClassifier, boolean renameAssoc) {
    List subElements = classifier.getStructuralFeatures();
    for (int i = 0; i < subElements.size(); i++) {
      UAttribute attribute = (UAttribute) subElements.get(i);
      copyStructuralAttribute(copyClassifier, document, attribute);
    }
    List behavioralSubElements = classifier.getBehavioralFeatures();
    for (int i = 0; i < behavioralSubElements.size(); i++) {
      UOperation operation = (UOperation)behavioralSubElements.get(i);
      copyOperation(copyClassifier, operation);
    }
    List ownedPorts = classifier.getOwnedPorts();
    for (int i = 0; i < ownedPorts.size(); i++) {
      UPort port = (UPort)ownedPorts.get(i);
      copyPort(copyClassifier, port);
    }
    // Visibility is transferred through SimpleClassifier wrappers of both existing elements, built
    // with a null document.
    SimpleClassifier simpleCopy = new SimpleClassifier(null,	copyClassifier);
    SimpleClassifier simpleClassifier = new SimpleClassifier(null, classifier);
    simpleCopy.setVisibility(simpleClassifier.getVisibility());
    copyClassifier.setAbstract(classifier.isAbstract());
    copyClassifier.setActive(classifier.isActive());
    copyClassifier.setLeaf(classifier.isLeaf());
    copyDependencies(classifier, copyClassifier);
    copyGeneralizations(classifier, copyClassifier);
    copyUsages(classifier, copyClassifier);
    copyAssociations(classifier, copyClassifier, renameAssoc);
  }

  /**
   * A package gets only its flags, dependencies and generalizations here; its contents are not
   * copied by this method.
   */
  public void copyPackage(UPackage srcUPackage, UPackage copyUPackage) {
    copyUPackage.setAbstract(srcUPackage.isAbstract());
    copyUPackage.setLeaf(srcUPackage.isLeaf());
    copyUPackage.setRoot(srcUPackage.isRoot());
    copyDependencies(srcUPackage, copyUPackage);
    copyGeneralizations(srcUPackage, copyUPackage);
  }

  /**
   * Creates an attribute of the same type and name and records the pair in originalToCopy in both
   * directions.
   */
  private void copyStructuralAttribute(UClassifier copy,
      EntityStore document, UAttribute attribute) {
    UAttribute copyAttr = new SimpleAttribute(document).createAttribute(copy,
        attribute.getType(), attribute.getNameString());
    copyAttr.copyAttributes(attribute);
    copyModelElementDetails(copyAttr, attribute);
    originalToCopy.put(attribute, copyAttr);
    originalToCopy.put(copyAttr, attribute);
  }

  /**
   * Usages are skipped here and left to copyUsages. A dependency with several suppliers becomes
   * one dependency per supplier, each with the original's name and details; e.g. one dependency on
   * A and B gives two copies.
   */
  public void copyDependencies(UModelElement source, UModelElement copy) {
    List dependencies = source.getClientDependencys();
    for (int i = 0; i < dependencies.size(); i++) {
      if (dependencies.get(i) instanceof UUsage) continue;
      UDependency dependency = (UDependency) dependencies.get(i);
      List supplier = dependency.getSupplier();
      for (int j = 0; j < supplier.size(); j++) {
        UModelElement supplierElement = (UModelElement) supplier.get(j);
        UDependency copyDependency = createDependency2(copy, document,
            supplierElement);
        copyDependency.setName(dependency.getName());
        copyModelElementDetails(copyDependency, dependency);
        if (copyToSource.containsKey(dependency))
        	replacedCopies.put(copyToSource.get(dependency),	copyDependency);
        copyToSource.put(copyDependency, dependency);
      }
    }
  }

  private UDependency createDependency2(UModelElement client, EntityStore document,
														UModelElement supplier) {
    SimpleDependency simpleDependency = new SimpleDependency(document);
    return simpleDependency.createDependency(client, supplier);
  }

  /**
   * Extension points are created first; then come dependencies, generalizations and associations,
   * followed by the extends and includes read from uc's getExtend and getInclude and from the
   * inverse lists getAdditionInvs and getExtendBaseInv.
   */
  public void copyUseCase(UUseCase uc, UUseCase copy, boolean renameAssoc) {
    List extensionPoints = uc.getExtensionPoints();
    for (int i = 0; i < extensionPoints.size(); i++) {
      UExtensionPoint point = (UExtensionPoint) extensionPoints.get(i);
      copyExtensionPoint(copy, point);
    }
    copyDependencies(uc, copy);
    copyGeneralizations(uc, copy);
    copyAssociations(uc, copy, renameAssoc);
    copyExtends(uc, copy);
    copyIncludes(uc, copy);
    copyAdditionInvs(uc, copy);
    copyExtendBaseInv(uc, copy);
  }

  /**
   * Each include of src gets a counterpart from dst to the same addition, recorded in
   * copyToSource.
   */
  private void copyIncludes(UUseCase src, UUseCase dst) {
    List originalInv = src.getInclude();
    SimpleInclude simple = new SimpleInclude(document);
    for(UInclude includeInv: (List<UInclude>) originalInv) {
      UInclude copyInv = simple.createInclude(dst, includeInv.getAddition());
      copyInv.setNameString(includeInv.getNameString());
      copyInv.copyAttributes(includeInv);
      copyToSource.put(copyInv, includeInv);
    }
  }

  /**
   * The point is created for copy and is then also added to copy explicitly.
   */
  private void copyExtensionPoint(UUseCase copy, UExtensionPoint point) {
    SimpleExtensionPoint simpleExtensionPoint = new SimpleExtensionPoint(document);
    UExtensionPoint copyPoint = simpleExtensionPoint.createExtensionPoint(
        copy, point.getNameString());
    copy.addExtensionPoint(copyPoint);
    copyPoint.copyAttributes(point);
  }

  /**
   * For each entry in src's getExtendBaseInv, an extend is created with dst as the first argument
   * and the original extension as the second, and is recorded in copyToSource.
   */
  private void copyExtendBaseInv(UUseCase src, UUseCase dst) {
    List originalInv = src.getExtendBaseInv();
    SimpleExtend simple = new SimpleExtend(document);

    for(UExtend extendInv: (List<UExtend>) originalInv) {
      UExtend copyInv = simple.createExtend(dst,
    		  extendInv.getExtension());
      copyInv.setNameString(extendInv.getNameString());
      copyInv.copyAttributes(extendInv);
      copyToSource.put(copyInv, extendInv);
    }
  }

  /**
   * For each include that src reaches through getAdditionInvs, a new include joins the original
   * base to dst and is recorded in copyToSource.
   */
  private void copyAdditionInvs(UUseCase src, UUseCase dst) {
    List originalInv = src.getAdditionInvs();
    SimpleInclude simple = new SimpleInclude(document);
    for(UInclude includeInv: (List<UInclude>) originalInv) {
      UInclude copyInv = simple.createInclude(includeInv.getBase(), dst);
      copyInv.setNameString(includeInv.getNameString());
      copyInv.copyAttributes(includeInv);
      copyToSource.put(copyInv, includeInv);
    }
  }

  /**
   * Counterpart of copyDependencies for UUsage: one copy per supplier, created as a usage or a
   * realization according to the original's stereotype and named like the original;
   * copyModelElementDetails is not applied.
   */
  private void copyUsages(UClassifier base, UClassifier copy) {
    List dependencies = base.getClientDependencys();
    for (int i = 0; i < dependencies.size(); i++) {
      if (!(dependencies.get(i) instanceof UUsage)) continue;
      UUsage usage = (UUsage) dependencies.get(i);
      List supplier = usage.getSupplier();
      for (int j = 0; j < supplier.size(); j++) {
        UModelElement supplierElement = (UModelElement) supplier.get(j);
        UUsage copyUsage = createUsageOrRealization(copy, document,
            supplierElement,	usage);
        copyUsage.setName(usage.getName());
        copyToSource.put(copyUsage, usage);
      }
    }
  }

  /**
   * A subsystem gets the instantiable flag, operations, associations and usages; attributes,
   * ports, dependencies and generalizations are not copied here.
   */
  public void copySubsystem(USubsystem srcSystem, USubsystem copySystem,
  												boolean renameAssoc) {
    copySystem.setInstantiable(srcSystem.isInstantiable());
    List behavioralSubElements = srcSystem.getBehavioralFeatures();
    for (int i = 0; i < behavioralSubElements.size(); i++) {
      UOperation operation = (UOperation)behavioralSubElements.get(i);
      copyOperation(copySystem, operation);
    }
    copyAssociations(srcSystem, copySystem, renameAssoc);
    copyUsages(srcSystem, copySystem);

  }

  /**
   * A usage recognized by StereotypeUtils.isUseStereotype is re-created as a usage; any other
   * becomes a realization.
   */
  private UUsage createUsageOrRealization(UClassifier copy,
      					EntityStore document, UModelElement supplierElement, UUsage usage) {
    SimpleUsage simpleUsage = new SimpleUsage(document);
    boolean classFound = StereotypeUtils.isUseStereotype(usage);
    if (classFound) {
      // create usage
      return simpleUsage.createUsage(copy, supplierElement);
    } else {
      // create realization
      return simpleUsage.createRealization(copy, supplierElement);
    }
  }

  /**
   * The getters return the live maps, so callers see later copying and any changes they make
   * affect this copier.
   */
  public Map getCopyToAssocClass() {
    return copyToAssocClass;
  }

  public Map getAssocClassToCopy() {
    return assocClassToCopy;
  }

  public Map getPendingElements() {
    return pendingElements;
  }

  public Map getPendingRelationships() {
    return pendingRelationships;
  }

  public Map getCopyToOriginal() {
    return copyToOriginal;
  }

  public Map getOriginalToCopy() {
    return originalToCopy;
  }

  public Map getCopyToSource() {
    return copyToSource;
  }

  public Map getReplacedCopies() {
    return replacedCopies;
  }
}
