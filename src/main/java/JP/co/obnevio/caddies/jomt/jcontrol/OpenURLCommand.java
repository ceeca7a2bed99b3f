/*
 * Holds a URL and opens it in a browser through IconLoader when executed. The URL can be given as
 * a string, as a URL object, or as the action string's argument.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.MessageView;

/**
 * 指定されたURLを開くコマンド。
 * 
 */
public class OpenURLCommand extends BaseCommand {
	private URL url;
	
	/**
	 * このComandがブラウザで開くURLをセットします。
	 * 
	 * @param url
	 *            URLの文字列
	 */
	public void setUrl(String url) {
		try {
			// A malformed string is only printed, so the field keeps whatever URL it held before,
			// or stays null.
			this.url = new URL(url);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * このComandがブラウザで開くURLをセットします。
	 * 
	 * @param url
	 *            URL
	 */
	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * アクション文字列の引数をURLの文字列としてセットします。
	 * 
	 * @param url
	 *            URLの文字列
	 */
	public void setParameter(String url) {
		setUrl(url);
	}
	
	/**
	 * このCommandを実行します。
	 */
	public void execute() {
		// With no URL set, execute does nothing.
		if (url == null) {
			return;
		}
		try {
			// ブラウザで URL を開く
			IconLoader.openInBrowser(url);
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}
}
