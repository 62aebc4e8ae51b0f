<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>${ERROR_TITLE}</title></head>
<body>
<h1>${ERROR_TITLE}</h1>
<p>${ERROR_MESSAGE}</p>
</body>
</html>
