/*
 * Maps document MIME subtypes to the icon and label shown for them. The table is filled once in
 * the static initializer and afterwards is only read, through forMimeType.
 */
package unique.packagename.util;

import com.northeastvoip.ocy.R;

import java.util.HashMap;
import java.util.Map;

public final class DocumentTypes {

    private static final Map<String, DocumentIcon> typeMap;

    static {
        typeMap = new HashMap<String, DocumentIcon>();
        // Keys are bare subtypes without the "application/" prefix, so a full type such as
        // "application/pdf" finds nothing. The legacy and OpenXML formats of each office family
        // share one icon and label.
        typeMap.put("vnd.ms-excel", new DocumentIcon(R.drawable.ic_excel, R.string.document_type_excel));
        typeMap.put("vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                new DocumentIcon(R.drawable.ic_excel, R.string.document_type_excel));
        typeMap.put("vnd.ms-powerpoint", new DocumentIcon(R.drawable.ic_powerpoint, R.string.document_type_ppt));
        typeMap.put("vnd.openxmlformats-officedocument.presentationml.presentation",
                new DocumentIcon(R.drawable.ic_powerpoint, R.string.document_type_ppt));
        typeMap.put("msword", new DocumentIcon(R.drawable.ic_word, R.string.document_type_word));
        typeMap.put("vnd.openxmlformats-officedocument.wordprocessingml.document",
                new DocumentIcon(R.drawable.ic_word, R.string.document_type_word));
        typeMap.put("pdf", new DocumentIcon(R.drawable.ic_doc, R.string.document_type_pdf));
    }

    /**
     * The argument is lowercased, so "PDF" finds the "pdf" entry; an unknown type returns null,
     * and a null argument throws NullPointerException.
     */
    public static DocumentIcon forMimeType(String mimeType) {
        return typeMap.get(mimeType.toLowerCase());
    }
}
