/*
 * Builds and keeps up to date the child figures that draw one mind-map topic: icon figures, an
 * optional picture with a box laid over it, a rounded frame, an underline, a comment box, a fold
 * toggle, a hyperlink marker and a word-wrapped label, all bound to the topic's presentation
 * through one PresentationRef. Everything drawn is read back from that IMMTopicPresentation.
 * refresh, run from the constructor and from update, rebuilds the children, sets depths, places
 * the parts by the topic's image style, applies visibility and then places the hyperlink marker.
 * The frame, underline, comment box, toggle and label are created once and restyled on each pass,
 * while the icons and the picture view are discarded and rebuilt. setSelected pushes one selection
 * state to the parts and fires an item change, and itemChanged maps selection events back onto
 * setSelected.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;

/**
 * Every method reads the topic through the PresentationRef, so that ref must be set before any
 * child is built, as the constructor does first.
 */
public class TopicView extends FigureBase
{
  private boolean debugEnabled = false;
  /**
   * One figure per icon name in the topic's icon list, in list order; a new array replaces it on
   * each rebuild, and it stays null until a rebuild finds a diagram and a non-null icon list.
   */
  public GraphicImageFigure[] icons;
  /**
   * The topic's picture, or null when it has none; removeImages clears it, so it is created again
   * on each rebuild.
   */
  public GraphicImageFigure imageView;
  /**
   * Fill box laid over the picture's bounds, selected along with it; kept across rebuilds while
   * the presentation still has an image.
   */
  private BoxFigure imageFrame;
  /**
   * Created once by createLabel and reused; its text, font and autosize flag are refreshed from
   * the topic by applyPresentation.
   */
  public ActiveFigure label;
  /**
   * Rounded box around the topic, shown for every shape style except "line".
   */
  public RoundRectShape frame;
  /**
   * Box covering the whole topic rectangle, styled by whether the topic has a note; the
   * underline's hit test also checks it.
   */
  public BoxFigure commentFrame;
  /**
   * Underline along the bottom edge, shown in place of the frame for the "line" shape style.
   */
  public PolylineFigure line;
  /**
   * 8 by 8 marker beside the topic, shown only while the topic is folded.
   */
  public BodyShape foldToggle;
  /**
   * Hyperlink marker image, made only when the topic has links and the diagram icon preference is
   * on.
   */
  private GraphicImageFigure foldIcon;
  /**
   * 15 by 15 selectable box at the marker's position, bound to this topic's presentation ref.
   */
  private BoxFigure foldIconFrame;

  public TopicView(IMMTopicPresentation presentation)
  {
    // rebuildChildren and refresh read the topic through the ref, so it is set first; refresh then
    // repeats the rebuild and adds the depth, layout and visibility passes.
    setPresentationRef(new PresentationRef(presentation.getModel(), presentation));
    rebuildChildren();
    refresh();
  }

  /**
   * Does nothing for a non-selectable topic or when the state already matches, so a repeated call
   * fires no second item change.
   */
  public void setSelected(boolean selected)
  {
    if (!isSelectable()) return;
    if (isSelected() == selected) return;
    super.setSelected(selected);

    // Of the frame and the underline, only the one shown is selected, so one topic counts once.
    if (this.frame != null)
    {
      this.frame.setSelected(selected && this.frame.isVisible());
    }

    if (this.icons != null)
      for (int bi = 0; bi < this.icons.length; bi++) {
        this.icons[bi].setSelected(selected);
      }
    if (this.imageView != null)
    {
      this.imageView.setSelected(selected);
    }
    // The picture box is selected only while the picture still exists; a leftover box without a
    // picture is cleared.
    if (this.imageFrame != null)
    {
      if (this.imageView != null) {
        this.imageFrame.setSelected(selected);
      }
      else
        this.imageFrame.setSelected(false);
    }
    if (this.line != null)
    {
      this.line.setSelected(selected && this.line.isVisible());
    }
    if (this.commentFrame != null)
    {
      this.commentFrame.setSelected(selected);
    }
    if (this.label != null)
    {
      this.label.setSelected(selected);
    }
    if (this.foldToggle != null)
    {
      this.foldToggle.setSelected(selected);
    }
    // Reached only after a real change, since both early returns above skip it.
    fireItemChanged(selected);
  }

  /**
   * The order matters: children must exist before depths and layout touch them, visibility from
   * applyPresentation comes after layout, and the marker is placed last because it reads the frame
   * visibility that applyPresentation has just set.
   */
  public void refresh()
  {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    rebuildChildren();
    setDepth(topic.getDepth());
    applyZOrder();
    layoutByPosition();
    applyPresentation();
    positionFoldIcons();
  }

