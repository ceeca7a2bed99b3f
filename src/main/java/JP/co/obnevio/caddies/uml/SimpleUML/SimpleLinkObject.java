/*
 * A link checker that adds nothing to SimpleLink.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

public class SimpleLinkObject extends SimpleLink {

}
