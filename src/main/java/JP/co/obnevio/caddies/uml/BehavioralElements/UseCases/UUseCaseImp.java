/*
 * Holds a use case with five relation lists: extends, includes, inverse extend bases, inverse
 * additions and extension points. It also keeps a per-element style map from property names to
 * string values. Every list mutator calls setChanged, and every list getter hands back the field
 * itself. storeState and restoreState move the style map and all five lists through a Hashtable
 * before the superclass state. The style methods read and edit that map and supply font defaults
 * from TextMetrics; mergeClone strips all relation lists from the clone, and readObject rebuilds a
 * missing style map after deserialization.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.golf.util.JEntry;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.Core.StyleSupportAccessor;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifierImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ColorParser;
import unnamed.ConfigProperties;
import unnamed.TextMetrics;

/**
 * ユースケース要素へのアクセスを扱うクラスです。
 */
public class UUseCaseImp extends UClassifierImp implements UUseCase
{

	public static final long serialVersionUID = 3991962064857010313L;
	
	//Map<PropertyName, PropertyValue> styles
	private Map styleMap = new HashMap();
	/**
	 * このインスタンスが持つ「拡張リレーションのエンドのset」
	 */
	public List extend = new ArrayList( 0 );

	/**
	 * このインスタンスが持つ「包含リレーションのエンドのset」
	 */
	public List include = new ArrayList( 0 );

	/**
	 * このインスタンスが持つ「拡張リレーションのエンドのset」
	 */
	public List extendBaseInv = new ArrayList( 0 );

	/**
	 * このインスタンスが持つ「包含リレーションのエンドのset」
	 */
	public List additionInv = new ArrayList( 0 );

	/**
	 * このユースケースが持つ「拡張ポイントのset」
	 */
	public List extensionPoint = new ArrayList( 0 );

	/**
	 * 拡張リレーションのエンドを追加します。
	 * 
	 * @param extend add のパラメータ。拡張リレーションのエンド
	 */
	public void addExtend( UExtend extend )
	{
		// List.add accepts the same extend twice, and removeExtend then drops only the first
		// occurrence.
		this.extend.add( extend );
		setChanged();
	}

	/**
	 * 拡張リレーションのエンドを削除します。
	 * addExtend(UExtend extend) にて指定された拡張リレーションのエンドが削除されます。
	 * 
	 * @param extend remove のパラメータ。拡張リレーションのエンド
	 */
	public void removeExtend( UExtend extend )
	{
		this.extend.remove( extend );
		setChanged();
	}

	/**
	 * 拡張リレーションのエンドを全て削除します。
	 */
	public void removeAllExtends()
	{
		extend.clear();
		setChanged();
	}

	/**
	 * 拡張リレーションのエンドを返します。
	 * addExtend(UExtend extend) にて指定された拡張リレーションのエンドが返ります。
	 * 
	 * @return 拡張リレーションのエンド
	 */
	public List getExtend()
	{
		// Returns the list itself; changes made through it bypass setChanged.
		return extend;
	}

	/**
	 * 包含リレーションのエンドを追加します。
	 * 
	 * @param include add のパラメータ。包含リレーションのエンド
	 */
	public void addInclude( UInclude include )
	{
		this.include.add( include );
		setChanged();
	}

	/**
	 * 包含リレーションのエンドを削除します。
	 * addInclude(UInclude include) にて指定された包含リレーションのエンドが削除されます。
	 * 
	 * @param include remove のパラメータ。包含リレーションのエンド
	 */
	public void removeInclude( UInclude include )
	{
		this.include.remove( include );
		setChanged();
	}

	/**
	 * 包含リレーションのエンドを全て削除します。
	 */
	public void removeAllIncludes()
	{
		include.clear();
		setChanged();
	}

	/**
	 * 包含リレーションのエンドを返します。
	 * addInclude(UInclude include) にて指定された包含リレーションのエンドが返ります。
	 * 
	 * @return 包含リレーションのエンド
	 */
	public List getInclude()
	{
		return include;
	}

	/**
	 * 拡張リレーションのエンド逆参照を追加します。
	 * 
	 * @param extend add のパラメータ。拡張リレーションのエンド逆参照
	 */
	public void addExtendBaseInv( UExtend extend )
	{
		extendBaseInv.add( extend );
		setChanged();
	}

	/**
	 * 拡張リレーションのエンド逆参照を削除します。
	 * addExtendBaseInv(UExtend extend) にて指定された拡張リレーションのエンド逆参照が削除されます。
	 * 
	 * @param extend remove のパラメータ。拡張リレーションのエンド逆参照
	 */
	public void removeExtendBaseInv( UExtend extend )
	{
		extendBaseInv.remove( extend );
		setChanged();
	}

