/*
 * Ticks the alias entry of a menu when it opens. menuSelected reads the current alias pattern from
 * LanguageAliasUtil and selects each child item whose action command carries that pattern after
 * its "%", using extractAliasArgument to split the command.
 */
package JP.co.obnevio.caddies.jomt.jview;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import unnamed.LanguageAliasUtil;

public class AliasMenuListener implements MenuListener{

	public void menuCanceled(MenuEvent e) {
		//何もしない
	}

	public void menuDeselected(MenuEvent e) {
		//何もしない
	}

	public void menuSelected(MenuEvent e) {
		//現在のエイリアス設定を取得
		String pattern = LanguageAliasUtil.getAliasPattern();
		
		//選択されたメニューの子メニューコンポーネトを取得
		Component[] components = ((JMenu)e.getSource()).getMenuComponents();
		
		//対象の子メニューをチェック
		for (int i = 0; i < components.length; i++) {
			// Every child component is cast to JMenuItem, so this menu is expected to hold only
			// items.
			JMenuItem mi = (JMenuItem)components[i];
			//現在のエイリアス設定と等しければチェック
			if(pattern.equals(extractAliasArgument(mi.getActionCommand()))){
				// Only matching items are set selected; no item is deselected here.
				mi.setSelected(true);
			}
		}
	}
	
	/**
	 * アクションコマンドからエイリアス引数を抽出して返します。
	 * ここでは、アクションコマンドの"%"より後の文字を引数として返します。 
	 * @param actionCommand アクションコマンド
	 * @return エイリアス引数
	 */
	private String extractAliasArgument(String actionCommand){
		// Stays empty when there is nothing to extract.
		String ret = "";

		//アクションコマンドから"%"のインデックスを求める
		int index = actionCommand.indexOf("%");
		
		//引数があれば抽出する(区切り文字があって、かつ、後ろに文字があるか・・・)
		if(index != -1 && index != actionCommand.length()-1){
			// Takes the text after the first "%": "ChangeLookAndFeel%Metal" gives "Metal" and
			// "a%b%c" gives "b%c", while a command with no "%" or ending in "%" keeps the empty
			// string.
			ret = actionCommand.substring(index+1);
		}
		
		return ret;
	}
}
