<?xml version="1.0" encoding="UTF-8"?>
<!-- The notification style sheet: shows a b:Bescheid as XHTML (the xml-stylesheet of ShowBescheid, SSURL;
     as XML, since a Bescheid is signed over its output canonicalized, NotificationUtils). -->
<xsl:stylesheet version="1.0" xmlns="http://www.w3.org/1999/xhtml" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:b="http://reference.e-government.gv.at/namespace/notificationdata/20040510#"
                xmlns:p="http://reference.e-government.gv.at/namespace/persondata/de/20040201#">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="/b:Bescheid">
    <html>
      <head><title><xsl:value-of select="b:Betreff"/></title></head>
      <body>
        <p><xsl:value-of select="b:Aussteller/b:Behoerde/p:VollerName"/></p>
        <p>Gesch&#228;ftszahl: <xsl:value-of select="b:Geschaeftszahl"/>, <xsl:value-of select="b:DatumGenehmigung"/></p>
        <xsl:for-each select="b:Adressat">
          <p><xsl:value-of select="*/p:KompakterPersonenName/p:Vorname"/><xsl:text> </xsl:text><xsl:value-of select="*/p:KompakterPersonenName/p:Familienname"/><xsl:value-of select="*/p:VollerName"/><br/>
            <xsl:value-of select="p:KompaktePostAdresse/p:Zustelladresse/p:Strassenname"/><xsl:text> </xsl:text><xsl:value-of select="p:KompaktePostAdresse/p:Zustelladresse/p:Orientierungsnummer"/><br/>
            <xsl:value-of select="p:KompaktePostAdresse/p:Postleitzahl"/><xsl:text> </xsl:text><xsl:value-of select="p:KompaktePostAdresse/p:Gemeinde"/></p>
        </xsl:for-each>
        <xsl:for-each select="b:WeitereEckdaten/*">
          <p><xsl:value-of select="b:Feldname"/>: <xsl:value-of select="b:Wert"/></p>
        </xsl:for-each>
        <h1><xsl:value-of select="b:Betreff"/></h1>
        <xsl:for-each select="b:Spruch/b:Spruchteil"><p><xsl:value-of select="."/></p></xsl:for-each>
        <xsl:if test="b:Begruendung"><h2>Begr&#252;ndung</h2><p><xsl:value-of select="b:Begruendung"/></p></xsl:if>
        <xsl:if test="b:Hinweis"><h2>Hinweis</h2><p><xsl:value-of select="b:Hinweis"/></p></xsl:if>
        <h2>Rechtsmittelbelehrung</h2>
        <p><xsl:value-of select="b:Rechtsmittelbelehrung"/></p>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
