/*
 * Holds a serializable hyperlink of kind file, url or model as four strings: type, name, path and
 * comment. From these it derives the name, path, icon and display text that are shown for the
 * link. For a model link, the name holds an id that getExObservable looks up under the current
 * project's document root on every call. Display values therefore follow the referenced element,
 * and a localized "no reference" label is used once the element is gone. Setters turn null into an
 * empty string, and path and comment are URL-decoded as they are set. The owner is transient and
 * is not written out on serialization.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationshipEnd;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.MissingResourceException;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

import unnamed.ProjectViewIcons;
import unnamed.ResourceManager;
import unnamed.ElementUtil;
import unnamed.AppContext;
import unnamed.ColorParser;

public class Hyperlink implements Serializable {
    /**
     * Serial version UID<br>
     */
    private static final long serialVersionUID = 7686931783625932084L;
    /**
     * Separator of the string expression of the HyperLink<br>
     */
    public static final String SEPARATOR = ",";
    /**
     * The hyper-link kind of the file<br>
     */
    public static final String FILE = "file";
    /**
     * The hyper-link kind of the url<br>
     */
    public static final String URL = "url";
    /**
     * The hyper-link kind of the model<br>
     */
    public static final String MODEL = "model";
    /**
     * Hyper-link kind of this hyper-link<br>
     * File:FILE,URL:URL,Model:MODEL<br>
     */
    private String type;
    /**
     * Name of this hyper-link<br>
     */
    private String name;
    /**
     * The path of this hyper-link<br>
     */
    private String path;
    /**
     * Comment of this hyper-link<br>
     */
    private String comment;
    /**
     * The holder of this hyper-link<br>
     */
    private transient IExObservable owner;

    /**
     * The constructor<br>
     */
    public Hyperlink() {
        // Fields start as empty strings rather than null, because later code calls equals on
        // getType() and getComment() directly.
        type = "";
        name = "";
        path = "";
        comment = "";
    }

    /**
     * copy constructor
     * @param hyperLink
     */
    public Hyperlink(Hyperlink hyperLink) {
        // Unlike setValue, the copy constructor leaves the owner unset.
        this.type = hyperLink.getType();
        this.name = hyperLink.getName();
        this.path = hyperLink.getPath();
        this.comment = hyperLink.getComment();
    }

    /**
     * Values are appended as they are; for example type "file", name "a.txt", path "docs" and an
     * empty comment give "type=file,name=a.txt,path=docs,comment=".
     */
    public String getTaggedValueString() {
        StringBuffer result = new StringBuffer();
        result.append("type=" + type);
        result.append(SEPARATOR);
        result.append("name=" + name);
        result.append(SEPARATOR);
        result.append("path=" + path);
        result.append(SEPARATOR);
        result.append("comment=" + comment);
        return result.toString();
    }
    
    public IExObservable getExObservable() {
    	// The name is used as the id to look up, and a null result means no element or
    	// presentation matched; callers handle that case.
    	IExObservable obj = ElementUtil.findElementOrPresentationById(
    			AppContext.recentHistory.getCurrentProject().doc.getRoot(),
    			getName());
    	return obj;
    }

    public String toString() {
        return getTaggedValueString();
    }

    /**
     * set this hyper-link<br>
     * @param hyperLink hyper-link
     */
    public void setValue(Hyperlink hyperLink) {
        this.type = hyperLink.getType();
        this.owner = hyperLink.getOwner();
        this.name = hyperLink.getName();
        this.path = hyperLink.getPath();
        this.comment = hyperLink.getComment();
    }

    /**
     * Getting the comment<br>
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Setting the comment<br>
     * @param value the comment
     */
    public void setComment(String value) {
        // The value is decoded first, and a null result after decoding becomes an empty string.
        this.comment = ColorParser.urlDecode(value);
        if (this.comment == null) {
            this.comment = "";
        }
    }

    /**
     * Getting the name<br>
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Setting the name<br>
     * @param name the name
     */
    public void setName(String name) {
        // Unlike path and comment, the name is stored without URL decoding.
        this.name = name;
        if (this.name == null) {
            this.name = "";
        }
    }

    /**
     * @return Returns the owner.
     */
    public IExObservable getOwner() {
        return this.owner;
    }

    /**
     * @param owner The owner to set.
     */
    public void setOwner(IExObservable owner) {
        this.owner = owner;
    }

    /**
     * Getting the path<br>
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Setting the path<br>
     * @param value the path
     */
    public void setPath(String value) {
        this.path = ColorParser.urlDecode(value);
        if (this.path == null) {
            this.path = "";
        }
    }

    /**
     * Getting the type<br>
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Setting the type<br>
     * @param type the type
     */
    public void setType(String type) {
        this.type = type;
        if (this.type == null) {
            this.type = "";
        }
    }

    /**
     * Get the name of the hyper-link<br>
     * @return the name of the hyper-link
     */
    public String getHyperlinkName() {
        String result = "";

        // For file and url links the stored name is returned as is; only model links consult the
        // referenced object.
        if (!getType().equals(MODEL)) {
            result = this.getName();
        } else {
            IExObservable obj = getExObservable();
            if (obj == null) {
                // A model link whose id no longer resolves shows the localized "no reference"
                // label, or the key itself when the resource lacks it.
                result = getTitle(
                        "projectview.item.no_reference.label");
            } else if (obj instanceof IUPresentation) {
                // Mind-map topics use their label, other presentations their name and model
                // elements their name string; any other kind of object leaves the result empty.
                if (obj instanceof IMMTopicPresentation) {
                    result = ((IMMTopicPresentation) obj).getLabel();
                } else {
                    result = ((IUPresentation) obj).getName();
                }
            } else if (obj instanceof UModelElement) {
                result = ((UModelElement) obj).getNameString();
            }
        }

        return result;
    }
    
    /**
     * Get the path of the hyper-link<br>
     * @return the path of the hyper-link
     */
    public String getHyperlinkPath() {
        String result = "";
        
        if (!getType().equals(MODEL)) {
            result = this.getPath();
        } else {
            IExObservable obj = getExObservable();
            if (obj == null) {
                result = "";
            } else {
                UNamespace namespace = null;
                // A presentation is located through its diagram's namespace, whereas a model
                // element uses its own namespace.
                if (obj instanceof IUPresentation) {
                    namespace = ((IUPresentation) obj).getDiagram().getNamespace();
                } else if (obj instanceof UModelElement) {
                    namespace = ((UModelElement) obj).getNamespace();
                }
                if (namespace != null) {
                    String fullPathName = "";
                    // ER elements build the qualified name with the schema package left out; all
                    // others use the namespace's full name.
                    if (isERRelated(obj)) {
                        fullPathName = createFullPathNameWithoutScheam(namespace);
                    } else {
                        fullPathName = namespace.getFullName();
                    }
                    // Removes the first segment and its "::"; for example "Root::pkg::sub" becomes
                    // "pkg::sub", while a name with no "::" leaves the result empty.
                    int index = fullPathName.indexOf("::");
                    if (index != -1) {
                        result = fullPathName.substring(index+2);
                    }
                }
                // Presentations add their diagram name, as "pkg::sub::Diag", or as "Diag" alone
                // when the namespace part is empty.
                if (obj instanceof IUPresentation) {
                    String name = ((IUPresentation) obj).getDiagram().getNameString();
                    if (result.equals("")) {
                        result += name;
                    } else {
                        result += "::" + name;
                    }
                }
            }
        }
        
        return result;
    }

    private boolean isERRelated(IExObservable obj) {
        if (obj instanceof EREntity
                || obj instanceof ERAttribute
                || obj instanceof ERRelationshipEnd
                || obj instanceof EREntityPresentation
                || obj instanceof UERDiagram) {
            return true;
        }
        return false;
    }

    private String createFullPathNameWithoutScheam(UNamespace namespace) {
        StringBuffer buf = new StringBuffer();
        UNamespace space = namespace;
        // Walks outward, prepending "::" plus each namespace name, until it reaches a schema or an
        // ER model. For Q inside P inside an ER model M this yields "::P::Q" and then "M::P::Q".
        // For Q inside a schema S whose owner's full name is "M", it yields "M::Q", so the schema
        // name itself is skipped.
        while (!isERScheam(space) && !isERModel(space)) {
            buf.insert(0, space.getNameString());
            buf.insert(0, "::");
            space = space.getNamespace();
        }
        if (isERModel(space)) {
            buf.insert(0, space.getNameString());
        }
        if (isERScheam(space)) {
            buf.insert(0, space.getNamespace().getFullName());
        }
        return buf.toString();
    }

    /**
     * target space is erModel or not.
     * @param space target space
     * @return boolean erModel(true), not erModel(false)
     */
    private boolean isERModel(UNamespace space) {
        boolean result = false;
        // The type is checked before the cast to the simple wrapper, so other namespaces simply
        // return false.
        if (!(space instanceof UModel)) {
            return false;
        }
        SimpleModel model = (SimpleModel) SimpleUmlUtil.getSimpleUml(space);
        if (model.isERModel()) {
            result = true;
        }
        return result;
    }

    private boolean isERScheam(UNamespace space) {
        boolean result = false;
        if (!(space instanceof UPackage)) {
            return false;
        }
        SimplePackage scheam = (SimplePackage) SimpleUmlUtil.getSimpleUml(space);
        if (scheam.isSchema()) {
            result = true;
        }
        return result;
    }


    /**
     * Get the comment of the hyper-link<br>
     * @return the comment of the hyper-link
     */
    public String getHyperlinkComment() {
        return getComment();
    }

    /**
     * Returns the title of the message by using the given key.<br>
     *
     * @param key the key.
     * @return the title of the message.
     */
    private static String getTitle(String key) {
        try {
            // A missing resource key is returned as the text itself, so a display string is always
            // produced.
            return ResourceManager.getProjectViewMessages().getString(key);

        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * Get the display icon<br>
     * @return the display icon
     */
    public Icon getDisplayIcon() {
        Icon icon = null;
        String type = getType();
        if (type.equals(FILE)) {
            // A file link's location is its path and its name joined by the platform's file
            // separator.
            String fulloutPath = this.getPath()
                    + System.getProperty("file.separator")
                    + this.getName();
            File file = new File(fulloutPath);

            File canonicalFile = null;
            try {
                // On an IOException the trace is printed and the icon stays null.
                canonicalFile = file.getCanonicalFile();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only a file that resolves and is readable gets the system icon; otherwise null is
            // returned.
            if (canonicalFile != null && canonicalFile.canRead()) {
                FileSystemView view = FileSystemView.getFileSystemView();
                icon = view.getSystemIcon(canonicalFile);
            }
        } else if (type.equals(URL)) {
            icon = ProjectViewIcons.getBrowserIcon();
        } else if (type.equals(MODEL)) {
            IExObservable obj = getExObservable();
            if (obj instanceof IUPresentation) {
                if (obj instanceof IMMTopicPresentation) {
                    icon = ProjectViewIcons.getMindmapTopicIcon();
                } else if (obj instanceof IObjectPresentation) {
                    // Object presentations on a diagram typed "Collaboration Diagram" get the
                    // object icon, and those on any other diagram get the classifier role icon.
                    if (((IObjectPresentation) obj).getDiagram().getDiagramType().equals(
                            "Collaboration Diagram")) {
                        icon = ProjectViewIcons.getObjectIcon();
                    } else {
                        icon = ProjectViewIcons.getClassifierRoleIcon();
                    }
                } else {
                    icon = ProjectViewIcons.getElementIcon(((IUPresentation)
                            obj).getModel());
                }
            } else if (obj instanceof UModelElement) {
                icon = ProjectViewIcons.getElementIcon(
                        (UModelElement) obj);
            }
        }
        return icon;
    }

    /**
     * Returns the display name of this hyper-link.<br>
     *
     * @return the display name of this hyper-link
     */
    public String getDisplayName() {
        // A non-empty comment takes precedence over every other source of display text.
        if (!this.getComment().equals("")) {
            return this.getComment();
        }

        if (getType().equals(MODEL)) {
            IExObservable obj = getExObservable();
            if (obj == null) {
                return getTitle("projectview.item.no_reference.label");
            }
            if (obj instanceof IUPresentation) {
                if (obj instanceof IMMTopicPresentation) {
                    // A referenced presentation is shown as its label or name followed by a space
                    // and the localized diagram-element suffix.
                    return ((IMMTopicPresentation) obj).getLabel() + " "
                            + getTitle(
                                    "projectview.item.diagram_element.label");
                } else {
                    return ((IUPresentation) obj).getName() + " "
                            + getTitle(
                                    "projectview.item.diagram_element.label");
                }
            } else if (obj instanceof UModelElement) {
                return ((UModelElement) obj).getNameString();
            }
        }

        // Reached by file and url links and by model references that are neither presentations nor
        // model elements; in the model case the name is the raw id.
        return this.getName();
    }
}
