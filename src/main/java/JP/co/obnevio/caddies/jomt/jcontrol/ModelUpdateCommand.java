/*
 * Applies the values edited in a property view to the model, inside one transaction on the current
 * project's entity store. execute either takes the parameter sets already queued in
 * pendingParameters or gathers the changed ones from the current property tab. It then runs three
 * passes (operand pruning, connector base clearing, conversion of string entries into model
 * elements) before looping over each set to create, update or remove its element by action type.
 * Updates spread to related objects: domain values to owned domains, interface stereotypes to
 * classifier presentations and their partners, subtype settings to shared groups, and return
 * messages to asynchronous messages. editContext, editState, targetElement and pendingParameters
 * are shared between these steps, and a caught failure rolls the whole transaction back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.exception.ERException;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IActivationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IERSubtypeRelationshipPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionOperator;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.IllegalParameterException;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCollaborationDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.SequenceMessages;
import unnamed.MessagePropertyPanel;
import unnamed.PseudostateTransitions;
import unnamed.InterfaceTabbedPane;
import unnamed.ListSelectionComponent;
import unnamed.ResourceManager;
import unnamed.OperationTab;
import unnamed.IconLoader;
import unnamed.PropertyPanel;
import unnamed.ElementUtil;
import unnamed.ClassifierPropertyPanel;
import unnamed.PresentationUtils;
import unnamed.OperationEditorPanel;
import unnamed.BaseCommand;
import unnamed.AttributePropertyPanel;
import unnamed.StereotypeUtils;
import unnamed.AppContext;
import unnamed.DiagramEditorPanel;
import unnamed.AssociationPropertyView;
import unnamed.PresentationRefresher;
import unnamed.ModelRegistry;
import unnamed.PropertyTabPane;
import unnamed.PropertyPanelBase;
import unnamed.AssociationEndPanel;
import unnamed.EntityStore;
import unnamed.ObjectStateBasePanel;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.ClassifierFactory;
import unnamed.ComponentPropertyPanel;
import unnamed.CombinedFragmentPropertyPage;
import unnamed.DiagramOption;
import unnamed.TreeHelper;
import unnamed.ErrorReporter;

/**
 * Command run after a property edit. execute fills the fields at the bottom of the class and the
 * private helpers read them, so the helpers assume execute has already set them.
 */
public class ModelUpdateCommand extends BaseCommand {
    /**
     * モデルコマンドを初期化します。
     */
    public ModelUpdateCommand() {
    }