  /**
   * Places the hyperlink marker and its box at the top right corner, only when all three figures
   * exist. x is left + width − 3; y is top − 12 when the frame is shown, or top − 7 when it is
   * hidden. Example: a topic at (100, 50) that is 80 wide puts the marker at (177, 38) in box
   * style and at (177, 43) in line style.
   */
  private void positionFoldIcons()
  {
    if ((this.foldIcon != null) && (this.foldIconFrame != null) && (this.frame != null)) {
      IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
      if (this.frame.isVisible())
      {
        this.foldIcon.setPosition(topic.getLocation().x + topic.getWidth() - 3.0D, topic.getLocation().y - 15.0D + 3.0D);
        this.foldIconFrame.setPosition(topic.getLocation().x + topic.getWidth() - 3.0D, topic.getLocation().y - 15.0D + 3.0D);
      }
      else
      {
        this.foldIcon.setPosition(topic.getLocation().x + topic.getWidth() - 3.0D, topic.getLocation().y - 15.0D + 8.0D);
        this.foldIconFrame.setPosition(topic.getLocation().x + topic.getWidth() - 3.0D, topic.getLocation().y - 15.0D + 8.0D);
      }

      this.foldIcon.setWidth(15.0D);
      this.foldIcon.setHeight(15.0D);
      this.foldIcon.setFlags(512);

      this.foldIconFrame.setWidth(15.0D);
      this.foldIconFrame.setHeight(15.0D);
      // The marker frame is drawn without a frame line.
      this.foldIconFrame.setLineWidth(0.0F);
      this.foldIconFrame.setFlags(512);
      this.foldIconFrame.setSelectable(true);
      this.foldIconFrame.setEnabled(true);

      // Gives the box the same presentation ref as the topic's other parts.
      this.foldIconFrame.setPresentationRef(getPresentationRef());

      // Both follow isShowWithFolded, as applyPresentation does when it hides every other part.
      this.foldIcon.setVisible(topic.isShowWithFolded());
      this.foldIconFrame.setVisible(topic.isShowWithFolded());
    }
  }

  /**
   * Every part is switched on first, then the shape style narrows this. "line" keeps the underline
   * and comment box and hides the frame; any other style keeps the frame and hides the underline
   * and comment box. When isShowWithFolded is false, the images are removed and every part is
   * hidden instead. Returns early without a diagram, because createImages builds the frame parts
   * only when there is one.
   */
  public void applyPresentation()
  {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    if (topic.getDiagram() == null) return;

    List iconChain = topic.getIcons();

    if (iconChain != null) {
      // The loop runs to the list's size, relying on icons having been built from this same list
      // during rebuildChildren.
      for (int bi = 0; bi < iconChain.size(); bi++) {
        this.icons[bi].setSelectable(false);
        this.icons[bi].setEnabled(false);
      }
    }

    if (topic.getImagePresentation() != null) {
      this.imageView.setSelectable(true);
      this.imageView.setEnabled(true);
      this.imageFrame.setSelectable(true);
      this.imageFrame.setEnabled(true);
    }

    this.frame.setVisible(true);
    this.frame.setSelectable(true);
    this.frame.setEnabled(true);

    this.line.setVisible(true);
    this.line.setSelectable(true);
    this.line.setEnabled(true);

    this.commentFrame.setVisible(true);
    this.commentFrame.setSelectable(true);
    this.commentFrame.setEnabled(true);

    this.foldToggle.setVisible(topic.isFolded());

    this.label.setName(topic.getLabel());
    this.label.setTextValue(topic.getText());
    this.label.setFont(topic.getFont());
    this.label.setAutoSize(topic.getAutoResize());

    if (topic.isShowWithFolded())
    {
      // Both layouts also hide and disable every icon figure.
      if (MMTopicUtil.getShapeStyle(topic).equals("line"))
        applyLineLayout();
      else {
        applyFoldedLayout();
      }
      // Set again after the layout call, because neither layout touches the toggle or the label.
      this.foldToggle.setVisible(topic.isFolded());
      this.label.setVisible(true);
    } else {
      // removeImages runs first, so a picture view is already null by the time hideAllParts checks
      // for it.
      removeImages();
      hideAllParts();
    }
  }

  /**
   * The frame, underline, comment box, toggle and label are not null-checked, so this must run
   * only after createFrameParts and createLabel.
   */
  private void hideAllParts()
  {
    if (this.icons != null) {
      for (int bi = 0; bi < this.icons.length; bi++) {
        this.icons[bi].setVisible(false);
      }
    }

    if (this.imageView != null) {
      this.imageView.setVisible(false);
    }

    if (this.imageFrame != null) {
      this.imageFrame.setVisible(false);
    }

    this.frame.setVisible(false);

    this.line.setVisible(false);
    this.commentFrame.setVisible(false);
    this.foldToggle.setVisible(false);
    this.label.setVisible(false);
  }

  /**
   * Underline style: the rounded frame is hidden and disabled, and the underline is drawn and
   * picked in its place, so a right-click on it gives the topic's popup. The comment box stays
   * selectable.
   */
  private void applyLineLayout()
  {
    if (this.icons != null) {
      for (int bi = 0; bi < this.icons.length; bi++) {
        this.icons[bi].setVisible(false);
        this.icons[bi].setSelectable(false);
        this.icons[bi].setEnabled(false);
      }
    }
    if (this.imageView != null) {
      this.imageView.setVisible(true);
      this.imageView.setSelectable(true);
      this.imageView.setEnabled(true);
    }
    if (this.imageFrame != null) {
      this.imageFrame.setVisible(true);
      this.imageFrame.setSelectable(true);
      this.imageFrame.setEnabled(true);
    }
    this.frame.setVisible(false);
    this.frame.setSelectable(false);
    this.frame.setEnabled(false);
    this.line.setVisible(true);
    this.line.setSelectable(true);
    this.line.setEnabled(true);
    this.commentFrame.setVisible(true);
    this.commentFrame.setSelectable(true);
    this.commentFrame.setEnabled(true);
  }

