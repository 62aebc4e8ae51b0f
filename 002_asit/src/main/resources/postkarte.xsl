<?xml version="1.0" encoding="UTF-8"?>
<!-- The paper recipient notification (Zustellungsverstaendigung) as a postcard in XSL-FO; BILD_MARKE_URL
     is replaced by the URL of the Bildmarke. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format"
                xmlns:n="http://reference.e-government.org/namespace/zuse/recipientnotification/10#"
                xmlns:dsig="http://www.w3.org/2000/09/xmldsig#" xmlns:etsi="http://uri.etsi.org/01903/v1.1.1#">
  <xsl:template match="/n:RecipientNotification">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="postkarte" page-width="148mm" page-height="105mm" margin="8mm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="postkarte">
        <fo:flow flow-name="xsl-region-body" font-family="Helvetica" font-size="9pt">
          <fo:block><fo:external-graphic src="url(BILD_MARKE_URL)" content-width="15mm"/></fo:block>
          <fo:block font-weight="bold" font-size="11pt" space-after="2mm">Verst&#228;ndigung &#252;ber eine elektronische Zustellung</fo:block>
          <fo:block>Absender: <xsl:value-of select="n:Sender"/></fo:block>
          <fo:block>Gesch&#228;ftszahl: <xsl:value-of select="n:DeliveryID"/></fo:block>
          <fo:block>Zustellqualit&#228;t: <xsl:value-of select="n:DeliveryQuality"/></fo:block>
          <fo:block>Erste Verst&#228;ndigung: <xsl:value-of select="n:FirstNotification"/>, zweite Verst&#228;ndigung: <xsl:value-of select="n:DueDate"/></fo:block>
          <fo:block space-before="3mm" space-after="3mm">
            <fo:block><xsl:value-of select="n:Recipient/n:Name"/></fo:block>
            <fo:block><xsl:value-of select="n:Recipient/n:AddressLine"/></fo:block>
            <fo:block><xsl:value-of select="n:Recipient/n:PostalCode"/><xsl:text> </xsl:text><xsl:value-of select="n:Recipient/n:Municipality"/></fo:block>
          </fo:block>
          <fo:block font-size="7pt">Signaturzeitpunkt: <xsl:value-of select="dsig:Signature/dsig:Object//etsi:SigningTime"/></fo:block>
          <fo:block font-size="7pt" font-family="Courier" wrap-option="wrap">Signaturwert: <xsl:value-of select="dsig:Signature/dsig:SignatureValue"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
