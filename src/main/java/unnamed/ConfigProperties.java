/*
 * Looks up configuration values across a stack of ResourceBundles, where the most recently added
 * bundle wins. Values from the default GUI bundle are accepted only for display-type keys; any
 * other hit there is ignored so that an earlier bundle can supply it. Missing keys raise
 * MissingResourceException, except through getStringArray.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 複数の ResourceBundle からリソースを検索します。
 */
public class ConfigProperties {

	/**
	 * ResourceBundle のリストです。
	 */
	public List bundles = new ArrayList();

	/**
	 * bundlesに引数の内容を追加します
	 * @param bundle 追加するエレメント
	 */
	public void addBundle(ResourceBundle bundle) {
		// Null bundles are ignored.
		if (bundle == null) return; 
		bundles.add(bundle);
	}

	/**
	 * bundlesに引数の内容を追加します
	 * @param w 追加するバンドルを持つインスタンス
	 */	
	public void addBundles(ConfigProperties w) {
		for (Iterator<ResourceBundle> iter = w.getBundles().iterator(); iter.hasNext();) {
			addBundle(iter.next());
		}
	}

	/**
	 * bundleを返します
	 * @return bundleのリスト 
	 */
	private List getBundles() {
		return Collections.unmodifiableList(bundles);
	}

	public String getString(String aKey) {
		return (String) getObject(aKey);
	}

	/**
	 * A missing key yields a zero-length array instead of an exception.
	 */
	public String[] getStringArray(String key) {
		String str = null;
		try {
			str = getString(key);
		} catch (MissingResourceException e) {
		}
		return str != null ? ColorParser.splitWords(str) : new String[0]; 
	}

	/**
	 * Compared by identity in getObject to recognise the default bundle in the list.
	 */
	private ResourceBundle defaultBundle = GuiResources.getInstance().getBundle();
	
	public final Object getObject(String aKey){
		Object ret = null; 
		// Searches from the last bundle back to the first, so later bundles override earlier ones.
		for(int i = bundles.size()-1;i > -1;i--){
			ResourceBundle bundle = (ResourceBundle)bundles.get(i);
			try{
				ret = bundle.getObject(aKey);
			}catch (MissingResourceException e) {
			}
			// For example, "x.label" found in the default bundle is returned, but "x.actions"
			// found there is discarded and the search moves on to the next earlier bundle.
			if (ret != null) {
		
				// 既定のバンドルからはラベル等の一部のキーのみ採用する
				if (bundle == defaultBundle 
					&& !(aKey.endsWith(".label")
						|| aKey.endsWith(".tooltip") 
						|| aKey.endsWith(".message")
						|| aKey.endsWith(".key")
						|| aKey.endsWith(".title")
						|| aKey.equals("emf.font.sequence") 
						|| aKey.equals("url.manual")
						|| aKey.equals(
							"managementview.menu.help.jude_home.action")
						|| aKey.equals("managementview.menu.edit.copys")
						|| aKey.equals(
							"managementview.menu.tool.export_image")
						|| aKey.equals("diagramview.popupmenu.copys")
						|| aKey.equals(
							"ui.export_rtf.group.diagram.image_format")
						|| aKey.equals(
							"ui.export_rtf.group.diagram.add_image_link")))
					ret = null;
				else
					break;
			}
		}
		if ( ret == null ) {
			throw new MissingResourceException("Can't find resource for bundle "
						 + getClass().getName() + ", key " + aKey,
			     getClass().getName(), aKey);
		}
		return ret;
	}

	/**
	 * Lists the keys of all bundles, newest bundle first; a key defined in several bundles appears
	 * once per bundle.
	 */
	public List getKeys2() {
		ArrayList keys = new ArrayList();
		for(int i = bundles.size()-1;i > -1;i--){
			ResourceBundle bundle = (ResourceBundle)bundles.get(i);
			Enumeration enums = bundle.getKeys();
			while( enums.hasMoreElements() ){
				keys.add( (String)enums.nextElement() );
			}
		}
		return keys;
	}
}
