/*
 * Creates plain classes through the click flow of CreateClassifierMode. On each left release the
 * base class takes a CreateClassCommand from createCommand and a ClassifierPresentation from
 * createPresentation, with ClassifierFactory's default classifier display applied, and uses
 * "CreateClass" from getCommandName3 as the event name.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import unnamed.ClassifierFactory;

/**
 * クラスを作成するモードです。
 */
public class CreateClassMode extends CreateClassifierMode {
    /**
     * クラスを生成するコマンドを新しく作成します。
     */
    public CreateClassifierCommand createCommand() {
        return new CreateClassCommand();
    }

    /**
     * クラスのプレゼンテーションを生成します。
     */
    public ILabelPresentation createPresentation() {
        ClassifierPresentation classifier = new ClassifierPresentation();
        ClassifierFactory.applyClassifierDisplay(classifier);
        return classifier;
    }

    /**
     * このモード固有のコマンド名を戻します。
     */
    public String getCommandName3() {
        return "CreateClass";
    }
}
