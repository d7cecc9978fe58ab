/*
 * Turns a VAST XML string into a list of VastDocument, one for each Ad element under the root.
 * Each document gets the root's version attribute.
 */
package ads.display;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Parses a VAST response into one document per &lt;Ad&gt;, in their order.
 */
public class VastParser {

    public static List<VastDocument> parse(String xml) throws ParserConfigurationException, SAXException, IOException {
        // A null response is reported as an IOException and never reaches the XML parser.
        if (xml == null) {
            throw new IOException("No VAST response");
        }
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        List<VastDocument> documents = new ArrayList<>();
        // Matches Ad elements at any depth below the root, in document order; when there are none,
        // the returned list is empty.
        NodeList ads = root.getElementsByTagName("Ad");
        for (int i = 0; i < ads.getLength(); i++) {
            documents.add(new VastDocument(root.getAttribute("version"), (Element) ads.item(i)));
        }
        return documents;
    }
}
