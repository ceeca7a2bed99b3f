/*
 * Gives a role name to the association end that IconLoader picks for a click on an association
 * line, then selects that end's figure on the canvas. execute needs exactly one selected
 * presentation, which must be a binary relation whose model is a UAssociation; it maps the click
 * point into model coordinates and passes it with the relation's outer points to IconLoader. The
 * end is named after its type, with the first letter lowercased, in its own transaction, and only
 * after a successful commit does selectEnd look for the matching figure. selectEnd compares
 * figures against the first selected presentation, so the selection must still hold the same
 * reference.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import java.awt.Point;
import java.util.List;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.CanvasView;
import unnamed.CoordinateMapper;
import unnamed.DiagramEditorView;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ExtensionPointFigure;
import unnamed.MessageView;
import unnamed.PresentationRef;

public class SetAssociationRoleCommand extends BaseCommand {

    public void execute() {
        try {
            DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
            if (editor == null) {
                return;
            }
            Object[] objs = editor.getSelectedObjects();
            // No selection or several selected objects leave the model untouched.
            if (objs.length != 1) {
                return;
            }
            // The single selection is cast to PresentationRef; any other object throws, and the
            // outer catch reports it.
            PresentationRef ref = (PresentationRef) objs[0];

            IUPresentation p = ref.getPresentation();

            if (!(p instanceof IBinaryRelationPresentation)) {
                return;
            }
            IBinaryRelationPresentation rp = (IBinaryRelationPresentation) p;

            UModelElement el = rp.getModel();
            if (!(el instanceof UAssociation)) {
                return;
            }
            UAssociation association = (UAssociation) el;
            // The click point is converted one axis at a time by the editor's coordinate mapper
            // before it is handed to IconLoader with the relation's outer points.
            Point point = getClickPoint();
            CoordinateMapper mapper = editor.getViewport();
            double mx = mapper.toModelX(point.x);
            double my = mapper.toModelY(point.y);
            UAssociationEnd assend =
                createAssociationEnd(
                    association,
                    new Pnt2d(mx, my),
                    rp.getOuterPoints());
            EntityStore doc =
                AppContext.sessionManager.getCurrentProject().doc;
            SimpleAssociationEnd abd =
                new SimpleAssociationEnd(doc, assend);
            // For example, a type named Customer gives the role name customer; a null or empty
            // type name gives an empty role name.
            String name = decapitalize(assend.getType().getNameString());
            try {
                doc.startTransaction();
                abd.setName(name);
                doc.commitTransaction();
                // Selection happens only after the commit succeeds; a rollback skips it.
                selectEnd(assend);
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }

    }

    public UAssociationEnd createAssociationEnd(
        UAssociation association,
        Pnt2d s,
        Pnt2d[] lines) {
        UAssociationEnd instance = null;

        instance = IconLoader.getAssociationEnd(association, s, lines);

        return instance;
    }

    /**
     * Only the first character is lowercased, e.g. "URLValue" becomes "uRLValue".
     */
    private String decapitalize(String name) {
        if (name == null || name.equals("")) {
            return "";
        }
        char chars[] = name.toCharArray();
        chars[0] = Character.toLowerCase(chars[0]);
        return new String(chars);
    }

    /**
     * Returns the first selected object only when it is a PresentationRef; an empty selection or
     * another type gives null.
     */
    public Object getSelectedPresentation() {
        Object last = null;
        DiagramEditorView diagramEditor = AppContext.sessionManager.getActiveDiagramEditor();
        Object[] presentations = diagramEditor.getSelectedObjects();
        if (presentations == null || presentations.length == 0 ||
            !(presentations[0] instanceof PresentationRef)) {
            return null;
        }
        last = presentations[0];
        return last;
    }

    /**
     * Scans the canvas figures for an editable ActiveFigure whose ref is the current first
     * selection and whose element is the given end, fills it and marks it selected, and stops at
     * the first match; the editor is repainted whether or not a match was found.
     */
    private void selectEnd(UAssociationEnd end) {
        Object presentation = getSelectedPresentation();
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();

        CanvasView canvas = editor.getSelectionModel();
        List figures = canvas.getModelElements();

        for (int i = 0; i < figures.size(); i++) {
            Object figure = figures.get(i);
            // Figures without flag 64 are skipped; every figure is cast to ExtensionPointFigure
            // here, so a figure of any other type would throw.
            if (!((ExtensionPointFigure) figure).hasFlag(64)) {
                continue;
            }
            if (figure instanceof ActiveFigure) {
                PresentationRef ref =
                    (PresentationRef) ((ActiveFigure) figure)
                        .getPresentationRef();
                if (((ExtensionPointFigure) figure).getPresentationRef() == null) {
                    continue;
                }
                UElement UE =
                    ((PresentationRef) ((ExtensionPointFigure) figure)
                        .getPresentationRef())
                        .getElement();
                if (figure instanceof ActiveFigure) {
                    // ref == presentation compares identity, so the figure must carry the same
                    // PresentationRef object that is first in the selection.
                    if (ref == presentation &&
                        UE instanceof UAssociationEnd &&
                        (UAssociationEnd) UE == end) {
                        ActiveFigure af = (ActiveFigure) figure;
                        if (af.isEditable()) {
                            af.setFilled(true);
                            af.onSelectChanged(true);
                            break;
                        }
                    }
                }

            }
        }
        editor.repaintView();

    }
}
