package JP.co.obnevio.caddies.jomt.jcontrol.xmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.SAXException;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.JudeTestSupport;
import JP.co.obnevio.caddies.jomt.api.JudeOpenAPI;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateLineCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CreateModelPresentationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ExportXMICommand;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMIReader;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMIReaderFactory;
import JP.co.obnevio.caddies.jomt.jcontrol.xmi.reader.XMLImporter;
import JP.co.obnevio.caddies.jomt.jmodel.IPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LinePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInterface;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import unnamed.AppContext;
import unnamed.ColorSettings;
import unnamed.CommandDispatcher;
import unnamed.ModelDocument;

/**
 * A project written to XMI by the export command, as the command-line runners' xml command writes
 * it, and read back by XMLImporter and the XMI reader into a new document, as the API's import
 * reads it: the same elements under the same owners, with their features, relations, stereotypes
 * and tagged values.
 */
public class XmiRoundTripTest extends JudeTestSupport.WithoutWindow {

    @Test
    public void projectWrittenAsXmiReadsBackAsTheSameModel() throws Exception {
        ModelDocument doc = openNewProject("shop.jude");
        UModel root = (UModel) doc.getEntry("ProjectModel");

        doc.startTransaction();
        SimpleUmlUtil.setEntityStore(doc);
        UPackage shop = new SimplePackage(doc).createPackage(root, "shop");
        UClassifier order = new SimpleClass(doc).createClass(shop, "Order");
        UClassifier special = new SimpleClass(doc).createClass(shop, "SpecialOrder");
        UClassifier payable = new SimpleInterface(doc).createInterface(shop, "Payable");
        new SimpleAttribute(doc).createAttribute(order, JUPrimitive.INT, "total");
        new SimpleOperation(doc).createOperation(order, "pay");
        new SimpleAttribute(doc).createAttribute(special, JUPrimitive.INT, "discount");
        new SimpleOperation(doc).createOperation(special, "applyDiscount");
        UAssociation association = new SimpleAssociation(doc).createAssociation(
            new UClassifier[] {order, special});
        UAssociationEnd end = (UAssociationEnd) association.getConnections().get(1);
        SimpleAssociationEnd simpleEnd = (SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(end);
        simpleEnd.setMultiplicity("0..*");
        simpleEnd.setNavigableType("non navigable");
        ((SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(
            (UAssociationEnd) association.getConnections().get(0)))
            .setNavigable(true);
        new SimpleGeneralization(doc).createGeneralization(order, special);
        new SimpleDependency(doc).createDependency(special, payable, "needs");
        new SimpleUsage(doc).createRealization(order, payable);
        SimpleModelElement simpleOrder = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(order);
        simpleOrder.addStereotype("entity");
        simpleOrder.addTaggedValue("author", "Ann");
        assertTrue(doc.commitTransaction());

        // Written as the runners' xml command writes it.
        File file = new File(folder.getRoot(), "shop.xml");
        ExportXMICommand export = new ExportXMICommand();
        export.setFile(file);
        export.execute();
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(text.contains("<UML:Package xmi.id=\"" + shop.getId() + "\" name=\"shop\">"));
        assertTrue(text.contains("name=\"SpecialOrder\""));

        String read = XMLImporter.preRead(file);
        // No diagram in this project: the file holds the model alone.
        assertEquals(2, XMLImporter.getReadFrom());
        XMIReader reader = XMIReaderFactory.getDiagramReader(false);
        ModelDocument back = new ModelDocument();
        back.setModelManageInfo(XMLImporter.modelManageInfo);
        back.loadPresentation(read, reader, "");

        // Every element again, of the same class, with the same name and owner.
        Map written = elementsById(doc);
        Map readBack = elementsById(back);
        assertEquals(written.keySet(), readBack.keySet());
        for (Iterator it = written.keySet().iterator(); it.hasNext();) {
            String id = (String) it.next();
            UElement before = (UElement) written.get(id);
            UElement after = (UElement) readBack.get(id);
            assertSame(id, before.getClass(), after.getClass());
            assertEquals(id, idOf(before.getXMINamespace()), idOf(after.getXMINamespace()));
            if (before instanceof UModelElement) {
                assertEquals(((UModelElement) before).getNameString(),
                    ((UModelElement) after).getNameString());
            }
        }

        assertSame(readBack.get(root.getId()), back.getEntry("ProjectModel"));
        UClassifier readOrder = (UClassifier) readBack.get(order.getId());
        UClassifier readSpecial = (UClassifier) readBack.get(special.getId());
        UClassifier readPayable = (UClassifier) readBack.get(payable.getId());
        assertSame(readBack.get(shop.getId()), readOrder.getNamespace());
        UAttribute total = (UAttribute) readOrder.getStructuralFeatures().get(0);
        assertEquals("total", total.getNameString());
        assertSame(JUPrimitive.INT, total.getType());
        assertEquals("pay", ((UOperation) readOrder.getBehavioralFeatures().get(0)).getNameString());

        UGeneralization generalization = (UGeneralization) readSpecial.getGeneralizations().get(0);
        assertSame(readOrder, generalization.getSupertype());
        assertSame(readSpecial, generalization.getSubtype());

        UAssociation readAssociation = (UAssociation) readBack.get(association.getId());
        UAssociationEnd readEnd = (UAssociationEnd) readAssociation.getConnections().get(1);
        assertSame(readSpecial, readEnd.getType());
        assertEquals(end.getMultiplicity(), readEnd.getMultiplicity());
        assertEquals("non navigable", readEnd.getNavigableType());
        assertTrue(((UAssociationEnd) readAssociation.getConnections().get(0)).isNavigable());
        assertTrue(readOrder.getAssociationEnds().contains(readAssociation.getConnections().get(0)));

        UStereotype stereotype = (UStereotype) readOrder.getStereotypes().get(0);
        assertEquals("entity", stereotype.getNameString());
        UTaggedValue tag = (UTaggedValue) readOrder.getTaggedValue().get(0);
        assertEquals("author", tag.getTag().getName());
        assertEquals("Ann", tag.getValue().getBody());

        int dependencies = 0;
        int realizations = 0;
        for (Iterator it = readSpecial.getClientDependencys().iterator(); it.hasNext();) {
            UDependency dependency = (UDependency) it.next();
            assertEquals("needs", dependency.getNameString());
            assertSame(readPayable, dependency.getSupplier().get(0));
            dependencies++;
        }
        for (Iterator it = readOrder.getClientDependencys().iterator(); it.hasNext();) {
            UUsage usage = (UUsage) it.next();
            assertSame(readPayable, usage.getSupplier().get(0));
            assertEquals("realize", ((UStereotype) usage.getStereotypes().get(0)).getNameString());
            realizations++;
        }
        assertEquals(1, dependencies);
        assertEquals(1, realizations);
        assertNotNull(back.getModelManageInfo());
        JudeOpenAPI.getInstance().closeProject();
    }

    @Test
    public void anAssociationOnAClassDiagramReadsBackWithItsLine() throws Exception {
        ModelDocument doc = openNewProject("line.jude");
        UModel root = (UModel) doc.getEntry("ProjectModel");
        doc.startTransaction();
        SimpleUmlUtil.setEntityStore(doc);
        UClassifier customer = new SimpleClass(doc).createClass(root, "Customer");
        UClassifier order = new SimpleClass(doc).createClass(root, "Order");
        new SimpleAssociation(doc).createAssociation(new UClassifier[] {customer, order});
        SimpleDiagram simpleDiagram = new SimpleDiagram(doc);
        UDiagram diagram = simpleDiagram.createDiagram(root);
        simpleDiagram.setDiagramType("Class Diagram");
        assertTrue(doc.commitTransaction());
        // The two classes shown on the diagram, as a drop from the tree: the association with them.
        CreateModelPresentationCommand show = new CreateModelPresentationCommand();
        show.setElements(new LinkedHashSet<>(Arrays.asList(customer, order)));
        show.setDiagram(diagram);
        show.setLocation(new Pnt2d(50, 50));
        CommandDispatcher.getInstance().execute(show);
        IPathPresentation line = lineOf(diagram);
        assertEquals(2, line.getOuterPoints().length);

        String read = exportedText("line.xml");
        ModelDocument back = new ModelDocument();
        back.loadPresentation(read, XMIReaderFactory.getDiagramReader(true), "");

        // The line runs between the two classes where it ran.
        UDiagram readDiagram = (UDiagram) elementsById(back).get(diagram.getId());
        assertArrayEquals(line.getOuterPoints(), lineOf(readDiagram).getOuterPoints());
        JudeOpenAPI.getInstance().closeProject();
    }

    @Test
    public void aLineReadsBackWithItsColourAndAModelObjectInTheColoursPlaceIsRefused()
            throws Exception {
        ModelDocument doc = openNewProject("drawn.jude");
        doc.startTransaction();
        SimpleUmlUtil.setEntityStore(doc);
        SimpleDiagram simpleDiagram = new SimpleDiagram(doc);
        UDiagram diagram = simpleDiagram.createDiagram((UModel) doc.getEntry("ProjectModel"));
        simpleDiagram.setDiagramType("Class Diagram");
        assertTrue(doc.commitTransaction());
        // A plain line, whose colour the file holds as a serialized value.
        LinePresentation line = new LinePresentation();
        line.setStartLocation(new Pnt2d(50, 50));
        line.setEndLocation(new Pnt2d(150, 80));
        line.setBodyColor(ColorSettings.getInstance().toPaint(Color.RED));
        CreateLineCommand draw = new CreateLineCommand();
        draw.setPresentation(line);
        draw.setDiagram(diagram);
        CommandDispatcher.getInstance().execute(draw);

        String read = exportedText("drawn.xml");
        ModelDocument back = new ModelDocument();
        back.loadPresentation(read, XMIReaderFactory.getDiagramReader(true), "");
        UDiagram readDiagram = (UDiagram) elementsById(back).get(diagram.getId());
        LinePresentation readLine = null;
        for (Iterator it = readDiagram.getPresentations().iterator(); it.hasNext();) {
            Object each = it.next();
            if (each instanceof LinePresentation) {
                readLine = (LinePresentation) each;
            }
        }
        assertEquals(Color.RED, readLine.getBodyColor().getColor());

        // In the colour's place a serialized point of the model, which the writer never puts there.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new Pnt2d(1, 2));
        out.close();
        String colour = "key=\"baseColor\" class=\"java.awt.Color\" value=\"";
        assertTrue(read.contains(colour));
        String point = read.replaceFirst(colour + "[^\"]*", colour
            + Base64.getEncoder().encodeToString(bytes.toByteArray()));
        try {
            new ModelDocument().loadPresentation(point, XMIReaderFactory.getDiagramReader(true), "");
            fail("a serialized " + Pnt2d.class.getName() + " was read");
        } catch (SAXException expected) {
            // refused
        }
        JudeOpenAPI.getInstance().closeProject();
    }

    /**
     * The program started without a window, as the command-line runners start it, with a new
     * project of that file name open.
     */
    private static ModelDocument openNewProject(String name) throws Exception {
        ModelDocument empty = new ModelDocument();
        empty.createDefaultModel(true);
        File project = new File(folder.getRoot(), name);
        empty.setDocumentName(project.getPath());
        empty.setFilterStreams(false);
        empty.save();
        JudeOpenAPI api = JudeOpenAPI.getInstance();
        api.run(false);
        api.openProject(project.getPath());
        return AppContext.recentHistory.getCurrentProject().doc;
    }

    /** The open project exported as XMI to a file of that name, as the reader is given it. */
    private static String exportedText(String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        ExportXMICommand export = new ExportXMICommand();
        export.setFile(file);
        export.execute();
        return XMLImporter.preRead(file);
    }

    /** The association's line on the diagram. */
    private static IPathPresentation lineOf(UDiagram diagram) {
        for (Iterator it = diagram.getPresentations().iterator(); it.hasNext();) {
            UPresentation each = (UPresentation) it.next();
            if (each.getModel() instanceof UAssociation) {
                return (IPathPresentation) each;
            }
        }
        throw new AssertionError("no association on " + diagram.getNameString());
    }
}
