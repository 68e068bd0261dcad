/*
 * Contract for loading and writing a Policy by its identifier and type.
 */
package unique.packagename.features.policies;

public abstract interface PolicyDao {
    public abstract Policy loadPolicy(String identifier, int type);
    public abstract void insertPolicy(Policy policy);
    public abstract void updatePolicy(Policy policy);
}
