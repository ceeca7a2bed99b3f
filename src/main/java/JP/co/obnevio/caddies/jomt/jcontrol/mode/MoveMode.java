package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import java.util.List;

/**
 * 単一要素移動モードです。
 * A single movable selected figure is moved by the mouse or the arrow keys with the same outline,
 * snapping, drop targets and move commands as PluralMoveMode, which takes the selections of two
 * or more figures.
 */
public class MoveMode extends PluralMoveMode {

    /**
     * コンストラクタです。
     */
    public MoveMode() {
        super();
    }

    /**
     * Only a selection of exactly one movable figure is moved here.
     */
    public boolean acceptsSelection(List movable) {
        // A selection of no figures, or of two or more, is refused here and is left to
        // PluralMoveMode.
        return movable.size() == 1;
    }
}
