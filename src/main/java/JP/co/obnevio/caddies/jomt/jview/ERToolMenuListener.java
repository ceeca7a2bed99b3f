/*
 * Updates which tool menu items are enabled each time the menu opens. The UML-to-ER conversion
 * item is recognised because its ActionCommand listener's name matches a resource message, and it
 * is enabled only while a current model exists. Every other item is enabled only when
 * isConversionAvailable finds an ER datatype.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import unnamed.ActionCommand;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

public class ERToolMenuListener implements MenuListener {

	public void menuCanceled(MenuEvent e) {
		// 何もしない
	}

	public void menuDeselected(MenuEvent e) {
		// 何もしない
	}

	public void menuSelected(MenuEvent e) {
		// メニューの利用可能, 不可を取得
		String commandName = 
			ResourceManager.getManagementWindowMessages().
				getString("managementview.menu.tool.convert_uml_to_er.action");
		boolean isEnabled = isConversionAvailable();
		
		//選択されたメニューの子メニューコンポーネントを取得
		Component[] components = ((JMenu)e.getSource()).getMenuComponents();
		
		//ClassDiagram -> ERDiagramメニュー以外の
		//使用不可設定を行う
		for (int i = 0; i < components.length; i++) {
			JMenuItem mi = (JMenuItem)components[i];
			// An item with no ActionCommand listener keeps the empty name and so follows the
			// other-items rule; if several are attached, the last one's name counts.
			String name = "";
			for(ActionListener al : mi.getActionListeners()){
				if(al instanceof ActionCommand){
					name = ((ActionCommand)al).getName();
				}
			}
			
			if(name.equals(commandName)){
				// The conversion item depends only on a current model being open, not on the ER
				// datatype.
				if(ElementUtil.getCurrentModel() == null){
					mi.setEnabled(false);
				}
				else{
					mi.setEnabled(true);
				}
			}
			else{
				mi.setEnabled(isEnabled);
			}
		}
	}
	
	private boolean isConversionAvailable() {
		//ER用のデータ型が取得できなければ変換不可
		if( ElementUtil.getCurrentERDatatype() == null ) {
			return false;
		}
		return true;
	}
	
}
