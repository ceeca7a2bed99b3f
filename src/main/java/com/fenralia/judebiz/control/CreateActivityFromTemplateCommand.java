/*
 * Turns a template-button parameter into a create command for an action state or an object flow
 * state. setParameter must run before execute: with index and templateCount still 0, findTemplate
 * finds nothing and execute returns without doing anything.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;

import com.fenralia.judebiz.model.ActivityTemplateProperties;

import unnamed.ButtonModel;
import unnamed.BaseCommand;

public class CreateActivityFromTemplateCommand extends BaseCommand {

    private int index;
    private Pnt2d location;
    private boolean keepOpen = false;
    private int templateCount;

    public void setKeepOpen(boolean keepOpen) {
	this.keepOpen = keepOpen;
    }

    public void setLocation(Pnt2d location) {
	this.location = location;
    }

    /**
     * Expects "index,templateCount", e.g. "3,2" gives index 3 and templateCount 2; any other
     * number of parts leaves both 0, and a non-numeric part makes parseInt throw
     * NumberFormatException.
     */
    public void setParameter(String indexString) {
	index = 0;
	templateCount = 0;
	String[] temp = indexString.split(",");
	if (temp.length == 2) {
	    index = Integer.parseInt(temp[0]);
	    templateCount = Integer.parseInt(temp[1]);
	}
    }

    @Override
    public void execute() {
	ButtonModel buttonModel = findTemplate();
	if ((buttonModel == null) || (templateCount <= 0)) {
	    return;
	}
	
	CreateSimpleStateFromTemplateCommand command;
	
	// templateCount both selects the node kind and becomes the sub-command's template index.
	if (buttonModel.isActionState(templateCount)) {
	    command = new CreateActionStateFromTemplateCommand();
	}
	else {
	    command = new CreateObjectFlowStateFromTemplateCommand();
	}
	
	command.setTemplateIndex(templateCount);
	command.setLocation(location);
	command.setKeepMode(keepOpen);
	command.setTemplateFile(buttonModel);
	executeCommand(command);

	
    }
    
    /**
     * index is 1-based over enabled templates only, defaults first: with defaults 1 to 3 where 2
     * is disabled, index 2 maps to default 3 and index 3 to the first enabled user template.
     * Returns null when index is below 1 or past the last enabled template.
     */
    private ButtonModel findTemplate() {
	int count = 1;
	ActivityTemplateProperties p = ActivityTemplateProperties.getInstance();
	for (int i = 1; i <= p.getDefaultTemplateNumber(); ++i) {
	    if (p.isDefaultTemplateEnable(i)) {
		if (count == index) {
		    String fileName = p.getDefaultTemplatePath(i);
		    return new ButtonModel(fileName, true);
		}
		++count;
	    }
	}
	
	for (int i = 1; i <= p.getTemplateNumber(); ++i) {
	    if (p.isTemplateEnable(i)) {
		if (count == index) {
		    String fileName = p.getTemplatePath(i);
		    return new ButtonModel(fileName, false);
		}
		++count;
	    }
	}
	
	return null;
    }
}