	/**
	 * 拡張リレーションのエンド逆参照を全て削除します。
	 */
	public void removeAllExtendBaseInvs()
	{
		extendBaseInv.clear();
		setChanged();
	}

	/**
	 * 拡張リレーションのエンド逆参照を返します。
	 * addExtendBaseInv(UExtend extend) にて指定された拡張リレーションのエンド逆参照が返ります。
	 * 
	 * @return 拡張リレーションのエンド逆参照
	 */
	public List getExtendBaseInv()
	{
		return extendBaseInv;
	}

	/**
	 * 包含リレーションのエンド逆参照を追加します。
	 * 
	 * @param addition add のパラメータ。包含リレーションのエンド逆参照
	 */
	public void addAdditionInv( UInclude addition )
	{
		this.additionInv.add( addition );
		setChanged();
	}

	/**
	 * 包含リレーションのエンド逆参照を削除します。
	 * addAdditionInv(UInclude addition) にて指定された包含リレーションのエンド逆参照が削除されます。
	 * 
	 * @param addition remove のパラメータ。包含リレーションのエンド逆参照
	 */
	public void removeAdditionInv( UInclude addition )
	{
		this.additionInv.remove( addition );
		setChanged();
	}

	/**
	 * 包含リレーションのエンド逆参照を全て削除します。
	 */
	public void removeAllAdditionInvs()
	{
		additionInv.clear();
		setChanged();
	}

	/**
	 * 包含リレーションのエンド逆参照を返します。
	 * addAdditionInv(UInclude addition) にて指定された包含リレーションのエンド逆参照が返ります。
	 * 
	 * @return 包含リレーションのエンド逆参照の set
	 */
	public List getAdditionInvs()
	{
		return additionInv;
	}

	/**
	 * 拡張ポイントを追加します。
	 * 
	 * @param extensionPoint add のパラメータ。
	 */
	public void addExtensionPoint( UExtensionPoint extensionPoint )
	{
		// Points are kept in insertion order, and this method does not set the point's owning use
		// case.
		this.extensionPoint.add( extensionPoint );
		setChanged();
	}

	/**
	 * 拡張ポイントを削除します。
	 * addExtensionPoint(UExtensionPoint Location) にて指定された拡張ポイントが削除されます。
	 * 
	 * @param extensionPoint remove のパラメータ。拡張ポイントを指定します。
	 */
	public void removeExtensionPoint( UExtensionPoint extensionPoint )
	{
		this.extensionPoint.remove( extensionPoint );
		setChanged();
	}

	/**
	 * 拡張ポイントを全て削除します。
	 */
	public void removeAllExtensionPoints()
	{
		extensionPoint.clear();
		setChanged();
	}

	/**
	 * 拡張ポイントを返します。
	 * addExtensionPoint(UExtensionPoint extensionPoint) にて指定された拡張ポイントが返ります
	 * 
	 * @return 拡張ポイントの set
	 */
	public List getExtensionPoints()
	{
		return extensionPoint;
	}

	public void storeState( java.util.Hashtable table )
	{
		// styleMap is null after removeStyleMap empties it; then no style entry is stored, and a
		// later restore from that table keeps whatever map is current.
		if (styleMap != null)
		{
			table.put("s27", ColorParser.copyMap(styleMap));
		}

		if (extend != null)
		{
			table.put( "e1", ColorParser.copyList( extend ) );
		}

		if (include != null)
		{
			table.put( "i5", ColorParser.copyList( include ) );
		}

		if (extendBaseInv != null)
		{
			table.put( "e13", ColorParser.copyList( extendBaseInv ) );
		}

		if (additionInv != null)
		{
			table.put( "a25", ColorParser.copyList( additionInv ) );
		}

		if (extensionPoint != null)
		{
			table.put( "e4", ColorParser.copyList( extensionPoint ) );
		}

		// This class's keys are stored before the superclass state, and restoreState also restores
		// the superclass last.
		super.storeState( table );
	}

	public void restoreState( java.util.Hashtable table )
	{
		// Each missing key leaves the current field in place; a present value replaces it with the
		// ColorParser result.
		Map map = (Map) table.get("s27");
		if (map != null)
		{
			styleMap = ColorParser.copyMap(map);
		}
		
		List list;
		list = (List) table.get( "e1" );
		if (list != null)
		{
			extend = ColorParser.copyList( list );
		}

		list = (List) table.get( "i5" );
		if (list != null)
		{
			include = ColorParser.copyList( list );
		}

		list = (List) table.get( "e13" );
		if (list != null)
		{
			extendBaseInv = ColorParser.copyList( list );
		}

		list = (List) table.get( "a25" );
		if (list != null)
		{
			additionInv = ColorParser.copyList( list );
		}

		list = (List) table.get( "e4" );
		if (list != null)
		{
			extensionPoint = ColorParser.copyList( list );
		}

		super.restoreState( table );
	}

