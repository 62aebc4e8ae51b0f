package asit.bescheid;

import asit.common.NameValuePair;
import asit.common.Utils;
import asit.moa.client.deliver.address.Adressat;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Spruchteil of a Bescheid. It holds either a Parteienantrag (text blocks plus Parteien) or an
 * Amtsanlass (text blocks), along with a Rechtsgrundlage and any Kosten entries. The add and set
 * methods clear the other side, so only one side is filled.
 */
public class Spruchteil implements BescheidElement {

	/**
	 * The list getters return these lists themselves, so changes made through them skip the
	 * clearing of the other side.
	 */
	protected ArrayList parteiantragtextblocks_ = new ArrayList();
	/**
	 * Each entry is a NameValuePair whose name is the Anliegen and whose value is the Adressat.
	 */
	protected ArrayList parteiantragparteien_ = new ArrayList();

	protected ArrayList amtsanlass_ = new ArrayList();
	protected String rechtsgrundlage_ = "[ Kein Text vorhanden ]";
	protected ArrayList kosten_ = new ArrayList();

	protected static Log log_ = LogFactory.getLog(Spruchteil.class.getName());

	public void removeKosten(int index) {
		kosten_.remove(index);
	}

	/**
	 * Adds a Kosten entry
	 */
	public void addKosten(Kosten k) {
		kosten_.add(k);
	}

	/**
	 * Sets the Kosten entry at index ("index" starts with 0) to kosten
	 */
	public void setKosten(int index, Kosten kosten) {
		kosten_.set(index, kosten);
	}

	public Kosten getKosten(int index) {
		return (Kosten) kosten_.get(index);
	}

	public ArrayList getKosten() {
		return kosten_;
	}

