/*
 * Editor command for a provided interface: it reuses the flow of
 * CreateRequiredInterfaceFromEditorCommand, but draws a UsagePresentation and builds the relation
 * with a CreateRealizationCommand.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UsagePresentation;

/**
 * 実現（Usage）依存関係の作成コマンドクラスです。
 * 
 */
public class CreateProvidedInterfaceFromEditorCommand
	extends CreateRequiredInterfaceFromEditorCommand {

	/**
	 *　種別を返します。
	 */
	public int getKind() {
		return 1;
	}
    /**
     * UsagePresentationを生成します。
     * 
     * @return UsagePresentation
     */
    public IDependencyPresentation createPresentation() {
        return new UsagePresentation();
    }

    /**
     * 実現の作成コマンドを作成します。
     * 
     * @return 実現の作成コマンド
     */
    public CreateRelationCommand createCommand() {
        return new CreateRealizationCommand();
    }

}