    /**
     * プロパティを管理に反映します。
     */
    public void execute() {

        // Every model read and write below, the transaction and its rollback all go through this
        // one store.
        EntityStore store = AppContext.recentHistory.getCurrentProject().doc;
        try {
            // The property view is consulted only when nothing was queued beforehand; preset
            // parameter sets skip the editability check and the store membership check.
            if (pendingParameters.isEmpty()) {
                DiagramEditorPanel state = AppContext.sessionManager.getPropertyView();
                if (!state.canEdit()) {
                    return;
                }
                this.editContext = state.getModelHandle().getPresentation();
                if (editContext != null) {
                    // editState is the tab that was current when the command started;
                    // resolveTypeParameters later reads the edited element from it.
                    this.editState = this.editContext.getCurrentTab();
                }
                if (editContext == null) {
                    return;
                }
                this.targetElement = editContext.getModelElement();
                // An element that is no longer in the store gets nothing applied, and no
                // transaction is started.
                if (!store.containsEntity(targetElement)) {
                    return;
                }
                // Queues only the sets whose values differ from the model's current ones, so an
                // unchanged tab ends at the next check.
                collectChangedParameters();
            }
            // An empty queue at this point means there is nothing to apply, so the command returns
            // before any transaction or diagram work.
            if (pendingParameters.isEmpty()) {
                return;
            }
            // Cancels tree editing of the element before the model changes; this call needs the
            // diagram window and editContext to be non-null.
            refreshDiagram();
            // The iterator is taken before the passes below. Those passes put new values into the
            // sets but never add sets to the list or remove them from it.
            Iterator iter = pendingParameters.iterator();
            DiagramOption tracker = null;
            if (AppContext.sessionManager != null && AppContext.sessionManager.getDiagramWindow() != null) {
                tracker = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
            }
            // The current row offset is saved because the mind map branch sets it to 2; the
            // finally block restores this value whether the transaction commits or fails.
            int msgdgtype = 0;
            if (tracker != null) {
                msgdgtype = tracker.getRowOffset();
            }
            try {
                store.startTransaction();
                // Registers the store with SimpleUmlUtil before any SimpleUml wrapper is fetched
                // inside the transaction.
                SimpleUmlUtil.setEntityStore(store);
                // The three passes run before the loop, so they see the model as it was before
                // setParameters. deleteInteractionOperands and applyPropertyType read only the
                // first set, which the check above guarantees exists.
                deleteInteractionOperands(pendingParameters);
                applyPropertyType(pendingParameters);
                dispatchSpecialUpdate(pendingParameters);
                while (iter.hasNext()) {
                    ModelParameters para = (ModelParameters) iter.next();
                    UElement el = para.getModel();
                    // Action type 0 creates an element, 1 updates it and 2 removes it. Any other
                    // value does nothing in the switch but still reaches the well-formedness
                    // block.
                    switch (para.getActionType()) {
                    case 0: // 構造オブジェクトが存在しない場合
                        // Only the stereotype and parameter classes are created here. For any
                        // other class, el keeps the set's own model and no element is created.
                        Class pclass = para.getClassType();
                        // Loads the class by name on first use and caches it in the static field;
                        // the match is by identity with the set's class.
                        if (pclass == (stereotypeClass == null ? (stereotypeClass = classForName("JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype")) : stereotypeClass)) {
                            JSimpleStereotype ss = new JSimpleStereotype(store);
                            try {
                                el = ss.createModel(para);
                                PresentationRefresher.refresh((UStereotype) el);
                            } catch (IllegalParameterException e) {
                                // A rejected parameter set is reported and the loop goes on; el
                                // then keeps the set's model, and the transaction is not rolled
                                // back for it.
                                ErrorReporter.reportImpossibleAction();
                            }
                        }
                        if (pclass == (parameterClass == null ? (parameterClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UParameter")) : parameterClass)) {
                            JSimpleParameter pp = new JSimpleParameter(store);
                            try {
                                el=pp.createModel(para);
                            }catch (IllegalParameterException e){
                                ErrorReporter.reportImpossibleAction();
                            }
                        }
                        break;
                    case 1: // 構造オブジェクトが存在する場合、更新処理を行う。
                        // A mind map diagram switches the row offset to 2 while the transaction
                        // runs; finally puts the saved offset back.
                        if (el instanceof UMindMapDiagram && tracker != null) {
                            tracker.setRowOffset(2);
                        }
                        if (el instanceof UPackage) {
                        	// Renaming a top-level package to a name already in use throws
                        	// UMLSemanticsException, which rolls back every set in this run.
                        	checkPackageRename(store, para, (UModelElement) el);
                        }
                        if (el instanceof UAttribute) {
                        	// A forbidden attribute name throws ModelRerea_RuntimeExcepsion, which
                        	// aborts the whole transaction and not just this set.
                        	checkForbiddenName(store, para, (UModelElement) el);
                        }
                        // The presentation snapshot is taken before setParameters changes the
                        // model. It is empty unless targetElement is an interface classifier, and
                        // then the stereotype loop below does nothing.
                        Object[] prezs = collectClassifierPresentations().toArray();

                        // ドメインの場合、属性の値をデータ型、長さと精度、デフォルト、
                        // Not Null, 定義文に伝播させる。
                        applyDomainAttributes(para, el);

                        SimpleUml up = SimpleUmlUtil.getSimpleUml(el);
                        // continue skips the rest of this case and also the well-formedness block
                        // after the switch.
                        if (up == null) {
                            continue;
                        }
                        if (el instanceof EREntity) {
                            // For an ER entity, a String under "t2" is passed to applyEntityOption
                            // before setParameters runs.
                            if (para.get("t2") != null) {
                                ModelRegistry.applyEntityOption((EREntity) el, (String) para.get("t2"));
                            }
                        }
                        // Writes the set's values into the model. The domain propagation above
                        // still reads the old values, and the stereotype, message and
                        // association-end steps below see the new ones.
                        up.setParameters(para);
                        if (el instanceof UStereotype) {
                            UStereotype ust = (UStereotype) el;
                            // Each presentation in the pre-update snapshot gets its partners
                            // created or removed to match the new stereotype.
                            for (int i = 0; i < prezs.length; i++) {
                                updateStereotypePresentation((IClassifierPresentation) prezs[i], ust);
                            }

                            //編集対象モデル要素が分類子であり、ステレオタイプがインタフェースだったら
                            //対象がインタフェースだった場合の処理を実行する。
                            if (ust.getNameString().equals("interface") &&
                                targetElement instanceof UClassifier) {
                                // When the edited element is a classifier and the stereotype is
                                // named "interface", every classifier presentation of the element
                                // is updated as well, whether or not it was in the snapshot.
                                for (int index=0;
                                     index<targetElement.getPresentations().size(); index++) {
                                    if (targetElement.getPresentations().get(index) instanceof IClassifierPresentation) {
                                        updateStereotypePresentation((IClassifierPresentation) targetElement.getPresentations().get(index), ust);
                                    }
                                }
                            }
                            PresentationRefresher.refresh(ust);
                            ((SimpleStereotype) up).editSpecialStereotype();
                            // Tag profiles are applied to the element being edited, which can
                            // differ from el when several sets are queued.
                            IconLoader.applyJudeTagProfiles(editContext.getModelElement());
                        } else if (el instanceof UMessage) {
                            // An asynchronous message loses its paired return message; other
                            // messages pass through unchanged.
                            removeReturnMessage((UMessage) el);
                        } else if (el instanceof UAssociationEnd) {
                            // Association presentations whose ends no longer match the end types
                            // are removed from their diagrams.
                            removeAssociationPresentations((UAssociationEnd) el);
                        } else if (el instanceof ERSubtypeRelationship) {
                            // Both the conclusive flag and the discriminator attribute are copied
                            // from this subtype relationship to the others it is grouped with.
                            setConclusiveForGroup((ERSubtypeRelationship) el);
                            propagateDiscriminator((ERSubtypeRelationship) el);
                        } else if (el instanceof ERRelationship) {
                        }
                        if (el instanceof USequenceDiagram) {//メッセージインデックス表示のチェック
                            // The message indexes are recomputed only when the set has a "d15"
                            // entry; a diagram without that entry keeps its indexes.
                            if (para.get("d15") != null) {
                                SequenceMessages.assignMessageIndexes((USequenceDiagram) el);
                            }
                        } else if (el instanceof UCollaborationDiagram && (para.get("d15") != null) ) {
                          ((SimpleCollaborationDiagram)up).setAllMessageIndex();
                        }
                        break;
                    case 2: // モデルを削除する。
                        SimpleUml sp = SimpleUmlUtil.getSimpleUml(el);
                        // Removing goes through the element's SimpleUml wrapper.
                        sp.remove();
                        break;
                    default:
                        break;
                    }

                    // For type 0, el is the new element or, if creation failed or was skipped, the
                    // set's model; a null el fails instanceof and skips the checks.
                    if (el instanceof UModelElement) {
                        UModelElement ume = ((UModelElement) el);
                        ume.ensureWellFormed();
                        // An action state's entry and an object flow state's type are checked
                        // along with the state itself.
                        if (ume instanceof UActionState) {
                            ((UActionState) ume).getEntry().ensureWellFormed();
                        } else if (ume instanceof UObjectFlowState) {
                            ((UObjectFlowState) ume).getType().ensureWellFormed();
                        }
                        UNamespace parent = ((UModelElement) el).getNamespace();
                        // The owning namespace is checked after the element; an element with no
                        // namespace skips this step.
                        if (parent != null) {
                            parent.ensureWellFormed();
                        }
                    }
                }
                // Commit happens only after every queued set has been applied without an
                // exception.
                store.commitTransaction();
            } catch (ModelRerea_RuntimeExcepsion e) {
                // 禁止名チェックに引っかかったらその報告がでる
                MessageView.showError("app", "moderea_forbid_name.message");
                // Everything done in this run is undone, and the current tab is refreshed so it
                // shows the model again instead of the rejected input.
                store.rollbackTransaction();
                if (editContext != null) {
                    editContext.getCurrentTab().refreshIfInitialized();
                }
            } catch (UMLSemanticsException e) {
                // Semantic errors such as a duplicate top-level package name are shown only when
                // verbose is true, but they are always rolled back.
                if (isVerbose()) {
                    MessageView.showError("uml", e.getMessage());
                }
                store.rollbackTransaction();
                if (editContext != null) {
                    editContext.getCurrentTab().refreshIfInitialized();
                }
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                // Transaction errors are reported and rolled back, but unlike the other branches
                // the tab is not refreshed.
                store.rollbackTransaction();
            } catch(ERException e){
                MessageView.showError("er", e.getMessage());
                store.rollbackTransaction();
                if (editContext != null) {
                    editContext.getCurrentTab().refreshIfInitialized();
                }
            } catch (RuntimeException e) {
                // Any other runtime failure is rolled back first and then thrown again; the outer
                // catch reports it.
                store.rollbackTransaction();
                throw e;
            } finally {
                if (tracker != null) {
                    // Restores the row offset saved before the transaction, undoing the mind map
                    // setting.
                    tracker.setRowOffset(msgdgtype);

                }
			}
        } catch (Exception e) {
            // Reports failures that happen before the transaction starts, as well as runtime
            // exceptions thrown again by the inner block.
            MessageView.reportException(e);
        }
    }

    /**
     * ドメインの場合、属性の値をデータ型、長さと精度、デフォルト、
     * Not Null, 定義文に伝播させる。
     * 
     * @parem para
     * @parem el
     */
    private void applyDomainAttributes(ModelParameters para, final UElement el) {
        // Only domain classifiers are handled. A value whose key is missing stays null, and null
        // tells propagateDomainAttributes to leave that value unchanged. For "d22" the name of the
        // stored classifier is passed on, not the classifier itself.
        if (el instanceof UClassifier &&
            SimpleClassifier.isDomain((UClassifier) el)) {
            String type = null;
            String lap = null;
            String def = null;
            Boolean notNull = null;
            String doc = null;
            if (para.get("d22") != null) {
                type = ((UClassifier) para.get("d22")).getNameString();
            }
            if (para.get("l7") != null) {
                lap = (String) para.get("l7");
            }
            if (para.get("d21") != null) {
                def = (String) para.get("d21");
            }
            if (para.get("n6") != null) {
                notNull = ((Boolean) para.get("n6"));
            }
            if (para.get("d0") != null) {
                doc = ((String) para.get("d0"));
            }
            // Called before setParameters writes the domain, so the domain's old values can still
            // be read and compared.
            propagateDomainAttributes((UClassifier) el, type, lap, def,
                                      notNull, doc);
        }
    }

    /**
     * データ型、長さと精度、デフォルト、 Not Null, 定義文に伝播します。
     * 
     * @parem domain ドメイン
     * @parem type データ型
     * @parem lap 長さと精度
     * @parem def デフォルト値
     * @parem notNull Not Null
     * @parem document 定義文
     */
    private void propagateDomainAttributes(final UClassifier domain,
            final String type, final String lap, final String def,
            final Boolean notNull, final String document) {

        // The domain itself is never written here; only its owned classifiers are, and
        // setParameters in execute updates the domain afterwards.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;

        SimpleClassifier domainState = new SimpleClassifier(doc, domain);

        // The parent's old values are read once. Each owned domain is compared against them to
        // decide whether it follows the parent.
        String oldDomainType = domainState.getERDomainType();
        String oldDomainLap = domainState.getERDomainLengthAndPrecision();
        String oldDomainDefault = domainState.getERDefaultLength();
        boolean oldDomainNotNull = domain.getConstraint("Not Null") != null;
        String oldDocument = domainState.getDefinition();

        // ドメインは複数、入れ子がある場合があるので再帰処理。
        List elements = domain.getAllOwnedElements();
        // Walks the owned elements by index; elements that are not classifiers are skipped.
        for (int i = 0; i < elements.size(); i++) {
            if (!(elements.get(i) instanceof UClassifier)) {
                continue;
            }
            UClassifier domain1 = (UClassifier) elements.get(i);
            SimpleClassifier domainState1 = new SimpleClassifier(doc, domain1);
            String oldDomainType1 = domainState1.getERDomainType();
            String oldDomainLap1 = domainState1.getERDomainLengthAndPrecision();
            String oldDomainDefault1 = domainState1.getERDefaultLength();
            boolean oldDomainNotNull1 = domain1.getConstraint("Not Null") != null;
            String oldDocument1 = domainState1.getDefinition();
            String type1 = null;
            String lap1 = null;
            String def1 = null;
            Boolean notNull1 = null;
            String doc1 = null;
            // A child takes a new value only if its old value equals the parent's old value. For
            // example, with parent "INT" changed to "BIGINT", a child at "INT" gets "BIGINT",
            // while a child at "CHAR" gets null and is left as it is. A null old parent value
            // passes nothing down.
            if (type != null && oldDomainType != null
                && oldDomainType.equals(oldDomainType1)) {
                type1 = type;
            }
            if (lap != null && oldDomainLap != null
                && oldDomainLap.equals(oldDomainLap1)) {
                lap1 = lap;
            }
            if (def != null && oldDomainDefault != null
                && oldDomainDefault.equals(oldDomainDefault1)) {
                def1 = def;
            }
            // Not Null compares whether the constraint is present. A child that has or lacks it
            // just as the parent did follows the new flag; one that differs is left alone.
            if (notNull != null && oldDomainNotNull == oldDomainNotNull1) {
                notNull1 = notNull;
            }
            if (document != null && oldDocument != null
                && oldDocument.equals(oldDocument1)) {
                doc1 = document;
            }

            // The recursion runs before this child's setters, so grandchildren are compared
            // against the child's values before the change, the same rule applied one level down.
            propagateDomainAttributes(domain1, type1, lap1, def1, notNull1, doc1);

            if (type1 != null) {
                domainState1.setERDomainType(type1);
            }
            if (lap1 != null) {
                domainState1.setERDomainLengthAndPrecision(lap1);
            }
            if (def1 != null) {
                domainState1.setERDefaultLength(def1);
            }
            if (notNull1 != null) {
            	if (notNull1.booleanValue()) {
            		// The constraint is added only when it is absent, which avoids a duplicate;
            		// removal runs whenever the new flag is false.
            		if (domain1.getConstraint("Not Null") == null) {
            			domainState1.addNotNullConstraint();
            		}
            	} else {
            		domainState1.removeNotNullConstraint();
            	}
            }
            if (doc1 != null) {
                domainState1.setDefinition(doc1);
            }
        }
    }

    /**
     * 対象インタフェースモデル要素のプレゼンテーション群から パートナーを持たないプレゼンテーションを返します。
     * 
     * @return プレゼンテーション群
     */
    private List collectClassifierPresentations() {
        List list = new ArrayList();
        // Non-interface elements yield an empty list, so the stereotype loop in execute does
        // nothing for them.
        if (!StereotypeUtils.isInterfaceClassifier(targetElement)) {
            return list;
        }
        Iterator iter = targetElement.getPresentations().iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (!(obj instanceof IClassifierPresentation)) {
                continue;
            }
            IClassifierPresentation prezentation = (IClassifierPresentation) obj;
            // A presentation already in the list is not added twice.
            if (list.contains(prezentation)) {
                continue;
            }
            // A presentation is kept only if no presentation already kept lists it as a partner.
            // For example, with A before B and B in A's partners, only A is kept; with B first, B
            // is kept and A is kept too unless B's partners contain A.
            boolean flag = true;
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                IClassifierPresentation st = (IClassifierPresentation) iterator.next();
                if (st.getPartner().contains(prezentation)) {
                    flag = false;
                }
            }
            if (flag) {
                list.add(prezentation);
            }
        }
        return list;
    }

