/*
 * Opens an element chosen from the project tree. A RiskControlMatrix opens in a table editor set
 * up with its own resource bundle; every other element goes to the base command unchanged.
 */
package com.fenralia.judebiz.control.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramsFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenModelCommonTableEditorCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

import com.fenralia.judebiz.model.RiskControlMatrix;

public class BizOpenDiagramsFromPrjCommand extends OpenDiagramsFromPrjCommand {
    public void openElement(UElement el) {
        if (!(el instanceof RiskControlMatrix)) {
            super.openElement(el);
            return;
        }
        OpenModelCommonTableEditorCommand openCommand =
            new OpenModelCommonTableEditorCommand();
        // The element and the bundle name are both set on the command before executeCommand runs
        // it.
        openCommand.openEditor(el);
        openCommand.setBundleName("com.fenralia.judebiz.resource.RiskControlMatrixTable");
        executeCommand(openCommand);
    }
}
