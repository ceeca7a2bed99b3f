/*
 * Lets the user choose which of a port's interface usages are drawn, then adds or removes the
 * matching edges in one transaction. The port is the first port presentation found in the active
 * diagram editor. execute builds a usage-to-shown map for ShowInterfaceDialog and walks the
 * returned selections. A newly checked usage gets a supplier presentation, reused when
 * findSupplierPresentation allows or else created beside the port, plus an edge; a newly unchecked
 * one loses its edges on the port. The port, diagram and store are kept in fields that the helpers
 * read, so the helpers only work after execute has set them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUsagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.FrameWrapper;
import unnamed.ShowInterfaceDialog;
import unnamed.PresentationUtils;
import unnamed.RectEdgeGeometry;
import unnamed.StereotypeUtils;
import unnamed.MessageView;

/**
 * インターフェースを接続表示するアクション。
 *
 */
public class ShowInterfaceCommand extends BaseCommand {

    /**
     * portPresentation and diagram are set at the start of execute, and document only after the
     * dialog is confirmed; the create and remove helpers read all three.
     */
    private EntityStore document;
    private IPortPresentation portPresentation;
    private UDiagram diagram;

    public void execute() {
        portPresentation = getPortPresentation();
        if (portPresentation == null) {
            return;
        }
        diagram = portPresentation.getDiagram();
        if (diagram == null) {
            return;
        }

        // Each key is a qualifying usage of the port, and its value is whether that usage is
        // already shown on the port, which becomes the dialog's initial check state.
        Map map = collectInterfaceUsages();
        JFrame owner = (JFrame) ((FrameWrapper) AppContext.sessionManager
                       .getProjectPane().getWrapper()).getComponent();
        ShowInterfaceDialog dialog =
            new ShowInterfaceDialog(owner, map);
        dialog.setVisible(true);
        // Any result other than 0 ends the command before a transaction is started, so the model
        // is left unchanged.
        if (dialog.getResult() != 0) {
            return;
        }

        // A usage leads to a change only when its checked state differs from what
        // isPresentedOnPort reports now; rows the user left as they were cause no work.
        Map checkMap = dialog.getSelections();

        document = AppContext.recentHistory
                    .getCurrentProject().doc;
        SimpleUmlUtil.setEntityStore(document);

        try {
            document.startTransaction();
            // HashMap key order is unspecified, so the order in which usages are shown or removed
            // is unspecified too.
            Iterator it = checkMap.keySet().iterator();
            while (it.hasNext()) {
                UDependency usage = (UDependency) it.next();
                boolean checked = ((Boolean) checkMap.get(usage)).booleanValue();
                if (checked && !isPresentedOnPort(usage)) {
                    showDependency(usage);
                } else if (!checked && isPresentedOnPort(usage)) {
                    removePresentations(usage);
                }
            }
            document.commitTransaction();

        } catch (BadTransactionException bte) {
            MessageView.reportException(bte);
            document.rollbackTransaction();
        } catch (Exception e) {
            MessageView.reportException(e);
            document.rollbackTransaction();
        }
    }

    /**
     * Walks an array taken from the port's clients, so removals inside the loop do not disturb the
     * walk; every client whose model is this usage is removed, and dependency presentations first
     * call removeInterfaceWithoutRelation.
     */
    private void removePresentations(UDependency usage) {
        Object[] vector = portPresentation.getClients()
                        .toArray();
        for (int i = 0; i < vector.length; i++) {
            IUPresentation usagePresentation =
                (IUPresentation) vector[i];
            if (usagePresentation instanceof IDependencyPresentation
                        && usagePresentation.getModel() == usage) {
                ((IDependencyPresentation) usagePresentation)
                            .removeInterfaceWithoutRelation();
            }
            if (usagePresentation.getModel() == usage) {
                usagePresentation.remove();
            }
        }
    }

