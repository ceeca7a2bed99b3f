package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;

import java.util.Map;

import com.fenralia.judebiz.model.Role;

/**
 * Base tab of a role: the name and, under the definition, the role's contents. They go back as
 * SimpleRole takes them: the role's values with both under "biz9", the contents under "c13".
 */
public class RoleBasePanel extends BasePropertyPanel {

    public void refreshContent() {
        super.refreshContent();
        setAllEnabled(false);
        // The definition area shows the role's "contents".
        definitionArea.setText(((Role) modelElement).getString("contents"));
        setAllEnabled(true);
    }

    public ModelParameters buildParameters() {
        ModelParameters p = new ModelParameters(modelElement, 1, Role.class);
        // The role's values get the edited name and contents and are passed whole under "biz9".
        Map values = ((Role) modelElement).getValues();
        values.put("name", nameField.getText());
        values.put("contents", definitionArea.getText());
        p.put("biz9", values);
        p.put("c13", definitionArea.getText());
        return p;
    }
}