	public String getSearchableTypeString()
	{
		return "UseCase";
	}

	public java.util.List getMergeSubset()
	{
		java.util.List list = super.getMergeSubset();
		// The merge subset takes outgoing extends and inverse additions but not includes or
		// inverse extend bases; extension points are added only when the list is non-null and
		// non-empty.
		list.addAll( getExtend() );
		list.addAll( getAdditionInvs() );

		java.util.List extensionPoints = getExtensionPoints();
		if (extensionPoints != null && extensionPoints.isEmpty() == false)
		{
			list.addAll( extensionPoints );
		}

		return list;
	}

	public java.util.List getXMISubset()
	{
		java.util.List list = super.getXMISubset();
		// Only the outgoing extend and include lists join the XMI subset; the inverse lists and
		// extension points stay out.
		list.addAll( extend );
		list.addAll( include );

		return list;
	}

	public java.util.List getSurviveTogetherElements( boolean _deep, java.util.List _leaveElements )
	{
		super.getSurviveTogetherElements( _deep, _leaveElements );
		java.util.List localList = new ArrayList();

		// Unlike UExtendImp and UIncludeImp, the relation lists are added only when _deep is
		// false; a deep walk adds nothing from this class.
		if( _deep == false )
		{
			localList.addAll( additionInv );
			localList.addAll( extend );
			localList.addAll( extendBaseInv );
			localList.addAll( include );
		}

		addSubElementsIntoSurviveTogetherElements( _deep, _leaveElements, localList );

		return _leaveElements;
	}

	public Object mergeClone()
	{
		// The clone comes from the superclass and is cast to UUseCase; each removeAll call below
		// also marks the clone changed.
		UUseCase clone = (UUseCase) super.mergeClone();

		// mergeClone する時に繋がってはまずい要素を無くす。
		// AdditionInvs,Extends,ExtendBaseInvs,ExtensionPoints,Includes

		clone.removeAllAdditionInvs();
		clone.removeAllExtends();
		clone.removeAllExtendBaseInvs();
		clone.removeAllExtensionPoints();
		clone.removeAllIncludes();

		return clone;
	}

	/**
	 * ユースケースの属性が等しいかを判断します。
	 * @param element 比較するユースケース
	 * @return ユースケースの属性が等しければtrue,等しくなければfalse
	 */
	public boolean attributesEqual(UElement element)
	{
		if( element instanceof UUseCase == false )
		{
			return false;

		}else
		{
			UUseCase useCase = (UUseCase)element;
			List additions = useCase.getAdditionInvs();

			// The inverse addition lists are checked with ColorParser.sameElementIds before the
			// superclass attributes; a non-use-case element gives false without reaching the
			// superclass.
			if( ColorParser.sameElementIds(getAdditionInvs(), additions) == false )
			{
				return false;
			}else
			{
				return super.attributesEqual( element );

			}
		}

	}

	/**
	 * スタイルエントリを追加
	 * @param entry スタイルエントリ
	 */
	public void addStyleEntry(JEntry entry){

		String key   = entry.getKey();
		String value = entry.getValue();

		// A new map is created if removeStyleMap has set the map to null.
		if (styleMap == null)
			styleMap = new HashMap();
		// A later entry with the same key replaces the earlier value.
		getStyleMap().put(key,value);

	}

	/**
	 * スタイルマップを登録
	 */
	public void addStyleMap(String key, String value)
	{
		// Unlike addStyleEntry, this marks the element changed; a null map is created anew.
		setChanged();
		if (styleMap == null)
			styleMap = new HashMap();
		styleMap.put(key, value);
	}

	/**
	 * スタイルマップをリセット
	 */
	public void clearStyleMap()
	{
		// Clearing leaves an empty map rather than null; when there is no map, setChanged is
		// skipped.
		if (styleMap == null)
			return;
		setChanged();
		styleMap.clear();
	}

	public Map getAllStylesWithAuto()
	{
		// No merged style view is built here, so callers get null.
		return null;
	}

	/**
	 * ダイアグラムから継承される値を取得
	 */
	public String getDefaultStyleFromDiagram(String propName)
	{
		return null;
	}

	/**
	 * プロジェクトから継承される値を取得
	 */
	public String getDefaultStyleFromProject(UModel project, String propName)
	{
		// The project argument is not used. Font style, size and name come from
		// TextMetrics.getDefaultFont and are turned into strings with String.valueOf; any other
		// property gives null.
		if (propName.equals("font.style"))
		{
			return String.valueOf(TextMetrics.getDefaultFont().getStyle());
		}
		if (propName.equals("font.size"))
		{
			return String.valueOf(TextMetrics.getDefaultFont().getSize());
		}
		if (propName.equals("font.name"))
		{
			return String.valueOf(TextMetrics.getDefaultFont().getName());
		}

		return null;
	}

