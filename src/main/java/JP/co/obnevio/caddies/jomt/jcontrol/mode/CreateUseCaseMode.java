/*
 * Specialises the classifier-creation mode for use cases by supplying a use-case command, a
 * use-case presentation and the command name "CreateUseCase" through its overrides. isEditable
 * accepts only package presentations as the target.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateClassifierCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateUseCaseCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;

/**
 * ユースケース追加モードクラス。
 *
 */
public class CreateUseCaseMode extends CreateClassifierMode {

    /**
     * アンドゥ可能コマンドを生成する。
     *
     * @return 生成したコマンド
     */
    @Override
    public CreateClassifierCommand createCommand() {
        return new CreateUseCaseCommand();
    }

    /**
     * 見た目のプレゼンテーションを生成する。
     *
     * @return 生成したプレゼンテーション
     */
    @Override
    public ILabelPresentation createPresentation() {
        return new UseCasePresentation();
    }

    /**
     * コマンド名を取得する。
     *
     * @return コマンド名
     */
    @Override
    public String getCommandName3() {
        return "CreateUseCase";
    }

    /**
     * ターゲットがパッケージの場合は{@code true}を返す。
     *
     * @param inPresentation ターゲットプレゼンテーション
     * @return ターゲットがパッケージの場合は{@code true}を返す
     */
    @Override
    public boolean isEditable(IJomtPresentation inPresentation) {
        // Every other presentation, including null, gives false.
        if (inPresentation instanceof IPackagePresentation) {
            return true;
        }
        return false;
    }
}
