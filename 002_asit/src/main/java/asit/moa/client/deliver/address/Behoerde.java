/*
 * Holds the issuing authority as a compact non-natural person plus a list of case workers, and
 * persists them as behoerde.xml under the web application's /WEB-INF/res/behoerde/ directory.
 * loadDefaults must run first, since it sets the file path; it creates the directory if needed
 * and, when the file exists, parses it and passes the root to update. saveAll builds the XML with
 * toElement, declares the p and b prefixes as plain attributes, serialises the result to the same
 * file, and prints any exception instead of throwing it.
 */
package asit.moa.client.deliver.address;

import asit.bescheid.BescheidElement;
import asit.common.Utils;

import iaik.ixsil.util.DOMUtilsImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Behoerde implements BescheidElement, Serializable{


	protected KompNichtNatuerlichePerson behoerde_  = new KompNichtNatuerlichePerson();
	/**
	 * Raw list; update appends to it without clearing, so each further update adds more entries.
	 */
	protected ArrayList sachbearbeiter_ = new ArrayList();
	
	protected String file_ = null;
	protected String behoerdenFile_ = null;
	protected String sachbearbeiterFile_ = null;
	
	protected static Log log_ = LogFactory.getLog(Behoerde.class.getName());
	
	public void loadDefaults(ServletContext context) throws ParserConfigurationException, SAXException, IOException
	{
		file_ = context.getRealPath("/WEB-INF/res/behoerde/");
		File f = new File(file_);
		if (!f.exists())
			f.mkdirs();
		behoerdenFile_ = file_ + "/behoerde.xml";
		File behoerdenFile = new File(behoerdenFile_);
		
		DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
		// Namespace awareness lets the prefixed XPath queries in update match the parsed elements.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		
		if (behoerdenFile.exists())
		{
			update(builder.parse(behoerdenFile_).getDocumentElement());
		}
		
	}
	
	public void saveAll()
	{
		try
		{
			DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
			factory.setNamespaceAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element toSave = toElement(doc);
			// The builder is not namespace-aware, so the prefixes are declared by hand; this lets
			// the next loadDefaults resolve them when it reparses the file.
			toSave.setAttribute("xmlns:p", "http://reference.e-government.gv.at/namespace/persondata/de/20040201#");
			toSave.setAttribute("xmlns:b", "http://reference.e-government.gv.at/namespace/notificationdata/20040510#");
			// If loadDefaults has not run, behoerdenFile_ is null and the FileOutputStream
			// constructor throws, which the catch below only prints.
			DOMUtilsImpl.serializeElement(toSave, new FileOutputStream(behoerdenFile_));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Pads to two digits, for example 7 gives "07" and 12 gives "12".
	 */
	public String getLeadingZero(int i)
	{
		if (i < 10)
			return "0" + i;
		else return i + "";
	}
	

	public KompNichtNatuerlichePerson getBehoerde() {
		return behoerde_;
	}
	

	public ArrayList getSachbearbeiter() {
		return sachbearbeiter_;
	}
	
	@Override
	public Element toElement(Document doc)
	{
			Element aussteller = doc.createElementNS("http://reference.e-government.gv.at/namespace/notificationdata/20040510#", "b:Aussteller");
			
			// The element is renamed on every call so that it serialises as b:Behoerde, the name
			// update searches for.
			behoerde_.setElementName("b:Behoerde");
			aussteller.appendChild(behoerde_.toElement(doc));
			
			for (int i = 0;i < sachbearbeiter_.size();i++)
			{
				// Each entry is cast to KompNatuerlichePerson, and only family name, first name
				// and affix are copied into a fresh Sachbearbeiter.
				KompNatuerlichePerson sachbearbeiter = (KompNatuerlichePerson) sachbearbeiter_.get(i);
				Sachbearbeiter bearbeiter = new Sachbearbeiter();
				bearbeiter.familienname_ = sachbearbeiter.getPFamilienname();
				bearbeiter.vorname_ = sachbearbeiter.getPVorname();
				bearbeiter.affix_ = sachbearbeiter.getPAffix();
				
				
				aussteller.appendChild(bearbeiter.toElement(doc));
			}
			
			return aussteller;
	
	}

	/* (non-Javadoc)
	 * @see asit.bescheid.BescheidElement#update(org.w3c.dom.Element)
	 */
	@Override
	public void update(Element element) {
		
		try
		{
			//behoerde knp-element
			
			Node behoerde = XPathAPI.selectSingleNode(element, "descendant-or-self::b:Behoerde");
			// The default empty authority is replaced only when a b:Behoerde node is found.
			if (behoerde != null)
			{
				log_.debug("Found Behoerde node: " + behoerde.getNodeValue());
				behoerde_ = new KompNichtNatuerlichePerson();
				behoerde_.update((Element)behoerde);
			}
			
			//sachbearbeiter element
			
			NodeList sachbearbeiter = XPathAPI.selectNodeList(element, "descendant-or-self::b:Sachbearbeiter");
			if (sachbearbeiter.getLength() > 0)
			{
				log_.debug("Found Sachbearbeiter nodes: " + sachbearbeiter.getLength());
				for (int i = 0;i < sachbearbeiter.getLength();i++)
				{
					// This check keeps the cast to Element below from failing on non-element
					// nodes.
					if (!(sachbearbeiter.item(i) instanceof Element))
						continue;
					
					Sachbearbeiter sb = new Sachbearbeiter();
					sb.update((Element)sachbearbeiter.item(i));
					sachbearbeiter_.add(sb);
				}
			}
			
		}catch (TransformerException e)
		{
			// An XPath failure is only printed; entries added before it remain in the list.
			e.printStackTrace();	
		}
		
		
	}

}
