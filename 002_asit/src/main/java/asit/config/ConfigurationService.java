/*
 * Struts action for a configuration form. If the request parameter "action" is "change", it
 * reloads the form from the configuration file through the servlet context and forwards to
 * "failure". Otherwise it validates the submitted form and either returns to the input page with
 * the errors or writes the file and forwards to "success".
 */
package asit.config;

import asit.state.Success;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

public class ConfigurationService extends Action {
	public static Log log_ = LogFactory.getLog(ConfigurationService.class.getName());

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log_.debug("Entering configuration");
		// The mapping must bind a Configuration form, or this cast throws ClassCastException.
		Configuration config = (Configuration) form;
		if ("change".equals(request.getParameter("action"))) {
			log_.debug("Loading configuration");
			config.loadFromConfigFile(request.getSession().getServletContext());
			return  mapping.findForward("failure");
		}
		ActionMessages errors = config.validate(mapping, request);		
		log_.debug("Number of errors in configuration form found: " + errors.size());
		if (errors.size() > 0) {
			saveErrors(request, errors);
			// Sends the user back to the mapping's input page, where the saved errors can be
			// shown.
			return new ActionForward(mapping.getInput());
		}
		
		log_.debug("Ok, it seems all ok, we save the new configuration.");
		// Writing happens only after validation finds no errors.
		config.writeToConfigFile(request.getSession().getServletContext());
		Success success = new Success("Konfiguration erfolgreich aktualisiert.", "Konfiguration erfolgreich aktualisiert.");
		// Puts the success message on the request for the "success" view.
		success.updateRequest(request);
		return mapping.findForward("success");
	}
}
