package asit.bescheid;

import asit.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class represents a list of available templates.
 * You can list, add, delete, update templates.
 *
 */


public class Bescheide {
  
  protected String file_ = null;
  
  protected ArrayList bescheiddaten_ = new ArrayList();
  
  public int getFileCount(ServletContext context) throws Exception {
   file_ = context.getRealPath("/WEB-INF/res/bescheide/");
   File f = new File(file_);
   if (!f.exists()) f.mkdirs();
   return f.listFiles()!=null ? f.listFiles().length : 0;
  }
  
  public void loadDefaults(ServletContext context) throws ParserConfigurationException, SAXException, IOException {
    file_ = context.getRealPath("/WEB-INF/res/bescheide/");
    File f = new File(file_);
    if (!f.exists()) f.mkdirs();
    DocumentBuilderFactory dbf = Utils.getDocumentBuilderFactory();
    dbf.setNamespaceAware(true);
    DocumentBuilder db = dbf.newDocumentBuilder();

    File[] files = f.listFiles();
    if (files != null)
     Arrays.sort(files, new Comparator() {
      public int compare(Object a, Object b) {
       String na = ((File) a).getName();
       String nb = ((File) b).getName();
       if (na.length() != nb.length()) return na.length() - nb.length();
       return na.compareTo(nb);
      }
     });
    if (files != null)
     for (int i=0; i<files.length; i++) {
      BescheidDaten daten = new BescheidDaten();
      daten.update(db.parse(files[i]).getDocumentElement());
      bescheiddaten_.add(daten);
     }

  }
  
  /**
   * Entfernt das Bescheid im gewuenschten Index.
   * @param index Der Index des zu entfernenden Bescheides.
   */
  public void delete(int index) {
   
   try {
    // all files are removed and the remaining entries are saved again
    File dir = new File(file_);
    File[] files = dir.listFiles();
    if (files != null) 
     for (int i=0; i<files.length; i++) files[i].delete();
   
    bescheiddaten_.remove(index);
    
    for (int i=0; i<bescheiddaten_.size(); i++) save(i);
    } catch (Exception e) { e.printStackTrace(); }
   
  }
  
  /**
   * Speichert die Daten eines Bescheides
   * @param index Der Index des Bescheides
   */
  public void save(int index) {
   try { 
   DocumentBuilderFactory dbf = Utils.getDocumentBuilderFactory();
   dbf.setNamespaceAware(false);
   DocumentBuilder db = dbf.newDocumentBuilder();	
   Document doc = db.newDocument();
   Element vorlage = ((BescheidDaten) bescheiddaten_.get(index)).toElement(doc);
   // The target directory comes from file_, which only getFileCount or loadDefaults set. Existing
   // files for the same index are overwritten.
   Utils.serializeElement(vorlage, new FileOutputStream(file_  + "/" + getLeadingZero(index) + ".xml"));
   } catch (Exception e) { e.printStackTrace(); }
  }
  
  /**
   * Fuegt einen Bescheid ans Ende der Liste
   * @param bescheid Der Bescheid, welcher hinzugefuegt wird.
   */
  public void add(BescheidDaten bescheid) {
    bescheiddaten_.add(bescheid);
   }
  
  public static String getLeadingZero(int n) {
    // Indices below 10 get one leading zero, for example 3 becomes 03 and 12 stays 12.
    if (n < 10) return "0" + n;
    return "" + n;
  }
  
  
  public ArrayList getBescheidDaten() {
   return bescheiddaten_;
  }
  
}
