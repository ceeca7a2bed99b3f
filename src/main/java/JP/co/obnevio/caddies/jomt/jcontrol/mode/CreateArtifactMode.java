/*
 * Supplies the artifact-specific parts to the inherited classifier creation mode: a
 * CreateArtifactCommand, an ArtifactPresentation and the command name "CreateComponent".
 * isEditable limits editing to component presentations.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateArtifactCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

public class CreateArtifactMode extends CreateClassifierMode {

	public CreateClassifierCommand createCommand() {
		return new CreateArtifactCommand();
	}

	public ILabelPresentation createPresentation() {
		return new ArtifactPresentation();
	}

	public String getCommandName3() {
		return "CreateComponent";
	}
	
	/**
	 * 表現がコンポーネントの表現であれば true を返します。<br>
	 * 
	 * @param presentation 判定する表現
	 */
	public boolean isEditable(IJomtPresentation presentation) {
		// Any presentation that implements IComponentPresentation qualifies, and every other kind
		// returns false.
		return presentation instanceof IComponentPresentation;
	}
}
