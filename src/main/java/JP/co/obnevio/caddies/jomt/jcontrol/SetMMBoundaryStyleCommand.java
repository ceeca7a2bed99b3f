/*
 * Mind map boundary style command that defaults to cloud and accepts cloud, straightLine and
 * roundedLine. It applies to any boundary presentation, whatever the key.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IMMBoundaryPresentation;

import unnamed.HyperlinkHolder;

public class SetMMBoundaryStyleCommand extends SetMMStyleCommand {

    @Override
    public String getDefaultValue() {
        return "cloud";
    }

    @Override
    public boolean isValidValue(String styleValue) {
        return "cloud".equals(styleValue)
        || "straightLine".equals(styleValue)
        || "roundedLine".equals(styleValue);
    }
    
    @Override
    public boolean isApplicable(HyperlinkHolder p, String key) {
        return p instanceof IMMBoundaryPresentation;
    }
}
