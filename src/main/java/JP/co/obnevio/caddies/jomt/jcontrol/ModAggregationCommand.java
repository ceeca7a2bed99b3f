/*
 * Sets the aggregation kind of one end of an association inside a transaction on the current
 * project's document. Callers set the three public fields first. The command returns without any
 * change when the document, the association or the kind is null, or when the index is negative.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.MessageView;

public class ModAggregationCommand extends BaseCommand {

	public UAssociation association = null;

	/** 変更したいAssociationEndの使用法を示すためにどのAssociationEndかのconnectionsでのindex */
	public int connectionIndex = -1;

	/** 変更する集約方法 */
	public UAggregationKind aggregationKind = null;

	/**
	 * コマンドを実行する
	 */
	public void execute() {
		try {
			EntityStore document = AppContext.recentHistory.getCurrentProject().doc;
			if (document == null
					|| association == null
					|| connectionIndex < 0
					|| aggregationKind == null) {
				return;
			}

			// connectionIndex must be within the association's connections; an index that is too
			// large throws here, before any transaction is open, and is reported by the outer
			// catch.
			UAssociationEnd aend = (UAssociationEnd) association
					.getConnections().get(connectionIndex);

			try {
				document.startTransaction();
				SimpleAssociationEnd smpae = new SimpleAssociationEnd(
						document, aend);
				smpae.setAggregation(aggregationKind);
				document.commitTransaction();
			} catch (BadTransactionException e) {
				ErrorReporter
						.debugPrint("ModAggregationCommand#execute() : bad transaction");
				MessageView.reportException(e);
				// Rolls back only after the BadTransactionException has been reported.
				document.rollbackTransaction();
			}
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}
}
