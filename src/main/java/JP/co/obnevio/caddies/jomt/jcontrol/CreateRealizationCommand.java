/*
 * Creates a realization between two presentations, or draws one that already exists in the model,
 * adjusting interface notation along the way. execute reads the supplier from sourcePresentation
 * and the client from targetPresentation, and findUsage looks for an existing non-use Usage
 * between them. If one exists, a new presentation is added for it, unless both presentations
 * already share one, in which case an error is shown. If none exists, createRelationModel builds a
 * new realization. updateEndPoints may replace sourcePresentation with an interface partner before
 * the relation's ends are set.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.List;

import unnamed.StereotypeUtils;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 実現関係を作成します。
 * 
 */
public class CreateRealizationCommand extends CreateRelationCommand {

    /**
     * 実現(Realization)を作成します。
     * 
     * @param factory
     *            エンティティストア
     * @return 実現(Realization)
     */
    public UModelElement createRelationModel(EntityStore factory) {
    	//依存先のモデルを取得
        UModelElement target = sourcePresentation.getModel();
        //依存元のモデルを取得
        UModelElement source = targetPresentation.getModel();
        // targetPresentation's model goes in as the first argument and sourcePresentation's as the
        // second, matching the client and supplier roles used in execute.
        SimpleUsage su = new SimpleUsage(factory);
        return su.createRealization(source, target);
    }

    /**
     * インターフェースの表記法から、パートナーを使用するようにします。
     * 
     * @param interfaceCls
     *            インターフェース
     */
    private void useNotationPartner(IClassifierPresentation interfaceCls) {
        List<IClassifierPresentation> partners = interfaceCls.getPartner();
        // Only the first partner with notation type 1 is taken. It replaces sourcePresentation
        // when the interface is the source, and targetPresentation otherwise; with no such
        // partner, nothing changes.
        for (IClassifierPresentation partner : partners) {
            if ( partner.getNotationType() != 1 ) {
                continue;
            }
            if (interfaceCls == sourcePresentation) {
                sourcePresentation = partner;
            } else {
                targetPresentation = partner;
            }
            break;
        }
    }

    /**
     * Interfaceからの場合の対応。<br>
     * インターフェースの表記法を変更し、必要ならパートナーを作成します。
     * 
     * @param interfaceCls
     *            インターフェース
     */
    private void adjustPartnerNotation(IClassifierPresentation interfaceCls) {
    	
    	// Acts only on an interface that has no partners yet. With a use-stereotyped dependency
    	// client and notation type 3, a partner is created, and it becomes the new source when a
    	// partner was actually added and the interface is the source. Without such a client, a
    	// source interface in notation type 3 is switched to notation type 1 in place.
    	boolean bHasDep = hasDependencyClient(interfaceCls);
        if ( interfaceCls != null
            && (interfaceCls.getPartner() == null || interfaceCls.getPartner().isEmpty() )
            ) {
            if (bHasDep
                && interfaceCls.getNotationType() == 3) {
                IClassifierPresentation partner = createPartner(interfaceCls);
                if (!interfaceCls.getPartner().isEmpty()
                    && interfaceCls == sourcePresentation) {
                    sourcePresentation = partner;
                }
            } else if ( interfaceCls == sourcePresentation
                && interfaceCls.getNotationType() == 3) {
                sourcePresentation.setNotationType(1);
            }
        }
    }

