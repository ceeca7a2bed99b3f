/*
 * Static helpers for a UML modelling tool: Swing icon loading with a shared cache, 2D geometry on
 * connector routes and node rectangles, classifier lookup by name in the open project with a
 * chooser dialog when names clash, URL opening through platform commands, and applying tag
 * definitions kept as tagged values on the current model to new elements. Every field and method
 * of the class is static, and the one mutable map, iconCache, is filled by loadImageIcon and
 * loadIconByPath keyed by the string each was given. Lookups such as resolveClassifier,
 * findClassifierByPath and applyJudeTagProfiles read the open project or current model, so they
 * need one to exist. Tag data flows applyJudeTagProfiles → findTagValue → applyTagToElements →
 * applyTagByStereotype.
 */
package unnamed;

import JP.co.obnevio.caddies.er.ERAttribute;
import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERRelationship;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.simpleER.SimpleERRelationship;
import JP.co.obnevio.caddies.golf.geom2D.Line2d;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationPathPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILinkPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessageCLPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMessagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.USubactivityState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UAssociationRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCollaborationDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UCombinedFragment;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UInteractionUse;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.USequenceDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UStateInvariant;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkObject;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.USignal;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStubState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USubmachineState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UActor;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UExtend;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClass;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDataType;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralization;
import JP.co.obnevio.caddies.uml.Foundation.Core.UInterface;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UUsage;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicity;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUParameter;
import JP.co.obnevio.caddies.uml.mindmap.MMUserIconManager;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;
import JP.co.obnevio.caddies.uml.util.IExObservable;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.table.TableCellRenderer;

/**
 * Holds no per-instance state; callers use it only through its static fields and methods.
 */
public class IconLoader {

	/**
	 * Both labels are read from ResourceManager once, when the class is initialized, so a later
	 * change of resources is not seen here.
	 */
	public static final String chooseTypeLabel = ResourceManager
			.getInstance().getString("projectview.choose.type.label");
	public static final String chooseComponentTypeLabel = ResourceManager
			.getInstance()
			.getString("projectview.choose.component_type.label");

	/**
	 * The two path separators plus the characters that Windows forbids in file names;
	 * sanitizeFileName turns each of them into an underscore.
	 */
	private final static char[] invalidFileChars = new char[] { '/', '\\', '<',
			'>', '?', ':', '*', '|', '"' };

	/**
	 * cache of icons, keyed by resource name
	 */
	private static Map iconCache = new HashMap();
	private static String emptyText = ""; //$NON-NLS-1$


	/**
	 * Empty when the resources have no keys at all.
	 */
	public static String logFilePath = (ResourceManager.getInstance()
			.getKeys2().size() == 0) ? "" : ResourceManager.getInstance() //$NON-NLS-1$
			.getString("product.log_file"); //$NON-NLS-1$

	/**
	 * Replaces every occurrence of each forbidden character in turn, so "a/b:c*d" becomes
	 * "a_b_c_d"; a null name is returned as null.
	 */
	public static String sanitizeFileName(String s) {
		if (s != null) {
			for (int i = 0; i < invalidFileChars.length; i++) {
				s = s.replace(invalidFileChars[i], '_');
			}
		}
		return s;
	}

	/**
	 * The absolute path is lowercased before the suffix test, so "Model.ABC" and "model.abc" are
	 * treated alike; when the model producer is "J.T" only the JUTH extension counts, otherwise
	 * either extension does.
	 */
	public static boolean isModelFile(File file) {
		if (file != null) {
			String name = file.getAbsolutePath().toLowerCase();
			if (ModelDocument.modelProducer.equals("J.T")) {
				return name.endsWith(Project.FILE_EXTENTION_JUTH);
			} else {
				return name.endsWith(Project.FILE_EXTENTION)
						|| name.endsWith(Project.FILE_EXTENTION_JUTH);
			}
		}
		return false;
	}

	// /////////////////////////////
	// Geometric functions

	public static Pnt2d findIntersectionPoint(Rectangle2d clientBounds,
			Pnt2d[] points) {
		Pnt2d intersection = null;

		// Walks the segments from the first point and stops at the first one whose line touches
		// the bounds; with fewer than two points or no touching segment the result stays null.
		for (int i = 0; i < points.length - 1; i++) {
			if (clientBounds.intersectsLine(points[i].x, points[i].y,
					points[i + 1].x, points[i + 1].y)) {
				intersection = intersectionOnSegment(clientBounds, points[i],
						points[i + 1]);
				break;
			}
		}

		return intersection;
	}

	/**
	 * forward=true searches from the start of the route; false searches from its end and passes
	 * the later point first, so the intersection is taken from the end side of the crossing
	 * segment.
	 */
	public static Pnt2d findIntersection(Rectangle2d clientBounds,
			Pnt2d[] points, boolean forward) {
		Pnt2d intersection = null;
		if (forward) {
			intersection = findIntersectionPoint(clientBounds, points);
		} else {
			for (int i = points.length - 1; i > 0; i--) {
				if (clientBounds.intersectsLine(points[i].x, points[i].y,
						points[i - 1].x, points[i - 1].y)) {
					intersection = intersectionOnSegment(clientBounds,
							points[i], points[i - 1]);
					break;
				}
			}
		}
		return intersection;
	}

	/**
	 * Trims a route to the stretch between two rectangles: it starts where the route leaves
	 * clipBounds and ends where it reaches clientBounds. Example: A inside clipBounds, B and C
	 * outside both, D inside clientBounds gives entry index 1, exit index 2 and the result [edge
	 * point of clip, B, C, edge point of client]. Any null argument returns null.
	 */
	public static Pnt2d[] clipPolylineToBounds(Rectangle2d clipBounds,
			Rectangle2d clientBounds, Pnt2d[] pts) {
		Pnt2d[] clipped = null;
		if (clipBounds == null || clientBounds == null || pts == null) {
			return clipped;
		}
		// The entry point and index come from the same test (first inside→outside step), so they
		// are found together or not at all.
		Pnt2d ptEntry = findEntryPoint(clipBounds, pts);
		int indexEntry = findEntryIndex(clipBounds, pts);
		// No leaving step found: the route starts at its first point and copying starts at index
		// 1.
		if (ptEntry == null) {
			ptEntry = pts[0];
			indexEntry = 2 - 1;
		}
		Pnt2d ptExit = findExitPoint(clientBounds, pts);
		int indexExit = findExitIndex(clientBounds, pts);
		// No entering step found: the route ends at its last point and copying stops at the
		// second-to-last index.
		if (ptExit == null) {
			ptExit = pts[pts.length - 1];
			indexExit = pts.length - 1 - 1;
		}

		// A negative span means the exit lies before the entry along the route; then the result
		// stays null.
		if (ptEntry == null || ptExit == null
				|| indexExit - indexEntry + 1 < 0) {
		} else {
			// One slot for the entry point, one per copied interior point, one for the exit point;
			// for entry 1 and exit 2 that is 1 + 2 + 1 = 4.
			clipped = new Pnt2d[1 + (indexExit - indexEntry + 1) + 1];
			clipped[0] = ptEntry;
			clipped[clipped.length - 1] = ptExit;
			for (int i = indexEntry, j = 1; i < indexExit + 1; ++i, ++j) {
				clipped[j] = pts[i];
			}
		}
		return clipped;
	}

	/**
	 * Scans from the end for the last step that goes from outside to inside and returns the index
	 * of the outside point; 0 when there is none.
	 */
	private static int findExitIndex(Rectangle2d bounds, Pnt2d[] pts) {
		for (int i = pts.length - 1; i > 0; --i) {
			if (bounds.contains(pts[i]) && !bounds.contains(pts[i - 1])) {
				return i - 1;
			}
		}
		return 0;
	}

	/**
	 * Same scan as findExitIndex; the edge point is computed starting from the inside point and
	 * heading toward the outside one.
	 */
	private static Pnt2d findExitPoint(Rectangle2d bounds, Pnt2d[] pts) {
		for (int i = pts.length - 1; i > 0; --i) {
			if (bounds.contains(pts[i]) && !bounds.contains(pts[i - 1])) {
				return intersectionOnSegment(bounds, pts[i], pts[i - 1]);
			}
		}
		return null;
	}

	/**
	 * Scans from the start for the first inside→outside step; the edge point is computed from the
	 * inside point toward the next, outside one.
	 */
	private static Pnt2d findEntryPoint(Rectangle2d bounds, Pnt2d[] pts) {
		for (int i = 0; i < pts.length - 1; ++i) {
			if (bounds.contains(pts[i]) && !bounds.contains(pts[i + 1])) {
				return intersectionOnSegment(bounds, pts[i], pts[i + 1]);
			}
		}
		return null;
	}

	/**
	 * Returns the index of the first outside point after the inside run, matching the step that
	 * findEntryPoint uses.
	 */
	private static int findEntryIndex(Rectangle2d bounds, Pnt2d[] pts) {
		for (int i = 0; i < pts.length - 1; ++i) {
			if (bounds.contains(pts[i]) && !bounds.contains(pts[i + 1])) {
				return i + 1;
			}
		}
		return 0;
	}
	
	/**
	 * calculate the intersection point of the edge(s) of the given rectangle
	 * with the line from point p1 towards point p2.
	 */
	private static Pnt2d intersectionOnSegment(Rectangle2d clientBounds,
			Pnt2d p1, Pnt2d p2) {
		// p1 is taken as the origin and p2 only supplies the direction, so argument order decides
		// which edge crossing is found.
		return computeRectIntersection(clientBounds, p1.x, p1.y, p2);
	}

