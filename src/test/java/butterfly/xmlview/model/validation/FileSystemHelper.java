package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.BasicDocument;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.util.interfaces.IFileSystemHelper;

import java.io.File;
import java.nio.file.Files;

/**
 * The calling program's part: resolves a path against the base file's folder
 * and loads a file's text.
 */
public class FileSystemHelper implements IFileSystemHelper {

    public File resolve(String base, String path) {
        // The path is taken relative to the base file's folder: "src/test/resources/note.xml" and
        // "note.dtd" give src/test/resources/note.dtd.
        return new File(new File(base).getAbsoluteFile().getParentFile(), path);
    }

    public IDocument loadDocument(File target) {
        try {
            BasicDocument doc = new BasicDocument();
            doc.setText(new String(Files.readAllBytes(target.toPath()), "UTF-8"));
            return doc;
        } catch (Exception e) {
            return null;
        }
    }
}
