package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;

/**
 * Extends ProjectEventListener, so implementations also carry its presenter contract.
 */
public interface ActorFactoryImpl
    extends
    ProjectEventListener {

    /**
     * 現在のツールを設定します。
     * 
     * @param tool ツール
     */
    public void setTool(PresentationHandle tool);

    /**
     * 再描画を起動します。
     */
    public void redraw();

    /**
     * 要素を設定します。
     * 
     * @param e 要素
     */
    public void setElement(UElement e);

    public PresentationHandle getTool();

    /**
     * 初期化します。
     * 
     */
    public void init();

    public boolean isEditable();

}
