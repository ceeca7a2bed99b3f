/*
 * Applies a body color per stereotype to the rectangle presentations of every classifier and
 * package in the current project document. The color map and the overwrite flag come from the
 * ColumnSettings built by createColumnSettings, and a null result cancels the command. With
 * overwrite on, every matching presentation in the model is recolored; with it off, only
 * presentations in the active diagram editor's diagram are. All writes share one transaction,
 * which is rolled back on a BadTransactionException or any RuntimeException.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ColumnSettings;
import unnamed.DiagramEditorView;
import unnamed.DrawingSettings;
import unnamed.ElementKey;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.ModelDocument;
import unnamed.Paint;

/**
 * 背景色をステレオタイプ毎に設定するコマンド。
 */
public class SetStereotypeColorCommand extends BaseCommand {

    /**
     * {@inheritDoc}
     * 
     * 対象のプレゼンテーションのステレオタイプに応じて、設定された背景色を適用する。
     */
    public void execute() {
        try {
            Project project = AppContext.recentHistory.getCurrentProject();
            // With no open project, the command ends silently.
            if (project == null) {
                return;
            }
            EntityStore ddm = project.doc;
            ColumnSettings settings = createColumnSettings();
            // Null means the settings state loop reached its end state before its last state, so
            // nothing is changed.
            if (settings == null) {
                return;
            }
            Map colorMap = settings.getColorMap();
            boolean overwrite = settings.isOverwrite();
            List diagramPrs = null;

            // diagramPrs stays null when no diagram editor is active. In that case non-overwrite
            // mode skips every presentation and the command writes nothing.
            DiagramEditorView deditor = AppContext.sessionManager.getActiveDiagramEditor();
            if (deditor != null) {
                diagramPrs = deditor.getDiagram2().getPresentations();
            }

            try {
                ddm.startTransaction();
                
                // If the store is not a ModelDocument, the ClassCastException is a
                // RuntimeException, so it triggers the rollback below and is then reported by the
                // outer catch.
                ModelDocument umldoc = (ModelDocument)ddm;
                Iterator j = umldoc.getClassifiers().iterator();
                
                while (j.hasNext()) {
                    UClassifier um = (UClassifier)j.next();
                    // A stereotype with no entry in the map gives null, and the classifier is
                    // skipped.
                    Paint c = getColor(colorMap, um);
                    if (c == null) {
                        continue;
                    }
                    List jprs = um.getPresentations();
                    Iterator k = jprs.iterator();
                    while (k.hasNext()) {
                        Object o = k.next();
                        // Only rectangle presentations get a body color; other presentation kinds
                        // in the list are skipped.
                        if (!(o instanceof IRectPresentation)) {
                            continue;
                        }
                        IRectPresentation jpr = (IRectPresentation)o;
                        if (overwrite) {
                            // The color is written only when it differs, so presentations that
                            // already match are not touched inside the transaction.
                            if (!jpr.getBodyColor().equals(c)) {
                                jpr.setBodyColor(c);
                            }
                        } else {
                            if (diagramPrs == null) {
                                continue;
                            }
                            // contains is a linear search of the diagram's list for each
                            // presentation.
                            if (diagramPrs.contains(jpr)) {
                                if (!jpr.getBodyColor().equals(c)) {
                                    jpr.setBodyColor(c);
                                }
                            }
                        }
                    }
                }

                // Packages go through a second pass with the same rules. Their presentation list
                // is typed as IRectPresentation, so no instanceof filter is applied.
                j = umldoc.getPackages().iterator();
                
                while (j.hasNext()) {
                    UPackage um = (UPackage)j.next();
                    Paint c = getColor(colorMap, um);
                    if (c == null) {
                        continue;
                    }
                    List<IRectPresentation> jprs = um.getPresentations();
                    Iterator<IRectPresentation> k = jprs.iterator();
                    while (k.hasNext()) {
                        IRectPresentation jpr = k.next();
                        if (overwrite) {
                            if (!jpr.getBodyColor().equals(c)) {
                                jpr.setBodyColor(c);
                            }
                        } else {
                            if (diagramPrs == null) {
                                continue;
                            }
                            if (diagramPrs.contains(jpr)) {
                                if (!jpr.getBodyColor().equals(c)) {
                                    jpr.setBodyColor(c);
                                }
                            }
                        }
                    }
                }

                ddm.commitTransaction();
                // The editor goes back to the default mode only after a successful commit.
                AppContext.modeManager.update(false);
            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                ddm.rollbackTransaction();
            } catch (RuntimeException e) {
                // Runtime failures also undo the partial changes, then rethrow to the outer catch,
                // which reports them.
                ddm.rollbackTransaction();
                throw e;
            }
        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }

    /**
     * Builds the settings for the project pane's element key and runs its state loop. The settings
     * are returned as soon as the current state is the last state, and the start state is advanced
     * and reactivated. Null is returned once the end state is reached first: start, advance, last
     * returns the settings, while start, advance, end returns null.
     */
    private ColumnSettings createColumnSettings() {
        ElementKey key = (ElementKey)AppContext.sessionManager.getProjectPane()
                .getWrapper();
        DrawingSettings.setContext(key);
        ColumnSettings settings = AppContext.viewPreferences.createColumnSettings(key);
        settings.setActive(true);
        // 設定の状態に応じて、適用・再表示・終了を判定する
        do {
            if (settings.getCurrentState() == settings.getLastState()) {
                return settings;
            }
            if (settings.getCurrentState() == settings.getStartState()) {
                settings.advance();
                settings.setActive(true);
            }
        } while (settings.getCurrentState() != settings.getEndState());
        return null;
    }

    /**
     * A null stereotype string is replaced by an empty key before the lookup. The result is null
     * when the map has no entry for that key.
     */
    private Paint getColor(Map colorMap, UClassifier um) {
        String stereotype = SimpleModelElement.getStereotypeString(um);
        if (stereotype == null) {
            stereotype = "";
        }
        return (Paint)colorMap.get(stereotype);
    }

    /**
     * Same lookup as the classifier overload, applied to packages.
     */
    private Paint getColor(Map colorMap, UPackage um) {
        String stereotype = SimpleModelElement.getStereotypeString(um);
        if (stereotype == null) {
            stereotype = "";
        }
        return (Paint)colorMap.get(stereotype);
    }
}
