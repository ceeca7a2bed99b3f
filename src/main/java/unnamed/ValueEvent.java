/*
 * An event that carries an int value and int flags in public fields; the shorter constructors
 * chain to the three-argument one and default both to 0.
 */
package unnamed;

import java.util.EventObject;

public class ValueEvent extends EventObject {
    public int value;
    public int flags;

    public ValueEvent(Object source) {
	this(source, 0);
    }

    public ValueEvent(Object source, int value) {
	this(source, value, 0);
    }

    public ValueEvent(Object source, int value, int flags) {
	super(source);
	setValue(value);
	setFlags(flags);
    }

    public void setValue(int value) {
	this.value = value;
    }

    public void setFlags(int flags) {
	this.flags = flags;
    }
}
