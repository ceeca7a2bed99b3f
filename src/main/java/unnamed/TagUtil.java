package unnamed;

import com.sun.javadoc.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the text of a comment or a tag into the parts that doclets print: plain text and the
 * inline tags written as "{@name text}".
 */
public class TagUtil {

    /**
     * Plain text becomes a tag named "Text"; each "{@name text}" becomes the tag "@name" with
     * that text. An unclosed brace is taken as plain text.
     */
    public static Tag[] getInlineTags(ModelOwner owner, String text) {
        // Null or empty text yields the shared empty array.
        if (text == null || text.length() == 0) {
            return TagImpl.EMPTY_TAGS;
        }
        List tags = new ArrayList();
        int pos = 0;
        while (pos < text.length()) {
            int start = text.indexOf("{@", pos);
            // The closing brace is searched for only after "{@". When either one is missing, the
            // rest of the text becomes one plain text tag.
            int end = start < 0 ? -1 : text.indexOf('}', start);
            if (end < 0) {
                tags.add(new TagImpl(owner, "Text", text.substring(pos)));
                break;
            }
            if (start > pos) {
                tags.add(new TagImpl(owner, "Text", text.substring(pos, start)));
            }
            // The brace is dropped but "@" is kept, so "{@link Foo bar}" gives the name "@link"
            // and the text "Foo bar".
            String inline = text.substring(start + 1, end);
            int white = 0;
            while (white < inline.length() && !Character.isWhitespace(inline.charAt(white))) {
                white++;
            }
            tags.add(TagImpl.getTagImpl(owner, inline.substring(0, white),
                                        inline.substring(white).trim()));
            // The first "}" closes the tag, so braces cannot nest inside it.
            pos = end + 1;
        }
        return (Tag[]) tags.toArray(new Tag[tags.size()]);
    }

    /**
     * The first sentence ends at the first period followed by white space, or at the end of the
     * text.
     */
    public static Tag[] firstSentenceTags(ModelOwner owner, String text) {
        if (text == null) {
            return TagImpl.EMPTY_TAGS;
        }
        int end = text.length();
        // The loop stops one short of the end because a period needs a following character. A
        // trailing period leaves the whole text as the sentence.
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '.' && Character.isWhitespace(text.charAt(i + 1))) {
                end = i + 1;
                break;
            }
        }
        return getInlineTags(owner, text.substring(0, end));
    }
}
