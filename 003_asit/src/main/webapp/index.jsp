<% response.sendRedirect("start.action"); %>
