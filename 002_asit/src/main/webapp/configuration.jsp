<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The configuration form of ConfigurationService (/WEB-INF/res/config.properties). --%>
<html>
<head><title>Konfiguration</title></head>
<body>
<h1>Konfiguration</h1>
<p>${SUCCESS_MESSAGE}</p>
<html:errors/>
<html:form action="/ConfigurationService">
<table>
<tr><td>MOA-SS URL</td><td><html:text property="MOASSHost" size="70"/></td></tr>
<tr><td>MOA-SS KeyIdentifier</td><td><html:text property="MOASSKeyIdentifier"/></td></tr>
<tr><td>MOA-SP URL</td><td><html:text property="MOASPHost" size="70"/></td></tr>
<tr><td>MOA-SP TrustProfile</td><td><html:text property="MOASPTrustProfile"/></td></tr>
<tr><td>MOA-SP Zertifikat</td><td><html:text property="MOASPCertificate" size="70"/></td></tr>
<tr><td>MOA-ZS URL</td><td><html:text property="MOAZSURL" size="70"/></td></tr>
<tr><td>Stylesheet URL</td><td><html:text property="SSURL" size="70"/></td></tr>
<tr><td>Absender</td><td><html:text property="MOASender"/></td></tr>
<tr><td>MOA-ZS Absender</td><td><html:text property="MOAZSSender"/></td></tr>
<tr><td>MOA-ZS KeyIdentifier</td><td><html:text property="MOAZSKeyIdentifier"/></td></tr>
</table>
<html:submit value="Speichern"/>
</html:form>
</body>
</html>
