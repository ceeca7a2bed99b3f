/*
 * A mutable pair of a string key and a string value; the constructor sets the value first and then
 * the key, both through the setters.
 */
package unnamed;

public class PhysicalAddressEntry {

    private String key;
    private String value;

    public PhysicalAddressEntry(String key, String value) {
	setValue(value);
	setKey(key);
    }

    public void setKey(String key) {
	this.key = key;
    }

    public String getKey() {
	return key;
    }

    public void setValue(String value) {
	this.value = value;
    }

    public String getValue() {
	return value;
    }

}