    /**
     * 使用依存関係を保持しているかどうかを返します。
     * 
     * @param interfaceCls
     *            インターフェース
     * @return 使用依存関係ありならtrue
     */
    private boolean hasDependencyClient(IClassifierPresentation interfaceCls) {
        List<IUPresentation> clients = interfaceCls.getClients();
        // Returns true at the first client whose model is a UDependency carrying the use
        // stereotype.
        for (IUPresentation client : clients) {
            if (client.getModel() instanceof UDependency) { //UMLDependency
                if (StereotypeUtils.isUseStereotype(client.getModel())) { //stereotypeUse
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * パートナーを作成します。
     * 
     * @param interfaceCls
     *            インターフェース
     */
    private IClassifierPresentation createPartner(IClassifierPresentation interfaceCls) {
        // The relation given to the partner command is the first dependency, or the first usage
        // when there is no dependency.
        IDependencyPresentation firstDep = interfaceCls.getFirstDependency();
        CreatePartnerCommand com = new CreatePartnerCommand();
        com.setDiagram(diagram);
        com.setClassifierPresentation(interfaceCls);
        if (firstDep == null) {
            firstDep = interfaceCls.getFirstUsage();
        }
        com.setRelation(firstDep);
        // Runs through executeCommand, then returns element 0 of the partner list as the new
        // partner.
        executeCommand(com);
        return (IClassifierPresentation) com.getPartners().get(0);
    }

    /**
     * コマンドを実行します。
     */
    public void execute() {
        EntityStore factory = AppContext.recentHistory.getCurrentProject().doc;
        try {
            //必要な要素がnullの場合は、リターンします。
            if (relationPresentation == null
                || factory == null
                || sourcePresentation == null
                || targetPresentation == null)
                return;
            try {
                // A transaction is started only when both useTransaction and startsTransaction are
                // set, while commit and rollback check only useTransaction.
                if (useTransaction && startsTransaction)
                    factory.startTransaction();

                SimpleDiagram sDia = new SimpleDiagram(factory, diagram);

                // sourcePresentation holds the supplier, cast to UGeneralizableElement for
                // findUsage, and targetPresentation holds the client.
                UGeneralizableElement target = 
                    (UGeneralizableElement) sourcePresentation.getModel();
                UModelElement source = targetPresentation.getModel();

                // A non-null result means the realization already exists in the model, so no new
                // model element is made.
                UUsage usage = findUsage(target, source);
                UModelElement realization = null;
                
                if (usage != null) {
                    // Both presentations already listing the same non-use usage presentation means
                    // it is already drawn; the error key changes when the client is a UPort.
                    if ( hasDuplicateUsage(sourcePresentation, targetPresentation)) {
                        String key = "duplicated_realization.message";
                        if ( source instanceof UPort) {
                            key = "duplicated_provided_interface.message";
                        }
                        MessageView.showError("uml", key);
                    } else {
                        factory.addEntity(relationPresentation);
                        
                        // Called before the ends are set, because it may swap sourcePresentation
                        // for an interface partner.
                        updateEndPoints(target, source);

                        ((IUsagePresentation) relationPresentation).setSupplierPresentation(
                            sourcePresentation);
                        ((IUsagePresentation) relationPresentation).setClientPresentation(
                        	targetPresentation);

                        // The existing usage gets this new presentation; supplier and client are
                        // set through IUsagePresentation here rather than through the generic
                        // source and target setters.
                        sDia.addPresentation(relationPresentation, usage);
                        CreateRelationCommand.setupRelation(relationPresentation);
                    }
                } else {

                    // With no existing usage, a new realization is built from the two models.
                    realization = createRelationModel(factory);

                    factory.addEntity(relationPresentation);
                    
                    updateEndPoints(target, source);

                    relationPresentation.setSourcePresentation(sourcePresentation);
                    relationPresentation.setTargetPresentation(targetPresentation);

                    setupRelation(relationPresentation);
                    sDia.addPresentation(relationPresentation, realization);
                    if ( realization!=null ) {
                        realization.ensureWellFormed();
                    }
                }
                if(useTransaction) {
                    factory.commitTransaction();
                }
                AppContext.modeManager.update(shiftDown);
            } catch (BadTransactionException e) {
                MessageView.reportException(e); 
                if (useTransaction) {
                    factory.rollbackTransaction();
                }
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e); 
                if (useTransaction) {
                    factory.rollbackTransaction();
                }
            } catch (UMLSemanticsException e) {
                MessageView.showError("uml",e.getMessage());
                if (useTransaction) {
                    factory.rollbackTransaction();
                }
            } finally {
                // The creation mode is also left here on every exit from the inner block, including after
                // the errors above.
                AppContext.modeManager.update(shiftDown);
            }
        } catch (Exception e) {
            // Catches exceptions from the guard and any exception the inner handlers do not list,
            // and reports them.
            MessageView.reportException(e);
        }
    }

    /**
     * インターフェースが関わる場合、表記法と端点を更新します。
     * 
     * @param target
     *            依存されるクラス
     * @param source
     *            依存するクラス
     */
    private void updateEndPoints(UGeneralizableElement target, UModelElement source) {

        // Nothing is adjusted unless the source is a classifier presentation.
        if ( !(sourcePresentation instanceof IClassifierPresentation) ) {
            return ;
        }

        // When the supplier is an interface, a partner with notation type 1 is tried first and the
        // notation is adjusted next. The end-point change then runs on the resulting
        // sourcePresentation, which may be the partner.
        if (StereotypeUtils.isInterfaceClassifier(target)) {
            //インターフェースからの実現関係の場合
            useNotationPartner((IClassifierPresentation)sourcePresentation);
            adjustPartnerNotation((IClassifierPresentation)sourcePresentation);
            //インターフェース表記法変更処理呼び出し
            ((IClassifierPresentation)sourcePresentation).changeEndPointForIF();
        }

        // When the client is an interface, targetPresentation is cast to IClassifierPresentation
        // for its end-point change.
        if ( StereotypeUtils.isInterfaceClassifier(source)) {
            //インターフェースに対しての実現関係の場合
            ((IClassifierPresentation)targetPresentation).changeEndPointForIF();
        }
    }

    /**
     * すでに同じ関係が存在するならUML:Usageを、存在しないならnullを返します。
     * 
     * @param assocEnd
     *            依存されるクラスの要素
     * @param cls
     *            依存するクラスの要素
     * @return 同じ関係のUsage、存在しないならnull
     */
    private UUsage findUsage(UGeneralizableElement assocEnd, UModelElement cls) {
        List deps = assocEnd.getSupplierDependencys();
        // Returns the first UUsage among the supplier's dependencies that lacks the use stereotype
        // and has cls as a client, or null if there is none; use-stereotyped usages never match.
        for (int i = 0; i < deps.size(); i++) {
            Object brp = deps.get(i);
            if (brp instanceof UUsage) {
                UUsage dep = (UUsage) brp;
                
                if (! StereotypeUtils.isUseStereotype(dep) //stereotypeUse
                    && dep.getClient().contains(cls)) {
                    return dep;
                }
            }
        }
        return null;
    }
    
    /**
     * 同じ実現の表示要素が両方の表示要素に存在するかどうかを返します。
     */
    private boolean hasDuplicateUsage(IJomtPresentation sup, IJomtPresentation cli) {
        List clients = sup.getClients();
        List clients2 = cli.getClients();
        // For each non-use usage presentation among the supplier's clients, checks with equals
        // whether the client's list also holds it; the first shared one returns true.
        for (int i = 0; i < clients.size(); i++) {
        	Object brp = clients.get(i);
            if (brp instanceof IUsagePresentation) {
            	IUsagePresentation dep = (IUsagePresentation) brp;
                if ( StereotypeUtils.isUseStereotype(dep.getModel())) { //stereotypeUse
                    continue;
                }
            	for (int j = 0; j < clients2.size(); j++) {
            		if (clients2.get(j).equals(brp)) {
            			return true;
            		}
            	}
            }
        }
    	return false;
    }

}
