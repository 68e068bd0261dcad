package unique.packagename;

/**
 * just a marker without behavior description
 */
public interface MarkerInterface {}
