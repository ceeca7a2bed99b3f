/*
 * Holds an include relationship from a base use case to an added use case. Both setters record the
 * change through setChanged. storeState writes the superclass state and then any non-null ends,
 * and restoreState reads the ends back before restoring the superclass. equivalent compares the
 * two ends structurally, while equivalentByID needs the same class, the same ID and ends that
 * match by ID. The XMI and survive-together methods list both ends as referenced elements.
 */
package JP.co.obnevio.caddies.uml.BehavioralElements.UseCases;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.URelationshipImp;

import java.util.ArrayList;

/**
 * ユースケース図の「包含」へのアクセスを扱うクラスです。
 */
public class UIncludeImp extends URelationshipImp implements UInclude
{

	  public static final long serialVersionUID = 6646683401731805496L;

	/**
	 * このインスタンスが持つ「基底のユースケース」
	 */
	public UUseCase base = null;

	/**
	 * このインスタンスが持つ「付加のユースケース」
	 */
	public UUseCase addition = null;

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
	 * 付加されるユースケースを設定します。
	 * このインスタンスが持つ付加されるユースケースに引数がセットされます。
	 *
	 * @param addition set のパラメータ。付加されるユースケース
	 */
	public void setAddition( UUseCase addition )
	{
		this.addition = addition;
		setChanged();
	}

	/**
	 * 付加をユースケースを返します。
	 * setAddition(UUseCase addition) にて指定されたユースケースが返ります。
	 *
	 * @return 付加されるユースケース
	 */
	public UUseCase getAddition()
	{
		return addition;
	}

	public void storeState( java.util.Hashtable table )
	{
		super.storeState( table );

		// A null end is not stored, so restoring from that table leaves the current end in place.
		if (base != null)
		{
			table.put( "b2", base );
		}

		if (addition != null)
		{
			table.put( "a6", addition );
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

		buf = (UUseCase) table.get( "a6" );
		if (buf != null)
		{
			addition = buf;
		}

		super.restoreState( table );
	}

	  public String getSearchableTypeString()
	  {
		  return "Include";
	  }

	public boolean equivalent(UElement element)
	{
		boolean requires = super.equivalent( element );

		if( requires == false || ! (element instanceof UInclude) )
		{
			return false;
		}

		UInclude	target	= ( UInclude ) element;

		// The additions are compared before the bases, and both pairs must be equivalent.
		return getAddition().equivalent( target.getAddition() )
			&& getBase().equivalent( target.getBase() );
	}

	/**
	 * ＩＤで同値比較します。
	 */
	public boolean equivalentByID( UElement element )
	{
		// まず自分と同じクラスか比べます。

		if( element instanceof UIncludeImp )
		{
			// flg stays false unless one of the two branches below sets it.
			boolean flg = false;

			UInclude include = ( UInclude ) element;

			// 次にIDで比べます。

			if( getId().equals( element.getId() ) == true )
			{
				// まずaddition,baseの全てが同値参照か判断します。
				// どれか１つでもnullならば判断できないのでflg=falseのままです。

				if( addition != null && base != null
					&& include.getAddition() != null
					&& include.getBase() != null )
				{
					// Example: with equal IDs, two includes whose additions and bases are all set
					// match only if each pair of ends matches by ID. If both have a null addition
					// but a set base, neither branch applies and the result is false.
					if( addition.equivalentByID( include.getAddition() ) == true
					&& base.equivalentByID( include.getBase() ) == true )
					{
						flg = true;
					}
				}

				// 全てがnullならば、trueになります。

				else if( addition == null && base == null
					&& include.getAddition() == null
					&& include.getBase() == null )
				{
					// Reached only when all four ends are null, so two includes that match by ID
					// and have no ends count as equal.
					flg = true;
				}
			}

			return flg;
		}
		return false;
	}

	public java.util.List getXMIReferenceElements()
	{
		java.util.List refers = super.getXMIReferenceElements();

		refers.add( addition );
		refers.add( base );

		return refers;
	}

	public java.util.List getXMISubset()
	{
		java.util.List list = super.getXMISubset();

		list.add( addition );
		list.add( base );

		return list;
	}

	public java.util.List getSurviveTogetherElements( boolean _deep, java.util.List _leaveElements )
	{
		super.getSurviveTogetherElements( _deep, _leaveElements );
		java.util.List localList = new ArrayList();

		if( _deep == true )
		{
			// Both ends are added only on a deep walk; the caller's list is what this method
			// returns.
			localList.add( base );
			localList.add( addition );
		}

		addSubElementsIntoSurviveTogetherElements( _deep, _leaveElements, localList );

		return _leaveElements;
	}

}  // end of class UIncludeImp
