package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import unnamed.CanvasView;
import unnamed.CoordinateMapper;
import unnamed.MapView;

/**
 * JomtMode を拡張したクラス。 <br>
 * MapMoveMode, MapResizeMode の基底クラスとなる。
 * 
 */
public class MapMode extends JomtMode {

    public MapView editor;
    
    public CanvasView mapModel;

    public CoordinateMapper mapScale;

    /**
     * {@link #mapModel} と {@link #mapScale} を初期化する。
     * 
     * @param editor
     *            マップビュアー
     */
    public MapMode(MapView editor) {
        // attach runs before the fields are assigned, so anything it triggers sees editor,
        // mapModel and mapScale still unset.
        attach(editor);
        
        this.editor = editor;
        mapModel = editor.getEditor();
        mapScale = editor.getPalette();
    }
}
