/*
 * Holds an ordered list of UMultiplicityRange values plus an optional uid string, with methods to
 * add, insert, remove and clear ranges. Callers reach the live list through getMultiplicityRanges,
 * and elements are read back as UMultiplicityRange by index, so only such objects belong in it.
 * equals compares range by range in order, and isUnknown treats an empty list or a single unknown
 * range as no multiplicity.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.undo.StateEditable;

import unnamed.ColorParser;

public final class UMultiplicity implements Serializable, Cloneable ,StateEditable{
	
	public static final long	serialVersionUID	= 7663152683801487786L;

	private String uid = null;
	private List	multiplicityRange	= new ArrayList(1);

	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	public String getUid()
	{
		return this.uid;
	}

	public List getMultiplicityRanges(){
		return multiplicityRange;
	}

	/**
	 * Returns the range at the given index, or null when the index is past the end.
	 */
	public UMultiplicityRange getMultiplicityRange(int at){
		// A negative index is not caught here and reaches the list's own bounds check.
		if (at >= multiplicityRange.size()) return null;
		return (UMultiplicityRange)multiplicityRange.get(at);
	}
	
	public void addMultiplicityRange(UMultiplicityRange mr){
		multiplicityRange.add(mr);
	}

	public void addMultiplicityRange(int index, UMultiplicityRange mr){
		multiplicityRange.add(index, mr);
	}

	public void addAllMultiplicityRanges(List elems){
		// Elements are not type-checked; anything but UMultiplicityRange causes a
		// ClassCastException when read by index or by isUnknown.
		multiplicityRange.addAll(elems);
	}

	public void removeMultiplicityRange(int index){
		multiplicityRange.remove(index);
	}
	
	public void removeMultiplicityRange(UMultiplicityRange m){
		multiplicityRange.remove(m);
	}

	public void removeAllMultiplicityRanges(){
		multiplicityRange.clear();
	}

	public Object clone(){
		UMultiplicity ln = null;
		try{
			ln = (UMultiplicity)super.clone();
		}
		catch(CloneNotSupportedException e){
			throw new InternalError();
		}
		
		// The clone's range list is whatever ColorParser.copyList returns for this list, while uid
		// is the same String reference.
		ln.multiplicityRange = ColorParser.copyList(multiplicityRange); 
		
		return ln;
	}

	/**
	 * Equal when both hold equal ranges in the same order.
	 */
	public boolean equals(Object obj){
		if(obj != null
				&& ColorParser.classOf(this).equals(ColorParser.classOf(obj))){
			UMultiplicity mr = (UMultiplicity)obj;
			int size = multiplicityRange.size();
			// Order matters: ranges 0..1 then 3 do not equal 3 then 0..1.
			if (size != 
				mr.getMultiplicityRanges().size()) return false;
			else{
				for(int i=0; i<size; i++){
					if (!getMultiplicityRange(i).equals(
						mr.getMultiplicityRange(i))) 
						return false;
				}
			}
		}else{
			return false;
		}
		return true;
	}

	/**
	 * True when there is no range or only one unknown range.
	 */
	public boolean isUnknown(){
		if (multiplicityRange.size()==0){
			return true;
		}else{
			if (multiplicityRange.size()==1
				&& ((UMultiplicityRange)multiplicityRange.get(0)).isUnknown())
				return true;
		}
		return false;
	}

	public void restoreState(Hashtable state){
	
	}

	public void storeState(Hashtable state){
	
	}
}
