/*
 * Handles a file or image data dropped onto the active diagram. Before execute, callers set the
 * drop location and either the file or the image data, plus an optional target presentation. If no
 * action has been chosen yet, chooseAction builds a list of message keys from the diagram state,
 * the kind of data, a preference and the edition. It takes a single item directly and asks through
 * a dialog when there are several. The chosen key stays in chosenAction, so running execute again
 * on the same instance skips the choice. executeAction then maps the key to a helper that adds a
 * hyperlink, text, topic or image, or opens a project.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppContext;
import unnamed.CommandDispatcher;
import unnamed.BaseCommand;
import unnamed.IconLoader;
import unnamed.DragDropChoiceDialog;
import unnamed.ImageData;
import unnamed.MindMapUtil;
import unnamed.PresentationUtils;
import unnamed.FrameWrapper;
import unnamed.ResourceManager;

public class DnDFileCommand extends BaseCommand {
    /**
     * Used as the position of a new text or image presentation.
     */
    private Pnt2d dropLocation;

    private File dropFile;

    /**
     * The presentation under the drop point. It is null when the drop lands on empty canvas, which
     * changes the offered actions.
     */
    private IRectPresentation targetPresentation;

    /**
     * A message key naming the action. It is filled by chooseAction, and a null result cancels the
     * drop.
     */
    private String chosenAction;

    /**
     * Image data that can be dropped without a file. It also selects the image-only choices.
     */
    private ImageData dropSource;

    public void execute() {
        UDiagram diagram = AppContext.sessionManager.getActiveDiagramEditor().getDiagram2();
        if (diagram == null) {
            return;
        }
        // && binds tighter than ||, so this returns when the location is null, or when the file
        // and the image data are both null.
        if (dropLocation == null || dropFile == null && dropSource == null) {
            return;
        }

        if (chosenAction == null) {
            chosenAction = chooseAction(diagram);
            if (chosenAction == null) {
                return;
            }
        }

        executeAction(diagram, chosenAction);
    }

    /**
     * Checks the extension after lowercasing the path, so "Pic.PNG" counts as an image. Only jpg,
     * jpeg, gif and png are accepted, and a null file gives false.
     */
    private boolean isImageFile() {
        if (dropFile != null) {
            String path = dropFile.getAbsolutePath().toLowerCase();
            return (path.endsWith(".jpg") || path.endsWith(".jpeg")
                            || path.endsWith(".gif") || path.endsWith(".png"));
        } else {
            return false;
        }
    }

    private String chooseAction(UDiagram diagram) {
        List items = new ArrayList();
        // A read-only diagram offers only the open-project item, and only for a model file. Any
        // other drop gives an empty list, and execute stops.
        if (diagram.isReadOnly()) {
            if (IconLoader.isModelFile(dropFile)) {
                items.add("projectview.dnd.confirm_dialog."
                                + "open_jude_file");
            }
        } else if (dropSource != null) {
            if (targetPresentation instanceof IMMTopicPresentation) {
                items.add("projectview.dnd.confirm_dialog."
                                + "choose_item.edit_topic_image_text");
            } else {
                items.add("projectview.dnd.confirm_dialog."
                                + "choose_item.insert_image_text");
            }
        } else {
            boolean isShowChoiceDialog = AppContext.viewPreferences
                    .getBooleanWithDefault("others.show_dnd_file_choice");
            // With the choice preference off, buildLinkActions supplies exactly one default item,
            // so no dialog is shown.
            if (!isShowChoiceDialog) {
                items = buildLinkActions();
            } else {
                items = buildActionChoices(diagram);
            }
        }
        String selectedItem = null;
        // An empty list gives null. A single item is taken without asking. A dialog index of -1
        // also gives null.
        if (!items.isEmpty()) {
            if (items.size() == 1) {
                selectedItem = (String) items.get(0);
            } else {
                Frame frame = (Frame) ((FrameWrapper) AppContext.sessionManager
                        .getProjectPane().getWrapper()).getComponent();
                DragDropChoiceDialog dialog = new DragDropChoiceDialog(frame,
                        items);
                dialog.setVisible(true);
                if (dialog.getSelectedIndex() != -1) {
                    selectedItem = (String) items.get(dialog.getSelectedIndex());
                }
            }
        }
        return selectedItem;
    }

    /**
     * Every branch adds exactly one key. The image check comes before the model-file check: an
     * image on a topic edits the topic image, an image on another element links to it, and a model
     * file opens a project. Any other file becomes a new linked text, or a link on the element
     * under the drop.
     */
    private List buildLinkActions() {
        List list = new ArrayList();
        if (isImageFile()) {
            if (targetPresentation == null) {
                list.add("projectview.dnd.confirm_dialog."
                                + "choose_item.insert_image_text");
            } else {
                if (targetPresentation instanceof MMTopicPresentation) {
                    list.add("projectview.dnd.confirm_dialog."
                                    + "choose_item.edit_topic_image_text");
                } else {
                    list.add("projectview.dnd.confirm_dialog."
                                    + "choose_item.covered_elem_link_text");
                }
            }
        } else if (IconLoader.isModelFile(dropFile)) {
            list.add("projectview.dnd.confirm_dialog.open_jude_file");
        } else {
            if (targetPresentation == null) {
                list.add("projectview.dnd.confirm_dialog."
                                + "choose_item.new_text_link_text");
            } else {
                list.add("projectview.dnd.confirm_dialog."
                                + "choose_item.covered_elem_link_text");
            }
        }
        return list;
    }

    /**
     * In edition "J", only the open-project item or the insert-image item can be offered, so the
     * list may be empty. Other editions offer a link to the target, plus an image edit for a topic
     * when the file is an image. With no target, the list grows: for a png that is not a model
     * file dropped on empty mind-map canvas, the five items are insert image, new topic with
     * image, new topic link, diagram link and new text link.
     */
    private List buildActionChoices(UDiagram diagram) {
        List list = new ArrayList();
        if (ResourceManager.getEdition().equals("J")) {
            if (IconLoader.isModelFile(dropFile)) {
                list.add("projectview.dnd.confirm_dialog.open_jude_file");
            } else {
                if (isImageFile()) {
                    list.add("projectview.dnd.confirm_dialog."
                                    + "choose_item.insert_image_text");
                }
            }
        } else {
            if (targetPresentation != null) {
                if (targetPresentation instanceof IMMTopicPresentation) {
                    list.add("projectview.dnd.confirm_dialog."
                                    + "choose_item.covered_topic_link_text");
                    if (isImageFile()) {
                        list.add("projectview.dnd.confirm_dialog."
                                        + "choose_item.edit_topic_image_text");
                    }
                } else {
                    list.add("projectview.dnd.confirm_dialog."
                                    + "choose_item.covered_elem_link_text");
                }
            } else if (diagram != null) {
                if (IconLoader.isModelFile(dropFile)) {
                    list.add(
                            "projectview.dnd.confirm_dialog.open_jude_file");
                } else {
                    if (isImageFile()) {
                        list.add("projectview.dnd.confirm_dialog."
                                        + "choose_item.insert_image_text");
                    }
                }
                if (MindMapUtil.isMindMap(diagram)) {
                    if (isImageFile()) {
                        list.add(
                                "projectview.dnd.confirm_dialog."
                                        + "choose_item.new_topic_insert_image_text");
                    }
                    list.add("projectview.dnd.confirm_dialog."
                                    + "choose_item.new_topic_link_text");
                }
                list
                        .add("projectview.dnd.confirm_dialog."
                                        + "choose_item.diagram_link_text");
                list.add("projectview.dnd.confirm_dialog."
                                + "choose_item.new_text_link_text");
            }
        }
        return list;
    }

    /**
     * Keys are matched by string equality, and an unknown key does nothing. Links to an element
     * and links to a topic both attach to targetPresentation.
     */
    private void executeAction(UDiagram diagram, String action) {
        if (action.equals("projectview.dnd.confirm_dialog."
                        + "choose_item.new_text_link_text")) {
            createTextWithHyperlink(diagram);
        } else if (action.equals("projectview.dnd.confirm_dialog."
                        + "choose_item.diagram_link_text")) {
            addHyperlink((IExObservable) diagram);
        } else if (action.equals("projectview.dnd.confirm_dialog."
                        + "choose_item.covered_elem_link_text")
                        || action
                                .equals("projectview.dnd.confirm_dialog."
                                        + "choose_item.covered_topic_link_text")) {
            addHyperlink(targetPresentation);
        } else if (action.equals("projectview.dnd.confirm_dialog."
                        + "choose_item.new_topic_link_text")) {
            createTopicWithHyperlink(diagram);
        } else if (action.equals("projectview.dnd.confirm_dialog."
                        + "choose_item.insert_image_text")) {
            createImagePresentation(diagram);
        } else if (action.equals("projectview.dnd.confirm_dialog."
                        + "choose_item.new_topic_insert_image_text")) {
            createTopicWithImage((UMindMapDiagram) diagram);
        } else if (action.equals("projectview.dnd.confirm_dialog."
                        + "choose_item.edit_topic_image_text")) {
            editTopicImage();
        } else if (action.equals("projectview.dnd.confirm_dialog.open_jude_file")) {
            openProjectFile();
        }
    }

    /**
     * Both the file and the image data are passed. When the drop came from image data, dropFile
     * may be null.
     */
    private void editTopicImage() {
        MMTopicPresentation topic = (MMTopicPresentation)targetPresentation;
        EditMMImageCommand command = new EditMMImageCommand();
        command.setImageFile(dropFile);
        UPresentation[] targets = { topic };
        command.setPresentations(targets);
        command.setImage(dropSource);
        executeCommand(command);
    }

    /**
     * The new topic is placed under the diagram's root topic.
     */
    private void createTopicWithImage(UMindMapDiagram diagram) {
        CreateTopicWithImageCommand command = new CreateTopicWithImageCommand();
        command.setMindMapDiagram(diagram);
        command.setTopicPresentation(diagram.getRoot());
        command.setImageFile(dropFile);
        executeCommand(command);
    }

    /**
     * The topic text is the file name. Passing a null owner to createFileHyperlink leaves the link
     * without an owner.
     */
    private void createTopicWithHyperlink(UDiagram diagram) {
        Hyperlink link = createFileHyperlink(dropFile, null);
        CreateTopicWithHyperlinkCommand command = new CreateTopicWithHyperlinkCommand();
        command.setText(dropFile.getName());
        command.setHyperlink(link);
        command.setTopicPresentation(((UMindMapDiagram) diagram).getRoot());
        command.setMindMapDiagram( (UMindMapDiagram) diagram);
        executeCommand(command);
    }

    private void addHyperlink(IExObservable owner) {
        Hyperlink link = createFileHyperlink(dropFile, owner);
        AddHyperlinkCommand command = new AddHyperlinkCommand();
        command.setHyperlink(link);
        executeCommand(command);
    }

    /**
     * The text presentation is built first, so the link's owner can be resolved from it.
     */
    private void createTextWithHyperlink(UDiagram diagram) {
        ITextPresentation text = createTextPresentation(dropFile, dropLocation,
                diagram);
        Hyperlink link = createFileHyperlink(dropFile, text);
        CreateTextWithHyperlinkCommand command = new CreateTextWithHyperlinkCommand();
        command.setDiagram(diagram);
        command.setTextPresentation(text);
        command.setHyperlink(link);
        executeCommand(command);
    }

    private void openProjectFile() {
        OpenPrjSeqCommand command = new OpenPrjSeqCommand();
        command.setFile(dropFile.getAbsolutePath());
        // Opening a project goes through CommandDispatcher, not executeCommand.
        CommandDispatcher.getInstance().execute(command);
    }

    /**
     * Splits the path at its last File.separator. With "/" as the separator, "docs/a.txt" gives
     * the name "a.txt" and the path "docs". Without a separator, the whole path is the name and
     * the path is "". The type is always "file" and the comment is empty.
     */
    private Hyperlink createFileHyperlink(File file, IExObservable owner) {
        int s;
        Hyperlink link = new Hyperlink();
        link.setOwner(resolveHyperlinkOwner(owner));
        link.setType("file");
        link.setComment("");
        if ((s = file.getPath().lastIndexOf(File.separator)) == -1) {
            link.setName(file.getPath());
            link.setPath("");
        } else {
            link.setName(file.getPath().substring(s + 1));
            link.setPath(file.getPath().substring(0, s));
        }
        return link;
    }

    /**
     * A presentation that has a model element gives that element as the owner. Anything else,
     * including null, is returned unchanged.
     */
    private IExObservable resolveHyperlinkOwner(IExObservable owner) {
        if (owner instanceof IUPresentation) {
            UPresentation pres = (UPresentation) owner;
            UModelElement elem = pres.getModel();
            if (elem != null) {
                return elem;
            }
        }
        return owner;
    }

    private ITextPresentation createTextPresentation(File path, Pnt2d pos,
            UDiagram diagram) {
        ITextPresentation text = new TextPresentation();
        text.setLocation(pos);
        text.setText(path.getName());
        // The depth is one less than the diagram's presentation count. For example, 4
        // presentations give a depth of 3.
        text.setDepth(PresentationUtils.countPresentations(diagram) - 1);
        return text;
    }

    private void createImagePresentation(UDiagram diagram) {
        ImagePresentation image = new ImagePresentation();
        image.setLocation(dropLocation);
        // The depth uses the same rule as text: the count minus one.
        image.setDepth(PresentationUtils.countPresentations(diagram) - 1);
        CreateImageCommand command = new CreateImageCommand();
        command.setImagePresentation(image);
        command.setDiagram(diagram);
        command.setImageFile(dropFile);
        command.setImage(dropSource);
        executeCommand(command);
    }

    public void setDropFile(File file) {
        dropFile = file;
    }

    public void setDropLocation(Pnt2d location) {
        dropLocation = location;
    }

    public void setTargetPresentation(IRectPresentation target) {
        targetPresentation = target;
    }

    public void setDropSource(ImageData data) {
        dropSource = data;
    }
}
