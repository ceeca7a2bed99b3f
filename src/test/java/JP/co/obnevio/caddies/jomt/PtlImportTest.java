package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.jomt.jview.StructureTreeModel;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UParameter;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.ElementUtil;
import unnamed.ModelTreeView;
import unnamed.ResourceManager;
import unnamed.TreeHelper;

/**
 * The import of a Rose model file (.ptl) into the open project, run as its menu item runs it.
 */
public class PtlImportTest extends JudeTestSupport {

    @BeforeClass
    public static void startAsANewUser() throws Exception {
        startWithANewProject();
    }

    @Test(timeout = 60000)
    public void roseModelOfTwoClassesBecomesTheProjectModel() throws Exception {
        // The quid values tie the elements together: the parameter "member" and the role
        // "borrower" name Member by its quid "06", and the other role names Book by "03".
        File ptl = write("library.ptl", "(object Petal\n    version 42\n    charSet 0)\n\n"
            + "(object Design \"Logical View\"\n    is_unit TRUE\n"
            + "    root_usecase_package (object Class_Category \"Use Case View\"\n"
            + "\tlogical_models (list unit_reference_list\n"
            + "\t    (object UseCase \"Borrow\" quid \"0A\")))\n"
            + "    root_category (object Class_Category \"Logical View\"\n\tquid \"01\"\n"
            + "\tlogical_models (list unit_reference_list\n"
            + "\t    (object Class_Category \"library\"\n\t\tquid \"02\"\n"
            + "\t\tlogical_models (list unit_reference_list\n"
            + "\t\t    (object Class \"Book\"\n\t\t\tquid \"03\"\n\t\t\tdocumentation \n"
            + "|A book,\n|lent to one member.\n"
            + "\t\t\toperations (list Operations\n"
            + "\t\t\t    (object Operation \"lendTo\"\n\t\t\t\tquid \"04\"\n"
            + "\t\t\t\tparameters (list Parameters\n"
            + "\t\t\t\t    (object Parameter \"member\" quid \"05\" type \"Member\" quidu \"06\")\n"
            + "\t\t\t\t    (object Parameter \"days\" quid \"07\" type \"int\"))\n"
            + "\t\t\t\tresult \"boolean\"\n\t\t\t\topExportControl \"Public\"))\n"
            + "\t\t\tclass_attributes (list class_attribute_list\n"
            + "\t\t\t    (object ClassAttribute \"title\" quid \"08\" type \"String\")\n"
            + "\t\t\t    (object ClassAttribute \"copies\" quid \"09\" type \"int\" initv \"1\""
            + " exportControl \"Protected\")))\n"
            + "\t\t    (object Class \"Member\"\n\t\t\tquid \"06\")\n"
            + "\t\t    (object Association \"$UNNAMED$0\"\n\t\t\tquid \"10\"\n"
            + "\t\t\troles (list role_list\n"
            + "\t\t\t    (object Role \"borrower\" quid \"11\" supplier \"Logical View::library::Member\""
            + " quidu \"06\")\n"
            + "\t\t\t    (object Role \"$UNNAMED$1\" quid \"12\" supplier \"Logical View::library::Book\""
            + " quidu \"03\"))))))\n"
            + "\tlogical_presentations (list unit_reference_list\n"
            + "\t    (object ClassDiagram \"Main\"\n\t\tquid \"13\"\n\t\titems (list diagram_item_list\n"
            + "\t\t    (object ClassView \"Class\" \"Logical View::library::Book\" @1\n"
            + "\t\t\tlocation (400, 300)\n\t\t\tquidu \"03\"))))))\n");
        perform("OpenPtl%" + ptl.getPath());
        // The project's model is replaced by one named after the imported file.
        waitFor(() -> "library".equals(ElementUtil.getModel(doc()).getNameString()));

        onEdt(() -> {
            UNamespace library = (UNamespace) child(ElementUtil.getModel(doc()), "library");
            UClassifier book = (UClassifier) child(library, "Book");
            UClassifier member = (UClassifier) child(library, "Member");
            // The documentation lines, each opened by '|', become one body without the bars,
            // joined by a newline.
            assertEquals("A book,\nlent to one member.", book.getDefinition().getBody());
            assertEquals(Arrays.asList("title:String", "copies:int"), typed(book.getStructuralFeatures()));
            UAttribute copies = (UAttribute) book.getStructuralFeatures().get(1);
            // initv gives the initial value, and exportControl "Protected" gives the visibility.
            assertEquals("1", copies.getInitialValue().getBody().getBody());
            assertEquals("protected", copies.getVisibility().toString());
            UOperation lendTo = (UOperation) book.getBehavioralFeatures().get(0);
            // The result comes first, as an unnamed parameter, then the parameters in the file's
            // order.
            assertEquals(Arrays.asList(":boolean", "member:Member", "days:int"), typed(lendTo.getParameters()));
            // The parameter's quidu "06" resolves to the Member class read in, not to a new
            // classifier.
            assertSame(member, ((UParameter) lendTo.getParameters().get(1)).getType());
            UAssociationEnd end = (UAssociationEnd) book.getAssociationEnds().get(0);
            // Connection 0 is the role "borrower", whose supplier Member is reached through quidu
            // "06".
            assertEquals("borrower", end.getAssociation().getConnection(0).getNameString());
            assertSame(member, end.getAssociation().getConnection(0).getType());

            // The model tree shows the classes read in.
            ModelTreeView tree = (ModelTreeView) ((TreeHelper) AppContext.sessionManager.getDiagramWindow()
                .getMainViewModel()).getComponent();
            assertNotNull(((StructureTreeModel) tree.getModel()).getNode(book));
            return null;
        });
        // The model is saved next to the .ptl file.
        assertTrue(new File(folder.getRoot(), "library.jude").length() > 0);
    }

