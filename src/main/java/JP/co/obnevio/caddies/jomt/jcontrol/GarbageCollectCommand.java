/*
 * Prints heap usage to standard output, one line before and one after asking the JVM to run
 * finalization and garbage collection.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import unnamed.BaseCommand;

public class GarbageCollectCommand extends BaseCommand {

	public void execute() {
		System.out.print("GarbageCollect: Before: ");
		printMemoryUsage();
		System.runFinalization();
		System.gc();
		System.out.print("GarbageCollect:  After: ");
		printMemoryUsage();
	}

	private void printMemoryUsage() {
		Runtime runtime = Runtime.getRuntime();
		// Values are in bytes; in-use is total minus free. Each figure is read separately, so the
		// printed total and free may not add up exactly to the in-use value.
		long inUse = runtime.totalMemory() - runtime.freeMemory();
		System.out.print("-> inUse = " + inUse);
		System.out.print("(Total = " + runtime.totalMemory());
		System.out.print(", Free = " + runtime.freeMemory());
		System.out.println(", Max = " + runtime.maxMemory() + ")");
	}
}
