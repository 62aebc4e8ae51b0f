<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The result of MOA-SP as Utils.mapVerifyResultToJSP sets it. --%>
<html>
<head><title>Pr&uuml;fergebnis</title></head>
<body>
<h1>Pr&uuml;fergebnis</h1>
<h2>Signatur</h2>
<p>${CHECK_SIGNATURE}</p>
<h2>Zertifikat</h2>
<p>${CHECK_CERTIFICATE}</p>
<table>
<tr><td>Signator</td><td>${SIGNER_NAME}, ${SIGNER_ORGANIZATIONAL_UNIT}, ${SIGNER_ORGANIZATION}, ${SIGNER_COUNTRY}</td></tr>
<tr><td>Aussteller</td><td>${ISSUER_NAME}, ${ISSUER_ORGANIZATIONAL_UNIT}, ${ISSUER_ORGANIZATION}, ${ISSUER_COUNTRY}</td></tr>
<tr><td>Seriennummer</td><td>${CERT_SERIAL_NUMBER}</td></tr>
<tr><td>Zertifikat</td><td>${CERT_QUALITY}</td></tr>
</table>
<p><a href="index.jsp">Weitere Verst&auml;ndigung pr&uuml;fen</a></p>
</body>
</html>
