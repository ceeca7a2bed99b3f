package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

/**
 * Two Java files, a class and its subclass, imported from the File menu into the open project.
 */
public class JavaImportTest extends JudeTestSupport {

    /**
     * The import opens modal dialogs, so the watcher must run before any menu click.
     */
    @BeforeClass
    public static void startAsANewUser() throws Exception {
        startWithANewProject();
        // The watcher approves the files of choose in the import's file chooser and records and
        // closes any message dialog. Without it, menu() would block on the first modal dialog.
        watchDialogs();
    }

    @Test(timeout = 120000)
    public void aClassAndItsSubclassComeIntoTheModelAndTheTree() throws Exception {
        File animal = write("Animal.java", "package zoo;\n"
            + "/** An animal. */\n"
            + "public class Animal {\n"
            + "    /** Its name. */\n"
            + "    protected String name;\n"
            + "    public void eat(int amount) { }\n"
            + "}\n");
        File dog = write("Dog.java", "package zoo;\n"
            + "public class Dog extends Animal {\n"
            + "    private int age;\n"
            + "    /**\n"
            + "     * Barks.\n"
            + "     * @param times how often\n"
            + "     */\n"
            + "    public String bark(int times) { return \"\"; }\n"
            + "}\n");
        // Set before the click, because the watcher reads choose when the chooser appears.
        choose = new File[] {animal, dog};
        menu("managementview.menu.file.open_java_file");
        // This also clears the recorded alerts, so later tests in the class start with none.
        assertNoAlert();

        UClassifier base = element(UClassifier.class, "Animal");
        UClassifier sub = element(UClassifier.class, "Dog");
        assertNotNull(base);
        assertNotNull(sub);
        assertEquals("zoo", sub.getNamespace().getNameString());
        assertEquals("An animal.", base.getDefinition().getBody());
        assertEquals("name", ((UAttribute) base.getStructuralFeatures().get(0)).getNameString());
        assertEquals("age", ((UAttribute) sub.getStructuralFeatures().get(0)).getNameString());
        UOperation bark = element(UOperation.class, "bark");
        assertSame(sub, bark.getOwner());
        // An operation's parameters hold the return first, as find's do in JavaSourceImportTest,
        // so times is at index 1.
        UParameter times = (UParameter) bark.getParameters().get(1);
        assertEquals("times", times.getNameString());
        assertEquals("how often", times.getDefinition().getBody());
        assertSame(base, ((UGeneralization) sub.getGeneralizations().get(0)).getSupertype());

        List<String> tree = treeLabels();
        for (String shown : new String[] {"zoo", "Animal", "Dog", "age", "bark", "eat"}) {
            // Labels are matched by containment, so a label holding more than the bare name still
            // counts.
            assertTrue(shown + " in " + tree, tree.stream().anyMatch(t -> t.contains(shown)));
        }
    }
}
