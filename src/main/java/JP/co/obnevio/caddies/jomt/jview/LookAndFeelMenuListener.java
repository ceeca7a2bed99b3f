/*
 * Rebuilds a Look and Feel menu each time it opens. populateLookAndFeelMenu clears the menu and
 * adds one radio item per installed Look and Feel to a shared ButtonGroup. It then selects the
 * item whose class matches the active Look and Feel. Each item is wired to an ActionCommand built
 * from its command string.
 */
package JP.co.obnevio.caddies.jomt.jview;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import unnamed.ActionCommand;

public class LookAndFeelMenuListener implements MenuListener{

	
	public void menuCanceled(MenuEvent e) {
		//何もしない
	}

	public void menuDeselected(MenuEvent e) {
		//何もしない
	}

	public void menuSelected(MenuEvent e) {
		populateLookAndFeelMenu((JMenu)e.getSource());
	}
	
	//渡されたMenuの子メニューを表示します。
	private void populateLookAndFeelMenu(JMenu lAndFMenu){
		
		// インストール済みのLook&Feelのリストを取得
		UIManager.LookAndFeelInfo[] lfArray = UIManager.getInstalledLookAndFeels();
		
		// 現在のLook&Feelを取得
		String nowLAndFName = UIManager.getLookAndFeel().getClass().getName();
		
		// Menuをクリア
		lAndFMenu.removeAll();
		
		// グルーピングのために、ボタングループを生成
		ButtonGroup buttonGroup = new ButtonGroup();
		
		for ( int i=0 ; i<lfArray.length ; i++ ) {
			   
		   // Look&Feelの名前を取得
		   UIManager.LookAndFeelInfo lf = lfArray[i];
		   String lfName = lf.getName();
		   
		   // Look&Feel用のラジオボタンを生成
			JMenuItem lfMenuItem = createLookAndFeelItem(lfName);
			 
			// Menuに追加
			lAndFMenu.add(lfMenuItem);
			// The ButtonGroup makes the radio items mutually exclusive, so selecting one clears
			// the others.
			buttonGroup.add(lfMenuItem);
		   
		   // 現在のLook&Feelなら、更に選択状態にする
		   if( lf.getClassName().equals(nowLAndFName)) {
			   // The match uses class names, while the item's label is the display name.
			   lfMenuItem.setSelected(true);
		   }
		}
	}
	
	//渡された名前でアイテムを生成して返します。
	private JMenuItem createLookAndFeelItem(String item){
		
		//アイテムを生成
		JMenuItem lfItem = new JRadioButtonMenuItem(item);
		
		//アクションコマンドをセット
		String command = "ChangeLookAndFeel%"+item;
		// For a Look and Feel named "Metal" the command is "ChangeLookAndFeel%Metal", the same
		// string that is given to the ActionCommand listener.
		lfItem.setActionCommand(command);
		
		//リスナーをセットし、返す
		lfItem.addActionListener(new ActionCommand(command));
		return lfItem;
	}

}
