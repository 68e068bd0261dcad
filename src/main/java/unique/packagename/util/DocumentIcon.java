/*
 * Immutable pair of a drawable resource id and a label string resource id for one document type.
 */
package unique.packagename.util;

public final class DocumentIcon {

    public DocumentIcon(int resource, int labelRes) {
        super();
        this.iconRes = resource;
        this.labelRes = labelRes;
    }

    public final int iconRes;

    public final int labelRes;
}
