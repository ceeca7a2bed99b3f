/*
 * Stores the styles of the single selected presentation, automatic ones included, in the shared
 * paste buffer.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.Map;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;

public class CopyStyleCommand extends BaseCommand {

    public void execute() {
        DiagramEditorView diagramEditor =
            AppContext.sessionManager.getActiveDiagramEditor();
        if ( null == diagramEditor ) {
            return;
        }
        UPresentation[] presentations =
            diagramEditor.getPresentations();

        // None or several selected presentations leave the paste buffer untouched.
        if ( null == presentations || 1 != presentations.length ) {
            return;
        }

        Map stylesMap = presentations[0].getAllStylesWithAuto();
        // Pasting is allowed only when the diagram is not read-only.
        AppContext.pasteBuffer
            .setPasteAble( !diagramEditor.getDiagram2().isReadOnly() );
        AppContext.pasteBuffer.setMap( stylesMap );

    }
}
