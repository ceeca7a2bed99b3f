/*
 * Sets up the create-or-update diagram command for class diagrams, with creation delegated to the
 * class diagram command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class CreateOrUpdateClassDiagramCommand extends CreateOrUpdateDiagramCommand {
	/**
	 * コンストラクタ
	 */
	public CreateOrUpdateClassDiagramCommand() {
		this.diagramType = "Class Diagram";
		this.diagramCommand = new CreateClassDiagramFromPrjCommand();
	}
}
