/*
 * Base for diagram figures that show a label presentation, with a shared 16-color table, a primary
 * label node and one label node per stereotype of the model element. Model changes arrive through
 * the abstract update. refresh and rebuildStereotypes resize stereotypeNodes to the element's
 * stereotype count and give each node a PresentationRef owner for its stereotype;
 * layoutStereotypes then sets text, font and bounds, stacking the nodes one label height apart.
 * selectAt and deselectAt fill and unfill flagged nodes only while active is true, and handleEvent
 * draws children directly during a propagating draw.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;

public abstract class FigureBase extends ExtensionPointFigure implements Observer {
                
    public final static Paint[] fillColors;

    /**
     * Declared above the static block, so it is already set when that block reads it; placed
     * below, it would still be null there and index 0 would always get the default color.
     */
    private static ConfigProperties messages = ResourceManager.getJudeMessages();

    public static Paint getBackgroundColor() {
        return fillColors[0];
    }
    static {
        fillColors = new Paint[16];
        fillColors[1] = GuiFactory.getInstance().defaultColor();
        // Index 2 is the color of every outline and text (ActiveFigure's text node, the
        // setStartPointIndex(2) of the figures, the filled stub state bar): black.
        fillColors[2] = GuiFactory.getInstance().rgb(0, 0, 0);
        fillColors[11] = GuiFactory.getInstance().purple();
        fillColors[3] = GuiFactory.getInstance().blueGreen();
        fillColors[4] = GuiFactory.getInstance().orange();
        fillColors[5] = GuiFactory.getInstance().pink();
        fillColors[6] = GuiFactory.getInstance().green();
        fillColors[7] = GuiFactory.getInstance().yellowGreen();
        fillColors[8] = GuiFactory.getInstance().lightPurple();
        fillColors[9] = GuiFactory.getInstance().cyan();
        fillColors[10] = GuiFactory.getInstance().yellow();
        fillColors[12] = GuiFactory.getInstance().rgb(0xff, 0xff, 0x99);
        fillColors[13] = GuiFactory.getInstance().rgb(0xff, 0xcc, 0xff);
        fillColors[14] = GuiFactory.getInstance().rgb(0xcc, 0xff, 0xff);
        fillColors[15] = GuiFactory.getInstance().rgb(0x99, 0xcc, 0xff);
        
        if (messages == null) {
            fillColors[0] = GuiFactory.getInstance().defaultColor();
        } else {
            try {
                String red   = messages.getString("jude.background_red");
                String green = messages.getString("jude.background_green");
                String blue  = messages.getString("jude.background_blue");
                Paint bgColor= GuiFactory.getInstance().rgb(Integer.parseInt(red),
                                                                Integer.parseInt(green),
                                                                Integer.parseInt(blue));
                fillColors[0]  = bgColor;
            } catch(MissingResourceException mre) {
                fillColors[0]  = GuiFactory.getInstance().defaultColor();
            }
        }   
		
        ExtensionPointFigure.setColorCount(16);
        ExtensionPointFigure.setDefaultMargin(5.0, 5.0);
	}

	public ActiveFigure primaryNode;
	/**
	 * Null until the first rebuild. It then holds one ActiveFigure per stereotype, in the
	 * stereotype list's order, and the loops over it need that rebuild first.
	 */
	public List stereotypeNodes; // <ActiveFigure>

	public boolean active = false;
    
    public ActiveFigure getNode() {
    	return primaryNode;
    }
    
    public abstract void update(Observable observable, Object obj);

    public void setActive(boolean state) {
        this.active = state;
    }
    
    public boolean isActive() {
        return active;
    }

    /**
     * Each child is cast to ExtensionPointFigure for the flag test, so every child must be one.
     */
    public void selectAt( int devicePoint) {
        // Ignored unless active. Every selectable ActiveFigure child that has the flag is filled
        // and notified, not just the first one.
        if(! active) {
        	return;
        }
        List children = getChildren();
        for(int i=0;i<children.size();i++) {
            ExtensionPointFigure child = (ExtensionPointFigure)children.get(i);
            if(child.hasFlag(devicePoint)) {
            	if( children.get(i) instanceof ActiveFigure){
            		ActiveFigure node = (ActiveFigure)children.get(i);
            		if(node.isSelectable()) {
            			node.setFilled(true);
            			node.onSelectChanged(true);
            		}
            	}
            }
        }
    }
    
    /**
     * No onSelectChanged call here, though setFilled(false) itself calls onSelectChanged(false)
     * when the node's frame is active.
     */
    public void deselectAt( int devicePoint) {
        // Ignored unless active. Only selectable ActiveFigure children that have the flag are
        // touched.
        if(! active) {
        	return;
        }
        List children = getChildren();
        for(int i=0;i<children.size();i++) {
            ExtensionPointFigure child = (ExtensionPointFigure)children.get(i);
            if(child.hasFlag(devicePoint)) {
            	if( children.get(i) instanceof ActiveFigure){
            		ActiveFigure node = (ActiveFigure)children.get(i);
            		if(node.isSelectable()) {
            			node.setFilled(false);
            		}
            	}
            }
        }
    }

    /**
	 * ラベル表現を
	 * 関連づける。
	 *
	 * @param node 影響を受けるノード
	 * @param label 関連づけるラベル。
	 */
	public void setLabel(ActiveFigure node, ILabelPresentation label) {
		// 要素をラベルに関連づけります。
		bindPresentation(node, label);

        // The node is shown only when the label exists, is visible and has non-empty text. It then
        // gets text, font and rect, and its name is the model element's name string if the owner's
        // element is a model element, otherwise the label text. Any other case disables and hides
        // the node.
        if (label != null
                && label.getVisibility()
                && !label.getLabel().equals("")) {

            node.setEnabled(true);
            node.setTextVisible(true);
            node.setTextValue(label.getLabel());

            UElement element = ((PresentationRef)node.getOwner()).getElement();
            if(element instanceof UModelElement) {
             UModelElement mElement = (UModelElement) element;
            node.setName(mElement.getNameString());
            }else{
                node.setName(label.getLabel());
            }
            
            node.setFont(label.getFont());

            //ノードのサイズ設定で、文字列の座標設定も同時に行われる
            node.setRect(label.getRect());
            return;
		}
        node.setEnabled(false);
        node.setTextVisible(false);
        // A hidden name is still placed where it goes, so F2 shows its field there.
        if (label != null) {
            node.setRect(label.getRect());
        }
	}

	/**
	 * The owner is replaced only when it does not already point at this very label, compared by
	 * identity; the new PresentationRef keeps the element and takes the label, and the node passes
	 * it to its children.
	 */
	public void bindPresentation(ActiveFigure node,ILabelPresentation label) {
		UElement element = ((PresentationRef)node.getOwner()).getElement();
		if((((PresentationRef)node.getOwner()).getPresentation() != label)) {
			node.setOwner(new PresentationRef(element, label));
		}
	}

	/**
	 * 描画コンテキストを子フィギュアに伝える。
     */
	public void handleEvent(DrawContext handler, FigureEdgeContext networkContext, Painter toolkit) {
		// In a propagating pass, returns without drawing when the pass is not forced and every
		// child is visible. Otherwise it draws each selectable child, limited to those
		// intersecting the handler's bounds once the handler is initialized, and sets drawn when
		// any child draws. The transform is restored only when a painter is given.
		if (networkContext.isPropagating()) {
			if (!networkContext.isForced() && getHiddenChildren().isEmpty()) {
			    return;
			}
			for (int i = 0; i < getChildren2().size(); i++) {
				ExtensionPointFigure child = (ExtensionPointFigure) getChildren2().get(i);
				if (child.isSelectable()
				        && (!handler.isInitialized()
				            || handler.isInitialized() && child.intersects(handler.getBounds()))) {
					child.draw(handler);
					drawn = true;
				}
			}

			if (toolkit != null) {
				toolkit.restoreTransform(networkContext);
			}
		} else {
			super.handleEvent(handler, networkContext, toolkit);
		}
	}

	public List getChildren2() {
		return getChildren();
	}

	/**
	 * The children that are not visible, which a propagating draw passes on to.
	 */
	public List getHiddenChildren() {
		List hidden = new ArrayList();
		for (int i = 0; i < getChildren2().size(); i++) {
			ExtensionPointFigure child = (ExtensionPointFigure) getChildren2().get(i);
			if (!child.isVisible()) {
				hidden.add(child);
			}
		}
		return hidden;
	}

	/**
	 * ステレオタイプノードを作り直す。
	 * @param element このフィギュアが表す要素
	 */
	public void refresh(UModelElement element) {
		IUPresentation presentation = ((PresentationRef) getOwner()).getPresentation();
		// A null element falls back to the presentation's model; the rebuild then uses alignment
		// 1, which ActiveFigure.layoutText centres.
		if (element == null) {
			element = presentation.getModel();
		}
		rebuildStereotypeNodes(element, presentation, 1);
	}

	public void rebuildStereotypes() {
		rebuildStereotypesAt(1);
	}

	public void rebuildStereotypesAt(int alignment) {
		PresentationRef base = (PresentationRef) getOwner();
		IUPresentation presentation = base.getPresentation();
		rebuildStereotypeNodes(presentation.getModel(), presentation, alignment);
	}

    /**
     * Existing nodes are kept and only trimmed from or added at the end, so alignment reaches new
     * nodes only. Example: 3 nodes and 1 stereotype removes index 2 then index 1; 1 node and 3
     * stereotypes adds 2 nodes.
     */
    private void rebuildStereotypeNodes(UModelElement element, IUPresentation basePresentation, int alignment) {
        List stereotypes = getStereotypes2(element);
        if(stereotypeNodes == null) {
        	stereotypeNodes = new ArrayList(0);
        }
        int nodesN = stereotypeNodes.size();
        if (stereotypes.size() < nodesN) {
            // delete nodes
            for (int i = 0; i < nodesN - stereotypes.size(); i++) {
                removeChild((ExtensionPointFigure)stereotypeNodes.get(nodesN - 1 - i));
                stereotypeNodes.remove(nodesN - 1 - i);
            }
        } else if (stereotypes.size()> nodesN) {
            // add n nodes
            for (int i = 0; i < stereotypes.size() - nodesN; i++) {
                // Through ActiveFigure.setPadding, padding -3 gives the new node's text block -6
                // and its shape -5.
                ActiveFigure node = GuiFactory.getInstance().createLabel();
                node.setStrokeWidth(0.0F);
                node.setAlignment(alignment);
                node.setPadding(-3);
                node.setFlags(getDefaultFlags());
                node.setVisible(isVisibleByDefault());
                stereotypeNodes.add(node);
                addChild(node);
            }
        }

        applyStereotypes(element, basePresentation);
    }

    public boolean isVisibleByDefault() {
        return true;
    }

    /**
     * 0x40 equals the 64 that ActiveFigure's constructors pass to setFlags; 0x40000000 is added on
     * top, and a subclass override changes what new stereotype nodes get.
     */
    public int getDefaultFlags() {
    	int flags = 0;
        flags |= 0x40;
        flags |= 0x40000000;
        return flags;
    }

    /**
     * 各ステレオタイプノードの所有者を設定する。
     */
    public void applyStereotypes(UModelElement element, IUPresentation basePresentation) {
		// Looks up the stereotype list again for each node and indexes it by position, so
		// stereotypeNodes must be no longer than that list, which rebuildStereotypeNodes ensures
		// just before.
		for(int i = 0; i < stereotypeNodes.size(); i ++) {
			UStereotype stereotype = (UStereotype)getStereotypes2(element).get(i);
			// このノードをこのステレオタイプに参照にします。
			ActiveFigure node = (ActiveFigure)stereotypeNodes.get(i);
			node.setOwner(new PresentationRef(stereotype, basePresentation));
		}
    }

    /**
	 * 全ステレオタイプノードのパディングを設定する。
	 */
	public void setNodeOffset(int padding) {
		for (int i = 0; i < stereotypeNodes.size(); i++) {
			((ActiveFigure) stereotypeNodes.get(i)).setPadding(padding);
		}
	}

	/**
	 * 全ステレオタイプノードの行の高さとハンドルスタイルを設定する。
	 */
	public void setNodeSize(int lineHeightInPixel, int handleStyle) {
		// On each node the line height goes to its text block and frame and the handle style
		// becomes its shape mode.
		for (int i = 0; i < stereotypeNodes.size(); i++) {
			ActiveFigure node = (ActiveFigure) stereotypeNodes.get(i);
			node.setStartPointIndex(lineHeightInPixel);
			node.setHandleStyle(handleStyle);
		}
	}

	/**
	 * 全ステレオタイプノードの輪郭線の幅を設定する。
	 */
	public void setNodeStyle(int width) {
		for (int i = 0; i < stereotypeNodes.size(); i++) {
			ActiveFigure node = (ActiveFigure) stereotypeNodes.get(i);
			node . setShapeLineWidth ( width ) ;
		}
	}

    /**
     * ステレオタイプのレイアウトを更新する。
     */
    public void updateLayout() {
        // The owner's element is cast to UModelElement; a null element means layoutStereotypes
        // does nothing.
        PresentationRef base = (PresentationRef) getOwner();
		layoutStereotypes((UModelElement)base.getElement());
    }

    /**
     * 指定したモデル要素のステレオタイプをレイアウトする。
     */
    public void layoutStereotypes(UModelElement model) {
        PresentationRef base = (PresentationRef) getOwner();
        // Works only with a label presentation. When stereotypes are shown, node i holds
        // "<<name>>" and sits i label heights below getStereotypeY: location y 50 and label height
        // 16 put node 0 at 54 and node 1 at 70. When hidden, each node is disabled and shrunk to
        // zero size at the origin.
        if(model != null) {
            if( base.getPresentation() instanceof ILabelPresentation) {
				List stereotypes = getStereotypes2(model);
				for (int i = 0; i < stereotypeNodes.size(); i++) {
					UStereotype stereotype =
						(UStereotype) stereotypes.get(i);

					ActiveFigure node = (ActiveFigure) stereotypeNodes.get(i);
					if (getPresentation().getStereotypeVisibility()) {
					    node.setEnabled(true);
					    node.setTextValue( "<<" + stereotype.getNameString() + ">>");
					    node.setName(stereotype.getNameString());
					    node.setFont(getPresentation().getFont());
					    node.setBounds(
					    		getStereotypeX(stereotype),
					    		getStereotypeY()+ i * (((ILabelPresentation)base.getPresentation()).getLabelHeight() + 0.0),
								getStereotypeWidth(stereotype),
								((ILabelPresentation)base.getPresentation()).getLabelHeight());
					} else {
					    node.setEnabled(false);
                        node.setBounds(0.0, 0.0, 0.0, 0.0);
					}
				}
            }
        }
    }

    /**
     * Leaves 10 on each side, matching getStereotypeX's offset: a 120-wide presentation gives a
     * 100-wide node.
     */
    public double getStereotypeWidth(UStereotype stereotype) {
		return getPresentation().getWidth() - 20.0;
	}

	public double getStereotypeX(UStereotype stereotype) {
	    return getPresentation().getLocation().x +  10;
	}

    public double getStereotypeY() {
        return getPresentation().getLocation().y + 4;
    }

	/**
	 * Measures the same "<<name>>" text layoutStereotypes shows, in the presentation's font.
	 */
	public double getStereotypeTextWidth(UStereotype stereotype) {
		String text = "<<" + stereotype.getNameString() + ">>";
		return TextMetrics.stringWidth(getPresentation().getFont(), text);
	}

    /**
     * ステレオタイプノードの表示を設定します。
     * @param visible 可視ならtrueを設定します。
     */
    public void setStereotypesVisible(boolean visible) {
        // Setting enabled as well as visibility matters because ActiveFigure.draw and hitTest skip
        // a disabled node.
        for(int i = 0; i < stereotypeNodes.size(); i ++) {
            ActiveFigure node = (ActiveFigure)stereotypeNodes.get(i);
            node.setEnabled(visible);
            node.setTextVisible(visible);
            node.setVisible(visible);
        }
    }

    /**
     * The cast requires the owner's presentation to be an ILabelPresentation.
     */
    public ILabelPresentation getPresentation() {
        return (ILabelPresentation)((PresentationRef)getOwner()).getPresentation();
    }

    /**
     * モデル要素のステレオタイプのリストを返します。
     *
     * @param element
     * UModelElement
     * @return List
     */
     public List getStereotypes2(UModelElement element) {
         List list = element.getStereotypes();

         return list;
     }
}
