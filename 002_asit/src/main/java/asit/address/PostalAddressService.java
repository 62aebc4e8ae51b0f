/*
 * Handles the form actions for editing a postal address and the extra key-data entries of a
 * notice. Person addresses move through FlowControl: save copies the validated form into a new
 * KompPostalAddress, stores it under location, mainlocation and index, and then redirects to the
 * backlink page. edit and createnew fill the form from a stored or a blank address and show
 * postaladdress.jsp. The key-data actions work on the list returned by getBWeitereEckDaten() of
 * the Bescheid kept in the session under "Bescheid". Failures are put on the request through
 * asit.state.Error and forwarded to error.jsp.
 */
package asit.address;

import asit.bescheid.Bescheid;
import asit.bescheid.EckData;
import asit.control.FlowControl;
import asit.control.FlowControlException;
import asit.moa.client.deliver.address.KompPostalAddress;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction calls one of these public methods by name, taken from a request parameter
 * set in the action mapping.
 */
public class PostalAddressService extends DispatchAction {
    /**
     * One static logger is shared by all instances and every dispatch method.
     */
    public static Log log_ =
        LogFactory.getLog(PostalAddressService.class.getName());

    public ActionForward save(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        // validation
        ActionMessages errors = form.validate(mapping, request);

        // Any validation message sends the user back to the address form with the errors saved,
        // and nothing is stored.
        if (errors.size() > 0) {
            saveErrors(request, errors);
            // forward to create-form
            return new ActionForward("/postaladdress.jsp");
        }

        log_.debug("Entering PERSON save method.");
        log_.debug("Location: " + request.getParameter("location"));
        log_.debug("MainLocation: " + request.getParameter("mainlocation"));

        String backlink = request.getParameter("backlink");
        log_.debug("Backlink: " + backlink);
        // Both values default to 0, and parsing stops at the first failure: with index "2" and
        // mainlocation "x" the result is index 2 and mainlocation 0, while a missing index (null
        // makes parseInt throw NumberFormatException) leaves both at 0.
        int index = 0;
        int mainlocation = 0;
        try {
            index = Integer.parseInt(request.getParameter("index"));
            mainlocation =
                Integer.parseInt(request.getParameter("mainlocation"));
        } catch (NumberFormatException nfe) {
            log_.debug("Error while parsing integer: " + nfe.getMessage());
        }

        try {
            KompPostalAddress addr = new KompPostalAddress();
            // BeanUtils copies the form's readable properties onto the same-named writable
            // properties of the new address, so form and bean must share property names.
            BeanUtils.copyProperties(addr, form);

            // finally, we use the copied properties to store them in the
            // person element
            log_.debug("Saving person");
            // The address is stored in the slot chosen by the location parameter, mainlocation and
            // index; edit reads the same slot back.
            FlowControl.setPostalAddress(request
                .getParameter("location"), mainlocation, index,
                addr, request);
            log_.debug("Redirecting back to backlink");
            // The true flag makes this a redirect, so the browser requests "/" plus backlink; a
            // missing backlink yields the path "/null".
            return new ActionForward("/" + backlink, true);

        } catch (FlowControlException e) {
            asit.state.Error error = new asit.state.Error(e.getShortMessage(), e
                .getMessage());
            error.updateRequest(request);
            return new ActionForward("/error.jsp");

        } catch (Exception e) {
            // This broad catch also covers reflection failures from BeanUtils, and the detail text
            // starts with the exception class name.
            asit.state.Error error =
                new asit.state.Error("Fehler beim Bearbeiten der Personendaten",
                    e.getClass().getName() + " - " + e.getMessage());
            error.updateRequest(request);
            return new ActionForward("/error.jsp");
        }
    }

    public ActionForward edit(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        log_.debug("Entering edit method.");

        String backlink = request.getParameter("backlink");
        log_.debug("Backlink: " + backlink);
        int index = 0;
        int mainlocation = 0;
        try {
            index = Integer.parseInt(request.getParameter("index"));
            mainlocation =
                Integer.parseInt(request.getParameter("mainlocation"));
        } catch (NumberFormatException nfe) {
            log_.debug("Error while parsing integer: " + nfe.getMessage());
        }

        try {
            // This reads the slot that save writes, keyed by the same three values, which take the
            // same defaults when they fail to parse.
            KompPostalAddress addr =
                FlowControl.getPostalAddress(request
                    .getParameter("location"), mainlocation, index,
                    request);
            // The copy runs in the other direction from save: the stored bean fills the form so
            // the JSP shows its current values.
            BeanUtils.copyProperties(form, addr);
            return new ActionForward("/postaladdress.jsp");
        } catch (FlowControlException e) {
            asit.state.Error error = new asit.state.Error(e.getShortMessage(), e
                .getMessage());
            error.updateRequest(request);
            return new ActionForward("/error.jsp");
        } catch (Exception e) {
            asit.state.Error error =
                new asit.state.Error("Fehler beim Bearbeiten der Personendaten",
                    e.getMessage());
            error.updateRequest(request);
            return new ActionForward("/error.jsp");
        }
    }

