/*
 * STAND-IN: this replaces Xerces 2.5.0's own ContentModelValidator interface.
 *
 * butterfly.xmlview was written against a patched Xerces whose content models
 * also answer getAllowedSubElements() and whatCanGoNext(...). No registry
 * serves that Xerces, so this interface keeps Xerces' validate() (which its
 * DFAContentModel, MixedContentModel and SimpleContentModel implement) and adds
 * the two members as default methods working on those models: the names are
 * read from their private fields, the next names are probed with validate().
 * It is compiled into target/classes, ahead of the xercesImpl jar.
 */
package org.apache.xerces.impl.dtd.models;

import java.lang.reflect.Field;
import java.util.Vector;

import org.apache.xerces.xni.QName;

public interface ContentModelValidator {

    /**
     * Validate the children from offset to offset + length: -1 when they are
     * valid, else the index of the first child that is not.
     */
    public int validate(QName[] children, int offset, int length);

    /**
     * The element names this content model holds.
     */
    public default QName[] getAllowedSubElements() {
        Vector names = new Vector();
        try {
            Class c = getClass();
            if (this instanceof DFAContentModel || this instanceof MixedContentModel) {
                boolean dfa = this instanceof DFAContentModel;
                QName[] map = (QName[]) field(c, dfa ? "fElemMap" : "fChildren").get(this);
                int size = field(c, dfa ? "fElemMapSize" : "fCount").getInt(this);
                for (int i = 0; i < size; i++) {
                    names.add(map[i]);
                }
            }
            else if (this instanceof SimpleContentModel) {
                names.add(field(c, "fFirstChild").get(this));
                names.add(field(c, "fSecondChild").get(this));
            }
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e.toString());
        }
        return (QName[]) names.toArray(new QName[0]);
    }

    /**
     * The element names that may follow the children from offset to
     * offset + length and still give a valid start of the content.
     */
    public default QName[] whatCanGoNext(QName[] children, int offset, int length) {
        QName[] names = getAllowedSubElements();
        Vector next = new Vector();
        for (int i = 0; i < names.length; i++) {
            if (names[i] == null || names[i].rawname == null || next.contains(names[i])) {
                continue;
            }
            QName[] probe = new QName[length + 2];
            System.arraycopy(children, offset, probe, 0, length);
            probe[length] = names[i];
            int result = validate(probe, 0, length + 1);
            boolean allowed = result == -1;
            // an incomplete prefix: confirm with one more element, as some
            // models do not look at the names of too short a content
            for (int j = 0; !allowed && result > length && j < names.length; j++) {
                if (names[j] != null && names[j].rawname != null) {
                    probe[length + 1] = names[j];
                    int second = validate(probe, 0, length + 2);
                    allowed = second == -1 || second > length;
                }
            }
            if (allowed) {
                next.add(names[i]);
            }
        }
        return (QName[]) next.toArray(new QName[0]);
    }

    private static Field field(Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }
        catch (NoSuchFieldException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
