package asit.bescheid;

import java.util.ArrayList;

/**
 * The list of further "Eckdaten" (EckData) of a Bescheid.
 */
public class WeitereEckDaten extends ArrayList {
}
