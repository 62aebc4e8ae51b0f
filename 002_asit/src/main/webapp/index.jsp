<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Paper notification (Zustellungsverstaendigung): the form of PapierVerificationService with its errors per field. --%>
<html>
<head><title>Zustellungsverst&auml;ndigung pr&uuml;fen</title></head>
<body>
<h1>Zustellungsverst&auml;ndigung pr&uuml;fen</h1>
<form action="PapierVerificationService" method="post">
<table>
<tr><td>Absender</td><td><input name="sender" value="${param.sender}"> ${errors.sender}</td></tr>
<tr><td>Gesch&auml;ftszahl</td><td><input name="gz" value="${param.gz}"> ${errors.gz}</td></tr>
<tr><td>Zustellqualit&auml;t</td><td><input name="zq" value="${param.zq}"></td></tr>
<tr><td>Zustellserver</td><td><input name="zuse" value="${param.zuse}"> ${errors.zuse}</td></tr>
<tr><td>Erste Verst&auml;ndigung (JJJJ-MM-TT)</td><td><input name="erste" value="${param.erste}"> ${errors.erste}</td></tr>
<tr><td>Zweite Verst&auml;ndigung (JJJJ-MM-TT)</td><td><input name="zweite" value="${param.zweite}"> ${errors.zweite}</td></tr>
<tr><td>Name</td><td><input name="name" value="${param.name}"> ${errors.name}</td></tr>
<tr><td>Strasse</td><td><input name="strasse" value="${param.strasse}"> ${errors.strasse}</td></tr>
<tr><td>Postleitzahl</td><td><input name="plz" value="${param.plz}"> ${errors.plz}</td></tr>
<tr><td>Gemeinde</td><td><input name="gemeinde" value="${param.gemeinde}"> ${errors.gemeinde}</td></tr>
<tr><td>Signaturzeitpunkt</td><td><input name="sigtime" value="${param.sigtime}"> ${errors.sigtime}</td></tr>
<tr><td>Signaturwert</td><td><textarea name="sigvalue" rows="4" cols="60">${param.sigvalue}</textarea> ${errors.sigvalue}</td></tr>
</table>
<input type="submit" name="verify" value="Pr&uuml;fen"> <input type="submit" name="preview" value="PDF-Vorschau">
</form>
</body>
</html>
