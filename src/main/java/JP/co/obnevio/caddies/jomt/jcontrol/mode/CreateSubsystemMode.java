/*
 * Subsystem variant of the package creation mode. It overrides the hooks that supply the command,
 * the presentation, the command name and the initial size, so that subsystem objects are created
 * in place of packages.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreatePackageCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateSubsystemCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.SubsystemPresentation;

import unnamed.AppContext;

/**
 * サブシステム生成モードクラスです。<br>
 * 
 *
 */

public class CreateSubsystemMode extends CreatePackageMode {

	private final double defaultWidth = 200.0;

	
	/**
	 * Subsystemを作成するCommandを生成します。<br>
	 */
	public CreatePackageCommand createCommand(){
		CreatePackageCommand command =
			new CreateSubsystemCommand();

		return command;
	}

	/**
	 * サブシステムPresentationを生成します。<br>
	 */	
	public IPackagePresentation createPresentation(){
		
		ISubsystemPresentation pack =
			new SubsystemPresentation();
		
		// Whether details are shown starts from the uml.subsystem.detail_visibility view
		// preference.
		pack.setDetailVisibility(
				AppContext.viewPreferences.getBooleanWithDefault("uml.subsystem.detail_visibility"));
		
		return pack;
	}
	
	/**
	 * コマンド名を返します。
	 */
	public String getCommandName(){
		return "CreateSubsystem";	
	}
	
	public void initPresentation(final IPackagePresentation pack){
		
		// Height leaves 120 units below the name block, e.g. a 30-unit block gives 150; the cast
		// requires an ISubsystemPresentation, such as the one createPresentation builds.
		double height = ((ISubsystemPresentation)pack).getHeadNameBlockHeight() + 120.0;
		
		pack.setAutoResize(true);
		pack.setWidth(defaultWidth);
		pack.setHeight(height);
	}
}
