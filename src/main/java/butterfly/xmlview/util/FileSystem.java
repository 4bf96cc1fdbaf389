/*
 * Forwards path resolution and document loading to one static, replaceable helper, giving callers
 * static access.
 */
package butterfly.xmlview.util;

import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.util.interfaces.IFileSystemHelper;

import java.io.File;

public class FileSystem
{
    public static File resolve(String base, String path) throws Exception
    {
        return helper_.resolve(base, path);
    }

    public static IDocument loadDocument(File target)
    {
        return helper_.loadDocument(target);
    }

    /**
     * Call before resolve or loadDocument, which otherwise throw NullPointerException on the null
     * helper.
     */
    public static void setFileSystemHelper(IFileSystemHelper helper)
    {
        helper_ = helper;
    }

    private static IFileSystemHelper helper_;
}
