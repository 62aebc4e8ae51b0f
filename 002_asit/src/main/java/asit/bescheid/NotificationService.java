package asit.bescheid;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Shows the Bescheid being edited (action=display). When the session holds
 * none, the first template of Bescheide is put into the session under
 * "Bescheid".
 */
public class NotificationService extends DispatchAction {

	public ActionForward display(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (request.getSession().getAttribute("Bescheid") == null) {
			Bescheide bescheide = new Bescheide();
			bescheide.loadDefaults(request.getSession().getServletContext());
			BescheidDaten daten = (BescheidDaten) bescheide.getBescheidDaten().get(0);
			request.getSession().setAttribute("Bescheid", daten.getBescheid());
		}
		return new ActionForward("/bescheid.jsp");
	}
}
