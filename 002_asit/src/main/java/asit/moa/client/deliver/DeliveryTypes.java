/*
 * String names of the three delivery kinds, mail, robot and moazs, with ALL gathering them into
 * one set.
 */
package asit.moa.client.deliver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface DeliveryTypes {
    public static final String MAIL = "mail";
    public static final String ROBOT = "robot";
    public static final String MOAZS = "moazs";
    public static final Set ALL = new HashSet(Arrays.asList(new String[]{MAIL, ROBOT, MOAZS}));
}
