/*
 * Runs the XML view model from the command line. It first installs a file system helper, which
 * resolves a path against the directory of a base file and reads a target file as UTF-8 text into
 * a BasicDocument. It then parses the given file, or examples/book.xml when no argument is given,
 * into an XmlDocument and prints its node tree with markers. Next it lists what content assist
 * allows at position 0 of /book, inserts new text at /book's end offset, and prints the tree and
 * well-formed XML again.
 */
import butterfly.xmlview.model.BasicDocument;
import butterfly.xmlview.model.XmlDocument;
import butterfly.xmlview.model.interfaces.IDocument;
import butterfly.xmlview.model.interfaces.IElement;
import butterfly.xmlview.model.interfaces.IMarker;
import butterfly.xmlview.model.interfaces.INode;
import butterfly.xmlview.model.validation.interfaces.IElementStructure;
import butterfly.xmlview.util.FileSystem;
import butterfly.xmlview.util.interfaces.IFileSystemHelper;

import java.io.File;
import java.nio.file.Files;

/**
 * Plays the calling program (the editor): hands in a file system helper,
 * loads an XML file, prints its tree and validation markers, asks content
 * assist what may go at a position, and types a new element.
 */
public class BookExample
{
    public static void main(String[] args) throws Exception {
        FileSystem.setFileSystemHelper(new IFileSystemHelper() {
            // Resolves against the parent of base's absolute path, so base "examples/book.xml"
            // with path "book.dtd" gives examples/book.dtd under the working directory.
            public File resolve(String base, String path) {
                return new File(new File(base).getAbsoluteFile().getParentFile(), path);
            }
            public IDocument loadDocument(File target) {
                try {
                    BasicDocument doc = new BasicDocument();
                    doc.setText(new String(Files.readAllBytes(target.toPath()), "UTF-8"));
                    return doc;
                } catch (Exception e) {
                    // Any read or decode failure yields null instead of an exception.
                    return null;
                }
            }
        });

        String file = args.length > 0 ? args[0] : "examples/book.xml";
        XmlDocument doc = new XmlDocument(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8"));
        doc.setSourceFileName(file);
        print(doc.getRoot(), "");

        IElement book = (IElement) doc.getNode("/book");
        IElementStructure[] allowed = doc.getElementStructure(null, "book").allowedElementsAt(book, 0);
        System.out.print("\nallowed at /book[0]:");
        for (int i = 0; i < allowed.length; i++) {
            System.out.print(" " + allowed[i].getName());
        }

        System.out.println("\n\ntyping <title>Tales</title> ...");
        doc.insertString(book.getStart() + book.getLength(), "<title>Tales</title>");
        print(doc.getRoot(), "");
        System.out.println("\n" + doc.toWellFormedXML());
    }

    private static void print(INode node, String indent) {
        if (node instanceof IElement) {
            System.out.println(indent + "<" + ((IElement) node).getName() + "> at " + node.getStart());
        }
        IMarker[] markers = node.getMarkers();
        // The null check lets nodes without markers skip this loop.
        for (int i = 0; markers != null && i < markers.length; i++) {
            System.out.println(indent + "  ! " + markers[i].getMessage());
        }
        for (int i = 0; i < node.childCount(); i++) {
            // Indentation grows only beneath elements, so children of non-element nodes print at
            // their parent's depth.
            print(node.childAt(i), node instanceof IElement ? indent + "  " : indent);
        }
    }
}
