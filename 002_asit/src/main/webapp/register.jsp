<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Where the citizen-card software goes after BPKCalculatorServlet registered the identity link: action=success|error, errorcode. --%>
<html>
<head><title>Registrierung</title></head>
<body>
<h1>Registrierung</h1>
<p>Ergebnis: ${param.action}</p>
<% if (request.getParameter("errorcode") != null) { %><p>Fehler: ${param.errorcode}</p><% } %>
</body>
</html>
