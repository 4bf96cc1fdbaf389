/*
 * Defines the pluggable back end that FileSystem forwards its resolve and loadDocument calls to.
 */
package butterfly.xmlview.util.interfaces;

import butterfly.xmlview.model.interfaces.IDocument;

import java.io.File;

public interface IFileSystemHelper
{
    File resolve(String base, String path) throws Exception;
    IDocument loadDocument(File target);
}
