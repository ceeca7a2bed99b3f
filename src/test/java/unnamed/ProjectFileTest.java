package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityStateImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAttributeLinkImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UArgListsExpression;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActionState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleBusiness;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMindMapDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOrganization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleRole;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import com.fenralia.judebiz.model.Role;

/**
 * The project file: a model built with the SimpleUML factories in a transaction, saved by
 * ModelDocument as the save command does and read back as the open command does.
 */
public class ProjectFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static UModelElement child(UNamespace owner, String name) {
        for (Iterator it = owner.getAllOwnedElements().iterator(); it.hasNext();) {
            UModelElement element = (UModelElement) it.next();
            if (name.equals(element.getNameString())) {
                return element;
            }
        }
        return null;
    }

    private static List names(List elements) {
        List result = new ArrayList();
        for (Iterator it = elements.iterator(); it.hasNext();) {
            result.add(((UModelElement) it.next()).getNameString());
        }
        return result;
    }

    @Test
    public void savedProjectReadsBackWithClassesFeaturesAndRelations() throws Exception {
        ModelDocument doc = new ModelDocument();
        doc.createDefaultModel(true);
        UModel root = (UModel) doc.getEntry("ProjectModel");

        doc.startTransaction();
        UPackage shop = new SimplePackage(doc).createPackage(root, "shop");
        UClassifier order = new SimpleClass(doc).createClass(shop, "Order");
        UClassifier special = new SimpleClass(doc).createClass(shop, "SpecialOrder");
        new SimpleAttribute(doc).createAttribute(order, JUPrimitive.INT, "total");
        new SimpleAttribute(doc).createAttribute(special, JUPrimitive.INT, "discount");
        new SimpleOperation(doc).createOperation(order, "pay");
        new SimpleOperation(doc).createOperation(special, "applyDiscount");
        new SimpleAssociation(doc).createAssociation(new UClassifier[] {order, special});
        new SimpleGeneralization(doc).createGeneralization(order, special);
        assertTrue(doc.commitTransaction());

        File file = new File(folder.getRoot(), "shop.jude");
        doc.setDocumentName(file.getPath());
        doc.setFilterStreams(false);
        doc.save();
        assertTrue(file.length() > 0);

        ModelDocument reopened = new ModelDocument();
        reopened.setFilterStreams(false);
        reopened.load(file.getPath());
        UModel model = (UModel) reopened.getEntry("ProjectModel");
        UPackage readShop = (UPackage) child(model, "shop");
        assertNotNull(readShop);
        UClassifier readOrder = (UClassifier) child(readShop, "Order");
        UClassifier readSpecial = (UClassifier) child(readShop, "SpecialOrder");
        assertNotNull(readOrder);
        assertNotNull(readSpecial);

        assertEquals(List.of("total"), names(readOrder.getStructuralFeatures()));
        assertEquals(List.of("discount"), names(readSpecial.getStructuralFeatures()));
        assertSame(JUPrimitive.INT, ((UAttribute) readOrder.getStructuralFeatures().get(0)).getType());
        assertEquals(List.of("pay"), names(readOrder.getBehavioralFeatures()));
        assertEquals(List.of("applyDiscount"), names(readSpecial.getBehavioralFeatures()));

        UGeneralization generalization = (UGeneralization) readSpecial.getGeneralizations().get(0);
        assertSame(readOrder, generalization.getSupertype());
        assertSame(readSpecial, generalization.getSubtype());

        assertEquals(1, readOrder.getAssociationEnds().size());
        UAssociation association =
            ((UAssociationEnd) readOrder.getAssociationEnds().get(0)).getAssociation();
        List participants = new ArrayList();
        for (Iterator it = association.getConnections().iterator(); it.hasNext();) {
            participants.add(((UAssociationEnd) it.next()).getType());
        }
        assertTrue(participants.contains(readOrder));
        assertTrue(participants.contains(readSpecial));
    }

    @Test
    public void duplicateClassNameIsRefusedAndTheTransactionRolledBack() throws Exception {
        ModelDocument doc = new ModelDocument();
        doc.createDefaultModel(true);
        UModel root = (UModel) doc.getEntry("ProjectModel");
        doc.startTransaction();
        UClassifier order = new SimpleClass(doc).createClass(root, "Order");
        doc.commitTransaction();
        int entities = doc.getRoot().getStoreArray().length;

        doc.startTransaction();
        UClassifier twin = new SimpleClass(doc).createClass(root, "Order");
        try {
            root.ensureWellFormed();
            twin.ensureWellFormed();
            fail("two classes named Order in one namespace");
        } catch (UMLSemanticsException expected) {
            doc.rollbackTransaction();
        }

        assertEquals(entities, doc.getRoot().getStoreArray().length);
        assertTrue(doc.getRoot().contains(order));
        assertTrue(!doc.getRoot().contains(twin));
        assertEquals(List.of("Order"), names(root.getAllOwnedElements()));
        assertTrue(!doc.isInTransaction());
    }

    @Test
    public void aRolledBackEditRestoresEmptyDynamicArgumentsAndTheQualifierValues() throws Exception {
        ModelDocument doc = new ModelDocument();
        doc.createDefaultModel(true);
        doc.startTransaction();
        UActionState state = new SimpleActionState(doc).createActionState();
        USubactivityStateImp subactivity = new USubactivityStateImp();
        doc.addEntity(subactivity);
        ULinkEndImp end = new ULinkEndImp();
        doc.addEntity(end);
        end.addQualifierValue(new UAttributeLinkImp());
        assertTrue(doc.commitTransaction());

        doc.startTransaction();
        EntityStore.markActiveModified(state);
        state.setDynamicArguments(new UArgListsExpression());
        EntityStore.markActiveModified(subactivity);
        subactivity.setDynamicArguments(new UArgListsExpression());
        EntityStore.markActiveModified(end);
        end.removeAllQualifierValues();
        doc.rollbackTransaction();
        assertNull(state.getDynamicArguments());
        assertNull(subactivity.getDynamicArguments());
        assertEquals(1, end.getQualifierValues().size());
    }

    @Test
    public void aMindMapKeepsItsOwnerAndASubPartitionFollowsItsParentsDimension() throws Exception {
        ModelDocument doc = new ModelDocument();
        doc.createDefaultModel(true);
        UModel root = (UModel) doc.getEntry("ProjectModel");
        doc.startTransaction();
        UDiagram map = new SimpleMindMapDiagram(doc).createDiagram((UModelElement) root);
        UActivityGraph graph = ((UActivityDiagram) new SimpleActivityDiagram(doc)
            .createDiagram((UModelElement) root, false)).getActivityGraph();
        UPartition top = new SimplePartition(doc).createPartition(graph, "top");
        UPartition sub = new SimplePartition(doc).createSubPartition(graph, top, "sub");
        assertTrue(doc.commitTransaction());
        assertSame(root, map.getNamespace());

        doc.startTransaction();
        new SimplePartition(doc, top).setDimension(true);
        assertTrue(sub.isDimension());
        doc.rollbackTransaction();
        assertFalse(top.isDimension());
        assertFalse(sub.isDimension());
    }

    @Test
    public void aRoleTakesItsNameFromParametersWithoutContents() throws Exception {
        ModelDocument doc = new ModelDocument();
        doc.createDefaultModel(true);
        doc.startTransaction();
        SimpleRole simple = new SimpleRole(doc);
        Role role = simple.createRole(new SimpleBusiness(doc).createBusiness(
            new SimpleOrganization(doc).createOrganization((UModel) doc.getEntry("ProjectModel"))));
        simple.setName("role0");
        assertTrue(doc.commitTransaction());

        // Parameters without the contents ("c13") still rename the role.
        Map parameters = new HashMap();
        parameters.put("n0", "clerk");
        doc.startTransaction();
        simple.setParameters(parameters);
        assertTrue(doc.commitTransaction());
        assertEquals("clerk", role.getNameString());
    }
}