    public ActionForward createnew(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        log_.debug("Entering createnew method.");

        String backlink = request.getParameter("backlink");
        log_.debug("Backlink: " + backlink);
        try {
            KompPostalAddress addr = new KompPostalAddress();
            // Copying a fresh address over the form resets every shared property to the defaults
            // of a new KompPostalAddress, so the JSP opens as an empty form.
            BeanUtils.copyProperties(form, addr);
            return new ActionForward("/postaladdress.jsp");
        } catch (Exception e) {
            asit.state.Error error =
                new asit.state.Error("Fehler beim Bearbeiten der Personendaten",
                    e.getMessage());
            error.updateRequest(request);
            return new ActionForward("/error.jsp");
        }
    }

    // Eckdaten
    public ActionForward saveeckdata(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        request.getParameter("location");
        String index = request.getParameter("index");
        int idx = 0;
        try {
            idx = Integer.parseInt(index);
        } catch (NumberFormatException nfe) {
            log_.debug("Error while parsing integer: " + nfe.getMessage());
        }

        // The notice must already be in the session; if it is missing, the first use below throws
        // inside the try and the user is sent to error.jsp.
        Bescheid notification =
            (Bescheid) request.getSession().getAttribute("Bescheid");

        try {
            EckData ed = null;
            // An index within the list updates that entry, and any larger index appends one new
            // entry at the end: with 3 entries, idx 3 and idx 7 both add the entry at position 3.
            if (idx < notification.getBWeitereEckDaten().size())
                ed = (EckData) notification.getBWeitereEckDaten().get(idx);
            else {
                // A new entry is a KompPostalAddress, which can be stored as EckData.
                ed = new KompPostalAddress();
                notification.getBWeitereEckDaten().add(ed);
            }
            // Only the field name is taken from the request; the action form is not read here.
            ed.setEFeldName(request.getParameter("EFeldName"));
            // After saving, control goes to the notification display action and not back to the
            // key-data form.
            return new ActionForward("/NotificationService.do?action=display");
        } catch (Exception e) {
            asit.state.Error error = new asit.state.Error("Error", e.getMessage());
            error.updateRequest(request);
            return new ActionForward("/error.jsp");
        }

    }

    public ActionForward editeckdata(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        request.getParameter("location");
        String index = request.getParameter("index");
        int idx = 0;
        try {
            idx = Integer.parseInt(index);
        } catch (NumberFormatException nfe) {
            log_.debug("Error while parsing integer: " + nfe.getMessage());
        }
        // Here the lookup comes before the try, so a missing Bescheid or an idx outside 0 to
        // size-1 throws out of this method and does not reach error.jsp.
        Bescheid notification =
            (Bescheid) request.getSession().getAttribute("Bescheid");

        int size = notification.getBWeitereEckDaten().size();
        log_.debug("Eckdaten size: " + size);
        EckData data = (EckData) notification.getBWeitereEckDaten().get(idx);
        log_.debug("Feldname: " + data.getEFeldName());

        log_.debug("PostalAddress: " + (data == null));

        try {
            log_.debug("Kopiere daten in bean");
            // The chosen entry's properties fill the form so eckdataperson.jsp can show them for
            // editing.
            BeanUtils.copyProperties(form, data);
            log_.debug("Forwarde");
            return new ActionForward("/eckdataperson.jsp");
        } catch (Exception e) {
            asit.state.Error error = new asit.state.Error("Error", e.getMessage());
            error.updateRequest(request);
            return new ActionForward("/error.jsp");
        }
    }

    public ActionForward createeckdata(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        request.getParameter("location");
        String index = request.getParameter("index");
        int idx = 0;
        try {
            idx = Integer.parseInt(index);
        } catch (NumberFormatException nfe) {
            log_.debug("Error while parsing integer: " + nfe.getMessage());
        }
        Bescheid notification =
            (Bescheid) request.getSession().getAttribute("Bescheid");

        notification.getBWeitereEckDaten().size();
        // The blank entry only supplies empty form values and is never added to the list;
        // saveeckdata appends an entry later when the submitted index is not less than the list
        // size.
        EckData data = new KompPostalAddress();

        try {
            // Any BeanUtils failure here goes to error.jsp with the plain message "Error" and the
            // exception text.
            BeanUtils.copyProperties(form, data);
            return new ActionForward("/eckdataperson.jsp");
        } catch (Exception e) {
            asit.state.Error error = new asit.state.Error("Error", e.getMessage());
            error.updateRequest(request);
            return new ActionForward("/error.jsp");
        }
    }
}