	/**
	 * システムから継承される値を取得
	 */
	public String getDefaultStyleFromSystem(String propName)
	{
		// The three font keys go to the system font helper; other names are looked up in the
		// system resource.
		if (propName.equals("font.name")) {
            return getDefaultStyleFontFromSystem(propName);
        }
        if (propName.equals("font.style")) {
            return getDefaultStyleFontFromSystem(propName);
        }
        if (propName.equals("font.size")) {
            return getDefaultStyleFontFromSystem(propName);
        }
        
        ConfigProperties system = StyleSupportAccessor.getSystemResource();
		if (system == null)
		{
			return null;
		}
		
        try {
            // The lookup key is propName unchanged, from getStyleKeyForSystem. Any exception from
            // the lookup gives null, as does a missing resource.
            return system.getString(getStyleKeyForSystem(propName));
        } catch (Exception ignore) {
            return null;
        }
	}
    
    /**
     * Reads the font from TextMetrics.getSystemFont on each call; only the size needs
     * String.valueOf, and an unknown name gives null.
     */
    private String getDefaultStyleFontFromSystem(String name) {
        JFont font = TextMetrics.getSystemFont();
        if (name.equals("font.name")) {
            return font.getFontName();
        }
        if (name.equals("font.style")) {
            return font.getFontStyle();
        }
        if (name.equals("font.size")) {
            return String.valueOf(font.getFontSize());
        }
        
        return null;
    }

	/**
	 * ダイアグラムから継承するときの検索用キーを返す。
	 * 
	 * @param propName スタイル名　
	 */
	public String getStyleKeyForDiagram(String propName)
	{
		return null;
	}

	/**
	 * プロジェクトから継承するときの検索用キーを返す。
	 * 
	 * @param propName スタイル名
	 */
	public String getStyleKeyForProject(String propName)
	{
		return null;
	}

	/**
	 * システムから継承するときの検索用キーを返す。
	 * 
	 * @param propName スタイル名
	 */
	public String getStyleKeyForSystem(String propName)
	{
		// System lookups use the property name as the key, while the diagram and project key
		// methods return null.
		return propName;

	}

	/**
	 * 要素のスタイルマップを返す
	 */
	public Map getStyleMap()
	{
		return styleMap;
	}

	/**
	 * スタイルマップから指定キーの値を取得
	 */
	public String getStyleMapFromKey(String propName)
	{
		if (styleMap == null)
		{
			return null;
		}

		// Gives null both when there is no map and when the key is absent.
		return (String) styleMap.get(propName);

	}

	/**
	 * スタイルの値を<auto>を考慮して取得
	 */
	public String getValueStringWithAuto(String propName)
	{
		return StyleSupportAccessor.getValueStringWithAuto(this, propName);
	}

	/**
	 * スタイルキーがサポートされているかを調べる
	 */
	public boolean isSupportedStyleKey(String propName)
	{
		// True only when this element's own map holds a non-null value for the key, so a property
		// given only by the default methods counts as unsupported.
		if (getStyleMapFromKey(propName) == null)
		{
			return false;
		}

		return true;
	}

	/**
	 * スタイルマップから指定キーの値のエントリを削除
	 */
	public void removeStyleMap(String key)
	{
		if (styleMap == null)
			return;

		setChanged();
		styleMap.remove(key);
		// The map is dropped to null once empty; addStyleMap and addStyleEntry create a new one,
		// and readObject recreates it on deserialization.
		if (styleMap.keySet().isEmpty())
		{
			styleMap = null;
		}

	}

	/**
	 * スタイルマップを設定する.
	 */
	public void setStyleMap(Map map)
	{
		// The given map becomes the field without a setChanged call; passing null leaves the same
		// state as removeStyleMap emptying the map.
		styleMap = map;
	}

	public void setStyles(Map map)
	{

	}

	/**
	 * 要素の所属するプロジェクトを返す
	 */
	public UModel getProject()
	{
		// The project is found by StyleSupportAccessor from this element.
		return StyleSupportAccessor.getProject(this);
	}

	//ダミー
	public boolean isBindedByUMLNotation()
	{
		return false;
	}

	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		// スタイルマップが無ければ作り直す
		if (styleMap == null)
		{
			// Callers of getStyleMap then get an empty map rather than null after loading.
			styleMap = new HashMap();
		}
	}

}  // End of class UUseCaseImp
