/*
 * Points the inherited file at the welcome model under the default model folder, choosing the
 * extension by edition, then opens it through the parent command's execute.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.io.File;

import unnamed.IconLoader;
import unnamed.LicenseManager;
import unnamed.ResourceManager;

/**
 * welcomeモデルを開くコマンドクラス。
 * 
 * 
 */
public class OpenWelcomeCommand extends OpenPrjSeqCommand{
	
	/**
	 * コンストラクタ。
	 */
	public OpenWelcomeCommand(){
	}
	
	/**
	 * welcomeモデルを開く。
	 */
	public void execute() {
		String file_ext = "";
		// Edition "T" uses the JUTH extension; every other edition uses the standard project
		// extension.
		if(ResourceManager.getEdition().equals("T")){
			file_ext = Project.FILE_EXTENTION_JUTH;
		} else {
			file_ext  = Project.FILE_EXTENTION;
		}
		// The license manager is marked initialized before the file is opened.
		LicenseManager.initialized = true;
		file = new File(IconLoader.getDefaultModelFilePath() + LicenseManager.welcomeModel + file_ext);
		
		super.execute();
		
	}

}
