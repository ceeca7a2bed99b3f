package unnamed;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.SerialFieldTag;
import com.sun.javadoc.Tag;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the docs built from the model: a name, Java modifiers, the containing package and
 * class, and a comment made of the element's definition and tagged values.
 */
public abstract class DocElement implements Doc, ModelOwner {

    public String name;
    public int modifiers;
    public PackageDoc containingPackage;
    // The class that holds this element: the outer class of a nested class, the class of a member.
    public ClassDoc outerClass;
    /**
     * Never null: setRawCommentText turns null into "", which Comment then splits.
     */
    public String rawCommentText = "";
    public List modelTags = new ArrayList();
    /**
     * Built lazily from rawCommentText and modelTags; both setters drop it, so the next comment()
     * parses again.
     */
    private Comment comment;

    public DocElement(String name, int modifiers, PackageDoc containingPackage) {
        this.name = name;
        this.modifiers = modifiers;
        this.containingPackage = containingPackage;
    }

    public String name() {
        return name;
    }

    public abstract String qualifiedName();

    public String toString() {
        return qualifiedName();
    }

    public PackageDoc containingPackage() {
        return containingPackage;
    }

    public ClassDoc containingClass() {
        return outerClass;
    }

    public int modifierSpecifier() {
        return modifiers;
    }

    public String modifiers() {
        // The words come in the usual Java order, e.g. PUBLIC | STATIC gives "public static".
        return Modifier.toString(modifiers);
    }

    public boolean isPublic() {
        return Modifier.isPublic(modifiers);
    }

    public boolean isProtected() {
        return Modifier.isProtected(modifiers);
    }

    public boolean isPrivate() {
        return Modifier.isPrivate(modifiers);
    }

    public boolean isPackagePrivate() {
        // True when no access bit is set; these are the elements that "-package" lets in.
        return !isPublic() && !isProtected() && !isPrivate();
    }

    public boolean isStatic() {
        return Modifier.isStatic(modifiers);
    }

    public boolean isFinal() {
        return Modifier.isFinal(modifiers);
    }

    public void setRawCommentText(String rawDocumentation) {
        rawCommentText = rawDocumentation == null ? "" : rawDocumentation;
        comment = null;
    }

    public void setTags(List tags) {
        // May be null, in which case Comment adds no model tags.
        modelTags = tags;
        comment = null;
    }

    public Comment comment() {
        if (comment == null) {
            comment = new Comment(this, rawCommentText, modelTags);
        }
        return comment;
    }

    public String commentText() {
        return comment().commentText();
    }

    public Tag[] tags() {
        return comment().tags();
    }

    public Tag[] tags(String tagname) {
        return comment().tags(tagname);
    }

    /**
     * Decided by the access options of the last DiagramFilter made, because its fields are static.
     */
    public boolean isIncluded() {
        return DiagramFilter.isIncluded(this);
    }

    public boolean isClass() {
        return false;
    }

    public boolean isInterface() {
        return false;
    }

    public boolean isOrdinaryClass() {
        return false;
    }

    public boolean isError() {
        return false;
    }

    public boolean isException() {
        return false;
    }

    public boolean isField() {
        return false;
    }

    public boolean isMethod() {
        return false;
    }

    public boolean isConstructor() {
        return false;
    }

    /**
     * A comment read as javadoc reads one: the text up to the first line that starts with "@" is
     * the body, each such line starts a block tag that runs to the next one. The model's tags
     * follow the tags written in the text.
     */
    public static class Comment {
        private final String text;
        private final Tag[] tags;

        public Comment(ModelOwner owner, String raw, List modelTags) {
            StringBuffer body = new StringBuffer();
            List list = new ArrayList();
            String tagName = null;
            StringBuffer tagText = null;
            // Splits on any line ending. The limit -1 keeps trailing empty lines, so a tag's text
            // keeps its blank lines until it is trimmed.
            String[] lines = raw.split("\r\n|\r|\n", -1);
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String trimmed = line.trim();
                // A lone "@" starts no tag; it stays in the body or in the current tag's text.
                if (trimmed.startsWith("@") && trimmed.length() > 1) {
                    if (tagName != null) {
                        list.add(TagImpl.getTagImpl(owner, tagName, tagText.toString().trim()));
                    }
                    int white = 0;
                    // The tag name runs to the first whitespace: "@param x the x" gives the name
                    // "@param" and the text "x the x".
                    while (white < trimmed.length() && !Character.isWhitespace(trimmed.charAt(white))) {
                        white++;
                    }
                    tagName = trimmed.substring(0, white);
                    tagText = new StringBuffer(trimmed.substring(white).trim());
                } else if (tagName != null) {
                    // Continuation lines keep their leading whitespace; only the whole text is
                    // trimmed.
                    tagText.append("\n").append(line);
                } else {
                    // Since empty lines add nothing while the body is empty, blank lines before
                    // the body are dropped.
                    if (body.length() > 0) {
                        body.append("\n");
                    }
                    body.append(line);
                }
            }
            // The last tag in the text has no following tag line to close it, so it is closed
            // here.
            if (tagName != null) {
                list.add(TagImpl.getTagImpl(owner, tagName, tagText.toString().trim()));
            }
            if (modelTags != null) {
                list.addAll(modelTags);
            }
            text = body.toString().trim();
            tags = (Tag[]) list.toArray(new Tag[list.size()]);
        }

        public String commentText() {
            return text;
        }

        public Tag[] tags() {
            return tags;
        }

        /**
         * @param tagname the kind with or without its "@", e.g. "return"
         */
        public Tag[] tags(String tagname) {
            String kind = tagname.startsWith("@") ? tagname : "@" + tagname;
            List list = new ArrayList();
            for (int i = 0; i < tags.length; i++) {
                if (tags[i].kind().equals(kind)) {
                    list.add(tags[i]);
                }
            }
            return (Tag[]) list.toArray(new Tag[list.size()]);
        }

        public ParamTag[] paramTags() {
            Tag[] found = tags("@param");
            ParamTag[] result = new ParamTag[found.length];
            // Every "@param" tag must be a ParamTag, or the copy throws ArrayStoreException; the
            // same holds for "@serialField" below.
            System.arraycopy(found, 0, result, 0, found.length);
            return result;
        }

        public SerialFieldTag[] serialFieldTags() {
            Tag[] found = tags("@serialField");
            SerialFieldTag[] result = new SerialFieldTag[found.length];
            System.arraycopy(found, 0, result, 0, found.length);
            return result;
        }
    }
}
