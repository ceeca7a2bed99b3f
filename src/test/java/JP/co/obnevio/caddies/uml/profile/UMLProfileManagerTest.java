package JP.co.obnevio.caddies.uml.profile;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The profiles a project keeps in its model (the tagged value "jude.profiles") are read back as
 * they were written, so a project with stereotypes opens again with its profile.
 */
public class UMLProfileManagerTest {

    @Test
    public void profilesWrittenIntoAProjectAreReadBack() {
        UMLProfile profile = new UMLProfile("Default");
        profile.addStereotypeDefinition(
            new StereotypeDefinition("id-1", 3, "entity", "a <stored> thing", null, null));
        Map profiles = new HashMap();
        profiles.put(profile.getName(), profile);

        UMLProfileManager manager = UMLProfileManager.instance();
        UMLProfile read = (UMLProfile) manager.decode(manager.encode(profiles)).get("Default");

        StereotypeDefinition definition =
            (StereotypeDefinition) read.getAllStereotypeDefinitions().get(0);
        assertEquals("id-1", definition.getUuid());
        assertEquals(3, definition.getMetaModel());
        assertEquals("entity", definition.getStereotype());
        assertEquals("a <stored> thing", definition.getDefinition());
    }
}
