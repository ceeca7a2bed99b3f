/*
 * Styles every transition this mode creates, setting the railway line type with no arrow once the
 * transition exists. The preview's endpoints are fixed by index.
 */
package com.fenralia.judebiz.control.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.CreateTransitionMode;
import JP.co.obnevio.caddies.jomt.jmodel.TransitionPresentation;

import unnamed.ArrowStyleUtil;
import unnamed.LineStyleUtil;

/** 鉄道線の遷移を作成するモード */
public class CreateFlowTransitionRailwayMode extends CreateTransitionMode {

    public void onTransitionCreated(TransitionPresentation tp) {
        LineStyleUtil.setLineType(tp, "railway");
        ArrowStyleUtil.setArrowType(tp, "noarrow");
    }

    public void stylePreview(boolean isShiftOn, boolean isControlOn) {
        // Both modifier flags are ignored, so Shift or Control never change the preview's
        // anchoring.
        previewShape.setStartPointIndex(4);
        previewShape.setEndPointIndex(0);
    }
}