    /**
     * 関連端を参照するすべての関連プレゼンテーションを削除する
     * 
     * @param assoEnd
     *            対象となる関連端
     */
    private void removeAssociationPresentations(UAssociationEnd assoEnd) {
        // Looks at every presentation of the end's association, not only those on the current
        // diagram, and removes each mismatched one from its own diagram.
        IUPresentation[] prezs = PresentationUtils.toPresentationArray(assoEnd
                .getAssociation().getPresentations());
        for (int i = 0; i < prezs.length; i++) {
            if (!(prezs[i] instanceof IAssociationPresentation)) {
                continue;
            }
            IAssociationPresentation assoPrez = (IAssociationPresentation) prezs[i];
            // Only presentations whose servers disagree with the end types are removed; matching
            // ones stay.
            if (isTypeMismatched(assoPrez)) {
                UDiagram diagram = assoPrez.getDiagram();
                SimpleDiagram sd = (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
                sd.removePresentation(assoPrez);
            }
        }
    }

    /**
     * 関連プレゼンテーションのサーバ群が 関連端の型を表しているかどうかを返す
     * 
     * @param presentation
     *            プレゼンテーション
     * @return 関連プレゼンテーションのサーバ群が関連端の型を表していない場合 <code>true</code> を返す
     */
    private boolean isTypeMismatched(IAssociationPresentation presentation) {
        // Server i is paired with connection i. For example, in a binary association whose end 1
        // is now typed C while server 1 still shows B, the check fails at i = 1 and the method
        // returns true.
        UAssociation assoc = (UAssociation) presentation.getModel();
        for (int i = 0; i < presentation.getServerNum(); i++) {
            IUPresentation sr = presentation.getServer(i);
            SimpleUml up = SimpleUmlUtil.getSimpleUml(assoc.getConnection(i));
            SimpleAssociationEnd sae = (SimpleAssociationEnd) up;
            // A match by identity is not enough: an end whose type is undefined also counts as a
            // mismatch.
            if (assoc.getConnection(i).getType() != sr.getModel()
                    || sae.isTypeUndefined()) {
                return true;
            }
        }
        return false;
    }

    /**
     * プロパティの型が変化した場合、対象プロパティを含むコネクタの拡張元を削除します。
     * 
     * @param params
     *            構造オブジェクトのパラメータ
     */
    private void applyPropertyType(List params) {
        // Only the first queued set is examined; execute guarantees the list is not empty before
        // this runs.
        ModelParameters para = (ModelParameters) params.get(0);
        if (para.getModel() instanceof UProperty) {
            UProperty prop = (UProperty) para.getModel();
            UClassifier oldType = prop.getType();
            Object newTmp = para.get("t2");
            // For attributes and association ends, a TypeExpression is reduced to its classifier
            // before the comparison; other values are compared as they are.
            if (isAttributeOrAssociationEnd(prop)
                && newTmp instanceof TypeExpression) {
                newTmp = ((TypeExpression) newTmp).getClassifier();
            }
            // The comparison is by identity. A missing "t2" entry leaves connector bases
            // untouched.
            if (newTmp != null && oldType != newTmp) {
                clearConnectorBases(prop);
            }
        }
    }

    /**
     * 指定されたプロパティが属性又は関連端の場合 <code>true</code> を返します。
     * 
     * @param prop
     *            プロパティ
     * @return プロパティが属性又は関連端の場合 <code>true</code> を返します。
     */
    private boolean isAttributeOrAssociationEnd(UProperty prop) {
        return prop instanceof UAttribute || prop instanceof UAssociationEnd;
    }

    /**
     * プロパティを含むコネクタの拡張元を削除します。
     * 
     * @param prop
     *            プロパティ
     */
    private void clearConnectorBases(UProperty prop) {
        // Clears the base of two groups: connectors that have this association as their base, and
        // connectors with an end on the property itself.
        UAssociation assoc = prop.getAssociation();
        if (assoc != null) {
            List connectors = assoc.getConnectorInv();
            for (int i = 0; i < connectors.size(); i++) {
                UConnector connector = (UConnector) connectors.get(i);
                SimpleConnector simpleConnector = (SimpleConnector) SimpleUmlUtil
                        .getSimpleUml(connector);
                simpleConnector.setBase(null);
            }
        }
        Iterator iterator = prop.getConnectorEnds().iterator();
        for (; iterator.hasNext();) {
            UConnectorEnd end = (UConnectorEnd) iterator.next();
            // The connector is reached through the end's association and cast to UConnector.
            UConnector connector = (UConnector) end.getAssociation();
            SimpleConnector simpleConnector = (SimpleConnector) SimpleUmlUtil
                    .getSimpleUml(connector);
            simpleConnector.setBase(null);
        }
    }

    /**
     * 新しく作成/リネームされる要素について、
     * 禁止された語の場合、例外を投げる。
     * @param doc
     * @param para
     * @param im
     * @throws RuntimeException
     */
    private void checkForbiddenName(EntityStore doc, ModelParameters para,
            UModelElement im) {
        //処理対象判定
        if (!ResourceManager.getEdition().equals("N")) {
            // Editions other than "N" skip the name check entirely.
            return;
        }

        // name check
        // 禁止名の場合
        if (PseudostateTransitions.isForbiddenName(para.get("n0").toString())) {

            // Caught in execute, which shows the forbidden-name message and rolls back. The "n0"
            // entry must be present because toString is called on it.
            throw new ModelRerea_RuntimeExcepsion("moderea_forbid_name.message");

        }

    }

    /**
     * 禁止名が指定された場合に投げられる例外です。
     */
    private class ModelRerea_RuntimeExcepsion extends RuntimeException {
        /**
         * Inner, non-static class; it can only be thrown from inside an instance of this command.
         */
        ModelRerea_RuntimeExcepsion(String message) {
            super(message);
        }

        /**
         * Returns the message alone when there is one, without the class name that
         * RuntimeException.toString would add.
         */
        public String toString() {
            String m = getMessage();
            if (m != null) {
                return m;
            }
            return super.toString();
        }

    }

    /**
     * Cancels tree editing for the edited element. It needs the session manager, its diagram
     * window and editContext to be non-null, and the main view model must be a TreeHelper.
     */
    private void refreshDiagram() {
        DiagramOption tracker = AppContext.sessionManager.getDiagramWindow().getMainViewModel();
        ((TreeHelper) tracker).cancelEditingFor(editContext.getModelElement());
    }

    /**
     * パッケージ名をリネーム時の重複チェックを行う。
     * 
     * @param doc
     * @param para
     * @param im
     */
    private void checkPackageRename(EntityStore doc, ModelParameters para,
            UModelElement im) {
        // Only packages with no namespace, that is top-level ones, are checked for duplicates.
        if (im.getNamespace() == null) {
            String origName = im.getNameString();
            String name = para.get("n0").toString();
            // An unchanged name is skipped, so a package never collides with itself.
            if (!name.equals(origName)) {
                checkDuplicatePackageName(doc, name);
            }
        }

    }

    /**
     * 同名モデルを禁止にする処理
     * 
     * @param doc
     * @param name
     */
    private void checkDuplicatePackageName(EntityStore doc, String name) {
        // Scans every entity under the store's root and throws on the first top-level package with
        // the new name.
        Iterator it = doc.getRoot().entityIterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof UPackage) {
                if (isSameNamePackage((UPackage) o, name)) {
                    // Thrown inside the transaction; execute catches it and rolls back every
                    // queued set.
                    throw new UMLSemanticsException("same_name_forbidden.message");
                }
            }
        }
    }

    /**
     * 2つのモデルのネームスペースがnullと名前が一緒か調べる
     * 
     * @param um1
     * @param name
     * @return boolean
     */
    private boolean isSameNamePackage(UPackage um1, String name) {
        // The name is compared with toString of the package, and only packages without a namespace
        // can match.
        if (um1.getNamespace() == null && name.equals(um1.toString())) {
            return true;
        }
        return false;
    }

    /**
     * For an asynchronous message shown on a sequence diagram, finds the return message that this
     * message activated and removes it, along with its presentation links.
     */
    private void removeReturnMessage(UMessage message) {
        UDiagram diagram = null;
        List presentations = message.getPresentations();
        // The diagram is taken from the first presentation. With no presentations, diagram stays
        // null and the instanceof check below returns.
        if (presentations != null && presentations.size() > 0) {
            diagram = ((IUPresentation) presentations.get(0)).getDiagram();
        }

        if (!(diagram instanceof USequenceDiagram)) {
            return;
        }

        IUPresentation messagePre = (IUPresentation) message.getPresentations()
                .get(0);
        if (!(messagePre instanceof IMessagePresentation)) {
            return;
        }
        // Synchronous messages keep their return message; only asynchronous ones continue.
        if (!message.getAction().isAsynchronous()) {
            return;
        }

        IMessagePresentation outMessage = (IMessagePresentation) messagePre;

        IActivationPresentation activate = (IActivationPresentation) outMessage
                .getSourcePresentation();

        // The return message is searched for among the incoming messages of the activation that
        // this message starts from.
        List allIncomeMessages = activate.getAllIncomeMessages();
        Iterator iterator = allIncomeMessages.iterator();

        UMessage returnMessage = null;
        for (; iterator.hasNext();) {
            IMessagePresentation incomeMessage = (IMessagePresentation) iterator
                    .next();
            if (!incomeMessage.isReturnMsgPresentation()) {
                continue;
            }
            UMessage message1 = (UMessage) incomeMessage.getModel();
            // Incoming return messages with no activator are skipped before equals is called.
            if (message1.getActivator() == null) {
                continue;
            }
            if (message1.getActivator().equals(message)) {
                returnMessage = message1;
                break;
            }
        }
        if (returnMessage == null) {
            return;
        }

        IMessagePresentation returnMessageP = (IMessagePresentation) returnMessage
                .getPresentations().get(0);

        IActivationPresentation returnSourceA = (IActivationPresentation) returnMessageP
                .getSourcePresentation();
        IActivationPresentation returnSourceB = (IActivationPresentation) returnMessageP
                .getTargetPresentation();

        // The return presentation is detached from both of its activations before its model is
        // removed.
        returnSourceA.removeOutMessage(returnMessageP);

        returnSourceB.removeIncomeMessage(returnMessageP);

        SimpleUml simpleUml = SimpleUmlUtil.getSimpleUml(returnMessage);

        simpleUml.remove();

    }

    /**
     * 構造オブジェクトのパラメータが変更されているかどうかのチェックを行い、変更されたパラメータを収集します。
     */
    private void collectChangedParameters() {
        // Checks every parameter set of the current tab and queues each changed set once.
        Iterator iterator = editContext.getCurrentTabItems().iterator();
        for (; iterator.hasNext();) {
            Object params0 = iterator.next();
            ModelParameters params = (ModelParameters) params0;
            Object[] newKeys = params.keySet().toArray();
            UElement model = params.getModel();
            // A set with no model is for an element still to be created; it is queued if it holds
            // any entry.
            if (model == null) {
                if (!params.isEmpty() && !pendingParameters.contains(params)) {
                    pendingParameters.add(params);
                }
                continue;
            }
            SimpleUml up = SimpleUmlUtil.getSimpleUml(model);
            Map oldMap = up.getParameters();
            Object[] oldKeys = oldMap.keySet().toArray();
            for (int i = 0; i < oldKeys.length; i++) {
                Object oldValue = oldMap.get(oldKeys[i]);
                for (int j = 0; j < newKeys.length; j++) {
                    Object newValue = params.get(newKeys[j]);
                    // A key pair matches only when both are the same object; a value is then
                    // queued when equals reports it changed.
                    if (((oldKeys[i] == newKeys[j])) && !oldValue.equals(newValue)) {
                        // Two distinct but matching type expressions are not equals, so they are
                        // compared by parts. For example, old (C, 1) and new (C, 1) match on
                        // classifier and multiplicity and are not queued, while new (D, 1) is.
                        if (oldValue instanceof TypeExpression
                            && newValue instanceof TypeExpression) {
                            TypeExpression oldTmp = (TypeExpression) oldValue;
                            TypeExpression newTmp = (TypeExpression) newValue;
                            // If the old classifier is null, this branch never queues. A null
                            // multiplicity on either side, or an association end with an undefined
                            // type, always queues.
                            if (oldTmp.getClassifier() != null
                                && (!oldTmp.getClassifier().equals(
                                                                  newTmp.getClassifier())
                                || oldTmp.getMultiplicity() == null
                                || newTmp.getMultiplicity() == null
                                || !oldTmp.getMultiplicity().equals(
                                                                    newTmp.getMultiplicity())
                                || ((up instanceof SimpleAssociationEnd)
                                    && ((SimpleProperty) up).isTypeUndefined()))) {
                                if (!pendingParameters.contains(params)) {
                                    pendingParameters.add(params0);
                                }
                            }
                        } else {
                            if (!pendingParameters.contains(params)) {
                                pendingParameters.add(params0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * プロパティエディタから値が編集されている場合は、それぞれの処理内に該当タブの編集内容をセットします。
     * 
     * @param params
     *            構造オブジェクトのパラメータ
     */
    private void dispatchSpecialUpdate(List params) {
        // Without an edit context there is no tab to look at, and no string entries are converted.
        if (editContext == null) {
            return;
        }

        PropertyPanel current = editContext.getCurrentTab();
        // These tabs hold type names as strings under "t2", which are converted to TypeExpression
        // before the update loop.
        if ((current instanceof OperationTab)
            || (current instanceof ObjectStateBasePanel)
            || (current instanceof AttributePropertyPanel)
            || (current instanceof OperationEditorPanel)
            || (current instanceof ClassifierPropertyPanel)
            || (current instanceof MessagePropertyPanel)
            || (current instanceof AssociationPropertyView)
            || (current instanceof ComponentPropertyPanel)
            || (current instanceof PropertyPanelBase)
            || (current instanceof AssociationEndPanel)) {
            resolveTypeParameters();
        } else if ((current instanceof InterfaceTabbedPane)
                   || (current instanceof ListSelectionComponent)) {
            // These tabs hold a map of string types, which are converted to classifiers in place.
            resolveMapValues();
        }
    }

    /**
     * [解説]
     * パラメータマップの値がStringとして格納されている場合、モデル要素に変換します。
     */
    private void resolveMapValues() {
        // Sets marked for removal are skipped; the others have their string entries replaced with
        // model elements before setParameters sees them.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        for (int i = 0; i < pendingParameters.size(); i++) {
            ModelParameters para = (ModelParameters) pendingParameters.get(i);
            if (para.getActionType() == 2) {
                continue;
            }
            // The "r30" map is used only when there is no "p10" map.
            Map map = (Map) para.get("p10"); // 操作のパラメータ
            if (map == null) {
                map = (Map) para.get("r30"); // シグナル送信アクションの引数
            }
            if (map != null) {
                Iterator iterator = map.keySet().iterator();
                for (; iterator.hasNext();) {
                    Integer key = (Integer) iterator.next();
                    Object typeInfo = map.get(key);
                    // Only String values are converted; entries that already hold a classifier
                    // stay as they are.
                    if (typeInfo instanceof String) {
                        String[] infos = IconLoader
                                .splitDashSeparated((String) typeInfo);
                        UNamespace parent = resolveNamespace(infos);
                        boolean setMulti = true;
                        // The namespace path comes from the second part of the split string and
                        // the type name from the first. A missing namespace segment is created
                        // along the way.
                        UClassifier classifier = ClassifierFactory.createClass(doc,
                                                                          parent, parseTypeName(infos[0], setMulti));
                        map.put(key, classifier);
                    }
                }
            }
        }
    }

    /**
     * [解説] 文字列として格納されている型のパラメータを<br>
     * TypeExpression に変換します。 必要に応じてクラスやコンポーネントを生成します。
     */
    private void resolveTypeParameters() {
        // Runs over every queued set except removals, turning a String under "t2" into a
        // TypeExpression.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        for (int i = 0; i < pendingParameters.size(); i++) {
            ModelParameters para = (ModelParameters) pendingParameters.get(i);
            if (para.getActionType() == 2) {
                continue;
            }

            Object value = para.get("t2"); // 共通処理
            if (value != null && value instanceof String) {
                String[] infos = IconLoader
                        .splitDashSeparated((String) value);
                UNamespace parent = resolveNamespace(infos);
                UClassifier newValue = null;
                // The element is taken from editState, the tab that was current at start, and not
                // from the set being converted.
                UModelElement um = editState.getModelElement();
                // An association end whose current type is a component gets a component created;
                // any other element gets a class.
                if ((um instanceof UAssociationEnd)
                    && (((UAssociationEnd) um).getType() instanceof UComponent)) {
                    newValue = (new SimpleComponent(doc))
                            .createComponent(parent, parseTypeName(infos[0],
                                                                   !(para
                                                                           .getModel() instanceof UAssociationEnd)));
                } else {
                    // Multiplicity parsing is enabled unless the set's model is an association
                    // end.
                    newValue = createClass2(parent, parseTypeName(infos[0],
                                                                  !(para.getModel() instanceof UAssociationEnd)));
                }
                // The String is replaced in the set, so applyPropertyType's comparison and
                // setParameters both see a classifier-based value.
                para.put("t2", createTypeExpression(newValue, TypeExpression
                        .parseType(infos[0])));
            }
        }
    }

    /**
     * typeInfo is the parsed type; its element 1 must be an Integer holding the model class, and
     * the multiplicity ranges are computed against targetElement.
     */
    private Object createTypeExpression(UClassifier newValue,
            final Object[] typeInfo) {
        int modelClass = ((Integer) typeInfo[1]).intValue();
        int m[][] = UMultiplicityRange.getMultiplicityRanges(targetElement, typeInfo);
        return new TypeExpression(newValue, modelClass, m);
    }

    /**
     * Starts from the model root. With no namespace part, the root itself is returned.
     */
    private UNamespace resolveNamespace(String[] infos) {
        UNamespace parent = ElementUtil.getModelFromRoot(AppContext.recentHistory
                .getCurrentProject().doc.getRoot());
        if (infos[1] != null) {
            String parentName[] = IconLoader.splitByDot(infos[1]);
            for (int p = 0; p < parentName.length; p++) {
                // Empty segments are skipped, so "a..b" walks the same path as "a.b".
                if (parentName[p] == null || parentName[p].equals("")) {
                    continue;
                }
                UNamespace find = ElementUtil.findNamespaceByName(parent,
                                                                     parentName[p]);
                // A missing segment is created: as a class under a classifier, otherwise as a
                // package. For example, "a.b" with no "a" under the root creates package a and
                // then looks for b inside it.
                if (find == null) {
                    if (parent instanceof UClassifier) {
                        parent = createClass2(parent, parentName[p]);
                    } else {
                        parent = createPackage3(parent, parentName[p]);
                    }
                } else {
                    parent = find;
                }
            }
        }
        return parent;
    }

    /**
     * Returns only the name, the first element of the parsed type.
     */
    private String parseTypeName(String type, boolean setMulti) {
        return (String) TypeExpression.parseType(type, setMulti)[0];
    }

    /**
     * owner must be a UPackage or the cast fails; resolveNamespace calls this only when the parent
     * is not a classifier.
     */
    private UPackage createPackage3(UNamespace owner, String name) {
        ModelDocument store = AppContext.recentHistory.getCurrentProject().doc;

        return (new SimplePackage(store)).createPackage((UPackage) owner, name);
    }

    /**
     * Creates the class in the current project's document under the given owner.
     */
    private UClassifier createClass2(UNamespace owner, String name) {
        ModelDocument store = AppContext.recentHistory.getCurrentProject().doc;

        return (new SimpleClass(store)).createClass(owner, name);
    }

    /**
     * Only when the combined fragment page is the current tab. The first set must hold the
     * fragment as its model and a UInteractionOperator under "i52".
     */
    private void deleteInteractionOperands(List params) {
        if (editContext.getCurrentTab() instanceof CombinedFragmentPropertyPage) {
            ModelParameters para = (ModelParameters) params.get(0);
            UInteractionOperator oldOperator = (UInteractionOperator) para
                    .get("i52");
            UCombinedFragment fragment = (UCombinedFragment) para.getModel();
            //オペレータが特定のものであり、複数のオペランドを持っている時は先頭以外のオペランドを削除する
            if (oldOperator.isParticularOperator()
                && fragment.getOperands().size() > 1) {
                DeleteInteractionOperandFromPropViewCommand delCmd = new DeleteInteractionOperandFromPropViewCommand();
                List list = new ArrayList();
                // Collects every operand after the first. For example, operands [o0, o1, o2] give
                // [o1, o2], and o0 stays.
                for (int i = 1; i < fragment.getOperands().size(); i++) {
                    list.add(fragment.getOperands().get(i));
                }
                delCmd.setOperands(list.iterator());
                // The sub-command joins the outer transaction, so a later rollback in execute also
                // restores the deleted operands.
                delCmd.setUseTransaction(false);
                executeCommand(delCmd);
            }
        }
    }

    /**
     * Read by execute to decide whether semantic errors are shown.
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Makes one classifier presentation follow the stereotype: icon-style interfaces get a partner
     * or a notation type, and every other case gives up its partners.
     */
    private void updateStereotypePresentation(
            IClassifierPresentation classPrez, UStereotype stereotype) {
        if (stereotype.getNameString().equals("interface")
            && classPrez.isInterfaceAndInIconStatus()) {
            // A needed partner is created first, and the presentation's relations are then moved
            // over to it.
            if (classPrez.needCreatePartner()) {
                createPartner(classPrez);
                classPrez.dispatchRelationsForInterface();
            } else {
                if (classPrez.containsUsage()) {
                    // An existing partner arrangement gets notation 3 when there is a usage and
                    // notation 1 when there is a realization; with neither, the notation type is
                    // left unchanged.
                    classPrez.setNotationType(3);
                } else if (classPrez.containsRealization()) {
                    classPrez
                            .setNotationType(1);
                }
            }
            classPrez.resetToDefaultSize();
        } else {
            // Non-interface or non-icon case: relations that end on partners are moved back to the
            // shared presentation before the partners are deleted.
            List interfaces = new ArrayList();
            for (int i = 0; i < collectSharedPresentations(classPrez).size(); i++) {
                IClassifierPresentation interfacePres = (IClassifierPresentation) collectSharedPresentations(classPrez)
                        .get(i);
                redirectBinaryRelations(interfacePres);
                interfaces.addAll(interfacePres.getPartner());
            }
            // Partner links are dropped before deletion, and the collected partner presentations
            // are then removed from the diagram.
            classPrez.removeAllPartner();
            deletePresentations(interfaces);
        }
    }

    /**
     * Returns the presentations of the same classifier that have interface type 0 and at least one
     * partner among that classifier's own presentations.
     */
    private List collectSharedPresentations(IClassifierPresentation classPrez) {
        Object[] prezs = ((UClassifier) classPrez.getModel()).getPresentations()
                .toArray();

        //パートナーを持つインタフェースプレゼンテーションを検索します。
        List newList = new ArrayList();
        for (int i = 0; i < prezs.length; i++) {
            if (!(prezs[i] instanceof IClassifierPresentation)) {
                continue;
            }
            IClassifierPresentation uClass = (IClassifierPresentation) prezs[i];
            if (uClass == null) {
                continue;
            }

            // Presentations with a non-zero interface type are skipped.
            if (uClass.getInterfaceType() != 0) {
            	continue;
            }

            Object partnerPrez = null;
            for (int k = 0; k < prezs.length; k++) {
                if (!(prezs[k] instanceof IClassifierPresentation)) {
                    continue;
                }
                IClassifierPresentation uClass1 = (IClassifierPresentation) prezs[k];
                // Only presentations of the same model count as partners here.
                if (!uClass.getPartner().contains(uClass1)) {
                    continue;
                }
                partnerPrez = uClass1;
                if (!newList.contains(partnerPrez)) {
                    newList.add(uClass);
                }
                partnerPrez = null;
            }
        }
        return newList;
    }

    /**
     * The delete command joins the outer transaction, so a rollback in execute also brings these
     * presentations back.
     */
    private void deletePresentations(List presentations) {
        DeleteFromDgmCommand delete = new DeleteFromDgmCommand();
        delete.setUseTransaction(false);
        // Every element must be a UPresentation, or storing it in the array fails.
        delete.setPresentations((IUPresentation[]) presentations
                .toArray(new UPresentation[presentations.size()]));
        delete.execute();
    }

    /**
     * Creates the partner on the active editor's diagram, not necessarily the diagram of
     * classPrez.
     */
    private IClassifierPresentation createPartner(
            IClassifierPresentation classPrez) {
        UDiagram diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();

        CreatePartnerCommand cpParnerCmd = new CreatePartnerCommand();
        cpParnerCmd.setDiagram(diagram);
        cpParnerCmd.setClassifierPresentation(classPrez);

        // The partner is built along the first usage, or along the first dependency when there is
        // no usage.
        IDependencyPresentation usage = classPrez.getFirstUsage();
        if (usage == null) {
            usage = classPrez.getFirstDependency();
        }
        cpParnerCmd.setRelation(usage);
        cpParnerCmd.execute();
        // Returns the first partner the sub-command created.
        return (IClassifierPresentation) cpParnerCmd.getPartners().get(0);
    }

    /**
     * For each partner, moves its binary relations onto classPrez, so they survive when the
     * partner is deleted.
     */
    private void redirectBinaryRelations(IClassifierPresentation classPrez) {
        for (Iterator partners = classPrez.getPartner().iterator(); partners
                .hasNext();) {
            IClassifierPresentation interfacePres = (IClassifierPresentation) partners
                    .next();
            Object[] clients = interfacePres.getClients().toArray();
            for (int j = 0; j < clients.length; j++) {
                IUPresentation dependency = (IUPresentation) clients[j];
                // Only binary relations are moved; hidden dependencies are skipped.
                if (!(dependency instanceof IBinaryRelationPresentation)) {
                    continue;
                }
                if ((dependency instanceof IDependencyPresentation)
                        && SimpleDependency.isHideDependency((UDependency) dependency
                                .getModel())) {
                    continue;
                }

                IBinaryRelationPresentation binPrezen = (IBinaryRelationPresentation) dependency;
                // Whichever end points at the partner is moved: the target if it matches,
                // otherwise the source.
                if (binPrezen.getTargetPresentation() == interfacePres) {
                    binPrezen.setTargetPresentation(classPrez);
                } else {
                    binPrezen.setSourcePresentation(classPrez);
                }
            }
        }
    }

    /**
     * サブタイプリレーションのグループの確定種別を更新します。
     * 
     * @param subType
     *            サブタイプリレーション
     */
    private void setConclusiveForGroup(ERSubtypeRelationship subType) {
        // The group includes subType itself, so its own flag is set again to the same value.
        List group = new ArrayList();
        collectSharedSubtypes(subType, group);
        for (Iterator iter = group.iterator(); iter.hasNext();) {
            ERSubtypeRelationship subType1 = (ERSubtypeRelationship) iter.next();
            ((SimpleERSubtypeRelationship) SimpleUmlUtil.getSimpleUml(subType1))
                    .setConclusive(subType.isConclusive());
        }
    }

    /**
     * 対象サブタイプリレーションと帰結グループに含まれるサブタイプを収集します。
     * 
     * @param subType
     *            サブタイプ
     * @param group
     *            グループ
     */
    private void collectSharedSubtypes(ERSubtypeRelationship subType,
            List group) {
        // group also serves as the visited set; an element already in it is never recursed into
        // again, which stops cycles between shared groups.
        if (!group.contains(subType)) {
            group.add(subType);
        }
        List prezs = subType.getPresentations();
        for (Iterator iter = prezs.iterator(); iter.hasNext();) {
            IERSubtypeRelationshipPresentation prez = (IERSubtypeRelationshipPresentation) iter
                    .next();
            if (prez.isShared()) {
                List sharedList = prez.getSharedGroup().getSharedPresentations();
                for (Iterator iterator = sharedList.iterator(); iterator
                        .hasNext();) {
                    IUPresentation shared = (IUPresentation) iterator.next();
                    // Each newly found shared model is added before the recursive call, so it is
                    // not visited twice.
                    if (!group.contains(shared.getModel())) {
                        group.add(shared.getModel());
                        collectSharedSubtypes(
                                              (ERSubtypeRelationship) shared.getModel(), group);
                    }
                }
            }
        }
    }

    /**
     * ディスクリミネータ属性を同種グループの関連サブタイプに伝播させます。
     * 
     * @param subType
     *            サブタイプ
     */
    private void propagateDiscriminator(ERSubtypeRelationship subType) {
        // Only the first presentation's shared group is used; if that presentation is not shared,
        // no discriminator is copied.
        IERSubtypeRelationshipPresentation prez = (IERSubtypeRelationshipPresentation) subType
                .getPresentations().get(0);
        ERAttribute discriminator = subType.getDiscriminatorAttribute();
        // Every model in the shared group, including this subtype relationship's own, gets the
        // same discriminator.
        if (prez.isShared()) {
            List sharedList = prez.getSharedGroup().getSharedPresentations();
            for (Iterator iter = sharedList.iterator(); iter.hasNext();) {
                IERSubtypeRelationshipPresentation shared = (IERSubtypeRelationshipPresentation) iter
                        .next();
                ((SimpleERSubtypeRelationship) SimpleUmlUtil
                        .getSimpleUml(shared.getModel()))
                        .setDiscriminatorAttribute(discriminator);
            }
        }
    }

    /**
     * モデルの編集コンテキストです。
     */
    private PropertyTabPane editContext;

    /**
     * モデルの編集コンテキストのカレントタブです。
     */
    private PropertyPanel editState;

    /**
     * 編集対象のモデル要素です。
     */
    private UModelElement targetElement;

    /**
     * 処理実行後のメッセージを表示するにはtrueに設定します。
     */
    private boolean verbose = true;

    /**
     * 編集対象のモデルのエントリーです。
     */
    private List pendingParameters = new ArrayList();

    /**
     * Cached class used to match stereotype parameter sets, filled by classForName the first time
     * it is needed.
     */
    public static Class stereotypeClass;

    /**
     * Cached class used to match parameter sets for parameters, filled the same way.
     */
    public static Class parameterClass;

    /**
     * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError, so
     * callers do not have to handle a checked exception.
     */
    public static Class classForName(String s) {
    	try {
    		return Class.forName(s);
    	} catch (ClassNotFoundException cnfe) {
    		throw new NoClassDefFoundError(cnfe.getMessage());
    	}
    }

}
