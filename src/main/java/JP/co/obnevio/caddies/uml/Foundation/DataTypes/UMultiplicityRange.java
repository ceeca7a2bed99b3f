/*
 * Stores one multiplicity range as an int lower and upper bound, with UNDEFINED for an unset bound
 * and UNLIMITED for "*", and offers static helpers around it. Text such as "0..*, 3" is split by
 * toMultiplicityRanges or by the String check methods, each token going through
 * toMultiplicityRange and then an int[] check; toRangeString turns ranges back into the same comma
 * form. getMultiplicityRanges builds and validates ranges from a node array, throwing
 * UMLSemanticsException on bad input.
 */
package JP.co.obnevio.caddies.uml.Foundation.DataTypes;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.ColorParser;

public final class UMultiplicityRange implements Serializable{
	
	public static final long	serialVersionUID	= -7034479319225695075L;

	private String uid = null;

	/**
	 * Lower Value
	 */
	private int		lower				= UMultiplicityRange.UNDEFINED;

	/**
	 * Upper Value
	 */
	private int		upper				= UMultiplicityRange.UNDEFINED;

	/**
	 * Marks an unset bound
	 */
	public static final int	UNDEFINED			= -100;
	
	/**
	 * Marks an unbounded end ("*")
	 */
	public static final int	UNLIMITED			= -1;
	
