/*
 * A zoom choice for the preview, whose getScale returns its factor, for example 0.5.
 */
package unnamed;

/** プレビュー倍率の選択肢 */
public abstract class ZoomOption {
   public abstract float getScale();
}
