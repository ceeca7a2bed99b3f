/*
 * Declares access to a container's attributes: iterating over them and adding a UAttribute.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;

import java.util.Iterator;

public interface AttributeContainer {

    Iterator getAttributeIterator();

    void addAttribute(UAttribute attribute);

}
