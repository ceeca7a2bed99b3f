/*
 * Checks and opens hyperlinks of three kinds, chosen by the link's type string. "file" links
 * become local file URLs and open in the browser, and "url" links are parsed and opened in the
 * browser. "model" links are looked up by id in the current project; the element found is then
 * opened as a diagram, shown in the structure tree, or opened through a project command. Unknown
 * types are invalid, and opening them does nothing. All methods are static and share no state.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenDiagramEditorCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.OpenModelFromPrjCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.ShowInStructTreeCommand;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class HyperlinkHandler {

  /**
   * Null links and unknown types give false; url links are reported valid without being parsed,
   * and file links must resolve to a readable file.
   */
  public static boolean isValid(Hyperlink link) {
    if (link == null) {
      return false;
    }
    String type = link.getType();
    if (type.equals("file")) {
      return isFileLinkValid(link);
    }
    if (type.equals("url")) {
      return true;
    }
    if (type.equals("model")) {
      return isModelLinkValid(link);
    }
    return false;
  }

  private static boolean isModelLinkValid(Hyperlink link) {
    // will do nothing
    return true;
  }

  /**
   * Any exception thrown while resolving the URL or checking it makes the link invalid.
   */
  private static boolean isFileLinkValid(Hyperlink link) {
    try {
      URL url = toFileUrl(link);
      return IconLoader.isReadableFileUrl(url);
    } catch (Exception e) {
      return false;
    }
  }

  public static void open(Hyperlink link) {
    if (link == null) {
      return;
    }
    String type = link.getType();
    if (type.equals("file")) {
      openFile(link);
    } else if (type.equals("url")) {
      openUrlLink(link);
    } else if (type.equals("model")) {
      openModelElement(link);
    }
  }

  /**
   * When the model producer is "J.T", only mind map diagrams and packages may be opened; every
   * other producer allows any element.
   */
  private static boolean isElementOpenable(UModelElement element) {
    if ("J.T".equals(ModelDocument.modelProducer)) {
      return (element instanceof UMindMapDiagram) || (element instanceof UPackage);
    } else {
      return true;
    }
  }

  private static void openFile(Hyperlink link) {
    URL url = toFileUrl(link);
    if (url == null) {
      return;
    }
    openInBrowser(toFileUrl(link));
  }

  /**
   * Joins path and name with "/" when the path is non-empty, so path "docs" and name "a.txt" give
   * "docs/a.txt". A relative result is resolved against the base through PathUtil before it is
   * made canonical. Returns null when canonicalization throws.
   */
  private static URL toFileUrl(Hyperlink link) {
    String path = "";
    String name = "";
    if (link.getPath().equals("")) {
      name = link.getName();
    } else {
      name = link.getPath() + "/" + link.getName();
    }
    if (PathUtil.isRelativePath(name)) {
      name = PathUtil.relativizeToBase(name);
    }
    File file = null;
    try {
      file = new File(name).getCanonicalFile();
    } catch (IOException e1) {
      // file stays null and no URL is returned
    }
    if (file == null) {
      return null;
    }
    URL url = null;

    try {
      // Windows is detected from the first three characters of os.name and uses File.toURL;
      // elsewhere toURI().toURL() is used, which escapes characters such as spaces.
      if (System.getProperty("os.name").substring(0, 3).equals("Win"))
        url = file.toURL();
      else
        url = file.toURI().toURL();
    } catch (java.net.MalformedURLException e) {
      e.printStackTrace();
    }

    return url;
  }

  private static void openUrlLink(Hyperlink link) {
    URL url = null;
    try {
      // On a malformed address the stack trace is printed and url stays null.
      url = new URL(link.getName());
    } catch (java.net.MalformedURLException e) {
      e.printStackTrace();
    }
    openInBrowser(url);
  }

  private static void openModelElement(Hyperlink link) {
    // The link's name holds the element id, which is searched from the root of the current
    // project's document.
    IExObservable element = ElementUtil.findElementById(
        AppContext.recentHistory.getCurrentProject().doc.getRoot(), link.getName());

    if (element == null) {
      return;
    }
    if (element instanceof UModelElement) {
      UModelElement target = (UModelElement) element;
      if (!isElementOpenable(target)) {
        MessageView.showInfo("app", "tell_open_forbidden_element.message");
        return;
      }
      // The element is shown only when a diagram window exists; without one nothing happens.
      DiagramViewPanel activeView = AppContext.sessionManager.getDiagramWindow();

      if (activeView != null) {
        showElement(activeView, target);
      }
    } else if (element instanceof IUPresentation) {
      // Presentations are opened by a project command that is given the presentation's id.
      OpenModelFromPrjCommand oModel = new OpenModelFromPrjCommand();
      oModel.setElementId(((IUPresentation) element).getId());
      CommandDispatcher.getInstance().execute(oModel);
    }
  }

  private static void openInBrowser(URL url) {

    try {
      IconLoader.openInBrowser(url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void openDiagram(UDiagram diagram) {
    OpenDiagramEditorCommand command = new OpenDiagramEditorCommand();
    DiagramViewInfo info = new DiagramViewInfo(diagram, new CoordinateMapper());
    command.setViewInfo(info);
    CommandDispatcher.getInstance().execute(command);
  }

  /**
   * A diagram first activates the main view and is selected in its model, then opens in an editor;
   * any other element is revealed in the structure tree by its id.
   */
  private static void showElement(DiagramViewPanel subject, UModelElement target) {
    if (target instanceof UDiagram) {
      UDiagram diagram = (UDiagram) target;
      subject.activateView(subject.getMainView());
      subject.getMainViewModel().selectElement(target);
      openDiagram(diagram);
    } else {
      ShowInStructTreeCommand show = new ShowInStructTreeCommand();
      show.setTargetById(target.getId());
      CommandDispatcher.getInstance().execute(show);
    }
  }
}