  /**
   * Box style: the frame is shown and picked, the underline and comment box are hidden and
   * disabled, and the picture and its box stay on.
   */
  private void applyFoldedLayout()
  {
    if (this.icons != null) {
      for (int bi = 0; bi < this.icons.length; bi++) {
        this.icons[bi].setVisible(false);
        this.icons[bi].setSelectable(false);
        this.icons[bi].setEnabled(false);
      }
    }
    if (this.imageView != null) {
      this.imageView.setVisible(true);
      this.imageView.setSelectable(true);
      this.imageView.setEnabled(true);
    }
    if (this.imageFrame != null) {
      this.imageFrame.setVisible(true);
      this.imageFrame.setSelectable(true);
      this.imageFrame.setEnabled(true);
    }
    this.frame.setVisible(true);
    this.frame.setSelectable(true);
    this.frame.setEnabled(true);
    this.line.setVisible(false);
    this.line.setSelectable(false);
    this.line.setEnabled(false);
    this.commentFrame.setVisible(false);
    this.commentFrame.setSelectable(false);
    this.commentFrame.setEnabled(false);
  }

  /**
   * Observer callback: an invalid presentation is skipped so refresh does not read from it; any
   * other notification runs a full refresh.
   */
  public void update(Observable obs, Object arg)
  {
    if (!((PresentationRef)getPresentationRef()).getPresentation().isValid()) return;
    refresh();
  }

  /**
   * Depths come from this figure's layer: icons and picture at layer − 3; picture box, label,
   * toggle and underline at layer − 2; frame and comment box at layer − 1; marker and its box at
   * the layer itself. Example: layer 10 gives 7, 8, 9 and 10.
   */
  public void applyZOrder()
  {
    int depth = getLayer();
    if (this.icons != null) {
      for (int i = 0; i < this.icons.length; i++) {
        this.icons[i].setDepth(depth - 3);
      }
    }
    if (this.imageView != null) {
      this.imageView.setDepth(depth - 3);
    }
    if (this.imageFrame != null) {
      this.imageFrame.setDepth(depth - 2);
    }
    this.label.setDepth(depth - 2);
    // A non-null frame means the toggle, comment box and underline exist too, because
    // createFrameParts builds all four in the same call.
    if (this.frame != null) {
      this.foldToggle.setDepth(depth - 2);
      this.frame.setDepth(depth - 1);
      this.commentFrame.setDepth(depth - 1);
      this.line.setDepth(depth - 2);
    }

    if ((this.foldIcon != null) && (this.foldIconFrame != null)) {
      this.foldIcon.setDepth(depth);
      this.foldIconFrame.setDepth(depth);
    }
  }

  /**
   * removeImages clears the old images, then createImages builds the icons, picture and frame
   * parts that applyStyles needs. applyRenderFlags runs after applyStyles, so its layer values
   * win.
   */
  private void rebuildChildren()
  {
    removeImages();
    createImages();
    createLabel();
    createFoldIcons();
    applyStyles();
    applyRenderFlags();
  }

