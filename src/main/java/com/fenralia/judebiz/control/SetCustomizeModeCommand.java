/*
 * Switches to the customization mode named through setParameter. execute first runs the
 * "ModifyName" command and then applies the mode through AppContext.modeManager. An exception from
 * either step is reported, and any remaining step is skipped.
 */
package com.fenralia.judebiz.control;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.MessageView;

/**
 * システムイベント-業務イベントをカスタマイズするためのコマンドクラス。
 * 
 */
public class SetCustomizeModeCommand extends BaseCommand {

    private String modeName = null;

    /**
     * カスタマイズする業務イベントの名前を設定します。
     * 
     * @param modeName モード名
     */
    public void setParameter(String modeName) {
        this.modeName = modeName;
    }

    /**
     * 業務イベントをカスタマイズします。
     */
    public void execute() {
        // Without a mode name set by setParameter, nothing happens.
        if (modeName == null) {
            return;
        }
        try {
            executeCommand("ModifyName");
            AppContext.modeManager.applyMode(modeName);
        } catch (Exception ex) {
            MessageView.reportException(ex);
        }
    }

}