	/**
	 * Chooses the rectangle edge hit by the ray from (x0, y0) toward inPnt by comparing the ray's
	 * angle with the angles to the four corners, then places the hit point on that edge by similar
	 * triangles. Example: rect (0,0,10,10), start (5,5), target (20,5): the ray angle 0 lies
	 * between the top-right angle −π/4 and the bottom-right angle π/4, so the right edge is hit at
	 * (10,5).
	 */
	private static Pnt2d computeRectIntersection(Rectangle2d inRect, double x0,
			double y0, Pnt2d inPnt) {
		Pnt2d intersection = null;
		// (x0, y0) is the start of the line
		double x = inRect.x, y = inRect.y, w = inRect.width, h = inRect.height, angTL = 0.0, angTR = 0.0, angBL = 0.0, angBR = 0.0;
		// A start lying level with the left edge's x or the top edge's y is returned unchanged,
		// without any angle work.
		if ((x - x0 == 0) || (y - y0 == 0)) {
			return new Pnt2d(x0, y0);
		}
		// atan2 gives angles in (−π, π]; with y growing downward and the start inside the
		// rectangle, the order is top-left < top-right < bottom-right < bottom-left, which the
		// sector tests below rely on.
		angTL = Math.atan2(y - y0, x - x0);
		angTR = Math.atan2(y - y0, x + w - x0);
		angBL = Math.atan2(y + h - y0, x - x0);
		angBR = Math.atan2(y + h - y0, x + w - x0);
		// The ray direction is the offset from the start to inPnt, measured on the same angle
		// scale as the corners.
		double relX = inPnt.x - x0, relY = inPnt.y - y0, pangle = Math.atan2(
				relY, relX);
		// The left sector wraps through ±π, so it is the two ranges below the top-left angle and
		// from the bottom-left angle up to π.
		if (((-Math.PI <= pangle) && (pangle < angTL))
				|| ((angBL <= pangle) && (pangle <= Math.PI))) {
			// left
			double adjacent = x0 - x;
			double opposite;
			if (relX == 0) {
				opposite = y;
			} else {
				opposite = relY * adjacent / relX;
			}
			// Left edge: from (5,5) toward (−5,5) the angle is π, relY is 0, so the hit is (0,5).
			intersection = new Pnt2d(x, y0 - opposite);
		} else if ((angTL <= pangle) && (pangle < angTR)) {
			// top
			double adjacent = y0 - y;
			// Top edge: the horizontal offset is scaled by how far the start sits below the top;
			// from (5,5) toward (5,−5) the hit is (5,0).
			double opposite = x0 - relX * adjacent / relY;
			intersection = new Pnt2d(opposite, y);
		} else if ((angTR <= pangle) && (pangle < angBR)) {
			// right
			double adjacent = x + w - x0;
			// Right edge: the vertical offset is scaled by the distance to the right edge over
			// relX, as in the (10,5) example above.
			double opposite = y0 + relY * adjacent / relX;
			intersection = new Pnt2d(x + w, opposite);
		} else if ((angBR <= pangle) && (pangle < angBL)) {
			// bottom
			double adjacent = y + h - y0;
			// Bottom edge: the horizontal offset is scaled by the distance to the bottom over
			// relY; from (5,5) toward (5,20) the hit is (5,10).
			double opposite = x0 + relX * adjacent / relY;
			intersection = new Pnt2d(opposite, y + h);
		} else {
			// A direction outside all four sectors is reported through ErrorReporter and the
			// method returns null.
			ErrorReporter.reportImpossibleAction();
		}
		return intersection;
	}

	/**
	 * Splits only on "\n", keeping empty pieces: "a\n\nb\n" gives ["a", "", "b", ""]; a "\r" stays
	 * at the end of its line, and a null text is not accepted.
	 */
	public static String[] splitLines(String txt) {
		String[] ret = null;
		final String delim = "\n";
		int start = 0;
		int end = 0;
		List lines = new ArrayList();
		// Each piece runs up to the next newline, and the search resumes one past it.
		while ((end = txt.indexOf(delim, start)) != -1) {
			lines.add(txt.substring(start, end));
			start = end + 1;
		}
		// The text after the last newline, possibly empty, is always added, so the result has one
		// more element than there are newlines.
		lines.add(txt.substring(start));
		ret = (String[]) lines.toArray(new String[lines.size()]);
		return ret;
	}

	/**
	 * Loads an icon from the image resource folder and caches it.
	 * 
	 * @param name
	 *            String to the resource identifier (file name)
	 * @return the loaded icon, or null if the resource was not found
	 */
	public static ImageIcon loadImageIcon(String name) {
		if (name == null)
			return null;

		// Hits and misses are keyed by the bare file name; a resource that is not found is not
		// cached, so each later call looks for it again.
		ImageIcon icon = (ImageIcon) iconCache.get(name);
		if (icon == null) {
			// The name is resolved relative to the configured image folder by the class loader of
			// this class.
			URL url = IconLoader.class.getResource(getImageBasePath() + name);
			if (url != null) {
				icon = new ImageIcon(url);
				iconCache.put(name, icon);
			}
		}
		return icon;
	}

	/**
	 * Uses the given resource path as is, with no image folder in front, but shares iconCache with
	 * loadImageIcon, so a name and a path spelled the same share one entry.
	 */
	public static ImageIcon loadIconByPath(String path) {
		if (path == null)
			return null;
		ImageIcon icon = (ImageIcon) iconCache.get(path);
		if (icon == null) {
			URL url = IconLoader.class.getResource(path);
			if (url != null) {
				icon = new ImageIcon(url);
				iconCache.put(path, icon);
			}
		}
		return icon;
	}

	/**
	 * Read again on each cache miss; when the "image" resource key is missing, the packaged image
	 * folder below is used.
	 */
	private static String getImageBasePath() {
		String path = null;
		try {
			path = ResourceManager.getInstance().getString("image");
		} catch (MissingResourceException ex) {
			path = "/JP/co/obnevio/caddies/jomt/resource/images/";
		}
		return path;
	}

	public static ImageIcon getDescriptionIcon() {
		return loadImageIcon("uc_description.gif");
	}

	public static Icon getLimitationIcon() {
		return loadImageIcon("uc_limitation.gif");
	}

	/**
	 * Picks an icon file from the diagram's type string; class diagrams and activity diagrams are
	 * split further by AtlieTags and ActivityDiagramUtil checks, and an unknown type returns null
	 * without touching the cache.
	 */
	public static ImageIcon getDiagramIcon(UDiagram diagram) {
		String iconId = null;

		if (diagram.getDiagramType().equals("Class Diagram")) {//$NON-NLS-1$
			if (AtlieTags.isActivityClassDiagram(diagram)) {
				iconId = "ActivityClassDiagram.gif";//$NON-NLS-1$
			} else {
				iconId = "ClassDiagram.gif";//$NON-NLS-1$
			}
		} else if (diagram.getDiagramType().equals("Component Diagram")) {//$NON-NLS-1$
			iconId = "ComponentDiagram.gif";//$NON-NLS-1$
		} else if (diagram.getDiagramType().equals("Deployment Diagram")) {//$NON-NLS-1$
			iconId = "DeploymentDiagram.gif";//$NON-NLS-1$
		} else if (diagram.getDiagramType().equals("UseCase Diagram")) {//$NON-NLS-1$
			iconId = "usecaseDgm.gif";//$NON-NLS-1$
		} else if (diagram.getDiagramType().equals("Sequence Diagram")) {//$NON-NLS-1$
			iconId = "SequenceDgm.gif";//$NON-NLS-1$
		} else if (diagram.getDiagramType().equals(
				"CompositeStructure Diagram")) {//$NON-NLS-1$
			iconId = "CompositeStructureDiagram.gif"; //$NON-NLS-1$
		} else if (diagram.getDiagramType().equals("Activity Diagram")) {//$NON-NLS-1$
			// The flow-chart test runs before the process-diagram test, so a diagram that passes
			// both gets the flow-chart icon.
			if (ActivityDiagramUtil.isFlowChart(diagram)) {
				iconId = "FlowChartDgm.gif";//$NON-NLS-1$
			} else if (AtlieTags.isProcessDiagram(diagram)) {
				iconId = "ProcessDiagram.gif";//$NON-NLS-1$
			} else {
				iconId = "ActivityDgm.gif";//$NON-NLS-1$
			}
		} else if (diagram.getDiagramType().equals("StateChart Diagram")) {//$NON-NLS-1$
			iconId = "StateChartDgm.gif";//$NON-NLS-1$
		} else if (diagram.getDiagramType().equals("Collaboration Diagram")) {//$NON-NLS-1$
			iconId = "CollaborationDgm.gif";//$NON-NLS-1$
		} else if (diagram.getDiagramType().equals("ER Diagram")) {//$NON-NLS-1$
			iconId = "ERDiagram.gif";//$NON-NLS-1$
		} else if (diagram.getDiagramType().equals("MindMap")) {//$NON-NLS-1$
			iconId = "MindMapDgm.gif";//$NON-NLS-1$
		}
		return iconId != null ? IconLoader.loadImageIcon(iconId) : null;
	}

	/**
	 * Same splitting as splitLines: only "\n" separates, empty pieces are kept and the remainder
	 * after the last newline is always added.
	 */
	public static String[] splitNewlines(String input) {
		String[] ret = null;
		final String delim = "\n";
		String txt = input;
		int start = 0;
		int end = 0;
		List lines = new ArrayList();
		while ((end = txt.indexOf(delim, start)) != -1) {
			lines.add(txt.substring(start, end));
			start = end + 1;
		}
		lines.add(txt.substring(start));
		ret = (String[]) lines.toArray(new String[lines.size()]);
		return ret;
	}

	/**
	 * Get the associated end of the association, based on the point on the line
	 * that was clicked.
	 * 
	 * @param ass
	 *            the association
	 * @param p
	 *            Pnt2d the point on the line of the end point currently being
	 *            reconnected.
	 * @param pts
	 *            Pnt2d[] the route of the association.
	 * @return UAssociationEnd the association end.
	 */
	public static UAssociationEnd getAssociationEnd(UAssociation ass,
			Pnt2d p, Pnt2d[] pts) {

		UAssociationEnd assEnd = null;
		// Only the first and last route points are compared, so the clicked point chooses
		// connection 0 or 1 by whichever route end is nearer; the route needs at least one point.
		switch (nearestEndIndex(p, pts[0], pts[pts.length - 1])) {
			case 0:
				assEnd = ass.getConnection(0);
				break;
			case 1:
				assEnd = ass.getConnection(1);
				break;
		}
		return assEnd;
	}

