<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The error page: the action's errors, or the texts of the exception that was mapped to it (struts.xml). --%>
<html>
<head><title><s:text name="label.title"/></title></head>
<body>
<h1><s:text name="label.error"/></h1>
<s:actionerror/>
<s:if test="exception.titleKey != null">
  <h2><s:text name="%{exception.titleKey}"/></h2>
  <p><s:text name="%{exception.infotextKey}"/></p>
  <h3><s:text name="%{exception.subtitleKey}"/></h3>
  <p><s:text name="%{exception.messageKey}"/></p>
</s:if>
<s:elseif test="exception != null">
  <p><s:text name="EXCEPTION.OPERATION.INTERNAL.ERROR"/></p>
</s:elseif>
<p><a href="<s:url action="start"/>"><s:text name="label.back"/></a></p>
</body>
</html>
