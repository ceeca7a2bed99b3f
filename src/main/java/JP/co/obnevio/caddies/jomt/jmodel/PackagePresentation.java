/*
 * Maintains a UML package's box on a diagram: it shows the package name and stereotypes, holds the
 * presentations drawn inside it, and keeps its bounds enclosing them. Sizing runs through resize,
 * which asks getResizeRect for the union of the package's own box and the padded bounding box of
 * its sub-elements; getDefaultWidth and getDefaultHeight set the floor from the label and
 * stereotype text. The withinBodyName flag and pathVisibility both change that text layout, so
 * their setters call resize. Moves, depth changes and removal are passed down to the sub-elements.
 * Undo state, cloning, serialization and validation each handle the subElements list explicitly.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import javax.swing.undo.StateEditable;

import unnamed.ElementUtil;
import unnamed.AppContext;
import unnamed.ColorParser;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.TextMetrics;

/**
 * A diagram shape whose subElements list is the shared state that sizing, moving, depth ordering,
 * removal and validation all read.
 */
public class PackagePresentation
        extends LabelPresentation implements IPackagePresentation
{

    /**
     * The field initializer sets withinBodyName to true before this body runs, so the preference
     * value replaces it only when viewPreferences exists.
     */
    public PackagePresentation()
    {
        if( AppContext.viewPreferences != null )
        {
            withinBodyName = AppContext.viewPreferences.getBooleanWithDefault(
                    "basic.package.default_name_in_body" );
        }
    }

    /**
     * Accepts only UPackage models that the superclass also accepts. getClient depends on this,
     * because it casts getModel() to UPackage.
     */
    public boolean isValidModel( UModelElement model )
    {
        if( !( model instanceof UPackage ) || !super.isValidModel( model ) )
        {
            return false;
        }
        return true;
    }

    public List getAllSubElements()
    {
        return subElements;
    }

    /**
     * Calls setChanged before editing the list so that observers notified later see this
     * presentation as changed. The list accepts duplicates and no resize is triggered here.
     */
    public void addSubElement( IJomtPresentation presentation )
    {
        setChanged();
        subElements.add( presentation );
    }

    public void removeSubElement( IJomtPresentation presentation )
    {
        setChanged();
        subElements.remove( presentation );
    }

    public void removeAllSubElements()
    {
        setChanged();
        subElements.clear();
    }

    /**
     * Builds the name from pathVisibility. With 0 or any value other than 1 or 2, only the
     * formatted name is used. With 1 it is prefixed by the owning namespace, so package B inside A
     * gives "A::B". With 2 the full qualified name is used. A null model gives "".
     */
    public String getLabel()
    {
        String nameStr = "";
        if( getModel() != null )
        {
            nameStr = LanguageAliasUtil.formatName( getModel() );
            if( pathVisibility == 0 )
            {
            } else if( pathVisibility == 1 )
            {
                UNamespace space = getModel().getNamespace();
                // The prefix is left off when there is no namespace or when the namespace is the
                // current model, so top-level packages show only their own name.
                if( space != null && space != ElementUtil.getCurrentModel() )
                {
                    nameStr = LanguageAliasUtil.formatName( space ) + "::" + nameStr;
                }
            } else if( pathVisibility == 2 )
            {
                nameStr = LanguageAliasUtil.getQualifiedName( getModel() );
            }
        }
        return nameStr;
    }

    /**
     * Returns the inherited label field as stored, not the text computed by getLabel.
     */
    public String getLabelForDBTest()
    {
        return label;
    }

    public int getPathVisibility()
    {
        return pathVisibility;
    }

    /**
     * A value equal to the current one is ignored, so observers are not marked changed and no
     * resize happens.
     */
    public void setPathVisibility( int visibility )
    {
        if( pathVisibility != visibility )
        {
            setChanged();
            pathVisibility = visibility;
            resize();
        }
    }

    /**
     * Throws NumberFormatException for non-numeric text, before any state changes.
     */
    public void setPathVisibility( String value )
    {
        setPathVisibility( Integer.parseInt( value ) );
    }

    public double getMinWidth()
    {
        return 30;
    }

    public double getMinHeight()
    {
        return 40;
    }

    /**
     * The base width is the wider of the stereotype text and the label, in the current font.
     */
    public double getDefaultWidth()
    {
        //パッケージ幅の計算
        double defaultWidth = getStereotypesWidth(); //ステレオタイプの幅
        double maxLabelW = TextMetrics.getTextWidth( getCurrentFont(), getLabel() ); //最長テキストの長さ
        defaultWidth = Math.max( defaultWidth,
                maxLabelW ); //パッケージ幅（境界線除く）
        // Adds 10 on each side and never goes below getMinWidth. For a label 50 wide with narrower
        // stereotypes this gives 70.
        defaultWidth = Math.max( 10.0 + defaultWidth + 10.0, getMinWidth() ); //左右の余白を含む幅
        // The 10-per-side margin is applied again to the padded width, and the body block width
        // can widen it further. With the 70 above and a narrow body this yields 90.
        double minWidth = Math.max( Math.max( 10.0 + defaultWidth + 10.0,
                getInternalBodyBlockRect().getWidth() ), getMinWidth() );
        // getValidWidth adjusts the width only when the name sits above the body rather than
        // inside it.
        if( !this.withinBodyName )
        {
            minWidth = getValidWidth( minWidth, defaultWidth );
        }
        return minWidth;
    }

    /**
     * The bold or plain choice follows the "basic.class.set_font_bold" preference. Without
     * preferences the inherited font is used unchanged.
     */
    private Font getCurrentFont()
    {
        Font currentFont = super.getFont();
        if( AppContext.viewPreferences != null )
        {
            if( AppContext.viewPreferences.getBooleanWithDefault( "basic.class.set_font_bold" ) )
            {
                currentFont = currentFont.deriveFont( Font.BOLD );
            } else
            {
                currentFont = currentFont.deriveFont( Font.PLAIN );
            }
        }
        return currentFont;
    }

    /**
     * Recursively adds MOVE_STEP until the first argument minus 5 is no longer below the second.
     * For example (30, 28) steps to 32, then to 34, and returns 34.
     */
    private double getValidWidth( double defaultWidth, double halfWidth )
    {
        if( ( defaultWidth - 5 < halfWidth ) )
        {
            defaultWidth = getValidWidth( defaultWidth + MOVE_STEP, halfWidth );
        }

        return defaultWidth;
    }

    /**
     * Gives the same padded text width as the first stage of getDefaultWidth, without the
     * getMinWidth floor or the body-block check.
     */
    public double getNameAndStereotypeWidth()
    {
        //パッケージ幅の計算
        double defaultWidth = getStereotypesWidth(); //ステレオタイプの幅
        double maxLabelW = TextMetrics.getTextWidth( getCurrentFont(), getLabel() ); //最長テキストの長さ
        defaultWidth = Math.max( defaultWidth,
                maxLabelW ); //パッケージ幅（境界線除く）
        return 10.0 + defaultWidth + 10.0; //左右の余白を含む幅
    }

    public double getNameWidth()
    {
        double maxLabelW = TextMetrics.getTextWidth( getCurrentFont(), getLabel() ); //最長テキストの長さ
        return maxLabelW;
    }

    /**
     * Because STEREO_OFFSET is 0, the result is the stereotype height plus the label height.
     */
    public double getNameAndStereotypeHeight()
    {
        double stereoHeight = getStereotypesHeight(); //ステレオタイプの高さ
        double nameHeight = TextMetrics.getTextHeight( getCurrentFont(), getLabel() ); //名前の高さ
        stereoHeight += STEREO_OFFSET; //ステレオタイプと名前の間隔
        stereoHeight += nameHeight; //ステレオタイプと名前の高さ

        return stereoHeight;
    }

    /**
     * Without stereotypes the header height is the font height of an empty string, so a line of
     * header space is still reserved.
     */
    public double getDefaultHeight()
    {
        //パッケージ高さの計算
        double headHeight = ( model.getStereotypes().isEmpty() ? TextMetrics
                .getTextHeight( getCurrentFont(), "" ) : getStereotypesHeight() ); //ヘッダーの高さ
        double nameHeight = TextMetrics.getTextHeight( getCurrentFont(), getLabel() ); //名前の高さ
        double defaultHeight = NAME_TOP_OFFSET + headHeight + STEREO_OFFSET + nameHeight
                + NAME_BOTTOM_OFFSET; //パッケージ高さ（上下の余白を含む）
        // The result is the largest of the padded text height, getMinHeight (40) and the body
        // block height.
        double minHeight = Math.max( Math.max( Math.max( defaultHeight, getMinHeight() ),
                getInternalBodyBlockRect().getHeight() ), getMinHeight() );
        // When the name is outside the body, getValidHeight grows the height in steps of 2 until a
        // third of it reaches the name-and-stereotype header height, including 4 above and 4
        // below.
        if( !this.withinBodyName )
        {
            minHeight = getValidHeight( minHeight, NAME_TOP_HEAD_OFFSET
                    + getStereotypesHeight() + nameHeight + NAME_BOTTOM_HEAD_OFFSET );
        }
        return minHeight;
    }

    /**
     * The growth applies only with at most one stereotype. With more, the height is returned
     * unchanged. Tracing (40, 16): 40/3 < 16, so it tries 42, 44, 46 and 48, and stops at 48
     * because 16 is not less than 16.
     */
    private double getValidHeight( double defaultHeight, double halfHeight )
    {
        if( ( model.getStereotypes().size() <= 1 && defaultHeight / 3 < halfHeight ) )
        {
            defaultHeight = getValidHeight( defaultHeight + MOVE_STEP,
                    halfHeight );
        }

        return defaultHeight;
    }

    /**
     * Nothing happens while the presentation is invalid. The size is recomputed before the
     * superclass notifies, and the original argument is replaced by null.
     */
    public void update( Observable o, Object arg )
    {
        if( !isValid() )
        {
            return;
        }
        resize();
        super.update( o, null );
    }

    /**
     * suppressResize, from the superclass, lets callers stop recomputation. A presentation without
     * a model is never resized.
     */
    public void resize()
    {
        if( suppressResize )
        {
            return;
        }

        if( getModel() == null )
        {
            return;
        }
        // Size and location both come from the same rectangle, so growing the box to the left or
        // upward also moves its origin.
        Rectangle2d tempRect = getResizeRect();
        setSize( tempRect.getWidth(), tempRect.getHeight() );
        setLocation( new Pnt2d( tempRect.getX(), tempRect.getY() ) );
        // Called last so the enclosing container can grow to fit the new bounds.
        resizeContainer();
    }

    public double getResizeWidth()
    {
        return getResizeRect().getWidth();
    }

    public double getResizeHeight()
    {
        return getResizeRect().getHeight();
    }

    /**
     * Returns a fresh rectangle each call. With a zero-width body block the box keeps its location
     * and takes the larger of its default and current size.
     */
    public Rectangle2d getResizeRect()
    {
        Rectangle2d bodyRect = getInternalBodyBlockRect();
        Pnt2d location = getLocation();
        double width, height;

        //内包図形がない場合は、最小サイズ
        if( bodyRect.getWidth() == 0 )
        {
            width = Math.max( getDefaultWidth(), getWidth() );
            height = Math.max( getDefaultHeight(), getHeight() );
            bodyRect.setRect( location.x, location.y, width, height );
            return bodyRect;
        }

        // 自身とBodyBlockのサイズをまとめてサイズ変更する。
        double x = Math.min( location.x,
                bodyRect.getX() );
        // Here width and height hold the right and bottom edges of the union, and are turned back
        // into sizes below.
        double y = Math.min( location.y,
                bodyRect.getY() );
        // Example: own box at (100,100) sized 80x60 and body at (90,120) sized 150x100. Then x=90,
        // y=100, right edge = max(180, 240) = 240 and bottom edge = max(160, 220) = 220.
        width = Math.max( location.x + getWidth(), bodyRect.getX()
                + bodyRect.getWidth() );
        height = Math.max( location.y + getHeight(), bodyRect.getY()
                + bodyRect.getHeight() );

        // Continuing the example, the rectangle is (90,100) sized 150x120, each dimension raised
        // to at least the default size.
        bodyRect.setRect( x, y, Math.max( width - x, getDefaultWidth() ),
                Math.max( height - y, getDefaultHeight() ) );

        return bodyRect;
    }

    /**
     * Computes the bounding box of all sub-elements with a padding margin. Every entry in
     * subElements must implement IRectPresentation, or the cast below throws ClassCastException.
     */
    public Rectangle2d getInternalBodyBlockRect()
    {
        Rectangle2d rect = new Rectangle2d();
        // No sub-elements gives the untouched new rectangle, which getResizeRect and the
        // getMinResize methods treat as having no body.
        if( subElements.size() == 0 )
        {
            return rect;
        }
        double[] corner = new double[]
        {
            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
            Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY
        };

        for( int i = 0; i < subElements.size(); i++ )
        {
            // The infinities in corner make the first element's edges replace them, so the result
            // is the exact extent of the sub-elements.
            IRectPresentation pres = ( IRectPresentation )subElements.get( i );

            corner = getCorner( pres, corner );
        }

        double xl = corner[0];
        double yt = corner[1];
        double xr = corner[2];
        double yb = corner[3];

        // Adds 15 on the left, right and bottom. Children spanning x 100–200 give x1=85 and w=130.
        double x1 = xl - INTERNAL_BLOCK_HORIZON_OFFSET;
        double w = xr + INTERNAL_BLOCK_HORIZON_OFFSET - x1;
        double y1;
        // With the name inside the body the top also gets 15. Otherwise the top leaves room for
        // the name and stereotype text above the children.
        if( withinBodyName )
        {
            y1 = yt - INTERNAL_BLOCK_VERTICAL_OFFSET;
        } else
        {
            y1 = yt - getNameAndStereotypeHeight();
        }
        double h = yb + INTERNAL_BLOCK_VERTICAL_OFFSET - y1;
        rect.setRect( x1, y1, w, h );

        return rect;
    }

    /**
     * Updates the array in place and returns the same array, widening it to include this
     * presentation's box.
     */
    private double[] getCorner( IRectPresentation pres, double[] corner )
    {
        Pnt2d location = pres.getLocation();

        double xl = corner[0];
        double yt = corner[1];
        double xr = corner[2];
        double yb = corner[3];

        if( location.x < xl )
        {
            corner[0] = location.x;
        }
        if( location.x + pres.getWidth() > xr )
        {
            corner[2] = location.x + pres.getWidth();
        }
        if( location.y < yt )
        {
            corner[1] = location.y;
        }
        if( location.y + pres.getHeight() > yb )
        {
            corner[3] = location.y + pres.getHeight();
        }

        return corner;
    }

    /**
     * Returns how far the right edge may move: the container's right limit minus this box's left
     * edge, minus a 15 margin. With no container the limit is Double.MAX_VALUE. Example: container
     * from 0 with width 300 and this box at x=100 gives 185.
     */
    public double getMaxResizeRightWidth()
    {
        double ub = Double.MAX_VALUE;
        if( container != null )
        {
            double margin = 15.0;
            double maxX;
            if( this.container instanceof ISubsystemPresentation )
            {
                ISubsystemPresentation subsystem = ( ISubsystemPresentation )this.container;
                if( subsystem.getDetailVisibility() )
                {
                    // In a subsystem showing details, specification elements are stopped at the
                    // intersection x and other elements at the subsystem's maxX.
                    maxX = subsystem
                            .getAllSpecificationElements().contains( this )
                            ? subsystem.getIntersection().getX()
                            : subsystem.getMaxX();
                } else
                {
                    maxX = this.container.getMinX()
                            + this.container.getWidth();
                }
            } else
            {
                maxX = this.container.getMinX() + this.container.getWidth();
            }
            ub = maxX - getMinX() - margin;
        }

        return ub;
    }

    /**
     * Uses the container's bottom edge with a 15 margin. Unlike the other three limits, it has no
     * subsystem special case.
     */
    public double getMaxResizeDownHeight()
    {
        double ub = Double.MAX_VALUE;
        if( container != null )
        {
            double margin = 15.0;
            ub = container.getLocation().getY() + container.getHeight()
                    - getLocation().getY() - margin;
        }
        return ub;
    }

    /**
     * Measured from this box's right edge leftward to the allowed minimum x, minus 15.
     */
    public double getMaxResizeLeftWidth()
    {
        double ub = Double.MAX_VALUE;
        if( container != null )
        {
            double margin = 15.0;
            double minX;
            if( this.container instanceof ISubsystemPresentation )
            {
                ISubsystemPresentation subsystem = ( ISubsystemPresentation )this.container;
                if( subsystem.getDetailVisibility() )
                {
                    // The mirror of the right-side rule: specification elements may extend to the
                    // subsystem's left edge, and other elements only to the intersection x.
                    minX = subsystem
                            .getAllSpecificationElements().contains( this )
                            ? subsystem.getMinX()
                            : subsystem.getIntersection().getX();
                } else
                {
                    minX = this.container.getMinX();
                }
            } else
            {
                minX = this.container.getMinX();
            }

            ub = getMinX() + getWidth() - minX - margin;
        }

        return ub;
    }

    /**
     * Measured from this box's bottom edge upward to the allowed minimum y, minus 15.
     */
    public double getMaxResizeUpHeight()
    {
        double ub = Double.MAX_VALUE;
        if( container != null )
        {
            double margin = 15.0;
            double minY;
            if( this.container instanceof ISubsystemPresentation )
            {
                ISubsystemPresentation subsystem = ( ISubsystemPresentation )this.container;
                if( subsystem.getDetailVisibility() )
                {
                    // Specification elements stop at the intersection y. Other elements stop below
                    // the subsystem's head name block.
                    minY = subsystem
                            .getAllSpecificationElements().contains( this ) ? subsystem
                            .getIntersection().getY()
                            : subsystem.getMinY()
                            + subsystem.getHeadNameBlockHeight();
                } else
                {
                    minY = this.container.getMinY();
                }
            } else
            {
                minY = this.container.getMinY();
            }
            ub = getMinY() + getHeight() - minY - margin;
        }

        return ub;
    }

    /**
     * With sub-elements, the width measured from the right edge must still reach the body block's
     * left side and be at least the default width. Without sub-elements the default width alone is
     * the minimum.
     */
    public double getMinResizeLeftWidth()
    {
        double lb = 0.0;
        if( !subElements.isEmpty() )
        {
            Rectangle2d internalRect = getInternalBodyBlockRect();
            // Example: right edge at 300 and body x at 120 require at least 180.
            double minX = getLocation().x + getWidth()
                    - internalRect.getX();
            lb = Math.max( getDefaultWidth(), minX );
        } else
        {
            if( getModel().getStereotypes().isEmpty() && withinBodyName )
            {
                Math.max( getMinWidth(), getNameWidth() );
            } else
            {
                getDefaultWidth();
            }
            lb = getDefaultWidth();
        }
        return lb;
    }

    /**
     * The vertical counterpart of getMinResizeLeftWidth, measured from the bottom edge up to the
     * body block's top. Without sub-elements it returns getDefaultHeight.
     */
    public double getMinResizeUpHeight()
    {
        double ub = 0.0;
        if( !subElements.isEmpty() )
        {
            Rectangle2d internalRect = getInternalBodyBlockRect();
            double minY = getLocation().y + getHeight()
                    - internalRect.getY();
            ub = Math.max( getDefaultHeight(), minY );
        } else
        {
            if( getModel().getStereotypes().isEmpty() )
            {
                getMinHeight();
            } else
            {
                Math.max( NAME_TOP_OFFSET + getNameAndStereotypeHeight()
                        + NAME_NEW_BOTTOM_OFFSET, getMinHeight() );
            }
            ub = getDefaultHeight();
        }
        return ub;
    }

    /**
     * Measured from the left edge to the body block's right side, at least the default width.
     */
    public double getMinResizeRightWidth()
    {
        double ub = 0.0;
        if( !subElements.isEmpty() )
        {
            Rectangle2d internalRect = getInternalBodyBlockRect();
            double minX = internalRect.getX()
                    + internalRect.getWidth() - getLocation().x;
            ub = Math.max( getDefaultWidth(), minX );
        } else
        {
            if( getModel().getStereotypes().isEmpty() && withinBodyName )
            {
                Math.max( getMinWidth(), getNameWidth() );
            } else
            {
                getDefaultWidth();
            }
            ub = getDefaultWidth();
        }
        return ub;
    }

    /**
     * Measured from the top edge to the body block's bottom, at least the default height.
     */
    public double getMinResizeDownHeight()
    {
        double ub = 0.0;

        if( !subElements.isEmpty() )
        {
            Rectangle2d internalRect = getInternalBodyBlockRect();
            double minY = internalRect.getY()
                    + internalRect.getHeight() - getLocation().y;
            ub = Math.max( getDefaultHeight(), minY );
        } else
        {
            if( getModel().getStereotypes().isEmpty() )
            {
                getMinHeight();
            } else
            {
                Math.max( NAME_TOP_OFFSET + getNameAndStereotypeHeight()
                        + NAME_NEW_BOTTOM_OFFSET, getMinHeight() );
            }
            ub = getDefaultHeight();
        }
        return ub;

    }

    /**
     * 自身のdepthを設定し、関連やノートアンカーのdepthも調整する。
     * @param depth  設定するdepth値
     */
    public void setDepth( int depth )
    {
        // The package's own depth, relations and note anchors are updated before the sub-elements,
        // because each child's depth is derived from getDepth() here.
        super.setDepth( depth );

        notifyObservers( null );

        setRelationsDepth( this );
        setNoteAnchorDepth( this );

        // サブ要素に対しても depth を再設定する。
        List elementS = accordingToDepthcompositor();
        // Children sorted by descending depth receive depth-1, depth-2 and so on, which keeps
        // their relative order and places all of them after the package. Example: parent 10 and
        // children 7, 5, 3 become 9, 8, 7.
        if( !elementS.isEmpty() )
        {
            for( int i = 1; i <= elementS.size(); i++ )
            {
                IJomtPresentation el = ( IJomtPresentation )elementS
                        .get( i - 1 );

                el.setDepth( getDepth() - i );

                // Package children skip the notify and relation steps here. A PackagePresentation
                // child performs them itself inside its own setDepth, which also renumbers its
                // children.
                if( ( el instanceof IPackagePresentation ) )
                {
                    continue;
                }
                el.notifyObservers( null );
                setRelationsDepth( el );
                setNoteAnchorDepth( el );
            }
        }
    }

    /**
     * サブ要素をdepthの降順で並べ替えたリストを取得する。
     * @return サブ要素をdepthの降順で並べ替えたリスト
     */
    private List accordingToDepthcompositor()
    {
        // 配列を降順にソート
        Object[] array = subElements.toArray();

        // A bubble sort on a copy of the list: higher depths move to the front, and equal depths
        // keep their list order. subElements itself is not reordered.
        for( int i = 0; i < array.length; i++ )
        {
        	for( int j = 0; j < array.length - i - 1; j++ )
        	{
        		if( ( ( IJomtPresentation )array[j] ).getDepth() < ( ( IJomtPresentation )array[j + 1] )
        				.getDepth() )
        		{
        			Object   temp = array[j];
        			array[j] = array[j + 1];
        			array[j + 1] = temp;
        		}
        	}
        }

        // ソートした配列をListに入れて返す
        List strips = new ArrayList( Arrays.asList( array ) );

        return strips;
    }

    /**
     * 対象プレゼンテーションに付いたノートアンカーのdepthを設定する。
     * @param target 対象のプレゼンテーション[ IJomtPresentation ]
     */
    private void setNoteAnchorDepth( IJomtPresentation target )
    {
        // The anchors are found through this package's model rather than the target's. The
        // target's depth is then applied to each anchor attached to the target.
        UModelElement targetModel = getModel();
        if( targetModel == null )
        {
            return;
        }
        List noteAnchors = getClient( targetModel );
        Iterator iter = noteAnchors.iterator();
        int depth = target.getDepth();
        while( iter.hasNext() )
        {
            Object client = iter.next();
            if( client instanceof INoteAnchorPresentation )
            {
                INoteAnchorPresentation anotach = ( INoteAnchorPresentation )client;
                // Anchors without a target are skipped so they are never compared or changed.
                if( anotach.getTargetPresentation() == null )
                {
                    continue;
                }
                if( anotach.getTargetPresentation() == target )
                {
                    anotach.setDepth( depth );
                    anotach.notifyObservers( null );
                }
            }
        }
    }

    /**
     * 所有要素のプレゼンテーションに直接ひも付いているクライアントを検索して取得する。
     * @param targetModel 自身のモデル[ UModelElement ]
     * @return 直接ひも付いているクライアントのリスト
     */
    private List getClient( UModelElement targetModel )
    {
        // Collects, for every element owned by the package, the clients of each of that element's
        // presentations. The result can contain the same client more than once.
        List getParentP = ( ( UPackage )targetModel ).getAllOwnedElements();

        List nparent = new ArrayList();
        for( int i = 0; i < getParentP.size(); i++ )
        {
            nparent.addAll( ( ( UModelElement )getParentP.get( i ) )
                    .getPresentations() );
        }

        List returnData = new ArrayList();
        for( int i = 0; i < nparent.size(); i++ )
        {
            returnData.addAll( ( ( IJomtPresentation )nparent.get( i ) )
                    .getClients() );
        }
        return returnData;
    }

    /**
     * 対象のクライアントのdepthを対象のdepthに合わせて設定する。
     * @param target 対象[ IJomtPresentation ]
     */
    public void setRelationsDepth( IJomtPresentation target )
    {
        // Only the target's direct clients are adjusted, using the target's current depth.
        int depth = target.getDepth();
        setIncomingsAndOutgoingsDepth( depth, target.getClients() );
    }

    /**
     * 第１引数のdepthを第２引数のリストに含まれているプレゼンテーションのdepthと比べ値の小さい方を
     * そのプレゼンテーションのdepthにする。
     * @param depth 設定されるべきdepth
     * @param incomings　depthを設定するプレゼンテーションのリスト
     */
    public void setIncomingsAndOutgoingsDepth( int depth, List incomings )
    {
        if( incomings.isEmpty() )
        {
            return;
        }

        // Iterates over an array copy, so changes to the list during setDepth cannot disturb the
        // loop.
        Object[] incomingsRel = incomings.toArray();

        for( int j = 0; j < incomingsRel.length; j++ )
        {
            if( !( incomingsRel[j] instanceof IJomtPresentation ) )
            {
                continue;
            }
            IJomtPresentation rel = ( IJomtPresentation )incomingsRel[j];
            // Depth can only decrease here. A client at 8 with depth 5 becomes 5, and a client at
            // 3 stays 3.
            rel.setDepth( Math.min( rel.getDepth(), depth ) );
            rel.notifyObservers( null );
        }
    }

    /**
     * parentLocation refers to the location field itself, so the add call acts on this
     * presentation's own point.
     */
    public void move( Vec2d delta_in )
    {
        setChanged();
        final Pnt2d parentLocation = location;

        parentLocation.add( delta_in );

        List compartList = new ArrayList();
        Iterator it = subElements.iterator();
        while( it.hasNext() )
        {
            IJomtPresentation compPres = ( IJomtPresentation )it.next();
            // Partners of classifier presentations moved earlier are recorded and skipped, so a
            // later entry that is one of them is not moved a second time.
            if( compartList.contains( compPres ) )
            {
                continue;
            }
            compPres.move( delta_in );
            if( !( compPres instanceof IClassifierPresentation ) )
            {
                continue;
            }
            compartList.addAll( ( ( IClassifierPresentation )compPres )
                    .getPartner() );
        }
    }

    /**
     * このパッケージ・プレゼンテーションのネームスペースに属するすべてのプレゼンテーションを返します。
     * 
     *
     * @return すべてのサブ・プレゼンテーションのリスト。プレゼンテーションが存在しない場合は空のリストが返されます。
     */
    public List getAllSubSubElements()
    {
        // Direct sub-elements come first, followed by the nested packages' contents in the order
        // those packages appear. The result is a new list.
        List list = new ArrayList();
        list.addAll( subElements );

        // リストに追加されたサブ・プレゼンテーションの中にさらにパッケージが
        // あればそのパッケージのサブ・プレゼンテーションも再帰的に取得します。
        for( int i = 0; i < subElements.size(); i++ )
        {
            IJomtPresentation p = ( IJomtPresentation )subElements.get( i );
            if( p instanceof IPackagePresentation )
            {
                List subSubList = ( ( IPackagePresentation )p )
                        .getAllSubSubElements();
                list.addAll( subSubList );
            }
        }
        return list;
    }

    public static final long serialVersionUID = 986379074056164002L;

    /**
     * Selects the name format used by getLabel: 0 for the plain name, 1 for the owner prefix, 2
     * for the qualified name.
     */
    public int pathVisibility = 0;

    /** subElementsには、IJomtPresentationのリストが保存される */
    public List subElements = new ArrayList( 0 );

    /** 名称の上の余白 */
    public static final double NAME_TOP_OFFSET = 20.0d;

    /** 名称下線と自身の底辺との間隔 */
    public static final double NAME_BOTTOM_OFFSET = 20.0d;

    /** 名称下線と自身の底辺との間隔 */
    private static final double NAME_NEW_BOTTOM_OFFSET = 5.0d;

    /** ボディ部と４角の余裕 */
    public static final double NAME_TOP_HEAD_OFFSET = 4.0d;

    /** ボディ部と４角の余裕 */
    public static final double NAME_BOTTOM_HEAD_OFFSET = 4.0d;

    /** ボディ部と４角の余裕 */
    public static final double W_HEAD_OFFSET = 2.0d;

    /** 幅、高さの増加ステップ **/
    public static final double MOVE_STEP = 2.0d;

    //ステレオタイプと名前の間隔
    public static final double STEREO_OFFSET = 0.0d;

    //内部矩形と上下の間隔
    public static final double INTERNAL_BLOCK_VERTICAL_OFFSET = 15.0d;

    //内部矩形と左右の間隔
    public static final double INTERNAL_BLOCK_HORIZON_OFFSET = 15.0d;

    /**
     * Set to true by default. It decides whether the name sits inside the body above the children
     * or as a header outside it, which changes both the body block's top and the default sizes.
     */
    private boolean withinBodyName = true;

    /**
     * Records this class's fields under fixed keys before passing the table to the superclass.
     * subElements is stored only when it is non-null.
     */
    public void storeState( Hashtable store )
    {
        store.put( "pathVisibility", new Integer( pathVisibility ) );
        store.put( "withinBodyName", withinBodyName );
        if( subElements != null )
        {
            store.put( "subElements",
                    ColorParser.copyList( subElements ) );
        }
        super.storeState( store );
    }

    /**
     * Each key is optional. A missing entry leaves the current value as it is.
     */
    public void restoreState( Hashtable store )
    {
        setChanged();

        Object temp = null;
        temp = store.get( "pathVisibility" );
        if( temp != null )
        {
            pathVisibility = ( ( Integer )temp ).intValue();
        }

        temp = store.get( "subElements" );
        if( temp != null )
        {
        	List tempElements = ( List )temp;
        	subElements = ColorParser.copyList( tempElements );
        }
		// Handled after subElements and before the superclass, as a Boolean in the same form
		// storeState writes it.
		temp = store.get( "withinBodyName" );
		if (temp != null) {
			withinBodyName = (( Boolean )temp).booleanValue();
		}
        super.restoreState( store );
    }

    /**
     * The copy receives its own empty subElements list, so it never shares children with the
     * original.
     */
    public Object clone()
    {
    	PackagePresentation newone = null;
        newone = ( PackagePresentation )super.clone();
        newone.subElements = new ArrayList();
        return newone;
    }

    private void readObject( ObjectInputStream is )
            throws IOException, ClassNotFoundException
    {

        // Set before defaultReadObject so that streams without these fields leave the usual
        // defaults. Fields missing from the stream otherwise remain 0 and false, because field
        // initializers do not run during deserialization.
        pathVisibility = 0;
		withinBodyName = true;
        is.defaultReadObject();

        // A stream without subElements would leave the list null, which sizing, moving and
        // validation cannot handle.
        if( subElements == null )
        {
            subElements = new ArrayList();
        }
    }

    /**
     * A package may only be nested inside another package presentation.
     */
    public boolean isLegalParent( IJomtPresentation parent )
    {
        //パッケージのみを親とすることができる
        if( parent instanceof IPackagePresentation )
        {
            return true;
        }
        return false;
    }

    /**
     * 名前をボディ部に表示するかどうかの状態を取得する。
     *
     * @return 名前をボディ部に表示する場合は true。
     *
     * @see #setWithinBodyName(boolean)
     */
    public boolean isWithinBodyName() {
    	return withinBodyName;
   	}

    /**
     * 名前をボディ部に表示するかどうかの状態を設定する。
     *
     * @param withinBodyName
     * 			名前をボディ部に表示する場合は true。
     *
     * @see #isWithinBodyName()
     */
    public void setWithinBodyName(boolean withinBodyName) {
        // Only a real change marks the presentation changed and re-lays it out, because the name
        // position affects both size and the body block.
        if( this.withinBodyName != withinBodyName )
        {

            setChanged();
            this.withinBodyName = withinBodyName;

            resize();
        }
    }

    public void remove()
    {
        // Works on an array copy of the sub-elements, so removal changes to the list cannot break
        // the loop. Children are removed before the package itself.
        Object[] objs = getAllSubElements().toArray();
        for( int i = 0; i < objs.length; i++ )
        {
            IJomtPresentation pres = ( IJomtPresentation )objs[i];
            pres.remove();
        }
        super.remove();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "[Package," );
        sb.append( super.toString() );
        sb.append( "]" );

        return sb.toString();
    }

    /**
     * Checks the diagram link, then each sub-element, and then the superclass checks.
     */
    public void validate( ModelDocument doc )
    {
        validateDiagram( doc );
        validateSubElements( doc );
        super.validate( doc );
    }

    /**
     * 直属ダイアグラムの有効性を検証する。
     * 
     */
    private void validateDiagram( ModelDocument doc )
    {
        UDiagram diagram = getDiagram();
        if( diagram == null )
        {
            return;
        }
        // Reports an error when the owning diagram is not in the document. Reports a second error
        // when the diagram does not list this presentation back.
        if( !doc.containsEntity( ( StateEditable )diagram ) )
        {
            entityErrorMsg( this, "diagram" );
        }
        if( !diagram.getPresentations().contains( this ) )
        {
            inverseErrorMsg( this, "diagram" );
        }
    }

    /**
     * 従属ノードの有効性を検証する。
     * 
     */
    private void validateSubElements( ModelDocument doc )
    {
        for( Iterator iter = getAllSubElements().iterator(); iter.hasNext(); )
        {
            IJomtPresentation element = ( IJomtPresentation )iter.next();
            if( !doc.containsEntity( element ) )
            {
                entityErrorMsg( this, "subElement" );
            }
            // Each child must name this package as its container. The link has to hold in both
            // directions.
            if( element.getContainer() != this )
            {
                inverseErrorMsg( this, "subElement" );
            }
        }
    }

    /**
     * Compares only pathVisibility and withinBodyName before delegating. The subElements lists are
     * not part of the comparison.
     */
    public boolean attributesEqual( UPresentation pres )
    {
    	if (!( pres instanceof PackagePresentation )) {
            return false;
        }
    	final PackagePresentation packagePres = (PackagePresentation)pres;
    	if (!( this.pathVisibility == packagePres.pathVisibility &&
    					this.withinBodyName == packagePres.withinBodyName )) {
            return false;
        }
        return super.attributesEqual( pres );
    }

    /**
     * The superclass attributes are always copied. The two package fields are copied only from
     * another PackagePresentation.
     */
    public void attributesCopy( UPresentation pres )
    {
    	super.attributesCopy( pres );
    	if (!( pres instanceof PackagePresentation )) {
            return;
        }
    	final PackagePresentation packagePres = (PackagePresentation)pres;
    	
    	this.pathVisibility = packagePres.pathVisibility;
    	this.withinBodyName = packagePres.withinBodyName;
    }

    public boolean isSupportedStyleKey(String key)
    {
        // Only fill colour and font are supported. A null key throws NullPointerException.
        return (key.equals("fill.color") ||
                key.equals("font"));
    }

    /**
     * Sizes change only for an empty package. With sub-elements the current width and height are
     * set again unchanged.
     */
    public void resetSize(double w, double h) {
        double tmpW = getWidth();
        double tmpH = getHeight();
        if (subElements.isEmpty()) {
            if (getModel().getStereotypes().isEmpty()) {
            	if( this.withinBodyName )
            	{
                    // When the name is inside the body, a requested width at least as wide as the
                    // name is taken as given.
                    if (w >= getNameWidth()) {
                        tmpW = w;
                    } else if (tmpW - getNameWidth() == 40.0) {
                        // Used only when the current width is exactly 40 more than the name width:
                        // it shrinks to the name width plus 10. A 60-wide name at width 100
                        // becomes 70.
                        tmpW = getNameWidth()
                                + PackagePresentation.W_HEAD_OFFSET * 5;
                    }
            	}
                tmpH = h;
            } else {
                // With stereotypes the width is left alone, and the height changes only when it
                // reaches the header minimum.
                double minSize = Math.max(NAME_TOP_OFFSET + getNameAndStereotypeHeight()
                        + NAME_NEW_BOTTOM_OFFSET, getMinHeight());
                double SterHeight = TextMetrics.getTextHeight(getFont(),getStereotypeString(getModel().getStereotypes().size()));
                // A requested height equal to the minimum, or exactly one stereotype-line height
                // below it, snaps to the minimum. Any other request keeps the current height.
                if (h == minSize || minSize - h == SterHeight) {
                    tmpH = minSize;
                }
            }
        }
        setSize(tmpW, tmpH);
    }

}