	/**
	 * Get the associated end of the link, based on the point on the line that
	 * was clicked.
	 * 
	 * @param ass
	 *            the link to reconnect
	 * @param p
	 *            Pnt2d the point on the line of the end point currently being
	 *            reconnected.
	 * @param pts
	 *            Pnt2d[] the route of the link.
	 * @return ULinkEnd the link end.
	 */
	public static ULinkEnd getLinkEnd(ULink ass, Pnt2d p, Pnt2d[] pts) {

		ULinkEnd assEnd = null;
		// Same rule as getAssociationEnd, applied to the two ends of a link.
		switch (nearestEndIndex(p, pts[0], pts[pts.length - 1])) {
			case 0:
				assEnd = ass.getConnection(0);
				break;
			case 1:
				assEnd = ass.getConnection(1);
				break;
		}
		return assEnd;
	}

	/**
	 * Helper, returns most likely reconnection end, based on the point on the
	 * line that was clicked.
	 * 
	 * @param p
	 *            Pnt2d the point on the line of the end point currently being
	 *            reconnected.
	 * @param end1
	 *            Pnt2d the point on the line at the beginning.
	 * @param end2
	 *            Pnt2d the point on the line at the end.
	 * @return an integer resembling the line end point to reconnect, 0=begin
	 *         point, 1=end point.
	 */
	private static int nearestEndIndex(Pnt2d p, Pnt2d end1, Pnt2d end2) {
		// Squared distances keep the order of real distances without a square root. Example:
		// p=(1,0), end1=(0,0), end2=(10,0) gives 1 < 81, so 0.
		double dist1 = p.distanceSq(end1);
		double dist2 = p.distanceSq(end2);
		// A tie goes to the end point (1).
		return dist1 < dist2 ? 0 : 1;
	}

	/**
	 * center the given window on its screen
	 */
	public static void centerWindow(Window window) {
		// Uses the bounds of the window's own graphics configuration, so on a second monitor the
		// screen's offset is included.
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle gcBounds = gc.getBounds();
		int gcXoffset = gcBounds.x;
		int gcYoffset = gcBounds.y;
		int screenWidth = gcBounds.width;
		int screenHeight = gcBounds.height;
		// Example: a screen at x=1920 that is 1920 wide and a window 400 wide give x = 1920 + 960
		// − 200 = 2680; the window must already have its size for this to center it.
		window.setLocation(gcXoffset + screenWidth / 2 - window.getSize().width
				/ 2, gcYoffset + screenHeight / 2 - window.getSize().height / 2);

	}

	/**
	 * Clone a list of observer. This method clones the element in list which
	 * implements IExObservable and adds it to a new List.
	 * 
	 * @param list
	 *            : a List with Observers.
	 * @return List containing the cloned Observers.
	 */
	public static List cloneObservables(List list) {

		// A null list gives null rather than an empty list.
		if (list == null) {
			return null;
		}

		List cpy = new ArrayList();

		for (int i = 0; i < list.size(); i++) {
			Object elem = list.get(i);
			// Elements that are not IExObservable are dropped, so the copy can be shorter than the
			// input; the order of the kept clones is preserved.
			if (elem instanceof IExObservable) {
				cpy.add(((IExObservable) elem).clone());
			}
		}
		return cpy;
	}

	/**
	 * Creates a JTable with the ToolTip enabled.
	 */
	public static JTable createToolTipTable() {
		// Returns a table whose tooltip shows a cell's full text only when that text does not fit
		// its column.
		return new JTable() {
			public String getToolTipText(MouseEvent e) {
				Point p = e.getPoint();
				int vColIndex = columnAtPoint(p);
				int rowIndex = rowAtPoint(p);

				// columnAtPoint and rowAtPoint give −1 outside the cells, and then the table's
				// default tooltip is used.
				if (vColIndex != -1 && rowIndex != -1) {

					TableCellRenderer renderer = getCellRenderer(rowIndex,
							vColIndex);

					// prepareRenderer loads the cell value into the renderer component, so its
					// preferred width is the width that value needs.
					Component comp = prepareRenderer(renderer, rowIndex,
							vColIndex);
					int width = comp.getPreferredSize().width;
					int maxWidth = columnModel.getColumn(vColIndex).getWidth();

					Object valueAt = getValueAt(rowIndex, vColIndex);

					// Set Tooltip if wider than Column
					if (!(valueAt instanceof ImageIcon) && width >= maxWidth) {
						// Icon cells never get a text tooltip; a cell whose needed width is at
						// least the column width shows its value's toString.
						return valueAt.toString();
					}
				}
				// Falls back to the tooltip set on the table itself.
				return getToolTipText();
			}
		};
	}

	/**
	 * Returns the qualified names of the matches in iteration order; selectClassifierDialog lines
	 * these up by position with collectModelElements, so both methods must keep the same filters
	 * and order.
	 */
	private static List findModelElements(String classname, String kind) {

		Class classifier = UClassifier.class;
		Class uComponent = UComponent.class;

		List classifierList = new ArrayList();
		ModelDocument pModel = AppContext.recentHistory.getCurrentProject().doc;

		Iterator it = null;
		it = pModel.findElementsByName(classname);

		while (it.hasNext()) {
			UModelElement ref = (UModelElement) it.next();
			// the component kind accepts only components
			if (kind.equals(uComponent.toString())
					&& !(ref instanceof UComponent)) {
				continue;
			}
			// the classifier kind excludes components
			if (kind.equals(classifier.toString()) && ref instanceof UComponent) {
				continue;
			}

			// Qualified names are what the chooser dialog shows to the user.
			classifierList.add(pModel.getQualifiedName(ref));
		}
		return classifierList;
	}

	/**
	 * Same search and filters as findModelElements but returns the elements themselves; position j
	 * here matches name j there.
	 */
	private static List collectModelElements(String classname, String kind) {

		Class classifier = UClassifier.class;
		Class uComponent = UComponent.class;

		List classifierList = new ArrayList();
		ModelDocument pModel = AppContext.recentHistory.getCurrentProject().doc;

		Iterator it = null;
		it = pModel.findElementsByName(classname);

		while (it.hasNext()) {
			UModelElement ref = (UModelElement) it.next();
			// the component kind accepts only components
			if (kind.equals(uComponent.toString())
					&& !(ref instanceof UComponent)) {
				continue;
			}
			// the classifier kind excludes components
			if (kind.equals(classifier.toString()) && ref instanceof UComponent) {
				continue;
			}

			// Any kind other than the two compared above applies no filter, so every element with
			// the name is kept.
			classifierList.add(ref);
		}
		return classifierList;
	}

	/**
	 * The kind string is the toString of the UClassifier class object, which makes the search
	 * leave out components.
	 */
	public static Object findClassifier(String classnameInRepository) {

		String kind = UClassifier.class.toString();
		return resolveClassifier(classnameInRepository, kind);
	}

	/**
	 * Returns null for a null or empty name and for no match, the element itself for one match,
	 * and for several whatever the chooser returns: the picked element, the string "cancel" or
	 * null. Callers must tell these three apart, which is why the return type is Object.
	 */
	public static Object resolveClassifier(String classnameInRepository,
			String kind) {

		Object selectedClassifier = null;

		if ((classnameInRepository == null) || classnameInRepository.equals("")) {//$NON-NLS-1$
			return null;
		}

		// The element list and the name list come from two separate searches that must line up by
		// index for the dialog to map a choice back.
		List classList = collectModelElements(classnameInRepository, kind);

		List classNameList = findModelElements(classnameInRepository, kind);

		// search class size
		int classFoundMax = classList.size();

		if (classFoundMax == 0) {
			return null;
		} else if (classFoundMax == 1) {
			selectedClassifier = (UClassifier) classList.get(0);
		} else if (classFoundMax > 1) {
			// several classes have the same name: let the user choose
			selectedClassifier = selectClassifierDialog(classList,
					classNameList);
		}

		return selectedClassifier;
	}

	/**
	 * Shows the qualified names in a combo input dialog with the first one preselected; the
	 * message reads as the localized prefix, the count and the localized suffix, for example "...
	 * 3 ...".
	 */
	private static Object selectClassifierDialog(List classList,
			List classNameList) {
		Object[] messages;
		String message;

		// The names become the dialog's choices, so this list must not be empty, since messages[0]
		// is read as the default.
		messages = classNameList.toArray();
		// length of class name list
		int selectCount = messages.length;

		String inputValue;
		message = getLocalizedString("select_type.message");
		message += " ";
		message += selectCount;
		message += " ";
		message += getLocalizedString("classes_in_this_project.message");
		inputValue = (String) JOptionPane.showInputDialog(null, message,
				"Selection", JOptionPane.PLAIN_MESSAGE, null, messages,
				messages[0]);

		// A null result means the dialog was closed or cancelled, and the literal string "cancel"
		// is returned instead of an element.
		if (inputValue == null) {
			// cancel
			return "cancel";
		} else {
			// ok
			for (int j = 0; j < selectCount; j++) {
				// The first name equal to the chosen one wins, so when two qualified names are
				// identical the earlier element is always returned.
				if (inputValue.equals(messages[j].toString())) {
					return classList.get(j);
				}
			}
		}

		return null;
	}

	/**
	 * Returns the key itself when the resource is missing, unlike getOptionalString, which returns
	 * null.
	 */
	private static String getLocalizedString(String name) {
		String text = name;
		try {
			text = ResourceManager.getInstance().getString(name);
		} catch (MissingResourceException ex) {

		}
		return text;
	}

	/**
	 * Only answer index 0 from the message view counts as yes; every other result, including a
	 * closed dialog, is no.
	 */
	public static boolean confirmNewClassForType(String typename) {

		int res = MessageView.countWithArgs("app", "new_class_for_type.message",
				new Object[] { typename });

		switch (res) {
			case 0:
				return true;
			default:
				return false;
		}
	}