	public UMultiplicityRange()
	{
		
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	public String getUid()
	{
		return this.uid;
	}

	public UMultiplicityRange(int lower, int upper)
	{
		setRange(lower, upper);
	}
	
	public void setRange(int lower, int upper)
	{
		// Either bound UNDEFINED makes the whole range unknown, e.g. setRange(2, UNDEFINED) sets
		// both ends to UNDEFINED.
		if (lower != UNDEFINED && upper != UNDEFINED)
		{
			// A lower of UNLIMITED stands for a lone "*", so both ends become UNLIMITED whatever
			// upper was, e.g. (-1, 5) gives -1 and -1.
			if (lower == UNLIMITED)
				this.lower = this.upper = UNLIMITED;
			else
			{
				setUpAndLow(lower, upper);
			}
		}
		else
		{
			setUnknown();
		}
	}
	
	/*
	 * Keeps the current bounds when a bounded range is reversed or negative.
	 */
	public void setUpAndLow(int lower, int upper)
	{
		// No exception is thrown on rejected input; e.g. new UMultiplicityRange(3, 1) stays
		// unknown, since both fields keep UNDEFINED.
		if (upper != UNLIMITED)
		{
			if (lower > upper)
			{
				return;
			}
			
			if (upper < 0)
			{
				return;
			}
		}
		else
		{
			// With an UNLIMITED upper the lower is stored without any test, e.g. (0, -1) for
			// "0..*".
			this.lower = lower;
			this.upper = upper;
			return;
		}
		
		this.lower = lower;
		this.upper = upper;
	}
	
	public int getLower()
	{
		return this.lower;
	}
	
	public int getUpper()
	{
		return this.upper;
	}
	
	public void setUnknown()
	{
		this.lower = UNDEFINED;
		this.upper = UNDEFINED;
	}
	
	public boolean isUnknown()
	{
		// Both ends must be UNDEFINED; setLowerString or setUpperString can leave just one end
		// UNDEFINED, which does not count as unknown.
		return lower == UNDEFINED && upper == UNDEFINED;
	}
	
	
	/////////////////////////////////////////////////////////////////////////
	/// Utils
	
	
	public static boolean checkMultiplicityRange(String strMr)
	{
		
		/*
		 * Split to multiplicity ranges
		 */
		StringTokenizer st = new StringTokenizer(strMr, " ,");
		// Empty or all-separator text yields no tokens and so returns true; the first bad token
		// stops the scan.
		boolean bResult = true;
		
		while(st.hasMoreTokens())
		{
			if (!(checkMultiplicityRange(UMultiplicityRange.toMultiplicityRange(st.nextToken()))))
			{
				bResult = false;
				break;
			}
		}
		
		return bResult;
	}
	
	public static boolean checkCardinalityRange(String strCr)
	{
		
		/*
		 * Split to multiplicity ranges
		 */
		StringTokenizer st = new StringTokenizer(strCr, " ,");
		boolean bResult = true;
		
		while(st.hasMoreTokens())
		{
			if (!(checkMultiplicityRange(
					UMultiplicityRange.toMultiplicityRange(st.nextToken()))))
			{
				bResult = false;
				break;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Checks a parsed range: one value, or a lower and an upper bound.
	 */
	public static boolean checkMultiplicityRange(int[] values){
		if(values == null){
			return false;
		}
		
		// A single value is a fixed count; of the negatives only UNDEFINED (from empty text) and
		// UNLIMITED ("*") pass, so {-100} and {-1} are valid but {-5} is not.
		if (values.length == 1){
			if (values[0] < 0){
				if (values[0] == UMultiplicityRange.UNDEFINED ||
					values[0] == UMultiplicityRange.UNLIMITED)
					return true;
				else
					return false;
			}else{
				return true;
			}
		}
		
		// A pair needs lower >= 0 and an upper that is UNLIMITED or a count not below lower: {0,
		// -1} passes, {3, 1} and {-1, 2} fail. Any other length is invalid.
		if (values.length == 2){
			if (values[0] < 0) return false;
			else{
				if (values[1] == UMultiplicityRange.UNLIMITED) return true;
				else if ((values[1]) < 0) return false;
				else if (values[0] > values[1]) return false;
				else return true;
			}
		}

		return false;
	}
	
	/**
	 * Like checkMultiplicityRange, but a bounded upper end must be at least 1.
	 */
	public static boolean checkCardinalityRange(int[] values){
		if(values == null){
			return false;
		}
		
		if (values.length == 1){
			if (values[0] < 0){
				if (values[0] == UMultiplicityRange.UNDEFINED ||
					values[0] == UMultiplicityRange.UNLIMITED)
					return true;
				else
					return false;
			}else{
				return true;
			}
		}
		
		if (values.length == 2){
			if (values[0] < 0) return false;
			else{
				if (values[1] == UMultiplicityRange.UNLIMITED) return true;
				else if ((values[1]) < 1) return false;
				else if (values[0] > values[1]) return false;
				else return true;
			}
		}

		return false;
	}
	
	/**
	 * Parses a comma or space separated list of ranges into lower/upper pairs.
	 */
	public static int[][] toMultiplicityRanges(String strMr)
	{
		
		/*
		 * Split to multiplicity ranges
		 */
		StringTokenizer st = new StringTokenizer(strMr, " ,");
		List al = new ArrayList();
		while(st.hasMoreTokens()) {
			al.add(st.nextToken());
		}
		
		int[][] values = new int[al.size()][2];
		
		for (int i = 0; i < al.size(); i++)
		{
			/*
			 * value[0] : range lower
			 * value[1] : range upper
			 */
			int[] value = toMultiplicityRange((String)al.get(i));
			// This only parses; bound order is not checked, so "5..2" gives {5, 2} without error.
			if (value == null)
				throw new UMLSemanticsException("invalid_multiplicity.message");
			values[i][0] = value[0];
			// A single value fills both ends, e.g. "3" gives {3, 3}, "*" gives {-1, -1}, while
			// "0..*" gives {0, -1}.
			if (value.length == 1)
				values[i][1] = value[0];
			else if (value.length == 2)
				values[i][1] = value[1];
		}

		return values;
	}

	/**
	 * Parses "n", "*" or "a..b"; returns null when the text is malformed.
	 */
	public static int[] toMultiplicityRange(String strMr)
	{
		if (strMr == null)
			return null;
		int len = strMr.length();
		// Empty text maps to a one-element UNDEFINED array, which the check methods accept.
		if (len == 0)
		{
			int[] value = new int[1];
			value[0] = UMultiplicityRange.UNDEFINED;
			return value;
		}
		/*
		 * Just a value
		 */
		int i = strMr.indexOf('.');
		if (i == -1) {
			int [] value = new int[1]; 
			if(strMr.equals("*"))
			{
				value[0] = UMultiplicityRange.UNLIMITED;
			}
			else
			{
				try{
					// parseInt accepts a sign, so "-5" parses to {-5}; rejecting it is left to the
					// check methods.
					value[0] = Integer.parseInt(strMr);
				}
				catch(NumberFormatException nfe)
				{
					return null;
				}
			}
			
			return value;
		}
		/*
		 * .. find
		 */
		int j = strMr.lastIndexOf('.');
		// The dots must be exactly one adjacent pair: "1.5" and "1...2" both return null because
		// the last dot is not right after the first.
		if (j != i+1) {
			return null;
		}
		/*
		 * a..b
		 */
		String sa = strMr.substring(0,i);
		String sb = strMr.substring(j+1,len);
		int[] value = new int[2]; 
		try{
			// Only the upper end may be "*"; "*..3" and "..3" fail here and return null.
			value[0] = Integer.parseInt(sa);
		}
		catch(NumberFormatException nfe)
		{
			return null;
		}
		
		try{
			if(sb.equals("*"))
			{
				value[1] = UMultiplicityRange.UNLIMITED;
			}
			else
				value[1] = Integer.parseInt(sb);
		}
		catch(NumberFormatException nfe)
		{
			return null;
		}
		
		
		return value;
	}

	public static String toRangeString(UMultiplicityRange[] mr){
		String s = "";

		// Ranges are joined with " , ", which toMultiplicityRanges splits again, e.g. ranges 1 and
		// 0..* give "1 , 0..*"; an empty array gives "".
		for (int i=0; i<mr.length; i++){
			s += toRangeString(mr[i]);
			if (i < mr.length-1) s += " , ";
		}
			
		return s;
	}

	public static String toRangeString(UMultiplicityRange mr)
	{
		if (mr == null)
			return "";

		if (mr.isUnknown())
			return "";

		int a = mr.getLower();
		int b = mr.getUpper();
		// Equal ends print once, so UNLIMITED on both sides gives "*" and 2..2 gives "2".
		if (a == b)
			return toRangeEndString(a);

		String sa = toRangeEndString(a);
		String sb = toRangeEndString(b);
		return new StringBuffer()
			.append(sa)
			.append("..")
			.append(sb)
			.toString();
	}

	public static String toRangeEndString(int r){
		if (r == UMultiplicityRange.UNLIMITED) return "*";
		return Integer.toString(r);
	}

	public void setLowerString(String lower){
		// Sets only this end, bypassing setRange's checks; text that is not null, empty, "*" or an
		// integer throws NumberFormatException from Integer.valueOf.
		if (lower == null)
			this.lower = UMultiplicityRange.UNDEFINED;
		else if (lower.equals("*"))
			this.lower = UMultiplicityRange.UNLIMITED;
		else if (lower.equals(""))
			this.lower = UMultiplicityRange.UNDEFINED;
		else
			this.lower = Integer.valueOf(lower);

	}

	public void setUpperString(String upper){
		if (upper == null)
			this.upper = UMultiplicityRange.UNDEFINED;
		else if (upper.equals("*"))
			this.upper = UMultiplicityRange.UNLIMITED;
		else if (upper.equals(""))
			this.upper = UMultiplicityRange.UNDEFINED;
		else
			this.upper = Integer.valueOf(upper);
	}

	public boolean equals(Object obj){
		if (ColorParser.classOf(this).equals(ColorParser.classOf(obj))
				&& obj instanceof UMultiplicityRange){
			UMultiplicityRange range = (UMultiplicityRange)obj;
			return (this.lower == range.getLower()
				&& this.upper == range.getUpper());
		}else{
			return false;
		}
	}
	
	/**
	 * Builds the ranges from nodes[2] onwards; an association end takes only nodes[2].
	 * Throws UMLSemanticsException when a range is invalid.
	 */
	public static int[][] getMultiplicityRanges(UModelElement element,
												Object[] nodes)
	{
		int nodeLength = nodes.length;
		
		int[][] mr = null;
		// An association end always yields exactly one pair, taken from nodes[2]; when nodes[2] is
		// missing or null the pair stays {0, 0}, which passes the check.
		if(element instanceof UAssociationEnd){
			mr = new int[1][2];
			if(nodeLength > 2 &&  nodes[2] != null){
				mr[0] = buildMultiplicityRange(nodes[2]);
			}
		}else{
			// Other elements need at least two nodes, or the array size is negative and Java
			// throws NegativeArraySizeException; exactly two nodes give an empty result.
			mr = new int[nodeLength - 2][2];
			for(int i=2; i<nodeLength; i++){
				mr[i-2] = buildMultiplicityRange(nodes[i]);
			}
		}
		
		checkMultiplicityRanges(mr);
		return mr;
	}
	
	private static int[] buildMultiplicityRange(Object obj){
		int[] rtnArray = new int[2];
		// An Integer gives a fixed count {n, n}; a String is parsed and may come back as one
		// element, e.g. "3" gives {3}, or as null; any other type keeps {0, 0}.
		if(obj instanceof Integer){
			rtnArray[0] = ((Integer)obj).intValue();
			rtnArray[1] = ((Integer)obj).intValue();
		}else if(obj instanceof String){
			rtnArray = UMultiplicityRange.toMultiplicityRange((String)obj);
		}
		return rtnArray;
	}
	
	private static void checkMultiplicityRanges(int[][] mr){
		for(int i=0; i<mr.length; i++){
			// Stops at the first invalid row; a null row from unparseable text also fails and
			// throws.
			if(!checkMultiplicityRange(mr[i]))
				throw new UMLSemanticsException("invalid_multiplicity.message");
		}
	}
}
