/*
 * Stand-in for IAIK's at.iaik.commons.webapp.WebLink: a link that a status page shows.
 */
package at.iaik.commons.webapp;

public class WebLink {
}
