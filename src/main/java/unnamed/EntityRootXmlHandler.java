/*
 * Declares reset, binding to an EntityRoot and reading XML from a SAX InputSource into a string
 * result. IO and SAX failures are thrown to the caller.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract interface EntityRootXmlHandler
{
  public abstract void reset();

  public abstract void bindRoot(EntityRoot paramEntityRoot);

  public abstract String readXml(InputSource paramInputSource)
    throws IOException, SAXException;
}
