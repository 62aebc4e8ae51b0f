<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%-- The Bescheid being edited (session attribute Bescheid, NotificationService action=display). --%>
<html>
<head><title>Bescheid ${Bescheid.BGeschaeftszahl}</title></head>
<body>
<h1>Bescheid ${Bescheid.BGeschaeftszahl}: ${Bescheid.BBetreff}</h1>
<h2>Adressat</h2>
<p>${Bescheid.BAdressatPerson}<br>${Bescheid.BAdressatAddress}
 <a href="PostalAddressService.do?action=edit&amp;location=address&amp;backlink=NotificationService.do%3Faction%3Ddisplay">Adresse bearbeiten</a></p>
<h2>Weitere Eckdaten</h2>
<ul>
<logic:iterate id="eckdaten" name="Bescheid" property="BWeitereEckDaten" indexId="index">
<li>${eckdaten.EFeldName}: ${eckdaten.EDescription} <a href="PostalAddressService.do?action=editeckdata&amp;index=${index}">bearbeiten</a></li>
</logic:iterate>
</ul>
<p><a href="ShowBescheid">Bescheid als XML</a></p>
</body>
</html>
