/*
 * Holds an extension point: a location reference and the use case that owns it. The constructor
 * starts with a new ULocationReference and no owner, and both setters record the change through
 * setChanged. storeState and restoreState move the two fields through a Hashtable before the
 * superclass state in both directions. copyAttributes and attributesEqual deal with the location
 * and visibility, not with the owning use case.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElementImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.ULocationReference;

/**
 * 拡張ポイントへのアクセスを扱うクラスです。
 */
public class UExtensionPointImp extends UModelElementImp
												implements UExtensionPoint
{

	public static final long serialVersionUID = -2289918682607114052L;

	/**
	 * このインスタンスが持つ「位置用のテキスト」
	 */
	public ULocationReference location;

	/**
	 * このインスタンスが持つ「拡張ポイントを持つユースケース」
	 */
	public UUseCase extensionPointInv;

	/**
	 * Class constructor.
	 */
	public UExtensionPointImp()
	{
		super();
		location = new ULocationReference();
		extensionPointInv = null;
	}

	/**
	 * 位置用のテキストを返します。
	 * @return 位置用のテキスト
	 */
	public ULocationReference getLocation()
	{
		return location;
	}

	/**
	 * 位置用のテキストを設定します。
	 * この拡張ポイントの位置用のテキストに引数がセットされます。
	 *
	 * @param location set のパラメータ。位置用のテキスト。
	 */
	public void setLocation( ULocationReference location )
	{
		this.location = location;
		setChanged();
	}

	/**
	 * 拡張ポイントを持つユースケースを返します。
	 * @return 拡張ポイントを持つユースケース
	 */
	public UUseCase getExtensionPointInv()
	{
		return this.extensionPointInv;
	}

	/**
	 * 拡張ポイントを持つユースケースを設定します。
	 * このインスタンスが持つ拡張ポイントを持つユースケースに引数がセットされます。
	 *
	 * @param extensionPointInv set のパラメータ。拡張ポイントを持つユースケース
	 */
	public void setExtensionPointInv( UUseCase extensionPointInv )
	{
		this.extensionPointInv = extensionPointInv;
		setChanged();
	}

	public void storeState( java.util.Hashtable table )
	{
		// Only non-null fields are stored; on restore a missing key leaves the field as it is.
		if (location != null)
		{
			table.put( "l1", location );
		}

		if (extensionPointInv != null)
		{
			table.put( "e5", extensionPointInv );
		}

		// Unlike the relationship classes, this class puts its own keys into the table before the
		// superclass state.
		super.storeState( table );
	}

	public void restoreState( java.util.Hashtable table )
	{
		ULocationReference locat = (ULocationReference) table.get( "l1" );
		if (locat != null)
		{
			location = locat;
		}

		UUseCase invs = (UUseCase) table.get( "e5" );
		if (invs != null)
		{
			extensionPointInv = invs;
		}

		super.restoreState( table );
	}

	  public void copyAttributes(UElement element)
	  {
	  	super.copyAttributes(element);
	  	UExtensionPoint extensionPoint = (UExtensionPoint)element;
	  	// The source's location reference object is shared rather than rebuilt, and the owning use
	  	// case is not copied.
	  	this.location 	= extensionPoint.getLocation();
	  }

	  public boolean attributesEqual(UElement uelement)
	  {
	  	boolean flag =  super.attributesEqual( uelement );

	  	if( flag == false )
	  	{
	  		return false;

	  	}
	  	else
	  	{
	  		// After the superclass check, visibility must also match; the location itself is not
	  		// compared.
	  		if( visibilityEqual( (UModelElement) uelement) == false )
	  		{
	  			return false;
	  		}
	  	}

	  	return true;
	  }

} // end of class UExtensionPointImp
