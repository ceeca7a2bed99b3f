package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;

import unnamed.AbstractDiagramView;
import unnamed.AppContext;
import unnamed.DimensionProvider;
import unnamed.MessageView;
import unnamed.ModelEditorUtils;
import unnamed.PresentationRef;
import unnamed.UseCasePresenter;

/**
 * ユースケース記述エディタを開くコマンドです。
 *
 * Opens a use case description editor for each given use case, or for each selected use case when
 * none were given. When multiple editors are not allowed, an editor already open for the use case
 * is activated instead.
 */
public class OpenUCDescriptionEditorCommand extends AbstractEditorOpenCommand {

    /** ユースケースのリスト */
    private List usecases = null;

    /**
     * 編集するユースケースを設定します。
     * @param usecases ユースケースのリスト
     */
    public void setUsecases(List usecases) {
        // This list stays after execute. A later run of the same instance opens the same use cases
        // again, without reading the selection.
        this.usecases = usecases;
    }

    /**
     * Opens the description editor of a use case; anything else is ignored.
     */
    public void openEditor(Object element) {
        // This replaces any list set before with this single use case, then runs execute.
        if (element instanceof UUseCase) {
            List list = new ArrayList();
            list.add(element);
            setUsecases(list);
            execute();
        }
    }

    /**
     * コマンドを実行します。
     */
    public void execute() {
        try {
            if (usecases == null) {
                usecases = collectUseCases();
            }
            if (usecases.isEmpty()) {
                return;
            }
            boolean allowMultiEditor =
                AppContext.viewPreferences.getBooleanWithDefault("basic.allow_multi_editor");
            for (Iterator it = usecases.iterator(); it.hasNext();) {
                UUseCase useCase = (UUseCase) it.next();
                UseCasePresenter opened = null;
                // When multiple editors are allowed, a new editor is always opened, even for a use
                // case that already has one.
                if (!allowMultiEditor) {
                    opened = findEditor(useCase);
                }
                if (opened != null) {
                    AppContext.sessionManager.activateEditor(opened);
                } else {
                    DimensionProvider provider =
                        AppContext.sessionManager.getProjectPane().getPalette();
                    UseCasePresenter presenter = new UseCasePresenter(useCase, provider);
                    AppContext.sessionManager.addEditor(presenter);
                }
            }
            // The view is redrawn once after all editors are opened or activated.
            AppContext.sessionManager.redraw();
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Returns the open description editor of the use case, compared by identity, or null.
     */
    private UseCasePresenter findEditor(UUseCase useCase) {
        // Every editor is assumed to be an AbstractDiagramView. Any other editor throws, and
        // execute reports the error.
        Object[] editors = AppContext.sessionManager.getEditors().toArray();
        for (int i = 0; i < editors.length; i++) {
            AbstractDiagramView editor = (AbstractDiagramView) editors[i];
            if (editor instanceof UseCasePresenter
                && ((UseCasePresenter) editor).getUseCase() == useCase) {
                return (UseCasePresenter) editor;
            }
        }
        return null;
    }

    /**
     * 選択されているユースケースを取得します。
     * @return ユースケースのリスト
     */
    private List collectUseCases() {
        List list = new ArrayList();
        Collection selected = ModelEditorUtils.getInstance().getSelectedElements();
        // The diagram's popup (its items are named by their diagramview keys) opens the use cases
        // selected on the diagram.
        if (event != null && event.getSource() instanceof JMenuItem
            && String.valueOf(((JMenuItem) event.getSource()).getName()).startsWith("diagramview.")) {
            selected = new ArrayList();
            Object[] refs = AppContext.sessionManager.getActiveDiagramEditor().getSelectedObjects();
            for (int i = 0; i < refs.length; i++) {
                // Every selected object on the diagram is assumed to be a PresentationRef.
                selected.add(((PresentationRef) refs[i]).getElement());
            }
        }
        for (Iterator it = selected.iterator(); it.hasNext();) {
            Object element = it.next();
            // Selected elements other than use cases are skipped, so a selection without use cases
            // opens nothing.
            if (element instanceof UUseCase) {
                list.add(element);
            }
        }
        return list;
    }
}
