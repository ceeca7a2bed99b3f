/*
 * Shifts a set of labels by one offset inside a single transaction of the current project's store,
 * calling shiftLocalMovement on each label. Callers set labels and movement first; execute does
 * nothing when the store, the labels or the movement is missing.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * ラベルの位置シフトコマンド
 */
public class ShiftLocalMovementCommand extends BaseCommand {

    /**
     * 対象ラベル
     */
    public ILabelPresentation[] labels = null;

    /**
     * シフト量
     */
    public Vec2d movement = null;

    /**
     * 対象ラベルを指定する。
     *
     * @param labels 対象ラベル
     */
    public void setLabels(ILabelPresentation[] labels) {
        this.labels = labels;
    }

    /**
     * シフト量を指定する。
     *
     * @param movement シフト量
     */
    public void setMovement(Vec2d movement) {
        this.movement = movement;
    }

    /**
     * コマンドを実行する。
     */
    public void execute() {
        try {
            EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;
            if (doc == null) return;

            // These guards return before any transaction, so an empty call leaves the store
            // untouched.
            if (labels == null || labels.length == 0) return;
            if (movement == null) return;

            try {

                doc.startTransaction();

                // Every label receives the same Vec2d instance; a BadTransactionException from any
                // shift rolls back the shifts already made.
                for (int i = 0; i < labels.length; i++) {
                    labels[i].shiftLocalMovement(movement);
                }

                 doc.commitTransaction();

            } catch (BadTransactionException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }

        } catch (Exception e) {
            MessageView.reportException(e);
        }
    }
}
