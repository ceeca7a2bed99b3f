package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Prints the element of the active editor.
 */
public class SingleDiagramPrintJob extends PrintBase {

    public SingleDiagramPrintJob(boolean containLinkedDiagram) {
        super(containLinkedDiagram);
    }

    /**
     * Nothing is chosen: the job prints the active editor's element. Returns false when no
     * editor is active.
     */
    public boolean showDialog() {
        AbstractDiagramView editor = AppContext.sessionManager.getActiveEditor();
        if (editor == null) {
            return false;
        }
        // A new one-element list replaces any earlier choice, so the job prints exactly the active
        // editor's element.
        diagrams = new ArrayList();
        diagrams.add(editor.getTarget());
        return true;
    }

    public ElementPrintable createPrintable(Object object) {
        return new ElementPrintable(object) {
            // The open editor whose element is this same object (an identity check).
            public AbstractDiagramView findView(Object target) {
                Iterator iterator = AppContext.sessionManager.getEditors().iterator();
                while (iterator.hasNext()) {
                    AbstractDiagramView view = (AbstractDiagramView) iterator.next();
                    // Identity rather than equals, so only the editor showing this very object is
                    // reused.
                    if (view.getTarget() == target) {
                        return view;
                    }
                }
                return null;
            }

            // Reached only when the editor was closed after the job was set up.
            public AbstractDiagramView createView(Object target) {
                DimensionProvider provider = AppContext.sessionManager.getProjectPane().getPalette();
                AbstractDiagramView view;
                if (target instanceof UUseCase) {
                    UseCasePresenter presenter = new UseCasePresenter((UUseCase) target, provider);
                    presenter.setPrinting(true);
                    view = presenter;
                } else {
                    // Every target that is not a use case is cast to UDiagram. Any other type
                    // throws ClassCastException.
                    DiagramViewInfo info = new DiagramViewInfo((UDiagram) target, new CoordinateMapper());
                    view = new DiagramEditorView(info, provider);
                    // The view built for printing is made read-only.
                    view.getEditor().setEditable(false);
                }
                // Marks the view as built by the job rather than taken from an open editor.
                created = true;
                return view;
            }
        };
    }
}
