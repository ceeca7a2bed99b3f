package com.fenralia.jude.api.inf.model;

/**
 * 複合フラグメントを表すインタフェースです。
 * 
 */
public interface ICombinedFragment extends IInteractionFragment {
	/**
	 * インタラクションオペランドを取得します。
	 * 
	 * @return インタラクションオペランドの配列
	 */
	IInteractionOperand[] getInteractionOperands();

	/**
	 * オペレータがaltか否かを判断します。
	 * 
	 * @return altの場合はtrue、そうでない場合はfalse
	 */
	boolean isAlt();

	/**
	 * オペレータがassertか否かを判断します。
	 * 
	 * @return assertの場合はtrue、そうでない場合はfalse
	 */
	boolean isAssert();

	/**
	 * オペレータがbreakか否かを判断します。
	 * 
	 * @return breakの場合はtrue、そうでない場合はfalse
	 */
	boolean isBreak();

	/**
	 * オペレータがconsiderか否かを判断します。
	 * 
	 * @return considerの場合はtrue、そうでない場合はfalse
	 */
	boolean isConsider();

	/**
	 * オペレータがcriticalか否かを判断します。
	 * 
	 * @return criticalの場合はtrue、そうでない場合はfalse
	 */
	boolean isCritical();

	/**
	 * オペレータがignoreか否かを判断します。
	 * 
	 * @return ignoreの場合はtrue、そうでない場合はfalse
	 */
	boolean isIgnore();

	/**
	 * オペレータがloopか否かを判断します。
	 * 
	 * @return loopの場合はtrue、そうでない場合はfalse
	 */
	boolean isLoop();

	/**
	 * オペレータがnegか否かを判断します。
	 * 
	 * @return negの場合はtrue、そうでない場合はfalse
	 */
	boolean isNeg();

	/**
	 * オペレータがoptか否かを判断します。
	 * 
	 * @return optの場合はtrue、そうでない場合はfalse
	 */
	boolean isOpt();

	/**
	 * オペレータがparか否かを判断します。
	 * 
	 * @return parの場合はtrue、そうでない場合はfalse
	 */
	boolean isPar();

	/**
	 * オペレータがseqか否かを判断します。
	 * 
	 * @return seqの場合はtrue、そうでない場合はfalse
	 */
	boolean isSeq();

	/**
	 * オペレータがstrictか否かを判断します。
	 * 
	 * @return strictの場合はtrue、そうでない場合はfalse
	 */
	boolean isStrict();
}
