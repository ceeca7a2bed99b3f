/*
 * Decides whether a diagram is a flowchart by reading the "jude.biz.flow_chart" tagged value of
 * its simple-UML wrapper and comparing the tag body with "true". The presentation overload passes
 * its diagram to the diagram overload. The model-element overload passes its first presentation to
 * the presentation overload.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.util.List;

public class ActivityDiagramUtil
{

	/**
	 * フローチャートならtrueを返す
	 */
	public static boolean isFlowChart(UDiagram d)
	{
		//----------------------
		// Null チェック
		//----------------------
		if( d == null )
		{
			return false;
		}

		//----------------------
		// スキーマ取得
		//----------------------
		Object sUml = SimpleUmlUtil.getSimpleUml(d);
		SimpleDiagram sDiagram = (SimpleDiagram)sUml;

		// フローチャート用タグ取得
		UTaggedValue taggedValue = sDiagram.getTaggedValue( "jude.biz.flow_chart" );

		// Without the tag the answer is false. A body other than exactly "true" is also false, and
		// the comparison is case-sensitive.
		if( taggedValue != null )
		{
			String pointTo = taggedValue.getValue().getBody();

			return pointTo.equals("true");
		}

		return false;
	}

	/**
	 * フローチャートならtrueを返す
	 */
	public static boolean isFlowChart(IUPresentation p)
	{
		return isFlowChart( p.getDiagram() );
	}

	/**
	 * フローチャートならtrueを返す
	 */
	public static boolean isFlowChart(UModelElement me)
	{
		List<?> presentationList = me.getPresentations();

		if( presentationList.size() < 1 )
		{
			return false;
		}

		return isFlowChart( (UPresentation) presentationList.get(0) );
	}
}
