package JP.co.obnevio.caddies.jomt.jmodel;

/**
 * 
 * ERサブタイプ関係の汎化+線表記用
 *
 */
public class ERSubtypeRelationshipGroupPresentation extends GeneralizationGroupPresentation implements
		IERSubtypeRelationshipGroupPresentation {


	/**
	 * serialID
	 */
	private static final long serialVersionUID = 2031377678020025346L;


}