	/**
	 * Gets the Adressat of the Partei at index ("index" starts with 0), or
	 * null if there is no Partei at index
	 */
	public Adressat getParteienAntragPartei(int index) {
		// ArrayList.get also throws for negative indices, so any index outside 0..size-1 gives
		// null.
		try {
			return (Adressat) (((NameValuePair) parteiantragparteien_
					.get(index)).getValue());
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public void removeParteienAntragPartei(int index) {
		parteiantragparteien_.remove(index);
	}

	/**
	 * Replaces the Adressat of the Partei at index ("index" starts with 0),
	 * keeping its Anliegen
	 */
	public void setParteienAntragPartei(int index, Adressat partei) {
		// Unlike the other setters, this leaves Amtsanlass alone, since it only swaps the Adressat
		// of an existing entry. Throws if index is out of range.
		NameValuePair pair = (NameValuePair) parteiantragparteien_.get(index);
		pair.setValue(partei);
	}

	/**
	 * Sets the Partei + Anliegen (NVP: name is the Anliegen, value the
	 * Adressat) at index ("index" starts with 0)
	 */
	public void setParteienAntragPartei(int index, String anliegen,
			Adressat partei) {
		parteiantragparteien_.set(index, new NameValuePair(anliegen, partei));
		// this: only one of Parteienantrag (Parteien, TextBlocks) or
		// Amtsanlass allowed
		amtsanlass_.clear();
	}

	/**
	 * Adds a Partei + Anliegen (NVP: name is the Anliegen, value the
	 * Adressat) to the parteien
	 */
	public void addParteienAntragPartei(String anliegen, Adressat partei) {
		parteiantragparteien_.add(new NameValuePair(anliegen, partei));
		amtsanlass_.clear();
	}

	public void removeParteienAntragTextBlock(int index) {
		parteiantragtextblocks_.remove(index);
	}

	public ArrayList getParteienAntragParteien() {
		return parteiantragparteien_;
	}

	public ArrayList getParteienAntragTextBlocks() {
		return parteiantragtextblocks_;
	}

	/**
	 * Gets the Parteienantrag textblock at index ("index" starts with 0)
	 */
	public TextBlock getParteienAntragTextBlock(int index) {
		return (TextBlock) parteiantragtextblocks_.get(index);
	}

	/**
	 * Sets the Parteienantrag textblock at index ("index" starts with 0) to
	 * block
	 */
	public void setParteienAntragTextBlock(int index, TextBlock block) {
		parteiantragtextblocks_.set(index, block);
		// this: only one of Parteienantrag (Parteien, TextBlocks) or
		// Amtsanlass allowed
		amtsanlass_.clear();
	}

	/**
	 * Adds a textblock to the Parteienantrag textblocks
	 */
	public void addParteienAntragTextBlock(TextBlock block) {
		parteiantragtextblocks_.add(block);
		// this: only one of Parteienantrag (Parteien, TextBlocks) or
		// Amtsanlass allowed
		amtsanlass_.clear();
	}

	public ArrayList getAmtsanlassTextBlocks() {
		return amtsanlass_;
	}

	/**
	 * Get the Textblock at index ("index" starts with 0)
	 */
	public TextBlock getAmtsanlassTextBlock(int index) {
		return (TextBlock) amtsanlass_.get(index);
	}

	public void removeAmtsanlassTextBlock(int index) {
		amtsanlass_.remove(index);
	}

	/**
	 * Sets the Amtsanlass textblock at index ("index" starts with 0) to block
	 */
	public void setAmtsanlassTextBlock(int index, TextBlock block) {
		amtsanlass_.set(index, block);
		// this: only one of Parteienantrag (Parteien, TextBlocks) or
		// Amtsanlass allowed
		parteiantragparteien_.clear();
		parteiantragtextblocks_.clear();
	}

	/**
	 * Adds a textblock to the Amtsanlass textblocks
	 */
	public void addAmtsanlassTextBlock(TextBlock block) {
		// this: only one of Parteienantrag (Parteien, TextBlocks) or
		// Amtsanlass allowed
		parteiantragparteien_.clear();
		parteiantragtextblocks_.clear();
		amtsanlass_.add(block);
	}

	/**
	 * Builds the element and also changes this object. With no text at all it adds a placeholder
	 * Amtsanlass block, and a null Rechtsgrundlage becomes "". Children follow in the order
	 * Parteienantrag, Amtsanlass, Rechtsgrundlage, Kosten.
	 */
	@Override
	public Element toElement(Document doc) {
		Element spruchteil = doc.createElementNS(
				"http://reference.e-government.gv.at/namespace/notificationdata/20040510#",
				"b:Spruchteil");

		// text is required -> add placeholder text if none is specified
		if ((amtsanlass_.size() == 0)
				&& ((parteiantragparteien_.size() == 0) && (parteiantragtextblocks_
						.size() == 0))) {
			// Added through addAmtsanlassTextBlock, so it stays in the Amtsanlass list after this
			// call and is not added again on a later call.
			TextBlock block = new TextBlock();
			block.setTId("[Frist]");
			block.setTText("[Text]");
			addAmtsanlassTextBlock(block);
		}

		if ((parteiantragparteien_.size() > 0)
				|| (parteiantragtextblocks_.size() > 0)) {

			Element parteienantrag = doc.createElementNS(
					"http://reference.e-government.gv.at/namespace/notificationdata/20040510#",
					"b:Parteienantrag");
			spruchteil.appendChild(parteienantrag);

			// Text blocks go before the Partei elements inside Parteienantrag.
			for (int i = 0; i < parteiantragtextblocks_.size(); i++) {
				parteienantrag.appendChild(getParteienAntragTextBlock(i)
						.toElement(doc));
			}

			for (int i = 0; i < parteiantragparteien_.size(); i++) {
				Element parteiElement = doc
						.createElementNS(
								"http://reference.e-government.gv.at/namespace/notificationdata/20040510#",
								"b:Partei");
				Adressat partei = getParteienAntragPartei(i);
				// Sets the element name on the stored Adressat, which keeps that name afterwards.
				partei.setElementName("p:KompaktePersonenDaten");

				parteiElement.appendChild(partei.toElement(doc));

				parteienantrag.appendChild(parteiElement);
			}

		}

		// Both Parteienantrag and Amtsanlass are written when both lists are filled, which update
		// can cause.
		if (amtsanlass_.size() > 0) {
			Element amtsanlass = doc.createElementNS(
					"http://reference.e-government.gv.at/namespace/notificationdata/20040510#",
					"b:Amtsanlass");
			spruchteil.appendChild(amtsanlass);

			for (int i = 0; i < amtsanlass_.size(); i++) {
				amtsanlass.appendChild(getAmtsanlassTextBlock(i).toElement(doc));
			}
		}

		if (rechtsgrundlage_ == null) {
			rechtsgrundlage_ = "";
		}

		String formattedRechtsGrundlage = Utils
				.normalizeText(rechtsgrundlage_);
		Bescheid.addStringElement(spruchteil, doc, "b:Rechtsgrundlage",
				formattedRechtsGrundlage);

		if (kosten_.size() > 0) {
			for (int i = 0; i < kosten_.size(); i++) {
				spruchteil.appendChild(getKosten(i).toElement(doc));
			}
		}

		return spruchteil;
	}

	/**
	 * Reads values from element and appends them to the current lists without clearing them first.
	 * A missing Rechtsgrundlage gives "" rather than the default text. On an XPath error only a
	 * debug line is logged, and whatever was read up to that point stays.
	 */
	@Override
	public void update(Element element) {
		log_.debug("Updating simple eckdata:");

		try {
			{
				Node rechtsgrundlage = XPathAPI
						.selectSingleNode(element,
								"descendant-or-self::b:Rechtsgrundlage/text()");
				if (rechtsgrundlage != null) {
					log_.debug("Found Rechtsgrundlage node: "
							+ rechtsgrundlage.getNodeValue());
					rechtsgrundlage_ = rechtsgrundlage.getNodeValue();
				} else
					rechtsgrundlage_ = "";
			}
			{
				NodeList parteiantragtextbloecke = XPathAPI
						.selectNodeList(element,
								"descendant-or-self::b:Parteienantrag/b:Textblock");
				if (parteiantragtextbloecke.getLength() > 0) {
					log_.debug("Found Parteiantrag textbloecke nodes: "
							+ parteiantragtextbloecke.getLength());
					for (int i = 0; i < parteiantragtextbloecke.getLength(); i++) {
						if (parteiantragtextbloecke.item(i) instanceof Element) {
							TextBlock block = new TextBlock();
							block.update((Element) parteiantragtextbloecke
									.item(i));
							parteiantragtextblocks_.add(block);
						}
					}
				}
			}
			{
				// Must run before the Amtsanlass block. addParteienAntragPartei clears
				// amtsanlass_, so Amtsanlass blocks read earlier would be lost. Amtsanlass blocks
				// are added directly and so do not clear the Parteien.
				NodeList parteiantragparteien = XPathAPI
						.selectNodeList(element,
								"descendant-or-self::b:Parteienantrag/b:Partei/p:KompaktePersonenDaten");
				if (parteiantragparteien.getLength() > 0) {
					log_.debug("Found Parteiantrag parteien nodes: ");
					for (int i = 0; i < parteiantragparteien.getLength(); i++) {
						if (parteiantragparteien.item(i) instanceof Element) {
							Adressat partei = new Adressat();
							partei.update((Element) parteiantragparteien
									.item(i));
							addParteienAntragPartei("FIXME", partei);
						}
					}
				}
			}
			{
				NodeList amtsanlaesse = XPathAPI.selectNodeList(
						element,
						"descendant-or-self::b:Amtsanlass/b:Textblock");
				if (amtsanlaesse.getLength() > 0) {
					log_.debug("Found Amtsanlass textbloecke nodes: ");
					for (int i = 0; i < amtsanlaesse.getLength(); i++) {
						if (amtsanlaesse.item(i) instanceof Element) {
							TextBlock block = new TextBlock();
							block.update((Element) amtsanlaesse.item(i));
							amtsanlass_.add(block);
						}
					}
				}
			}
			{
				NodeList kosten = XPathAPI.selectNodeList(element,
						"descendant-or-self::b:Kosten");
				if (kosten.getLength() > 0) {
					log_.debug("Found kosten nodes: ");
					for (int i = 0; i < kosten.getLength(); i++) {
						if (kosten.item(i) instanceof Element) {
							Kosten k = new Kosten();
							k.update((Element) kosten.item(i));
							kosten_.add(k);
						}
					}
				}
			}

		} catch (TransformerException e) {
			log_.debug("Error while evaluating XPath expression: "
					+ e.getMessage());
		}

	}

	public String getSRechtsgrundlage() {
		return rechtsgrundlage_;
	}

	public void setSRechtsgrundlage(String rechtsgrundlage) {
		rechtsgrundlage_ = rechtsgrundlage;
	}

}
