/*
 * Pair of strings fixed by the constructor and readable only through the two getters.
 */
package unnamed;

public class NamePair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }


}
