<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The page of a FrontEndServlet: titles and content of its ContentFactory (session attributes). --%>
<html>
<head><title>${PAGE_TITLE}</title><base href="${DISPATCH_BASE_URI}"></head>
<body>
<h1>${DISPATCH_TITLE}</h1>
<h2>${FORM_TITLE}</h2>
${DISPATCH_CONTENT}
</body>
</html>
