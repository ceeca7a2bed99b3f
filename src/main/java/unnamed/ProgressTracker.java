/*
 * Tracks progress through nested ranges. Each pushRange maps the next 0 to 100 of setProgress into
 * a slice of the enclosing range, and recalculate folds the base value through every range on the
 * stack. setProgress, popRange and checkCancelled throw CancelException once cancelled is set.
 * Each popRange must follow a matching pushRange, because the Stack pop fails when the stack is
 * empty. A message buffer is kept alongside, and it is read and appended under the tracker's lock.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.util.CancelException;

import java.util.Stack;

public class ProgressTracker {

    /**
     * Maps a nested progress (0-100) into the range of its parent.
     */
    private interface Range {
        public int toProgress(int pos);

        public int end();
    }

    private int baseProgress = 0;

    private int currentProgress = 0;

    private boolean cancelled = false;

    private Stack rangeStack = new Stack();

    private StringBuffer messages = new StringBuffer();

    public void setProgress(int base) throws CancelException {
        checkCancelled();
        baseProgress = base;
        recalculate();
    }

    public void recalculate() {
        int total = baseProgress;
        // Ranges apply from the top of the stack downward. With one range 20 to 60 and base 50,
        // the total is 20 + 40 * 50 / 100 = 40.
        for (int i = rangeStack.size() - 1; i >= 0; i--) {
            total = ((Range) rangeStack.elementAt(i)).toProgress(total);
        }
        currentProgress = total;
    }

    public int getBaseProgress() {
        return baseProgress;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void pushRange(final int start, final int end) throws CancelException {
        // The start is set before the new range is pushed, so it is read in the enclosing range's
        // scale. For example, pushRange(20, 60) at top level first moves progress to 20.
        setProgress(start);
        rangeStack.push(new Range() {
            private int rangeStart = start;
            private int rangeEnd = end;

            public int toProgress(int pos) {
                // Integer arithmetic truncates. For example, in range 20 to 60 a position of 33
                // gives 20 + 40 * 33 / 100 = 20 + 13 = 33.
                return rangeStart + (rangeEnd - rangeStart) * pos / 100;
            }

            public int end() {
                return rangeEnd;
            }
        });
    }

    public void popRange() throws CancelException {
        checkCancelled();
        // After the pop, the range's end is applied in the enclosing scale, so leaving the range
        // 20 to 60 sets progress to 60.
        setProgress(((Range) rangeStack.pop()).end());
    }

    public void setCancelled(boolean v) {
        cancelled = v;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void checkCancelled() throws CancelException {
        if (cancelled) {
            throw new CancelException();
        }
    }

    public boolean isComplete() {
        // Any value of 100 or more counts as complete.
        return currentProgress >= 100;
    }

    public synchronized String getMessage() {
        return messages.toString();
    }

    public synchronized void appendMessage(String message) {
        messages.append(message);
    }
}
