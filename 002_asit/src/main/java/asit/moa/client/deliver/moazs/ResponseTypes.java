package asit.moa.client.deliver.moazs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * This class encapsulates the ResponseTypes.
 * It is used to retrieve the available types and defines the constants.
 */
public interface ResponseTypes
{
	public final static String PARTIAL_SUCCESS = "PartialSuccess";
	public final static String SUCCESS = "Success";
	public final static String ERROR = "Error";

	public final static Set ALL =
		new HashSet(Arrays.asList(new String[] {PARTIAL_SUCCESS, SUCCESS, ERROR}));
}
