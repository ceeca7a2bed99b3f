/*
 * Toggles the selected classifier presentation between class type 0 and class type 1 inside one
 * transaction. Switching 0 to 1 builds part presentations at the presentation's location for the
 * classifier's owned properties that are composite and not primitive. Any other type becomes 0:
 * each part sub-element is removed, along with ports attached to the parts and to the class itself
 * and the presentations attached to those ports. The size is reset to the default before and after
 * the parts change; afterwards any active figure leaves editing and the view is repainted.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.PresentationRef;

/**
 * クラスからコンポジットクラスに変更するコマンドです。 また、コンポジットクラスからクラスに変更する場合にも使用します。
 * 
 * 
 * 
 */
public class ChangeClassTypeCommand extends BaseCommand {

    /**
     * 実行メソッドです。
     */
    public void execute() {
        EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        // Wraps the store and active diagram; removeParts and removePorts delete presentations
        // through it.
        SimpleDiagram diagram 
          = new SimpleDiagram(doc, editor.getDiagram2());
        if (doc == null) {
            return;
        }
        // Expects at least one selected object and uses only the first; it must be a classifier
        // presentation.
        PresentationRef ref = (PresentationRef) editor.getSelectedObjects()[0];
        IClassifierPresentation classPres = (IClassifierPresentation) ref.getPresentation();
        try {
            // ----- ロック -----
            doc.startTransaction();
            // The presentation is marked modified before its type and size change within the
            // transaction.
            EntityStore.markActiveModified ( classPres ) ;
            // Example: type 0 becomes 1 and gains parts; type 1, or any non-zero value, becomes 0
            // and loses its parts.
            if (classPres.getClassType() == 0) {
                // クラスからコンポジットクラスへ。要素を構築する。
                classPres.setClassType(1);
                resizeToDefault(classPres);
                createPartsFromAttributes(classPres);
            } else {
                // コンポジットクラスからクラスへ。要素を削除する。
                classPres.setClassType(0);
                resizeToDefault(classPres);
                removeParts(diagram, classPres);
            }
            // Resets the size again after parts were added or removed, so the final size is the
            // default.
            resizeToDefault(classPres);

            // ----- アンロック -----
            doc.commitTransaction();

            // Keeps clearing the editable state while the editor still reports an active figure,
            // relying on setEditable(false) to release it.
            while (editor.getActiveFigure() != null) {
                // InteractionStateが残っていた場合に備えて、クリアする。
                editor.getActiveFigure().setEditable(false);
            }
            editor.repaintView();
        } catch (BadTransactionException ex) {
            MessageView.reportException(ex);
            // ----- アンロック -----
            doc.rollbackTransaction();
        }
    }

    private void createPartsFromAttributes(final IClassifierPresentation classPres) {
        UClassifier classifier = (UClassifier) classPres.getModel();
        // Copies the owned attributes into a HashSet, so duplicates collapse and the original
        // order is lost.
        HashSet defaultAttrs = new HashSet(classifier.getOwnedAttributes());
        Set compositeAttrs = filterCompositeAttributes(defaultAttrs);
        Pnt2d loc = classPres.getLocation();
        createPartPresentations(compositeAttrs, loc, classPres);

    }

    /**
     * Keeps only UProperty entries whose type is not a JUPrimitive and which report isComposite;
     * all other entries are skipped.
     */
    private HashSet filterCompositeAttributes(HashSet possibleAttrs) {
        Iterator ite = possibleAttrs.iterator();
        HashSet ret = new HashSet();
        while (ite.hasNext()) {
            Object obj = ite.next();
            if (!(obj instanceof UProperty)) {
                continue;
            }
            UProperty attr = (UProperty) obj;
            if (attr.getType() instanceof JUPrimitive) {
                continue;
            }
            if (attr.isComposite() == true) {
                ret.add(attr);
            }
        }
        return ret;
    }

    private void removeParts(SimpleDiagram diagram,
            final IClassifierPresentation classPres) {
        // Walks the sub-elements from the last index down. Only part presentations are detached
        // from the class and removed from the diagram, after their ports.
        List allPres = classPres.getAllSubElements();
        for (int i = allPres.size() - 1; i >= 0; i--) {
            IJomtPresentation part = (IJomtPresentation) allPres
                    .get(i);
            if (part instanceof IPartPresentation) {
                // ポートの表示を削除する。
                removePorts(part, diagram);
                classPres.removeSubElement(part);
                diagram.removePresentation(part);
            }
        }
        // The class's own ports are removed after all parts.
        removePorts(classPres, diagram);
    }

    private List createPartPresentations(final Set idSet, final Pnt2d loc,
            IRectPresentation container) {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        CreateModelPresentationCommand cmd = new CreateModelPresentationCommand();
        cmd.setElements(idSet);
        cmd.setDiagram(editor.getDiagram2());
        cmd.setLocation(loc);
        cmd.setContainerPresentation(container);
        // Transactions are off for the nested command because execute already holds an open
        // transaction.
        cmd.setUseTransaction(false);
        executeCommand(cmd);
        List parts = cmd.getPresentations();

        return parts;
    }

    private void resizeToDefault(final IClassifierPresentation classPres) {
        double hei = classPres.getDefaultHeight();
        double wid = classPres.getDefaultWidth();
        // Size is set from the presentation's own default width and height before resize runs.
        classPres.setSize(wid, hei);
        classPres.resize();
    }

    /**
     * Walks the clients from the end down. For each port, its attached presentations are removed
     * first, re-reading the client list each step, and then the port itself.
     */
    private void removePorts(IJomtPresentation pres, SimpleDiagram diagram) {
        List clients = pres.getClients();
        for (int i = clients.size() - 1; i >= 0; i--) {
            IUPresentation client = (IUPresentation) clients
                    .get(i);
            if (client instanceof IPortPresentation) {
                // ポートに付随する表示を削除する。
                for (int j = client.getClients().size() - 1; j >= 0; j--) {
                    diagram.removePresentation((IUPresentation) client
                            .getClients().get(j));
                }
                diagram.removePresentation(client);
            }
        }

    }

}
