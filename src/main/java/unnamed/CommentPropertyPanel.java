/*
 * Property panel for a comment element that shows the comment's body in a scrolling text area and
 * packs the edited text into a ModelParameters for that element. refreshContent loads the body,
 * and getElements returns a single parameters object built from the text currently in the area.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class CommentPropertyPanel extends PropertyPanel
{
  public EditorTextArea commentArea = null;
  public JPanel contentPanel = new JPanel();
  public ColumnLayout layout = new ColumnLayout();

  public void initComponents()
  {
    // A labelled row sits at the top of the panel and the text area fills the rest of it.
    JPanel panel = new JPanel(new BorderLayout());
    this.contentPanel.setLayout(this.layout);
    addLabeledField(this.contentPanel, this.layout, "projectview.item.note.label", null);
    panel.add("North", this.contentPanel);
    this.commentArea = createScrollTextArea(panel);
    add(panel);
  }

  public String getTitle()
  {
    return getLocalizedString("projectview.tab.base.label");
  }

  public List getElements() {
    ArrayList elements = new ArrayList();
    ModelParameters parameters = createParameters();
    elements.add(parameters);
    return elements;
  }

  public void refreshContent()
  {
    // Initialization must come first so that commentArea exists before it is used; the controls
    // stay disabled while the text is loaded.
    ensureInitialized();
    setAllEnabled(false);

    configureLineWrap(this.commentArea);
    // modelElement must be a UComment, or the cast throws ClassCastException.
    UComment comment = (UComment)this.modelElement;
    this.commentArea.setText(comment.getBody());
    setAllEnabled(true);
  }

  /**
   * Loaded lazily on first use and then reused by every instance of the panel.
   */
  public static Class commentClass = null;

  public ModelParameters createParameters()
  {
    if (commentClass == null) commentClass = loadClass("JP.co.obnevio.caddies.uml.Foundation.Core.UComment");
    ModelParameters parameters = new ModelParameters(this.modelElement, 1, commentClass);

    String text = this.commentArea.getText();
    // When the area returns null text, no entry is put and the parameters carry only the element.
    if (text != null) {
      parameters.put("c14", text);
    }
    return parameters;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
   * need no try block.
   */
  public static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
