package JP.co.obnevio.caddies.jomt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.er.simpleER.SimpleERAttribute;
import JP.co.obnevio.caddies.er.simpleER.SimpleERSubtypeRelationship;
import JP.co.obnevio.caddies.jomt.jcontrol.DeleteFromModelCommand;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import unnamed.ActiveFigure;
import unnamed.AttributePropertyPanel;
import unnamed.ConvertElementDialog;
import unnamed.ERAttributePropertyPanel;
import unnamed.ElementUtil;
import unnamed.ModelComboBox;
import unnamed.ViewCanvas;

/**
 * ER modelling, which edition "J" switches off, tried in edition "P" behind the licence check
 * (the edition set by the test's own bundle, no licence file): entities with primary keys and
 * attributes from the entity's popup, Select All, data types and domains in the attribute's
 * property pane, and the conversion of classes to entities and back with the selection dialog.
 */
public class ERDiagramEditionTest extends EditionSupport {

    @BeforeClass
    public static void startBehindTheLicenceCheck() throws Exception {
        start("P");
    }

    @Test(timeout = 120000)
    public void entitiesGetKeysAndAttributesFromThePopupAndSelectAllTakesThem() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.er_diagram");
        mode("CreateEREntityMode");
        click(canvas, 100, 100);
        mode("CreateEREntityMode");
        click(canvas, 300, 100);
        List<EREntity> entities = modelsOf(diagram(), EREntity.class);
        assertEquals(2, entities.size());

        popup(canvas, 103, 125, "CreateERAttribute%pk");
        popup(canvas, 103, 125, "CreateERAttribute");
        EREntity entity = entities.get(0);
        List<String> names = onEdt(() -> names(entity.getStructuralFeatures()));
        assertEquals(2, names.size());
        assertEquals(names.subList(0, 1), onEdt(() -> names(entity.getPrimaryKeys())));
        // The entity's figure shows both as rows.
        List<String> rows = onEdt(() -> {
            List<String> texts = new ArrayList<>();
            for (Object each : canvas.findFigures(new Rectangle(90, 90, 150, 150), 64, false)) {
                texts.add(((ActiveFigure) each).text.trim());
            }
            return texts;
        });
        assertTrue(rows.toString(), rows.containsAll(names));

