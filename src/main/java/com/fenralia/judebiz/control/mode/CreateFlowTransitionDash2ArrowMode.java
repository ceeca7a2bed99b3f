/*
 * Styles every transition this mode creates, setting the dash2 line type and an end arrow once the
 * transition exists. The preview's endpoints are fixed by index.
 */
package com.fenralia.judebiz.control.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.CreateTransitionMode;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;

import unnamed.ArrowStyleUtil;
import unnamed.LineStyleUtil;

/** ２点破線矢印の遷移を作成するモード */
public class CreateFlowTransitionDash2ArrowMode extends CreateTransitionMode {

    public void onTransitionCreated(TransitionPresentation tp) {
        LineStyleUtil.setLineType(tp, "dash2");
        ArrowStyleUtil.setArrowType(tp, "endarrow");
    }

    public void stylePreview(boolean isShiftOn, boolean isControlOn) {
        // Both modifier flags are ignored, so Shift or Control never change the preview's
        // anchoring.
        previewShape.setStartPointIndex(4);
        previewShape.setEndPointIndex(0);
    }
}
