/*
 * Creates an ER relationship between two entities. The source presentation's entity is end 0 and
 * the target's is end 1, and the foreign key is added to the target as the child. The
 * onRelationshipCreated hook runs after the relationship is created but before the foreign key is
 * added. Afterwards every foreign key of the relationship has the tag profiles applied.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.util.List;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class CreateERRelationshipCommand extends CreateRelationCommand {

  public UModelElement createRelationModel(EntityStore ctx) {
    EREntity[] ends = new EREntity[2];
    // Both presentations must hold EREntity models, or these casts throw ClassCastException.
    ends[0] = (EREntity) sourcePresentation.getModel();
    ends[1] = (EREntity) targetPresentation.getModel();
    SimpleERRelationship simple = new SimpleERRelationship(ctx);
    ERRelationship relationship = simple.createERRelationship(ends);
    // Overrides see the relationship before the foreign key is added to the child.
    onRelationshipCreated(relationship);
    simple.addForeignKeyToChild(ends[1]);
    addForeignKeys(relationship);

    return relationship;
  }

  /**
   * FKをタグ付き出力します。
   */
  private void addForeignKeys(ERRelationship relationship){
    // getFKs is cast to a list of model elements without a check, and each element receives the
    // tag profiles.
    for( UModelElement fk : (List<UModelElement>) relationship.getFKs() ){
      IconLoader.applyJudeTagProfiles(fk);
    }
  }

  /**
   * Copies the relationship's name into its alias only when the command's diagram is a physical
   * model. Nothing in this class calls it.
   */
  public void setPhysicalAlias(SimpleERRelationship simple, ERRelationship relationship) {
    if (((UERDiagram) diagram).getModelType().equals("Physical Model")) {
      simple.setAlias3(relationship.getName().getName());
    }
  }

  /**
   * リレーションシップが生成された時にコールされます。
   *
   * @param relationship リレーションシップインスタンス
   */
  public void onRelationshipCreated(ERRelationship relationship) {
  }

}
