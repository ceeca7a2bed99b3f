/*
 * Supplies the object-specific pieces that CreateInstanceMode uses: a CreateObjectCommand, an
 * ObjectClassPresentation with object defaults applied by InstanceHelper, and the command name
 * "CreateObject". isValidParent limits which presentations may contain the new object.
 */
package JP.co.obnevio.caddies.jomt.jcontrol.mode;

import JP.co.obnevio.caddies.jomt.jcontrol.CreateInstanceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateObjectCommand;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ObjectClassPresentation;

import unnamed.InstanceHelper;

/**
 * オブジェクト作成用のマウスハンドラ
 */
public class CreateObjectMode extends CreateInstanceMode {
  /**
   * @return オブジェクト作成コマンドのインスタンスを生成して返します。
   */
  public CreateInstanceCommand createCommand() {
    return new CreateObjectCommand();
  }

  public ILabelPresentation createPresentation() {
    ObjectClassPresentation object = new ObjectClassPresentation();
    InstanceHelper.applyObjectClassDefaults(object);
    return object;
  }

  public String getCommandName() {
    return "CreateObject";
  }
  

  /**
   * return true if a presentation can be contained the parent presentation.
   * @param presentation a parent object.
   * @return true if a presentation can be contained the parent presentation.
   */
  public boolean isValidParent(IJomtPresentation presentation) {
    // Only nodes, node instances, components and component instances can hold an object. Any other
    // presentation returns false, for example a package. null also returns false, since instanceof
    // fails on null.
    if (!(presentation instanceof INodePresentation)
      && !(presentation instanceof INodeInstancePresentation)
      && !(presentation instanceof IComponentPresentation)
      && !(presentation instanceof IComponentInstancePresentation)) {
      return false;
    }
    return true;
  }
}
