package com.fenralia.jude.api.inf.model;

/**
 * メッセージを表すインタフェースです。
 * 
 */
public interface IMessage extends INamedElement {
	/**
	 * メッセージの送り側を取得します。
	 * 
	 * @return 送り側のライフライン
	 */
	INamedElement getSource();

	/**
	 * メッセージの受け側を取得します。
	 * 
	 * @return 受け側のライフライン
	 */
	INamedElement getTarget();

	/**
	 * このメッセージが同期メッセージ かを指定します。
	 * 
	 * @return 同期メッセージ の場合はtrue、非同期メッセージ の場合はfalse
	 */
	boolean isSynchronous();

	/**
	 * このメッセージが非同期メッセージ かを指定します。
	 * 
	 * @return 非同期メッセージ の場合はtrue、同期メッセージ の場合はfalse
	 */
	boolean isAsynchronous();
		
	/**
	 * このメッセージがreturn message かを指定します。
	 * 
	 * @return return message の場合はtrue、return message でない場合はfalse
	 */
	boolean isReturnMessage();

	/**
	 * メッセージの起動というフィーチャーを取得します。
	 * 
	 * @return オペレーションを表すインタフェース
	 */
	IOperation getOperation();

	/**
	 * @return 引数
	 */
	String getArgument();

	/**
	 * @return 戻り値
	 */
	String getReturnValue();

	/**
	 * @return ガード条件
	 */
	String getGuard();

	/**
	 * @return 反復、分岐用の連番
	 */
	String getIndex();

	/**
	 * このメッセージを送り出すメッセージを指定します。
	 * 
	 * @return トリガーとなるメッセージ
	 */
	IMessage getActivator();

	/**
	 * 呼び出し元にリターンするメッセージを指定します。
	 * 
	 * @return 呼び出し元にリターンするメッセージ
	 */
	IMessage getPredecessor();

	/**
	 * 呼び出し元へのリターンメッセージもしくは次の呼び出しメッセージを指定します。
	 * 
	 * @return 呼び出し元へのリターンメッセージもしくは次の呼び出しメッセージ
	 */
	IMessage getSuccessor();
}
