/*
 * Parses a voicemail XML document into VoiceMessage objects and appends them to the
 * package-visible messages list, which VoicemailManager reads after a true return. parseMessages
 * builds a DOM from the UTF-8 bytes of the string and takes the document's first child as the
 * container. Each element child becomes one message, filled by matching its sub-element names
 * case-insensitively. It returns false when no DOM is built; a parsed document with no message
 * elements returns true and adds nothing.
 */
package unique.packagename.features.voicemail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import com.jalvatra.log.Log2;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
*  XML Parser as Java DOM utility class to parse voicemail messages
*/
public final class VoicemailParser {

	
	/**
	 * Appended to on every call and never cleared here, so a new parser per document keeps results
	 * apart.
	 */
	ArrayList<VoiceMessage> messages = new ArrayList<VoiceMessage>();
	
    /*
     * Parser method, manually descending to child nodes and assigning values from getFirstChild().getNodeValue();
     * 
     */
    public final Boolean parseMessages(final String token) {
        Document dom = null;
        //get the factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
            // external entities are never loaded
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                        throws SAXException, IOException {
                    return new InputSource(new StringReader(""));
                }
            });
        } catch (ParserConfigurationException e) {
            //Some issue checkout stacktrace
            e.printStackTrace();
        }
        ByteArrayInputStream is = null;
		// UTF-8 support is required of every Java runtime, so this catch is not expected to run.
		try {
			is = new ByteArrayInputStream(token.getBytes("UTF-8") );
		} catch (UnsupportedEncodingException e1) {
			
			e1.printStackTrace();
		}
        
        try {
            //parse the xml
            dom = db.parse(is);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (dom == null) {
        	
            Log2.debug();
            
            return false;
        }
        // With no leading comment or processing instruction, item 0 is the root element, e.g.
        // voicemail_messages, and its element children are the individual messages.
        Node node = dom.getChildNodes().item(0);
        new StringBuilder()
			.append("Parent node to: ")
			.append(node.getNodeName());
        Log2.debug();
        
        NodeList nodes = node.getChildNodes();
        NodeList nl = dom.getElementsByTagName("voicemail_message"); 
        int nlLength = nl.getLength();
        
        
        // Only element children become messages; whitespace text nodes between them are skipped.
        for (int n = 0; n < nodes.getLength(); n++) {
            Node individualVoicemail = nodes.item(n);            
            if (individualVoicemail.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            NodeList individualvm = individualVoicemail.getChildNodes();        		
            VoiceMessage vm = new VoiceMessage(this);
            for (int m = 0; m < individualvm.getLength(); m++) {
                Node dataNode = individualvm.item(m);
                final String nodename = dataNode.getNodeName();
                // A sub-element with no child, such as an empty duration tag, is skipped and keeps
                // the default value.
                if (dataNode.getFirstChild() != null) {
	                // getFirstChild is the first text node, so a value split by a comment or CDATA
	                // keeps only its first part.
	                if (nodename.equalsIgnoreCase("id")) {
	                	vm.id = new String((dataNode.getFirstChild().getNodeValue()));
	                } else if (nodename.equalsIgnoreCase("caller_ani")) {
	                	vm.from = new String((dataNode.getFirstChild().getNodeValue()));    	
	                } else if (nodename.equalsIgnoreCase("display_name")) {
	                	vm.displayName = new String((dataNode.getFirstChild().getNodeValue()));	
	                } else if (nodename.equalsIgnoreCase("message_type")) {
	                	// Non-numeric text throws NumberFormatException here, which is not caught
	                	// inside this method.
	                	vm.messageType = new Integer((dataNode.getFirstChild().getNodeValue()));	                	
	                } else if (nodename.equalsIgnoreCase("message_start")) {
	                	vm.messageStart = new String((dataNode.getFirstChild().getNodeValue()));  
	                } else if (nodename.equalsIgnoreCase("duration")) {
	                	vm.duration = new Integer((dataNode.getFirstChild().getNodeValue()));
	                }
                }
            }
            // Every element child is added, even one without known sub-elements; such a message
            // keeps an empty id and type 0.
            this.messages.add(vm);
        }
        return true;
    }

}
