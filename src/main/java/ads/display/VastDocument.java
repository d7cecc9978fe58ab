/*
 * Reads one VAST Ad element through DOM queries: whether it is a wrapper, its first ad tag URI,
 * its media files, and its impression and tracking URLs by event, skipping empty texts. toString
 * serialises the element without an XML declaration and wraps it in a VAST root with the stored
 * version, so a single ad can be passed on as its own response.
 */
package ads.display;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * One VAST ad: an inline ad with its media files, or a wrapper that points to the next VAST tag.
 * Both carry impression and tracking URLs. toString() gives the ad back as a VAST response.
 */
public class VastDocument {
    private final String version;
    private final Element ad;

    VastDocument(String version, Element ad) {
        this.version = version;
        this.ad = ad;
    }

    public boolean isWrapper() {
        // getElementsByTagName searches all descendants, so a Wrapper anywhere under the ad
        // counts.
        return ad.getElementsByTagName("Wrapper").getLength() > 0;
    }

    public String getAdTagUrl() {
        List<String> tags = texts("VASTAdTagURI");
        // An empty string, not null, means there is no tag URI.
        return tags.isEmpty() ? "" : tags.get(0);
    }

    public List<VastMedia> getMediaFiles() {
        List<VastMedia> media = new ArrayList<>();
        NodeList files = ad.getElementsByTagName("MediaFile");
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            // Type and bitrate are passed as the raw attribute strings; a missing attribute reads
            // as an empty string.
            media.add(new VastMedia(file.getTextContent().trim(), file.getAttribute("type"), file.getAttribute("bitrate")));
        }
        return media;
    }

    public List<String> getImpressionUrls() {
        return texts("Impression");
    }

    public List<String> getTrackingUrls(VastEvent event) {
        List<String> urls = new ArrayList<>();
        NodeList tracking = ad.getElementsByTagName("Tracking");
        for (int i = 0; i < tracking.getLength(); i++) {
            Element element = (Element) tracking.item(i);
            // The enum's name must match the event attribute exactly, so case matters.
            if (event.name().equals(element.getAttribute("event")) && !element.getTextContent().trim().isEmpty()) {
                urls.add(element.getTextContent().trim());
            }
        }
        return urls;
    }

    private List<String> texts(String tag) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = ad.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }

    @Override
    public String toString() {
        try {
            StringWriter xml = new StringWriter();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(ad), new StreamResult(xml));
            return "<VAST version=\"" + version + "\">" + xml + "</VAST>";
        } catch (Exception e) {
            // Serialisation errors are rethrown unchecked, so toString never returns a partial
            // document.
            throw new IllegalStateException("VAST ad can't be written", e);
        }
    }
}
