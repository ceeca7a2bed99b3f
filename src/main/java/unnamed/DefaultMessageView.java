package unnamed;

/**
 * ユーザインタフェイス(メッセージウインドウ)を表すクラス。
 *
 */
public class DefaultMessageView extends BaseMessageView {
}
