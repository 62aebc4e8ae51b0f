<?xml version="1.0" encoding="UTF-8"?>
<!-- Style sheet srb, version 1 for template version 1 (tv=1&sv=1 in the URL printed on the certificate): the
     criminal-record certificate as it is shown; what it shows is what the signature covers. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:b="http://reference.e-government.gv.at/namespace/notificationdata/20040510#"
    xmlns:p="http://reference.e-government.gv.at/namespace/persondata/de/20040201#">
  <xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="yes"/>
  <xsl:template match="/b:Bescheid">
    <html>
      <body>
        <h1><xsl:value-of select="b:Betreff"/></h1>
        <p>BEZUG: SB INTERNET <xsl:value-of select="b:Geschaeftszahl"/></p>
        <p>Familienname(n): <xsl:value-of select="b:Adressat//p:Familienname"/></p>
        <p>Vorname(n): <xsl:value-of select="b:Adressat//p:Vorname"/></p>
        <xsl:for-each select="b:WeitereEckdaten/b:TypSimple">
          <p><xsl:value-of select="b:Feldname"/>: <xsl:value-of select="b:Wert"/></p>
        </xsl:for-each>
        <p><xsl:value-of select="b:Spruch"/></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
