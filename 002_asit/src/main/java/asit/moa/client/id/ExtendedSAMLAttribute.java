package asit.moa.client.id;

/**
 * This is the SAMLAttribute basic interface.
 * 
 */
public interface ExtendedSAMLAttribute {

	/**
	 * Method getValue.
	 * @return Object
	 */
	public Object getValue();
	/**
	 * Method getName.
	 * @return String
	 */
	public String getName();
	/**
	 * Method getNameSpace.
	 * @return String
	 */
	public String getNameSpace();
}
