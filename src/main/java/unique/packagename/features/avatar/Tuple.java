/*
 * Holds three strings, set once in the constructor and exposed as public final fields.
 */
package unique.packagename.features.avatar;

public final class Tuple {
    public final String first;
    public final String second;
    public final String third;
    
    public Tuple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
