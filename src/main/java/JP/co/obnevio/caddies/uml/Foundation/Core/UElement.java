package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.util.IExObservable;
import JP.co.obnevio.caddies.uml.util.Searchable;

import java.util.List;

import unnamed.ReadOnlyEntity;

public interface UElement extends IExObservable, Searchable , ReadOnlyEntity {
	
	/**
	 * UElementImp returns null; subclasses may supply an owner for XMI output.
	 */
	public UElement getXMINamespace();
	
        public List getXMIReferenceElements();
		public List getXMISubset();
		
		public String getId();
		public void setId(String id);
		
		public String getUid();
		public void setUid(String uid);
                
        /**
         * Stored and restored with the element's state. clone(true) resets it to false.
         */
        public boolean isUnsolvedFlag() ;
		public void setUnsolvedFlag(boolean unsolvedFlag) ;

                /**
                 * Stored and restored with the element's state. clone(true) resets it to 0.
                 */
                void setVersion(int i);

                int getVersion();

    //
    // methods
    //
	
	public List getMergeSubset();
	
	/**
	 * Judges if element is equivalent to this one.
	 * @param UElement element	the compared object.
	 * @return boolean	If true, they are equivalent, and if false, they are NOT.
	 */
	public boolean equivalent( UElement element );
		
	/**
	 * Judges if element is equivalent to this one with ID.
	 * @param UElement	the compared object.
	 * @return boolean	If true, they are equivalent, and if false, they are NOT.
	 */
	public boolean equivalentByID( UElement element );

	/*
	 * Compares received element and self attributes.<br>
	 * Compares completely.<br>
	 *<br>
	 * Difference:<br>
	 * if attributes are different, they are different.<br>
	 */
	public boolean attributesEqual(UElement obj);

	/*
	 * A set of UModelElement to survoive together when merging the project.<br>
	 * An parameter mergeFlg represent whether a set of model elements to merge<br>
	 * or and not to merge.<br>
	 */
	public List getSurviveTogetherElements(boolean mergeFlg, List elems);

	/*
	 * Copy attributes to received object.<br>
	 * Copy all attributes but relations.<br>
	 *
	 * @param obj Copy from this object.
	 */
	public void copyAttributes(UElement obj);

	
	/*
	 * Overrides clone method of java.lang.Object.<br>
	 * Make copy without ID, Unsolved and Version.<br>
	 *
	 */
	public Object clone();

   /**
    * In UElementImp, true gives a copy with a new ID, a cleared unsolved flag and version 0, while
    * false keeps all three. Both clear read-only.
    */
   Object clone(boolean mode);

}
