/*
 * Sets up the create-or-update diagram command for activity diagrams, with creation delegated to
 * the activity diagram command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

public class CreateOrUpdateActivityDiagramCommand extends CreateOrUpdateDiagramCommand {
	/**
	 * コンストラクタ
	 */
	public CreateOrUpdateActivityDiagramCommand() {
		this.diagramType = "Activity Diagram";
		this.diagramCommand = new CreateActivityDiagramFromPrjCommand();
	}
}
