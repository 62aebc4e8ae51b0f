package asit.moa.moaid;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Citizen {

  private String givenName_ = null;
  private String familyName_ = null;
  private Date dateOfBirth_ = null;
  
  public Citizen(String givenName, String familyName, Date dateOfBirth) {
    givenName_ = givenName;
    familyName_ = familyName;
    dateOfBirth_ = dateOfBirth;
  }
  
  public String toString() {
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    return givenName_ + " " + familyName_ + " (" + format.format(dateOfBirth_) + ")";
  }
  
  public boolean equals(Object obj) {
    return toString().equals(obj.toString());
  }
  
  public int hashCode() {
    return toString().hashCode();
  }
  
  /**
   * @return Returns the dateOfBirth_.
   */
  public Date getDateOfBirth() {
    return dateOfBirth_;
  }

  /**
   * @param dateOfBirth
   *          The dateOfBirth_ to set.
   */
  public void setDateOfBirth(Date dateOfBirth) {
    dateOfBirth_ = dateOfBirth;
  }

  /**
   * @return Returns the familyName_.
   */
  public String getFamilyName() {
    return familyName_;
  }

  /**
   * @param familyName
   *          The familyName_ to set.
   */
  public void setFamilyName(String familyName) {
    familyName_ = familyName;
  }

  /**
   * @return Returns the givenName_.
   */
  public String getGivenName() {
    return givenName_;
  }

  /**
   * @param givenName
   *          The givenName_ to set.
   */
  public void setGivenName(String givenName) {
    givenName_ = givenName;
  }

  public static void main(String[] args) {
  }

}
