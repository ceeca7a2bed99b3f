/*
 * Names the link end at the clicked point of a selected link after its instance, with the first
 * letter lowered, then highlights that end. execute requires exactly one selected object that is a
 * binary relation presentation whose model is a link. It maps the click point into model
 * coordinates to choose the end and stores the name in a store transaction. After commit,
 * updateLinkEndState uses getSelectedPresentation to find the matching end figure in the editor's
 * selection model, fills and selects it, and repaints the view.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;

import java.awt.Point;
import java.util.List;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ExtensionPointFigure;
import unnamed.MessageView;
import unnamed.PresentationRef;

public class SetLinkRoleNameCommand extends BaseCommand {

    /** 
     * {@inheritDoc}
     */
    public void execute() {
        try {
            DiagramEditorView ud = AppContext.sessionManager.getActiveDiagramEditor();
            if (ud == null) {
                return;
            }
            Object[] objs = ud.getSelectedObjects();
            // Anything but exactly one selected object stops the command. The single object must
            // be a PresentationRef, otherwise the cast fails and the outer handler reports it.
            if (objs.length != 1) {
                return;
            }
            PresentationRef ref = (PresentationRef) objs[0];
            IUPresentation p = ref.getPresentation();
            if (!(p instanceof IBinaryRelationPresentation)) {
                return;
            }
            IBinaryRelationPresentation binaryPresentation = (IBinaryRelationPresentation) p;
            UModelElement me = binaryPresentation.getModel();
            if (!(me instanceof ULink)) {
                return;
            }
            ULink link = (ULink) me;

            // クリック位置をモデル座標に変換
            Point getPoint = getClickPoint();
            // getClickPoint gives view coordinates, which are converted per axis through the
            // editor viewport. The link end for that point is then chosen using the link's outer
            // points.
            CoordinateMapper viewport = ud.getViewport();
            double x = viewport.toModelX(getPoint.x);
            double y = viewport.toModelY(getPoint.y);
            ULinkEnd curr = IconLoader.getLinkEnd(link, new Pnt2d(x,y), binaryPresentation.getOuterPoints());
            Project project = AppContext.recentHistory.getCurrentProject();
            EntityStore store = project.doc;
            //メンバ名
            SimpleLinkEnd simpleLinkEnd = new SimpleLinkEnd(store, curr);
            // The role name comes from the end's instance name; for example, an instance named
            // Order gives order.
            String name = lowerFirstChar(curr.getInstance().getNameString());
            try {
                store.startTransaction();
                simpleLinkEnd.setName(name);
                store.commitTransaction();
                // The highlight is updated only after a successful commit.
                updateLinkEndState(curr);
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                // A failed transaction is reported and then rolled back.
                store.rollbackTransaction();
            } finally {
            }

        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

    /**
     * Return given string whose first character is lowered.
     */
    private String lowerFirstChar(String name) {
        // Null or empty names give an empty string. Otherwise only the first character is lowered,
        // so ABC becomes aBC.
        if (name != null && !name.equals("")) {
            String first = Character.toString(Character
                    .toLowerCase(name.charAt(0)));
            String last = name.substring(1);
            return first.concat(last);
        }
        return "";
    }

    /**
     * get selected presenrtation.
     */
    public Object getSelectedPresentation() {
        DiagramEditorView dia = AppContext.sessionManager.getActiveDiagramEditor();
        Object[] arr = dia.getSelectedObjects();
        // Only the first selected object counts, and only when it is a PresentationRef; an empty
        // or null selection gives null.
        if ((arr != null) && (arr.length != 0) && (arr[0] instanceof PresentationRef)) {
            return arr[0];
        } else {
            return null;
        }
    }

    /**
     * Link End の色等を解除する.
     */
    private void updateLinkEndState(ULinkEnd curr) {
        Object obj = getSelectedPresentation();
        DiagramEditorView diagram = AppContext.sessionManager.getActiveDiagramEditor();
        java.util.List list = diagram.getSelectionModel().getModelElements();
        for (int i = 0; i < list.size(); i++) {
            // Each element of the selection model must be an ExtensionPointFigure, and only those
            // with flag 64 set are examined further.
            if (((ExtensionPointFigure) list.get(i)).hasFlag(64)) {
                PresentationRef p = (PresentationRef) ((ActiveFigure) list.get(i)).getOwner();
                ExtensionPointFigure currentFigure =
                    (ExtensionPointFigure) list.get(i);
                if (currentFigure.getPresentationRef() != null) {
                    PresentationRef fp =
                        (
                            PresentationRef) ((ExtensionPointFigure) list.get(
                                i)).getPresentationRef();
                    UElement end =
                        fp.getElement();
                    if (list.get(i) instanceof ActiveFigure) {
                        // A figure qualifies when its owner is the selected presentation and its
                        // reference element is the chosen link end. The first editable one is
                        // filled and selected, and the loop stops there.
                        if (p == (PresentationRef) obj) {
                            if (end instanceof ULinkEnd) {
                                if ((ULinkEnd) end == curr) {
                                    ActiveFigure f = (ActiveFigure) list.get(i);
                                    if (f.isEditable()) {
                                        f.setFilled(true);
                                        f.onSelectChanged(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The view is repainted whether or not a matching figure was found.
        diagram.repaintView();
    
    }
}
