<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The field name of one of the Bescheid's further key data (PostalAddressService, action=saveeckdata). --%>
<html>
<head><title>Weitere Eckdaten</title></head>
<body>
<h1>Weitere Eckdaten</h1>
<html:form action="/PostalAddressService">
<input type="hidden" name="action" value="saveeckdata">
<input type="hidden" name="index" value="${param.index}">
Feldname: <html:text property="EFeldName"/>
<html:submit value="Speichern"/>
</html:form>
</body>
</html>
