/*
 * Creates a «use» dependency (Usage) between the two presentations of a diagram edge, reusing the
 * client's existing Usage model when one already points at the supplier. execute checks that the
 * relation, the project document, the source and the target are present, may open a transaction,
 * and then takes one of two paths: it attaches the edge to the found Usage, or it builds a new one
 * through createRelationModel. It then commits, or rolls back and reports on failure. When either
 * end is an interface classifier, adjustInterfaceEndPoints and its helpers can replace the
 * sourcePresentation and targetPresentation fields with partner presentations partway through
 * execute, so any code after that call sees the swapped ends.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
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

import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.StereotypeUtils;

public class CreateUsageCommand extends CreateRelationCommand {

    /**
     * Usageを生成します。
     *
     * @return 生成したUsage
     */
    public UModelElement createRelationModel(EntityStore doc) {
        // Client and supplier come from the current source and target presentations, so calling
        // this after an end has been swapped for a partner reads the partner's model.
        UModelElement client = sourcePresentation.getModel();
        UModelElement supplier = targetPresentation.getModel();
        SimpleUsage simpUsage = new SimpleUsage(doc);
        // The arguments go to createUsage as supplier first and client second, the reverse of the
        // order in which they are read above.
        return simpUsage.createUsage(supplier, client);
    }

    /**
     * 実行します。
     */
    public void execute() {
        // If any of the checks below fails, execute returns before the inner try. In that case no
        // transaction is opened and the drawing mode is not restored by its finally block.
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        try {
            if (relationPresentation == null) {
                return;
            }

            if (doc == null) {
                return;
            }

            if (sourcePresentation == null) {
                return;
            }

            if (targetPresentation == null) {
                return;
            }

            try {
                // A transaction is opened only when both flags are set, but commit and rollback
                // depend on useTransaction alone. With startsTransaction false, this command ends
                // a transaction that its caller opened.
                if (useTransaction && startsTransaction == true) {
                    doc.startTransaction();
                }

                SimpleDiagram simpDiagram = new SimpleDiagram(doc, diagram);
                // The source model must be a UGeneralizableElement. Otherwise the cast throws a
                // RuntimeException, which is rolled back, rethrown, and reported by the outer
                // catch.
                UGeneralizableElement client = (UGeneralizableElement) sourcePresentation.getModel();
                UModelElement supplier = targetPresentation.getModel();
                UUsage usage = findUsage(client, supplier);

                // 既に同じUsageが存在する場合
                if (usage != null) {
                    // 既に同じプレゼンテーション間にUsageが存在する場合
                    if (hasSharedUsage(sourcePresentation, targetPresentation)) {
                        // The duplicate case shows an error and draws nothing, but still reaches
                        // the commit below. A UPort supplier selects the required-interface
                        // message key instead of the usage key.
                        String bundle = "duplicated_usage.message";
                        if (supplier instanceof UPort) {
                            bundle = "duplicated_required_interface.message";
                        }
                        MessageView.showError("uml", bundle);
                    } else {
                        doc.addEntity(relationPresentation);

                        // Interface handling runs before the ends are wired, so a partner swapped
                        // in by it is what the edge connects to.
                        adjustInterfaceEndPoints(client, supplier);

                        ((IUsagePresentation) relationPresentation).setSupplierPresentation(sourcePresentation);
                        ((IUsagePresentation) relationPresentation).setClientPresentation(targetPresentation);

                        simpDiagram.addPresentation(relationPresentation, usage);
                        CreateRelationCommand.setupRelation(relationPresentation);
                    }
                } else {
                    // On this path the new Usage model is built from the original ends before
                    // adjustInterfaceEndPoints may swap them. Only the drawn edge uses the swapped
                    // presentations.
                    UModelElement supplier2 = createRelationModel(doc);
                    doc.addEntity(relationPresentation);
                    adjustInterfaceEndPoints(client, supplier);
                    relationPresentation.setSourcePresentation(sourcePresentation);
                    relationPresentation.setTargetPresentation(targetPresentation);
                    setupRelation(relationPresentation);
                    simpDiagram.addPresentation(relationPresentation, supplier2);

                    if (supplier2 != null) {
                        supplier2.ensureWellFormed();
                    }
                }
                if (useTransaction) {
                    doc.commitTransaction();
                }

                // 作図ツールを復帰
                AppContext.modeManager.update(shiftDown);
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (IllegalModelTypeException ex) {
                MessageView.reportException(ex);
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (UMLSemanticsException ex) {
                MessageView.showError("uml", ex.getMessage());
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
            } catch (RuntimeException ex) {
                // Runtime failures are rolled back here and rethrown to the outer catch, which
                // reports them. The finally block restores the drawing tool on every exit from the
                // inner try, so on success the mode manager is updated twice.
                if (useTransaction) {
                    doc.rollbackTransaction();
                }
                throw ex;
            } finally {
                // 作図ツールを復帰
                AppContext.modeManager.update(shiftDown);
            }
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * Scans the client's supplier dependencies and returns the first UUsage with the use
     * stereotype whose client collection contains the supplier. It returns null when there is
     * none, which makes execute create a new Usage.
     */
    private UUsage findUsage(UGeneralizableElement client, UModelElement supplier) {
        List dependencies = client.getSupplierDependencys();
        for (int i = 0; i < dependencies.size(); i++) {
            Object element = dependencies.get(i);
            if (element instanceof UUsage) {
                UUsage usage = (UUsage) element;
                if (StereotypeUtils.isUseStereotype(usage)) {
                    if (usage.getClient().contains(supplier)) {
                        return usage;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true as soon as a use-stereotyped usage presentation from the first presentation's
     * getClients list also appears, by equals, in the second's list. In other words, the two ends
     * already share such an edge. The cost is the product of the two list sizes.
     */
    private boolean hasSharedUsage(IJomtPresentation client, IJomtPresentation supplier) {
        List clientUsages = client.getClients();
        List supplierUsages = supplier.getClients();
        for (int i = 0; i < clientUsages.size(); i++) {
            Object element = clientUsages.get(i);
            if (element instanceof IUsagePresentation) {
                IUsagePresentation usage = (IUsagePresentation) element;
                if (StereotypeUtils.isUseStereotype(usage.getModel())) {
                    for (int j = 0; j < supplierUsages.size(); j++) {
                        Object supplierUsage = supplierUsages.get(j);
                        if (supplierUsage.equals(usage)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Nothing happens unless the source is a classifier presentation. Each side that is an
     * interface first gets a notation-type-3 partner swapped in, then has its end point changed
     * for interface display.
     */
    private void adjustInterfaceEndPoints(UGeneralizableElement client, UModelElement supplier) {
        if (sourcePresentation instanceof IClassifierPresentation) {
            if (StereotypeUtils.isInterfaceClassifier(client)) {
                // Client is Interface
                replacePartnerPresentation((IClassifierPresentation) sourcePresentation);
                // sourcePresentation is read again after replacePartnerPresentation, so when a
                // partner was swapped in, both following calls act on that partner.
                adjustPartnerPresentation((IClassifierPresentation) sourcePresentation);
                ((IClassifierPresentation) sourcePresentation).changeEndPointForIF();
            }
            if (StereotypeUtils.isInterfaceClassifier(supplier)) {
                // Supplier is Interface
                replacePartnerPresentation((IClassifierPresentation) targetPresentation);
                ((IClassifierPresentation) targetPresentation).changeEndPointForIF();
            }
        }
    }

    /**
     * The first partner with notation type 3 replaces the source field when the classifier is that
     * exact object, and the target field otherwise. If no partner has type 3, both fields are left
     * as they are.
     */
    private void replacePartnerPresentation(IClassifierPresentation classifier) {
        // 表記種別3のPartnerで端のプレゼンテーションを置き換える
        for (Iterator iter = classifier.getPartner().iterator(); iter.hasNext();) {
            IClassifierPresentation partner = (IClassifierPresentation) iter.next();
            if (partner.getNotationType() != 3) {
                continue;
            }
            if (classifier == sourcePresentation) {
                sourcePresentation = partner;
            } else {
                targetPresentation = partner;
            }
            break;
        }
    }

    /*
     * Partnerが無い場合、Partnerを追加するか表記種別を切り替える。
     */
    private void adjustPartnerPresentation(IClassifierPresentation classifier) {
        // Acts only when the classifier has no partners. If a realize dependency exists and the
        // notation type is 1, a partner is created and becomes the source. If there is no such
        // dependency, a source of type 1 is switched to type 3 instead.
        boolean hasRealize = hasDependencyClient(classifier);
        if (classifier == null) {
            return;
        }
        if (classifier.getPartner() == null || classifier.getPartner().isEmpty()) {
            if (hasRealize && classifier.getNotationType() == 1) {
                // The edge ends are set before the partner is created, because the relation is
                // handed to CreatePartnerCommand.
                relationPresentation.setSourcePresentation(sourcePresentation);
                relationPresentation.setTargetPresentation(targetPresentation);
                IClassifierPresentation partner = createPartnerPresentation(classifier);
                // If creation left the partner list empty, the source stays as it was.
                if (classifier.getPartner().isEmpty()) {
                    return;
                }
                if (classifier == sourcePresentation) {
                    sourcePresentation = partner;
                }
            } else if (classifier == sourcePresentation && classifier.getNotationType() == 1) {
                sourcePresentation.setNotationType(3);
            }
        }
    }

    /**
     * True when any presentation in getClients has a UDependency model with the realize
     * stereotype. Each list entry is cast to IUPresentation.
     */
    private boolean hasDependencyClient(IClassifierPresentation classifier) {
        List dependencies = classifier.getClients();
        for (Iterator iter = dependencies.iterator(); iter.hasNext();) {
            IUPresentation dependency = (IUPresentation) iter.next();
            if (dependency.getModel() instanceof UDependency) {
                if (StereotypeUtils.isRealizeStereotype(dependency.getModel())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Configures CreatePartnerCommand with this diagram, the classifier and the relation, runs it
     * through executeCommand, and returns the first partner it reports.
     */
    private IClassifierPresentation createPartnerPresentation(IClassifierPresentation classifier) {
        CreatePartnerCommand command = new CreatePartnerCommand();
        command.setDiagram(diagram);
        command.setClassifierPresentation(classifier);
        command.setRelation(relationPresentation);
        executeCommand(command);
        return (IClassifierPresentation) command.getPartners().get(0);
    }
}