        popup(canvas, 500, 400, "SelectAll");
        assertEquals(2, onEdt(() -> editor().getPresentations().length).intValue());
    }

    @Test(timeout = 120000)
    public void anAttributeTakesADataTypeWithItsLengthAndADomain() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.er_diagram");
        mode("CreateEREntityMode");
        click(canvas, 100, 100);
        popup(canvas, 103, 125, "CreateERAttribute");
        EREntity entity = modelsOf(diagram(), EREntity.class).get(0);
        ERAttribute attribute = onEdt(() -> (ERAttribute) entity.getStructuralFeatures().get(0));

        // A domain made on the Structure tree's domain model, as its popup does.
        selectInTree(ElementUtil.getCurrentERDomain());
        perform("CreateDomainFromPrj");
        UClassifier domain = onEdt(() -> {
            for (Object each : ElementUtil.getCurrentERDomain().getAllOwnedElements()) {
                if (each instanceof UClassifier && ((UClassifier) each).getNameString().startsWith("Domain")) {
                    return (UClassifier) each;
                }
            }
            return null;
        });
        assertTrue(onEdt(() -> SimpleClassifier.isDomain(domain)));

        // The attribute's pane: VARCHAR with a length that is no number is refused.
        selectInTree(attribute);
        ERAttributePropertyPanel pane = onEdt(() -> find(frame.getContentPane(), ERAttributePropertyPanel.class));
        onEdt(() -> {
            choose(pane.typeCombo, "VARCHAR");
            pane.lengthField.setText("abc");
            pane.lengthField.postActionEvent();
            return null;
        });
        assertTrue(alert().contains(unnamed.ResourceManager.getAppMessages().getString("tell_invalid_length_precision.message")));
        onEdt(() -> {
            pane.lengthField.setText("20");
            pane.lengthField.postActionEvent();
            return null;
        });
        assertEquals("VARCHAR", onEdt(() -> attribute.getType().getNameString()));
        assertEquals("20", onEdt(() -> ((SimpleERAttribute) SimpleUmlUtil.getSimpleUml(attribute))
            .getLengthAndPrecision()));

        onEdt(() -> choose(pane.domainCombo, domain.getNameString()));
        assertEquals(domain, onEdt(() -> attribute.getType()));
    }

    @Test(timeout = 120000)
    public void classesBecomeEntitiesAndEntitiesClassesWithTheSelectionDialog() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        UDiagram classDiagram = diagram();
        UClassifier type = modelsOf(classDiagram, UClassifier.class).get(0);

        // The dialog lists the class diagram and its class, all checked; Create converts them.
        List<Object> offered = new ArrayList<>();
        dialogs.add(dialog -> create(dialog, offered));
        menu("managementview.menu.tool.convert_uml_to_er");
        assertTrue(offered.toString(), offered.contains(type) && offered.contains(classDiagram));
        EREntity entity = element(EREntity.class, type.getNameString());
        UERDiagram erDiagram = element(UERDiagram.class, classDiagram.getNameString());
        assertEquals(1, modelsOf(erDiagram, EREntity.class).size());

        // Back: the entity becomes a class of the model, the ER diagram a class diagram.
        offered.clear();
        dialogs.add(dialog -> create(dialog, offered));
        menu("managementview.menu.tool.convert_er_to_uml");
        assertTrue(offered.toString(), offered.contains(entity) && offered.contains(erDiagram));
        List<UModelElement> classes = onEdt(() -> {
            List<UModelElement> found = new ArrayList<>();
            for (Object each : ElementUtil.getCurrentModel().getAllOwnedElements()) {
                if (each instanceof UClassifier && !(each instanceof EREntity)
                        && ((UClassifier) each).getNameString().startsWith(type.getNameString())) {
                    found.add((UModelElement) each);
                }
            }
            return found;
        });
        assertEquals(classes.toString(), 2, classes.size());
    }

    @Test(timeout = 120000)
    public void convertedAttributesStayIntegerAndBoolean() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.class_diagram");
        mode("CreateClassMode");
        click(canvas, 100, 100);
        mode("DefaultSelectionMode");
        click(canvas, 103, 126);
        perform("CreateAttribute");
        click(canvas, 103, 126);
        perform("CreateAttribute");
        UClassifier type = modelsOf(diagram(), UClassifier.class).get(0);
        // The first attribute stays int, the second is made boolean in its pane.
        selectInTree(onEdt(() -> (UModelElement) type.getStructuralFeatures().get(1)));
        AttributePropertyPanel pane = onEdt(() -> find(frame.getContentPane(), AttributePropertyPanel.class));
        onEdt(() -> choose(pane.typeBox, "boolean"));

        dialogs.add(dialog -> create(dialog, new ArrayList<>()));
        menu("managementview.menu.tool.convert_uml_to_er");
        EREntity entity = element(EREntity.class, type.getNameString());
        assertEquals(Arrays.asList("INT", "BIT"), onEdt(() -> typeNames(entity)));

        dialogs.add(dialog -> create(dialog, new ArrayList<>()));
        menu("managementview.menu.tool.convert_er_to_uml");
        UClassifier back = onEdt(() -> {
            for (Object each : ElementUtil.getCurrentModel().getAllOwnedElements()) {
                if (each instanceof UClassifier && !(each instanceof EREntity) && each != type
                        && ((UClassifier) each).getNameString().startsWith(type.getNameString())) {
                    return (UClassifier) each;
                }
            }
            return null;
        });
        assertEquals(Arrays.asList("int", "boolean"), onEdt(() -> typeNames(back)));
    }

    @Test(timeout = 120000)
    public void aParentKeyReachesAnIdentifiedChildThatRefersToItself() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.er_diagram");
        mode("CreateEREntityMode");
        click(canvas, 100, 100);
        mode("CreateEREntityMode");
        click(canvas, 400, 100);
        mode("CreateIdentifyingERRelationshipMode");
        drag(canvas, 130, 130, 430, 130);
        // The child's own non-identifying relationship to itself.
        mode("CreateNonIdentifyingERRelationshipMode");
        click(canvas, 420, 115);
        click(canvas, 425, 120);
        mode("DefaultSelectionMode");
        List<EREntity> entities = modelsOf(diagram(), EREntity.class);
        EREntity child = entities.get(1);
        assertEquals(1, onEdt(() -> child.getChildrenRelationships().size()).intValue());

        // A key on the parent: the child gets it as a key and, through itself, once more.
        popup(canvas, 103, 125, "CreateERAttribute%pk");
        assertEquals(1, onEdt(() -> entities.get(0).getPrimaryKeys().size()).intValue());
        assertEquals(2, onEdt(() -> child.getStructuralFeatures().size()).intValue());
        assertFalse(onEdt(() -> doc().isInTransaction()));
    }

    @Test(timeout = 120000)
    public void deletingADomainResetsTheTypeOfEveryAttributeTypedByIt() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.er_diagram");
        mode("CreateEREntityMode");
        click(canvas, 100, 100);
        popup(canvas, 103, 125, "CreateERAttribute");
        popup(canvas, 103, 125, "CreateERAttribute");
        EREntity entity = modelsOf(diagram(), EREntity.class).get(0);
        List<Object> before = onEdt(() -> new ArrayList<Object>(
            ElementUtil.getCurrentERDomain().getAllOwnedElements()));
        selectInTree(ElementUtil.getCurrentERDomain());
        perform("CreateDomainFromPrj");
        UClassifier domain = onEdt(() -> {
            for (Object each : ElementUtil.getCurrentERDomain().getAllOwnedElements()) {
                if (!before.contains(each) && each instanceof UClassifier) {
                    return (UClassifier) each;
                }
            }
            return null;
        });
        // The domain is of INT, which is not the default data type.
        onEdt(() -> {
            doc().startTransaction();
            new SimpleClassifier(doc(), domain).setERDomainType("INT");
            doc().commitTransaction();
            return null;
        });
        List<ERAttribute> attributes = onEdt(() -> new ArrayList<ERAttribute>(
            entity.getStructuralFeatures()));
        assertEquals(2, attributes.size());
        for (ERAttribute attribute : attributes) {
            selectInTree(attribute);
            ERAttributePropertyPanel pane = onEdt(() -> find(frame.getContentPane(), ERAttributePropertyPanel.class));
            onEdt(() -> choose(pane.domainCombo, domain.getNameString()));
            assertEquals(domain, onEdt(() -> attribute.getType()));
        }

        DeleteFromModelCommand delete = new DeleteFromModelCommand();
        delete.setConfirmDelete(false);
        delete.setElements(new HashSet<Object>(Arrays.asList(domain)));
        perform(delete);
        // Each attribute typed by the domain takes the domain's data type.
        for (ERAttribute attribute : attributes) {
            assertEquals("INT", onEdt(() -> attribute.getType().getNameString()));
        }
    }

    @Test(timeout = 120000)
    public void undoTakesBackAReferencedKeyThatWasNotSetBefore() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.er_diagram");
        mode("CreateEREntityMode");
        click(canvas, 100, 100);
        popup(canvas, 103, 125, "CreateERAttribute%pk");
        popup(canvas, 103, 125, "CreateERAttribute");
        EREntity entity = modelsOf(diagram(), EREntity.class).get(0);
        ERAttribute key = onEdt(() -> (ERAttribute) entity.getPrimaryKeys().get(0));
        ERAttribute other = onEdt(() -> (ERAttribute) entity.getStructuralFeatures().get(1));
        onEdt(() -> {
            doc().startTransaction();
            new SimpleERAttribute(doc(), other).setReferencedPrimaryKey(key);
            doc().commitTransaction();
            return null;
        });
        menu("managementview.menu.edit.undo");
        assertNull(onEdt(() -> other.getReferencedPrimaryKey()));
    }

    @Test(timeout = 120000)
    public void undoTakesBackADiscriminatorThatWasNotSetBefore() throws Exception {
        ViewCanvas canvas = newDiagram("managementview.menu.diagram.er_diagram");
        mode("CreateEREntityMode");
        click(canvas, 100, 100);
        mode("CreateEREntityMode");
        click(canvas, 400, 100);
        popup(canvas, 103, 125, "CreateERAttribute");
        List<EREntity> entities = modelsOf(diagram(), EREntity.class);
        ERAttribute attribute = onEdt(() -> (ERAttribute) entities.get(0).getStructuralFeatures().get(0));
        ERSubtypeRelationship subtype = onEdt(() -> {
            doc().startTransaction();
            ERSubtypeRelationship made = new SimpleERSubtypeRelationship(doc())
                .createERSubtypeRelationship(entities.get(0), entities.get(1));
            doc().commitTransaction();
            return made;
        });
        onEdt(() -> {
            doc().startTransaction();
            new SimpleERSubtypeRelationship(doc(), subtype).setDiscriminatorAttribute(attribute);
            doc().commitTransaction();
            return null;
        });
        menu("managementview.menu.edit.undo");
        assertNull(onEdt(() -> subtype.getDiscriminatorAttribute()));
    }

    /** Notes what the conversion dialog offers and clicks Create. */
    private static boolean create(javax.swing.JDialog dialog, List<Object> offered) {
        if (!(dialog instanceof ConvertElementDialog)) {
            return false;
        }
        offered.addAll(((ConvertElementDialog) dialog).getSelectedElements());
        button(dialog, "Create").doClick();
        return true;
    }

    private static List<String> typeNames(UClassifier owner) {
        List<String> types = new ArrayList<>();
        for (Object each : owner.getStructuralFeatures()) {
            types.add(((UAttribute) each).getType().getNameString());
        }
        return types;
    }

    private static Object choose(ModelComboBox combo, String name) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).toString().equals(name)) {
                combo.setSelectedIndex(i);
            }
        }
        return null;
    }
}
