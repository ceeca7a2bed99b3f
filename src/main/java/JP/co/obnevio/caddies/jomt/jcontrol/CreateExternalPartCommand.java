/*
 * Supplies the property for an external part in one of two ways, chosen by the user in a radio
 * dialog. One way reuses an association end already tied to the given type or to its composite
 * owners. The other creates a new external part under owner, typed by a composite owner of the
 * type, and links it to that owner's end with a connector. createProperty drives the flow and
 * calls the dialog helpers. selectedIndex and creationMode persist across calls, so once an index
 * is stored, later calls skip both dialogs and reuse the earlier choice.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.JFrame;

import unnamed.ElementKey;
import unnamed.RadioChoiceDialog;
import unnamed.ResourceManager;
import unnamed.PresentationUtil;
import unnamed.AppContext;
import unnamed.PropertyChooserDialog;
import unnamed.EntityStore;
import unnamed.MessageView;
import unnamed.FrameWrapper;

public class CreateExternalPartCommand extends CreatePropertyCommand {

    /**
     * Index into the filtered candidate list picked by the user, with -1 meaning nothing stored
     * yet; once set, later createProperty calls read it against a list rebuilt the same way.
     */
    private int selectedIndex = -1;
    /**
     * 0 reuses an existing role and 1 creates a new one; a -1 from the mode dialog matches neither
     * branch, so createProperty returns null.
     */
    private int creationMode = -1;

    /**
     * Needed for the raw ArrayList passed to createConnector.
     */
    @SuppressWarnings("unchecked")
    public UProperty createProperty(EntityStore store, UNamespace owner, UClassifier type) {

        UAssociationEnd createdPart = null;

        // The mode dialog is shown only while no index is stored, so a repeated call keeps the
        // earlier mode.
        if (selectedIndex == -1) {
            creationMode = selectCreationMode();
        }

        if (creationMode == 0) {

            List<UAssociationEnd> associationEnds = type.getOppositeAssociationEnds();

            List<UAssociationEnd> oppositeAssociationEnds = new ArrayList<UAssociationEnd>();
            List<UAssociationEnd> compositeOppositeAssociationEnds = new ArrayList<UAssociationEnd>();

            //合成オブジェクト先の型は親クラス自身や不完全な型を除外しておく
            for (int i = associationEnds.size() - 1; i >= 0; i--) {
                UAssociationEnd associationEnd = associationEnds.get(i);
                if (associationEnd.isComposite()) {
                    compositeOppositeAssociationEnds.addAll(associationEnd.getType().getOppositeAssociationEnds());
                    for (int j = compositeOppositeAssociationEnds.size() - 1; j >= 0; j--) {
                        UAssociationEnd oppositeAssociationEnd = compositeOppositeAssociationEnds.get(j);
                        SimpleProperty ssp = (SimpleProperty) SimpleUmlUtil.getSimpleUml(oppositeAssociationEnd);
                        if (type.equals(oppositeAssociationEnd.getType()) || ssp.isTypeUndefined()) {
                            compositeOppositeAssociationEnds.remove(oppositeAssociationEnd);
                        }
                    }
                } else {
                    UAssociation association = associationEnd.getAssociation();
                    UAssociationEnd oppositeAssociationEnd = null;
                    // Picks whichever connection is not this end, so with connections A and B,
                    // passing A yields B.
                    if (associationEnd.equals(association.getConnection(0))) {
                        oppositeAssociationEnd = association.getConnection(1);
                    } else {
                        oppositeAssociationEnd = association.getConnection(0);
                    }

                    //両方のプロパティの型が正しく指定されているなら登録する。
                    SimpleProperty sp = (SimpleProperty) SimpleUmlUtil.getSimpleUml(associationEnd);
                    SimpleProperty ssp = (SimpleProperty) SimpleUmlUtil.getSimpleUml(oppositeAssociationEnd);
                    if (!sp.isTypeUndefined() && !ssp.isTypeUndefined()) {
                        oppositeAssociationEnds.add(associationEnd);
                    }
                }
            }
            // Direct roles come first and roles reached through composite owners follow, and the
            // index from the chooser is read against this order.
            oppositeAssociationEnds.addAll(compositeOppositeAssociationEnds);

            if (oppositeAssociationEnds.size() > 0) {
                if (selectedIndex == -1) {
                    selectedIndex = chooseValidProperty(oppositeAssociationEnds);
                }

                if (selectedIndex != -1) {
                    createdPart = oppositeAssociationEnds.get(selectedIndex);
                }
            } else {
                // With no candidates the user is told and createdPart stays null.
                MessageView.showQuestion("uml", "create_externalpart_no_existingrole.message");
            }
        } else if (creationMode == 1) {
            List<UAssociationEnd> oppositeAssociationEnds = type.getOppositeAssociationEnds();

            //合成オブジェクト先の型が未定の場合は登録しない。
            for (int i = oppositeAssociationEnds.size() - 1; i >= 0; i--) {
                UAssociationEnd oppositeAssociationEnd = oppositeAssociationEnds.get(i);
                SimpleProperty ssp = (SimpleProperty) SimpleUmlUtil.getSimpleUml(oppositeAssociationEnd);
                if (!oppositeAssociationEnd.isComposite() || ssp.isTypeUndefined()) {
                    oppositeAssociationEnds.remove(oppositeAssociationEnd);
                }
            }

            if (oppositeAssociationEnds.size() > 0) {
                if (selectedIndex == -1) {
                    selectedIndex = chooseProperty(oppositeAssociationEnds);
                }

                if (selectedIndex != -1) {
                    UAssociationEnd oppositeAssociationEnd = oppositeAssociationEnds.get(selectedIndex);

                    SimpleAssociationEnd sae = new SimpleAssociationEnd(store);
                    // The new part takes the composite end's type and is then flagged
                    // type-undefined, the same flag the filters above use to skip ends.
                    createdPart = sae.createExternalPart(owner, oppositeAssociationEnd.getType(), oppositeAssociationEnd.getType());
                    ((SimpleProperty) SimpleUmlUtil.getSimpleUml(createdPart)).setTypeUndefined(true);

                    //コネクタを生成
                    SimpleConnector sc = new SimpleConnector(store);
                    // Links the chosen composite end and the new part by a connector created for
                    // type, with an empty list as the third argument.
                    sc.createConnector(type, new UConnectableElement[] { oppositeAssociationEnd, createdPart }, new ArrayList(2));
                }
            } else {
                MessageView.showQuestion("uml", "create_externalpart_no_existingrole.message");
            }
        }

        return createdPart;
    }

    /**
     * Parents the dialog on the active window; result code 3 returns -1, and any other result
     * returns the selected index, 0 for an existing role and 1 for a new role, as listed in arr.
     */
    private int selectCreationMode() {
        ElementKey frame = (ElementKey) AppContext.sessionManager.getActiveWindow();
        List<String> arr = new ArrayList<String>();

        arr.add(localize("ui.dialog.select_existing_role.label"));
        arr.add(localize("ui.dialog.create_new_role.label"));
        RadioChoiceDialog dlg =
                new RadioChoiceDialog((JFrame) ((FrameWrapper) frame).getComponent(),
                        localize("ui.dialog.select_external_part_type.title"),
                        "app", "ask_create_part.message", arr);
        if (dlg.getResultCode() == 3) {
            return -1;
        } else {
            return dlg.getSelectedIndex();
        }
    }

    /**
     * Returns the dialog's selected index, which the callers use as an index into ends or as -1.
     */
    private int chooseProperty(List<UAssociationEnd> ends) {
        ElementKey frame = (ElementKey) AppContext.sessionManager.getActiveWindow();
        PropertyChooserDialog d = new PropertyChooserDialog((JFrame) ((FrameWrapper) frame).getComponent(), "ui.dialog.part_choose_property.title", ends);
        d.show();
        return d.getSelectedIndex();
    }

    /**
     * Repeats the chooser until the picked end passes canNestInClassifier for the inherited
     * container or the result is -1; each rejection shows an error and recurses, so the returned
     * index is the first acceptable pick.
     */
    private int chooseValidProperty(List<UAssociationEnd> ends) {
        int index = chooseProperty(ends);

        if (index != -1) {
            //同名の操作・プロパティがすでに存在しないかチェックする
            UModelElement attr = ends.get(index);
            if (!PresentationUtil.canNestInClassifier(attr, null, (IRectPresentation) container)) {

                MessageView.showError("uml", "modify_name_forbid_to_existed_property.message");
                index = chooseValidProperty(ends);
            }
        }
        return index;
    }

    /**
     * A missing entry yields the raw key instead of an exception, so dialog labels still build.
     */
    public static String localize(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException err) {
            return key;
        }
    }
}
