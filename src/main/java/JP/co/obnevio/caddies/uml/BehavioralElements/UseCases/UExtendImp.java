/*
 * Holds an extend relationship between use cases: a base, an extension, a list of extension points
 * and an optional condition. Each setter and list mutator records the change through setChanged.
 * storeState and restoreState move the same four fields into and out of a Hashtable around the
 * superclass's own state. equivalent compares two relationships by their linked use cases, while
 * attributesEqual compares only the condition. The XMI and survive-together methods expose base
 * and extension as the elements this relationship refers to.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationshipImp;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UBooleanExpression;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColorParser;
import unnamed.IconLoader;

/**
 * ユースケース図の「拡張」へのアクセスを扱うクラスです。
 */
public class UExtendImp extends URelationshipImp implements UExtend
{

	  public static final long serialVersionUID = -6566838086678399892L;

	/**
	 * このインスタンスが持つ「基底のユースケース」
	 */
	public UUseCase base = null;

	/**
	 * このインスタンスが持つ「拡張のユースケース」
	 */
	public UUseCase extension = null;

	/**
	 * このインスタンスが持つ「拡張の位置」
	 */
	public List  location = new ArrayList( 0 );

	/**
	 * このインスタンスが持つ「拡張の条件」
	 */
	public UBooleanExpression condition = null;

	/**
	 * 基底のユースケースを設定します。
	 * このインスタンスが持つ基底のユースケースに引数がセットされます。
	 *
	 * @param base set のパラメータ。基底のユースケース
	 */
	  public void setBase( UUseCase base )
	  {
		  this.base = base;
		  setChanged();
	  }

	/**
	 * 基底のユースケースを返します。
	 * setBase(UUseCase Base) にて指定されたユースケースが返ります。
	 *
	 * @return 基底のユースケース
	 */
	  public UUseCase getBase()
	  {
		  return base;
	  }

	/**
	 * 拡張されるユースケースを設定します。
	 * このインスタンスが持つ拡張されるユースケースに引数がセットされます。
	 *
	 * @param extension set のパラメータ。拡張されるユースケース
	 */
	public void setExtension( UUseCase extension )
	{
		this.extension = extension;
		setChanged();
	}

	/**
	 * 拡張をユースケースを返します。
	 * setExtension(UUseCase extension) にて指定されたユースケースが返ります。
	 *
	 * @return 拡張されるユースケース
	 */
	public UUseCase getExtension()
	{
		return extension;
	}

	/**
	 * 拡張位置を追加します。
	 *
	 * @param extension add のパラメータ。
	 */
	  public void addLocation( UExtensionPoint extension )
	  {
		  location.add( extension );
		  setChanged();
	  }

	/**
	 * 拡張位置を削除します。
	 * addLocation(UExtensionPoint Location) にて指定された拡張位置が削除されます。
	 *
	 * @param location remove のパラメータ。拡張位置を指定します。
	 */
	  public void removeLocation( UExtensionPoint location )
	  {
		  this.location.remove( location );
		  setChanged();
	  }

	/**
	 * 拡張位置を全て削除します。
	 */
	  public void removeAllLocations()
	  {
		  location.clear();
		  setChanged();
	  }

	/**
	 * 拡張位置を返します。
	 * addLocation(UExtensionPoint extension) にて指定された拡張位置が返ります
	 *
	 * @return 拡張位置の set
	 */
	  public List getLocations()
	  {
		  // Returns the list field itself, so adding to or removing from it directly does not call
		  // setChanged.
		  return location;
	  }

	/**
	 * 拡張の条件を返します。
	 *
	 * @return 拡張の条件
	 */
	  public UBooleanExpression getCondition()
	  {
		  return condition;
	  }

	/**
	 * 拡張の条件を設定します。
	 * この拡張の条件に引数が設定されます。
	 *
	 * @param condition set のパラメータ。拡張の条件
	 */
	  public void setCondition( UBooleanExpression condition )
	  {
		  // Like the other setters this calls setChanged, so a condition change alone
		  // raises a change notice.
		  this.condition = condition;
		  setChanged();
	  }

