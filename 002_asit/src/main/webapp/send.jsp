<%@ page contentType="text/html; charset=UTF-8" %>
<%-- MOA-ZS quick test: the form, and the answer that MOAZSClientQuickTest sets (type, mzsid, appid, errcode, errtext). --%>
<html>
<head><title>MOA-ZS Schnelltest</title></head>
<body>
<h1>MOA-ZS Schnelltest</h1>
<% if (request.getAttribute("type") != null) { %>
<p>Antwort: ${type}<br>MZS-ID: ${mzsid}<br>Anwendungs-ID: ${appid}</p>
<% if (request.getAttribute("errcode") != null) { %><p>Fehler ${errcode}: ${errtext}</p><% } %>
<% } %>
<form action="MOAZSClientQuickTest" method="post">
<table>
<tr><td>MOA-ZS URL</td><td>${initParam.moazsurl}</td></tr>
<tr><td>Absender-Profil</td><td><input name="senderdata"></td></tr>
<tr><td>Schl&uuml;sselgruppe</td><td><input name="keygroup" value="KG_allgemein"></td></tr>
<tr><td>Vorname</td><td><input name="vorname"></td></tr>
<tr><td>Nachname</td><td><input name="nachname"></td></tr>
<tr><td>E-Mail</td><td><input name="email"></td></tr>
<tr><td>Anwendungs-ID</td><td><input name="appid"></td></tr>
<tr><td>Inhalt (anhang.txt)</td><td><textarea name="data" rows="4" cols="60"></textarea></td></tr>
</table>
<input type="submit" value="Zustellen">
</form>
</body>
</html>