  private void createFoldIcons()
  {
    // Old markers are detached on every rebuild, but the fields are only replaced when a new
    // marker is made.
    if (this.foldIcon != null) removeChild(this.foldIcon);
    if (this.foldIconFrame != null) removeChild(this.foldIconFrame);

    List links = HyperlinkUtil.getHyperlinks((IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation());
    boolean diagramIconVisibility = AppContext.viewPreferences.getBooleanWithDefault("hyperlink.diagram_icon_visibility");

    // the hyperlink marker is only shown for topics that have links
    if ((links.size() > 0) && (diagramIconVisibility))
    {
      IconHolder holder = new IconHolder((ImageIcon)ProjectViewIcons.getHyperlinkIcon());
      this.foldIcon = new GraphicImageFigure(holder);
      addChild(this.foldIcon);
      this.foldIconFrame = new BoxFigure();
      addChild(this.foldIconFrame);
    }
  }

  private void createLabel()
  {
    PresentationRef ref = (PresentationRef)getPresentationRef();
    IMMTopicPresentation topic = (IMMTopicPresentation)ref.getPresentation();
    // Built once; later refreshes only change its text, font, colours and bounds.
    if (this.label == null) {
      this.label = AppContext.FigureFactory.createLabel(ref);
      this.label.setPresentationRef(ref);
      this.label.setFlags(0x40);
      this.label.setMaxWidth(100);
      this.label.setDepth(getLayer() - 2);
      this.label.setLineWidth(0.0F);
      this.label.setFont(topic.getFont());
      this.label.setWordWrap(true);
      // This view listens to the label's figure events.
      this.label.addFigureListener(this);
      addChild(this.label);
    }
  }

  /**
   * Without a diagram it returns before createFrameParts, so the frame parts stay unbuilt.
   */
  private void createImages() {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    if (topic.getDiagram() == null) {
      return;
    }

    List iconChain = topic.getIcons();
    // offset is the x shift past the icons, so the picture starts right of them. Example: two
    // 16-pixel icons with padding 4 give 36, so a "left" picture on a topic at x 100 starts at
    // 146.
    double offset = layoutIconViews(topic, iconChain);

    IImagePresentation ip = topic.getImagePresentation();
    if (ip != null) {
      String position = MMTopicUtil.getImageStyle(topic);
      // Per image style, "left" and "top" put the picture at left + 10 + offset, "right" puts it
      // 10 in from the right edge, and "bottom" puts it 4 above the bottom edge. Every style but
      // "bottom" places it 4 below the top, and an unknown style places no picture.
      if ("left".equals(position))
        layoutImage(topic, ip, topic.getLocation().x + 10.0D + offset, topic.getLocation().y + 4.0D, ip.getWidth(), ip.getHeight(), offset);
      else if ("right".equals(position))
        layoutImage(topic, ip, topic.getLocation().x + topic.getWidth() - 10.0D - ip.getWidth(), topic.getLocation().y + 4.0D, ip.getWidth(), ip.getHeight(), offset);
      else if ("top".equals(position))
        layoutImage(topic, ip, topic.getLocation().x + 10.0D + offset, topic.getLocation().y + 4.0D, ip.getWidth(), ip.getHeight(), offset);
      else if ("bottom".equals(position)) {
        layoutImage(topic, ip, topic.getLocation().x + 10.0D + offset, topic.getLocation().y + topic.getHeight() - 4.0D - ip.getHeight(), ip.getWidth(), ip.getHeight(), offset);
      }

      offset += ip.getWidth() + MMTopicUtil.getIconPadding(topic);
    }

    createFrameParts((PresentationRef)getPresentationRef(), topic);
  }

  private void removeImages() {
    if ((this.icons != null) || (this.imageView != null))
    {
      // drop every image child before the icons are rebuilt
      List oldChildren = getChildren();
      List rmovingReferences = new ArrayList();

      // Matches are collected first and removed in a second loop, so the list is not changed while
      // it is scanned. Every GraphicImageFigure child is taken, the hyperlink marker included.
      for (int i = 0; i < oldChildren.size(); i++) {
        Object obj = oldChildren.get(i);
        if ((obj instanceof GraphicImageFigure)) {
          rmovingReferences.add(obj);
        }
      }
      for (int i = 0; i < rmovingReferences.size(); i++) {
        oldChildren.remove(rmovingReferences.get(i));
      }

      IImagePresentation ip = ((IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation()).getImagePresentation();

      if (this.imageView != null) {
        removeChild(this.imageView);
        this.imageView = null;
      }
      // The picture box is kept while the presentation still has an image, so layoutImage can
      // reuse it; the picture view itself is always dropped.
      if ((ip == null) && (this.imageFrame != null)) {
        removeChild(this.imageFrame);
        this.imageFrame = null;
      }
    }
  }

  /**
   * Builds one icon figure per name and adds it as a child. The icons sit in a row from left + 10,
   * each with its bottom 4 above the topic's bottom edge. Returns the summed widths plus one
   * padding for a non-empty list, or 0 for a null or empty one. Example: icons 16 and 20 wide with
   * padding 4 return 40, and the second icon starts at left + 26.
   */
  private double layoutIconViews(IMMTopicPresentation topic, List iconChain)
  {
    double offset = 0.0D;
    if (iconChain != null) {
      this.icons = new GraphicImageFigure[iconChain.size()];

      for (int i = 0; i < iconChain.size(); i++) {
        ImageIcon icon = MMTopicPresentation.getImageIcon((String)iconChain.get(i));

        this.icons[i] = new GraphicImageFigure(new IconHolder(icon));
        this.icons[i].setPosition(10.0D + topic.getLocation().x + offset, topic.getLocation().y + topic.getHeight() - icon.getIconHeight() - 4.0D);
        this.icons[i].setWidth((double)icon.getIconWidth());
        this.icons[i].setHeight((double)icon.getIconHeight());
        this.icons[i].setDepth(getLayer() - 3);
        this.icons[i].setPresentationRef(getPresentationRef());
        this.icons[i].setMovable(true);
        // Icons move with the topic but take no clicks or selection.
        this.icons[i].setEnabled(false);
        this.icons[i].setSelectable(false);
        // The icons are added in layer order.
        addChild(this.icons[i], true);

        offset += icon.getIconWidth();
      }

      if (iconChain.size() > 0)
        offset += MMTopicUtil.getIconPadding(topic);
    }
    return offset;
  }

  /**
   * Places the picture and its box at (x, y) with the given size. Each is created on first use; an
   * existing one is detached, moved, resized and added back.
   */
  private void layoutImage(IMMTopicPresentation topic, IImagePresentation ip, double x, double y, double width, double height, double offset)
  {
    if (ip != null) {
      if (this.imageView == null) {
        ImageData image = ip.getImage();
        this.imageView = new GraphicImageFigure(image);
        this.imageView.setPresentationRef(getPresentationRef());
        this.imageView.setEnabled(true);
        this.imageView.setSelectable(true);
        this.imageView.setPosition(x, y);
        this.imageView.setWidth(width);
        this.imageView.setHeight(height);
        addChild(this.imageView);
      } else {
        removeChild(this.imageView);
        this.imageView.setPosition(x, y);
        this.imageView.setWidth(width);
        this.imageView.setHeight(height);
        addChild(this.imageView);
      }

      if (this.imageFrame == null) {
        this.imageFrame = new BoxFigure();
        this.imageFrame.setFlags(1024);
        this.imageFrame.setFillStyle(1);
        this.imageFrame.setHandleSize(1);
        this.imageFrame.setLineWidth(0.0F);
        this.imageFrame.setPresentationRef(getPresentationRef());
        this.imageFrame.setMovable(true);
        this.imageFrame.setEnabled(true);
        this.imageFrame.setSelectable(true);
        this.imageFrame.setPosition(x, y);
        this.imageFrame.setWidth(width);
        this.imageFrame.setHeight(height);
        // The box listens to its own events and to this view's, and this view listens to the box.
        this.imageFrame.addFigureListener(this.imageFrame);
        this.imageFrame.addFigureListener(this);
        addFigureListener(this.imageFrame);
        addChild(this.imageFrame);
      } else {
        removeChild(this.imageFrame);
        this.imageFrame.setPosition(x, y);
        this.imageFrame.setWidth(width);
        this.imageFrame.setHeight(height);
        addChild(this.imageFrame);
      }
    }
  }

  /**
   * Builds the frame, underline, comment box and fold toggle once each; later calls only refresh
   * the frame's and underline's line style from the topic.
   */
  private void createFrameParts(PresentationRef ref, IMMTopicPresentation topic)
  {
    if (this.frame == null) {
      this.frame = new RoundRectShape();
      int flags = 0;
      flags |= 4;
      flags |= 1;
      this.frame.setFillStyle(2);
      this.frame.setFilled(true);
      this.frame.setFlags(flags);
      this.frame.setPresentationRef(ref);
      this.frame.setLocked(true);
      this.frame.setDepth(getLayer() - 1);
      // Hidden at creation for the "line" shape style; applyPresentation sets the final
      // visibility.
      this.frame.setVisible(!MMTopicUtil.getShapeStyle(topic).equals("line"));

      // The picture box listens to the frame only if the box already existed when the frame was
      // made.
      if (this.imageFrame != null) {
        this.frame.addFigureListener(this.imageFrame);
      }

      this.frame.addFigureListener(this.frame);
      this.frame.addFigureListener(this);
      addFigureListener(this.frame);
      addChild(this.frame);
    }

    this.frame.setLineStyle(MMTopicUtil.getLineTypeIndex(topic));

    if (this.line == null) {
      // The underline is hit on the text above it too, inside the comment box, as a boxed topic's
      // frame is hit inside it, so a right-click on the text gives the topic's popup.
      this.line = new PolylineFigure() {
        public boolean hitTest(FigureEdgeContext graphics, Rectangle area) {
          return super.hitTest(graphics, area) || commentFrame.hitTest(graphics, area);
        }
      };
      int flags = 0;
      flags |= 4;
      flags |= 1;
      this.line.setFillStyle(2);
      this.line.setFlags(flags);
      this.line.setPresentationRef(ref);
      this.line.setLocked(true);
      this.line.setDepth(getLayer() - 2);
      this.line.addFigureListener(this.line);
      this.line.addFigureListener(this);
      addFigureListener(this.line);
      addChild(this.line);
    }

    this.line.setLineStyle(MMTopicUtil.getLineTypeIndex(topic));

    if (this.commentFrame == null) {
      this.commentFrame = new BoxFigure();
      int flags = 0;
      flags |= 4;
      flags |= 1;
      this.commentFrame.setFillStyle(1);
      this.commentFrame.setFlags(flags);
      this.commentFrame.setPresentationRef(ref);
      this.commentFrame.setLineWidth(0.0F);
      this.commentFrame.setDepth(getLayer() - 1);
      this.commentFrame.setFlags(2);
      this.commentFrame.addFigureListener(this.commentFrame);
      this.commentFrame.addFigureListener(this);
      addFigureListener(this.commentFrame);
      addChild(this.commentFrame);
    }

    if (this.foldToggle == null) {
      // An 8 by 8 body at the origin; layoutFrameAndLabel moves it beside the topic.
      this.foldToggle = new BodyShape(0.0D, 0.0D, 8.0D, 8.0D);
      this.foldToggle.setFillStyle(2);
      this.foldToggle.setDepth(getLayer() - 2);
      this.foldToggle.setVisible(topic.isFolded());
      this.foldToggle.setLocked(true);
      this.foldToggle.setFlags(2);
      addFigureListener(this.foldToggle);
      addChild(this.foldToggle);
    }
  }

  /**
   * Colours each part from the topic's fill, line and font colours. The layer 2 set here is
   * overridden for the icons, frame, underline, comment box and picture box by applyRenderFlags,
   * which rebuildChildren runs next. Returns without a diagram, because the frame parts may not
   * exist then.
   */
  public void applyStyles()
  {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    if (topic.getDiagram() == null) {
      return;
    }
    if (this.icons != null) {
      for (int i = 0; i < this.icons.length; i++) {
        this.icons[i].setLayer(2);
        this.icons[i].setHandleSize(7);
        // Icons and the picture take the fill colour as stroke and the line colour as primary.
        this.icons[i].setStrokeColor(MMTopicUtil.getFillColor(topic));
        this.icons[i].setPrimaryColor(MMTopicUtil.getLineColor(topic));
      }
    }

    if (this.imageView != null) {
      this.imageView.setLayer(2);
      this.imageView.setHandleSize(7);
      this.imageView.setStrokeColor(MMTopicUtil.getFillColor(topic));
      this.imageView.setPrimaryColor(MMTopicUtil.getLineColor(topic));
    }

    if (this.imageFrame != null) {
      this.imageFrame.setFillStyle(1);
      this.imageFrame.setHandleSize(1);
      this.imageFrame.setLayer(2);
      this.imageFrame.setFillColor(MMTopicUtil.getFillColor(topic));
      this.imageFrame.setLineColor(MMTopicUtil.getLineColor(topic));
    }

    this.frame.setLayer(2);
    this.frame.setHandleSize(7);
    this.frame.setFillColor(MMTopicUtil.getFillColor(topic));
    this.frame.setLineColor(MMTopicUtil.getLineColor(topic));

    this.line.setLayer(2);
    this.line.setHandleSize(7);
    this.line.setFillColor(MMTopicUtil.getFillColor(topic));
    this.line.setLineColor(MMTopicUtil.getLineColor(topic));

    this.commentFrame.setLayer(2);
    this.commentFrame.setHandleSize(7);

    // A topic with a note gets a locked comment box with a 1-pixel border in the fill colour.
    // Without a note, the box is unlocked, has no border and uses the default colour.
    if (topic.getNote() != null)
    {
      this.commentFrame.setLocked(true);
      this.commentFrame.setLineWidth(1.0F);
      this.commentFrame.setLineColor(MMTopicUtil.getFillColor(topic));
      this.commentFrame.setFillColor(MMTopicUtil.getFillColor(topic));
    }
    else {
      this.commentFrame.setLineColor(ColorSettings.getInstance().getDefaultColor());
      this.commentFrame.setLocked(false);
      this.commentFrame.setLineWidth(0.0F);
    }

    this.label.setLayer(2);
    this.label.setFillColor(MMTopicUtil.getFillColor(topic));
    this.label.setTextColor(MMTopicUtil.getFontColor(topic));

    this.foldToggle.setFillStyle(2);
    this.foldToggle.setLayer(2);
    this.foldToggle.setFillColor(MMTopicUtil.getFillColor(topic));
    this.foldToggle.setLineColor(MMTopicUtil.getLineColor(topic));
  }

  /**
   * Final layers are 3 for the icons, frame, underline and comment box, 2 for the picture and 1
   * for the picture box.
   */
  public void applyRenderFlags() {
    if (this.icons != null) {
      for (int i = 0; i < this.icons.length; i++) {
        this.icons[i].setLayer(3);
      }
    }
    if (this.imageView != null) {
      this.imageView.setLayer(2);
    }
    if (this.imageFrame != null) {
      this.imageFrame.setLayer(1);
    }
    // The frame check also covers the underline and comment box, which are built in the same call.
    if (this.frame != null) {
      this.frame.setLayer(3);
      this.line.setLayer(3);
      this.commentFrame.setLayer(3);
    }
  }

  /**
   * Any image style other than the four listed leaves every part where it was, frame and label
   * included.
   */
  public void layoutByPosition()
  {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    if (topic.getDiagram() == null) {
      return;
    }

    String position = MMTopicUtil.getImageStyle(topic);
    if ("left".equals(position))
      layoutLeft();
    else if ("right".equals(position))
      layoutRight();
    else if ("top".equals(position))
      layoutTop();
    else if ("bottom".equals(position))
      layoutBottom();
  }

  /**
   * Fits the frame and comment box to the topic rectangle, draws the underline along its bottom
   * edge and sets the toggle beside it. Here the label only gets its autosize flag; its bounds
   * come from layoutComment.
   */
  public void layoutFrameAndLabel()
  {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    if (topic.getDiagram() == null) {
      return;
    }
    Pnt2d point = topic.getLocation();
    double w = topic.getWidth();
    double h = topic.getHeight();

    this.frame.setBounds(point.x, point.y, w, h);

    Pnt2d[] pnts = new Pnt2d[2];
    pnts[0] = new Pnt2d(point.x, point.y + h);
    pnts[1] = new Pnt2d(point.x + w, point.y + h);
    this.line.setPoints(pnts);

    pnts = new Pnt2d[2];
    pnts[0] = new Pnt2d(point.x, point.y);
    pnts[1] = new Pnt2d(point.x + w, point.y);
    this.commentFrame.setPosition(pnts[0].x, pnts[0].y);
    this.commentFrame.setWidth(w);
    this.commentFrame.setHeight(h);

    // Topics on the "right" side get the toggle at the right edge, others 8 left of the left edge.
    // Example: for a topic at y 50 and 30 high, box style puts the toggle's top at 61, centring
    // the 8-high toggle; line style puts it at 76, centring it on the underline at 80.
    if (topic.getPosition().equals("right")) {
      if (MMTopicUtil.getShapeStyle(topic).equals("line"))
        this.foldToggle.setPosition(point.x + w, point.y + h - 4.0D);
      else
        this.foldToggle.setPosition(point.x + w, point.y + h / 2.0D - 4.0D);
    }
    else if (MMTopicUtil.getShapeStyle(topic).equals("line"))
      this.foldToggle.setPosition(point.x - 8.0D, point.y + h - 4.0D);
    else {
      this.foldToggle.setPosition(point.x - 8.0D, point.y + h / 2.0D - 4.0D);
    }
    this.label.setAutoSize(topic.getAutoResize());
  }

  /**
   * Builds new icon figures, all at the same (x, y), leaving the icon array as it is. It returns
   * the summed width plus one padding if any icons exist. These figures are not added as children
   * here.
   */
  public double layoutIcons(IMMTopicPresentation topic, List iconChain, double x, double y)
  {
    double offset = 0.0D;
    if (iconChain != null) {
      GraphicImageFigure[] laidOut = new GraphicImageFigure[iconChain.size()];

      for (int i = 0; i < iconChain.size(); i++) {
        ImageIcon icon = MMTopicPresentation.getImageIcon((String)iconChain.get(i));

        laidOut[i] = new GraphicImageFigure(new IconHolder(icon));
        laidOut[i].setPosition(x, y);
        laidOut[i].setWidth((double)icon.getIconWidth());
        laidOut[i].setHeight((double)icon.getIconHeight());
        offset += icon.getIconWidth();
      }

      if (iconChain.size() > 0)
        offset += MMTopicUtil.getIconPadding(topic);
    }
    return offset;
  }

  /**
   * Builds a picture figure at (x, y) that is not added as a child, and returns offset plus the
   * picture width.
   */
  public double layoutImageRight(IMMTopicPresentation topic, IImagePresentation ip, double x, double y, double offset) {
    if (ip != null) {
      GraphicImageFigure view = new GraphicImageFigure(ip.getImage());
      view.setPosition(x, y);
      view.setWidth(ip.getWidth());
      view.setHeight(ip.getHeight());
      offset += ip.getWidth();
    }

    return offset;
  }

  /**
   * Returns the picture height plus one padding, replacing the incoming offset rather than adding
   * to it.
   */
  public double layoutImageTop(IMMTopicPresentation topic, IImagePresentation ip, double x, double y, double offset)
  {
    if (ip != null) {
      GraphicImageFigure view = new GraphicImageFigure(ip.getImage());
      view.setPosition(x, y);
      view.setWidth(ip.getWidth());
      view.setHeight(ip.getHeight());
      offset = ip.getHeight() + MMTopicUtil.getIconPadding(topic);
    }

    return offset;
  }

  /**
   * Sets the label bounds inside the topic rectangle: 10 margin at the left, 4 at the top and
   * bottom, and width w − 18 − offsetX. Example: w 120, h 40 and offsetX 36 give width 66 and
   * height 32.
   */
  public void layoutComment(double offsetX, double offsetY)
  {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    IImagePresentation ip = topic.getImagePresentation();
    if (topic.getDiagram() == null) {
      return;
    }

    Pnt2d point = topic.getLocation();
    double w = topic.getWidth();
    double h = topic.getHeight();

    String position = MMTopicUtil.getImageStyle(topic);
    if ("left".equals(position))
    {
      double x = point.x + 10.0D + offsetX;
      double y = point.y + 4.0D;
      double width = w - 20.0D + 2.0D - offsetX;
      double height = h - 4.0D - 4.0D;
      logLayoutShort("updateCommentLeft()", w, h, offsetX, x, y, width, height);
      this.label.setBounds(x, y, width, height);
    } else if ("right".equals(position))
    {
      double x = offsetX + point.x + 10.0D;
      double y = point.y + 4.0D;
      double width = w - 20.0D + 2.0D - offsetX;
      double height = h - 4.0D - 4.0D;
      // A picture on the right takes its width and one padding off the label width as well.
      if (ip != null) {
        width = width - MMTopicUtil.getIconPadding(topic) - ip.getWidth();
      }
      this.label.setBounds(x, y, width, height);

      logLayoutShort("updateCommentRight()", w, h, offsetX, x, y, width, height);
    }
    else if ("top".equals(position))
    {
      double x = 0.0D;

      // With a picture, the label starts at the picture's x; without one it starts at left + 10 +
      // offsetX, and both branches agree when offsetX is 0.
      if (this.imageView != null)
        x = this.imageView.getOriginX();
      else if (offsetX == 0.0D)
        x = topic.getLocation().x + 10.0D;
      else {
        x = topic.getLocation().x + 10.0D + offsetX;
      }
      // The label moves down by offsetY, the picture height plus padding from layoutImageTop.
      double y = point.y + 4.0D + offsetY;
      double width = w - 20.0D + 2.0D - offsetX;
      double height = h - 4.0D - 4.0D;
      if (ip != null) {
        height -= ip.getHeight();
      }
      this.label.setBounds(x, y, width, height);

      logLayout("updateCommentTop()", w, h, offsetX, offsetY, x, y, width, height);
    }
    else if ("bottom".equals(position))
    {
      double x = 0.0D;

      if (this.imageView != null)
        x = this.imageView.getOriginX();
      else {
        x = topic.getLocation().x + 10.0D + offsetX;
      }
      // Unlike the top style, the label is not moved down, but the picture height still shortens
      // it.
      double y = point.y + 4.0D;
      double width = w - 20.0D + 2.0D - offsetX;
      double height = h - 4.0D - 4.0D;
      if (ip != null) {
        height -= ip.getHeight();
      }
      this.label.setBounds(x, y, width, height);
      logLayout("updateCommentBottom()", w, h, offsetX, offsetY, x, y, width, height);
    }
  }

  /**
   * Left style: the icon width is measured, the picture adds its width and one padding, and
   * layoutComment moves the label right by the total. Example: 36 of icons, a 40-wide picture and
   * padding 4 give offsetX 80.
   */
  public void layoutLeft()
  {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    IImagePresentation ip = topic.getImagePresentation();
    if (topic.getDiagram() == null) {
      return;
    }
    List iconChain = topic.getIcons();

    double offsetX = 0.0D;
    double offsetY = 0.0D;

    // The icon row's top is 4 above the bottom edge minus the first icon's height.
    double ypos = topic.getLocation().y + topic.getHeight() - 4.0D;

    if ((iconChain != null) && (iconChain.size() > 0)) {
      ypos -= MMTopicPresentation.getImageIcon((String)iconChain.get(0)).getIconHeight();
    }

    double iconWidth = layoutIcons(topic, iconChain, 10.0D + topic.getLocation().x + offsetX, ypos);

    offsetX = iconWidth;
    if (ip != null) {
      offsetX = layoutImageRight(topic, ip, topic.getLocation().x + 10.0D + offsetX, topic.getLocation().y + 4.0D, offsetX) + MMTopicUtil.getIconPadding(topic);
    }

    layoutFrameAndLabel();

    layoutComment(offsetX, offsetY);
  }

  /**
   * Right style: the icons are measured from left + 10 + 10 + (w − 18 − allIconsWidth). Example: a
   * topic at x 100 and 120 wide with 36 of icons starts them at 186. The label is shifted by the
   * icon width, and layoutComment narrows it by the picture at the right edge.
   */
  public void layoutRight() {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    IImagePresentation ip = topic.getImagePresentation();
    if (topic.getDiagram() == null) {
      return;
    }

    Pnt2d point = topic.getLocation();
    double w = topic.getWidth();

    List iconChain = topic.getIcons();

    double offsetX = 0.0D;
    double offsetY = 0.0D;

    double ypos = topic.getLocation().y + topic.getHeight() - 4.0D;

    if ((iconChain != null) && (iconChain.size() > 0)) {
      ypos -= MMTopicPresentation.getImageIcon((String)iconChain.get(0)).getIconHeight();
    }

    double iconWidth = layoutIcons(topic, iconChain, 10.0D + topic.getLocation().x + 10.0D + (w - 20.0D + 2.0D - topic.getAllIconsWidth()) + offsetX, ypos);

    layoutFrameAndLabel();

    // The frame bounds are set just before this, and layoutComment's debug output prints them.
    layoutComment(offsetX + iconWidth, offsetY);

    offsetX += iconWidth;
    if (ip != null) {
      layoutImageRight(topic, ip, point.x + w - 10.0D - ip.getWidth(), point.y + 4.0D, offsetX);
    }
  }

  /**
   * Top style: the picture is placed at left + offsetX without the 10 margin, and offsetY, the
   * picture height plus padding, pushes the label down.
   */
  public void layoutTop() {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    IImagePresentation ip = topic.getImagePresentation();
    if (topic.getDiagram() == null) {
      return;
    }
    List iconChain = topic.getIcons();
    double offsetX = 0.0D;
    double offsetY = 0.0D;

    double ypos = topic.getLocation().y + topic.getHeight() - 4.0D;

    if ((iconChain != null) && (iconChain.size() > 0)) {
      ypos -= MMTopicPresentation.getImageIcon((String)iconChain.get(0)).getIconHeight();
    }

    offsetX = layoutIcons(topic, iconChain, 10.0D + topic.getLocation().x + offsetX, ypos);

    if (ip != null) {
      offsetY = layoutImageTop(topic, ip, topic.getLocation().x + offsetX, topic.getLocation().y + 4.0D, offsetY);
    }

    layoutFrameAndLabel();

    layoutComment(offsetX, offsetY);
  }

  /**
   * Bottom style: measured like the top style, but the picture is placed at left + 10 + offsetX,
   * and layoutComment shortens the label instead of moving it down.
   */
  public void layoutBottom() {
    IMMTopicPresentation topic = (IMMTopicPresentation)((PresentationRef)getPresentationRef()).getPresentation();
    IImagePresentation ip = topic.getImagePresentation();
    if (topic.getDiagram() == null) {
      return;
    }
    List iconChain = topic.getIcons();
    double offsetX = 0.0D;
    double offsetY = 0.0D;

    double ypos = topic.getLocation().y + topic.getHeight() - 4.0D;

    if ((iconChain != null) && (iconChain.size() > 0)) {
      ypos -= MMTopicPresentation.getImageIcon((String)iconChain.get(0)).getIconHeight();
    }

    offsetX = layoutIcons(topic, iconChain, 10.0D + topic.getLocation().x + offsetX, ypos);

    if (ip != null) {
      offsetY = layoutImageTop(topic, ip, topic.getLocation().x + 10.0D + offsetX, topic.getLocation().y + 4.0D, offsetY);
    }

    layoutFrameAndLabel();

    layoutComment(offsetX, offsetY);
  }

  /**
   * The event's enabled flag is taken as the new selection; the equality check stops an unchanged
   * state from running setSelected again.
   */
  public void itemChanged(SelectionEvent evt)
  {
    boolean selection = evt.isEnabled();
    if (isSelected() == selection) return;
    setSelected(selection);
  }

  // layout trace output, only printed when debugEnabled is set
  public void logLayout(String label, double w, double h, double iconWidth, double iconHeight, double x, double y, double width, double height)
  {
    if (!this.debugEnabled) return;
    System.out.println(label);
    System.out.println("w=" + w + " h=" + h + " iconWidth=" + iconWidth + " iconHeight=" + iconHeight);

    System.out.println("frame x=" + this.frame.getX() + " y=" + this.frame.getY() + " w=" + this.frame.getWidth() + " h=" + this.frame.getHeight());

    System.out.println("label x=" + x + " y=" + y + " w=" + width + " h=" + height);
  }

  /**
   * Same output without the vertical offset; used by the left and right styles.
   */
  public void logLayoutShort(String label, double w, double h, double iconWidth, double x, double y, double width, double height)
  {
    if (!this.debugEnabled) return;
    System.out.println(label);
    System.out.println("w=" + w + " h=" + h + " iconWidth=" + iconWidth);

    System.out.println("frame x=" + this.frame.getX() + " y=" + this.frame.getY() + " w=" + this.frame.getWidth() + " h=" + this.frame.getHeight());

    System.out.println("label x=" + x + " y=" + y + " w=" + width + " h=" + height);
  }
}
