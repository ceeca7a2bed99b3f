/*
 * Stores, edits and reads hyperlinks on two kinds of owner. For a model element, each link is a
 * tagged value with the tag "jude.hyperlink" whose body is a comma-separated list of four
 * key=value items. For a presentation, the links are kept in the presentation's own hyperlink
 * list. Indexes passed to removeHyperlinks and updateHyperlink count only hyperlink tagged values,
 * in tagged-value order. getHyperlinkLabel builds display text, and resource lookups fall back to
 * the key.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

public class HyperlinkUtil {

    // //////////////////////////////////////////// public static method

    // Hyperlinkの作成方法
    public static Hyperlink createHyperlink(IExObservable observable) {
        Hyperlink dataLink = new Hyperlink();
        // Tagged values are created in the current project's document.
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        if (observable instanceof UModelElement) {
            UModelElement model = (UModelElement) observable;
            // For a model element, the new link is stored at once as a tagged value holding the
            // link's serialized string.
            SimpleTaggedValue label = new SimpleTaggedValue(doc);
            label.createTaggedValue(model);
            label.setTag("jude.hyperlink");
            label.setValue(dataLink.getTaggedValueString());
        } else if (observable instanceof IUPresentation) {
            UPresentation diagram = (UPresentation) observable;
            diagram.addHyperlink(dataLink);
        }
        return dataLink;
    }

    public static void saveHyperlink(Hyperlink dataLink) {
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        IExObservable observable = dataLink.getOwner();
        if (observable instanceof UModelElement) {
            UModelElement model = (UModelElement) observable;
            SimpleTaggedValue label = new SimpleTaggedValue(doc);
            label.createTaggedValue(model);
            label.setTag("jude.hyperlink");
            label.setValue(dataLink.getTaggedValueString());
        } else if (observable instanceof UPresentation) {
            UPresentation diagram = (UPresentation) observable;
            // The presentation is marked modified before the link is added.
            EntityStore.markActiveModified(diagram);
            diagram.addHyperlink(dataLink);
        }
    }

    public static void removeHyperlinks(IExObservable observable, int[] ids,
                                        int from) {
        ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        if (observable instanceof UModelElement) {
            UModelElement model = (UModelElement) observable;
            List tvs = model.getTaggedValue();
            // ids are matched from the last one backwards, so they must be ascending and
            // non-empty. from should be the number of hyperlink tags, so the first decrement gives
            // the last one's position. Example: three hyperlink tags, from=3, ids={0,2}: the last
            // tag gets index 2 and is removed, the middle one gets 1 and is kept, the first gets 0
            // and is removed.
            int ids_index = ids.length - 1;
            int index = from;
            for (int i = tvs.size() - 1; i > -1; i--) {
                UTaggedValue tv = (UTaggedValue) tvs.get(i);
                if (tv.getTag().getName().equals("jude.hyperlink")) {
                    index--;
                    if (index == ids[ids_index]) {
                        new SimpleTaggedValue(doc, tv).remove();
                        ids_index--;
                        // Stops once every id has been removed or index drops below zero.
                        if (index < 0 || ids_index < 0) {
                            return;
                        }
                    }
                }
            }
        } else if (observable instanceof IUPresentation) {

            IUPresentation diagram = (IUPresentation) observable;
            List links = diagram.getHyperlinks();

            // Ids are taken from the last to the first, so positions below the one just removed
            // keep their meaning.
            for (int i = ids.length - 1; i >= 0; i--) {
                EntityStore.markActiveModified(diagram);
                diagram.removeHyperlink((Hyperlink) links.get(ids[i]));
            }
        }
    }

    public static void updateHyperlink(Hyperlink dataLink, int editIndex) {
        IExObservable observable = dataLink.getOwner();
        if (observable instanceof UModelElement) {
            ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
            List tvs = ((UModelElement) dataLink.getOwner()).getTaggedValue();
            // index counts only jude.hyperlink tags, so editIndex 1 targets the second hyperlink
            // tagged value whatever other tags lie between; only that one is rewritten.
            int index = -1;
            for (int i = 0; i < tvs.size(); i++) {
                UTaggedValue tv = (UTaggedValue) tvs.get(i);
                if (tv.getTag().getName().equals("jude.hyperlink")) {
                    index++;
                    if (index == editIndex) {
                        new SimpleTaggedValue(doc, tv).setValue(dataLink
                                .getTaggedValueString());
                        return;
                    }
                }
            }
        } else if (observable instanceof UPresentation) {
            UPresentation diagram = (UPresentation) observable;
            diagram.modifyHyperlink(editIndex, dataLink);
        }
    }

    public static List getHyperlinks(IExObservable observable) {
        List links = new ArrayList(0);

        UModelElement model = null;
        if (observable instanceof UPresentation) {
            model = ((UPresentation) observable).getModel();
        } else if (observable instanceof UModelElement) {
            model = (UModelElement) observable;
        }

        // A presentation without an underlying model keeps links in its own list; a presentation
        // with a model reads that model's tagged values instead.
        if (model == null) {
            UPresentation dia = (UPresentation) observable;
            List tags = dia.getHyperlinks();

            for (int j = 0; j < tags.size(); j++) {
                Hyperlink data = (Hyperlink) tags.get(j);
                // Null entries are skipped; each kept link gets its owner set so save, update and
                // remove know where it lives.
                if (data == null) {
                    continue;
                }
                data.setOwner(dia);
                links.add(data);
            }
        } else {
            List tvs = model.getTaggedValue();
            for (int j = 0; j < tvs.size(); j++) {
                UTaggedValue tv = (UTaggedValue) tvs.get(j);
                if (tv.getTag().getName().equals("jude.hyperlink")) {
                    Hyperlink data = parseHyperlink(tv);
                    // Tagged values whose body does not split into exactly four parts are left
                    // out.
                    if (data == null) {
                        continue;
                    }
                    data.setOwner(model);
                    links.add(data);
                }
            }
        }
        return links;
    }

    public static Hyperlink parseHyperlink(UTaggedValue tv) {
        // A comma inside any value produces more than four parts, so such a link is dropped.
        String[] values = tv.getValue().getBody().split(",");

        if (values.length != 4) {
            return null;
        }
        Hyperlink dataLink = new Hyperlink();
        // key=value 形式の4項目: type, name, path, comment の順
        String type = values[0].substring(values[0].indexOf("=") + 1);
        String name = values[1].substring(values[1].indexOf("=") + 1);
        String path = values[2].substring(values[2].indexOf("=") + 1);
        String cmt = values[3].substring(values[3].indexOf("=") + 1);
        dataLink.setType(type);
        dataLink.setName(name);
        dataLink.setPath(path);
        dataLink.setComment(cmt);
        return dataLink;
    }

    public static String getHyperlinkLabel(Hyperlink link) {

        // A non-empty comment always wins as the label.
        if (!link.getComment().equals("")) {
            return link.getComment();
        }
        if (link.getType().equals("model")) {
            // A model link with no target gets the no-reference text; a presentation target gets
            // its label or name plus the diagram-element suffix.
            IExObservable model = link.getExObservable();
            if (model == null) {
                return getResourceString("projectview.item.no_reference.label");
            }
            if (model instanceof UPresentation) {
                if (model instanceof IMMTopicPresentation) {
                    return ((IMMTopicPresentation) model).getLabel() + " "
                            + getResourceString("projectview.item.diagram_element.label");
                } else {
                    return ((UPresentation) model).getName() + " "
                            + getResourceString("projectview.item.diagram_element.label");
                }
            } else if (model instanceof UModelElement) {
                return ((UModelElement) model).getNameString();
            }
        } else if (link.getType().equals("file")) {
            String nonexistence = "";
            // File links get the unavailable-file text appended when HyperlinkHandler rejects
            // them.
            if (!HyperlinkHandler.isValid(link)) {
                nonexistence = getResourceString("ui.hyperlink_information_dialog.unavailableFile.label");
            }
            return link.getName() + nonexistence;
        }
        // Reached for other link types, and for model links whose target is neither a presentation
        // nor a model element.
        return link.getName();
    }

    public static String getResourceString(String key) {
        try {
            return ResourceManager.getInstance().getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
