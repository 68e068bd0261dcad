/*
 * Copies a source tree into a destination element as a NodeVisitor, keeping only what passes the
 * cleaner's name check. head copies each passing element, copies every text node, keeps data nodes
 * whose parent passes, and counts the rest in b. tail undoes head's descent. The field d is a
 * cursor shared by both: head moves it down into each new copy and tail moves it back up, so head
 * and tail calls must come in matched depth-first order.
 */
package org.jsoup.safety;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

final class a implements NodeVisitor {
    final Cleaner a;
    // number of source nodes and attributes left out of the copy
    int b;
    // root of the source tree being cleaned
    private final Element c;
    // current parent in the destination tree
    private Element d;

    a(Cleaner cleaner, Element root, Element outputParent, byte anyway) {
        this(cleaner, root, outputParent);
    }

    private a(Cleaner cleaner, Element root, Element outputParent) {
        this.a = cleaner;
        this.b = 0;
        this.c = root;
        this.d = outputParent;
    }

    @Override
    public final void head(Node source, int depth) {
        b safe;
        if (source instanceof Element) {
            Element sourceEl = (Element) source;
            if (this.a.a_3.a(sourceEl.tagName())) {
                safe = Cleaner.access$1600(this.a, sourceEl);
                Element el = safe.a;
                this.d.appendChild(el);
                this.b += safe.b;
                // Moving d into the new copy makes this element's children attach under it until
                // tail for the same element restores the parent.
                this.d = el;
            } else if (source != this.c) {
                this.b++;
            }
        } else if (source instanceof TextNode) {
            TextNode sourceText = (TextNode) source;
            // Text is copied even under a dropped element; it then attaches to the copy of the
            // nearest kept ancestor.
            TextNode destText = new TextNode(sourceText.getWholeText(), source.baseUri());
            this.d.appendChild(destText);
        } else if ((source instanceof DataNode) && this.a.a_3.a(source.parent().nodeName())) {
            DataNode sourceData = (DataNode) source;
            this.d.appendChild(new DataNode(sourceData.getWholeData(), source.baseUri()));
        } else {
            this.b++;
        }
    }

    @Override
    public final void tail(Node source, int depth) {
        // This mirrors head's check, so d moves up only for elements that head actually descended
        // into.
        if ((source instanceof Element) && this.a.a_3.a(source.nodeName())) {
            this.d = this.d.parent();
        }
    }
}
