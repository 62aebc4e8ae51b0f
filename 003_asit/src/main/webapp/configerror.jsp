<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<%-- Shown by the ConfigFilter (web.xml) while the configuration is not loaded. --%>
<html>
<head><title>Signaturpr&uuml;fung / Signature Verification</title></head>
<body>
<h1>Konfigurationsfehler / Configuration error</h1>
<p>Die Konfiguration des Signaturpr&uuml;fdienstes konnte nicht geladen werden.</p>
<p>The configuration of the Signature Verification Service could not be loaded.</p>
</body>
</html>
