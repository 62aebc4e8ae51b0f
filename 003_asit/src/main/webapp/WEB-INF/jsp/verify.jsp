<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The upload form (FileUploadAction): the signed file and, for detached signatures, the signed files. --%>
<html>
<head><title><s:text name="label.title"/></title></head>
<body>
<h1><s:text name="label.title"/></h1>
<s:actionerror/>
<form action="<s:url action="verify"/>" method="post" enctype="multipart/form-data">
  <p><label><s:text name="label.upload.file"/> <input type="file" name="fileUpload"/></label></p>
  <s:if test="isDetachedSignatureEnabled()">
    <p><label><s:text name="label.upload.detached"/> <input type="file" name="fileUploadDetachedArray" multiple="multiple"/></label></p>
  </s:if>
  <p><s:text name="label.upload.maxsize"><s:param value="maximumFileSize"/></s:text></p>
  <p><input type="submit" value="<s:text name="label.upload.submit"/>"/></p>
</form>
<p><a href="<s:url action="start"><s:param name="request_locale">de</s:param></s:url>">Deutsch</a> |
   <a href="<s:url action="start"><s:param name="request_locale">en</s:param></s:url>">English</a></p>
</body>
</html>
