package com.fenralia.jude.api.imp.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransitionImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UIncludeImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleActivityDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInclude;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUseCase;

import com.fenralia.jude.api.inf.exception.ProjectNotFoundException;
import com.fenralia.jude.api.inf.model.IAttribute;
import com.fenralia.jude.api.inf.model.IClass;
import com.fenralia.jude.api.inf.model.IDiagram;
import com.fenralia.jude.api.inf.model.IFlow;
import com.fenralia.jude.api.inf.model.IModel;
import com.fenralia.jude.api.inf.model.INamedElement;
import com.fenralia.jude.api.inf.model.IPackage;
import com.fenralia.jude.api.inf.model.IUseCase;

import unnamed.ModelDocument;
import unnamed.TransitionFlow;

/**
 * The read-only API as another program calls it: a project file written by the model is read
 * back through ProjectAccessorImp and its wrappers, from the file, from a stream and through
 * XMI; a missing file is refused. An attribute reads with the visibility it was given. A flow
 * without guard or action reads both as empty. A use case reads the includes it makes apart from
 * those that include it.
 */
public class ProjectAccessorImpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsPackagesClassesFeaturesAndDiagrams() throws Exception {
        ModelDocument written = new ModelDocument();
        written.createDefaultModel(true);
        written.startTransaction();
        UModel model = (UModel) written.getEntry("ProjectModel");
        UPackage shop = new SimplePackage(written).createPackage(model, "shop");
        UClassifier order = new SimpleClass(written).createClass(shop, "Order");
        UClassifier item = new SimpleClass(written).createClass(shop, "Item");
        new SimpleAttribute(written).createAttribute(order, item, "item");
        new SimpleOperation(written).createOperation(order, "pay");
        SimpleActivityDiagram diagram = new SimpleActivityDiagram(written);
        diagram.createDiagram((UModelElement) shop, false).setNameString("Ordering");
        diagram.setDiagramType("Activity Diagram");
        written.commitTransaction();
        File file = new File(folder.getRoot(), "shop.jude");
        written.setDocumentName(file.getPath());
        written.setFilterStreams(false);
        written.save();

        ProjectAccessorImp accessor = new ProjectAccessorImp();
        accessor.open(file.getPath());
        IModel project = accessor.getProject();
        assertEquals("shop", project.getName());
        IPackage pkg = (IPackage) find(project.getOwnedElements(), "shop");
        IClass cls = (IClass) find(pkg.getOwnedElements(), "Order");
        assertEquals("item", cls.getAttributes()[0].getName());
        assertEquals("Item", cls.getAttributes()[0].getTypeExpression());
        assertEquals("pay", cls.getOperations()[0].getName());
        List<String> diagrams = new ArrayList<String>();
        for (IDiagram d : pkg.getDiagrams()) {
            diagrams.add(d.getName());
        }
        assertTrue(diagrams.toString(), diagrams.contains("Ordering"));
        accessor.close();

        InputStream in = new FileInputStream(file);
        accessor.open(in);
        in.close();
        IPackage again = (IPackage) find(accessor.getProject().getOwnedElements(), "shop");
        assertEquals("Order", ((IClass) find(again.getOwnedElements(), "Order")).getName());
        File xmi = new File(folder.getRoot(), "shop.xml");
        accessor.exportXMI(xmi.getPath());
        accessor.close();

        accessor.importXMI(xmi.getPath());
        IPackage imported = (IPackage) find(accessor.getProject().getOwnedElements(), "shop");
        IClass read = (IClass) find(imported.getOwnedElements(), "Order");
        assertEquals("pay", read.getOperations()[0].getName());
        accessor.close();

        try {
            accessor.open(new File(folder.getRoot(), "missing.jude").getPath());
            fail("a missing project file was opened");
        } catch (ProjectNotFoundException expected) {
        }
    }

    @Test
    public void anAttributeReadsWithTheVisibilityItWasGiven() throws Exception {
        ModelDocument written = new ModelDocument();
        written.createDefaultModel(true);
        written.startTransaction();
        UModel model = (UModel) written.getEntry("ProjectModel");
        UClassifier order = new SimpleClass(written).createClass(model, "Order");
        UClassifier real = new SimpleClass(written).createClass(model, "double");
        SimpleAttribute total = new SimpleAttribute(written);
        total.createAttribute(order, real, "total");
        total.setVisibility(UVisibilityKind.PROTECTED);
        written.commitTransaction();
        File file = new File(folder.getRoot(), "order.jude");
        written.setDocumentName(file.getPath());
        written.setFilterStreams(false);
        written.save();

        ProjectAccessorImp accessor = new ProjectAccessorImp();
        accessor.open(file.getPath());
        IClass cls = (IClass) find(accessor.getProject().getOwnedElements(), "Order");
        IAttribute read = cls.getAttributes()[0];
        assertEquals("total", read.getName());
        assertTrue(read.isProtectedVisibility());
        assertFalse(read.isPublicVisibility());
        accessor.close();
    }

    @Test
    public void aUseCaseReadsItsIncludesAndTheIncludesOfIt() throws Exception {
        ModelDocument written = new ModelDocument();
        written.createDefaultModel(true);
        written.startTransaction();
        UModel model = (UModel) written.getEntry("ProjectModel");
        UUseCase order = new SimpleUseCase(written).createUseCase(model, "Order");
        UUseCase pay = new SimpleUseCase(written).createUseCase(model, "Pay");
        // linked as createInclude links them; its stereotype wants the program's current project
        UInclude include = new UIncludeImp();
        written.addEntity(include);
        SimpleInclude links = new SimpleInclude(written, include);
        links.setBase(order);
        links.setAddition(pay);
        written.commitTransaction();
        File file = new File(folder.getRoot(), "usecases.jude");
        written.setDocumentName(file.getPath());
        written.setFilterStreams(false);
        written.save();

        ProjectAccessorImp accessor = new ProjectAccessorImp();
        accessor.open(file.getPath());
        IUseCase base = (IUseCase) find(accessor.getProject().getOwnedElements(), "Order");
        IUseCase included = (IUseCase) find(accessor.getProject().getOwnedElements(), "Pay");
        // Order includes Pay: the include is Order's, and Pay is included by it.
        assertEquals(1, base.getIncludes().length);
        assertEquals("Pay", base.getIncludes()[0].getAddition().getName());
        assertEquals(0, base.getAdditionInvs().length);
        assertEquals(0, included.getIncludes().length);
        assertEquals("Order", included.getAdditionInvs()[0].getIncludingCase().getName());
        accessor.close();
    }

    @Test
    public void aFlowWithoutGuardOrActionReadsThemAsEmpty() {
        IFlow flow = new TransitionFlow(new UTransitionImp());
        assertEquals("", flow.getGuard());
        assertEquals("", flow.getAction());
    }

    private static INamedElement find(INamedElement[] elements, String name) {
        for (INamedElement element : elements) {
            if (name.equals(element.getName())) {
                return element;
            }
        }
        throw new AssertionError(name + " not found");
    }
}
