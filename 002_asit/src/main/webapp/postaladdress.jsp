<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- A postal address of the Bescheid (PostalAddressService, action=save); the countries of countries.txt. --%>
<jsp:useBean id="staaten" class="asit.moa.client.deliver.address.KompPostalAddress"/>
<html>
<head><title>Postadresse</title></head>
<body>
<h1>Postadresse</h1>
<html:errors/>
<html:form action="/PostalAddressService">
<input type="hidden" name="action" value="save">
<input type="hidden" name="location" value="${param.location}">
<input type="hidden" name="mainlocation" value="${param.mainlocation}">
<input type="hidden" name="index" value="${param.index}">
<input type="hidden" name="backlink" value="${param.backlink}">
<table>
<tr><td>Staat</td><td><html:select property="PStaatsangehoerigkeit"><html:option value="- kein -">- kein -</html:option><html:options name="staaten" property="PStaaten"/></html:select></td></tr>
<tr><td>Postleitzahl</td><td><html:text property="PPostleitzahl"/></td></tr>
<tr><td>Gemeinde</td><td><html:text property="PGemeinde"/></td></tr>
<tr><td>Strasse</td><td><html:text property="PStrassenname"/></td></tr>
<tr><td>Hausnummer</td><td><html:text property="POrientierungsnummer"/></td></tr>
<tr><td>Geb&auml;ude</td><td><html:text property="PGebaeude"/></td></tr>
<tr><td>T&uuml;r</td><td><html:text property="PNutzungseinheitsnummer"/></td></tr>
</table>
<html:submit value="Speichern"/>
</html:form>
</body>
</html>
