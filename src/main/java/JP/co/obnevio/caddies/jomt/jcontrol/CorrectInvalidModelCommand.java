/*
 * Repairs an in-memory model document by walking a snapshot of every stored entity once and
 * restoring broken or one-sided references. doCorrect drives the pass. Each model element first
 * gets general repairs: stereotype links, annotation back-references, dependency lists and
 * classifier back-references. It then gets at most one type-specific repair from a long else-if
 * chain, where the first matching type wins. The private helpers serve that loop, and repairs
 * either remove the offending entity or add back the missing side of a two-way link.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jmodel.CombinedFragmentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationEndRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaboration;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteraction;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperand;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UGuard;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UBehavioralFeature;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStateMachine;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.java.JUParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.ElementUtil;
import unnamed.EntityStore;
import unnamed.ModelDocument;

/**
 * Command that runs the repair pass over the project's document; doCorrect relies on the project
 * field, which is not declared in this class.
 */
public class CorrectInvalidModelCommand extends CorrectModelCommand {

    /**
     * ドキュメントに登録されている全エンティティを走査し、
     * ドキュメントに存在しない要素への参照や関係の不整合を修正します。
     */
    public void doCorrect() throws IllegalModelTypeException {
        // Without a project there is no document to scan, so the method returns before touching
        // anything.
        if (this.project == null) {
            return;
        }
        ModelDocument doc = project.doc;

        // Registers the document with SimpleUmlUtil before the loop, because many branches below
        // obtain simple wrappers through SimpleUmlUtil.getSimpleUml to perform removals and
        // setters.
        SimpleUmlUtil.setEntityStore(doc);

        //すべてのパッケージを取得
        List packages = ElementUtil.getTopLevelEntities(doc);
        //すべてのモデルを取得
        Object[] model = doc.getAllElements().toArray();

        for (int i = 0; i < model.length; i++) {
            Object modelElemnt = model[i];
            // A null slot carries no type information, so the loop moves on to the next element
            // without any of the type checks below.
            if (modelElemnt == null) {
                doc.removeEntity((StateEditable) null); //null値のチェックを行う
                continue;
            }
            //stereotypeの関係がずれている時の対応
            if (modelElemnt instanceof UModelElement) {
                UModelElement currentElement = (UModelElement) modelElemnt;
                List stereotypeList = currentElement.getStereotypes();
                // Each stereotype is added back to the document if missing, then its
                // extended-element list is replaced by this element alone when it does not already
                // contain it; for example a stereotype listing only B, found on element A, ends up
                // listing only A.
                for (Iterator j = stereotypeList.iterator(); j.hasNext();) {
                    UStereotype currentStereotype = (UStereotype) j.next();
                    if (!doc.containsEntity((StateEditable) currentStereotype)) {
                        doc.addEntity(currentStereotype);
                    }
                    //stereotypeの関係が正しくない場合は再セットする。
                    if (!currentStereotype.getExtendedElements().contains(currentElement)) {
                        currentStereotype.removeAllExtendedElements();
                        currentStereotype.addExtendedElement(currentElement);
                    }
                }

                //AnnotatedElementInvの整合性を確認する
                if (!isAnnotationCountValid(currentElement)) {
                    resetAnnotations(currentElement);
                }

                //不正な依存関係が存在する場合は削除する
                removeStaleDependencies(currentElement);

                //ここからUMLの不整合を修正を行う
                if (currentElement instanceof UClassifier) {
                    // Type back-references are copied to an array so removeTypeInv can shrink the
                    // live list during the loop; null entries and entities absent from the
                    // document are dropped, with the classifier marked modified before each
                    // removal.
                    Object[] objs = ((UClassifier) currentElement).getTypeInv().toArray();
                    for (int j = 0; j < objs.length; j++) {
                        UModelElement obj = (UModelElement) objs[j];
                        if (obj == null || !doc.containsEntity((StateEditable) obj)) {
                            //エンティティがnullか、エンティティに存在しない場合は無条件にremoveTypeInvする。
                            EntityStore.markActiveModified((UClassifier) currentElement);
                            ((UClassifier) currentElement).removeTypeInv(obj);
                        }
                    }

                    // Same pruning for base back-references from classifier roles, keeping only
                    // roles that are non-null and present in the document.
                    objs = ((UClassifier) currentElement).getBaseInv().toArray();
                    for (int j = 0; j < objs.length; j++) {
                        UClassifierRole obj = (UClassifierRole) objs[j];
                        if (obj == null || !doc.containsEntity((StateEditable) obj)) {
                            //エンティティがnullか、エンティティに存在しない場合は無条件にremoveBaseInvする。
                            EntityStore.markActiveModified((UClassifier) currentElement);
                            ((UClassifier) currentElement).removeBaseInv(obj);
                        }
                    }
                }
            }//stereotypeの対応ここまで

            //エンティティがUGuardの場合はドキュメントが正しいかをチェックする
            if (modelElemnt instanceof UGuard) {
                if (!isDocumentValid(project.doc)) {
                    SimpleUmlUtil.getSimpleUml((UGuard) modelElemnt).remove();
                }
            } //ここまでUGuardの場合の対応

            //汎化関係の不整合を修正する
            else if (modelElemnt instanceof UGeneralization) {
                //スーパー又はサブタイプの必要な情報を修正する
                UGeneralization generalization = (UGeneralization) modelElemnt;
                // Restores the two-way link: the supertype must list this generalization among its
                // specializations and the subtype among its generalizations, and whichever side is
                // missing is added.
                UGeneralizableElement supertype = generalization.getSupertype();
                if (!supertype.getSpecializations().contains(generalization)) {
                    supertype.addSpecialization(generalization);
                }
                UGeneralizableElement subtype = generalization.getSubtype();
                if (!subtype.getGeneralizations().contains(generalization)) {
                    subtype.addGeneralization(generalization);
                }

                // The generalization is moved into the subtype's namespace whenever the two
                // differ, so it follows its subtype.
                if (generalization.getNamespace() != subtype.getNamespace()) {
                    ((SimpleGeneralization) SimpleUmlUtil.getSimpleUml(generalization)).setNamespace(
                            subtype.getNamespace(), generalization);
                }

                // For ER subtype relationships, a discriminator attribute whose owner is not the
                // supertype is cleared to null; a null discriminator is left as is.
                if (modelElemnt instanceof ERSubtypeRelationship) {
                    ERSubtypeRelationship erSubtype = (ERSubtypeRelationship) modelElemnt;
                    ERAttribute attribute = erSubtype.getDiscriminatorAttribute();
                    if (attribute != null) {
                        if (attribute.getOwner() != erSubtype.getSupertype()) {
                            ((SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(erSubtype)).setDiscriminatorAttribute(null);
                        }
                    }
                }

            } // ここまで汎化関係の修正

            //依存関係の修正
            else if (modelElemnt instanceof UDependency) {
                UDependency dependency = (UDependency) modelElemnt;

                // Only the first client decides the namespace; a dependency carrying the tagged
                // value named in the condition keeps its namespace even when it differs from that
                // client's.
                List clients = dependency.getClient();
                if (!clients.isEmpty()) {
                    UModelElement client = (UModelElement) clients.get(0);
                    if ((dependency.getNamespace() != client.getNamespace()) && (SimpleModelElement.getTaggedValue(dependency, "jude.atlie.base") == null)) {
                        ((SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency)).setNamespace(
                                client.getNamespace(), dependency);
                    }
                } else {
                    // With no client, a dependency drawn in a state chart diagram whose first
                    // presentation has exactly two servers is rebuilt from it: server 1's model
                    // becomes the client and server 0's the supplier, each set only if different.
                    if (!dependency.getPresentations().isEmpty()) {
                        IDependencyPresentation pre = (IDependencyPresentation) dependency.getPresentations().get(0);
                        if (pre.getDiagram() instanceof UStateChartDiagram && pre.getServerNum() == 2) {
                            SimpleDependency sp = ((SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency));
                            if (sp.getClient() != pre.getServer(1).getModel()) {
                                sp.setClient(pre.getServer(1).getModel());
                            }
                            if (sp.getSupplier() != pre.getServer(0).getModel()) {
                                sp.setSupplier(pre.getServer(0).getModel());
                            }
                        }

                    } else {
                        // A dependency with neither clients nor presentations has nothing to
                        // recover its ends from, so it is removed.
                        removeElement((UElement) dependency);
                    }
                }
                // Runs for every dependency, including one just removed; that case has no
                // presentations, so the helper returns without changes.
                fixDependencyEnds(dependency);
            } // ここまで依存関係の修正

            //コメント関係のチェックを実施する
            else if (modelElemnt instanceof UComment) {
                //annotatedElementの中身がnullだったら削除する。
                UComment comment = (UComment) modelElemnt;

                // Collects the non-null annotated elements; a size difference from the original
                // list therefore means nulls were present, and the comment is then cleared and
                // refilled in the original order without them.
                List<UModelElement> annotatedElement = new ArrayList<UModelElement>();
                for (UModelElement element : (List<UModelElement>) comment.getAnnotatedElement()) {
                    if (element != null) {
                        annotatedElement.add(element);
                    }
                }

                //要素の個数は等しくない場合はセットし直す
                if (comment.getAnnotatedElement().size() != annotatedElement.size()) {
                    //差し替え
                    comment.removeAllAnnotatedElements();
                    for (UModelElement element : annotatedElement) {
                        comment.addAnnotatedElement(element);
                    }
                }

            } //UComment関係ここまで

            //namespaceとownedElementがドキュメントに存在し、相互に関係を持っているかを確認する
            else if (modelElemnt instanceof UElementOwnership) {
                UElementOwnership eo = (UElementOwnership) modelElemnt;
                // The ownership is removed in three cases, checked in order: its namespace is null
                // or absent from the document, its owned element is null or absent, or either side
                // has lost its link to it (the namespace no longer lists it, or the owned element
                // points to another ownership).
                if (eo.getNamespace() == null || !doc.containsEntity((StateEditable) eo.getNamespace())) {
                    SimpleUmlUtil.getSimpleUml(eo).remove();
                } else if (eo.getOwnedElement() == null || !doc.containsEntity((StateEditable) eo.getOwnedElement())) {
                    SimpleUmlUtil.getSimpleUml(eo).remove();
                } else if (!eo.getNamespace().getOwnedElementOwnerships().contains(eo) || eo.getOwnedElement().getNamespaceOwnership() != eo) {
                    SimpleUmlUtil.getSimpleUml(eo).remove();
                }
            } //ElementOwnership関係ここまで

            //ステレオタイプの対応
            //拡張要素が無い、またはドキュメントに存在しない場合は削除する
            else if (modelElemnt instanceof UStereotype) {
                UStereotype stereotype = (UStereotype) modelElemnt;
                // Only the first extended element is examined: the stereotype is removed when it
                // extends nothing or when that element is not in the document; otherwise the
                // element gets the stereotype back if its list lacks it, the converse of the
                // element-side repair above.
                if (stereotype.getExtendedElements().isEmpty() || !doc.containsEntity((StateEditable) (UModelElement) stereotype.getExtendedElements().get(0))) {
                    SimpleUmlUtil.getSimpleUml((UStereotype) modelElemnt).remove();
                } else {
                    UModelElement me = (UModelElement) stereotype.getExtendedElements().get(0);
                    if (!me.getStereotypes().contains(stereotype)) {
                        me.addStereotype(stereotype);
                    }
                }
            }
            //ここまで対応

            else if (modelElemnt instanceof UPartition) {
                UPartition partition = (UPartition) modelElemnt;
                // A partition whose activity graph is not in the document is removed.
                if (!doc.containsEntity((StateEditable) partition.getActivityGraph())) {
                    SimpleUmlUtil.getSimpleUml(partition).remove();
                }

            }
            //UClassifierInStateチェックを実施する。
            else if (modelElemnt instanceof UClassifierInState) {
                // States referenced by a classifier-in-state are added back to the document rather
                // than dropped; in the UStateVertex branch below, a state with such references is
                // not removed.
                for (UState st : (List<UState>) ((UClassifierInState) modelElemnt).getInStates()) {
                    if (!doc.containsEntity((StateEditable) st)) {
                        doc.addEntity(st);
                    }
                }
            }
            //ここまで

            //UStateVerTextチェックを実施する。
            else if (modelElemnt instanceof UStateVertex) {
                UStateVertex vertex = (UStateVertex) modelElemnt;
                // A vertex is kept if it is a state referenced by a classifier-in-state, if its
                // container is in the document, or if ElementUtil.isTopState reports it as a top
                // state of the document root; only when all three fail is it removed.
                boolean hasInStates = false;
                if (vertex instanceof UState) {
                    UState state = (UState) vertex;
                    if (!state.getInStatesInv().isEmpty()) {
                        hasInStates = true;
                    }
                }
                if (!hasInStates && !doc.containsEntity((StateEditable) vertex.getContainer()) && !ElementUtil.isTopState(doc.getRoot(), (Object) vertex)) {
                    SimpleUmlUtil.getSimpleUml(vertex).remove();
                }
            }//ここまで

            //UActionチェックを実施する。
            else if (modelElemnt instanceof UAction) {
                // An action is removed when it points to a message that is not in the document,
                // and an action without a message is left alone; the UMessage branch instead adds
                // a missing action back rather than removing the message.
                UAction action = (UAction) modelElemnt;
                if (action.getMessage() != null) {
                    if (!doc.containsEntity((StateEditable) action.getMessage())) {
                        SimpleUmlUtil.getSimpleUml(action).remove();
                    }
                }
            }
            //ここまで

            //UMessageチェックを実施する。
            else if (modelElemnt instanceof UMessage) {
                UMessage message = (UMessage) modelElemnt;
                if (message.getAction() != null) {
                    if (!doc.containsEntity((StateEditable) message.getAction())) {
                        doc.addEntity(message.getAction());

                    }
                }
                // Successor and predecessor links are pruned on array copies, removing null
                // entries and messages absent from the document, with the message marked modified
                // before each removal.
                Object[] objs = message.getSuccessors().toArray();
                for (int j = 0; j < objs.length; j++) {
                    UMessage obj = (UMessage) objs[j];
                    if (obj == null || !doc.containsEntity((StateEditable) obj)) {
                        //エンティティがnullか、エンティティに存在しない場合は無条件にremoveSuccessorする。
                        EntityStore.markActiveModified(message);
                        message.removeSuccessor(obj);
                    }
                }
                objs = message.getPredecessors().toArray();
                for (int j = 0; j < objs.length; j++) {
                    UMessage obj = (UMessage) objs[j];
                    if (obj == null || !doc.containsEntity((StateEditable) obj)) {
                        //エンティティがnullか、エンティティに存在しない場合は無条件にremovePredecessorする。
                        EntityStore.markActiveModified(message);
                        message.removePredecessor(obj);
                    }
                }

            }
            //ここまで

            //UAssociationEndRole
            else if (modelElemnt instanceof UAssociationEndRole) {
                UAssociationEndRole role = (UAssociationEndRole) modelElemnt;
                // An association end role is moved into its association's namespace whenever the
                // two differ.
                UAssociation association = role.getAssociation();
                if (association.getNamespace() != role.getNamespace()) {
                    ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(role)).setNamespace(association.getNamespace(), role);
                }
            }
            //ここまで

            //UAssociationEndチェック⇒type関連
            else if (modelElemnt instanceof UAssociationEnd) {
                UAssociationEnd end = (UAssociationEnd) modelElemnt;
                // The end's namespace becomes the package that ElementUtil.findOwningPackageInList
                // finds for its type among the top-level entities; ends whose type is null or not
                // in the document are skipped.
                if (end.getType() != null && doc.containsEntity((StateEditable) end.getType())) {
                    UPackage pkg = ElementUtil.findOwningPackageInList(packages, end.getType());
                    if (end.getNamespace() != pkg) {
                        ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(end)).setNamespace(pkg, end);

                    }
                }
            }
            //ここまで

            //Presentationのサーバ又はクライアント等をすべて詳査する
            else if (modelElemnt instanceof IUPresentation) {
                // Server and client links must be mutual: a server is dropped if it is not in the
                // document or does not list this presentation among its clients, and clients are
                // checked the same way against servers; array copies let removal proceed while
                // scanning.
                IUPresentation presentation = (IUPresentation) modelElemnt;
                IUPresentation servers[] = (IUPresentation[]) presentation.getServers().toArray(new IUPresentation[]{});
                for (int j = 0; j < servers.length; j++) {
                    if (!doc.containsEntity(servers[j])) {
                        presentation.removeServer(servers[j]);
                    } else if (!servers[j].getClients().contains(presentation)) {
                        presentation.removeServer(servers[j]);
                    }
                }

                IUPresentation[] clients = (IUPresentation[]) presentation.getClients().toArray(new IUPresentation[]{});
                for (int j = 0; j < clients.length; j++) {
                    if (!doc.containsEntity(clients[j])) {
                        presentation.removeClient(clients[j]);
                    } else if (!clients[j].getServers().contains(presentation)) {
                        presentation.removeClient(clients[j]);
                    }
                }

                if (modelElemnt instanceof ILinkPresentation) {
                    ILinkPresentation linkPresentation = (ILinkPresentation) modelElemnt;
                    // When the link's presentation references are invalid, a missing source or
                    // target is taken from the first presentation of the classifier typing
                    // connection 0 or 1 of the association role; if that classifier has no
                    // presentations, that end stays null.
                    if (!linkPresentation.isValidPReference()) {
                        if (linkPresentation.getSourcePresentation() == null) {
                            UAssociationRole linkM = (UAssociationRole) linkPresentation.getModel();
                            UClassifier classifier = linkM.getConnection(0).getType();
                            if (!classifier.getPresentations().isEmpty()) {
                                linkPresentation.setSourcePresentation((IUPresentation) classifier.getPresentations().get(0));
                            }
                        }
                        if (linkPresentation.getTargetPresentation() == null) {
                            UAssociationRole linkM = (UAssociationRole) linkPresentation.getModel();
                            UClassifier classifier = linkM.getConnection(1).getType();
                            if (!classifier.getPresentations().isEmpty()) {
                                linkPresentation.setTargetPresentation((IUPresentation) classifier.getPresentations().get(0));
                            }
                        }
                    }

                } else if (modelElemnt instanceof INoteAnchorPresentation) {
                    // A note anchor without a note presentation or without a target is removed
                    // from the document; otherwise the comment behind the note and the target's
                    // model are linked in both directions, adding only the missing side.
                    INoteAnchorPresentation notePre = (INoteAnchorPresentation) modelElemnt;
                    INotePresentation tNote = (INotePresentation) notePre.getNotePresentation();
                    if(tNote == null){
                    	//nullの場合はなにもできないので削除しておく。
                    	doc.removeEntity(notePre);
                    }else{
                    	UComment comment = (UComment) tNote.getModel();
                    	IUPresentation target = notePre.getTargetPresentation();
                    	if(target == null){
                    		//nullの場合はなにもできないので削除しておく。
                    		doc.removeEntity(notePre);
                    	}else{
                    		UModelElement element = target.getModel();
                    		if(!element.getAnnotatedElementInv().contains(comment)){
                    			element.addAnnotatedElementInv(comment);
                    		}
                    		if(!comment.getAnnotatedElement().contains(element)){
                    			comment.addAnnotatedElement(element);
                    		}
                    	}
                    }
                    
                } else if (modelElemnt instanceof IMMTopicPresentation) {
                    IMMTopicPresentation matToPre = (IMMTopicPresentation) modelElemnt;
                    // Only root topics are checked; a non-null position other than "center" is
                    // reset to "center", while a null position is left unchanged.
                    if (matToPre.isRoot()) {
                        String str = matToPre.getPosition();
                        if (str != null && !str.equals("center")) {
                            EntityStore.markActiveModified(matToPre);
                            matToPre.setPosition("center");
                        }
                    }

                } else if (modelElemnt instanceof CombinedFragmentPresentation) {
                    CombinedFragmentPresentation fragment = (CombinedFragmentPresentation) modelElemnt;
                    // Two passes: first collect sub-elements whose container is not this fragment
                    // or that are not in the document, then detach each by removing it from the
                    // fragment and clearing its container; collecting first keeps the removals out
                    // of the iteration over that list.
                    List all = fragment.getAllSubElements();
                    List turnbar = new ArrayList();
                    for (Iterator ite = all.iterator(); ite.hasNext();) {
                        IJomtPresentation subfragment = (IJomtPresentation) ite.next();
                        if (!(subfragment.getContainer() == fragment && doc.containsEntity(subfragment))) {
                            turnbar.add(subfragment);
                        }
                    }
                    for (Iterator ite = turnbar.iterator(); ite.hasNext();) {
                        IJomtPresentation subfragment = (IJomtPresentation) ite.next();
                        fragment.removeSubElement(subfragment);
                        subfragment.setContainer(null);
                    }
                }

            } //ここまでPresentationの詳査

            //diagramの詳査
            else if (modelElemnt instanceof UDiagram) {
                UDiagram diagram = (UDiagram) modelElemnt;
                // A diagram presentation missing from the document is removed directly from the
                // diagram; one that is present but whose model is missing is removed through a
                // SimpleDiagram wrapper built for this document and diagram.
                IUPresentation presentations[] = (IUPresentation[]) diagram.getPresentations().toArray(new IUPresentation[]{});
                for (int j = 0; j < presentations.length; j++) {
                    if (!doc.containsEntity(presentations[j])) {
                        diagram.removePresentation(presentations[j]);
                    } else if (presentations[j].getModel() != null && !doc.containsEntity((StateEditable) presentations[j].getModel())) {
                        SimpleDiagram simpleDiagram = new SimpleDiagram(doc, diagram);
                        simpleDiagram.removePresentation(presentations[j]);
                    }
                }
            } //ここまでdiagramの詳査

            //ここからUInstance
            else if (modelElemnt instanceof UInstance) {
                UInstance instance = (UInstance) modelElemnt;
                // Classifiers of an instance that are not in the document are removed, scanning an
                // array copy.
                Object[] objs = instance.getAllClassifiers().toArray();
                for (int j = 0; j < objs.length; j++) {
                    UClassifier obj = (UClassifier) objs[j];
                    if (!doc.containsEntity((StateEditable) obj)) {
                        instance.removeClassifier(obj);
                    }
                }
            }
            //ここまで

            //UClassifierRole
            else if (modelElemnt instanceof UClassifierRole) {
                UClassifierRole role = (UClassifierRole) modelElemnt;
                // A role's base is cleared when it points outside the document; sender and
                // receiver message back-references are then pruned the same way as the message
                // links above.
                if (role.getBase() != null && !doc.containsEntity((StateEditable) role.getBase())) {
                    role.setBase(null);
                }
                Object[] objs = role.getSenderInvs().toArray();
                for (int j = 0; j < objs.length; j++) {
                    UMessage obj = (UMessage) objs[j];
                    if (obj == null || !doc.containsEntity((StateEditable) obj)) {
                        //エンティティがnullか、エンティティに存在しない場合は無条件にremoveSenderInvする。
                        EntityStore.markActiveModified(role);
                        role.removeSenderInv(obj);
                    }
                }
                objs = role.getReceiverInvs().toArray();
                for (int j = 0; j < objs.length; j++) {
                    UMessage obj = (UMessage) objs[j];
                    if (obj == null || !doc.containsEntity((StateEditable) obj)) {
                        //エンティティがnullか、エンティティに存在しない場合は無条件にremoveReceiverInvする。
                        EntityStore.markActiveModified(role);
                        role.removeReceiverInv(obj);
                    }
                }

                // Interaction fragments covering this role are removed when they have no
                // presentations; interaction operands are exempt from this check.
                List coveredBy = role.getConveredBy();
                for (int j = 0; j < coveredBy.size(); j++) {
                    UInteractionFragment fragment = (UInteractionFragment) coveredBy.get(j);
                    if (!(fragment instanceof UInteractionOperand)) {
                        List peers = fragment.getPresentations();
                        if (peers.isEmpty()) {
                            removeElement((UElement) fragment);
                        }

                    }
                }

            }
            //ここまで

            //UCollaboration
            else if (modelElemnt instanceof UCollaboration) {
                UCollaboration col = (UCollaboration) modelElemnt;
                // Because && binds tighter than ||, the collaboration is removed when either its
                // represented classifier or its represented operation is set but absent from the
                // document; unset references never cause removal.
                if (col.getRepresentedClassifier() != null && !doc.containsEntity((StateEditable) col.getRepresentedClassifier()) ||
                        col.getRepresentedOperation() != null && !doc.containsEntity((StateEditable) col.getRepresentedOperation())) {
                    removeElement((UElement) col);
                }
            }
            //ここまで

            //UInteraction
            else if (modelElemnt instanceof UInteraction) {
                UInteraction inter = (UInteraction) modelElemnt;
                // Messages of an interaction that are not in the document are removed from it,
                // scanning an array copy.
                Object[] objs = inter.getMessages().toArray();
                for (int j = 0; j < objs.length; j++) {
                    UMessage obj = (UMessage) objs[j];
                    if (!doc.containsEntity((StateEditable) obj)) {
                        inter.removeMessage(obj);
                    }
                }
            }
            //ここまで

            //UStateMachine
            else if (modelElemnt instanceof UStateMachine) {
                UStateMachine stateMachine = (UStateMachine) modelElemnt;
                // Submachine-state back-references missing from the document are removed through
                // the SimpleStateMachine wrapper rather than on the state machine itself.
                SimpleStateMachine simpleStateMachine = (SimpleStateMachine) SimpleUmlUtil.getSimpleUml(stateMachine);
                Object[] objs = stateMachine.getSubmahinceInvs().toArray();
                for (int j = 0; j < objs.length; j++) {
                    USubmachineState obj = (USubmachineState) objs[j];
                    if (!doc.containsEntity((StateEditable) obj)) {
                        simpleStateMachine.removeSubmahinceInv(obj);
                    }
                }
            }
            //ここまで

            //UTaggedValue
            else if (modelElemnt instanceof UTaggedValue) {
                //逆参照のタグ付き値が無い場合はエンティティストアから除去する。
                UTaggedValue taggedValue = (UTaggedValue) modelElemnt;
                // A tagged value with no owning element is removed from the entity store through
                // its SimpleTaggedValue wrapper.
                UModelElement invTV = taggedValue.getInvTaggedValue();
                if (invTV == null) {


                    SimpleTaggedValue st = (SimpleTaggedValue) SimpleUmlUtil.getSimpleUml(taggedValue);
                    st.removeElementFromEntityStore();
                }
            }
            //ここまで

            //UParameter
            else if (modelElemnt instanceof UParameter) {
                UParameter params = (UParameter) modelElemnt;
                UBehavioralFeature feature = params.getBehavioralFeature();
                // A parameter without a behavioral feature is removed; otherwise it is checked
                // against its siblings. The multiplicity default below is applied in both cases,
                // including to a parameter just removed.
                if (feature == null) {
                    removeElement((UElement) params);
                } else {
                    checkDuplicateParameter(params, feature);
                }

                if (params instanceof JUParameter) {
                    if (((JUParameter) params).getMultiplicity() == null) {
                        ((JUParameter) params).setMultiplicity(new UMultiplicity());
                    }
                }
            }
            //ここまで

            //ERAttribute
            else if (modelElemnt instanceof ERAttribute) {
                ERAttribute erAttribute = (ERAttribute) modelElemnt;
                // An attribute that references a primary key but is not flagged as a foreign key
                // gets the flag set; a flagged attribute without a referenced key is not changed
                // here.
                if (!erAttribute.isForeignKey() && erAttribute.getReferencedPrimaryKey() != null) {
                    ((SimpleERAttribute) SimpleUmlUtil.getSimpleUml(erAttribute)).setForeignKey(true);
                }
            }
            //ここまで

        } // ここまでfor文
    }

    /**
     * Removes params when another parameter of the same feature, compared by equals, has an equal
     * kind and an equal name string; for example a second in parameter named x beside an existing
     * in x is removed. The return after the first match means removeElement is called at most
     * once.
     */
    private void checkDuplicateParameter(UParameter params, UBehavioralFeature feature) {
        for (UParameter tempParams : (List<UParameter>) feature.getParameters()) {
            if (!tempParams.equals(params)) {
                if (tempParams.getKind().equals(params.getKind())) {
                    if (tempParams.getNameString().equals(params.getNameString())) {
                        removeElement((UElement) params);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Fills an empty client or supplier side from the two servers of the first presentation. For
     * the client, server 0's model is used unless it is already the supplier, in which case server
     * 1's is used; for example supplier A with servers A and B yields client B. The supplier side
     * mirrors this against the client.
     */
    private void fixDependencyEnds(UDependency dependency) {
        if (dependency.getClient().isEmpty()) {
            if (dependency.getPresentations().isEmpty() || dependency.getPresentations().get(0) == null) {
                return;
            }
            IDependencyPresentation pre = (IDependencyPresentation) dependency.getPresentations().get(0);
            if (pre.getServerNum() == 2) {
                // クライアント、サプライヤーのどちらにも参加してなければ、片方を追加する。
                SimpleDependency sp = (SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency);
                if (sp.getSupplier() != pre.getServer(0).getModel()) {
                    sp.setClient(pre.getServer(0).getModel());
                } else {
                    sp.setClient(pre.getServer(1).getModel());

                }
            }
        }
        if (dependency.getSupplier().isEmpty()) {
            if (dependency.getPresentations().isEmpty() || dependency.getPresentations().get(0) == null) {
                return;
            }
            IDependencyPresentation pre = (IDependencyPresentation) dependency.getPresentations().get(0);
            if (pre.getServerNum() == 2) {
                // クライアント、サプライヤーのどちらにも参加してなければ、片方を追加する。
                SimpleDependency sp = (SimpleDependency) SimpleUmlUtil.getSimpleUml(dependency);
                if (sp.getClient() != pre.getServer(0).getModel()) {
                    sp.setSupplier(pre.getServer(0).getModel());
                } else {
                    sp.setSupplier(pre.getServer(1).getModel());
                }
            }
        }
    }

    /**
     * For each direction, collects the dependencies whose own client or supplier list does not
     * contain the element, then removes them together with removeAll, so the list is not changed
     * while it is being iterated; null or empty lists are skipped.
     */
    private void removeStaleDependencies(UModelElement currentElement) {
        List clientDepList = currentElement.getClientDependencys();
        if (clientDepList != null && clientDepList.size() > 0) {
            List removeDepList = new ArrayList();
            for (Iterator j = clientDepList.iterator(); j.hasNext();) {
                UDependency currentDep = (UDependency) j.next();
                if (!currentDep.getClient().contains(currentElement)) {
                    removeDepList.add(currentDep);
                }
            }
            clientDepList.removeAll(removeDepList);
        }
        List supplierDepList = currentElement.getSupplierDependencys();
        if (supplierDepList != null && supplierDepList.size() > 0) {
            List removeDepList = new ArrayList();
            for (Iterator j = supplierDepList.iterator(); j.hasNext();) {
                UDependency currentDep = (UDependency) j.next();
                if (!currentDep.getSupplier().contains(currentElement)) {
                    removeDepList.add(currentDep);
                }
            }
            supplierDepList.removeAll(removeDepList);
        }
    }

    // 関係を適切なものに修正する。
    public static void resetAnnotations(UModelElement model) {
        // Public and static; it only delegates to SimpleModelElement.resetAnnotatedElementInv,
        // which doCorrect calls when the annotation count check fails.
        SimpleModelElement.resetAnnotatedElementInv(model);
    }

    //ドキュメントの整合性チェック（現在は常にtrueを返す）
    private boolean isDocumentValid(ModelDocument doc) {
        return true;
    }

    /**
     * Comments and diagrams are exempt and count as valid. Any other element is valid only when
     * the number of comments in its annotatedElementInv equals countAnnotationReferences; for
     * example two anchors plus one note presentation give 3, so a list of 2 comments is invalid.
     */
    private boolean isAnnotationCountValid(UModelElement currentElement) {
        boolean valid = true;
        if (currentElement instanceof UComment || currentElement instanceof UDiagram) {
            return true;
        }

        int countAnnocom = countAnnotationReferences(currentElement);
        List<UComment> commentList = currentElement.getAnnotatedElementInv();

        if (commentList.size() != countAnnocom) {
            valid = false;
        }
        return valid;
    }

    /**
     * Sums the note-anchor clients of each of the model's presentations and the note presentations
     * found on the model's diagrams.
     */
    private int countAnnotationReferences(UModelElement model) {
        int anno = 0;
        for (UPresentation tem : (List<UPresentation>) model.getPresentations()) {
            anno += countNoteAnchorClients(tem);
        }
        anno += countNotePresentations(model);
        return anno;
    }

    /**
     * Counts every INotePresentation on each diagram returned by the simple wrapper's getDiagrams,
     * regardless of which comment the note shows.
     */
    private int countNotePresentations(UModelElement model) {
        int n = 0;
        List diagramList = SimpleUmlUtil.getSimpleUml(model).getDiagrams();
        for (Iterator ite = diagramList.iterator(); ite.hasNext();) {
            UDiagram dia = (UDiagram) ite.next();
            List preList = dia.getPresentations();
            for (Iterator preIte = preList.iterator(); preIte.hasNext();) {
                UPresentation pre = (UPresentation) preIte.next();
                if (pre instanceof INotePresentation) {
                    n++;
                }
            }

        }
        return n;
    }

    /**
     * Counts the clients of one presentation that are note anchors; other client kinds are
     * ignored.
     */
    private int countNoteAnchorClients(UPresentation model) {
        int n = 0;

        for (UPresentation tem : (List<UPresentation>) model.getClients()) {
            if (tem instanceof INoteAnchorPresentation) {
                n++;
            }

        }
        return n;
    }

}
