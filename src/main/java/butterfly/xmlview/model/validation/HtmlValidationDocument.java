/*
 * Builds a fixed HTML element tree for validation: init creates an ElementStructure for each tag,
 * passes each one to addElementStructure, and wires parent-child rules between them. Tags are
 * collected into local group vectors (font, inline, block, phrase, list, form, table). These
 * groups are joined into bodyContent for body, frame and noframes, and into totalContent for most
 * other containers. A structure object is reused wherever its tag appears, so the child rules
 * attached to it hold under every parent. A few parents, such as head, table, tr, select and the
 * lists, get hand-picked children instead.
 */
package butterfly.xmlview.model.validation;

import butterfly.xmlview.model.ElementStructure;

import java.util.Vector;

public class HtmlValidationDocument extends BasicValidationDocument {

    /**
     * Runs init immediately, so the tree is complete before the constructor returns.
     */
    public HtmlValidationDocument() {
        init();
    }

    /**
     * Initialize element structure.
     */
    public void init()
    {
        //Setup elements
        ElementStructure html = new ElementStructure (null,"html");
        ElementStructure head = new ElementStructure (null,"head");
        ElementStructure body = new ElementStructure (null,"body");
        // head and body are each both an allowed child of html and part of its default content,
        // head first and then body.
        html.addSubElement(head);
        html.addToDefaultContent(head);
        html.addSubElement(body);
        html.addToDefaultContent(body);
        // Every structure built in init is also passed to addElementStructure; child rules are
        // wired both before and after that call, as with colgroup and map.
        addElementStructure(html);
        addElementStructure(head);
        addElementStructure (body);
        // Gathers the structures allowed directly inside body, appended group by group in the
        // order table, font, inline, block, phrase, list, form, for 63 entries in all.
        Vector bodyContent = new Vector();
        //Head Content
        ElementStructure title = new ElementStructure (null,"title");
        ElementStructure meta = new ElementStructure(null, "meta");
        // headScript and the later script structure are separate objects with the same tag name;
        // headScript is a child only of head, while the other is reached through inlineContent.
        ElementStructure headScript = new ElementStructure(null, "script");
        ElementStructure base = new ElementStructure(null, "base");
        // Likewise headIsindex is a separate object from the block-level isindex, which is the one
        // that later receives totalContent as children.
        ElementStructure headIsindex = new ElementStructure(null, "isindex");
        ElementStructure link = new ElementStructure(null, "link");
        ElementStructure style = new ElementStructure(null, "style");
        addElementStructure(title);
        addElementStructure(meta);
        addElementStructure(headScript);
        addElementStructure(base);
        addElementStructure(headIsindex);
        addElementStructure(link);
        addElementStructure(style);
        // head gets exactly these seven children, and none of the head structures is given
        // children of its own in init.
        head.addSubElement(title);
        head.addSubElement(meta);
        head.addSubElement(headScript);
        head.addSubElement(style);
        head.addSubElement(link);
        head.addSubElement(headIsindex);
        head.addSubElement(base);

        //Table content
        Vector tableContent = new Vector();
        ElementStructure table = new ElementStructure (null,"table");
        // table goes both into bodyContent and into tableContent, which holds only table, so its
        // inner parts are reachable only through table's own sub-elements.
        bodyContent.add(table);
        tableContent.add(table);
        ElementStructure colgroup = new ElementStructure (null,"colgroup");
        ElementStructure col = new ElementStructure (null,"col");
        // col is reachable only through colgroup, and colgroup only through table.
        colgroup.addSubElement(col);
        ElementStructure td = new ElementStructure (null,"td");
        ElementStructure tr = new ElementStructure (null,"tr");
        ElementStructure th = new ElementStructure (null,"th");
        ElementStructure thead = new ElementStructure (null,"thead");
        ElementStructure tbody = new ElementStructure (null,"tbody");
        ElementStructure tfoot = new ElementStructure (null,"tfoot");
        ElementStructure caption = new ElementStructure (null,"caption");

        addElementStructure(table);
        addElementStructure(colgroup);
        addElementStructure(col);
        addElementStructure(td);
        addElementStructure(tr);
        addElementStructure(th);
        addElementStructure(thead);
        addElementStructure(tbody);
        addElementStructure(tfoot);
        addElementStructure(caption);
        // td and th are attached only under tr; thead, tbody and tfoot receive totalContent
        // further down, and totalContent does not contain tr.
        table.addSubElement(tr);
        table.addSubElement(thead);
        table.addSubElement(tbody);
        table.addSubElement(tfoot);
        table.addSubElement(colgroup);
        table.addSubElement(caption);
        tr.addSubElement(td);
        tr.addSubElement(th);



        //Font Content
        Vector fontContent = new Vector();
        ElementStructure b = new ElementStructure(null, "b");
        ElementStructure font = new ElementStructure(null, "font");
        ElementStructure i = new ElementStructure(null, "i");
        ElementStructure s = new ElementStructure(null, "s");
        ElementStructure small = new ElementStructure(null, "small");
        ElementStructure big = new ElementStructure(null, "big");
        ElementStructure strike = new ElementStructure(null, "strike");
        ElementStructure tt = new ElementStructure(null, "tt");
        ElementStructure u = new ElementStructure(null, "u");
        addElementStructure(b);
        addElementStructure(font);
        addElementStructure(i);
        addElementStructure(s);
        addElementStructure(small);
        addElementStructure(big);
        addElementStructure(strike);
        addElementStructure(tt);
        addElementStructure(u);

        // The font group is kept as its own vector so it can be appended both to bodyContent here
        // and to totalContent later.
        fontContent.add(b);
        fontContent.add(font);
        fontContent.add(i);
        fontContent.add(s);
        fontContent.add(small);
        fontContent.add(big);
        fontContent.add(strike);
        fontContent.add(tt);
        fontContent.add(u);
        bodyContent.addAll(fontContent);

        //Inline content
        Vector inlineContent = new Vector();
        ElementStructure a = new ElementStructure(null, "a");
        ElementStructure applet = new ElementStructure(null, "applet");
        ElementStructure basefont = new ElementStructure(null, "basefont");
        ElementStructure bdo = new ElementStructure(null, "bdo");
        ElementStructure br = new ElementStructure(null, "br");
        ElementStructure iframe = new ElementStructure(null, "iframe");
        ElementStructure map = new ElementStructure(null, "map");
        ElementStructure area = new ElementStructure(null, "area");
        // area is a child only of map and is left out of inlineContent, so it is not allowed
        // directly in body or in the containers that take totalContent.
        map.addSubElement(area);
        ElementStructure img = new ElementStructure(null, "img");
        ElementStructure object = new ElementStructure(null, "object");
        ElementStructure param = new ElementStructure(null, "param");
        ElementStructure q = new ElementStructure(null, "q");
        ElementStructure script = new ElementStructure(null, "script");
        ElementStructure span = new ElementStructure(null, "span");
        ElementStructure sub = new ElementStructure(null, "sub");
        ElementStructure sup = new ElementStructure(null, "sup");
        addElementStructure(a);
        addElementStructure(applet);
        addElementStructure(basefont);
        addElementStructure(bdo);
        addElementStructure(br);
        addElementStructure(iframe);
        addElementStructure(map);
        addElementStructure(map);
        addElementStructure(area);
        addElementStructure(img);
        addElementStructure(object);
        addElementStructure(param);
        addElementStructure(q);
        addElementStructure(script);
        addElementStructure(span);
        addElementStructure(sub);
        addElementStructure(sup);
        inlineContent.add(a);
        inlineContent.add(applet);
        inlineContent.add(basefont);
        inlineContent.add(bdo);
        inlineContent.add(br);
        inlineContent.add(iframe);
        inlineContent.add(map);
        inlineContent.add(img);
        inlineContent.add(object);
        // param joins inlineContent, so it is allowed anywhere the inline group is; object and
        // applet get no children of their own in init.
        inlineContent.add(param);
        inlineContent.add(q);
        inlineContent.add(script);
        inlineContent.add(span);
        inlineContent.add(sup);
        inlineContent.add(sub);
        bodyContent.addAll(inlineContent);

        //Block content
        Vector blockContent = new Vector();
        ElementStructure h1 = new ElementStructure(null, "h1");
        ElementStructure h2 = new ElementStructure(null, "h2");
        ElementStructure h3 = new ElementStructure(null, "h3");
        ElementStructure h4 = new ElementStructure(null, "h4");
        ElementStructure h5 = new ElementStructure(null, "h5");
        ElementStructure h6 = new ElementStructure(null, "h6");
        ElementStructure div = new ElementStructure(null, "div");
        ElementStructure center = new ElementStructure(null, "center");
        ElementStructure blockquote = new ElementStructure(null, "blockquote");
        ElementStructure address = new ElementStructure(null, "address");
        ElementStructure del = new ElementStructure(null, "del");
        ElementStructure ins = new ElementStructure(null, "ins");
        ElementStructure isindex = new ElementStructure(null, "isindex");
        ElementStructure noscript = new ElementStructure(null, "noscript");
        ElementStructure pre = new ElementStructure(null, "pre");
        ElementStructure p = new ElementStructure(null, "p");
        addElementStructure(h1);
        addElementStructure(h2);
        addElementStructure(h3);
        addElementStructure(h4);
        addElementStructure(h5);
        addElementStructure(h6);
        addElementStructure(div);
        addElementStructure(center);
        addElementStructure(blockquote);
        addElementStructure(address);
        addElementStructure(del);
        addElementStructure(ins);
        addElementStructure(isindex);
        addElementStructure(noscript);
        addElementStructure(pre);
        addElementStructure(p);
        blockContent.add(h1);
        blockContent.add(h2);
        blockContent.add(h3);
        blockContent.add(h4);
        blockContent.add(h5);
        blockContent.add(h6);
        blockContent.add(div);
        blockContent.add(center);
        blockContent.add(blockquote);
        blockContent.add(address);
        blockContent.add(del);
        blockContent.add(ins);
        blockContent.add(isindex);
        blockContent.add(noscript);
        blockContent.add(pre);
        blockContent.add(p);
        bodyContent.addAll(blockContent);

        Vector phraseContent = new Vector();
        ElementStructure abbr = new ElementStructure(null, "abbr");
        ElementStructure acronym = new ElementStructure(null, "acronym");
        ElementStructure cite = new ElementStructure(null, "cite");
        ElementStructure code = new ElementStructure(null, "code");
        ElementStructure dfn = new ElementStructure(null, "dfn");
        ElementStructure em = new ElementStructure(null, "em");
        ElementStructure kbd = new ElementStructure(null, "kbd");
        ElementStructure samp = new ElementStructure(null, "samp");
        ElementStructure strong = new ElementStructure(null, "strong");
        ElementStructure varElement = new ElementStructure(null, "var");
        addElementStructure(abbr);
        addElementStructure(acronym);
        addElementStructure(cite);
        addElementStructure(code);
        addElementStructure(dfn);
        addElementStructure(em);
        addElementStructure(kbd);
        addElementStructure(samp);
        addElementStructure(strong);
        addElementStructure(varElement);
        phraseContent.add(abbr);
        phraseContent.add(acronym);
        phraseContent.add(cite);
        phraseContent.add(code);
        phraseContent.add(dfn);
        phraseContent.add(em);
        phraseContent.add(kbd);
        phraseContent.add(samp);
        phraseContent.add(strong);
        phraseContent.add(varElement);
        bodyContent.addAll(phraseContent);
        Vector listContent = new Vector();
        ElementStructure ul = new ElementStructure(null, "ul");
        ElementStructure ol = new ElementStructure(null, "ol");
        ElementStructure li = new ElementStructure(null, "li");
        ElementStructure dir = new ElementStructure(null, "dir");
        ElementStructure menu = new ElementStructure(null, "menu");
        addElementStructure(ul);
        addElementStructure(ol);
        addElementStructure(li);
        addElementStructure(dir);
        addElementStructure(menu);
        // One li structure serves ul, ol, menu and dir, so the totalContent rule later set on li
        // applies under all four.
        ul.addSubElement(li);
        ol.addSubElement(li);
        menu.addSubElement(li);
        dir.addSubElement(li);
        ElementStructure dl = new ElementStructure(null, "dl");
        ElementStructure dd = new ElementStructure(null, "dd");
        ElementStructure dt = new ElementStructure(null, "dt");
        addElementStructure(dl);
        addElementStructure(dd);
        addElementStructure(dt);
        // dd and dt exist only under dl; dl itself is in listContent while dd and dt are not.
        dl.addSubElement(dd);
        dl.addSubElement(dt);
        listContent.add(ul);
        listContent.add(ol);
        listContent.add(dir);
        listContent.add(menu);
        listContent.add(dl);
        bodyContent.addAll(listContent);

        ElementStructure form = new ElementStructure (null,"form");
        ElementStructure fieldset = new ElementStructure (null,"fieldset");
        ElementStructure legend = new ElementStructure (null,"legend");
        ElementStructure button = new ElementStructure (null,"button");
        ElementStructure input = new ElementStructure (null,"input");
        ElementStructure textarea = new ElementStructure (null,"textarea");
        ElementStructure label = new ElementStructure (null,"label");
        ElementStructure select = new ElementStructure (null,"select");
        ElementStructure optgroup = new ElementStructure (null,"optgroup");
        ElementStructure option = new ElementStructure (null,"option");
        addElementStructure(form);
        addElementStructure(fieldset);
        addElementStructure(legend);
        addElementStructure(button);
        addElementStructure(input);
        addElementStructure(textarea);
        addElementStructure(label);
        addElementStructure(select);
        addElementStructure(optgroup);
        addElementStructure(option);
        // select holds optgroup and option, and optgroup holds option again, so option is valid at
        // either depth; neither is in any content vector.
        select.addSubElement(optgroup);
        select.addSubElement(option);
        optgroup.addSubElement(option);
        // formContent leaves out form, legend, optgroup and option; form is appended to
        // bodyContent on its own just before formContent.
        Vector formContent = new Vector();
        formContent.add(fieldset);
        formContent.add(button);
        formContent.add(input);
        formContent.add(textarea);
        formContent.add(label);
        formContent.add(select);
        bodyContent.add(form);
        bodyContent.addAll(formContent);
        ElementStructure frameset = new ElementStructure (null,"frameset");
        ElementStructure frame = new ElementStructure (null,"frame");
        // frame is reachable only through frameset, and frameset enters the tree only as a child
        // of body.
        frameset.addSubElement(frame);
        ElementStructure noframes = new ElementStructure (null,"noframes");
        addElementStructure(frameset);
        addElementStructure(frame);
        addElementStructure(noframes);
        // body takes the 63-entry bodyContent, then frameset and noframes through separate
        // addSubElement calls, so neither is added to the vector itself.
        body.setAllowedSubElements(bodyContent);
        body.addSubElement(frameset);
        body.addSubElement(noframes);

        // frame and noframes are passed the very same Vector instance as body.
        frame.setAllowedSubElements(bodyContent);
        noframes.setAllowedSubElements(bodyContent);


        // Built from the same group vectors as bodyContent but in a different order (font, form,
        // form controls, table, phrase, list, inline, block), so it also holds the same 63
        // structures.
        Vector totalContent = new Vector();
        totalContent.addAll(fontContent);
        totalContent.add(form);
        totalContent.addAll(formContent);


        totalContent.addAll(tableContent);

        totalContent.addAll(phraseContent);
        totalContent.addAll(listContent);

        totalContent.addAll(inlineContent);
        totalContent.addAll(blockContent);
        // The block group, li, dt, dd, the table sections and the cells each accept totalContent,
        // which includes the block group itself, so for example div is allowed inside p.
        address.setAllowedSubElements(totalContent);
        blockquote.setAllowedSubElements(totalContent);
        center.setAllowedSubElements(totalContent);
        del.setAllowedSubElements(totalContent);
        div.setAllowedSubElements(totalContent);
        pre.setAllowedSubElements(totalContent);
        p.setAllowedSubElements(totalContent);
        isindex.setAllowedSubElements(totalContent);
        ins.setAllowedSubElements(totalContent);
        h1.setAllowedSubElements(totalContent);
        h2.setAllowedSubElements(totalContent);
        h3.setAllowedSubElements(totalContent);
        h4.setAllowedSubElements(totalContent);
        h5.setAllowedSubElements(totalContent);
        h6.setAllowedSubElements(totalContent);
        noscript.setAllowedSubElements(totalContent);
        li.setAllowedSubElements(totalContent);
        dt.setAllowedSubElements(totalContent);
        dd.setAllowedSubElements(totalContent);
        thead.setAllowedSubElements(totalContent);
        tbody.setAllowedSubElements(totalContent);
        tfoot.setAllowedSubElements(totalContent);
        td.setAllowedSubElements(totalContent);
        th.setAllowedSubElements(totalContent);

        // form and fieldset take totalContent through addSubElements rather than
        // setAllowedSubElements; since form is in totalContent, form is listed among its own
        // children.
        form.addSubElements(totalContent);

        //Do fieldset
        fieldset.addSubElements(totalContent);

        //a,basefont,bdo,font,iframe,q,span,sub,sup,abbr,acronym,cite,del,dfn,em,ins,kbd,samp,strong,b,big,i,s,small,strike,tt,u
        a.setAllowedSubElements(totalContent);
        basefont.setAllowedSubElements(totalContent);
        bdo.setAllowedSubElements(totalContent);
        font.setAllowedSubElements(totalContent);
        iframe.setAllowedSubElements(totalContent);
        q.setAllowedSubElements(totalContent);
        span.setAllowedSubElements(totalContent);
        sub.setAllowedSubElements(totalContent);
        sup.setAllowedSubElements(totalContent);
        abbr.setAllowedSubElements(totalContent);
        acronym.setAllowedSubElements(totalContent);
        cite.setAllowedSubElements(totalContent);
        // del and ins receive totalContent a second time here, matching the call made for them in
        // the block group.
        del.setAllowedSubElements(totalContent);
        dfn.setAllowedSubElements(totalContent);
        em.setAllowedSubElements(totalContent);
        ins.setAllowedSubElements(totalContent);
        kbd.setAllowedSubElements(totalContent);
        samp.setAllowedSubElements(totalContent);
        strong.setAllowedSubElements(totalContent);
        b.setAllowedSubElements(totalContent);
        big.setAllowedSubElements(totalContent);
        i.setAllowedSubElements(totalContent);
        s.setAllowedSubElements(totalContent);
        small.setAllowedSubElements(totalContent);
        strike.setAllowedSubElements(totalContent);
        tt.setAllowedSubElements(totalContent);
        u.setAllowedSubElements(totalContent);
        // fieldset gets totalContent through both addSubElements and setAllowedSubElements; legend
        // is attached after both and appears nowhere else, so it is valid only under fieldset.
        fieldset.setAllowedSubElements(totalContent);
        fieldset.addSubElement(legend);

    }

    /**
     * For each structure in group, appends the Vector held at each position 0 through group.size()
     * minus 1 of subGroup; subGroup needs at least group.size() entries, each a Vector, or
     * elementAt or the cast throws. With a group of 3 and a subGroup of 3, each of the 3
     * structures receives all 3 vectors.
     */
    private void updateGroup(Vector group, Vector subGroup) {
        for (int i = 0; i < group.size(); i++) {
            ElementStructure group_i = (ElementStructure) group.elementAt(i);
            for (int j = 0; j < group.size(); j++) {
                group_i.addSubElements((Vector) subGroup.elementAt(j));
            }
        }
    }


}