	/**
	 * isImport=true compares model elements with equivalent(); false compares them by ID and
	 * compares presentations by ID string. An element and a presentation never match each other,
	 * and a null list contains nothing.
	 */
	public static boolean containsElement(List list, Object check,
			boolean isImport) {
		if (list == null) {
			return false;
		}

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();

			if (isImport) {
				if ((element instanceof UElement)
						&& (check instanceof UElement)) {
					if (((UElement) element).equivalent((UElement) check)) {
						return true;
					}
				}
			} else {
				if ((element instanceof UElement)
						&& (check instanceof UElement)) {
					if (((UElement) element).equivalentByID((UElement) check)) {
						return true;
					}
				} else if ((element instanceof IUPresentation)
						&& (check instanceof IUPresentation)) {
					if (((IUPresentation) element).getId().equals(
							((IUPresentation) check).getId())) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Identity is checked first, so two nulls or the same object are always the same; after that
	 * the rules match containsElement.
	 */
	public static boolean isSameElement(Object obj1, Object obj2, boolean isImport) {

		if (obj1 == obj2) {
			return true;
		}		

		if (isImport) {
			if ((obj1 instanceof UElement) && (obj2 instanceof UElement)) {
				if (((UElement) obj1).equivalent((UElement) obj2)) {
					return true;
				}
			}
		} else {
			if ((obj1 instanceof UElement) && (obj2 instanceof UElement)) {
				if (((UElement) obj1).equivalentByID((UElement) obj2)) {
					return true;
				}
			} else if ((obj1 instanceof IUPresentation)
					&& (obj2 instanceof IUPresentation)) {
				if (((IUPresentation) obj1).getId().equals(
						((IUPresentation) obj2).getId())) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Keeps the diagram's presentation order and drops everything that is not a message
	 * presentation.
	 */
	public static List getMessagePresentations(USequenceDiagram diagram) {
		List list = new ArrayList();
		for (Iterator iter = diagram.getPresentations().iterator(); iter
				.hasNext();) {
			Object element = iter.next();
			if (element instanceof IMessagePresentation) {
				list.add(element);
			}
		}
		return list;
	}

	/**
	 * Null-tolerant equality: two nulls are equal, one null is not, otherwise the first object's
	 * equals decides.
	 */
	public static boolean objectsEqual(Object o1, Object o2) {
		if ((o1 == null) && (o2 == null)) {
			return true;
		}

		if ((o1 == null) || (o2 == null)) {
			return false;
		}

		return o1.equals(o2);
	}

	/**
	 * Keeps the first occurrence of each value by equals and preserves order; contains makes it
	 * quadratic, e.g. [a, b, a, c] gives [a, b, c].
	 */
	public static List removeDuplicates(List list) {
		List newList = new ArrayList();

		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);

			if (!newList.contains(obj)) {
				newList.add(obj);
			}
		}

		return newList;
	}

	/**
	 * A null multiplicity counts as equal to one whose isUnknown() is true, in either argument
	 * position; null against "1" falls through to objectsEqual and is false, and two nulls are
	 * equal.
	 */
	public static boolean multiplicityEquals(UMultiplicity multiplicity,
			UMultiplicity one) {
		if (multiplicity == null) {
			if (one != null && one.isUnknown()) {
				return true;
			}
		} else {
			if (one == null && multiplicity.isUnknown()) {
				return true;
			}
		}
		return objectsEqual(multiplicity, one);
	}

	/**
	 * Matches the header text in view column order; −1 when no header matches.
	 */
	public static int findColumnIndex(JTable table, String columnName) {

		for (int i = 0; i < table.getColumnCount(); i++) {
			if (table.getColumnName(i).equals(columnName))
				return i;
		}
		return -1;
	}

	/**
	 * Other object types are left alone, without error.
	 */
	public static void clearUid(Object element) {

		if (element instanceof UElement) {
			((UElement) element).setUid(null);
		} else if (element instanceof IUPresentation) {
			((IUPresentation) element).setUid(null);
		}
	}

	/**
	 * Sets up a new project's document inside one transaction with transaction handling turned
	 * off; a BadTransactionException is only logged, and transaction handling is turned back on
	 * afterwards.
	 */
	public static void initNewProject(ModelDocument doc) {
		doc.setTransactionsEnabled(false);
		try {
			doc.startTransaction();

			// The default UML profile is ensured before the observer pass, which looks up
			// stereotype definitions by the presentations' icon IDs.
			AppContext.profileManager.ensureDefaultUMLProfile(doc);

			registerStereotypeObservers(doc);
			// Commit ends the transaction started above before transactions are switched back on.
			doc.commitTransaction();
		} catch (BadTransactionException ex) {
			ErrorReporter.debugPrint("CreateNewPrjCommand -- BadTransactionException");
		}

		doc.setTransactionsEnabled(true);
	}

	/**
	 * Same transaction wrapper as initNewProject, around the mind-map user icon setup only.
	 */
	public static void initProjectIcons(ModelDocument doc) {
		doc.setTransactionsEnabled(false);
		try {
			doc.startTransaction();

			MMUserIconManager.instance().initializeMMUserIconInfo(doc);

			doc.commitTransaction();
		} catch (BadTransactionException ex) {
			ErrorReporter.debugPrint("CreateNewPrjCommand -- BadTransactionException");
		}

		doc.setTransactionsEnabled(true);
	}

	/**
	 * Each presentation in the store is registered as an observer of the stereotype definition
	 * named by its icon ID; presentations with no matching definition are skipped.
	 */
	public static void registerStereotypeObservers(EntityStore context) {
		Iterator it = context.entityIterator();

		while (it.hasNext()) {
			Object entry = it.next();
			if ((entry instanceof IJomtPresentation)) {
				IJomtPresentation pres = (IJomtPresentation) entry;
				// The icon ID is used as the key into the profile manager's stereotype
				// definitions.
				StereotypeDefinition ste = UMLProfileManager.instance()
						.getStereotypeDefinition(pres.getIconID());
				if (ste != null) {
					ste.addObserver(pres);
				}
			}
		}
	}

	/**
	 * Reloads the icon of one entity: a presentation whose icon ID names a known stereotype
	 * definition is registered again as an observer of that definition.
	 */
	public static void reload(Object entry) {
		if ((entry instanceof IJomtPresentation)) {
			IJomtPresentation pres = (IJomtPresentation) entry;
			StereotypeDefinition ste = UMLProfileManager.instance()
					.getStereotypeDefinition(pres.getIconID());
			if (ste != null) {
				ste.addObserver(pres);
			}
		}
	}

	/**
	 * @param helpURL
	 *            URL to check
	 * @return true if helpURL points to an existing readable file
	 */
	public static boolean isReadableFileUrl(URL helpURL) throws Exception {
		// Any exception inside, including a null URL or a failed path conversion, yields false, so
		// the declared throws clause is not reached from this body.
		try {
			// Only file URLs can be checked on disk; any other protocol is reported as not
			// readable.
			if (!helpURL.getProtocol().equals("file")) { //$NON-NLS-1$
				return false;
			}
			String helpPath = IconLoader.urlToFilePath(helpURL);
			File helpFile = new File(helpPath);

			if (!helpFile.exists() || !helpFile.canRead()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Open a given URL using the default program of the platform.
	 * 
	 * @param uri
	 *            the URL to open.
	 */
	public static void openInBrowser(URL uri) throws Exception {
		// Chooses a launch command by os.name: Windows uses a resource template per Windows family
		// or the rundll32 file handler, Mac uses a resource template, and other systems use the
		// first browser the "which" command finds. Failures are mostly swallowed or shown as an
		// info message.
		String tmp = new String(uri.toExternalForm());
		if (uri.getProtocol().equals("file")) {
			tmp.replace('\\', '/').replaceAll(" ", "%20");
		}
		String cmd = "";
		String osName = System.getProperty("os.name");
		if (osName.substring(0, 3).equals("Win")) {
			// The resource key gets a suffix: "_9x" when the OS name contains "9" or "Me", "_xp"
			// when it contains "XP", otherwise "_nt"; "Windows 98" gives "_9x" and "Windows 10"
			// gives "_nt".
			String rKey = new String("default_browser_command_windows");
			if (osName.indexOf("9") != -1 || osName.indexOf("Me") != -1)
				rKey += "_9x";
			else if (osName.indexOf("XP") != -1)
				rKey += "_xp";
			else
				rKey += "_nt";
			cmd = new String();
			String fullpath = new String();
			try {
				Object[] propValue = new Object[] { uri.toString() };
				MessageFormat mf = new MessageFormat(ResourceManager
						.getInstance().getString(rKey));
				// The template receives the URL's string form as argument {0}.
				fullpath = mf.format(propValue);
				if (uri.getProtocol().equals("file")) {
					String fp = IconLoader.urlToFilePath(uri);
					File fi = new File(fp);
					if (fi.exists()) {
						if (!fi.canRead()) {
							try {
								MessageView.showInfo("app", "tell_open_fail.message");
							} catch (Exception e) {
								MessageView.reportException(e);
							}
						} else {
							// Existing readable files open through the shell's file handler with
							// the decoded path in quotes; a missing or unreadable file leaves cmd
							// empty.
							cmd = "rundll32 url.dll,FileProtocolHandler"
									+ " " + "\"" + fp + "\"";
						}
					}
				} else {
					// mailto links also go to the file handler, unquoted; every other URL uses the
					// formatted template.
					if ((uri.toString()).startsWith("mailto:")) {
						cmd = "rundll32 url.dll,FileProtocolHandler"
								+ " " + uri.toString();
					} else {
						cmd = fullpath;
					}
				}
				// An empty cmd makes exec throw IllegalArgumentException, which the generic catch
				// below discards, so nothing opens and no message appears.
				Runtime.getRuntime().exec(cmd);
			} catch (IOException im) {
			} catch (Exception e) {
			}
		} else if (osName.startsWith("Mac OS")) {
			String fullpath = new String();
			try {
				// The URL is normalized to ASCII form and passed as both {0} and {1} of the Mac
				// template; a URISyntaxException is not caught here and reaches the caller.
				Object[] args = new Object[] {
						(new URI(uri.toString())).toASCIIString(),
						(new URI(uri.toString())).toASCIIString() };
				MessageFormat mf = new MessageFormat(ResourceManager
						.getInstance().getString(
								"default_browser_command_mac"));
				cmd = mf.format(args);
				Runtime.getRuntime().exec(cmd);
			} catch (IOException mac) {
			}
		} else { // other platforms: use the first browser found on the path
			// Reads six candidate commands from the keys ending in 0 through 5, tried in that
			// order.
			String[] cmdArray = new String[6];
			for (int i = 0; i < cmdArray.length; i++) {
				cmdArray[i] = ResourceManager.getInstance().getString(
						"default_browser_command_other_os" + i);
			}
			String browser = null;
			try {
				for (int i = 0; i < cmdArray.length; i++) {
					cmd = cmdArray[i];
					// "which" exits with 0 only when the command is on the PATH, and waitFor
					// blocks until it finishes.
					Process p = Runtime.getRuntime().exec(
							new String[] { "which", cmd });
					if (p.waitFor() == 0) { //$NON-NLS-1$
						browser = cmd;
						break;
					}
				}
				// Prints the chosen browser to standard output, or "null" when none was found.
				System.out.println(browser);
				if (browser == null) {
					MessageView.showInfo("app", "could_not_find_web_browser.message");
				} else {
					Runtime.getRuntime().exec(
							new String[] { browser, uri.toString() });
				}
			} catch (Exception ex) {
				// Any failure while probing or launching shows the same not-found message as
				// finding no browser.
				MessageView.showInfo("app", "could_not_find_web_browser.message");
			}
		}
	}

	/**
	 * Converts url to a file path. Compensates for differences between URL's
	 * getFile() and Windows file path encoding.
	 * 
	 * @param url
	 *            URL to convert to file path
	 * @return file path
	 */
	public static String urlToFilePath(URL url) {
		// On Windows file URLs the path is rebuilt from the decoded URL text; elsewhere
		// URL.getFile() is returned as is, which keeps percent escapes and any query part.
		String returnPath = null;
		String osName = System.getProperty("os.name");

		if (osName.substring(0, 3).equals("Win")
				&& url.getProtocol().equals("file")) {
			// Percent escapes are decoded with the platform default encoding, and '+' also turns
			// into a space.
			returnPath = URLDecoder.decode(url.toString());
			// Example: "file:/C:/My%20Docs/a.txt" becomes "/C:/My Docs/a.txt" after decoding and
			// this step, then "\C:\My Docs\a.txt" after the slash swap.
			returnPath = returnPath.replaceFirst("^file:", "");
			returnPath = returnPath.replace('/', '\\');
			// A colon marks a drive letter, so the leading backslashes are stripped, giving "C:\My
			// Docs\a.txt"; without a colon, such as a share path, they are kept.
			if (returnPath.indexOf(':') >= 0 /* drive letter */) {
				returnPath = returnPath.replaceFirst("^\\\\*", "");
			}
		} else {
			returnPath = url.getFile();
		}
		return returnPath;
	}

	/**
	 * Matches on the tagged value's body text, not on the tag name, by exact string equality.
	 */
	public static List findTaggedValues(UModelElement element, String value) {
		List resultList = new ArrayList();
		List taggedValueList = element.getTaggedValue();

		for (int i = 0; i < taggedValueList.size(); i++) {
			UTaggedValue taggedValue = (UTaggedValue) taggedValueList.get(i);
			if (taggedValue.getValue().getBody().equals(value)) {
				resultList.add(taggedValue);
			}
		}
		return resultList;
	}

	/**
	 * Returns null for a missing key, unlike getLocalizedString, which returns the key.
	 */
	public static String getOptionalString(String key) {

		String result = null;

		try {
			result = ResourceManager.getInstance().getString(key);
		} catch (MissingResourceException ex) {
		}

		return result;
	}

	/**
	 * get the directory containing the application jar, located through the
	 * property file in the resource package; falls back to the class path
	 * root.
	 * 
	 * @return the directory path.
	 */
	public static String getDefaultModelFilePath() {
		// Finds the directory of the application jar from the location of a bundled properties
		// file, climbs out of a Mac ".app/Contents/Resources/Java" bundle when present, and
		// otherwise falls back to the class path root.
		URL url = null;
		
		url = IconLoader.class.getResource(
				"/JP/co/obnevio/caddies/jomt/resource/JudeProp.properties");
		String path = "";
		String rtnpath = "";
		try {
			// For a jar resource the URL path looks like "file:/opt/app/lib/x.jar!/...", and
			// URI.getPath turns it into the decoded "/opt/app/lib/x.jar!/...". On a syntax error
			// path stays empty and the class path fallback is used.
			path = new URI(url.getPath()).getPath();
		} catch (URISyntaxException e) {
			ErrorReporter.debugPrint("JomtEntityStore:getDefaultModelFilePath -- URISyntaxException");
		}
		// URI.getPath can return null, which is treated like no ".jar" found.
		int i = path == null ? -1 : path.lastIndexOf(".jar");
		if (i > 0) {
			// "/opt/app/lib/x.jar!/..." gives "/opt/app/lib/x" here and "/opt/app/lib" on the next
			// line; the returned value ends with "/".
			String fq = path.substring(path.indexOf('/'), i);
			rtnpath = fq.substring(0, fq.lastIndexOf('/'));
			// for mac os x
			if (rtnpath.endsWith(".app/Contents/Resources/Java")) {
				// Example: "/Apps/Tool.app/Contents/Resources/Java" is cut to "/Apps/Tool" and
				// then to "/Apps", the folder holding the bundle.
				int j = rtnpath.lastIndexOf(".app/Contents/Resources/Java");
				if (j > 0) {
					String rp = rtnpath.substring(0, j);
					rtnpath = rp.substring(0, rp.lastIndexOf('/'));
				}
			}
			return rtnpath + "/";
		}

		// When the resource is not inside a jar, the class path root is used, with no slash added.
		rtnpath = IconLoader.class.getResource("/").getPath();
		try {
			// Percent escapes are decoded as UTF-8; the UnsupportedEncodingException branch only
			// prints a stack trace.
			rtnpath = URLDecoder.decode(rtnpath, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return rtnpath;
	}

	/**
	 * Regex split on literal dots; String.split drops trailing empty strings, so "a.b." gives
	 * ["a", "b"] and "" gives [""].
	 */
	public static String[] splitByDot(String originalString) {
		return originalString.split("\\.");
	}

	/**
	 * Splits "Name - pkg.sub" at the first " - " into ["Name", "pkg.sub"]. Null gives ["", ""];
	 * with no separator, or with the separator at position 0, the whole text is the first element
	 * and the second is "".
	 */
	public static String[] splitDashSeparated(String dash_separated) {
		final String item_separator = " - ";
		String[] splited = new String[] { "", "" };
		if (dash_separated == null) {
			return splited;
		} else if (dash_separated.length() < item_separator.length() + 2) {
			splited[0] = dash_separated;
		}

		// indexOf below 1 covers both "not found" (−1) and a separator at the very start (0).
		int item_separator_index = dash_separated.indexOf(item_separator);
		if (item_separator_index < 1) {
			splited[0] = dash_separated;
			return splited;
		}

		// The separator's three characters are dropped; "A - b - c" gives ["A", "b - c"].
		splited[0] = dash_separated.substring(0, item_separator_index);
		splited[1] = dash_separated.substring(item_separator_index
				+ item_separator.length());

		return splited;
	}

	/**
	 * Takes "Classifier - pkg.sub", walks the named packages down from the current project's model
	 * one dotted segment at a time, and looks up the classifier in the last one; any missing
	 * package segment gives null.
	 */
	public static UClassifier findClassifierByPath(String classifierAndPackage) {
		UClassifier classifier = null;
		String[] splited = IconLoader.splitDashSeparated(classifierAndPackage);
		String classifierStr = null;
		String packageStr = null;
		UNamespace packageObj = null;
		String[] packageStr_array;

		classifierStr = splited[0];
		packageStr = splited[1];
		// The walk always starts at the model root of the current project's document, so the
		// package path is absolute.
		packageObj = ElementUtil.getModelFromRoot(AppContext.recentHistory.getCurrentProject().doc
				.getRoot());

		if ((classifierStr == null) || (packageStr == null)) {
			;
		} else {
			// Empty segments are skipped, so "Foo - " searches the model root itself and "a..b"
			// behaves like "a.b".
			packageStr_array = IconLoader.splitByDot(packageStr);
			for (int i = 0; i < packageStr_array.length; i++) {
				if ((packageStr_array[i] == null)
						|| packageStr_array[i].equals("")) {
					continue;
				}
				// Each segment is looked up only among the direct namespaces of the one found
				// before it.
				UNamespace findPkg = ElementUtil.findNamespaceByName(
						packageObj, packageStr_array[i]);
				if (findPkg == null) {
					packageObj = null;
					break;
				} else {
					packageObj = findPkg;
				}
			}

		}

		// packageObj is null only when a segment was not found or when the root model itself was
		// null.
		if (packageObj != null) {
			classifier = ElementUtil.findClassifierByName(
					packageObj, classifierStr);
		}
		return classifier;
	}

	/**
	 * true if the point lies on one of the edges of the rectangle
	 */
	public static boolean isPointOnRectBorder(Pnt2d point, Rectangle2d rect) {
		// Uses exact double equality with the edges; for rect (0,0,10,10), (10,3) is on the
		// border, (10,11) is not, and (5,5) is not.
		if ((point.x == rect.x || point.x == rect.getMaxX())
				&& (point.y >= rect.y && point.y <= rect.getMaxY())) {
			return true;
		}
		if ((point.y == rect.y || point.y == rect.getMaxY())
				&& (point.x >= rect.x && point.x <= rect.getMaxX())) {
			return true;
		}
		return false;
	}

	/**
	 * Null when no diagram window or main view is open; the main view model must be a TreeHelper
	 * whose component is a ModelTreeView.
	 */
	public static ModelTreeView getCurrentView() {
		DiagramViewPanel session = AppContext.sessionManager.getDiagramWindow();
		if (session != null && session.getMainView() != null) {
			return (ModelTreeView) ((TreeHelper) session.getMainViewModel())
					.getComponent();
		}
		return null;
	}

	/**
	 * Null when no diagram window or alias view is open; the alias view model must be an EmptyNode
	 * wrapping a ModelView.
	 */
	public static ModelView getActiveModelView() {
		DiagramViewPanel session = AppContext.sessionManager.getDiagramWindow();
		if (session != null && session.getAliasView() != null) {
			return (ModelView) ((EmptyNode) session.getAliasViewModel())
					.getComponent();
		}
		return null;
	}

	/**
	 * Finds a menu item by its action command. A specifier without '%' matches a command whose
	 * text before the first '%' equals it, so "copy" matches "copy" and "copy%png". A specifier
	 * with '%' needs an exact command match and the text after its '%' must equal alt_spec.
	 */
	public static JMenuItem findMenuItem(MenuElement[] popup,
			String specifier, String alt_spec) {

		if ((popup == null) || (specifier == null)) {
			return null;
		}

		// The part after the first '%' of the specifier is what gets compared against alt_spec.
		boolean uses_alt = specifier.indexOf('%') != -1;
		String checker = null;
		if (uses_alt) {
			checker = specifier.substring(specifier.indexOf('%') + 1);
		}

		for (int i = 0; i < popup.length; i++) {
			if (!(popup[i] instanceof JMenuItem)) {
				continue;
			}
			JMenuItem mitem = (JMenuItem) popup[i];
			String cmdtxt = mitem.getActionCommand();
			// Elements that are not JMenuItem, such as separators or submenus, were skipped above.
			if (!uses_alt) {
				if (cmdtxt.split("%")[0].equals(specifier)) {
					return mitem;
				}
			} else {
				if (cmdtxt.equals(specifier) && checker.equals(alt_spec)) {
					return mitem;
				}
			}
		}

		return null;
	}

	/**
	 * Snaps p to the nearest segment of the polyline, writes the snapped point into target and
	 * returns the index of that segment. The array must hold at least two points, since segIndex +
	 * 1 is read unconditionally.
	 */
	public static int projectPointOntoPolyline(Pnt2d[] pArray, Pnt2d p,
			Pnt2d target) {

		double minDist = Double.MAX_VALUE;
		Pnt2d segP1 = null, segP2 = null;
		int segIndex = 0;
		// Segments are compared by their true segment distance, and on a tie the earlier segment
		// is kept because the test is strictly less.
		for (int i = 0; i < (pArray.length - 1); i++) {
			double t = distanceToSegment(p, pArray[i], pArray[i + 1]);
			if (t < minDist) {
				minDist = t;
				segIndex = i;
			}
		}

		segP1 = pArray[segIndex];
		segP2 = pArray[segIndex + 1];

		// length of the projection of p onto the nearest segment, from its start
		double dist1 = p.distance(segP1);
		// Right-triangle step: dist1 is the hypotenuse and minDist the opposite side, so
		// dist1·cos(asin(minDist/dist1)) is the distance along the segment. Example: segment
		// (0,0)–(10,0) and p=(4,3) give minDist 3, dist1 5, cosine 0.8, a distance of 4, qx 0.4
		// and target (4,0).
		double angle = Math.asin(minDist / dist1);
		double restProjSegment = dist1 * Math.cos(angle);
		double projSegment = segP1.distance(segP2);

		double qx = restProjSegment / projSegment;
		Pnt2d vector = new Pnt2d();

		// A projection at or past the segment's length is clamped to the segment's end point.
		if (restProjSegment < projSegment) {
			vector.interpolate(segP1, segP2, qx);
			target.setLocation(vector);
		} else {
			target.setLocation(segP2);
		}

		return segIndex;
	}

	/**
	 * Find the closest distance between the poly-line segment and the given
	 * point.
	 */
	private static double distanceToSegment(Pnt2d p, Pnt2d p1, Pnt2d p2) {

		// ptSegDist measures to the closest point of the finite segment, not of the infinite line,
		// so points beyond an end are measured to that end.
		Line2d line = new Line2d(p1, p2);

		return line.ptSegDist(p);
	}

	/**
	 * Builds a list label with a context suffix. An operation becomes "<name>(<types of non-return
	 * parameters, comma-separated>) - <owner name>". Activity diagrams, classifiers, diagrams and
	 * type expressions get " - <dotted full name>" of their context or namespace unless that is
	 * the current model. Null gives "".
	 */
	public static String toDisplayString(Object element) {
		if (element == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(element.toString());
		if (element instanceof UOperation) {
			UOperation op = (UOperation) element;
			sb.append("(");
			List methodParams = op.getParameters();
			// The flag turns true after the first parameter is written; from then on each
			// following parameter is preceded by ", ".
			boolean isFirst = false;
			for (int i = 0; i < methodParams.size(); i++) {
				// Every parameter of the operation is expected to be a JUParameter, and
				// return-direction parameters are left out of the list.
				JUParameter param = (JUParameter) methodParams.get(i);
				JSimpleParameter simpleParam = new JSimpleParameter(null, param);
				if (!simpleParam.getDirection().equals(
						UParameterDirectionKind.RETURN)) {
					if (isFirst == true) {
						sb.append(", ");
					} else {
						isFirst = true;
					}
					sb.append(simpleParam.getTypeExpression());
				}
			}
			sb.append(")");
			sb.append(" - ");
			sb.append(op.getOwner().getNameString());
		} else if (element instanceof UActivityDiagram) {
			// This branch runs before the generic UDiagram one, so activity diagrams show their
			// activity graph's context rather than their namespace.
			UModelElement owner = ((UActivityDiagram) element)
					.getActivityGraph().getContext();
			if (owner != null && owner != ElementUtil.getCurrentModel()) {
				String s = owner.getFullNameWithoutRoot(".");
				sb.append(" - ");
				sb.append(s);
			}
		} else if (element instanceof UClassifier
				|| element instanceof UDiagram) {
			UModelElement parent = ((UModelElement) element).getNamespace();
			if (parent != null && parent != ElementUtil.getCurrentModel()) {
				String s = parent.getFullNameWithoutRoot(".");
				sb.append(" - ");
				sb.append(s);
			}
		} else if (element instanceof TypeExpression) {
			UModelElement cls = ((TypeExpression) element).getClassifier();
			if (cls != null) {
				UModelElement parent = cls.getNamespace();
				if (parent != null && parent != ElementUtil.getCurrentModel()) {
					String s = parent.getFullNameWithoutRoot(".");
					sb.append(" - ");
					sb.append(s);
				}
			}
		}
		return sb.toString();

	}

	/**
	 * Rejoins the backslash-separated parts with '/'; StringTokenizer drops empty tokens, so
	 * "\\server\share\" becomes "server/share".
	 */
	public static String toForwardSlashes(String pathStr) {
		String returnPathStr = new String("");
		// Only backslashes act as delimiters; existing forward slashes pass through unchanged.
		StringTokenizer st = new StringTokenizer(pathStr, "\\");
		while (st.hasMoreTokens()) {
			returnPathStr = returnPathStr + st.nextToken();
			if (st.hasMoreTokens()) {
				returnPathStr = returnPathStr + "/";
			}
		}
		return returnPathStr;
	}

	/**
	 * Every element is followed by one space, including the last: ["a", "b"] gives "a b ", and an
	 * empty list gives "". Elements must be Strings.
	 */
	public static String joinWithSpaces(List elements) {
		StringBuffer sb = new StringBuffer();
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			String value = (String) iter.next();
			sb.append(value);
			sb.append(" ");
		}
		return sb.toString();
	}

	/**
	 * Null when the preference has no value; otherwise the value is split by
	 * ColorParser.splitWords.
	 */
	public static String[] getStringArrayProperty(String key) {
		String value = AppContext.viewPreferences.getStringWithDefault(key);
		return value != null ? ColorParser.splitWords(value) : null;
	}

	/**
	 * Reads each tagged value on the current model whose tag starts with "jude.tag.", splits its
	 * body into CRLF-separated "key=v1,v2" lines, and applies the definition to newModel once per
	 * target. Example lines "x.target=Class,UseCase", "x.name=cost" and "x.defaultvalue=0" try to
	 * set cost=0 for both targets.
	 */
	public static void applyJudeTagProfiles(UModelElement newModel) {

		List taggedValues = ElementUtil.getCurrentModel().getTaggedValue();

		Iterator it = taggedValues.iterator();
		while (it.hasNext()) {
			UTaggedValue tagv = (UTaggedValue) it.next();
			String tag = tagv.getTag().toString();
			// indexOf == 0 is a prefix test on the tag's string form.
			if (tag.indexOf("jude.tag.") == 0) {
				// Lines must be separated by "\r\n"; a body using bare "\n" stays one line.
				String[] tagvalues = tagv.getValue().getBody().split("\r\n");
				if (findTagValue(tagvalues, "target") == null) {
					continue;
				}
				if (findTagValue(tagvalues, "target").length == 0) {
					continue;
				}
				// Definitions without a target line, or whose target list is empty, were skipped
				// above.
				String[] targets = findTagValue(tagvalues, "target");
				for (int i = 0; i < targets.length; i++) {
					String[] stereotypes, names, defaults;
					stereotypes = findTagValue(tagvalues, "stereotype");
					names = findTagValue(tagvalues, "name");
					defaults = findTagValue(tagvalues, "defaultvalue");
					// Only the first name and the first default value are used, and the default is
					// passed in the type parameter as the value to write.
					applyTagToElements(newModel, targets[i], stereotypes,
							names[0], defaults[0], true);
				}
			}
		}
	}

	/**
	 * Returns the comma-split value of the first line whose key ends with tag, or null when none
	 * matches. This is a suffix match, so "a.stereotype=x,y" answers "stereotype" with ["x", "y"]
	 * and a key such as "rename" would also answer "name".
	 */
	private static String[] findTagValue(String[] tagvalues, String tag) {

		for (int i = 0; i < tagvalues.length; i++) {
			String eachtag = tagvalues[i];
			// Each line is split at its first '=', so any further '=' characters stay in the
			// value.
			String teweditby = eachtag.substring(0, eachtag.indexOf("="));
			String[] tewdata = eachtag.substring(eachtag.indexOf("=") + 1,
					eachtag.length()).split(",");
			if (teweditby.endsWith(tag)) {
				return tewdata;
			}
		}
		return null;
	}

	/**
	 * Dispatches on targetName through one long if-else chain; only the first branch whose name
	 * equals targetName runs, and unknown targets do nothing. Each branch checks newModel's type,
	 * and for some also its stereotype string, diagram type string or message kind, before
	 * delegating to applyTagByStereotype with the same arguments.
	 */
	public static void applyTagToElements(UModelElement newModel,
			String targetName, String[] stereotypes, String name, String type,
			boolean applyOn) {

		// Besides the type tests below, elements whose stereotype is actor, interface, entity,
		// boundary or control are routed by stereotype, since those names have targets of their
		// own further down.
		if (targetName.equals("Class")) {
			// plain classes only; other classifier kinds have their own targets
			if (newModel instanceof UClassifier
					&& !(newModel instanceof UUseCase)
					&& !(newModel instanceof USubsystem)
					&& !(newModel instanceof UActor)
					&& !(newModel instanceof UArtifact)
					&& !(newModel instanceof UClass)
					&& !(newModel instanceof UClassifierInState)
					&& !(newModel instanceof UClassifierRole)
					&& !(newModel instanceof UComponent)
					&& !(newModel instanceof UDataType)
					&& !(newModel instanceof UInterface)
					&& !(newModel instanceof UNode)
					&& !(newModel instanceof USignal)
					&& !(newModel instanceof EREntity)) {
				// A class whose stereotype is in the definition's list always gets the tag; one
				// with an unlisted stereotype gets it unless that stereotype is one of the five
				// reserved names; one with no stereotype string always gets it.
				String stereo = ((UClassifier) newModel).getStereotypeString();
				if (stereo != null) {
					if (stereotypes != null
							&& Arrays.asList(stereotypes).contains(stereo)) {
						applyTagByStereotype(name, stereotypes, type,
								newModel, applyOn);
					} else {
						// classes with one of these stereotypes are skipped
						if (!stereo.equals("actor") && !stereo.equals("interface")
								&& !stereo.equals("entity")
								&& !stereo.equals("boundary")
								&& !stereo.equals("control")) {
							applyTagByStereotype(name, stereotypes, type,
									newModel, applyOn);
						}
					}
				} else {
					applyTagByStereotype(name, stereotypes, type, newModel,
							applyOn);
				}
			}
		} else if (targetName.equals("UseCase")) {
			if (newModel instanceof UUseCase) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Package")) {
			if ((newModel instanceof UPackage)
					&& !(newModel instanceof USubsystem)
					&& !(newModel instanceof UModel)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Subsystem")) {
			if (newModel instanceof USubsystem) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Model")) {
			if (newModel instanceof UModel) {
				// Models that the SimpleModel wrapper reports as ER or ER-domain models are left
				// out.
				SimpleModel pmodel = (SimpleModel) SimpleUmlUtil
						.getSimpleUml(newModel);
				if (!pmodel.isERDomainModel() && !pmodel.isERModel()) {
					applyTagByStereotype(name, stereotypes, type, newModel,
							applyOn);
				}
			}
		} else if (targetName.equals("Actor")) {
			if (newModel instanceof UClassifier) {
				if ((((UClassifier) newModel).getStereotypeString() != null)
						&& ((UClassifier) newModel).getStereotypeString()
								.equals("actor")) {
					applyTagByStereotype(name, stereotypes, type, newModel,
							applyOn);
				}
			}
		} else if (targetName.equals("Artifact")) {
			if (newModel instanceof UArtifact) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("AssociationClass")) {
			if (newModel instanceof UAssociationClass) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Component")) {
			if (newModel instanceof UComponent) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Node")) {
			if (newModel instanceof UNode) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Interface")) {
			if (newModel instanceof UClassifier) {
				if ((((UClassifier) newModel).getStereotypeString() != null)
						&& ((UClassifier) newModel).getStereotypeString()
								.equals("interface")) {
					applyTagByStereotype(name, stereotypes, type, newModel,
							applyOn);
				}
			}
		} else if (targetName.equals("Entity")) {
			if (newModel instanceof UClassifier) {
				if ((((UClassifier) newModel).getStereotypeString() != null)
						&& ((UClassifier) newModel).getStereotypeString()
								.equals("entity")) {
					applyTagByStereotype(name, stereotypes, type, newModel,
							applyOn);
				}
			}
		} else if (targetName.equals("Boundary")) {
			if (newModel instanceof UClassifier) {
				if ((((UClassifier) newModel).getStereotypeString() != null)
						&& ((UClassifier) newModel).getStereotypeString()
								.equals("boundary")) {
					applyTagByStereotype(name, stereotypes, type, newModel,
							applyOn);
				}
			}
		} else if (targetName.equals("Control")) {
			if (newModel instanceof UClassifier) {
				if ((((UClassifier) newModel).getStereotypeString() != null)
						&& ((UClassifier) newModel).getStereotypeString()
								.equals("control")) {
					applyTagByStereotype(name, stereotypes, type, newModel,
							applyOn);
				}
			}
		}
		// plain associations only
		else if (targetName.equals("Association")) {
			// Only plain associations match; association classes, association roles and ER
			// relationships are excluded.
			if ((newModel instanceof UAssociation)
					&& !(newModel instanceof UAssociationClass)
					&& !(newModel instanceof UAssociationRole)
					&& !(newModel instanceof ERRelationship)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("AssociationClass")) {
			if (newModel instanceof UAssociationClass) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
			// ER attributes are excluded
		} else if (targetName.equals("Attribute")) {
			if ((newModel instanceof UAttribute)
					&& !(newModel instanceof ERAttribute)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("CombinedFragment")) {
			if (newModel instanceof UCombinedFragment) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Comment")) {
			if (newModel instanceof UComment) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("InteractionUse")) {
			if (newModel instanceof UInteractionUse) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ClassifierRole")
				|| targetName.equals("LifeLine")) {
			if (newModel instanceof UClassifierRole) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ComponentInstance")) {
			if (newModel instanceof UComponentInstance) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("State")) {
			// Composite states match only when they are not submachine states; submachine states
			// have their own target below.
			if ((newModel instanceof UCompositeState)
					&& !(newModel instanceof USubmachineState)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("SubmachineState")) {
			if ((newModel instanceof USubmachineState)
					&& !(newModel instanceof USubactivityState)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Diagram")) {
			if ((newModel instanceof UDiagram)
					&& !(newModel instanceof UInteractionDiagram)
					&& !(newModel instanceof UMindMapDiagram)
					&& !(newModel instanceof UStateChartDiagram)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("InteractionDiagram")) {
			if ((newModel instanceof UInteractionDiagram)
					&& !(newModel instanceof UCollaborationDiagram)
					&& !(newModel instanceof USequenceDiagram)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("CollaborationDiagram")) {
			if ((newModel instanceof UCollaborationDiagram)) {
				 applyTagByStereotype(name, stereotypes, type, newModel,
				 applyOn);
			}
		} else if (targetName.equals("SequenceDiagram")) {
			if (newModel instanceof USequenceDiagram) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("MindMapDiagram")) {
			if (newModel instanceof UMindMapDiagram) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("StateChartDiagram")) {
			if ((newModel instanceof UStateChartDiagram)
					&& !(newModel instanceof UActivityDiagram)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ActivityDiagram")) {
			if (newModel instanceof UActivityDiagram) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Include")) {
			if (newModel instanceof UInclude) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Extend")) {
			if (newModel instanceof UExtend) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Link")) {
			// Plain links match, and so do association roles whose first presentation is a link
			// presentation; that check needs the role to have at least one presentation.
			if ((newModel instanceof ULink)
					&& !(newModel instanceof ULinkObject)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			} else if ((newModel instanceof UAssociationRole)
					&& (((UAssociationRole) newModel).getPresentations().get(0) instanceof ILinkPresentation)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Message")) {
			// Ordinary messages only: create, destroy, found, lost and return messages are
			// excluded, and so are messages whose first presentation is an IMessageCLPresentation.
			if ((newModel instanceof UMessage)
					&& !((UMessage) newModel).isCreateMsg()
					&& !((UMessage) newModel).isDestroyMsg()
					&& !((UMessage) newModel).isFoundMessage()
					&& !((UMessage) newModel).isLostMessage()
					&& !((UMessage) newModel).isReturnMsg()
					&& !(((UMessage) newModel).getPresentations().get(0) instanceof IMessageCLPresentation)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("MessageCL")) {
			// Needs the message's first presentation to be an IMessageCLPresentation that sits on
			// a diagram of type "Collaboration Diagram".
			if ((newModel instanceof UMessage)
					&& ((((UMessage) newModel).getPresentations().get(0)) instanceof IMessageCLPresentation)
					&& ((IMessageCLPresentation) ((UMessage) newModel)
							.getPresentations().get(0)).getDiagram()
							.getDiagramType().equals("Collaboration Diagram")) {

				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Method")) {
			if ((newModel instanceof UOperation)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("NodeInstance")) {
			if ((newModel instanceof UNodeInstance)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ObjectNode")) {
			if ((newModel instanceof UObjectFlowState)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ReturnMessage")) {
			if ((newModel instanceof UMessage)
					&& (((UMessage) newModel).isReturnMsg())) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("SimpleState")) {
			if ((newModel instanceof USimpleState)
					&& !(newModel instanceof UActionState)
					&& !(newModel instanceof UObjectFlowState)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Action")) {
			if ((newModel instanceof UActionState)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("CallBehaviorAction")) {
			if ((newModel instanceof USubactivityState)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("StateInvariant")) {
			if ((newModel instanceof UStateInvariant)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("StubState")) {
			if ((newModel instanceof UStubState)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Partition")) {
			if ((newModel instanceof UPartition)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Transition")) {
			if ((newModel instanceof UTransition)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
			// Object != LinkObject
		} else if (targetName.equals("Object")) {
			if ((newModel instanceof UObject)
					&& !(newModel instanceof ULinkObject)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
			// usages are excluded
		} else if (targetName.equals("Dependency")) {
			if ((newModel instanceof UDependency)
					&& !(newModel instanceof UUsage)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
			// ER subtypes are excluded
		} else if (targetName.equals("Generalization")) {
			if ((newModel instanceof UGeneralization)
					&& !(newModel instanceof ERSubtypeRelationship)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("CommunicationDiagram")) {
			if ((newModel instanceof UCollaborationDiagram)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ClassDiagram")) {
			if ((newModel instanceof UDiagram)
					&& ((UDiagram) newModel).getDiagramType().equals(
							"Class Diagram")) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("UseCaseDiagram")) {
			if ((newModel instanceof UDiagram)
					&& ((UDiagram) newModel).getDiagramType().equals(
							"UseCase Diagram")) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("CommunicationDiagram")) {
			if ((newModel instanceof UDiagram)
					&& ((UDiagram) newModel).getDiagramType().equals(
							"Communication Diagram")) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ComponentDiagram")) {
			if ((newModel instanceof UDiagram)
					&& ((UDiagram) newModel).getDiagramType().equals(
							"Component Diagram")) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("DeploymentDiagram")) {
			if ((newModel instanceof UDiagram)
					&& ((UDiagram) newModel).getDiagramType().equals(
							"Deployment Diagram")) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ERDiagram")) {
			if ((newModel instanceof UDiagram)
					&& ((UDiagram) newModel).getDiagramType().equals(
							"ER Diagram")) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("CompositeStructureDiagram")) {
			if ((newModel instanceof UDiagram)
					&& ((UDiagram) newModel).getDiagramType().equals(
							"CompositeStructure Diagram")) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("CreateMessage")) {
			if ((newModel instanceof UMessage)
					&& (((UMessage) newModel).isCreateMsg())) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}

		} else if (targetName.equals("DestroyMessage")) {
			if ((newModel instanceof UMessage)
					&& (((UMessage) newModel).isDestroyMsg())) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Connector")) {
			if ((newModel instanceof UConnector)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Port")) {
			if ((newModel instanceof UPort)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("Part")) {
			if ((newModel instanceof UAssociationEnd)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ERRelationship")) {
			if ((newModel instanceof ERRelationship)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("EREntity")) {
			if ((newModel instanceof EREntity)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ManyToManyRelationship")) {
			// ER relationships match only when the simple wrapper reports the type "Many-to-Many".
			if ((newModel instanceof ERRelationship)) {
				SimpleERRelationship nr = (SimpleERRelationship) SimpleUmlUtil
						.getSimpleUml(newModel);
				if (nr.getType().equals("Many-to-Many")) {
					applyTagByStereotype(name, stereotypes, type,
							newModel, applyOn);
				}
			}
		} else if (targetName.equals("Subtype")) {
			if ((newModel instanceof ERSubtypeRelationship)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		} else if (targetName.equals("ERAttribute")) {
			if ((newModel instanceof ERAttribute)) {
				applyTagByStereotype(name, stereotypes, type, newModel,
						applyOn);
			}
		}

	}

	/**
	 * With applyOn true, sets tag name to the value in type through the element's simple wrapper;
	 * with false, removes tag name when the element carries a tagged value with that name and
	 * value. The stereotype list decides whether this happens at all, or once per matching
	 * stereotype.
	 */
	private static void applyTagByStereotype(String name, String[] stereotypes,
			String type, UModelElement newModel, boolean applyOn) {

		UModelElement newModelElement = newModel;
		int i;

		// A missing list or an empty first stereotype means the tag applies whatever stereotypes
		// the element carries. Otherwise it applies once per carried stereotype that is listed.
		if (stereotypes == null || stereotypes[0].equals("")) {
			SimpleModelElement pModel = (SimpleModelElement) SimpleUmlUtil
					.getSimpleUml(newModel);
			// Setting is a single call; removal first checks that the current value equals type,
			// so a tag with the same name but another value is kept.
			if (applyOn) {
				pModel.setTaggedValue(name, type);
			} else {
				pModel = (SimpleModelElement) SimpleUmlUtil
						.getSimpleUml(newModel);
				// Tag name and value are compared by their toString forms against name and type.
				for (int k = 0; k < newModelElement.getTaggedValue().size(); k++) {
					String tagName = ((UTaggedValue) newModelElement
							.getTaggedValue().get(k)).getTag().toString();
					String tagValue = ((UTaggedValue) newModelElement
							.getTaggedValue().get(k)).getValue().toString();
					if (tagName.equals(name) && tagValue.equals(type)) {
						pModel.removeTaggedValue(name);
					}
				}
			}
		} else {
			// apply once for each listed stereotype the element carries
			for (UStereotype stereo : (List<UStereotype>) newModelElement
					.getStereotypes()) {
				// Each listed name is compared with the stereotype's toString; an element carrying
				// two listed stereotypes gets the same set or remove call twice.
				for (i = 0; i < stereotypes.length; i++) {
					if (stereotypes[i].equals(stereo.toString())
							|| stereotypes == null) {
						SimpleModelElement pModel = (SimpleModelElement) SimpleUmlUtil
								.getSimpleUml(newModel);
						if (applyOn) {
							pModel.setTaggedValue(name, type);
						} else {
							pModel = (SimpleModelElement) SimpleUmlUtil
									.getSimpleUml(newModel);
							for (int k = 0; k < newModelElement
									.getTaggedValue().size(); k++) {
								String tagName = ((UTaggedValue) newModelElement
										.getTaggedValue().get(k)).getTag()
										.toString();
								String tagValue = ((UTaggedValue) newModelElement
										.getTaggedValue().get(k)).getValue()
										.toString();
								if (tagName.equals(name)
										&& tagValue.equals(type)) {
									pModel.removeTaggedValue(name);
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * BoldItalic=true adds italic and false removes it, keeping bold either way: BOLD →
	 * BOLD|ITALIC, PLAIN → ITALIC, BOLD|ITALIC → BOLD, ITALIC → PLAIN; any other combination
	 * returns the label's font unchanged.
	 */
	public static Font toggleFontStyle(ILabelPresentation labelPres,
			boolean BoldItalic) {
		Font font = labelPres.getFont();
		if (BoldItalic == true) // add italic
		{
			if (font.getStyle() == Font.BOLD) {
				font = labelPres.getFont().deriveFont(Font.BOLD | Font.ITALIC);
			} else if (font.getStyle() == Font.PLAIN) {
				font = labelPres.getFont().deriveFont(Font.ITALIC);
			}
		} else // remove italic
		{
			if (font.getStyle() == (Font.BOLD | Font.ITALIC)) {
				font = labelPres.getFont().deriveFont(Font.BOLD);
			} else if (font.getStyle() == Font.ITALIC) {
				font = labelPres.getFont().deriveFont(Font.PLAIN);
			}
		}
		return font;
	}

	/**
	 * deriveFont(BOLD) replaces the whole style, so an italic font becomes plain bold; with false
	 * the label's font is returned as is.
	 */
	public static Font getBoldFont(ILabelPresentation labelPres,
			boolean BoldItalic) {
		Font font = labelPres.getFont();
		if (BoldItalic == true) // bold
		{
			font = labelPres.getFont().deriveFont(Font.BOLD);
		}

		return font;
	}

	/**
	 * Returns the first client that is an association-class anchor, or null when none is.
	 */
	public static IAssociationClassAnchorPresentation findAnchorPresentation(
			IAssociationClassPresentation apPres) {
		List clients = apPres.getClients();
		for (IUPresentation client : (List<IUPresentation>) clients) {
			if (client instanceof IAssociationClassAnchorPresentation) {
				return (IAssociationClassAnchorPresentation) client;
			}
		}
		return null;
	}

	/**
	 * Anchor presentations of each association path come first, then all selected presentations in
	 * their original order; an anchor that was also selected appears twice.
	 */
	public static IUPresentation[] collectPresentations(
			IUPresentation[] selectedPresentations) {
		List result = new ArrayList();
		for (int i = 0; i < selectedPresentations.length; i++) {
			Object pres = selectedPresentations[i];
			if (pres instanceof IAssociationPathPresentation) {
				result
						.addAll(((IAssociationPathPresentation) pres)
								.getAssociationClassAnchorPresentations());
			}
		}
		result.addAll(Arrays.asList(selectedPresentations));
		// The array's runtime type is UPresentation[], so every collected element must be a
		// UPresentation or toArray throws ArrayStoreException.
		return (UPresentation[]) result.toArray(new UPresentation[result
				.size()]);
	}

	/**
	 * Returns the image itself when it already fits both limits. An image whose size is not known
	 * yet reports −1 and is also returned unscaled.
	 */
	public static Image scaleImage(Image image, int maxW, int maxH) {
		if (image == null) {
			return null;
		}
		// A null observer asks for the size without waiting for loading to finish.
		int imgW = image.getWidth(null);
		int imgH = image.getHeight(null);
		if (imgW <= maxW && imgH <= maxH) {
			return image;
		}

		float ratio = (float) imgH / (float) imgW;
		int finalW = maxW;
		int finalH = maxH;
		// ratio is height over width. Taller images keep maxH and get width maxW/ratio; wider ones
		// keep maxW and get height maxH·ratio. Example: 200×100 into 50×50 gives ratio 0.5 and a
		// result of 50×25.
		if (ratio >= 1) {
			// height is larger
			finalW = Math.round((float) maxW / ratio);
		} else {
			// width is larger
			finalH = Math.round((float) maxH * ratio);
		}
		return image.getScaledInstance(finalW, finalH, Image.SCALE_SMOOTH);
	}

	/**
	 * An empty list gives true; the scan stops at the first element that is not an operation.
	 */
	public static boolean allOperations(List elems) {
		for (UModelElement object : (List<UModelElement>) elems) {
			if (!(object instanceof UOperation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty list gives true; the scan stops at the first element that is not an attribute.
	 */
	public static boolean allAttributes(List elems) {
		for (UModelElement object : (List<UModelElement>) elems) {
			if (!(object instanceof UAttribute)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True for every edition string other than "J".
	 */
	public static boolean isNotJapaneseLocale() {
		return !ResourceManager.getEdition().equals("J");
	}

	/**
	 * Each open diagram editor's toolbar is cast to GridMetrics and refreshed; editors without a
	 * toolbar are skipped.
	 */
	public static void refreshViews() {
		List views = AppContext.sessionManager.getDiagramEditors();
		for (Object view : views) {
			GridMetrics refresher = (GridMetrics) ((DiagramEditorView) view)
					.getToolBar();
			if (refresher != null) {
				refresher.refresh();
			}
		}
	}
}
