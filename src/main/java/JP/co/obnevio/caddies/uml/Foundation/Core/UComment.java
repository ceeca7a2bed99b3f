package JP.co.obnevio.caddies.uml.Foundation.Core;

import java.util.List;

/**
 * コメント
 */
public interface UComment extends UModelElement {
	
	/** 付加要素に関連するモデル要素のリストに要素を追加します。 */
	public void addAnnotatedElement(UModelElement element);
	
	/** 付加要素に関連するモデル要素のリストから要素を削除します。 */
	public void removeAnnotatedElement(UModelElement element);
	
	/** 添付要素に関連するモデル要素のリストをすべて削除します。 */
	public void removeAllAnnotatedElements();
	
	/** 添付要素に関連するモデル要素のリストを取得します。 */
	public List getAnnotatedElement();
	
	/** コメントのテキスト／ボディを設定します。 */
	public void setBody(String body);
	
	/** エンコードされたコメントのテキストを設定します。 */
	public void setEncodeBody(String body);
	
	/** コメントのテキストを取得します。 */
	public String getBody();
}
