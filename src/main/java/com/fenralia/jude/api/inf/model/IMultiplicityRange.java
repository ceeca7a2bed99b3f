package com.fenralia.jude.api.inf.model;

/**
 * 範囲 を指定する多重度 です。<BR>
 * <UL>
 * <LI>1 ... 上限も下限も1で固定。
 * <LI>5..10 ... 下限5、上限が10であり、この間であれば構わないということ。
 * <LI>5..* ... 下限5、これ以上であれば構わないということ。上限が指定されていないため、* （無制限）が指定されている。
 * </UL>
 * 
 */
public interface IMultiplicityRange {
	/** 多重度 が未定義であることを表す定数。 */
	int UNDEFINED = -100;

	/** 多重度 が上限がないことを表す定数 *（無限大）を示す。 */
	int UNLIMITED = -1;

	/**
	 * 多重度 の下限を取得します。
	 * 
	 * @return 多重度 の下限 を示す数値
	 */
	int getLower();

	/**
	 * 多重度 の上限を取得します。
	 * 
	 * @return 多重度 の上限 を示す数値
	 */
	int getUpper();
}