    @Test(timeout = 60000)
    public void aFileWithAnUnclosedFormLeavesTheProjectAsItWas() throws Exception {
        // Taken before the import, to show afterwards that the same model and the same element
        // count remain.
        Object model = onEdt(() -> ElementUtil.getModel(doc()));
        int elements = onEdt(() -> doc().getAllElements().size());
        File ptl = write("broken.ptl", "(object Design \"Logical View\"\n    root_category (object Class_Category"
            + " \"Logical View\"\n\tlogical_models (list unit_reference_list\n\t    (object Class \"Lost\"\n");
        // Queued and not waited on, so the test can read the message the failing import shows.
        SwingUtilities.invokeLater(() -> CommandDispatcher.getInstance().execute(
            CommandDispatcher.createCommand("OpenPtl%" + ptl.getPath())));
        // A form left open at the end of the file is reported as bad content.
        assertEquals(ResourceManager.getAppMessages().getString("tell_bad_content.message"), message());
        assertSame(model, onEdt(() -> ElementUtil.getModel(doc())));
        assertEquals(elements, onEdt(() -> doc().getAllElements().size()).intValue());
    }

    @Test(timeout = 60000)
    public void aFileWithAnUnterminatedStringLeavesTheProjectAsItWasAndWritesNoProject() throws Exception {
        Object model = onEdt(() -> ElementUtil.getModel(doc()));
        int elements = onEdt(() -> doc().getAllElements().size());
        File ptl = write("torn.ptl", "(object Design \"Logical View\"\n    root_category (object Class_Category"
            + " \"Logical\n");
        SwingUtilities.invokeLater(() -> CommandDispatcher.getInstance().execute(
            CommandDispatcher.createCommand("OpenPtl%" + ptl.getPath())));
        // A string with no closing quote fails while the text is split into tokens, with a message
        // of its own.
        assertEquals(ResourceManager.getAppMessages().getString("token_mgr_error.message"), message());
        assertSame(model, onEdt(() -> ElementUtil.getModel(doc())));
        assertEquals(elements, onEdt(() -> doc().getAllElements().size()).intValue());
        // A failed import writes no .jude file, unlike the import in the first test.
        assertFalse(new File(folder.getRoot(), "torn.jude").exists());
    }

    @Test(timeout = 60000)
    public void aLeftOutUseCaseOnTheLineOfItsListKeepsTheRestOfTheModel() throws Exception {
        // The use case is on the same line as the list that holds it. It is left out, and the
        // classes after it are still read.
        File ptl = write("shop.ptl", "(object Petal\n    version 42\n    charSet 0)\n\n"
            + "(object Design \"Logical View\"\n    is_unit TRUE\n"
            + "    root_usecase_package (object Class_Category \"Use Case View\"\n"
            + "\tlogical_models (list unit_reference_list (object UseCase \"Pay\" quid \"0A\")))\n"
            + "    root_category (object Class_Category \"Logical View\"\n\tquid \"01\"\n"
            + "\tlogical_models (list unit_reference_list\n"
            + "\t    (object Class_Category \"store\"\n\t\tquid \"02\"\n"
            + "\t\tlogical_models (list unit_reference_list\n"
            + "\t\t    (object Class \"Cart\"\n\t\t\tquid \"03\"))))))\n");
        perform("OpenPtl%" + ptl.getPath());
        // The model is named after the file, shop.ptl, and not after its package "store".
        waitFor(() -> "shop".equals(ElementUtil.getModel(doc()).getNameString()));
        onEdt(() -> {
            UNamespace store = (UNamespace) child(ElementUtil.getModel(doc()), "store");
            assertNotNull(child(store, "Cart"));
            return null;
        });
    }

    /**
     * Gives "name:type" for each attribute or parameter. Anything that is not an attribute is cast
     * as a parameter, and each one needs a type. An unnamed result gives ":boolean".
     */
    private static List<String> typed(List<?> features) {
        List<String> result = new ArrayList<>();
        for (Object each : features) {
            UClassifier type = each instanceof UAttribute ? ((UAttribute) each).getType()
                : ((UParameter) each).getType();
            result.add(((UModelElement) each).getNameString() + ":" + type.getNameString());
        }
        return result;
    }
}
