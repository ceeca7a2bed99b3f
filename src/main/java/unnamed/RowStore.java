package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Name rows collected while parsing one Java source: single-type imports (event rows), on-demand
 * imports (rule rows), super classes (guard rows) and implemented interfaces (action rows). Each
 * row is a name path such as {"java", "util", "List"}.
 * A store made for a classifier is chained to the enclosing one: import rows are looked up
 * through the chain, while super class and interface rows belong to the classifier's own store.
 */
public class RowStore {
	private RowStore parent;
	private List eventRows = new ArrayList();
	private List ruleRows = new ArrayList();
	private List guardRows = new ArrayList();
	private List actionRows = new ArrayList();

	public RowStore() {
		this(null);
	}

	/**
	 * @param parent the store of the enclosing scope, or null
	 */
	public RowStore(RowStore parent) {
		// A null parent ends the chain looked up by getEventRows and getRuleRows.
		this.parent = parent;
	}

	public void addEventRow(String[] row) {
		eventRows.add(row);
	}

	public void addRuleRow(String[] row) {
		ruleRows.add(row);
	}

	public void addGuardRow(String[] row) {
		guardRows.add(row);
	}

	public void addActionRow(String[] row) {
		actionRows.add(row);
	}

	/**
	 * @return the event rows of this store and of the enclosing stores, or null when there are none
	 */
	public String[][] getEventRows() {
		List rows = new ArrayList();
		// Walks outward, so this store's rows come before those of the enclosing stores.
		for (RowStore store = this; store != null; store = store.parent) {
			rows.addAll(store.eventRows);
		}
		return toArray(rows);
	}

	/**
	 * @return the rule rows of this store and of the enclosing stores, or null when there are none
	 */
	public String[][] getRuleRows() {
		List rows = new ArrayList();
		for (RowStore store = this; store != null; store = store.parent) {
			rows.addAll(store.ruleRows);
		}
		return toArray(rows);
	}

	/**
	 * @return the guard rows of this store only, or null when there are none
	 */
	public String[][] getGuardRows() {
		// Not chained: the super classes belong to this classifier alone.
		return toArray(guardRows);
	}

	/**
	 * @return the action rows of this store only, or null when there are none
	 */
	public String[][] getActionRows() {
		return toArray(actionRows);
	}

	private static String[][] toArray(List rows) {
		// An empty list gives null, not an empty array, so callers must check.
		if (rows.isEmpty()) {
			return null;
		}
		// The row arrays are the ones added, so later changes to them show in the result.
		return (String[][]) rows.toArray(new String[rows.size()][]);
	}
}
