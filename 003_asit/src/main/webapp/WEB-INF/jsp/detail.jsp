<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib prefix="s" uri="/struts-tags" %><!DOCTYPE html>
<%-- The detail page of one signature (DetailPageAction), in the language of request_locale. --%>
<html>
<head><title><s:text name="label.title"/></title></head>
<body>
<h1><s:text name="label.signature"/> <s:property value="page"/></h1>
<p><a href="<s:url action="details"><s:param name="page" value="page"/><s:param name="request_locale">de</s:param></s:url>">Deutsch</a> |
   <a href="<s:url action="details"><s:param name="page" value="page"/><s:param name="request_locale">en</s:param></s:url>">English</a></p>
<table>
  <tr><th><s:text name="label.signer"/></th><td><s:iterator value="getCommonNames(true)"><s:property/> </s:iterator>
    <s:iterator value="getTitles(true)"><s:property/> </s:iterator><s:iterator value="getOrganizationalUnits(true)"><s:property/> </s:iterator>
    <s:iterator value="getOrganizations(true)"><s:property/> </s:iterator><s:iterator value="getCountries(true)"><s:property/> </s:iterator>
    <s:iterator value="getEmailAddress(true)"><s:property/> </s:iterator><s:iterator value="getSerialNumbers(true)"><s:property/> </s:iterator></td></tr>
  <tr><th><s:text name="label.issuer"/></th><td><s:iterator value="getCommonNames(false)"><s:property/> </s:iterator>
    <s:iterator value="getOrganizations(false)"><s:property/> </s:iterator><s:iterator value="getCountries(false)"><s:property/> </s:iterator></td></tr>
  <tr><th><s:text name="label.serialnumber"/></th><td><s:property value="svResult.serial"/> (<s:property value="getHEXEncoded(svResult.serial.toString())"/>)</td></tr>
  <s:if test="svResult.signatureDate != null">
  <tr><th><s:text name="label.signingtime"/></th><td><s:property value="getUTCDateTimeString(svResult.signatureDate)"/></td></tr>
  </s:if>
  <s:if test="svResult.verificationDate != null">
  <tr><th><s:text name="label.verificationtime"/></th><td><s:property value="getUTCDateTimeString(svResult.verificationDate)"/></td></tr>
  </s:if>
  <s:if test="miscUtilIn()">
  <tr><th><s:text name="label.signaturecheck"/></th><td><s:property value="getText('verification.result.label.checks.'
    + svResult.typeOfVerification.name().toLowerCase() + '.signature.code' + svResult.signatureCheckCode)"/></td></tr>
  </s:if>
  <s:if test="isVerificationTypeXML()">
  <tr><th><s:text name="label.manifestcheck"/></th><td><s:property
    value="getText('verification.result.label.checks.signaturemanifest.code' + svResult.manifestCheckCode)"/></td></tr>
  </s:if>
  <tr><th><s:text name="label.certificatecheck"/></th><td><s:property value="getText('verification.result.label.checks.'
    + svResult.typeOfVerification.name().toLowerCase() + '.certificate.code' + svResult.certificateCheckCode)"/></td></tr>
  <tr><th><s:text name="label.certificate"/></th><td><s:property value="getText(quality)"/><s:property
    value="certAnnotationString"/><br/><s:property value="getText(checkCertValidity())"/>
    <s:if test="svResult.secureSignatureCreationDevice != null"><br/><s:property value="getText(getSSCD())"/></s:if>
    <s:iterator value="keyUsagesAndExtendedKeyUsages"><br/><s:property value="getText(top)"/></s:iterator>
    <s:if test="egovOIDs != null"><br/><s:property value="egovOIDs"/></s:if>
    <s:iterator value="cpsURIs"><br/><s:property escapeHtml="false"/></s:iterator>
    <s:iterator value="cpsTexts"><br/><s:property/></s:iterator></td></tr>
  <s:if test="isTSLInformationAvailable()">
  <tr><th>TSL</th><td><s:property value="svResult.tslIssuerCountryCode"/> (<s:property value="certificateColor"/>)
    <s:iterator value="qualifiers"><br/><s:property escapeHtml="false"/></s:iterator>
    <s:iterator value="additionalServiceInformation"><br/><s:property escapeHtml="false"/></s:iterator></td></tr>
  </s:if>
</table>
<s:iterator value="svResult.signatureAnnotations">
  <p><s:if test="annotationKey != null"><s:property value="getText(annotationKey)"/></s:if><s:else><s:property value="annotationText"/></s:else></p>
</s:iterator>
<p><a href="<s:url action="download"><s:param name="action">certificate</s:param><s:param name="page" value="page"/></s:url>"><s:text name="label.certificate"/></a>
<s:iterator value="svResult.signedDataArray" status="data">
  | <a href="<s:url action="download"><s:param name="action">signedData</s:param><s:param name="page" value="page"/><s:param name="signedDataReference" value="#data.index"/></s:url>"><s:text name="label.signeddata"/></a>
</s:iterator></p>
<p><s:if test="prev != null"><a href="<s:url action="details"><s:param name="page" value="prev"/><s:param name="request_locale" value="request_locale"/></s:url>">&lt;</a></s:if>
  <a href="<s:url action="showResults"/>"><s:text name="label.result"/></a>
  <s:if test="next != null"><a href="<s:url action="details"><s:param name="page" value="next"/><s:param name="request_locale" value="request_locale"/></s:url>">&gt;</a></s:if></p>
</body>
</html>
