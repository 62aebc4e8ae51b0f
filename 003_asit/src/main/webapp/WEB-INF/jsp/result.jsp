<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The result overview (ShowResultAction): the file, each signature with its checks, the downloads. --%>
<html>
<head><title><s:text name="label.title"/></title></head>
<body>
<h1><s:text name="label.result"/></h1>
<table>
  <tr><th><s:text name="label.filename"/></th><td><s:property value="vRecord.fileName"/></td></tr>
  <tr><th><s:text name="label.filetype"/></th><td><s:property value="docTypeString"/></td></tr>
  <tr><th><s:text name="label.filesize"/></th><td><s:property value="formatedFileSize"/></td></tr>
</table>
<s:iterator value="fileAnnotations">
  <p><s:if test="annotationKey != null"><s:property value="getText(annotationKey)"/></s:if><s:else><s:property value="annotationText"/></s:else></p>
</s:iterator>
<table>
  <tr><th>#</th><th><s:text name="label.signer"/></th><th><s:text name="label.signaturecheck"/></th>
    <th><s:text name="label.certificatecheck"/></th><th><s:text name="label.annotations"/></th><th></th></tr>
  <s:iterator value="vRecord.signatureVerificationResults" status="sig">
  <tr>
    <td><s:property value="#sig.count"/></td>
    <td><s:property value="getCommonName(subjectName)"/></td>
    <td><s:if test="!isVerificationTypeX509(#sig.count)"><s:property value="getText('verification.result.label.checks.'
      + typeOfVerification.name().toLowerCase() + '.signature.code' + signatureCheckCode)"/></s:if></td>
    <td><s:property value="getText('verification.result.label.checks.' + typeOfVerification.name().toLowerCase()
      + '.certificate.code' + certificateCheckCode)"/></td>
    <td><s:property value="getAnnotationsString(#sig.count)"/></td>
    <td><a href="<s:url action="details"><s:param name="page" value="#sig.count"/><s:param name="request_locale" value="locale.language"/></s:url>"><s:text name="label.details"/></a>
      <a href="<s:url action="download"><s:param name="action">certificate</s:param><s:param name="page" value="#sig.count"/></s:url>"><s:text name="label.certificate"/></a>
      <s:iterator value="signedDataArray" status="data">
        <a href="<s:url action="download"><s:param name="action">signedData</s:param><s:param name="page" value="#sig.count"/><s:param name="signedDataReference" value="#data.index"/></s:url>"><s:text name="label.signeddata"/></a>
      </s:iterator></td>
  </tr>
  </s:iterator>
</table>
<s:iterator value="vRecord.signatureVerificationResults"><s:iterator value="signatureAnnotations">
  <p>[<s:property value="aeh.getAnnotationIndexAsText(top)"/>]
    <s:if test="annotationKey != null"><s:property value="getText(annotationKey)"/></s:if><s:else><s:property value="annotationText"/></s:else></p>
</s:iterator></s:iterator>
<p><a href="<s:url action="download"><s:param name="action">downloadFile</s:param></s:url>"><s:text name="label.file"/></a> |
  <a href="<s:url action="download"><s:param name="action">downloadProtocol</s:param><s:param name="request_locale" value="locale.language"/></s:url>"><s:text name="label.report"/></a> |
  <a href="<s:url action="start"/>"><s:text name="label.back"/></a></p>
</body>
</html>
