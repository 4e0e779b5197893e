package solsarel.namazvakti.afganistan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds one parsed prayer-times document. Each element child of the root is a day keyed by its
 * "tarih" attribute. Until createDocument succeeds, every lookup finds nothing, as for a date that
 * the document lacks.
 */
public class XMLEngine
{
	private DocumentBuilderFactory factory = null;
	private DocumentBuilder builder = null;
	private Document document = null;
	private Element rootElement = null;
	private NodeList nodeList = null;

	public XMLEngine()
	{
		factory = DocumentBuilderFactory.newInstance();

		// don't resolve external entities; ignored where the parser doesn't support it
		try
		{
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
		}
		
		try
		{
			builder = factory.newDocumentBuilder();
			nodeList = builder.newDocument().getChildNodes();
		}
		catch (ParserConfigurationException e)
		{
			// If this fails, builder stays null and either createDocument call will throw.
			e.printStackTrace();
		}
	}

	// gets the Vakit total document from stream
	public void createDocument(InputStream dosyaAkimi)
	{
		try
		{
			// On a parse error, document and nodeList keep their earlier values, so
			// isDocumentLoaded can report a document that was loaded before.
			document = builder.parse(dosyaAkimi);
			
			getRootElement();
			getNodeList();
		}
		catch (SAXException e)
		{
			e.printStackTrace();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// gets the Vakit total document from file
	public void createDocument(File dosya)
	{
		try
		{
			document = builder.parse(dosya);
			
			getRootElement();
			getNodeList();
		}
		catch (SAXException e)
		{
			e.printStackTrace();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// fetch the root element
	private void getRootElement()
	{
		rootElement = document.getDocumentElement();
	}

	// creates a nodelist from the root child nodes
	private void getNodeList()
	{
		nodeList = rootElement.getChildNodes();
	}

	// returns the prayer times of the given date
	public String getPrayerTimes(String tarih)
	{
		String vakitler = "";

		// Linear scan where the first element with a matching tarih wins. Only the element's first
		// child node is read, so the times must be its leading text. Returns "" when no element
		// matches.
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node dugum = nodeList.item(i);

			if (dugum.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element = (Element) dugum;

				if (element.getAttribute("tarih").equals(tarih))
				{
					vakitler = element.getChildNodes().item(0).getNodeValue();
					break;
				}
			}
		}

		return vakitler.trim();
	}

	//returns the gregorian date of the given date
	public String getMiladiTarih(String tarih)
	{
		String miladiTarih = "";
		
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node dugum = nodeList.item(i);
			
			if(dugum.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element = (Element) dugum;
				
				if(element.getAttribute("tarih").equals(tarih))
				{
					miladiTarih = element.getAttribute("miladiTarih");
					break;
				}
			}
		}
		
		// DOM getAttribute returns "" for an absent attribute, so a match without miladiTarih and
		// no match give the same result.
		return miladiTarih;
	}
	
	public String getPersianDate(String tarih) {
        String persianDate = "";

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node dugum = nodeList.item(i);

            if (dugum.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) dugum;

                if (element.getAttribute("tarih").equals(tarih)) {
                    persianDate = element.getAttribute("persianDate");
                    break;
                }
            }
        }

        return persianDate;
    }
    
    // returns the first date of the document,
	// which is the first available date on the document
	public String getFirstDate()
	{
		Node dugum;
		Element element;
		String tarih = "";
		
		// Skips elements with no tarih attribute and returns "" only if none has one.
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			dugum = nodeList.item(i);
			
			if(dugum.getNodeType() == Node.ELEMENT_NODE)
			{
				element = (Element) dugum;
				tarih = element.getAttribute("tarih");
				if(!tarih.equals(""))
					break;
			}
		}
		
		return tarih;
	}

	public boolean isDocumentLoaded()
	{
		if(document != null)
			return true;
		else
			return false;
	}

    // returns the last date of the document,
	// which is the last available date om the document
	public String getLastDate()
	{
		Node dugum;
		String tarih = "";
		Element element;
			
		// Unlike getFirstDate, this does not skip a missing tarih; the last element child decides
		// the result even when its tarih is empty.
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			dugum = nodeList.item(i);

			if (dugum.getNodeType() == Node.ELEMENT_NODE)
			{
				element = (Element) dugum;

				tarih = element.getAttribute("tarih");
			}
		}

		return tarih;
	}
	
	public String getDayofYear(String tarih)
	{
		String gun = "";
		
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			Node dugum = nodeList.item(i);
			
			if(dugum.getNodeType() == Node.ELEMENT_NODE)
			{
				Element element = (Element) dugum;
				
				if(element.getAttribute("tarih").equals(tarih))
				{
					gun = element.getAttribute("gun");
					break;
				}
			}
		}
		
		return gun;
	}
}
