/*
 * A CreateClassifierMode variant whose classes start with every attribute and operation hidden.
 * createPresentation builds a ClassifierPresentation and turns both visibilities off,
 * createCommand returns a CreateClassifierComponentCommand, and getCommandName3 names the event
 * "CreateClassifierComponent". Unlike CreateClassMode, no ClassifierFactory display settings are
 * applied.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierComponentCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

/**
 * 属性と操作を非表示にしたクラスを作成するモードです。
 */
public class CreateClassifierComponentMode extends CreateClassifierMode {
    /**
     * クラスを生成するコマンドを新しく作成します。
     */
    public CreateClassifierCommand createCommand() {
        return new CreateClassifierComponentCommand();
    }
    
    /**
     * クラスのプレゼンテーションを生成します。
     */
    public ILabelPresentation createPresentation() {
        IClassifierPresentation classifier = new ClassifierPresentation();
        classifier.setAllAttributeVisibility(false);
        classifier.setAllOperationVisibility(false);
        return classifier;
    }

    public String getCommandName3() {
    	return "CreateClassifierComponent";
    }
}