	  public void storeState( java.util.Hashtable table )
	  {
		// The superclass state is written first here, while restoreState reads this class's keys
		// first and restores the superclass last.
		super.storeState( table );

		// Null fields are left out of the table, and restoreState keeps the current value when a
		// key is missing, so a field that was null at store time is not cleared on restore.
		if (base != null)
		{
			table.put( "b2", base );
		}

		if (extension != null)
		{
			table.put( "e3", extension );
		}

		if (location != null)
		{
			// The location list goes into the table through ColorParser.copyList rather than as
			// the field itself; restoreState passes it back through the same call.
			table.put( "l1", ColorParser.copyList( location ) );
		}

		if (condition != null)
		{
			table.put( "c6", condition );
		}
	  }

	  public void restoreState( java.util.Hashtable table )
	  {
		UUseCase buf;
		buf = (UUseCase) table.get( "b2" );
		if (buf != null)
		{
			base = buf;
		}

		buf = (UUseCase) table.get( "e3" );
		if (buf != null)
		{
			extension = buf;
		}

		List list = (List) table.get( "l1" );
		if (list != null)
		{
			location = ColorParser.copyList( list );
		}

		UBooleanExpression condi = (UBooleanExpression) table.get( "c6" );
		if (condi != null)
		{
			condition = condi;
		}

		super.restoreState( table );
	  }

	  public String getSearchableTypeString()
	  {
		  return "Extend";
	  }

	  public boolean equivalent( UElement element )
	  {
		boolean requires = super.equivalent( element );
		
		// The superclass check must pass before the cast to UExtend is made; any other element
		// type gives false.
		if( requires == false || ! (element instanceof UExtend) )
		{
			return false;
		}
		
		UExtend target = (UExtend) element;
		
		// The extension use cases are compared first and then the bases, each through its own
		// equivalent method; the condition and locations take no part here.
		return getExtension().equivalent( target.getExtension() )
			&& getBase().equivalent( target.getBase() );
	  }
	  
	  public java.util.List getXMIReferenceElements()
	  {
		java.util.List refers = super.getXMIReferenceElements();
		
		refers.add( base );
		refers.add( extension );
		
		return refers;
	  }

	  public java.util.List getXMISubset()
	  {
		java.util.List list = super.getXMISubset();

		list.add( base );
		list.add( extension );

		return list;
	  }

	  public java.util.List getSurviveTogetherElements(	boolean _deep, java.util.List _leaveElements )
	  {
		// The return value of the superclass call is not used; the caller's _leaveElements list is
		// passed on and is what this method returns.
		super.getSurviveTogetherElements( _deep, _leaveElements );
		java.util.List localList = new ArrayList();
		
		if( _deep == true )
		{
			// Base and extension are offered only on a deep walk; a shallow walk adds nothing from
			// this class.
			localList.add( base );
			localList.add( extension );
		}
		
		addSubElementsIntoSurviveTogetherElements( _deep, _leaveElements, localList );
		
		return _leaveElements;
	
	  }
	  
	  public boolean attributesEqual(UElement element)
	  {
	  	if(super.attributesEqual(element) == false){
	  		return false;
	  	}else{
	  		UExtend extend = (UExtend)element;
	  		// Beyond the superclass attributes only the condition is compared; base, extension and
	  		// locations are not.
	  		return IconLoader.objectsEqual(this.condition, extend.getCondition());
	  		
	  	}
	  }
	  	
	  public void copyAttributes(UElement element)
	  {
	  	super.copyAttributes(element);
	  	
	  	UExtend extend = (UExtend)element;
	  	// Only the condition is copied from the source, and unlike setCondition no setChanged call
	  	// is made.
	  	this.condition = extend.getCondition();
	  }

}  // end of class UExtendImp
