/* Stand-in for Processing 1.x's processing.xml.XMLElement: an element of a file under data/, read with
 * the JDK's XML parser; children are the element children only. */
package processing.xml;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import processing.core.PApplet;

/**
 * Wraps a DOM element parsed from a data file, along with its element children.
 */
public class XMLElement {

	Element element;
	ArrayList<XMLElement> children = new ArrayList<XMLElement>();

	public XMLElement(PApplet parent, String fileName) {
		try {
			init(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(parent.dataPath(fileName)).getDocumentElement());
		} catch (Exception e) {
			throw new RuntimeException("could not read " + fileName, e);
		}
	}

	XMLElement(Element element) {
		init(element);
	}

	void init(Element element) {
		this.element = element;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				children.add(new XMLElement((Element) n));
			}
		}
	}

	public String getName() {
		return element.getTagName();
	}

	public int getChildCount() {
		return children.size();
	}

	public XMLElement getChild(int i) {
		return children.get(i);
	}

	public String getString(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public int getInt(String name) {
		// A missing attribute throws here, while Processing's getInt gives 0.
		return Integer.parseInt(getString(name));
	}

	public float getFloat(String name) {
		return Float.parseFloat(getString(name));
	}

	public boolean getBoolean(String name) {
		return Boolean.parseBoolean(getString(name));
	}
}
