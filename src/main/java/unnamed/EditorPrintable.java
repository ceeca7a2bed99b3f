package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityStoreEvent;

import java.util.EventListener;

/**
 * <p>
 * エンティティストアのイベントを受け取るリスナーです。
 * </p>
 *
 */
public interface EditorPrintable extends EventListener {
	/**
	 * エンティティストアのイベントを処理します。
	 *
	 * @param e イベント
	 */
	public void onEntityEvent(EntityStoreEvent e);
}
