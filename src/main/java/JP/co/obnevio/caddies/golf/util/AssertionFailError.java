package JP.co.obnevio.caddies.golf.util;

/**
 * アサート検査例外。
 *
 */
public class AssertionFailError extends Error {
	/**
	 * <code>AssertionFailError</code> インスタンスを構築します。
	 */
	public AssertionFailError() {
		// An Error, so catch (Exception) blocks do not stop it; the message always carries this
		// prefix.
		super("Assertion Fail Error");
	}

	/**
	 * 指定されたメッセージを持つ <code>AssertionFailError</code> インスタンスを構築します。
	 *
	 * @param	message	エラーメッセージ
	 */
	public AssertionFailError(String message) {
		super("Assertion Fail Error:" + message);
	}
}
