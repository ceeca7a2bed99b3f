/*
 * Javadoc tag made of a name, raw text and an owner; inline and first-sentence tags are parsed
 * from the text against that owner. The static factory picks a subclass by exact name for @see,
 * @serialField, @throws and @param, and uses this plain class for any other name. Source position
 * and holder are not kept and come back null.
 */
package unnamed;

import com.sun.javadoc.Doc;
import com.sun.javadoc.SourcePosition;
import com.sun.javadoc.Tag;

public class TagImpl implements Tag {

   public String tagName;
   public String tagText;
   public ModelOwner owner;

   public static TagImpl getTagImpl(
         ModelOwner owner,
         String name,
         String text) {

      // Matching is exact and case-sensitive, so "@Param" gets the plain class; a null name throws
      // here.
      if (name.equals("@see")) {
         return new SeeTagImpl(owner, name, text);
      }
      else if (name.equals("@serialField")) {
         return new SerialFieldTagImpl(owner, name, text);
      }
      else if (name.equals("@throws")) {
         return new ThrowsTagImpl(owner, name, text);
      }
      else if (name.equals("@param")) {
         return new ParamTagImpl(owner, name, text);
      }
      return new TagImpl(owner, name, text);
   }

   public TagImpl(ModelOwner owner, String name, String text) {
      this.owner = owner;
      tagName = name;
      tagText = text;
   }

   public Tag[] inlineTags() {
      return TagUtil.getInlineTags(owner, tagText);
   }

   public Tag[] firstSentenceTags() {
      return TagUtil.firstSentenceTags(owner, tagText);
   }

   public SourcePosition position() {
      return null;
   }

   /**
    * The kind is the tag name itself.
    */
   public String kind() {
      return name();
   }

   public String name() {
      return tagName;
   }

   public Doc holder() {
      return null;
   }

   public String text() {
      return tagText;
   }

   public String toString() {
      return tagName + ":" + tagText;
   }

   /**
    * Splits the text at its first run of whitespace into the word before it and the rest after it.
    * "x the value" gives "x" and "the value", text with no whitespace gives the whole text and "",
    * "x " gives "x" and "", and leading whitespace gives "" and the rest.
    */
   public String[] divideAtWhite() {
      String[] result = new String[2];
      final int len = tagText.length();
      result[0] = tagText;
      result[1] = "";
      for (int i = 0; i < len; i++) {
         if (Character.isWhitespace(tagText.charAt(i))) {
            result[0] = tagText.substring(0, i);
            for (; i < len; i++) {
               if (! Character.isWhitespace(tagText.charAt(i))) {
                  result[1] = tagText.substring(i, len);
                  break;
               }
            }
            break;
         }
      }
      return result;
   }

   /**
    * Shared zero-length tag array.
    */
   public static Tag[] EMPTY_TAGS = new Tag[0];
}