    /**
     * The usage's first supplier is taken as the interface; an existing supplier presentation is
     * reused when one qualifies, otherwise a new one is placed next to the port, and the edge is
     * then drawn between it and the port.
     */
    private void showDependency(UDependency usage)
                throws IllegalModelTypeException {
        UClassifier provide = (UClassifier) usage.getSupplier()
                        .get(0);

        IUPresentation targetPresentation =
            findSupplierPresentation(usage,
        										diagram);
        if (targetPresentation == null) {
            targetPresentation =
                createInterfacePresentation(provide,
                        portPresentation);
        }

        createDependencyPresentation(usage,
                portPresentation, targetPresentation);
    }

    /**
     * A UUsage gets a UsagePresentation, and if its target is an interface classifier, that
     * classifier's notation type becomes 1 with the realize stereotype and 3 without it; any other
     * dependency gets a DependencyPresentation.
     */
    private void createDependencyPresentation(UDependency usage,
                IPortPresentation source, IUPresentation target)
                    throws IllegalModelTypeException {
        IDependencyPresentation usagePresentation = null;

        if (usage instanceof UUsage) {
            usagePresentation = new UsagePresentation();
            if (StereotypeUtils.isInterfaceClassifier(
                        target.getModel())) {
                IClassifierPresentation targetClassifierPresentation =
                    (IClassifierPresentation) target;
                if (StereotypeUtils.isRealizeStereotype(
                            usage)) {
                    targetClassifierPresentation
                                .setNotationType(1);
                } else {
                    targetClassifierPresentation
                                .setNotationType(3);
                }
            }
        } else {
            usagePresentation = new DependencyPresentation();
        }

        // Depth is one less than the diagram's presentation count, e.g. 12 presentations give the
        // edge depth 11.
        usagePresentation.setDepth(
            PresentationUtils.countPresentations(diagram) - 1);
        // The supplier side is the source and the port the target, the reverse of the usage's
        // client-to-supplier direction.
        usagePresentation.setSourcePresentation(target);
        usagePresentation.setTargetPresentation(source);
        registerPresentation(usagePresentation);
        document.addEntity(usagePresentation);
        SimpleDiagram simpleDiagram =
            (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
        // After this the target is cast to IClassifierPresentation to adjust its end point, so the
        // supplier presentation has to be a classifier presentation.
        simpleDiagram.addPresentation(usagePresentation, usage);

        ((IClassifierPresentation) target).changeEndPointForIF();

    }


    /**
     * Places a new classifier 100 units left of the port at the same y, e.g. a port at (300, 50)
     * gives (200, 50), with notation type 1, the "interface" color, the standard classifier
     * display and the next depth.
     */
    private IUPresentation createInterfacePresentation(UClassifier provide,
                IPortPresentation source)
                    throws IllegalModelTypeException {
        IClassifierPresentation targetPresentation =
            new ClassifierPresentation();
        targetPresentation.setLocation(
            new Pnt2d(source.getLocation().x - 100, source.getLocation().y));
        targetPresentation.setDepth(
            PresentationUtils.countPresentations(diagram) - 1);
        targetPresentation.setNotationType(
            1);
        targetPresentation.setBodyColor(
            AppContext.FigureFactory.getColor("interface"));
        ClassifierFactory.applyClassifierDisplay(targetPresentation);
        document.addEntity(targetPresentation);
        SimpleDiagram simpleDiagram =
            (SimpleDiagram) SimpleUmlUtil.getSimpleUml(diagram);
        simpleDiagram.addPresentation(targetPresentation, provide);

        return targetPresentation;
    }

    private IUPresentation findSupplierPresentation(UDependency usage,
                UDiagram diagram) {
        // Takes the supplier side of each existing edge of the usage. The first one on this
        // diagram is reused if its notation type is not 1. Otherwise a UUsage needs interface type
        // other than 1 or hasNoUsageClients, and any other dependency needs interface type other
        // than 0 or hasNoDependencyClients. Null when none qualifies.
        for (int i = 0; i  < usage.getPresentations().size(); i ++ ) {
            IClassifierPresentation presentation =
              (IClassifierPresentation) ((IDependencyPresentation) usage
                           .getPresentations().get(i))
                           .getSupplierPresentation();
            // 図上にあり、表記とインターフェース種別から再利用できるサプライヤ表示を返す
            if (diagram.getPresentations()
                        .contains(presentation)
                        && (presentation.getNotationType() != 1
                            || ((!(usage instanceof UUsage)
                                    || presentation.getInterfaceType() != 1
                                    || hasNoUsageClients(presentation))
                                && (usage instanceof UUsage
                                    || presentation.getInterfaceType() != 0
                                    || hasNoDependencyClients(presentation))))) {
                return presentation;
            }
        }
        return null;
    }

    /**
     * False once a client targeting p is a dependency presentation or a usage presentation with
     * the realize stereotype; true when there is none, including no clients at all.
     */
    private boolean hasNoUsageClients(IClassifierPresentation p) {
        Iterator targets = p.getClients().iterator();
        while (targets.hasNext()) {
            Object client = targets.next();
            if ((client instanceof IDependencyPresentation
                        || (client instanceof IUsagePresentation
                            && StereotypeUtils.isRealizeStereotype(
                                ((IUsagePresentation) client).getModel())))
                        && ((IUsagePresentation) client).getTargetPresentation() == p) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test as hasNoUsageClients, but with the use stereotype in place of realize.
     */
    private boolean hasNoDependencyClients(IClassifierPresentation p) {
        Iterator targets = p.getClients().iterator();
        while (targets.hasNext()) {
            Object client = targets.next();
            if ((client instanceof IDependencyPresentation
                        || (client instanceof IUsagePresentation
                            && StereotypeUtils.isUseStereotype(
                                ((IUsagePresentation) client).getModel())))
                        && ((IUsagePresentation) client).getTargetPresentation() == p) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only UUsage client dependencies of the port whose first supplier is a required or provided
     * interface qualify, so no other dependency ever appears in the dialog.
     */
    private Map collectInterfaceUsages() {
        Map map = new HashMap();
        UPort port = (UPort) portPresentation.getModel();
        List requires = port.getRequiredInterfaces();
        List provides = port.getProvidedInterfaces();
        List usages = port.getClientDependencys();
        Iterator it = usages.iterator();
        while (it.hasNext()) {
            UDependency dependency = (UDependency) it.next();
            if (dependency instanceof UUsage) {
                UModelElement supplier =
                    (UModelElement) dependency.getSupplier().get(0);
                if (requires.contains(supplier)
                            || provides.contains(supplier)) {
                    map.put(dependency, isPresentedOnPort(dependency));
                }
            }
        }
        return map;
    }

    /**
     * Only presentations that are clients of this port count; edges for the usage elsewhere do not
     * make it shown.
     */
    private boolean isPresentedOnPort(UDependency usage) {
        Iterator it = usage.getPresentations().iterator();
        while (it.hasNext()) {
            IUPresentation presentation = (IUPresentation) it.next();
            if (portPresentation.getClients().contains(presentation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the first port presentation in the active editor's array regardless of selection; null
     * with no editor or no port stops execute.
     */
    private IPortPresentation getPortPresentation() {
        DiagramEditorView diagram = AppContext.sessionManager
                    .getActiveDiagramEditor();
        if (diagram  == null) {
            return null;
        }
        for (int i = 0; i < diagram.getPresentations().length; i++) {
            if (diagram.getPresentations()[i] instanceof IPortPresentation) {
                return (IPortPresentation) diagram.getPresentations()[i];
            }
        }
        return null;
    }


    /**
     * Edge geometry is adjusted only when the editor is in right-angle mode; otherwise the edge
     * keeps the geometry it was given.
     */
    private static void registerPresentation(IBinaryRelationPresentation p) {
        if (!AppContext.modeManager.isRectilinearRouting()) {
            return;
        }
        RectEdgeGeometry.routeElbow(p);
    }

}
